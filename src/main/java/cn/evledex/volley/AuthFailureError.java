/*
 * Volley error for a failed authentication. Besides the usual message, response and cause forms,
 * it can carry an Intent the caller launches so the user can enter credentials again.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;

import android.content.Intent;

/**
 * Error indicating that there was an authentication failure when performing a
 * Request.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {

	/* 用户需要重新输入密码 */
	private Intent resolutionIntent;

	public AuthFailureError() {
	}

	public AuthFailureError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public AuthFailureError(NetworkResponse response) {
		super(response);
	}

	public AuthFailureError(Intent intent) {
		this.resolutionIntent = intent;
	}

	public AuthFailureError(String message, Exception e) {
		super(message, e);
	}

	public Intent getResolutionIntent() {
		return resolutionIntent;
	}

	@Override
	public String getMessage() {
		// Only the Intent constructor sets resolutionIntent, and that constructor sets no message,
		// so this fixed text stands in for one.
		if (resolutionIntent != null) {
			return "User needs to (re)enter credentials.";
		}
		return super.getMessage();
	}
}
