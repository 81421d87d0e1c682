/*
 * Hosts a web page in a single fragment that subclasses create through initWebFragment. onCreate
 * reads the URL from the Intent extra, falling back to the Intent's data URI, and hands it with
 * the title and cookie extras to the fragment as arguments before adding it to the R.id.fragment
 * container. After recreation the restored fragment is reused instead. Back presses and activity
 * results are routed to the fragment, which relies on onCreate having assigned mFragment.
 */
package mail139.launcher.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import mail139.launcher.R
import mail139.launcher.presenters.BaseWebPresenter
import mail139.launcher.ui.fragments.BaseWebFragment

abstract class BaseWebActivity : BaseActivity() {

    /**
     * Intent extra keys; URL, TITLE and COOKIE are also reused as fragment argument keys.
     */
    companion object {
        /** Title */
        const val TITLE = "Title"
        /** Url */
        const val URL = "Url"
        /** 是否隐藏titleBar */
        const val HIDE_TITLE_BAR = "HideTitleBar"
        /** 是否使用web页的Title */
        const val USE_WEB_TITLE = "UseWebTitle"
        /** Cookie */
        const val COOKIE = "Cookie"
    }


    /**
     * Assigned on both paths through onCreate; reading it before then throws.
     */
    protected lateinit var mFragment: BaseWebFragment<out BaseWebPresenter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        var url = intent.getStringExtra(BaseWebActivity.URL)

        // An empty or missing extra falls back to the Intent's data URI; if both are absent url
        // stays null and null is stored in the arguments.
        if (TextUtils.isEmpty(url)) {
            val uri = intent.data
            if (uri != null) {
                url = uri.toString()
            }
        }

        val fragmentManager = supportFragmentManager
        @Suppress("UNCHECKED_CAST")
        val restored = fragmentManager.findFragmentById(R.id.fragment) as? BaseWebFragment<out BaseWebPresenter>
        // Reused only on recreation with a fragment already in the container; returning early
        // avoids adding a second fragment over the restored one and keeps its restored arguments.
        if (savedInstanceState != null && restored != null) {
            mFragment = restored
            return
        }
        //初始化fragment
        mFragment = initWebFragment()
        // Arguments the subclass already set are kept and extended rather than replaced.
        var arguments = mFragment.arguments
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments.putString(BaseWebActivity.URL, url)
        arguments.putString(BaseWebActivity.TITLE, intent.getStringExtra(BaseWebActivity.TITLE))
        arguments.putString(BaseWebActivity.COOKIE, intent.getStringExtra(BaseWebActivity.COOKIE))
        mFragment.arguments = arguments

        addFragmentToActivity(fragmentManager, mFragment, R.id.fragment)
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to handle back; only when it returns false does the
        // activity's default back handling run.
        if (!mFragment.onBackPressed())
            super.onBackPressed()
    }

    /**
     * 调用请务必 fragment.onActivityResult(requestCode, resultCode, data)
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is not called, so results reach only this fragment.
        mFragment.onActivityResult(requestCode, resultCode, data)
    }

    abstract fun initWebFragment(): BaseWebFragment<out BaseWebPresenter>

    /**
     * The `fragment` should be added to the `frameId` from the activity with the `fragmentManager`.
     *
     * @param fragmentManager
     * @param fragment
     * @param frameId
     */
    protected fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(frameId, fragment)
        transaction.commit()
    }

}
