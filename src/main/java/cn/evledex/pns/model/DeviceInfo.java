package cn.evledex.pns.model;

/**
 * The identity a device authenticates with on the push socket.
 */
public interface DeviceInfo {

	String getCid();

	String getUniqueId();

	String getPnsId();
}
