package mail139.launcher.ui.webview

import java.util.regex.Pattern

/**
 * A web event of one type whose URL matches the pattern goes to the callback.
 */
class Intercept @JvmOverloads constructor(
    val callback: InterceptCallback?,
    regex: String,
    val type: Type = Type.PAGEOVERRIDE
) {
    enum class Type { PAGEOVERRIDE, PAGESTART, PAGEFINISH, PAGEERROR, SSLERROR, DOWNLOAD }

    private val pattern = Pattern.compile(regex)

    fun matches(url: String?): Boolean = url != null && pattern.matcher(url).matches()
}
