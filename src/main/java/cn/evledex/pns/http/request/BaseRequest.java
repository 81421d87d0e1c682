/*
 * Common base for the signed bind and unbind requests. The constructor stores the parser and
 * Context, then has the subclass build its URL through buildParams. The body is an XmlRequest
 * turned into text only when getBody is called. parseResponse runs the server's text through the
 * parser and hands the listener either the result or an error code.
 */
package cn.evledex.pns.http.request;

import android.content.Context;
import android.util.Log;

import cn.evledex.net.http.parser.ResponseParser;
import cn.evledex.net.http.request.RequestData;
import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.net.http.response.BaseResponse;
import cn.evledex.pns.device.request.XmlRequest;

public abstract class BaseRequest extends RequestData {
	static final String TAG = BaseRequest.class.getSimpleName();
	protected XmlRequest body;
	public ResponseParser parser = null;
	public BaseResponse result = null;
	protected Context context;

	public BaseRequest(Context context, ResponseParser parser, ResponseListener listener) {
		super(listener);
		this.parser = parser;
		this.context = context;

		// These subclass hooks run inside this constructor, so context must already be set; any
		// fields declared in a subclass are not yet initialised when buildParams runs.
		onPrepare();
		buildParams();
	}

	@Override
	protected void onPrepare() {

	}

	public void setBody(XmlRequest body) {
		this.body = body;
	}

	@Override
	public void parseResponse(String data) {
		// Error codes: 998 when no data arrived, 999 when there is no parser or parsing throws;
		// both are reported through notifyError.
		if (null == data) {
			notifyError(998, "获取数据错误");

		} else {
			try {
				if (null == parser) {
					throw new Exception("Parser is null.");
				}
				result = parser.parse(data);
				notifyResult(result);
			} catch (Exception e) {
				notifyError(999, "响应数据解析类型不支持");
			}
		}
	}

	/**
	 * 返回请求体XML，未设置请求体或生成失败时返回null
	 */
	@Override
	public String getBody() {
		String ret = null;
		if (null != body) {
			try {
				// Any failure while building the XML is logged and shows up as a null body.
				ret = body.buildXml();
			} catch (Exception e) {
				Log.e(TAG, "Failed to build request body XML", e);
			}
		}
		return ret;
	}

	/**
	 * 绑定参数
	 */
	protected abstract void buildParams();

	protected String timestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

}
