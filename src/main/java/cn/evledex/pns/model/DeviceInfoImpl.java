/*
 * Holds the cid, uniqueId and pnsId a device authenticates with. Setters fill the fields,
 * AuthPacket reads them through the getters, and a field left unset is written as an empty string.
 */
package cn.evledex.pns.model;

public class DeviceInfoImpl implements DeviceInfo {
	private String cid;
	private String uniqueId;
	private String pnsId;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getPnsId() {
		return pnsId;
	}

	public void setPnsId(String pnsId) {
		this.pnsId = pnsId;
	}
}
