/*
 * Keeps one long-lived TCP connection to the configured push server and restarts it after
 * failures. connectTo opens the socket, attaches a PacketWriter and PacketReader to its streams
 * and, once both run, resets auth status and broadcasts an auth action. Errors from connecting,
 * reading or writing reach onError, which posts a retry on the Handler with growing delays. The
 * connecting flag, set by ConnectTask and cleared on success, error or shutdown, keeps
 * scheduleConnect and scheduleReconnect from overlapping.
 */
package cn.evledex.pns.connection;

import android.content.Context;
import android.os.Handler;

import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.data.cache.ConfigManager;
import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.packet.HeartbeatPacket;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PstPrefs;
import cn.evledex.pns.storage.CommonUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Socket长连接管理
 */
public class SocketConnection extends AbstractConnection {
	private final String logTag = "ConnectionBase";
	

	/** context . */
	private Context context;

	public Handler handler = new Handler();

	/**
	 * True only after startIo has started both threads; isConnected also requires the socket to
	 * report connected.
	 */
	private boolean connected = false;

	/** client connecting to the server, a single reconnection tasks */
	private Runnable reconnectTask = null;

	/** Reconnection lock */
	private Object lock = new Object();

	/** The current status of the reconnection */
	AtomicBoolean connecting = new AtomicBoolean(false);

	/** Client connection configuration */
	ServerAddress settings;


	protected PacketWriter writer;

	protected PacketReader reader;

	public SocketConnection(Context context) {

		this.context = context.getApplicationContext();

		settings = ConfigManager.getInstance(this.context).getServerConfig();

		addCollector(new PacketCollector(this.context));

		if (handler == null) {
			handler = new Handler(this.context.getMainLooper());
		}
	}

	/**
	 * Open socket
	 * 
	 * @param host
	 * @param port
	 * @throws IOException
	 */
	private void openSocket(String host, int port) throws IOException {
		PNSLoger.d(logTag, "socket connect start");
		InetSocketAddress sockaddr = new InetSocketAddress(host, port);
		socket = new Socket();
		// 把Socket连接超时时间设置为60s
		socket.connect(sockaddr, 60000);
		socket.setKeepAlive(true);
	}

