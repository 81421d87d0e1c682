package cn.evledex.pns.packet;

/**
 * A login answer (category 0x7004); the body is not read.
 */
public class LoginResponsePacket extends DeviceInfo {

	public LoginResponsePacket(short type, byte[] data) {
		super(type, data);
	}
}
