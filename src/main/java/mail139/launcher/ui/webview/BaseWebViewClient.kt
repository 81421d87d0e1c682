/*
 * Passes WebView navigation, page-load and error events through an optional list of URL-matched
 * intercepts before handing them to a BaseWebViewer. For each event, the intercepts are checked in
 * list order, and only those whose type fits the event and whose matches() accepts the URL are
 * asked. The first intercept whose callback returns true ends handling, so later intercepts and
 * the viewer are skipped. An intercept with no callback counts as false. A null list sends every
 * event straight to the viewer.
 */
package mail139.launcher.ui.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import mail139.launcher.presenters.BaseWebPresenter
import mail139.launcher.utils.Logger
import mail139.launcher.view.BaseWebViewer

/**
 * The viewer supplies the Context given to intercept callbacks and receives every event that no
 * intercept consumes.
 */
open class BaseWebViewClient(
    private val mViewer: BaseWebViewer<out BaseWebPresenter>,
    private val mIntercepts: List<Intercept>?
) : WebViewClient() {
    /**
     * Newer WebView versions call this overload; it reduces the request to its URL string so both
     * overloads share one intercept path.
     */
    @SuppressLint("NewApi")
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val newUrl = request.url.toString()
        return shouldOverrideUrlLoading(view, newUrl)
    }

    /**
     * Returning true tells WebView the app has handled the URL, so WebView does not load it.
     * Otherwise the viewer is notified and the base class result is returned, which lets WebView
     * load the URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.debug(TAG, "shouldOverrideUrlLoading url: " + url)
        if (mIntercepts != null) {
            for (intercept in mIntercepts) {
                // 拦截pageOverride
                if (intercept.type == Intercept.Type.PAGEOVERRIDE && intercept.matches(url)) {
                    val canceIntercept =
                        intercept.callback?.shouldOverrideUrl(mViewer.getWebFragment().getContext(), view, url)
                            ?: false
                    Logger.debug(TAG, String.format("intercept  return = %s ", canceIntercept))
                    if (canceIntercept) {
                        return true
                    }
                }
            }
        }
        // The viewer is told about the navigation even though WebView still performs the load
        // afterwards.
        mViewer.shouldOverrideUrlLoading(view, url)
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * A PAGESTART intercept returning true only keeps the viewer from hearing about the start; the
     * page keeps loading, because this callback cannot stop it.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.debug(TAG, "onPageStarted url: " + url)
        if (mIntercepts != null) {
            for (intercept in mIntercepts) {
                // 拦截pageStart
                if (intercept.type == Intercept.Type.PAGESTART && intercept.matches(url)) {
                    val canceIntercept =
                        intercept.callback?.shouldOverrideUrl(mViewer.getWebFragment().getContext(), view, url)
                            ?: false
                    Logger.debug(TAG, String.format("intercept  return = %s ", canceIntercept))
                    if (canceIntercept) {
                        return
                    }
                }
            }
        }
        mViewer.onPageStarted(view, url)
    }

    /**
     * This is the older error callback with an integer code; intercepts are matched against
     * failingUrl, not the page URL.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        Logger.error(TAG, "onReceivedError errorCode: $errorCode\n>>>>>errorMsg=$description\n>>>>>>error url=$failingUrl")
        if (mIntercepts != null) {
            for (intercept in mIntercepts) {
                // 拦截pageError
                if (intercept.type == Intercept.Type.PAGEERROR && intercept.matches(failingUrl)) {
                    val canceIntercept =
                        intercept.callback?.shouldOverrideUrl(mViewer.getWebFragment().getContext(), view, failingUrl)
                            ?: false
                    Logger.debug(TAG, String.format("intercept  return = %s ", canceIntercept))
                    if (canceIntercept) {
                        return
                    }
                }
            }
        }
        mViewer.onError(errorCode, failingUrl)
    }

    override fun onPageFinished(view: WebView, url: String) {
        Logger.debug(TAG, ">>>onPageFinished url: " + url)
        if (mIntercepts != null) {
            for (intercept in mIntercepts) {
                // 拦截pageFinish
                if (intercept.type == Intercept.Type.PAGEFINISH && intercept.matches(url)) {
                    val canceIntercept =
                        intercept.callback?.shouldOverrideUrl(mViewer.getWebFragment().getContext(), view, url)
                            ?: false
                    Logger.debug(TAG, String.format("intercept  return = %s ", canceIntercept))
                    if (canceIntercept) {
                        return
                    }
                }
            }
        }
        mViewer.onPageFinished(view, url)
    }

    /**
     * SslError carries no request URL here, so intercepts are matched against the WebView's
     * current URL. An intercept returning true returns before the handler is touched.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        if (mIntercepts != null) {
            for (intercept in mIntercepts) {
                // 拦截sslError
                if (intercept.type == Intercept.Type.SSLERROR && intercept.matches(view.url)) {
                    val canceIntercept =
                        intercept.callback?.shouldOverrideUrl(mViewer.getWebFragment().getContext(), view, view.url)
                            ?: false
                    Logger.debug(TAG, String.format("intercept  return = %s ", canceIntercept))
                    if (canceIntercept) {
                        return
                    }
                }
            }
        }
        // With no consuming intercept, the connection is cancelled before the viewer is notified.
        // An exception from cancel is printed and does not stop the viewer call.
        try {
            handler.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mViewer.onSSLError(view, handler, error)
    }

    companion object {
        /**
         * Built from WebViewClient rather than this class, so log lines carry the tag
         * "WebViewClient" for this class and any subclass.
         */
        val TAG = WebViewClient::class.java.simpleName
    }
}
