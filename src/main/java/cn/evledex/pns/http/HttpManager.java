/*
 * Takes METHOD intents and turns them into bind, bind-check or unbind work, running HttpApi's
 * network tasks on a fixed pool of five threads. handleIntent reads the "method" extra and the
 * target package of the "app" PendingIntent, then picks one entry point. checkBind decides from
 * stored state whether to bind again: the bind status and cached package name in AppPrefs, the Cid
 * saved through PushConfig, and the bind time that BindCallback writes. Each rebind first clears
 * the bind status, and BindCallback sets it back to true only when the server answers "S_OK".
 */
package cn.evledex.pns.http;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.storage.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理核心绑定，解绑，绑定验证
 */
public class HttpManager {
	private static HttpManager instance = null;
	private Context context;
	private ExecutorService executor;

	private HttpManager(Context context) {
		this.context = context;
		// Five worker threads, so at most five bind or unbind tasks run at once and any further
		// ones wait in the executor's queue.
		executor = Executors.newFixedThreadPool(5);
	}

	public static HttpManager getInstance(Context context) {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null)
					instance = new HttpManager(context);
			}
		}
		return instance;
	}

	/**
	 * 核心绑定处理
	 * 对应的参数是method_bind
	 */
	private void bind() {
		PNSLoger.d("PNSHttpManager", "<<< METHOD_BIND: ");
		Runnable task = HttpApi.getInstance(context).createBindTask();
		// A null task means HttpApi found no uid to bind with.
		if (task != null){
			executor.execute(task);
		}else {
			PNSLoger.d("PNSHttpManager", "ignore send ");
		}
	}

	/**
	 * 核心解绑处理，当前为空实现
	 * 对应的参数是method_unbind
	 */
	private void unbind() {
	}

	/**
	 * 绑定验证
	 * 逻辑
	 *  1、未绑定过，则绑定并缓存包名
	 *  2、已绑定且缓存包名为空，只记录日志
	 *  3、否则，若Cid未变且绑定未过期，包名变化时重新绑定；
	 *     否则保存当前Cid并重新绑定
	 * @param pkgName 传入的包名
	 */
	private void checkBind(final String pkgName) {
		PNSLoger.d("PNSHttpManager", "<<< METHOD_CHECK_BIND: ");
		//获得Bind的状态
		if (AppPrefs.isBindStatus(context)) {
			//缓存包名为空时只记录日志，否则检查绑定状态
			if (TextUtils.isEmpty(AppPrefs.getBindCache(context)))
				PNSLoger.v("PNSHttpManager", "Application is init ");
			else {
				PNSLoger.v("PNSHttpManager", "Application is binded,check bind status...");
				//Cid与保存的一致且绑定未过期时，只检查包名
				//否则重新绑定，并重新保存Cid
				if (DeviceUtils.getCid(context).equals(PushConfig.getSavedDevice(context)) && !isBindExpired()) {
					//如果传进来的包名不等于缓存中的包名，重新绑定
						if (!AppPrefs.getBindCache(context).equals(pkgName)) {
						PNSLoger.v("PNSHttpManager", "Highest Application change,rebind...");
						AppPrefs.setBindStatus(context, false);
						AppPrefs.setBindCache(context, pkgName);
						bind();
					}
				} else {
					PNSLoger.v("PNSHttpManager", "Application bind status is expired or invalid...");
					AppPrefs.setBindStatus(context, false);
					// Saving the current Cid means the next check compares against it, so this
					// branch is not taken again until the Cid changes or the bind expires.
					PushConfig.saveDevice(context, DeviceUtils.getCid(context));
					bind();
				}
			}
		} else {
			//尚未绑定，开始绑定
			bind();
			// bind() only queues the task, so the package name is cached right after the task is
			// submitted, before the server has replied.
			AppPrefs.setBindCache(context, pkgName);
		}
	}

	/**
	 * 解绑服务
	 * 将解绑这件事交给HttpApi处理
	 * @param uid
	 */
	private void unbindServer(String uid) {
		PNSLoger.d("PNSHttpManager", "<<< unbind22: " + uid);
		Runnable task = HttpApi.getInstance(context).createUnbindTask(uid);
		if (task != null){
			executor.execute(task);
		}else {
			PNSLoger.d("PNSHttpManager", "ignore send ");
		}
	}

	/**
	 * 判断绑定是否已经超过2天，或当前时间早于固定的基准时间
	 * @return
	 */
	private boolean isBindExpired() {
		long curTime = System.currentTimeMillis();
		long bindTime = AppPrefs.getBindTime(context);
		// 172800000 ms is 2 × 24 × 3600 × 1000, two days; a current time earlier than the fixed
		// base time also counts as expired.
		return ((curTime - bindTime) > 172800000L) || (curTime < 1463707615448L);
	}
	
	/**
	 * 解析处理intent
	 * 一共有四个入口
	 * @param intent
	 */
	public void handleIntent(Intent intent) {
		String act = intent.getAction();
		String method = intent.getStringExtra("method");
		PendingIntent pintent = (PendingIntent)intent.getParcelableExtra("app");
		// Stays empty when there is no "app" extra, in which case checkBind compares the cached
		// name with an empty string.
		String pkgName = "";
		if (pintent != null) {
			pkgName = pintent.getTargetPackage();
		}
		// Any other action is only logged; an empty or missing method is ignored without a log.
		if ("cn.evledex.pns.intent.METHOD".equals(act)) {
			if (!TextUtils.isEmpty(method)) {
				//核心绑定
				if ("method_bind".equals(method))
					bind();
				//绑定验证
				else if (method.equals("method_bind_action"))
					checkBind(pkgName);
				//核心解绑
				else if ("method_unbind".equals(method))
					unbind();
				//解绑服务
				else if ("method_unbind_server".equals(method))
					unbindServer(intent.getStringExtra("uid"));
				else
					PNSLoger.w("PNSHttpManager", "warn method:" + method);
			}
		} else
			PNSLoger.w("PNSHttpManager", "warn act:" + act);
	}
}
