package cn.evledex.net.http.request;

/**
 * Receives the outcome of one request: the parsed result, or an HTTP status (0 for a transport failure) and a summary.
 */
public interface ResponseListener {

    void onError(int resultCode, String summary);

    void onSuccess(Object result);
}
