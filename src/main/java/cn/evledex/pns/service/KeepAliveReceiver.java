/*
 * Reacts to broadcasts that should wake the push service. It returns early on a null intent or
 * when PushUtility reports the service disabled, stops keep-alive when the daemon action arrives,
 * and otherwise passes the intent to ServiceHelper.startServiceAsync.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.base.KeepAliveManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.PushUtility;

/**
 * Service 重启接收器
 *
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PNSLoger.v("KeepAliveReceiver", "onReceive");

        if (null == intent)
            return;

        if (PushUtility.isServiceDisabled(context))
            return;

        String action = intent.getAction();
        if (action != null && TextUtils.equals(action, "cn.evledex.pns.intent.DAEMON")) {

            PNSLoger.v("KeepAliveReceiver", "onReceive  doAssist");

            // Passes the application context because the receiver's own context is only valid
            // during onReceive.
            KeepAliveManager.getInstance(context.getApplicationContext())
                    .stopKeepAlive();


        } else {

            ServiceHelper.startServiceAsync(context, intent);
        }
    }
}
