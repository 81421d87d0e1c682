package cn.evledex.pns.packet;

import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.storage.Bytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every packet on the push socket. A frame is: u16 big-endian total length (these two bytes included, at most
 * 32767), u16 category, then the body. In a body a string is a u16 length and its modified UTF-8 bytes
 * (DataOutput.writeUTF), a byte array is a u16 length and the bytes, a flag is one byte.
 */
public class DeviceInfo {
	public static final short MESSAGE = 3;
	public static final short ACK = 4;
	public static final short HEARTBEAT = 0x7001;
	public static final short HEARTBEAT_RESPONSE = 0x7002;
	public static final short AUTH = 0x7003;
	public static final short AUTH_RESPONSE = 0x7008;

	public short type;
	public byte[] data;

	public DeviceInfo(short type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	/** A received frame is valid when its length field matches its size. */
	public boolean isValid() {
		return data != null && data.length >= 4 && Bytes.readShortAt(data, 0) == data.length;
	}

	public boolean isWritable() {
		return data != null;
	}

	public short getCategory() {
		return type;
	}

	public void dump() {
		PNSLoger.d("Packet", "category " + type + ": " + Bytes.bytesToHex(data));
	}

	/** Builds a frame of the category from fields: String, byte[] or Byte (a null String is written empty). */
	protected static byte[] frame(short category, Object... fields) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeShort(0);
			out.writeShort(category);
			for (Object field : fields) {
				if (field instanceof byte[]) {
					out.writeShort(((byte[]) field).length);
					out.write((byte[]) field);
				} else if (field instanceof Byte) {
					out.writeByte((Byte) field);
				} else {
					out.writeUTF(field == null ? "" : (String) field);
				}
			}
			byte[] frame = buffer.toByteArray();
			Bytes.writeShortAt(frame.length, frame, 0);
			return frame;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body of a received frame. */
	protected DataInputStream body() {
		return new DataInputStream(new ByteArrayInputStream(data, 4, data.length - 4));
	}

	protected static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return bytes;
	}
}
