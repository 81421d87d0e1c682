/*
 * Volley RetryPolicy that counts retries and grows the timeout by the backoff multiplier on each
 * retry. Once the count passes maxRetries, it rethrows the error.
 */
package cn.evledex.volley;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Default retry policy for requests.
 */
public class DefaultRetryPolicy2 implements RetryPolicy {
	/** 请求延时 */
	private int currentTimeoutMs;

	/** 当前已经重试的次数 与后面配合 假设0 就只会发起1次 */
	private int currentRetryCount;

	/** 设置最大发送请求的次数 */
	private final int maxRetries;

	/**
	 * With the defaults the first try waits 2500 ms, there is one retry, and the multiplier is 1.
	 */
	public DefaultRetryPolicy2() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	public DefaultRetryPolicy2(int initialTimeoutMs, int maxRetry, float backoffMultiplier) {
		this.currentTimeoutMs = initialTimeoutMs;
		this.maxRetries = maxRetry;
		this.backoffMultiplier = backoffMultiplier;
	}

	private final float backoffMultiplier;

	public static final int DEFAULT_TIMEOUT_MS = 2500;

	public static final int DEFAULT_MAX_RETRIES = 1;

	public static final float DEFAULT_BACKOFF_MULT = 1f;

	@Override
	public int getCurrentTimeout() {
		return currentTimeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return currentRetryCount;
	}

	public float getBackoffMultiplier() {
		return backoffMultiplier;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError {
		currentRetryCount++;
		// The new timeout is the old one times (1 + multiplier): 2500 ms with 1f becomes 5000 ms.
		// The compound assignment narrows the float product back to int.
		currentTimeoutMs += (currentTimeoutMs * backoffMultiplier); // 请求超时后的新超时时间
		if (!hasAttemptRemaining()) {
			throw error; // 重试结束了 抛异常
		}
	}

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	protected boolean hasAttemptRemaining() {
		// With maxRetries 1, the first retry makes the count 1 and passes, and the second makes it
		// 2 and rethrows, so at most two attempts are made.
		return currentRetryCount <= maxRetries;
	}
}
