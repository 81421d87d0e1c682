/*
 * Keeps SerialExecutor's rules but uses a cached pool, so tasks may overlap.
 */
package event.base;

import java.util.concurrent.Executors;

/**
 * 并行执行器：任务在线程池中并发执行
 */
public class ParallelExecutor extends SerialExecutor {

    ParallelExecutor() {
        executor = Executors.newCachedThreadPool();
    }
}
