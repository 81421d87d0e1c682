/*
 * Identifies one app by appId, pkgName and uid, and moves it between JSON text, a Parcel and Java
 * collections. The JSON constructor and toJson form the text pair. writeToParcel pairs with
 * PNSAppCreator, which must read the three strings in the same order. equals and hashCode compare
 * all three fields, so instances can serve as set members or map keys.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个应用的标识，包含appId、pkgName和uid
 */
public class PNSApp implements Parcelable {

	String appId;
	String pkgName;
	/**
	 * Starts as "" rather than null, so an app built without a uid, or from JSON lacking "uid",
	 * still equals another whose uid is "".
	 */
	String uid = "";

	public PNSApp() {
	}

	public PNSApp(JSONObject o) {
		// Each key is copied only when present. A JSONException is swallowed, leaving any later
		// fields at their defaults.
		try {
			if (o.has("appId")) {
				this.appId = o.getString("appId");
			}
			if (o.has("pkgName")) {
				this.pkgName = o.getString("pkgName");
			}
			if (o.has("uid")) {
				this.uid = o.getString("uid");
			}
		} catch (JSONException e) {
		}
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public static final Parcelable.Creator CREATOR = new PNSAppCreator();

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			// Android's org.json drops a key whose value is null, so a null appId or pkgName is
			// absent from the output and reads back as null.
			o.put("appId", this.appId);
			o.put("pkgName", this.pkgName);
			o.put("uid", this.uid);
		} catch (JSONException e) {
		}
		return o.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PNSApp other = (PNSApp) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (pkgName == null) {
			if (other.pkgName != null)
				return false;
		} else if (!pkgName.equals(other.pkgName))
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, with null hashing to 0, so equal apps produce
		// equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PNSApp [appId=" + appId + ", pkgName=" + pkgName + ", uid="
				+ uid + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order appId, pkgName, uid must match the reads in PNSAppCreator.parseApp.
		dest.writeString(appId);
		dest.writeString(pkgName);
		dest.writeString(uid);
	}
}
