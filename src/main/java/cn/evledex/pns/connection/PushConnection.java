package cn.evledex.pns.connection;

import android.content.Context;

import cn.evledex.pns.model.DeviceInfo;
import cn.evledex.pns.packet.AuthPacket;

/**
 * The push socket connection as the SDK core drives it.
 */
public class PushConnection extends SocketConnection {

	public PushConnection(Context context) {
		super(context);
	}

	public void start() {
		scheduleConnect();
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		shutdown();
	}

	public void reconnect() {
		shutdown();
		scheduleConnect();
	}

	/** False when the heartbeat has been missing too long; otherwise a heartbeat may be sent. */
	public boolean isAlive() {
		return checkHeartbeat();
	}

	public void sendAuth(DeviceInfo device) {
		send(new AuthPacket(device));
	}
}
