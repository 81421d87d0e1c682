/*
 * Connects a WebView to a BaseWebViewer. Console messages, load progress, page titles and
 * fullscreen custom views are passed straight through to the viewer. The legacy openFileChooser
 * overloads and onShowFileChooser all lead into openFileInput, which stores the pending callback
 * and opens a GET_CONTENT chooser from the fragment's activity. The host must later pass the
 * activity result to handleResult, which delivers a Uri, or null, to the pending callback and
 * clears it.
 */
package mail139.launcher.ui.webview

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.File
import mail139.launcher.R
import mail139.launcher.presenters.BaseWebPresenter
import mail139.launcher.ui.fragments.BaseWebFragment
import mail139.launcher.utils.FileUtils
import mail139.launcher.utils.Logger
import mail139.launcher.view.BaseWebViewer

open class BaseWebChromeClient : WebChromeClient {

    /**
     * Single-Uri callback from the openFileChooser path; it is non-null only while that kind of
     * chooser is pending.
     */
    internal var mFileUploadCallbackFirst: ValueCallback<Uri>? = null
    /**
     * Array callback from onShowFileChooser; each caller of openFileInput supplies one callback
     * and passes null for the other.
     */
    internal var mFileUploadCallbackSecond: ValueCallback<Array<Uri>>? = null
    private val mViewer: BaseWebViewer<out BaseWebPresenter>
    var mIntercepts: List<Intercept>? = null

    constructor(mViewer: BaseWebViewer<out BaseWebPresenter>) {
        this.mViewer = mViewer
    }

    constructor(viewer: BaseWebViewer<out BaseWebPresenter>, intercepts: List<Intercept>?) : this(viewer) {
        this.mIntercepts = intercepts
    }


    /**
     * The overloads chain by adding null arguments, so every legacy entry point reaches the
     * three-argument version.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        Logger.debug(TAG, "openFileChooser 2.2")
        openFileChooser(uploadMsg, null)
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        Logger.debug(TAG, "openFileChooser 3.0")
        openFileChooser(uploadMsg, acceptType, null)
    }

    /**
     * The capture hint is ignored; only the single-Uri callback and the accept type go to
     * openFileInput.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        Logger.debug(TAG, "openFileChooser 4.1")
        openFileInput(uploadMsg, null, acceptType)
    }

    @SuppressLint("NewApi")
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        Logger.debug(TAG, "onShowFileChooser 5.0+")
        val acceptType: String
        val types = fileChooserParams.acceptTypes
        if (types != null && types.size > 0) {
            val allTypes = StringBuilder()
            for (i in types.indices) {
                allTypes.append(types[i]).append(";")
            }
            allTypes.deleteCharAt(allTypes.length - 1)
            acceptType = allTypes.toString()
        } else {
            acceptType = "*/*"
        }
        openFileInput(null, filePathCallback, acceptType)
        // Returning true tells the WebView the callback will be invoked later, so handleResult
        // must run for every chooser launched here.
        return true
    }

    protected fun openFileInput(fileUploadCallbackFirst: ValueCallback<Uri>?, fileUploadCallbackSecond: ValueCallback<Array<Uri>>?, acceptType: String?) {
        var acceptType = acceptType
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*"
        }

        // Any earlier pending callback receives null before it is replaced, so the page's earlier
        // request ends as cancelled.
        if (this.mFileUploadCallbackFirst != null) {
            this.mFileUploadCallbackFirst!!.onReceiveValue(null)
        }
        this.mFileUploadCallbackFirst = fileUploadCallbackFirst

        if (this.mFileUploadCallbackSecond != null) {
            this.mFileUploadCallbackSecond!!.onReceiveValue(null)
        }
        this.mFileUploadCallbackSecond = fileUploadCallbackSecond

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = acceptType

        // The fragment must be attached to an activity. The result comes back through that
        // activity, not through the fragment.
        val act = mViewer.getWebFragment().activity
        var title = mViewer.getContext().getString(R.string.title_upload)
        if (title == null) {
            title = "请选择上传文件方式"
        }
        // request code of the upload chooser, delivered back through handleResult
        act.startActivityForResult(Intent.createChooser(intent, title), BaseWebFragment.FILECHOOSER_REQUESTCODE)
    }

    /**
     * With resultCode not RESULT_OK or no data, the pending callback receives null. If both are
     * set, only the single-Uri one is cleared.
     */
    fun handleResult(resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK || data == null) {
            if (mFileUploadCallbackFirst != null) {
                mFileUploadCallbackFirst!!.onReceiveValue(null)
                mFileUploadCallbackFirst = null
            } else if (mFileUploadCallbackSecond != null) {
                mFileUploadCallbackSecond!!.onReceiveValue(null)
                mFileUploadCallbackSecond = null
            }
            return
        }

        // The content Uri is resolved to a file path and rewrapped as a file Uri. Either !! throws
        // if the intent carries no Uri or FileUtils.getPath returns null.
        if (mFileUploadCallbackFirst != null) {
            val result = data.data
            Logger.debug(TAG, "result: " + result!!.toString())
            val realFilePath = FileUtils.getPath(mViewer.getWebFragment().context, result)
            Logger.debug(TAG, "uriPath: " + realFilePath!!)
            val fileUri: Uri
            val file = File(realFilePath)
            fileUri = Uri.fromFile(file)
            Logger.debug(TAG, "result2: " + fileUri.toString())
            mFileUploadCallbackFirst?.onReceiveValue(fileUri)
            mFileUploadCallbackFirst = null
        } else if (mFileUploadCallbackSecond != null) {
            // Any exception while parsing dataString gives null results, which the page sees as a
            // cancelled choice.
            var results: Array<Uri>?
            try {
                val fileUri = Uri.parse(data.dataString)
                results = arrayOf(fileUri)
                Logger.debug(TAG, "intent.getDataString(): " + data.dataString)
            } catch (e: Exception) {
                results = null
            }

            mFileUploadCallbackSecond?.onReceiveValue(results)
            mFileUploadCallbackSecond = null
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger.info("js", "web console message: "
                + consoleMessage.message()//打印的消息
                + "; line : " + consoleMessage.lineNumber()// 对应的行号
                + "; sourceId : " + consoleMessage.sourceId())// 调用的地址
        mViewer.onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId())
        // Returns the superclass result after the viewer has been notified.
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        mViewer.onProgressChange(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        mViewer.onReceivedTitle(title)
    }

    /**
     * The view and its callback go to the viewer, which shows the custom view and later dismisses
     * it through the callback.
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        mViewer.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        mViewer.onHideCustomView()
    }

    companion object {
        /**
         * Built from BaseWebChromeClient itself, so subclasses log under this same tag.
         */
        protected val TAG = BaseWebChromeClient::class.java.simpleName
    }

}
