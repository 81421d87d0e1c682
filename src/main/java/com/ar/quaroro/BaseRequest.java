/*
 * Volley request that parses a JSON response body into a caller-given class with fastjson and
 * delivers the result to a listener. It keeps a JSESSIONID session: the first JSESSIONID
 * Set-Cookie is stored in shared preferences. The stored id is then sent as a Cookie header on
 * every later request, together with any headers added through addHeader. When the parsed BaseBean
 * reports that the user is not logged in, the request triggers the destroy listener or the login
 * flow. Responses that fail to decode or parse become a ParseError.
 */
package com.ar.quaroro;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ar.ArSDKManager;
import com.ar.quaroro.Bean.BaseBean;
import cn.evledex.pns.helper.PNSLoger;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> extends Request<T> {

    private Class<T> responseClass;
    private Response.Listener<T> listener;
    private Map<String, String> params;

    private Context context;
    /**
     * Extra headers merged into every getHeaders result; add them through addHeader before the
     * request is sent.
     */
    Map<String, String> extraHeaders = new HashMap<>(5);

    private static final boolean DEBUG = false;

    private static final String LOG_TAG = "BaseREQ";

    public static final String HEADER_SET_COOKIE = "Set-Cookie";
    public static final String HEADER_COOKIE = "Cookie";
    public static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /**
     * get type
     */
    public BaseRequest(Context context, String url, Class<T> responseClass, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        this.context = context;
        // 30 s timeout, no retries and a backoff multiplier of 1.0.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    /**
     * post request
     */
    public BaseRequest(Context context, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener,
            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        this.params = params;
        this.context = context;
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    /**
     * Volley reads these only for POST; the GET constructor leaves params null.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an immutable empty map, so an empty or null result is
        // swapped for a fresh HashMap before anything is put into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        headers.putAll(extraHeaders);
        // Runs after putAll so the session cookie is placed in front of any Cookie value that came
        // from extraHeaders.
        addSessionCookie(headers);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T result = null;
        if (response != null) {
            // The cookie is saved before parsing, so a session id is kept even when the body fails
            // to parse.
            saveSessionCookie(response.headers);
        }
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An HTML body is only logged here; parsing still goes ahead.
            if (jsonString != null && jsonString.contains("<body>")) {
                PNSLoger.mustShowMsg(LOG_TAG,"htmltext return");
            }
            result = JSON.parseObject(jsonString, responseClass);
            if (getTag() != null) {
                ((BaseBean) result).setTag_append(getTag());
            }
            // A not-logged-in flag is acted on here, during parsing and before delivery, and the
            // result is still returned as a success.
            if (result instanceof BaseBean) {
                if (((BaseBean) result).isNotLogin()) {
                    PNSLoger.mustShowMsg(LOG_TAG,"beforetologin");
                    handleNotLogin();
                }
            }
        } catch (UnsupportedEncodingException e) {
                PNSLoger.mustShowMsg(LOG_TAG,"=====parseresp errr:" + e);
                return Response.error(new ParseError(e));
        } catch (Exception e) {
                PNSLoger.mustShowMsg(LOG_TAG,"=====parseresp ex:" + e);
                return Response.error(new ParseError(e));
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * store session cookie into pref.
     */
    public final void saveSessionCookie(Map<String, String> headers) {
        // Stores a value only when Set-Cookie starts with JSESSIONID and no id is stored yet, so
        // the first session id wins. Example: JSESSIONID=xyz; Path=/ is cut at the semicolon and
        // then at the equals sign, which stores xyz.
        if (headers != null && headers.containsKey(HEADER_SET_COOKIE) && headers.get(HEADER_SET_COOKIE).startsWith(SESSION_COOKIE_NAME)) {
            String cookieVal = headers.get(HEADER_SET_COOKIE);
            if (cookieVal.length() > 0) {
                if (TextUtils.isEmpty(SharedPrefsHelper.getString(context, SESSION_COOKIE_NAME))) {
                    String[] splitVal = cookieVal.split(";")[0].split("=");
                    SharedPrefsHelper.putString(context, SESSION_COOKIE_NAME, splitVal[1]);
                }
            }
        }
    }

    /**
     * add session cookie to header.
     */
    public final void addSessionCookie(Map<String, String> headers) {
        // Example: a stored id xyz and an existing Cookie of a=1 give JSESSIONID=xyz; a=1. With no
        // stored id, the headers are left as they are.
        String sessionId = SharedPrefsHelper.getString(context, SESSION_COOKIE_NAME, "");
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_COOKIE_NAME);
            builder.append("=");
            builder.append(sessionId);
            if (headers.containsKey(HEADER_COOKIE)) {
                builder.append("; ");
                builder.append(headers.get(HEADER_COOKIE));
            }
            headers.put(HEADER_COOKIE, builder.toString());
        }
    }

    public void addHeader(String name, String val) {
        extraHeaders.put(name, val);
    }

    private void handleNotLogin() {
        // Needs the UI request handler. When it is present, a registered destroy listener is
        // preferred over sending the user to login.
        if (ArSDKManager.getInstance().getUIRequst() != null) {
            if(ArConfig.getDestroyListener()!=null) {
                PNSLoger.mustShowMsg(LOG_TAG,"====destroyAr");
                ArConfig.getDestroyListener().destroy();
            } else  if (ArSDKManager.getInstance().getUIRequst() != null){
                PNSLoger.mustShowMsg(LOG_TAG,"==== tologin");
                ArSDKManager.getInstance().getUIRequst().toLogin();
            }else {
                PNSLoger.mustShowMsg(LOG_TAG,"==== tologin null");
            }
        } else {
            PNSLoger.mustShowMsg(LOG_TAG,"====error:uirequesthandle null ");
        }
    }
}
