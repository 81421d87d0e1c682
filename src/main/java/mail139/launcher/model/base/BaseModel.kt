/*
 * Sends HTTP requests through the shared RequestManager and hands the results to a BaseCallback.
 * doCustomRequest converts the params into a body, builds a listener, and issues a GET or a POST.
 * On success the listener calls parseData, which gunzips gzip-encoded bodies into a Response2. On
 * error it packs code, summary and url into a JSONObject, and a success whose parsed data is null
 * is sent down that error path instead. customResponseErrorHandle turns that JSON into a failed
 * Response2 for an Event, and the toJson/fromJson helpers map objects with Gson.
 */
package mail139.launcher.model.base

import android.os.Bundle
import cn.evledex.http.RequestManager
import cn.evledex.http.base.LoadControler
import cn.evledex.http.base.RequestEntity
import event.base.Event
import mail139.launcher.net.request.Request
import mail139.launcher.net.banner.Response2
import mail139.launcher.utils.GzipUtils
import mail139.launcher.utils.Logger
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.HashMap

abstract class BaseModel {

    /**
     * Logs the url and the request's toString, or NULL when request is null.
     */
    protected fun printRequest(url: String, request: Any?) {
        Logger.debug(TAG, "url:$url")
        Logger.debug(TAG, "request:>>>" + (request?.toString() ?: "NULL") + "<<<")
    }

    protected fun parseData(successfully: Boolean, data: ByteArray, headers: Map<String, String>, url: String, actionId: String): Response2 {
        // The header is looked up under an upper-case and a lower-case key because the map lookup
        // is case-sensitive, while the value is compared ignoring case, so gzip and GZIP both
        // trigger decompression.
        if ("GZIP".equals(headers.get("CONTENT-ENCODING"), ignoreCase = true)
                || "GZIP".equals(headers.get("content-encoding"), ignoreCase = true)) {
            //解压缩
            val unGZIPData = GzipUtils.unGZIP(data)
            // Logs the whole decompressed body, decoded with the platform default charset.
            Logger.info(TAG, ">>>>unGZIP DATA = " + String(unGZIPData))
            return Response2(successfully, unGZIPData, headers, url, actionId)
        } else {
            return Response2(successfully, data, headers, url, actionId)
        }
    }

    /**
     * 提供一个应用后台对接发request的方法
     * @param sessionId 请求的会话ID
     * @param params 请求参数
     * @param headers 请求的头信息
     * @param callback 请求成功或失败的回调
     * @param url 请求的url
     * @return 请求实例
     */
    protected fun doCustomRequest(sessionId: String, params: Any?, headers: Map<String, String>?, callback: BaseCallback?, url: String): LoadControler {
        return doCustomRequest(false, sessionId, params, headers, callback, url, false)
    }

    /**
     * Keeps isForceDataNet false; the overload above also fixes isPost to false, so it always
     * issues a GET.
     */
    protected fun doCustomRequest(isPost: Boolean, sessionId: String, params: Any?, headers: Map<String, String>?, callback: BaseCallback?, url: String): LoadControler {
        return doCustomRequest(isPost, sessionId, params, headers, callback, url, false)
    }

