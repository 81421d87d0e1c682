/*
 * Holds the code and summary of an unbind reply; both default to "", so toString prints empty text
 * rather than null.
 */
package cn.evledex.pns.device.response;

import cn.evledex.net.http.response.BaseResponse;

/**
 * 应用解绑响应
 */
public class UnbindResponse implements BaseResponse {

	public String code = "";
	public String summary = "";

	@Override
	public String toString() {
		return "unBindResponse [code=" + code + ", summary=" + summary + "]";
	}

}
