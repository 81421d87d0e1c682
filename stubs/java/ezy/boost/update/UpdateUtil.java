// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateUtil {
    private UpdateUtil() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ezy_update", Context.MODE_PRIVATE);
    }

    /** Remembers the one version key that is not offered again; "" offers every version again. */
    public static void setIgnore(Context context, String md5) {
        prefs(context).edit().putString("ignore", md5).apply();
    }

    static boolean isIgnored(Context context, String md5) {
        return md5 != null && !md5.isEmpty() && md5.equals(prefs(context).getString("ignore", ""));
    }
}