	/**
	 * Get Socket InputStream and OutputStream
	 */
	private void openStreams() {
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startIo() {

		boolean haveException = false;

		// haveException is true whenever either helper is missing, as after shutdown, and then
		// both are rebuilt; otherwise the existing pair is re-initialised with new threads.
		if (reader == null || writer == null) {
			haveException = true;
		}

		// Streams must be open before the reader and writer are built or re-initialised, because
		// init copies the stream fields.
		openStreams();
		try {
			if (haveException) {
				writer = new PacketWriter(this);
				reader = new PacketReader(this);
			} else {
				writer.init();
				reader.init();
			}
			writer.start();
			reader.start();
			connected = true;
			connecting.set(false);
		} catch (Exception e) {
			// On failure everything opened so far is closed and nulled, then the exception is
			// rethrown to connectTo, which calls onError.
			try {
				if (writer != null) {
					writer.stop();
					writer = null;
				}
				if (reader != null) {
					reader.stop();
					reader = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}

				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				PNSLoger.e(logTag, "error:" + ex);
			}
			connected = false;
			throw e;
		}

	}

	public void addDefaultCollector() {
		addCollector(new PacketCollector(context));
	}

	@Override
	public void send(DeviceInfo packet) {

		if (!isConnected()) {
			PNSLoger.e(logTag, "Not connected to server.");
		} else {
			if (packet == null) {
				throw new NullPointerException("Packet is null.");
			}
			writer.enqueue(packet);
		}
	}

	@Override
	public void onError(Exception ex) {
		connected = false;

		connecting.set(false);
		// Clearing connecting first lets scheduleReconnect proceed instead of treating this
		// attempt as still running.
		scheduleReconnect();
	}

	@Override
	void connectTo(String host, int port, boolean ssl) {
			PNSLoger.d(logTag, "connect in=====");
			try {
				if (ssl) {
					PNSLoger.d(logTag, "connect ssl");

				} else {
					openSocket(host, port);
					// 接收任务消息线程启动
					startIo();
				}
				if (connected) {
					PNSLoger.d(logTag, "connect success");
					// Each new socket starts unauthenticated; the collector sets the flag again
					// when the auth response arrives.
					AppPrefs.setAuthStatus(context, false);
					// A successful connect restarts the backoff at its first, 3-second step.
					retryCount = 1;
					BroadcastSender.sendAuthActionBroadcast(context);

				} else {
					PNSLoger.d(logTag, "connect is retry");
					shutdown();
					scheduleReconnect();

				}
			} catch (Exception e) {
				PNSLoger.e(logTag, "connect erorr:" + e);
				e.printStackTrace();
				onError(e);
			}

	}

	public boolean isConnected() {
		boolean flag = false;
		if (socket != null) {
			flag = socket.isConnected();
			PNSLoger.d(logTag, "flag:" + flag + "," + connected);
			if (flag && connected) {
				return true;
			}
		}
		return false;
	}

	public void scheduleConnect() {
		PNSLoger.d(logTag, "====to connect...");
		// Skips if an attempt is pending or running, or the link is already up.
		if (connecting.get() == true || isConnected()) {
			PNSLoger.d(logTag,"socket statusis ===" + connecting.get()+","+isConnected());
			return;
		}
		reconnectTask = new ConnectTask(this);
		handler.postDelayed(reconnectTask, 0L);
	}

	public void scheduleReconnect() {
		PNSLoger.d(logTag, "recon====");
		if (CommonUtils.isNetworkConnected(context)) {
			synchronized (lock) {
				// Delays by attempt: 1 gives 3000 ms, 2 gives 30000 ms, 3 gives 60000 ms; the
				// fourth call only resets the counter, so the next failure starts again at 3
				// seconds.
				if (retryCount <= 3) {
					if (connecting.get()) {
						PNSLoger.d(logTag, "Schedule retry--is connecting,ingore");

					} else {
						handler.removeCallbacks(reconnectTask);
						long delay = (retryCount - 1) * 30 * 1000L;
						if (retryCount == 1) {
							delay = 3000;
						}

						shutdown();
						handler.postDelayed(reconnectTask, delay);
						PNSLoger.d(logTag, "Schedule retry-- retry times: "
								+ retryCount + " time delay: " + delay);
						retryCount++;
					}

				} else {
					retryCount = 1;
				}
			}
		} else {
			// Without a network the connection is closed and no retry is posted; the counter
			// restarts.
			retryCount = 1;
			shutdown();
		}
	}

	public void stopIo() {
		synchronized (lock) {
			if (reader != null && writer != null) {
				shutdown();
				if (writer != null) {
					writer.cancel();
					writer = null;
				}
				if (writer != null) {
					reader.cleanup();
					reader = null;
				}
			}

		}

	}

	/**
	 * 检测socket心跳
	 * 
	 * @return false:心跳超时 true:其他情况
	 */
	public boolean checkHeartbeat() {
		// Returns false only when the gap since the last received packet exceeds the randomised
		// limit; PacketCollector refreshes the stored time for every packet.
		boolean returnCode = true;
		long currentTime = System.currentTimeMillis();
		long lastHeartTime = PstPrefs.getHeartbeat(context);

		// A stored time of 0 makes lastTime equal currentTime and counts as the first heartbeat.
		// Otherwise under 180000 ms nothing is sent; above 600000 - 180000 * (1 - factor) the
		// record is cleared (with a factor of 0.5 the limit is 510000 ms); anything in between
		// sends a heartbeat.
		long lastTime = currentTime - lastHeartTime;
		// first heartbeat
		if (lastTime == currentTime) {
			PstPrefs.saveHeartbeat(context, currentTime);
			PNSLoger.i(logTag, "The current connection for the first time a heartbeat");
			// send heart beat
			this.send(new HeartbeatPacket());
		} else {
			// the heartbeat rate die too fast, discard it
			if (lastTime < heartbeatMinGap) {
				PNSLoger.d(logTag, "Heart rate too fast, ignore...");
				// connection is died
			} else if (lastTime > (heartbeatMaxGap - heartbeatMinGap * (1 - CommonUtils
							.getRandomFactor()))) {
				// no heartbeat response for too long, clear the record
				PstPrefs.clearHeartbeat(context);
				PNSLoger.w(logTag, "The heartbeat timeout, reset the heartbeat");
				returnCode = false;

			} else {
				//  sending
				this.send(new HeartbeatPacket());
			}
		}
		return returnCode;
	}

	
	/**
	 * 关闭
	 */
	protected void shutdown() {
		// Stops writer and reader first so their closing flags are set; closing the socket
		// afterwards then ends the blocked read without triggering onError.
		PNSLoger.e(logTag, "shutdown");
		try {
			if (writer != null) {
				writer.stop();
				writer = null;
			}
			if (reader != null) {
				reader.stop();
				reader = null;
			}
			connected = false;

			connecting.set(false);
			Thread.sleep(150);
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
