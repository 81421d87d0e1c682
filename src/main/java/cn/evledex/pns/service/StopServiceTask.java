/*
 * Stops the given RPushService via stopSelf. RPushService either runs it directly or posts it on
 * its handler, and passes itself for both fields.
 */
package cn.evledex.pns.service;

public class StopServiceTask implements Runnable{
    final RPushService outer;
    private RPushService service = null ;

    public StopServiceTask(RPushService outer, RPushService service) {
        this.outer = outer;
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }

}
