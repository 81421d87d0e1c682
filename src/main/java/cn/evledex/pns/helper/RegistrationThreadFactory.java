/*
 * Names executor threads "Registration AsyncTask #1", "#2" and so on. Each thread requests a
 * 131072-byte (128 KiB) stack and runs at priority 4, one below Thread.NORM_PRIORITY.
 */
package cn.evledex.pns.helper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class RegistrationThreadFactory
        implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(null, runnable, "Registration AsyncTask #" + this.threadNumber.getAndIncrement(), 131072L);
        thread.setPriority(4);
        return thread;
    }
}
