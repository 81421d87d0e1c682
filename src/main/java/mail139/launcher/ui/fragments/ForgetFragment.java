/*
 * Shows the password-recovery web page inside the login flow. While its view exists, it swaps the
 * login screen's title through EventBus. initView posts the set-title message with the recovery
 * label, and onDestroyView posts the restore message, so the two must stay paired. An SSO login
 * interceptor is registered for every URL, and the toolbar home button pops this fragment off the
 * back stack.
 */
package mail139.launcher.ui.fragments;

import android.view.MenuItem;
import android.view.View;

import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.LoginActivity;
import mail139.launcher.ui.webview.BaseWebChromeClient;
import mail139.launcher.ui.webview.BaseWebViewClient;
import mail139.launcher.ui.webview.Intercept;

import org.greenrobot.eventbus.EventBus;

public class ForgetFragment extends BaseWebFragment<ListenerPresenter> {

    private ListenerPresenter presenter;

    public ForgetFragment() {
        // The pattern ".*" applies the SSO interceptor to every URL, at the Intercept default
        // type.
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createSsoLoginInterceptor(), ".*"));
    }

    @Override
    protected void initView(@org.jetbrains.annotations.NotNull View parent) {
        super.initView(parent);

        // Sent after super.initView; the title text comes from resources and travels as the
        // message object.
        EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_SET_TITLE);
        message.setObj(getString(R.string.label_find_forget_password));
        EventBus.getDefault().post(message);

        setHasOptionsMenu(true);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected BaseWebChromeClient initWebChromeClient() {
        return new BaseWebChromeClient(this);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected BaseWebViewClient initWebViewClient() {
        return new BaseWebViewClient(this, mIntercepts);
    }

    @Override
    protected boolean shouldShowProgressBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_custom_webview;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(@org.jetbrains.annotations.NotNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // popBackStackImmediate returns false when nothing is on the back stack; the home
            // press then falls through to the base handling.
            if (getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(@org.jetbrains.annotations.NotNull ListenerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        // Posted before super.onDestroyView to undo the title set in initView.
        EventBusMessage mEventBusMessage = new EventBusMessage(LoginActivity.WHAT_RESTORE_TITLE);
        EventBus.getDefault().post(mEventBusMessage);
        super.onDestroyView();
    }
}
