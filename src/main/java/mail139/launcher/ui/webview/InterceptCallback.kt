package mail139.launcher.ui.webview

import android.content.Context
import android.webkit.WebView

/**
 * Answers an intercepted web event; true means the event is handled and goes no further.
 */
interface InterceptCallback {
    fun shouldOverrideUrl(context: Context, view: WebView, url: String?): Boolean
}
