/*
 * Builds senders that run the Runnable given as the first argument on the executor TaskExecutor
 * returns for TYPE_PARALLEL, either at once or after a delay.
 */
package event.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 默认工厂：newBuilder(Runnable)的任务在后台线程池执行
 */
public class DefaultEventFactory extends EventFactory {

    /**
     * A single scheduler thread is shared by every builder and only waits out delays; the task
     * itself is handed on rather than run there.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    @Override
    public Builder newBuilder(Object... args) {
        final Runnable task = (Runnable) args[0];
        return new Builder() {
            @Override
            public SendHandle sendDelayed(long delay, TimeUnit unit) {
                timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // When the delay ends, send() passes the task to the parallel executor, so
                        // slow tasks don't hold up other delays.
                        send();
                    }
                }, delay, unit);
                return new DirectSendHandle();
            }

            @Override
            public SendHandle send() {
                TaskExecutor.getInstance(TaskExecutor.TYPE_PARALLEL).execute(task);
                return new DirectSendHandle();
            }
        };
    }
}
