/*
 * Volley error for a failed network exchange, built empty, from a cause, or from the
 * NetworkResponse received.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

/**
 * 网络异常失败
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
	public NetworkError() {
		super();
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}

	public NetworkError(NetworkResponse response) {
		super(response);
	}
}
