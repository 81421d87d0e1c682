/*
 * Wraps a model object for use behind a java.lang.reflect proxy, so that every proxied call passes
 * through invoke. invoke reads the method's ValidateFilter annotation and calls the same method on
 * the wrapped model only when the check passes, returning its result or null. When the network
 * check fails, validateNetWork answers the request itself by dispatching a failed response on the
 * first Event argument. Exceptions from the model are logged and rethrown as their cause.
 * Instances come only from obtain, because the constructor is private.
 */
package mail139.launcher.model.base

import android.content.Context
import android.text.TextUtils
import event.EventJsonObject
import event.base.Event
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.HashMap
import mail139.launcher.net.banner.Response2
import mail139.launcher.utils.Logger
import mail139.launcher.utils.NetworkUtils
import org.json.JSONException

class ModelFilter private constructor(private val realModel: Any, private val mContext: Context) : InvocationHandler {
    protected fun isConnected(): Boolean = NetworkUtils.isNetworkConnected(mContext)

    // Methods marked with an odd ValidateFilter type only run when the network is available
    private fun doBefore(method: Method, args: Array<Any>): Boolean {
        val validateFilter = method.getAnnotation(ValidateFilter::class.java)
        // No annotation or an even type returns true without checking the network. For example,
        // type 1 or 3 leaves remainder 1 and runs validateNetWork, while type -1 leaves -1 in
        // Kotlin and is skipped like an even type.
        return validateFilter == null || validateFilter.type % 2 != 1 || validateNetWork(method, args)
    }

    private fun doAfter(): Boolean = true

    @Throws(Throwable::class)
    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        var `object` : Any ? = null
        try {
            // A null args array, as for a method with no parameters, becomes empty so that both
            // the spread and the Event scan work.
            if (doBefore(method, args ?: arrayOf())) {
                `object` = method.invoke(realModel, *(args ?: arrayOf()))
                return if (doAfter()) `object` else null
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log(TAG, e.cause.toString())
            for (ste in e.stackTrace) {
                Logger.log(TAG, ste.toString())
            }
            // Method.invoke wraps the model's exception in its cause, so rethrowing the cause
            // gives the caller the model's own exception.
            throw e.cause!!
        }

    }


    // When offline, the first Event argument receives a failed response built from the RequestAction annotation
    private fun validateNetWork(method: Method, args: Array<Any>): Boolean {
        var isConnected = isConnected()
        if (!isConnected) {
            var mStatus: String
            var prompt: String
            for (o in args) {
                if (o is Event<*, *>) {
                    val rqAction = method.getAnnotation(RequestAction::class.java)
                    if (rqAction != null) {
                        mStatus = rqAction.status
                        prompt = if (TextUtils.isEmpty(rqAction.prompt)) "" else rqAction.prompt
                    } else {
                        mStatus = ""
                        prompt = ""
                    }
                    val event = o as Event<Any?, Any?>
                    val json = EventJsonObject()
                    try {
                        json.putOpt("code", mStatus)
                        json.putOpt("summary", prompt)
                    } catch (e: JSONException) {
                    } finally {
                        // The finally block sets and dispatches the response even if putOpt
                        // throws. The body is the JSON text as bytes, with empty headers and an
                        // empty actionId when none is set.
                        event.response = Response2(false, json.toString().toByteArray(), HashMap(),"", event.actionId?: "")
                        event.dispatch(event)
                    }
                    // Only the first Event argument receives the response.
                    break
                }
            }
            // Returning false makes invoke skip the model call and return null.
            return false
        } else {
            return true
        }
    }

    companion object {

        val TAG = "proxy"

        fun obtain(obj: Any, context: Context): ModelFilter {
            return ModelFilter(obj, context)
        }
    }
}
