/*
 * Base class for presenters that sit between interactors and the UI. It provides Gson-based JSON
 * helpers, abstract subscribe and unsubscribe hooks for subclasses, and a helper that clears views
 * held by InputMethodManager. Each JSON helper builds the same Gson setup: a fixed date pattern,
 * nulls written out, and only @Expose fields included. Each one also turns any exception into a
 * null result, so callers must check for null.
 */
package mail139.launcher.presenter

import android.content.Context
import android.view.inputmethod.InputMethodManager

import com.google.gson.GsonBuilder

import java.lang.reflect.Type

import mail139.launcher.utils.Logger
import mail139.launcher.utils.ReflectUtils

/**
 * Presenter ，用于Interactor和ui界面层之间交互
 */
abstract class BasePresenter {
    companion object {
        const val BASE_TAG = "BasePresenter"
        const val ERROR_NETWORK = "网络不给力，请检查网络设置。"
    }

    protected fun toJson(obj: Any): String? {
        try {
            return GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .toJson(obj)
        } catch (ex: Exception) {
            // 序列化失败时返回 null
        }

        return null
    }

    /**
     * Overload for non-generic targets: malformed JSON or a type mismatch returns null instead of
     * throwing.
     */
    protected fun <T> fromJson(json: String, type: Class<T>): T? {
        try {
            return GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(json, type)
        } catch (ex: Exception) {
            // 解析失败时返回 null
        }

        return null
    }

    /**
     * Overload for generic targets described by a reflect Type, such as parameterized lists; T is
     * inferred at the call site.
     */
    protected fun <T> fromJson(json: String, type: Type): T? {
        try {
            return GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .fromJson(json, type)
        } catch (ex: Exception) {
            // 解析失败时返回 null
        }

        return null
    }


    abstract fun subscribe()

    abstract fun unsubscribe()

    /**
     * Returns at once when the context is null. Otherwise it reflectively clears three view
     * references kept by the input-method service, so views of a closed screen are not retained.
     * Any exception is swallowed and printed only when Logger.DEBUG is set.
     */
    protected fun fixInputMethodManagerLeak(destContext: Context?) {
        if (destContext == null) {
            return
        }

        val imm = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        try {
            val reflect = ReflectUtils.wrap(imm)
            // 对 mCurRootView 在调用门的时候通常是创建的一个新控件，此时对该变量进行置空
            reflect.setField("mCurRootView", null)
            // mServedView 在软键盘弹出收回时发现上一次接触过的 EditText 控件并保存它的引用，
            // 顾如果退出的时候正好有 EditText 获得焦点的话那么 mServedView 就会一直保持有这个 EditText 的引用，此时也对其进行置空
            reflect.setField("mServedView", null)
            // mNextServedView 同上面解释
            reflect.setField("mNextServedView", null)
        } catch (t: Exception) {
            if (Logger.DEBUG) {
                t.printStackTrace()
            }
        }
    }
}
