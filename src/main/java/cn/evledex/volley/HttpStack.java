package cn.evledex.volley;

/**
 * http请求抽象接口
 */
public interface HttpStack {
    public NetworkResponse performRequest(Request<?> request)
            throws VolleyError;
}
