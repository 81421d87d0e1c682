package cn.evledex.pns.notify;

/**
 * The action code of an OpMessage. AUTH is the auth-response category that PacketCollector passes on. UNKNOWN stands
 * for any other code.
 */
public enum NotifyAction {
	BINDED(1), UNBIND(2), CLICK(3), DELETE(4), AUTH(28680), UNKNOWN(-1);

	public final int code;

	NotifyAction(int code) {
		this.code = code;
	}

	public static NotifyAction fromCode(int code) {
		for (NotifyAction action : values()) {
			if (action.code == code) {
				return action;
			}
		}
		return UNKNOWN;
	}
}
