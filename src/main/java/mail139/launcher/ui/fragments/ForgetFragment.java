package mail139.launcher.ui.fragments;

import android.view.MenuItem;
import android.view.View;

import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.webview.BaseWebChromeClient;
import mail139.launcher.ui.webview.BaseWebViewClient;
import mail139.launcher.ui.webview.Intercept;

import org.greenrobot.eventbus.c;

public class ForgetFragment extends BaseWebFragment<ListenerPresenter> {

    private ListenerPresenter presenter;

    public ForgetFragment() {
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createSsoLoginInterceptor(), ".*"));
    }

    @Override
    protected void initView(@org.b.a.d View parent) {
        super.initView(parent);

        EventBusMessage message = new EventBusMessage(103);
        message.setObj(getString(R.string.label_find_forget_password));
        c.a().d(message);

        setHasOptionsMenu(true);
    }

    @org.b.a.d
    @Override
    protected BaseWebChromeClient initWebChromeClient() {
        return new BaseWebChromeClient(this);
    }

    @org.b.a.d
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
    public boolean onOptionsItemSelected(@org.b.a.d MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(@org.b.a.d ListenerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        EventBusMessage mEventBusMessage = new EventBusMessage(104);
        c.a().d(mEventBusMessage);
        super.onDestroyView();
    }
}
