/*
 * Runs on a thread started by PushReceiver and picks one start path. In single-app mode it starts
 * the service directly. With the "network" tag it uses ServiceHelper.startServiceByNetwork, and in
 * every other case it uses ServiceHelper.checkAndStartService.
 */
package cn.evledex.pns.service;

import android.content.Context;

import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.PushUtility;

public class PushReceiverTask implements Runnable {
    final PushReceiver receiver;

    private Context context;
    private String action;

    public PushReceiverTask(PushReceiver receiver, Context context, String action) {
        this.receiver = receiver;
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        // 唯一启动rpush的第三方
        if (PushUtility.isSingleApp()) {
            // Single-app mode is checked first, so the action tag is ignored there.
            receiver.startServiceHeartbeat(context);
        } else if (action.equals("network")) {
            ServiceHelper.startServiceByNetwork(context);
        } else {
            ServiceHelper.checkAndStartService(context);
        }
    }
}
