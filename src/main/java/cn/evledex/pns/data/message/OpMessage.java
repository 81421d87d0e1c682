package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An operation on the SDK's messages (a NotifyAction code): auth done, notification clicked or deleted, and so on.
 */
public class OpMessage implements Parcelable {
	public int action;
	public String content;
	public String extra;

	public static final Parcelable.Creator<OpMessage> CREATOR = new Parcelable.Creator<OpMessage>() {
		public OpMessage createFromParcel(Parcel source) {
			OpMessage message = new OpMessage(source.readString(), source.readInt());
			message.extra = source.readString();
			return message;
		}

		public OpMessage[] newArray(int size) {
			return new OpMessage[size];
		}
	};

	public OpMessage(String content, int action) {
		this.content = content;
		this.action = action;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeInt(action);
		dest.writeString(extra);
	}
}
