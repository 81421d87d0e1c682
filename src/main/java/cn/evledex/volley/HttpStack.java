/*
 * Single-method contract for running a Volley Request and returning its NetworkResponse, failing
 * with this package's VolleyError.
 */
package cn.evledex.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * http请求抽象接口
 */
public interface HttpStack {
    public NetworkResponse performRequest(Request<?> request)
            throws VolleyError;
}
