package cn.evledex.pns.connection;

import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.helper.PNSLoger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * socket管理
 */
public abstract class AbstractConnection {
	
	/** socket连接 */
	protected Socket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;

	/** 重试次数 */
	protected int retryCount = 1;

	// Incoming
	protected final Collection collectors = new ConcurrentLinkedQueue();


	// the minimum value of heartbeat, default 3 minutes
	final long heartbeatMinGap = 180000L;

	// the maximum value of heartbeat, default 10 minutes
	final long heartbeatMaxGap = 600000L;

	// Unit, when the default 1000 milliseconds
	final long heartbeatUnit = 1000L;

	public AbstractConnection() {
	}

	/**
	 * 增加默认收集器
	 */
	public abstract void addDefaultCollector();

	/**
	 * 增加收集器
	 * 
	 * @param packetCollector
	 */
	protected void addCollector(PacketCollector packetCollector) {
		collectors.add(packetCollector);
		if (collectors.size() > 1) {
			PNSLoger.w("Connection", "warn ======collectorsize!!!");
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param packet
	 */
	public abstract void send(DeviceInfo packet);

	/**
	 * 错误处理
	 * 
	 * @param ex
	 */
	public abstract void onError(Exception ex);

	/**
	 * 连接服务器
	 * 
	 * @param host
	 * @param port
	 * @param ssl
	 */
	abstract void connectTo(String host, int port, boolean ssl);

	
	protected Collection getCollectors() {
		PNSLoger.d("Connection", "collectorsize: " + collectors.size());
		return collectors;
	}
	
	

}
