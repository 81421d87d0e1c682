/*
 * NetworkError subtype for a request that found no connection, optionally wrapping the cause.
 */
package cn.evledex.volley;

/**
 * 没有网络
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
	public NoConnectionError() {
		super();
	}

	public NoConnectionError(Throwable reason) {
		super(reason);
	}
}
