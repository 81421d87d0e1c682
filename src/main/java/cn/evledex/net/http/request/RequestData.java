package cn.evledex.net.http.request;

import java.util.Map;

import cn.evledex.net.http.response.BaseResponse;

/**
 * One request as the HTTP layer sees it: URL, headers and body going out; the response text, a status word and the
 * listener callbacks coming back.
 */
public abstract class RequestData {
    public String url;
    public Map<String, String> headers;
    public String responseBody;
    public String status;

    private final ResponseListener listener;

    public RequestData(ResponseListener listener) {
        this.listener = listener;
    }

    protected void onPrepare() {
    }

    public abstract void parseResponse(String data);

    /** The request body, or null when there is none. */
    public String getBody() {
        return null;
    }

    public void onResponse(String data) {
        parseResponse(data);
    }

    public void onError(int resultCode, String summary) {
        notifyError(resultCode, summary);
    }

    public void notifyError(int resultCode, String summary) {
        if (listener != null) {
            listener.onError(resultCode, summary);
        }
    }

    public void notifyResult(BaseResponse result) {
        notifyListener(result);
    }

    public void notifyListener(Object result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }
}
