/*
 * Owns one HttpStack and turns RequestData into runnable tasks. The constructor builds the stack
 * once, and dispatch checks the URL, either notifying the listener with null or returning an
 * AsyncHttpRequest that shares that stack. buildUrl joins the configured server URL, a path and an
 * optional query string for callers assembling requestData.url.
 */
package cn.evledex.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.evledex.net.http.core.RequestParams;
import cn.evledex.net.http.request.RequestData;
import cn.evledex.pns.data.cache.ConfigManager;
import cn.evledex.pns.storage.CommonUtils;

public class RequestDispatcher {

    private HttpStack httpStack;

    public RequestDispatcher(Context context) {
        //初始化httpstack
        httpStack = createHttpStack(context);
    }

    private Runnable createTask(RequestData requestData, boolean cache) {
        // Each task shares the dispatcher's single stack instance.
        return new AsyncHttpRequest(httpStack, requestData);
    }

    public static String buildUrl(Context context, String urlPath, RequestParams params) {
        String url = ConfigManager.getInstance(context).getServerUrl() + urlPath;
        return appendParams(url, params);
    }

    private static String appendParams(String url, RequestParams params) {
        if (params != null) {
            String paramStr = params.toQueryString();
            if (url.indexOf("?") == -1)
                url = url + "?" + paramStr;
            else
                url = url + "&" + paramStr;
        }
        return url;
    }

    /**
     * 创建http协议处理类,
     * 9及以上使用HttpURLConnection
     * @return HttpStack
     */
    public HttpStack createHttpStack(Context context) {
        String userAgent = "pns/1.1.3";
        try
        {
            String packageName = context.getPackageName();
            PackageInfo info   = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent          = userAgent + ";name:" + packageName + ";code:" + info.versionCode;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {}

        HttpStack httpStack = null;
        // Below API level 9 this returns null.
        if(httpStack==null && Build.VERSION.SDK_INT >= 9){
            httpStack = new HurlStack();
        }
        return httpStack;
    }

    /**
     * Returns null when the URL fails CommonUtils.isUrl, after notifying the listener with null,
     * so callers must check before running the result.
     */
    public Runnable dispatch(RequestData requestData){
        Runnable httpRequest = null;
        if (!CommonUtils.isUrl(requestData.url)) {
            requestData.notifyListener(null);
        } else {
            httpRequest = createTask(requestData,false);
        }
        return httpRequest;
    }
}
