/*
 * ServerError subtype for client-side failures, built from a NetworkResponse or with no details.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

/**
 * Unrecoverable ERROR
 *
 */
@SuppressWarnings("serial")
public class ClientError extends ServerError {

	public ClientError(NetworkResponse response) {
		super(response);
	}

	public ClientError() {
		super();
	}

}
