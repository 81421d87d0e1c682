/*
 * Builds intents for the push SDK's internal actions and delivers them in one of three ways: as a
 * broadcast, through ServiceHelper to a service, or directly to HttpManager.handleIntent in the
 * same process. Most method intents start from newBaseIntent, which sets the shared METHOD action,
 * attaches a PendingIntent under "app" and includes stopped packages. The "method" extra then
 * selects the action for whoever handles the intent. Package-scoped broadcasts call setPackage so
 * only the host app receives them, while sendSyncBroadcast leaves the package open.
 */
package cn.evledex.pns.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import cn.evledex.pns.http.HttpManager;
import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.sdk.AlarmScheduler;

/**
 * @功能描述:消息广播发送帮助类
 */
public class BroadcastSender {
    /**
     * @param context Context
     * @des 发送上报广播
     */
    public static void sendReportBroadcast(Context context){
        Intent intent = buildBindIntent(context,"method_bind");
        // buildBindIntent already put "method_bind" under this key, and putting the same key again
        // replaces it, so the receiver sees "report".
        intent.putExtra("method", "report");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * @param context Context
     * @param sm Parcelable
     * @des 发送绑定同步广播
     */
    public static void sendSyncBroadcast(Context context, Parcelable sm){
        Intent intent = new Intent("cn.evledex.pns.intent.BIND_SYNC");
        intent.putExtra("sync_type", (int)0);
        intent.putExtra("sync_data", sm);
        intent.putExtra("sync_status", 1);
        intent.putExtra("sync_from", context.getPackageName());
        // setFlags replaces any flags already on the intent instead of adding to them; the intent
        // is new here, so the result is just this one flag.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
    /**
     * @param context Context
     * @param app PNSApp
     * @des 通过服务发送解绑该应用的请求
     */
    public static void sendUnbindAppBroadcast(Context context, PNSApp app){
        Intent intent = new Intent("cn.evledex.pns.intent.METHOD");
        intent.putExtra("method", "method_unbind_app");
        intent.putExtra("pkg_name", app.getPkgName());
        intent.putExtra("appid", app.getAppId());
        ServiceHelper.startServiceWithIntent(context, intent);
    }
    /**
     * @param context Context
     * @param msg OpMessage
     * @des 发送消息
     */
    public static void sendMessageBroadcast(Context context,OpMessage msg){
        Intent intent = new Intent("cn.evledex.pns.intent.MESSAGE_ACTION");
        intent.putExtra("cn.evledex.extra_message", msg);
        // A PendingIntent created by this app lets the receiver ask for its creator package. Using
        // an empty Intent with request code 0 means every call maps to the same PendingIntent.
        intent.putExtra("app",
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * @功能描述 发送绑定动作广播
     */
    public static void sendBindActionBroadcast(Context context,String pkgName){
        Intent intent = newBaseIntent(context);
        intent.putExtra("method", "method_bind_action");
        intent.putExtra("pkg_name", pkgName);
        intent.setPackage(context.getPackageName());
        // getApiLevel returns the constant 31, so this test is false and the intent goes out as a
        // broadcast; a value above 31 would hand it to HttpManager instead.
        if(PrefsUtil.getApiLevel() > 31) {
            HttpManager.getInstance(context).handleIntent(intent);
        }else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Reads the saved login value straight from the package-named file that AppPrefs uses,
     * defaulting to empty and without the meta-data fallback that AppPrefs.getLoginValue applies.
     */
    private static Intent buildBindIntent(Context context,String method) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String loginValue = prefs.getString(AppPrefs.APP_AL_VALUE, "");
        Intent intent = newBaseIntent(context);
        intent.putExtra("method", method);
        intent.putExtra("appid", loginValue);
        intent.putExtra("pkg_name", context.getPackageName());
        return intent;
    }

    /**
     * @param context Context
     * @des 将绑定动作直接交由HttpManager处理
     */
    public static void sendBindActionDirect(Context context){
        Intent intent = newBaseIntent(context);
        intent.putExtra("method", "method_bind_action");
        intent.setPackage(context.getPackageName());
        HttpManager.getInstance(context).handleIntent(intent);
    }
    /**
     * @param context Context
     * @param uid String
     * @des 将解绑服务端的动作直接交由HttpManager处理
     */
    public static void sendUnbindServerDirect(Context context, String uid){
        Intent intent = newBaseIntent(context);
        intent.putExtra("method", "method_unbind_server");
        intent.putExtra("uid", uid);
        intent.setPackage(context.getPackageName());
        HttpManager.getInstance(context).handleIntent(intent);
    }
    /**
     * @param context Context
     * @des 发送授权广播
     */
    public static void sendAuthActionBroadcast(Context context){
        Intent intent = newBaseIntent(context);
        intent.putExtra("method", "method_auth_action");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * @param context Context
     * @des 发送心跳
     */
    public static void sendHeartBeatBroadcast(Context context){
        // No broadcast is sent here; the heartbeat is handed to AlarmScheduler with the value 270.
        PNSLoger.v("PNS_SDK", "sendHeartBeatBroadcast");
        AlarmScheduler.getInstance(context).schedule(270);
    }

    private static Intent newBaseIntent(Context context) {
        Intent intent = new Intent("cn.evledex.pns.intent.METHOD");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }
}
