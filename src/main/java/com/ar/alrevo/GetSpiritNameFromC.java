/*
 * Static bridge that receives a name from native code and posts it to a registered Handler as a
 * capture-result message. setHandler must run before the first getName, because getName reads the
 * reference without a null check.
 */
package com.ar.alrevo;

import android.os.Handler;
import android.util.Log;

import cn.evledex.pns.helper.PNSLoger;
import cn.garretix.samples.helloar.MainActivity;

import java.lang.ref.WeakReference;

public class GetSpiritNameFromC {
    private static WeakReference<Handler> handler;
    private static String spiritName;

    // C层回调的方法
    public static void getName(String name) {
        spiritName = name;
        Log.d("test", "getName in c call java" + spiritName);
        if(handler.get()!=null){
            handler.get().obtainMessage(MainActivity.MSG_CAPTURE_RESULT,spiritName).sendToTarget();
        }else{
                PNSLoger.w("getspname","====handle null");
        }
    }

    public static void setHandler(Handler h) {
        handler = new WeakReference<Handler>(h);
    }
}