    /**
     * 提供一个应用后台对接发request的方法
     * @param isPost post request or not
     * @param sessionId 请求的会话ID
     * @param params 请求参数
     * @param headers 请求的头信息
     * @param callback 请求成功或失败的回调
     * @param url 请求的url
     * @param isForceDataNet 是否强制使用数据网络
     * @return 请求实例
     */
    protected fun doCustomRequest(isPost: Boolean, sessionId: String, params: Any?, headers: Map<String, String>?, callback: BaseCallback?, url: String, isForceDataNet: Boolean): LoadControler {
        // send stays null for null params and for any type not matched below.
        var send: Any? = null
        // RequestEntity, Map and CharSequence pass through unchanged. A Request is sent as its
        // toString text unless getStringType() returns 4, in which case toRequestMap() supplies a
        // map.
        if (params is RequestEntity || params is Map<*, *> || params is CharSequence) {
            send = params
        } else if (params is Request && params.getStringType() != 4) {
            //String
            send = params.toString()
        } else if (params is Request && params.getStringType() == 4) {
            //Map
            send = params.toRequestMap()
        }

        // Forwards each outcome to callback; with a null callback both outcomes are only logged.
        val responseListener = object : RequestManager.ResponseListener {

            override fun onStart() {
                //doNothing
            }

            /**
             * 请求成功
             * @param data
             * @param headers
             * @param requestUrl
             * @param actionId
             */
            override fun onSuccess(data: ByteArray, headers: Map<String, String>, requestUrl: String, actionId: String) {
                val response = parseData(true, data, headers, requestUrl, actionId)
                Logger.info(TAG, "request success , url : $requestUrl")
                Logger.info(TAG, ">>>>result : " + response.toString())

                // Null parsed data is not reported as success. It is redirected to this listener's
                // own onError with code 102223, so the callback receives the same JSON shape as
                // any other failure.
                if (response.data == null) {
                    this.onError("102223", "\u7ed3\u679c\u89e3\u6790\u9519\u8bef", requestUrl, actionId)
                    return
                }
                callback?.onSuccess(response, actionId)
            }

            /**
             * 请求失败
             * @param errorCode
             * @param errorMsg
             * @param requestUrl
             * @param actionId
             */
            override fun onError(errorCode: String, errorMsg: String, requestUrl: String, actionId: String) {
                // The keys code, summary and url match KEY_RESULT_CODE, KEY_DESC and KEY_URL,
                // which customResponseErrorHandle reads back.
                val result = JSONObject()//错误信息也正常返回
                try {
                    result.put("code", errorCode)
                    result.put("summary", errorMsg)
                    result.put("url", requestUrl)
                } catch (e: JSONException) {
                }

                Logger.error(TAG, "request failed , url : $requestUrl")
                Logger.error(TAG, ">>>>>errorMsg : " + result.toString())

                callback?.onError(result, actionId)
            }
        }
        // Only the POST branch passes send. The GET branch passes url, headers and the listener,
        // with false after the listener, so params never reach a GET.
        return if (isPost) {
            RequestManager.getInstance().doPost(url, send, headers, responseListener, isForceDataNet, sessionId)
        } else RequestManager.getInstance().doGet(url, headers, responseListener, false, isForceDataNet, sessionId)
    }

    protected fun toJson(obj: Any): String? {
        var json: String? = null
        try {
            // Each call builds a new Gson that writes nulls, maps only fields marked with @Expose
            // and uses the date pattern shown; any exception leaves json null.
            val gson = com.google.gson.GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
            json = gson.toJson(obj)
        } catch (e: Exception) {

        }

        return json
    }

    /**
     * Uses the same Gson settings as toJson and returns null if parsing throws.
     */
    protected fun <T> fromJson(json: String, type: Class<T>): T? {
        var obj: T? = null
        try {
            val gson = com.google.gson.GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
            obj = gson.fromJson(json, type)
        } catch (e: Exception) {

        }

        return obj
    }

    /**
     * Takes a reflective Type so generic targets such as lists can be parsed; T comes from the
     * call site and is not checked against type.
     */
    protected fun <T> fromJson(json: String, type: Type): T? {
        var obj: T? = null
        try {
            val gson = com.google.gson.GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
            obj = gson.fromJson(json, type)
        } catch (e: Exception) {

        }

        return obj
    }

    /**
     * Wraps the error JSON in a failed Response2 with empty headers, taking its url field, and
     * dispatches it through ev itself.
     */
    protected fun customResponseErrorHandle(result: JSONObject, actionId: String, ev: Event<Bundle, Response2>) {
        val url = result.optString(KEY_URL)
        ev.response = Response2(false, result.toString().toByteArray(), HashMap<String, String>(), url, actionId)
        ev.dispatch(ev)
    }

    companion object {
        /**
         * Key names for reading response JSON; the last three match the error object built in
         * onError.
         */
        const val KEY_VAR = "var"
        const val KEY_RESULT_CODE = "code"
        const val KEY_DESC = "summary"
        const val KEY_URL = "url"

        protected const val TAG = "BaseModel"
        @JvmStatic
        protected var DEBUG = Logger.DEBUG

        interface ErrorCallback {
            fun onError(result: JSONObject, actionId: String)
        }

        interface SuccessCallback {
            fun onSuccess(result: Response2, actionId: String)
        }

        /**
         * One object implements both halves, so doCustomRequest can report success and failure
         * through a single callback.
         */
        interface BaseCallback : ErrorCallback, SuccessCallback
    }
}
