/*
 * Sends HTTP requests through one Volley queue with no cache and four network threads. doGet and
 * doPost both go through send, which calls onStart, queues a ByteRequest and returns a
 * LoadControler for cancelling. ByteRequest picks the body and its content type from the kind of
 * data given, passes on the raw NetworkResponse, and delivers either the body bytes with
 * case-insensitive headers or an error code and message to the listener. Volley delivers these on
 * the main thread.
 */
package cn.evledex.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import cn.evledex.http.base.LoadControler;
import cn.evledex.http.base.RequestEntity;
import cn.evledex.http.base.RequestMap;

/**
 * The app's HTTP(S) client, on Volley: sends a request with its headers and hands the body bytes
 * and the response headers (looked up ignoring case) to the listener on the main thread.
 */
public final class RequestManager {
    /**
     * Each attempt waits up to 15 seconds; the retry policy allows no retries.
     */
    private static final int TIMEOUT_MS = 15000;
    private static RequestManager instance;
    private final RequestQueue queue;

    public interface ResponseListener {
        void onStart();

        void onSuccess(byte[] data, Map<String, String> headers, String url, String actionId);

        /** errorCode is the HTTP status, or "-1" when no response came. */
        void onError(String errorCode, String errorMsg, String url, String actionId);
    }

    private RequestManager() {
        // Four network threads, and NoCache, so responses are never stored or served from a cache.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4);
        queue.start();
    }

    /**
     * synchronized so two threads can't each build and start a queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    /**
     * Sends data as the body: a CharSequence as text, a Map as a URL-encoded form, a RequestMap as
     * multipart/form-data, a RequestEntity as it is. A Content-Type header overrides the body's type.
     * forceDataNet is accepted for the callers' form; the request goes over the default network.
     */
    public LoadControler doPost(String url, Object data, Map<String, String> headers, ResponseListener listener,
                                boolean forceDataNet, String actionId) {
        return send(Request.Method.POST, url, data, headers, listener, actionId);
    }

    /** shouldCache and forceDataNet are accepted for the callers' form; nothing is cached. */
    public LoadControler doGet(String url, Map<String, String> headers, ResponseListener listener,
                               boolean shouldCache, boolean forceDataNet, String actionId) {
        return send(Request.Method.GET, url, null, headers, listener, actionId);
    }

    private LoadControler send(int method, String url, Object data, Map<String, String> headers,
                               ResponseListener listener, String actionId) {
        ByteRequest request = new ByteRequest(method, url, data, headers, listener, actionId);
        // onStart runs on the caller's thread before the request is queued, so it comes before
        // onSuccess or onError.
        if (listener != null) listener.onStart();
        queue.add(request);
        return new LoadControler(request);
    }

    private static final class ByteRequest extends Request<NetworkResponse> {
        private final Object data;
        /**
         * Names compare ignoring case, so "content-type" and "Content-Type" make one entry and the
         * value put last wins.
         */
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final ResponseListener listener;
        private final String actionId;
        /**
         * A random boundary for each request, so it is unlikely to appear inside a part.
         */
        private final String boundary = "----mail139" + UUID.randomUUID().toString().replace("-", "");

        ByteRequest(int method, String url, Object data, Map<String, String> headers,
                    final ResponseListener listener, final String actionId) {
            super(method, url, null);
            this.data = data;
            this.listener = listener;
            this.actionId = actionId;
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Entries with a null name or value are skipped.
                    if (e.getKey() != null && e.getValue() != null) this.headers.put(e.getKey(), e.getValue());
                }
            }
            setShouldCache(false);
            // Zero retries with backoff multiplier 1 means one attempt only, so a POST is never
            // sent twice.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            // The Content-Type is taken out because Volley sends the value of getBodyContentType
            // as the body's type.
            Map<String, String> sent = new TreeMap<>(headers);
            sent.remove("Content-Type");
            return sent;
        }

        @Override
        public String getBodyContentType() {
            // An explicit Content-Type header wins; otherwise the type follows the data: trimmed
            // text starting with < is XML, with { or [ JSON, so "  [1,2]" goes as
            // application/json; any other text or a Map is a URL-encoded form.
            if (headers.containsKey("Content-Type")) return headers.get("Content-Type");
            if (data instanceof RequestEntity) return ((RequestEntity) data).getContentType();
            if (data instanceof RequestMap) return "multipart/form-data; boundary=" + boundary;
            if (data instanceof CharSequence) {
                String text = data.toString().trim();
                if (text.startsWith("<")) return "text/xml; charset=UTF-8";
                if (text.startsWith("{") || text.startsWith("[")) return "application/json; charset=UTF-8";
            }
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Text goes out as UTF-8 bytes whatever content type was chosen.
            if (data instanceof CharSequence) return data.toString().getBytes(StandardCharsets.UTF_8);
            if (data instanceof RequestEntity) return ((RequestEntity) data).getContent();
            // Volley's getBody may throw only AuthFailureError, so an IOException from reading a
            // file or from encoding is wrapped in one.
            try {
                if (data instanceof RequestMap) return ((RequestMap) data).toMultipart(boundary);
                if (data instanceof Map) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                        if (form.length() > 0) form.append('&');
                        // Keys and values are form-encoded in the map's iteration order, so {q=a
                        // b, n=1} gives q=a+b&n=1.
                        form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    return form.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new AuthFailureError("cannot write the body: " + e);
            }
            // null data, as for doGet, or any other type gives no body.
            return null;
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            // The raw response is passed on as it is, with a null cache entry, so nothing is
            // cached.
            return Response.success(response, null);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            if (listener != null) listener.onSuccess(response.data, headersOf(response), getUrl(), actionId);
        }

        @Override
        public void deliverError(VolleyError error) {
            if (listener == null) return;
            NetworkResponse response = error.networkResponse;
            // The message is the error body as UTF-8 text when there is one, else the error's
            // message, else the error itself as text.
            String message = String.valueOf(error.getMessage() != null ? error.getMessage() : error);
            if (response != null && response.data != null && response.data.length > 0) {
                try {
                    message = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            listener.onError(response != null ? String.valueOf(response.statusCode) : "-1", message, getUrl(), actionId);
        }

        private static Map<String, String> headersOf(NetworkResponse response) {
            // Copied into a case-insensitive map and made read-only, so the listener finds
            // "content-length" in any case and cannot change the map.
            Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if (response.headers != null) map.putAll(response.headers);
            return Collections.unmodifiableMap(map);
        }
    }
}
