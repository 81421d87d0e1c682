/*
 * Builds the bind and unbind HTTP tasks and returns the Runnable that RequestDispatcher.dispatch
 * gives back, for HttpManager to run on its thread pool. Each task joins four parts: a request
 * whose URL carries signed query parameters, an XML body holding the device Cid, the uid and the
 * configured app id, a response parser, and a callback that acts on the parsed result. The single
 * instance keeps the Context from its first getInstance call. Both callbacks reach that Context
 * through the package-visible field.
 */
package cn.evledex.pns.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.http.RequestDispatcher;
import cn.evledex.pns.data.cache.ConfigManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushPrefs;
import cn.evledex.pns.http.body.BindRequestBody;
import cn.evledex.pns.http.body.UnbindRequestBody;
import cn.evledex.pns.http.request.BindRequest;
import cn.evledex.pns.http.request.UnbindRequest;
import cn.evledex.pns.http.response.BindResponseParser;
import cn.evledex.pns.http.response.UnbindResponseParser;
import cn.evledex.pns.storage.DeviceUtils;

public class HttpApi {
	private static HttpApi instance = null;	// 单例
	Context context;							// 回调类通过该引用访问上下文
	private static RequestDispatcher requestSender;
	/**
	 * 初始化参数
	 * 初始绑定请求分发器
	 * @param context
	 */
	private HttpApi(Context context) {
		this.context = context;
		requestSender = new RequestDispatcher(context);
	}
	/*
	 * 单例模式创建实例
	 */
	public static final HttpApi getInstance(Context context) {
		// Double-checked locking: only the first call creates the instance, so a Context passed in
		// any later call is not used.
		if (instance == null) {
			synchronized (HttpApi.class) {
				if (instance == null) {
					instance = new HttpApi(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 创建绑定请求任务
	 * uid为空时返回null
	 */
	public Runnable createBindTask() {
		Runnable task = null;
		//处理响应的类
		BindResponseParser parser = new BindResponseParser();
		//回调类
		BindCallback callback;
		String u = PushPrefs.getDecryptedU2(context);	
		// With no decrypted uid there is nothing to bind, so null is returned and HttpManager logs
		// "ignore send" instead of running anything.
		if (TextUtils.isEmpty(u)) {
			PNSLoger.w("PNSHttpApi", "uid null");
			return task;
		}
		callback = new BindCallback(this, u);
		BindRequest req = new BindRequest(context, parser, callback);
		//通过CID和U2用于生成后台需要的XML格式数据
		BindRequestBody body = new BindRequestBody(DeviceUtils.getCid(context), u,ConfigManager.getInstance(context).getAppId(),context);
		req.setBody(body);	
		Log.d("PNSHttpApi", "sendBind finish");
		task = requestSender.dispatch(req);
		return task;
	}
	/**
	 * 创建解绑命令
	 * @param uid
	 * @return
	 */
	public Runnable createUnbindTask(String uid) {
		// The uid comes from the caller rather than from PushPrefs, and UnbindCallback is given
		// the same value to act on when the unbind succeeds.
		Runnable task = null;
		UnbindResponseParser parser = new UnbindResponseParser();
		UnbindCallback callback = new UnbindCallback(this, uid);
		UnbindRequest req = new UnbindRequest(context, parser, callback);
		UnbindRequestBody body = new UnbindRequestBody(DeviceUtils.getCid(context), uid,ConfigManager.getInstance(context).getAppId(),context);
		req.setBody(body);
		Log.d("PNSHttpApi", "sendunBind finish");
		task = requestSender.dispatch(req);
		return task;
	}
	
}
