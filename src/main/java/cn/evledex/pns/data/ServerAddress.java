package cn.evledex.pns.data;

/**
 * Host and port of the push socket server.
 */
public class ServerAddress {
	private final String host;
	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
