/*
 * Carries a bind reply's code and summary as a parsed response; both fields start as empty
 * strings.
 */
package cn.evledex.pns.device.response;

import cn.evledex.net.http.response.BaseResponse;

/**
 * 设备绑定响应
 */
public class BindResult implements BaseResponse {

	public String code = "";
	public String summary = "";

	@Override
	public String toString() {
		return "BindResult [code=" + code + ", summary=" + summary + "]";
	}

}
