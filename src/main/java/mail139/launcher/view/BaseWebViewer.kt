/*
 * Extends the view contract for web-page screens. Callbacks named after WebView client events
 * cover errors, SSL errors, console output, progress, titles, page start and finish, and
 * full-screen views. Commands cover loading, refreshing, resetting, clearing, messages, back
 * handling and access to the hosting fragment.
 */
package mail139.launcher.view

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView

import mail139.launcher.presenters.BaseWebPresenter
import mail139.launcher.ui.fragments.BaseWebFragment

interface BaseWebViewer<T : BaseWebPresenter> : BaseViewer<T> {
    fun onError(errorCode: Int, failingUrl: String)
    fun onSSLError(webView: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError)
    fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?)
    fun onProgressChange(webView: WebView, newProgress: Int)
    fun onReceivedTitle(title: String?)
    /**
     * Returns Unit, so the implementer receives the URL but gives no consumed-or-not result back.
     */
    fun shouldOverrideUrlLoading(webView: WebView, targetUrl: String)
    fun onPageStarted(webView: WebView, pageUrl: String)
    fun onPageFinished(webView: WebView, pageUrl: String)
    fun onShowCustomView(custView: View, callback: WebChromeClient.CustomViewCallback)
    fun onHideCustomView()
    fun loadUrl(url: String)
    fun showMess(mess: String)
    fun onBackPressed(): Boolean
    fun onRefresh()
    fun resetWebView()
    fun clearWebView()
    /**
     * Uses out T, so a fragment typed with any subtype of T can be returned.
     */
    fun getWebFragment(): BaseWebFragment<out T>
}
