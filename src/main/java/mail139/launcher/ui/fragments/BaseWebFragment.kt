/*
 * Hosts a WebView whose start url, title and cookie come from the fragment arguments read in
 * onCreate; initView wires the subclass-supplied clients, JavaScript interface and cookie, then
 * loads the url. onPageStarted, onProgressChange, onPageFinished and onError toggle the progress
 * bar and error view. Downloads first pass through registered Intercepts; otherwise a Request is
 * built with a file name from Content-Disposition or the url, and an Intent for
 * DownloadManagerActivity is passed to letsGo. clearWebView reloads the start url, and the
 * following onPageFinished clears history after 300 ms through isClearHistory and clearRunnable.
 */
package mail139.launcher.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import butterknife.BindView
import cn.evledex.downloaderutils.library.Request
import cn.evledex.downloaderutils.ui.DownloadManagerActivity
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Random
import java.util.regex.Pattern
import mail139.launcher.R
import mail139.launcher.presenters.BaseWebPresenter
import mail139.launcher.utils.FileUtils
import mail139.launcher.utils.Logger
import mail139.launcher.utils.NetworkUtils
import mail139.launcher.ui.webview.BaseWebChromeClient
import mail139.launcher.ui.webview.BaseWebViewClient
import mail139.launcher.ui.webview.Intercept
import mail139.launcher.view.BaseWebViewer

/**
 * Subclasses supply both web clients and decide whether the progress bar is shown; T is the
 * presenter type required by BaseWebViewer.
 */
abstract class BaseWebFragment<T : BaseWebPresenter> : BaseFragment(), DownloadListener, BaseWebViewer<T> {

    @BindView(R.id.webview)
    protected lateinit var mWebView: WebView

    @BindView(R.id.load_error_view)
    protected lateinit var mErrorView: ViewGroup

    @BindView(R.id.progress_view)
    protected lateinit var mProgress: ProgressBar

    @BindView(R.id.btn_web_load_error)
    protected lateinit var mBtnReload: Button

    /**
     * Both clients are assigned only in initView, so onActivityResult must not run before the view
     * is initialised.
     */
    protected lateinit var mWebViewClient: BaseWebViewClient
    protected lateinit var mWebChromeClient: BaseWebChromeClient
    var title: String? = null
    var url: String? = null
    var cookie: String? = null

    /**
     * Set by onError and reset at every page start.
     */
    private var isError = false

