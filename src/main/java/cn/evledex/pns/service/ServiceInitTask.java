/*
 * Runs NativeKeepAlive.startNativeKeepAlive for RPushService on the thread that onCreate starts,
 * and silently discards any exception it throws.
 */
package cn.evledex.pns.service;

import cn.evledex.pns.base.NativeKeepAlive;

class ServiceInitTask implements Runnable {
    final RPushService service;

    ServiceInitTask(RPushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {

            NativeKeepAlive.startNativeKeepAlive(service);

        } catch (Exception e) {
        }
    }
}
