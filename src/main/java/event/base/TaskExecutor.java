package event.base;

import java.util.concurrent.Executor;

/**
 * 任务执行器；用于执行一些耗时或者与线程相关的任务
 *
 */
public abstract class TaskExecutor {

    protected static final String THREAD_POOL_TYPE = "threadpool";

    public static final int TYPE_SERIAL = 0;
    public static final int TYPE_PARALLEL = 1;

    /**
     * Both instances are built once when the class loads; getInstance hands back these same
     * objects.
     */
    private static TaskExecutor serialExecutor = createInstance(TYPE_SERIAL);
    private static TaskExecutor parallelExecutor = createInstance(TYPE_PARALLEL);

    /**
     * 线程池
     */
    protected Executor executor;

    /**
     * 获取TaskExecutor实例
     *
     * @param <T>  TaskExecutor泛型
     * @param type 对应类型的TaskExecutor
     * @return 对应类型的TaskExecutor
     */
    @SuppressWarnings("unchecked")
    public static <T extends TaskExecutor> T getInstance(int type) {
        // Any type other than TYPE_SERIAL or TYPE_PARALLEL yields null; a T that does not match
        // the instance throws ClassCastException at the call site.
        return (T) (type == TYPE_PARALLEL ? parallelExecutor :
                type == TYPE_SERIAL ? serialExecutor : null);
    }

    /**
     * 创建对应类型的TaskExecutor
     *
     * @param type 类型
     * @return 对应类型的TaskExecutor
     */
    private static TaskExecutor createInstance(int type) {
        return type == TYPE_PARALLEL ? new ParallelExecutor() :
                type == TYPE_SERIAL ? new SerialExecutor() : null;
    }

    /**
     * 获取默认执行线程池
     *
     * @return 默认的线程池
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * 执行任务
     *
     * @param runnable 可运行任务
     */
    public void execute(Runnable runnable) {
        execute(runnable, getExecutor());
    }

    /**
     * 在指定线程池执行任务
     *
     * @param runnable 可运行任务
     * @param executor 执行的线程池
     */
    public void execute(Runnable runnable, Executor executor) {
        // Delegates with a null thread name, so subclasses must accept null there.
        execute(runnable, executor, null);
    }

    /**
     * 在指定线程上执行任务
     *
     * @param runnable 可运行任务
     * @param thread   执行的线程
     */
    public void execute(Runnable runnable, String thread) {
        // The executor field is never set in this class; subclasses are responsible for filling
        // it.
        execute(runnable, getExecutor(), thread);
    }

    /**
     * 在指定线程池和线程上执行任务
     *
     * @param runnable 可运行任务
     * @param executor 执行的线程池
     * @param thread   执行的线程
     */
    public abstract void execute(Runnable runnable, Executor executor, String thread);

    /**
     * 判断是否支持指定的某个线程
     *
     * @param thread 特定的线程
     * @return 该线程是否支持
     */
    public abstract boolean supports(String thread);
}
