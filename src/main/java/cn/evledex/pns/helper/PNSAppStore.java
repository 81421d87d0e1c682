/*
 * Keeps the set of registered push apps as one JSON object stored through PushPrefs, keyed by the
 * decimal hashCode of each app id. Every lookup or change reloads the whole map: loadAppMap reads
 * the stored string, decrypts it with StringCipher when it is non-empty, and parses it. saveAppMap
 * serialises, encrypts and stores the map, and both steps run inside the shared lock. putApp and
 * removeApp are read-modify-write cycles, and the load and the save each take the lock separately
 * rather than once for the whole cycle. applyAction is the public entry point, and it swallows
 * their exceptions.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.crypto.StringCipher;
import cn.evledex.pns.data.PNSApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 推送应用管理
 */
public final class PNSAppStore {
	/**
	 * Created lazily with double-checked locking on the class, and it keeps only the application
	 * context rather than the context the caller passed in.
	 */
	public static PNSAppStore instance = null;
	private static Object lock = new Object();
	private Context appContext;

	private PNSAppStore(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public static PNSAppStore getInstance(Context context) {
		if (instance == null) {
			synchronized (PNSAppStore.class) {
				if (instance == null) {
					instance = new PNSAppStore(context);
				}
			}
		}
		return instance;
	}

	private Map loadAppMap() throws JSONException {
		synchronized (lock) {
			String jsonString = PushPrefs.getRpValue(appContext);
			if (!TextUtils.isEmpty(jsonString)) {
				return parseAppMap(StringCipher.decrypt(jsonString));
			} else {
				return parseAppMap(jsonString);
			}
		}
	}

	private void saveAppMap(Map<String, PNSApp> pMap) throws JSONException {
		synchronized (lock) {
			// A null or empty map clears the stored string instead of writing "{}", and loadAppMap
			// later parses an empty string as an empty map.
			if ((pMap == null) || pMap.isEmpty()) {
				PushPrefs.setRp(appContext, "");
				return;
			}
			JSONObject json = toJsonObject(pMap);
			if (json == null || TextUtils.isEmpty(json.toString())) {
				PushPrefs.setRp(appContext, "");
			} else {
				PushPrefs.setRp(appContext,
						StringCipher.encrypt(json.toString()));
			}
		}
	}

	private JSONObject toJsonObject(Map<String, PNSApp> map) throws JSONException {
		JSONObject json = null;
		if ((map != null) && !map.isEmpty()) {
			json = new JSONObject();
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				PNSApp value = map.get(key);
				json.put(key, new JSONObject(value.toJson()));
			}
		}
		return json;
	}

	private void putApp(PNSApp app) throws JSONException {
		Map<String, PNSApp> map = loadAppMap();
		// Keys are String.valueOf(appId.hashCode()), so "abc" becomes "96354"; two ids with the
		// same hash share one slot.
		String appKey = hashKey(app.getAppId());
		// When the key exists and the stored app equals the new one, the map is left unchanged,
		// but it is still saved below.
		if (map.containsKey(appKey)) {
			if (!map.get(appKey).equals(app)) {
				map.put(appKey, app);
			}
		} else {
			map.put(appKey, app);
		}
		saveAppMap(map);
	}
	
	private String hashKey(String appId) {
		int hashcode = appId.hashCode();
		return String.valueOf(hashcode);
	}

	private void removeApp(PNSApp app) throws JSONException {
		Map<String, PNSApp> map = loadAppMap();
		String appKey = hashKey(app.getAppId());
		if (map.containsKey(appKey)) {
			map.remove(appKey);
		}
		saveAppMap(map);
	}

	private HashMap<String, PNSApp> parseAppMap(String json) throws JSONException {
		HashMap<String, PNSApp> tempAppMap = new HashMap<String, PNSApp>();
		if (!TextUtils.isEmpty(json)) {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = String
						.valueOf(keys.next());
				// JSONObject values become PNSApp objects through PNSApp's JSONObject constructor.
				Object value = object.get(key);
				if ((value instanceof JSONArray)) {
					List tempList = new ArrayList();
					for (int index = 0; index < ((JSONArray) value).length(); index++) {
						tempList.add(parseAppMap(((JSONArray) value).get(index)
								.toString()));
					}
				} else if ((value instanceof JSONObject)) {
					tempAppMap.put(key, new PNSApp(
							(JSONObject) value));
				} else {
						tempAppMap.put(key, (PNSApp) value);
				}
			}
		}
		return tempAppMap;
	}

	/**
	 * Scans every stored app and returns the first whose package name equals pkgName; it returns
	 * null when none matches or the stored data fails to parse.
	 */
	public PNSApp findAppByPkg(String pkgName) {
		Iterator<PNSApp> iterator;
		try {
			iterator = this.loadAppMap().values().iterator();
            PNSApp app;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                app = iterator.next();
            } while (!app.getPkgName().equals(pkgName));
            return app;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String findPkgByUid(String appId, String key) {
		String appKey;
		try {
			Map map = loadAppMap();
			appKey = hashKey(appId);
			if (map.containsKey(appKey)) {
				PNSApp tempApp = ((PNSApp) map.get(appKey));
				// The app's uid field is a comma-separated list, and the package is returned only
				// when key equals one entry exactly: "u1,u2" matches "u2" but not "u".
				String[] uids = tempApp.getUid().split(",");
				for (int i = 0; i < uids.length; i++) {
					if (uids[i].equals(key)) {
						return tempApp.getPkgName();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Action 1 stores the app, action 2 removes it, and any other value does nothing. Exceptions
	 * are printed and not rethrown, so callers get no signal that the call failed.
	 */
	public void applyAction(int action, PNSApp app) {
		switch (action) {
		case 1:
			try {
				putApp(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case 2:
			try {
				removeApp(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

	public void addApp(PNSApp app) {
		applyAction(1, app);
	}
	
	public String getPkgNameByKey(String appId){
		String appKey;
		Map map;
		try {
			map = loadAppMap();
			appKey = hashKey(appId);
			// Builds the same key as hashKey(appId); the method returns "" when the id is absent
			// or the stored JSON fails to parse.
			if (map.containsKey(String.valueOf(appId.hashCode()))) {
				return ((PNSApp) map.get(appKey)).getPkgName();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";		
	}
}
