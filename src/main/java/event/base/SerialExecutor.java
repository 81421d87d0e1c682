/*
 * Runs tasks on one worker thread in the order they were submitted, unless the caller passes its
 * own executor.
 */
package event.base;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 串行执行器：任务按提交顺序逐个执行
 */
public class SerialExecutor extends TaskExecutor {

    SerialExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(Runnable runnable, Executor executor, String thread) {
        // Only a null thread name or THREAD_POOL_TYPE is accepted; any other name throws before
        // anything runs.
        if (!supports(thread)) throw new IllegalArgumentException("unsupported thread: " + thread);
        (executor != null ? executor : this.executor).execute(runnable);
    }

    @Override
    public boolean supports(String thread) {
        return thread == null || THREAD_POOL_TYPE.equals(thread);
    }
}
