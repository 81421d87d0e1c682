package cn.evledex.net.http.parser;

import cn.evledex.net.http.response.BaseResponse;

/**
 * Turns a response (the body text) into a result object.
 */
public interface ResponseParser {

    BaseResponse parse(Object data);
}
