package cn.evledex.pns.packet;

/**
 * A label change (category 0x7006); the body is not read.
 */
public class ModifyLabelPacket extends DeviceInfo {

	public ModifyLabelPacket(short type, byte[] data) {
		super(type, data);
	}
}
