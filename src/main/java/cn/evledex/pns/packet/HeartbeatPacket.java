package cn.evledex.pns.packet;

/**
 * Heartbeat (category 0x7001), empty body; the server answers 0x7002.
 */
public class HeartbeatPacket extends DeviceInfo {

	public HeartbeatPacket() {
		super(HEARTBEAT, frame(HEARTBEAT));
	}
}