    /**
     * Raised by clearWebView and consumed by the next onPageFinished, so only the reload it
     * triggers schedules a history clear.
     */
    private var isClearHistory = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without arguments; missing keys default
        // to "", so url is non-null afterwards but may be empty.
        url = arguments!!.getString(URL, "")
        title = arguments!!.getString(TITLE, "")
        cookie = arguments!!.getString(COOKIE, "")
    }

    @SuppressLint("AddJavascriptInterface", "JavascriptInterface")
    override fun initView(root: View) {
        // When offline, cached copies are served even if stale, so previously visited pages can
        // still open.
        if (NetworkUtils.isNetworkConnected(activity)) {
            mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        mProgress.max = 100
        mBtnReload.setOnClickListener { onRefresh() }
        mWebChromeClient = initWebChromeClient()
        mWebViewClient = initWebViewClient()
        mWebView.webChromeClient = mWebChromeClient
        mWebView.webViewClient = mWebViewClient
        // Appends an app marker to the default user agent, so pages can tell they run inside this
        // client.
        mWebView.settings.userAgentString = "${mWebView.settings.userAgentString};light139AndroidVer"
        if (NetworkUtils.isNetworkConnected(activity)) {
            mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            mWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        // The interface is registered under the subclass name, or under "newWindowInterface" when
        // that name is null or empty; onDestroyView removes only "newWindowInterface".
        if (null != getJavaScriptInterface()) {
            if (TextUtils.isEmpty(getJavaScriptInterfaceName())) {
                mWebView.addJavascriptInterface(
                        getJavaScriptInterface()!!,
                        "newWindowInterface")
            } else {
                mWebView.addJavascriptInterface(
                        getJavaScriptInterface()!!,
                        getJavaScriptInterfaceName()!!)
            }
        }
        mWebView.setDownloadListener(this)
        // The cookie is stored for url before loading, so the first request already carries it.
        if (!TextUtils.isEmpty(cookie)) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(url, cookie)
        }
        // url cannot be null here because onCreate defaults it to "".
        mWebView.loadUrl(url!!)
    }

    override fun onPageStarted(webView: WebView, url: String) {
        isError = false
        mErrorView.visibility = View.GONE
        Logger.debug(TAG, "onPageStarted")
        if (shouldShowProgressBar()) {
            mProgress.visibility = View.VISIBLE
        } else {
            mProgress.visibility = View.GONE
        }
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String) {}

    override fun onPageFinished(webView: WebView, url: String) {
        Logger.debug(TAG, "onPageFinished")
        mProgress.visibility = View.GONE
        // removeCallbacks first keeps at most one clear pending, and the delay lets the clear run
        // after this load callback has returned.
        if (isClearHistory) {
            isClearHistory = false
            webView.removeCallbacks(clearRunnable)
            webView.postDelayed(clearRunnable, 300)
        }
    }

    override fun onError(errorCode: Int, failingUrl: String) {
        isError = true
        Logger.debug(TAG, "onError")
        // Errors reported with code 302 leave the error view hidden; every error still sets
        // isError.
        if (errorCode != 302) {
            mErrorView.visibility = View.VISIBLE
        }
    }

    override fun onSSLError(view: WebView, handler: SslErrorHandler, error: SslError) {

    }

    override fun onProgressChange(webView: WebView, progress: Int) {

            if (shouldShowProgressBar()) {
                // Reaching 100 hides the bar instead of showing it full.
                if (progress != 100) {
                    if (mProgress.visibility != View.VISIBLE) {
                        mProgress.visibility = View.VISIBLE
                    }
                    mProgress.progress = progress
                } else {
                    mProgress.visibility = View.GONE
                }
            } else {
                mProgress.visibility = View.GONE
            }

    }

    override fun onReceivedTitle(title: String?) {

    }

    public override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }

    public override fun onHideCustomView() {

    }

    override fun onConsoleMessage(message: String?,
                                  lineNumber: Int,
                                  sourceID: String?) {
    }

    override fun onDownloadStart(downloadUrl: String,
                                 userAgent: String,
                                 contentDisposition: String,
                                 mimetype: String,
                                 contentLength: Long) {
        if (Logger.DEBUG) {
            Logger.debug(BaseWebViewClient.TAG,
                    "onDownloadStart>>>{url:'$downloadUrl', userAgent:'$userAgent', contentDisposition:$contentDisposition', mimetype:'$mimetype', contentLength:$contentLength}")
        }
        // Intercepts are checked in insertion order; the first DOWNLOAD intercept that matches and
        // whose callback returns true ends the download, while a null callback counts as false and
        // checking continues.
        for (intercept in mIntercepts) {
            if (intercept.type == Intercept.Type.DOWNLOAD && intercept.matches(downloadUrl)) {
                val customOverride = intercept.callback
                val isOverride = customOverride?.shouldOverrideUrl(context, mWebView, downloadUrl) ?: false
                Logger.debug(BaseWebViewClient.TAG, String.format("intercept return = %s ", isOverride))
                if (isOverride) {
                    return
                }
            }
        }
        val downloadList = ArrayList<Request>(1)
        val fullDownloadPath = context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS)
        // getExternalFilesDir returns null when external storage is unavailable, in which case
        // this line throws.
        var rootPath = fullDownloadPath!!.absolutePath
        var filename = ""
        var dispositionFilename = ""
        // Group 1 takes the encoded form, e.g. filename*=UTF-8''a%20b.pdf gives "a%20b.pdf",
        // decoded to "a b.pdf"; group 2 takes the quoted form, e.g. filename="c.txt" gives
        // "c.txt". URLDecoder also turns '+' into a space.
        val pattern = Pattern.compile("filename\\*?=(?:.*?''(.*)|\\s*\\\"(.*?)\\\")")
        val matcher = pattern.matcher(contentDisposition)
        if (matcher.find()) {
            dispositionFilename = matcher.group(1) ?: ""
            if (TextUtils.isEmpty(dispositionFilename)) {
                dispositionFilename = matcher.group(2) ?: ""
            }
            try {
                filename = URLDecoder.decode(dispositionFilename, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                filename = dispositionFilename
            }
            // Directory parts are stripped so the file lands directly under rootPath; "." or ".."
            // become empty and fall through to the url-based name.
            filename = lastPathSegment(filename)

        }
        if (TextUtils.isEmpty(filename)) {
            val index = downloadUrl.lastIndexOf("/")
            // For ".../x/report.pdf" this yields "report.pdf"; for ".../get?id=3" it yields
            // "get?id=3" because the query is kept. A trailing "/" or a last segment of "." or
            // ".." falls back to a yyyyMMdd_HHmm timestamp, an underscore and a random number from
            // 0 to 9999.
            if (index != -1 && index + 1 < downloadUrl.length
                    && !TextUtils.isEmpty(lastPathSegment(downloadUrl.substring(index + 1)))) {
                filename = downloadUrl.substring(index + 1)
            } else {
                filename = SimpleDateFormat("yyyyMMdd_HHmm").format(Date()) + "_" + Random().nextInt(10000).toString()
            }
        }
        rootPath += FileUtils.SEPARATOR + filename
        val headers = HashMap<String, String>()
        val fetchedCookie = CookieManager.getInstance().getCookie(downloadUrl)
        // The argument cookie wins; otherwise the CookieManager cookie for downloadUrl is sent,
        // which is null when none is stored.
        headers["Cookie"] = if (!TextUtils.isEmpty(cookie)) this.cookie!! else fetchedCookie
        headers["User-Agent"] = userAgent
        headers["Connection"] = "keep-alive"
        downloadList.add(Request(downloadUrl, rootPath, false, headers))
        val intentLocal = Intent(activity, DownloadManagerActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList("extra_request", downloadList)
        intentLocal.putExtras(bundle)
        val result = Bundle()
        // The download Intent travels inside a Bundle under "intent_intent"; letsGo receives only
        // this outer bundle.
        result.putParcelable("intent_intent", intentLocal)
        letsGo(result)
    }

    override fun resetWebView() {
        // Below API 19 the cache, form data and find matches are cleared as well; history is
        // cleared on every level.
        if (Build.VERSION.SDK_INT < 19) {
            mWebView.clearCache(true)
            mWebView.clearFormData()
            mWebView.clearMatches()
        }
        mWebView.clearHistory()
    }

    override fun onRefresh() {
        mWebView.reload()
    }

    override fun showMess(mess: String) {
        showMessage(mess)
    }

    /**
     * With a null url nothing is loaded and isClearHistory stays false.
     */
    override fun clearWebView() {
        if (url != null) {
            isClearHistory = true
            loadUrl(url!!)
        }
    }

    /**
     * Any exception thrown by loadUrl is swallowed, so a failed load leaves the current page
     * showing.
     */
    override fun loadUrl(url: String) {
        try {
            mWebView.loadUrl(url)
        } catch (e: Exception) {
        }

    }

    override fun getWebFragment(): BaseWebFragment<T> {
        return this
    }

    override fun getContext(): Context {
        return activity
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        Logger.info(TAG,
                String.format(" requestCode=%s resultCode=%s data=%s",
                        requestCode,
                        resultCode,
                        data))
        // Only file chooser results go to the chrome client; other request codes reach the base
        // fragment.
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            mWebChromeClient.handleResult(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns true only when the WebView consumed back by moving back in its own history; the
     * progress bar is hidden in both cases.
     */
    override fun onBackPressed(): Boolean {
        var canBack = false
        mProgress.visibility = View.GONE
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            canBack = true
        }
        return canBack
    }

    /**
     * Forwarding the fragment lifecycle lets the WebView pause and resume its own work together
     * with the fragment.
     */
    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    /**
     * Detaching the clients stops page callbacks from reaching this fragment after its views are
     * gone; a plain WebViewClient takes the place of the subclass one.
     */
    override fun onDestroyView() {
        mWebView.removeJavascriptInterface("newWindowInterface")
        mWebView.webChromeClient = null
        mWebView.webViewClient = WebViewClient()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected abstract fun initWebViewClient(): BaseWebViewClient

    protected abstract fun initWebChromeClient(): BaseWebChromeClient

    protected abstract fun shouldShowProgressBar(): Boolean

    /**
     * A single instance is kept so that removeCallbacks in onPageFinished can cancel a clear that
     * is still pending.
     */
    private val clearRunnable = Runnable { resetWebView() }

    private fun lastPathSegment(name: String): String {
        // The cut is at the last '/' or '\\', e.g. "a/b\\c.txt" gives "c.txt"; with neither
        // present, -1 + 1 = 0 keeps the whole name.
        val segment = name.substring(maxOf(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
        return if (segment == "." || segment == "..") "" else segment
    }

    /**
     * Override to expose an object to page JavaScript; null registers nothing.
     */
    protected open fun getJavaScriptInterface(): Any? {
        return null
    }

    /**
     * Override to name the interface; null or empty selects "newWindowInterface".
     */
    protected open fun getJavaScriptInterfaceName(): String? {
        return null
    }

    /**
     * Only download handling reads this list in this class; entries added later apply to later
     * downloads.
     */
    @JvmField
    protected var mIntercepts = mutableListOf<Intercept>()

    /**
     * 增加拦截
     *
     * @param intercept 拦截条件以及响应
     */
    protected fun addUrlIntercept(intercept: Intercept) {
        mIntercepts.add(intercept)
    }

    companion object {
        private const val TAG = "BaseWebFragment"
        const val URL = "Url"
        const val TITLE = "Title"
        const val COOKIE = "Cookie"

        /**
         * Request code on which onActivityResult hands results back to the chrome client.
         */
        const val FILECHOOSER_REQUESTCODE = 51426
    }

}
