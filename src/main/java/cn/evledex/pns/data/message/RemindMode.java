package cn.evledex.pns.data.message;

/**
 * How a message is handed to the app; the code is the message packet's mode byte. UNKNOWN stands for any other code.
 */
public enum RemindMode {
	NORAML(0), NOTICE(1), BROADCAST(2), COMPLEX(3), BROADCAST_HANLDED(4), UNKNOWN(-1);

	private final int code;

	RemindMode(int code) {
		this.code = code;
	}

	public static RemindMode fromCode(byte code) {
		for (RemindMode mode : values()) {
			if (mode.code == code) {
				return mode;
			}
		}
		return UNKNOWN;
	}
}
