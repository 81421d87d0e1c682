/*
 * Reposts every broadcast it receives as a new NetWorkStateEvent on the default EventBus, without
 * reading the intent.
 */
package mail139.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mail139.launcher.bean.NetWorkStateEvent;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetWorkStateEvent());
    }
}
