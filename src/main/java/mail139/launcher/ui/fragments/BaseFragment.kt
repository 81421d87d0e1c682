/*
 * Base class for fragments. onCreateView inflates the layout from getLayoutRes, binds it with
 * ButterKnife and hands the root to initView. The options menu is filled from getMenuRes when that
 * value is positive. Activity-created, resume, pause and user-visible-hint events go to a
 * FragmentUserVisibleController built with this fragment, and that controller also answers the
 * waiting and visibility queries. letsGo sends a Bundle request through the event module, and
 * onDestroyView both unbinds the views and empties the findCachedView map.
 */
package mail139.launcher.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import event.base.EventFactoryProvider
import event.base.EventSender
import event.base.RequestBuilder
import mail139.launcher.utils.FragmentUserVisibleController
import mail139.launcher.utils.ToastUtil
import java.lang.ref.WeakReference
import java.util.HashMap

abstract class BaseFragment : Fragment(), FragmentUserVisibleController.UserVisibleCallback {

    private var unbinder: Unbinder? = null
    private val mVisibleController = FragmentUserVisibleController(this, this)
    /**
     * Created lazily on the first lookup; it maps a view id to the view found, and is cleared, not
     * dropped, when the view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    protected open fun letsGo(request: Bundle) {
        // Uses 0 as the default operation id.
        letsGo(request, 0)
    }

    protected open fun letsGo(request: Bundle, requestId: Int) {
        // The activity is held through a WeakReference so the pending request does not keep it
        // alive; the same alternate factory is set as both factory and alternate factory.
        RequestBuilder<Bundle, Any>().setParams(request).setCategory(1).setOperation(requestId)
                .setReference(WeakReference(activity))
                .setFactory(EventFactoryProvider.getAlternateFactory()).setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance()).build().send()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mVisibleController.activityCreated()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mVisibleController.setUserVisibleHint(isVisibleToUser)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        val view = inflater!!.inflate(getLayoutRes(), container,
                false)
        unbinder = ButterKnife.bind(this, view)
        // Menus are off by default, so onCreateOptionsMenu runs only if a subclass calls
        // setHasOptionsMenu(true).
        setHasOptionsMenu(false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mVisibleController.resume()
    }

    override fun onCreateOptionsMenu(menu: Menu,
                                     inflater: MenuInflater) {
        // A value of 0 or less means no menu; a subclass returning 0 gets nothing inflated.
        if (getMenuRes() > 0) {
            inflater.inflate(getMenuRes(), menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button acts as back navigation.
                activity.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        mVisibleController.pause()
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    protected open fun showMessage(msg: String) {
        ToastUtil.showToast(activity, msg)
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        super.onDestroyView()
        // Without this, views cached from the destroyed hierarchy would be returned after the view
        // is recreated.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected abstract fun initView(root: View)

    protected abstract fun getLayoutRes(): Int

    protected abstract fun getMenuRes(): Int

    /**
     * Empty hook that subclasses override to react to visibility changes.
     */
    override fun onVisibleToUserChanged(isVisibleToUser: Boolean, invokeInResumeOrPause: Boolean) {
    }

    override fun setWaitingShowToUser(waitingShowToUser: Boolean) {
        mVisibleController.setWaitingShowToUser(waitingShowToUser)
    }

    override fun isWaitingShowToUser(): Boolean {
        return mVisibleController.isWaitingShowToUser()
    }

    override fun isVisibleToUser(): Boolean {
        return mVisibleController.isVisibleToUser()
    }

    override fun callSuperSetUserVisibleHint(isVisibleToUser: Boolean) {
        // Passes the hint to the parent fragment, not to this one; it does nothing when there is
        // no parent.
        val parentFragment = parentFragment
        parentFragment?.setUserVisibleHint(isVisibleToUser)
    }

    // Looks up a child view by id once and caches it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var ret: View? = viewCache!![id]
        if (ret == null) {
            // Returns null without caching while there is no view; an id that is not found is
            // stored as null, so it is searched again on the next call.
            ret = (view ?: return null).findViewById(id)
            viewCache!!.put(id, ret)
        }
        return ret
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
