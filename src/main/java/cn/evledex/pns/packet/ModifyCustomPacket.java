package cn.evledex.pns.packet;

/**
 * A custom-field change (category 0x7005); the body is not read.
 */
public class ModifyCustomPacket extends DeviceInfo {

	public ModifyCustomPacket(short type, byte[] data) {
		super(type, data);
	}
}
