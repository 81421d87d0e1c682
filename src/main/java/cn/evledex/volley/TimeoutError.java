package cn.evledex.volley;

/**
 * 超时异常
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {

}
