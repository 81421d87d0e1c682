/*
 * Shows the registration web page inside the login activity and sends every URL it loads through
 * the SSO login interceptor. While its view exists the activity title shows the register title,
 * because initView posts a title-change message on the EventBus and onDestroyView posts a restore
 * message. The toolbar home button pops the fragment back stack when there is an entry to pop.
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
import org.jetbrains.annotations.NotNull;

public class RegistFragment extends BaseWebFragment<ListenerPresenter>  {

    private ListenerPresenter presenter;

    public RegistFragment() {
        super();
        // The pattern .* matches any URL, so the interceptor sees every page load.
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createSsoLoginInterceptor(), ".*"));
    }

    @Override
    protected void initView(@NotNull View view) {
        super.initView(view);
        EventBusMessage eventBusMessage = new EventBusMessage(LoginActivity.WHAT_SET_TITLE);
        eventBusMessage.setObj(getString(R.string.title_register));
        EventBus.getDefault().post(eventBusMessage);
        // Lets this fragment receive the toolbar home button in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }



    @NotNull
    @Override
    protected BaseWebChromeClient initWebChromeClient() {

        return new BaseWebChromeClient(this);
    }

    @NotNull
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
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == android.R.id.home
                && getActivity().getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(@NotNull ListenerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        // Undoes the title change that initView posted.
        EventBusMessage eventBusMessage = new EventBusMessage(LoginActivity.WHAT_RESTORE_TITLE);
        EventBus.getDefault().post(eventBusMessage);
        super.onDestroyView();
    }
}
