package cn.evledex.pns.packet;

/**
 * The server's answer to a heartbeat (category 0x7002), empty body.
 */
public class HeartbeatResponsePacket extends DeviceInfo {

	public HeartbeatResponsePacket(byte[] data) {
		super(HEARTBEAT_RESPONSE, data);
	}
}
