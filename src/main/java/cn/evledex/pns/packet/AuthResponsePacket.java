package cn.evledex.pns.packet;

/**
 * The server's acceptance of the device authentication (category 0x7008), empty body.
 */
public class AuthResponsePacket extends DeviceInfo {

	public AuthResponsePacket(byte[] data) {
		super(AUTH_RESPONSE, data);
	}
}
