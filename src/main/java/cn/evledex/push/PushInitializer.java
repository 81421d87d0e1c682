package cn.evledex.push;

import android.content.Context;

import cn.evledex.pns.sdk.PushManager;

/**
 * Start-up of push in the app's main process: starts the push SDK (its service and connection).
 */
public class PushInitializer {
    private static final PushInitializer instance = new PushInitializer();

    public static PushInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        PushManager.getInstance(context).init();
    }
}
