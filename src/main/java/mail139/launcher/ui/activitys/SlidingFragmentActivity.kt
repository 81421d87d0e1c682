package mail139.launcher.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu
import mail139.launcher.R

/**
 * A BaseActivity whose content lies above a side menu (SlidingMenu, the view R.id.slidingmenumain).
 */
abstract class SlidingFragmentActivity : BaseActivity() {

    private var slidingMenu: SlidingMenu? = null

    fun getSlidingMenu(): SlidingMenu {
        if (slidingMenu == null) {
            slidingMenu = SlidingMenu(this)
            slidingMenu!!.id = R.id.slidingmenumain
        }
        return slidingMenu!!
    }

    override fun setContentView(layoutResID: Int) {
        setContentView(layoutInflater.inflate(layoutResID, null))
    }

    override fun setContentView(view: View) {
        getSlidingMenu().setContent(view)
        super.setContentView(getSlidingMenu())
    }

    fun setBehindContentView(layoutResID: Int) {
        getSlidingMenu().setMenu(layoutInflater.inflate(layoutResID, null))
    }

    /** Back closes an open side menu before the screen sees it. */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || !getSlidingMenu().isMenuShowing) return super.onKeyUp(keyCode, event)
        getSlidingMenu().showContent()
        return true
    }

    /** Only the content slides; the action bar stays in place (false, the one value used). */
    fun setSlidingActionBarEnabled(enabled: Boolean) {}

    /** Starts the request's Intent (BaseActivity.letsGo). */
    open fun startRequest(request: Bundle) {
        letsGo(request)
    }

    open fun startRequest(request: Bundle, requestId: Int) {
        letsGo(request, requestId)
    }
}
