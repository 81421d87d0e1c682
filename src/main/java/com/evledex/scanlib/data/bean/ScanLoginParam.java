package com.evledex.scanlib.data.bean;

/**
 * The user's credentials for a web login scene: a token, or a passId with a uid; and the masked phone number.
 */
public class ScanLoginParam {
	private String token;
	private String passId;
	private String uid;
	private String phoneMask;

	public static ScanLoginParam obtain(String passId, String uid, String phoneMask) {
		ScanLoginParam param = new ScanLoginParam();
		param.passId = passId;
		param.uid = uid;
		param.phoneMask = phoneMask;
		return param;
	}

	public static ScanLoginParam obtain(String token, String phoneMask) {
		ScanLoginParam param = new ScanLoginParam();
		param.token = token;
		param.phoneMask = phoneMask;
		return param;
	}

	public String getToken() {
		return token;
	}

	public String getPassId() {
		return passId;
	}

	public String getUid() {
		return uid;
	}

	public String getPhoneMask() {
		return phoneMask;
	}

	@Override
	public String toString() {
		return "ScanLoginParam{token=" + token + ", passId=" + passId + ", uid=" + uid + ", phoneMask=" + phoneMask + "}";
	}
}
