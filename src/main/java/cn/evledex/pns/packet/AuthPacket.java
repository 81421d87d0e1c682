package cn.evledex.pns.packet;

/**
 * Device authentication (category 0x7003). Body: cid, uniqueId, pnsId (strings); the server answers 0x7008.
 */
public class AuthPacket extends DeviceInfo {

	public AuthPacket(cn.evledex.pns.model.DeviceInfo device) {
		super(AUTH, frame(AUTH, device.getCid(), device.getUniqueId(), device.getPnsId()));
	}
}
