/*
 * Builds the URL for the "unDeviceBind" route with the same parameters as the bind request:
 * version, app id, a timestamp and the signature derived from it. BaseRequest's constructor calls
 * buildParams once, so the timestamp is fixed when the request object is created.
 */
package cn.evledex.pns.http.request;

import android.content.Context;

import cn.evledex.http.RequestDispatcher;
import cn.evledex.net.http.core.RequestParams;
import cn.evledex.net.http.parser.ResponseParser;
import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.pns.data.cache.ConfigManager;

public class UnbindRequest extends BaseRequest {

	public UnbindRequest(Context context, ResponseParser parser, ResponseListener listener) {
		super(context, parser, listener);
	}

	@Override
	protected void buildParams() {
		//继承保护的context
		ConfigManager config = ConfigManager.getInstance(context);
		String t = timestamp();
		//初始化签名
		String s = config.buildSign(t);
		//初始化url参数
		RequestParams params = new RequestParams();
		params.put("v", String.valueOf(config.getVersion()));
		params.put("appId", config.getAppId());
		params.put("sign", s);
		params.put("t", t);
		//统一路由
		url = RequestDispatcher.buildUrl(context, "unDeviceBind", params);
	}

}
