package cn.evledex.pns.data.message;

import android.os.Parcelable;

/**
 * A push message as the app's receiver sees it.
 */
public abstract class PNSMessage implements Parcelable {
	public String uid;
	public String topic;
	public String content;
	public byte remindMode;

	public String getUid() {
		return uid;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}
}
