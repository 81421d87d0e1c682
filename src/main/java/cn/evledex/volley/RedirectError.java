/*
 * Volley error for a redirect, built empty, from a cause, or from the redirect's NetworkResponse.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

@SuppressWarnings("serial")
public class RedirectError extends VolleyError {

	public RedirectError() {
		super();
	}

	public RedirectError(Throwable reason) {
		super(reason);
	}

	public RedirectError(NetworkResponse response) {
		super(response);
	}
}
