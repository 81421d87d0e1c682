/*
 * Watches broadcasts of SIM state and connectivity changes and, while the app is in the
 * foreground, starts a free-data authentication check with the stored app credentials. Two static
 * volatile flags, shared by every receiver instance, throttle events. A SIM change sets handling,
 * waits 15 s on a worker thread, then disables further events for another 15 s while it checks. A
 * connectivity change disables events for 2 s and checks at once, and any other action does
 * nothing.
 */
package com.cmcc.sso.sdk.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.util.AppStateUtil;
import com.cmcc.sso.sdk.util.LogUtil;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class SimStateListener extends BroadcastReceiver {

    /**
     * False while a recent event's cooldown timer runs; a Timer task sets it back.
     */
    static volatile boolean enabled = true;
    /**
     * True during the 15 s wait that follows a SIM change.
     */
    static volatile boolean handling = false;
    private AuthnHelper authnHelper = null;

    public synchronized void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        if(!enabled || handling) {
            LogUtil.warn("repeat state change event, ignore...");
            return;
        }

        // The flags are tested again after the background query, since another event may have set
        // them in between.
        boolean back = AppStateUtil.isAppInBackground(context);
        if(back) {
            LogUtil.debug("app is in background ignore...");
            return;
        } else if(!enabled || handling) {
            LogUtil.warn("repeat state change event, ignore...");
            return;
        }

        if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            handling = true;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            enabled = false;
        }

        LogUtil.debug("ACTION: " + action);

        // The wait and the check run on a new thread, so the 15 s sleep never blocks onReceive.
        Thread netCheckThread = new Thread(){
            public synchronized void run() {

                if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    handling = true;
                    try {
                        int wait = 15000;
                        Thread.sleep(wait);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handling = false;
                }

                if("android.intent.action.SIM_STATE_CHANGED".equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                    enabled = false;
                    int wait = 15000;
                    if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        wait = 2000;
                    }
                    // Re-enables events after 15 s for a SIM change or 2 s for connectivity,
                    // counted from when the check starts.
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            enabled = true;
                        }
                    }, wait);
                    checkFreeDataAuth(context);
                }

            }
        };

        netCheckThread.start();
    }


    final synchronized void checkFreeDataAuth(Context context) {

        String key = AuthnHelper.APPKEY;
        String id = AuthnHelper.APPID;

        // Nothing is sent while either static credential is empty.
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            LogUtil.warn("app info is empty ignore...");
            return;
        }

        if(authnHelper == null) {
            authnHelper = new AuthnHelper(context);
        }

        // The result is only logged.
        authnHelper.freeDataAuthn(id, key, "-2", new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                if (jsonObject != null) {
                    LogUtil.debug(jsonObject.toString());
                }
            }
        });

    }

}
