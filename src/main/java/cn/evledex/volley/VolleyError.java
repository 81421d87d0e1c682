/*
 * Base checked exception for this package's request errors. It may hold the NetworkResponse behind
 * the failure and the time the network exchange took. Only the response constructor sets
 * networkResponse; every other constructor leaves it null.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

/**
 * Exception style class encapsulating Volley errors
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;
	private long networkTimeMs;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		this.networkResponse = response;
	}

	public VolleyError(String exceptionMessage) {
		super(exceptionMessage);
		this.networkResponse = null;
	}

	public VolleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		this.networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		this.networkResponse = null;
	}

	/**
	 * Package-private, so only classes in cn.evledex.volley can record the time. getNetworkTimeMs
	 * reads 0 until this is called.
	 */
	void setNetworkTimeMs(long networkTimeMs) {
		this.networkTimeMs = networkTimeMs;
	}

	public long getNetworkTimeMs() {
		return networkTimeMs;
	}

}
