package mail139.launcher.ui.webview

/**
 * The methods that the web pages call on the app through the JavaScript bridge.
 */
interface WebJsInterface {
    fun newWindow(url: String?)
    fun backToAbout()
    fun share(shareJson: String?)
    fun getShareInfo(shareJson: String)
}
