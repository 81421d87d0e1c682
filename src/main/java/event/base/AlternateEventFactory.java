/*
 * Builds senders that post the Runnable given as the first argument to the main looper, either now
 * or after a delay.
 */
package event.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * 备用工厂：newBuilder(Runnable)的任务投递到主线程执行
 */
public class AlternateEventFactory extends EventFactory {

    @Override
    public Builder newBuilder(Object... args) {
        final Runnable task = (Runnable) args[0];
        return new Builder() {
            @Override
            public SendHandle sendDelayed(long delay, TimeUnit unit) {
                // A new main-looper Handler is made for each send. The delay is converted to
                // milliseconds, so anything under one millisecond becomes zero.
                new Handler(Looper.getMainLooper()).postDelayed(task, unit.toMillis(delay));
                return new DirectSendHandle();
            }

            @Override
            public SendHandle send() {
                return sendDelayed(0, TimeUnit.MILLISECONDS);
            }
        };
    }
}
