package cn.evledex.http.base;

import com.android.volley.Request;

/**
 * The handle of one request sent through RequestManager: it lets the sender cancel it.
 */
public class LoadControler {
    private final Request<?> request;

    public LoadControler(Request<?> request) {
        this.request = request;
    }

    /** No listener call follows a cancel. */
    public void cancel() {
        request.cancel();
    }
}
