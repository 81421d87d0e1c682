/*
 * Volley error for a failing server response, built from that NetworkResponse or with no details.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

/**
 * Unrecoverable ERROR 服务有异常
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {

	public ServerError(NetworkResponse response) {
		super(response);
	}

	public ServerError() {
		super();
	}
}
