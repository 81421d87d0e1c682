/*
 * Turns one complete frame from PacketReader into a typed packet, chosen by the 16-bit category at
 * byte offset 2. The result is returned only when it reports itself valid; unknown categories and
 * invalid packets yield null, which dispatch ignores. Exceptions from decoding are logged and
 * rethrown to the read loop.
 */
package cn.evledex.pns.connection;

import cn.evledex.pns.packet.AuthResponsePacket;
import cn.evledex.pns.packet.DeviceInfo;
import cn.evledex.pns.packet.HeartbeatResponsePacket;
import cn.evledex.pns.packet.LoginResponsePacket;
import cn.evledex.pns.packet.MessagePacket;
import cn.evledex.pns.packet.ModifyCustomPacket;
import cn.evledex.pns.packet.ModifyLabelPacket;
import cn.evledex.pns.packet.QueryLabelPacket;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.storage.Bytes;

/**
 * 数据包解析
 */
public class PacketParser {
    public static DeviceInfo parse(byte[] data) {
        DeviceInfo packet = null;
        try {

            // Offset 2 skips the 2-byte length header; the short cast means a raw value of 32768
            // or more arrives negative and falls to the default case.
            short messageCategory = (short) Bytes.readShortAt(data, 2);
            switch (messageCategory) {

                case 3:
                    packet = new MessagePacket(messageCategory, data);
                    break;

                case 28680:
                    packet = new AuthResponsePacket(data);
                    break;

                case 28676:
                    packet = new LoginResponsePacket(messageCategory, data);
                    break;

                case 28677:
                    packet = new ModifyCustomPacket(messageCategory, data);
                    break;

                case 28678:
                    packet = new ModifyLabelPacket(messageCategory, data);
                    break;

                case 28679:
                    packet = new QueryLabelPacket(messageCategory, data);
                    break;

                case 28674:
                    packet = new HeartbeatResponsePacket(data);
                    break;


                default:
                    // unkown type;
                    break;
            }

            if (packet != null && packet.isValid()) {
                return packet;
            } else {
                return null;
            }

        } catch (Exception e) {
            // Rethrown so readLoop's handler treats a malformed frame like a read failure and,
            // unless closing, reports it through onError.
            PNSLoger.e("PacketProcess", "error:" + e);
            throw e;
        }
    }

}
