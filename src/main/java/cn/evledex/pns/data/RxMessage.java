/*
 * Holds a pushed message on the receiving side. populateFrom copies fields from a MessagePacket,
 * and decodeContent turns the raw preContent bytes into the content text. The Parcel methods then
 * carry the message across processes. populateFrom must run before decodeContent or writeToParcel,
 * because both read preContent. RxMessageCreator must read the fields in exactly the order
 * writeToParcel writes them.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evledex.pns.crypto.ContentCipher;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.packet.MessagePacket;
import cn.evledex.pns.storage.Bytes;

import java.util.Arrays;

/**
 * 作为接收端时，要传递的消息对象
 */
public final class RxMessage extends PNSMessage {
	
	public static final Parcelable.Creator CREATOR = new RxMessageCreator();
	
	/**
	 * 没有解密之前的原始内容
	 */
	protected byte[] preContent;
	/**
	 * 接收到的信息中，是否经过加密，可判断该次是否需要解密<br>
	 * 1为加密，其余值都为不加密
	 */
	protected int encrypted;
	
	/**
	 * 每条消息的专属标识
	 */
	protected String msgId;
	protected String pkgName;
	/**
	 * 消息推送方式
	 */
	protected byte pushMode;
	/**
	 * 消息发向的模块编号
	 */
	protected byte moduleSerial;
	/**
	 * 绑定标识
	 */
	protected byte bindFlag;
	/**
	 * 当前消息携带的其他信息
	 */
	protected String reserve;

	public String getMsgId() {
		return msgId;
	}

	public void setPushMode(byte pushMode) {
		this.pushMode = pushMode;
	}

	public byte getPushMode() {
		return pushMode;
	}

	public void setBindFlag(byte bindFlag) {
		this.bindFlag = bindFlag;
	}

	public byte getModuleSerial() {
		return moduleSerial;
	}

	public String getPkgName() {
		return pkgName;
	}

	public byte getBindFlag() {
		return bindFlag;
	}

	@Override
	public String toString() {
		return "RxMessage [msgid=" + msgId + ", preContent="
				+ Arrays.toString(preContent) + ", reserve=" + reserve
				+ ", encrpty=" + encrypted + ", pushMode=" + pushMode
				+ ", pkgName=" + pkgName + ", moduleSerial=" + moduleSerial
				+ ", isBind=" + bindFlag + ", uid=" + uid + ", topic=" + topic
				+ ", content=" + content + ", remindMode=" + remindMode
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(uid);
		dest.writeString(topic);
		// The explicit length lets the creator size the array before readByteArray. preContent
		// must be non-null here, since its length is read directly.
		dest.writeInt(preContent.length);
		dest.writeByteArray(preContent);
		dest.writeString(content);
		dest.writeString(reserve);
		dest.writeInt(encrypted);
		dest.writeByte(pushMode);
		dest.writeString(pkgName);
		dest.writeByte(moduleSerial);
		dest.writeByte(bindFlag);
		dest.writeByte(remindMode);
	}

	/**
	 * Any source that is not a MessagePacket leaves this object unchanged. The encrypted flag
	 * becomes 1 or 0, which matches the test in decodeContent. bindFlag is not copied and keeps
	 * its current value.
	 */
	public RxMessage populateFrom(DeviceInfo source) {
		if (source instanceof MessagePacket) {
			MessagePacket packet = (MessagePacket) source;
			this.encrypted = packet.isEncrypted() ? 1 : 0;
			this.msgId = packet.getMessageId();
			this.uid = packet.getUid();
			this.topic = packet.getTopic();
			this.reserve = packet.getReserve();
			this.preContent = packet.getContent();
			this.pushMode = packet.getPushMode();
			this.moduleSerial = packet.getModuleSerial();
			this.pkgName = packet.getPkgName();
			this.remindMode = packet.getRemindMode();
		}
		return this;
	}

	public RxMessage decodeContent(String key) {
		ContentCipher cipher = new ContentCipher(key);
		// The cipher is built from key in both branches but used only when encrypted is 1. For
		// example, a value of 0 or 2 takes the plain UTF-8 path.
		if (encrypted == 1) {
			this.content = Bytes.bytesToUtf8String(cipher.decrypt(preContent));
		} else {
			this.content = Bytes.bytesToUtf8String(preContent);
		}
		return this;
	}
}
