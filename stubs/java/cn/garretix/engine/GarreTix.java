// Stand-in for the GarreTix AR engine (a native engine, not served by any registry). The engine runs only under a
// licence that its licence server grants for a key; there is no licence server here, so every key is refused, the
// engine never starts, and no picture is ever recognised (com.ar.alrevo.GetSpiritNameFromC.getName is never called).
package cn.garretix.engine;

import android.app.Activity;
import android.util.Log;

public class GarreTix {
    private static final String TAG = "GarreTix";

    /** Asks for a licence for the key: refused, there is no licence server. */
    public static boolean initialize(Activity activity, String licenseKey) {
        Log.w(TAG, "licence refused: no licence server for the key");
        return false;
    }

    /** Without a licence the engine holds no camera or tracker to resume. */
    public static void onResume() {
    }

    /** Without a licence the engine holds no camera or tracker to pause. */
    public static void onPause() {
    }
}
