/*
 * Parses a category-3 frame's body in field order when the packet is built. Any read failure nulls
 * content, so isValid reports false. The getters return the parsed fields as read, except
 * isEncrypted, which is true only for the byte 1.
 */
package cn.evledex.pns.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A pushed message (category 3), to be acknowledged. Body: msgId, ackData, uid, topic, reserve, pkgName (strings);
 * encrypted, pushMode, moduleSerial, remindMode (one byte each); content (byte array).
 */
public class MessagePacket extends DeviceInfo {
	private String messageId;
	private String ackData;
	private String uid;
	private String topic;
	private String reserve;
	private String pkgName;
	private byte encrypted;
	private byte pushMode;
	private byte moduleSerial;
	private byte remindMode;
	private byte[] content;

	public MessagePacket(short type, byte[] data) {
		super(type, data);
		// A body is read only when the length field matches the frame size. Otherwise every field
		// keeps its default, content stays null and isValid is false.
		if (super.isValid()) {
			try {
				DataInputStream in = body();
				messageId = in.readUTF();
				ackData = in.readUTF();
				uid = in.readUTF();
				topic = in.readUTF();
				reserve = in.readUTF();
				pkgName = in.readUTF();
				encrypted = in.readByte();
				pushMode = in.readByte();
				moduleSerial = in.readByte();
				remindMode = in.readByte();
				content = readBytes(in);
			} catch (IOException e) {
				// A short or malformed body ends here. Null content marks the packet invalid even
				// if the earlier strings were filled.
				content = null;
			}
		}
	}

	@Override
	public boolean isValid() {
		return super.isValid() && content != null;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getAckData() {
		return ackData;
	}

	public String getUid() {
		return uid;
	}

	public String getTopic() {
		return topic;
	}

	public String getReserve() {
		return reserve;
	}

	public String getPkgName() {
		return pkgName;
	}

	public boolean isEncrypted() {
		return encrypted == 1;
	}

	public byte getPushMode() {
		return pushMode;
	}

	public byte getModuleSerial() {
		return moduleSerial;
	}

	public byte getRemindMode() {
		return remindMode;
	}

	public byte[] getContent() {
		return content;
	}
}
