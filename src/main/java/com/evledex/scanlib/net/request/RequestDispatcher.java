/*
 * Runs requests on a shared, bounded thread pool. A lazily created singleton holds a
 * RequestFactory that turns each request into a Runnable, and the static executor runs it. The
 * pool, queue and thread factory are static, so every dispatcher uses the same ones.
 */
package com.evledex.scanlib.net.request;

import android.content.Context;

import com.evledex.scanlib.net.request.api.BaseRequest;
import com.evledex.scanlib.net.worker.RequestFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link BaseRequest} objects on a small thread pool.
 */
public final class RequestDispatcher {
	private static String TAG = RequestDispatcher.class.getSimpleName();

	private RequestFactory worker;
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			5);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Worker threads get numbered names, a 128 KB stack and priority 4, which is one below
			// Thread.NORM_PRIORITY.
			Thread thread = new Thread(null, r, "Registration AsyncTask #"
					+ counter.getAndIncrement(), 128 * 1024);
			thread.setPriority(4);
			return thread;
		}
	};
	/**
	 * Two core threads take tasks first, then up to five wait in the queue, then a third thread
	 * starts. With three threads busy and five tasks queued, a ninth task is refused by the
	 * executor's default policy, which throws RejectedExecutionException.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			2, 3, 5, TimeUnit.SECONDS, workQueue, threadFactory);
	private static RequestDispatcher instance = null;

	private RequestDispatcher(Context context) {
		worker = new RequestFactory(context);
	}

	/**
	 * Returns the shared instance, creating it with the given context on
	 * first use.
	 * 
	 * @param context
	 *            context
	 * @return this object
	 */
	public static RequestDispatcher getInstance(Context context) {
		// The context is used only on the first call; contexts passed on later calls are ignored.
		if (null == instance) {
			synchronized (RequestDispatcher.class) {
				if (instance == null) {
					instance = new RequestDispatcher(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Executes a request.
	 * 
	 * @param request
	 *            request to execute
	 */
	public void execute(BaseRequest request) {
		Runnable r = null;
		// A null Runnable from the factory means nothing is submitted.
		if ((r = worker.createRunnable(request)) != null) {
			executor.execute(r);
		}
	}
}
