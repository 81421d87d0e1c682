/*
 * Builds the URL for the "deviceBind" route. The query parameters are the config version, the app
 * id, a fresh millisecond timestamp and a signature that ConfigManager derives from it.
 * buildParams runs once, from BaseRequest's constructor.
 */
package cn.evledex.pns.http.request;

import android.content.Context;

import cn.evledex.http.RequestDispatcher;
import cn.evledex.net.http.core.RequestParams;
import cn.evledex.net.http.parser.ResponseParser;
import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.pns.data.cache.ConfigManager;

public class BindRequest extends BaseRequest {

	public BindRequest(Context context, ResponseParser parser, ResponseListener listener) {
		super(context, parser, listener);

	}

	@Override
	protected void buildParams() {
		ConfigManager config = ConfigManager.getInstance(context);
		//获得时间戳
		String t = timestamp();
		//根据时间戳生成签名
		String s = config.buildSign(t);
		RequestParams params = new RequestParams();
		params.put("v", String.valueOf(config.getVersion()));
		params.put("appId", config.getAppId());
		params.put("sign", s);
		params.put("t", t);
		//统一路由
		url = RequestDispatcher.buildUrl(context, "deviceBind", params);
	}

}
