package cn.evledex.pns.packet;

/**
 * Acknowledges a message (category 4). Body: messageId, ackData (strings), as the message carried them.
 */
public class AckPacket extends DeviceInfo {
	public String messageId;
	public String ackData;

	public AckPacket() {
		super(ACK, null);
	}

	/** The fields are set after construction, so the frame is built when the writer takes the packet. */
	@Override
	public boolean isWritable() {
		data = frame(ACK, messageId, ackData);
		return true;
	}
}
