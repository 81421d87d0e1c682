/*
 * Provides a common base for screens: onCreate sets the layout a subclass supplies, optionally
 * binds views with ButterKnife, and records the instance in a shared map that onDestroy removes it
 * from, so finishAllActivity can close every screen still registered. Resume and pause are
 * forwarded to two analytics agents, and the options menu is inflated from a subclass resource.
 * letsGo packages a Bundle into a request that holds a weak reference to the screen and sends it
 * through the event sender.
 */
package mail139.launcher.ui.activitys

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import butterknife.ButterKnife
import butterknife.Unbinder
import com.chinaMobile.smsmm.MobileAgent
import com.umeng.analytics.MobclickAgent
import event.base.EventFactoryProvider
import event.base.EventSender
import event.base.RequestBuilder
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import mail139.launcher.utils.ToastUtil

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         *  Activity管理 finishAllActivity
         */
        protected var mActivityMap: MutableMap<String, BaseActivity> = LinkedHashMap()

        /**
         * 关闭以启动的所有Activity
         */
        fun finishAllActivity() {
            // Screens already finishing are skipped so finish is not requested twice; the map is
            // emptied only after the loop so it is not changed while being iterated.
            for ((_, activity) in mActivityMap) {
                if (!activity.isFinishing)
                    activity.finish()
            }

            mActivityMap.clear()
        }

    }

    /**
     * Layout resource passed to setContentView in onCreate, before views are bound.
     */
    protected abstract fun getLayout(): Int
    /**
     * Return 0 or less for no options menu.
     */
    protected abstract fun getMenuRes(): Int

    private var unbinder: Unbinder? = null

    /**
     * Sends with request id 0.
     */
    open fun letsGo(request: Bundle) {
        letsGo(request, 0)
    }

    open fun letsGo(request: Bundle, requestId: Int) {
        // Builds a category 1 request whose operation is requestId; both factory slots use the
        // alternate factory, and the activity is held through a WeakReference so a pending request
        // does not keep the screen alive.
        RequestBuilder<Bundle, Any>().setParams(request)
                .setCategory(1)
                .setOperation(requestId)
                .setReference(WeakReference<Activity>(this))
                .setFactory(EventFactoryProvider.getAlternateFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .build()
                .send()
    }

    /**
     * 显示提示信息
     */
    protected open fun showMessage(msg: String) {
        ToastUtil.showToast(this, msg)
    }

    /**
     * Subclasses return false to skip ButterKnife binding; unbinder then stays null and the unbind
     * in onDestroy is skipped.
     */
    protected open fun enableBinder(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())

        if (enableBinder()) unbinder = ButterKnife.bind(this)
        mActivityMap.put(hashCode().toString(), this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        MobileAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        MobileAgent.onPause(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false shows no menu, e.g. a getMenuRes() of 0 inflates nothing.
        return if (getMenuRes() <= 0) false else {
            menuInflater.inflate(getMenuRes(), menu)
            true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow behaves like the back key, so subclass overrides of
            // onBackPressed apply to it too.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Unbinds and unregisters before super.onDestroy, so a later finishAllActivity no longer
        // reaches this instance.
        unbinder?.unbind()
        mActivityMap.remove(hashCode().toString())

        super.onDestroy()
    }
}
