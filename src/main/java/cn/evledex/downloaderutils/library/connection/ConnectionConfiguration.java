package cn.evledex.downloaderutils.library.connection;

import java.net.Proxy;

/**
 * How the download engine connects: the proxy and the connect and read timeouts in milliseconds.
 */
public class ConnectionConfiguration {
    private final Proxy proxy;
    private final int connectTimeout;
    private final int readTimeout;

    public ConnectionConfiguration(Proxy proxy, int connectTimeout, int readTimeout) {
        this.proxy = proxy;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
