package com.evledex.scanlib.net.callback;

/**
 * What a {@link ResponseCallback} is given on success: the answered request itself, which carries the parsed body.
 */
public abstract class BaseResponse {
}
