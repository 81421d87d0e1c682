package cn.evledex.net.http.response;

/**
 * Marker of a parsed response.
 */
public interface BaseResponse {
}
