/*
 * Turns a RequestData into an Apache HttpResponse, letting transports vary.
 */
package cn.evledex.http;

import java.io.IOException;

import org.apache.http.HttpResponse;

import cn.evledex.net.http.request.RequestData;

public interface HttpStack {

    HttpResponse performRequest(RequestData requestData) throws IOException;
}
