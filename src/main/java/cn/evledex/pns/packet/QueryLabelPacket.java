package cn.evledex.pns.packet;

/**
 * A label query answer (category 0x7007); the body is not read.
 */
public class QueryLabelPacket extends DeviceInfo {

	public QueryLabelPacket(short type, byte[] data) {
		super(type, data);
	}
}
