/*
 * Rebuilds RxMessage instances for RxMessage.CREATOR, reading each field in the order
 * writeToParcel wrote it. A change to either side must be mirrored in the other.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

final class RxMessageCreator implements Parcelable.Creator {

	public RxMessage parseMessage(Parcel source) {
		RxMessage message = new RxMessage();
		message.msgId = source.readString();
		message.uid = source.readString();
		message.topic = source.readString();
		// The int written before the array gives its size. readByteArray then fills the array and
		// expects that size to equal the length writeByteArray stored.
		message.preContent = new byte[source.readInt()];
		source.readByteArray(message.preContent);
		message.content = source.readString();
		message.reserve = source.readString();
		message.encrypted = source.readInt();
		message.pushMode = source.readByte();
		message.pkgName = source.readString();
		message.moduleSerial = source.readByte();
		message.bindFlag = source.readByte();
		message.remindMode = source.readByte();
		return message;
	}

	public RxMessage[] newMessageArray(int size) {
		return new RxMessage[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return parseMessage(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newMessageArray(size);
	}
}
