/*
 * Maintains a comma-separated uid list stored through PushPrefs in encrypted form. Both add and
 * remove read the decrypted string, rebuild it and write the whole string back. updateUids chooses
 * the operation by optType, and containsUid checks membership by exact match against each entry.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.crypto.StringCipher;
import cn.evledex.pns.model.DeviceInfo;
import cn.evledex.pns.model.DeviceInfoImpl;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.pns.storage.MetaDataReader;

public class UidManager {

	public static DeviceInfo buildDeviceInfo(Context context) {
		DeviceInfoImpl info = new DeviceInfoImpl();
		info.setCid(DeviceUtils.getCid(context));
		info.setUniqueId(DeviceUtils.getUniqueId(context));
		info.setPnsId(MetaDataReader.getPnsId(context));
		return info;
	}

	private static void addUids(Context context, String[] items) {
		String currentUid = "";
		StringBuilder temp = new StringBuilder();
		String uid = PushPrefs.getDecryptedU2(context);

        PNSLoger.d("PNSDataManager", "add before is:" + uid);
        if (!TextUtils.isEmpty(uid)) {
			String[] uids = uid.split(",");

			// Items missing from the stored list go first, each followed by a comma, and the old
			// string comes after them: stored "a,b" plus items {b,c} gives "c,a,b". Duplicates
			// within items are all kept.
			for (int i = 0; i < items.length; i++) {
				boolean has = false;
				for (int j = 0; j < uids.length; j++) {
					if (items[i].equals(uids[j])) {
						has = true;
						break;
					}
				}
				
				if (!has) {
					temp.append(items[i]).append(",");
				}
			}
			temp.append(uid);
		} else {
			// With nothing stored the result ends in a comma, so {x,y} gives "x,y,". split drops
			// the trailing empty entry, so lookups still see exactly two uids.
			for (String item : items) {
				temp.append(item).append(",");
			}
		}
		currentUid = temp.toString();
		PNSLoger.d("PNSDataManager", "add result is :" + currentUid);
		PushPrefs.setEncryptedU2(context, currentUid);
	}

	public static void updateUids(Context context, String[] items, int optType) {
		// Type 2 adds and type 1 removes; any other value leaves the stored list unchanged.
		switch (optType) {
		case 2:
			addUids(context, items);
			break;
		case 1:
			removeUids(context, items);
			break;
		default:
			break;
		}
	}

	public static boolean containsUid(Context context, String uid) {
		boolean result = false;
		String currentUid = PushPrefs.getDecryptedU2(context);
		PNSLoger.d("PNSDataManager", "uid is " + currentUid);
		if (!TextUtils.isEmpty(currentUid)) {
			String[] uids = currentUid.split(",");
			for (int j = 0; j < uids.length; j++) {
				if (uid.equals(uids[j])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * @功能描述:恢复uid
	 */
	public static void restoreUids(Context context){
		int curApiLevel = PrefsUtil.getApiLevel();
		// getApiLevel returns 31, so this branch does not run; when it does run, the stored user
		// value is saved again after passing through StringCipher.encrypt.
		if(curApiLevel==29){
			String encryptedU2 = PushPrefs.getUser(context);
			if(!TextUtils.isEmpty(encryptedU2)){
				PushPrefs.resetUser(context,
						StringCipher.encrypt(encryptedU2));
			}
		}
	}
	
	
	
	
	private static void removeUids(Context context, String[] items) {
		StringBuilder temp = new StringBuilder();
		String oriUid = PushPrefs.getDecryptedU2(context);
		if (!TextUtils.isEmpty(oriUid)) {
			// Keeps each stored entry that items does not name, in order and each followed by a
			// comma: "a,b,c" minus {b} gives "a,c,". When nothing is stored, "" is written.
			String[] oids = oriUid.split(",");
			for (int i = 0; i < oids.length; i++) {
				boolean has = false;
				for (int j = 0; j < items.length; j++) {
					if (oids[i].equals(items[j])) {
						has = true;
						break;
					}
				}
				if (!has) {
					temp.append(oids[i]).append(",");
				}
			}
		}
		
		PushPrefs.setEncryptedU2(context, temp.toString());
	}
}
