/*
 * Acts on each parsed inbound packet by its category and returns an optional reply for the caller
 * to send. Every packet first stores the current time as the last heartbeat, which
 * SocketConnection.checkHeartbeat reads. Data packets are acknowledged and, unless their message
 * id is already cached, broadcast as notifications; auth and login responses send heartbeat
 * broadcasts. process is synchronized, so the id cache and preference writes never interleave
 * across callers.
 */
package cn.evledex.pns.connection;

import android.content.Context;

import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.packet.AckPacket;
import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.packet.MessagePacket;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PstPrefs;
import cn.evledex.pns.helper.RecentStringCache;
import cn.evledex.pns.notify.NoticeHandler;
import cn.evledex.pns.storage.DeviceUtils;

/**
 * 数据包处理
 */
public class PacketCollector {
	private final String tag = "PacketCollector";

	private Context context;

	public PacketCollector(Context context) {
		this.context = context;
	}

	/**
	 * 缓存消息ID
	 */
	private RecentStringCache seenMessageIds = new RecentStringCache(10);

	/**
	 * 处理并响应到来的包
	 * 
	 * @param packet
	 * @return
	 */
	public synchronized DeviceInfo process(DeviceInfo packet) {

		DeviceInfo responsePacket = null;
		int messageCategory = packet.getCategory();
		

		PstPrefs.saveHeartbeat(context, System.currentTimeMillis());

		PNSLoger.d(tag, "processcode:" + messageCategory);

		switch (messageCategory) {

		case 3:
			MessagePacket data = ((MessagePacket) packet);

			// The ack is built before the duplicate check, so a resent message is acknowledged
			// again even though it is not shown twice.
			AckPacket ackPacket = new AckPacket();
			ackPacket.messageId = data.getMessageId();
			ackPacket.ackData = data.getAckData();
			responsePacket = ackPacket;
			handleDataPacket(packet);
			break;


		case 28680:
			PNSLoger.d(tag, "Terminal login authentication response");
			handleAuthResponse(packet);
			break;

		case 28676:
			handleLoginSucceed(packet);
			break;

		case 28674:
			PNSLoger.d("PNS_SDK", "Heart rate response...");
			break;

		default:
			PNSLoger.e(tag, "Undefined message category..");
			packet.dump();
			break;
		}

		// Non-null only for category 3; every other category returns null, so the reader sends
		// nothing back.
		return responsePacket;
	}

	private void handleDataPacket(DeviceInfo packet) {

		String msgId = ((MessagePacket) packet).getMessageId();
		PNSLoger.d(tag, "handle===msgId = " + msgId);
		// Only ids the cache still holds are caught; a repeat found there is logged and dropped.
		boolean isDuplicateMessage = seenMessageIds.contains(msgId);
		if (isDuplicateMessage) {

			PNSLoger.w(tag, "duplicate Message,msgId = " + msgId);
		} else {
			PNSLoger.d(tag, "receiver MessageData ,put to cache");
			seenMessageIds.add(msgId);

			// 消息通知
			NoticeHandler.sendMessageBroadcast(context, (MessagePacket) packet);
		}
	}

	/**
	 * 基本消息—设备认证
	 * 
	 * @param packet
	 */
	private void handleAuthResponse(DeviceInfo packet) {
		// Marks the device authenticated; SocketConnection clears this flag on every new
		// successful connect.
		AppPrefs.setAuthStatus(context, true);

		BroadcastSender.sendHeartBeatBroadcast(context);

		BroadcastSender.sendMessageBroadcast(context, new OpMessage(
				DeviceUtils.getCid(context), packet.getCategory()));
	}

	/**
	 * 登录成功
	 * 
	 * @param packet
	 */
	private void handleLoginSucceed(DeviceInfo packet) {
		PNSLoger.d("PNS_SDK", "Logining PNS Succeed......");
		BroadcastSender.sendHeartBeatBroadcast(context);

	}

}
