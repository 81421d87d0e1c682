/*
 * Hosts one web fragment in a screen with its own toolbar and reacts to page events received over
 * EventBus. onCreate sets up the bar from the launch extras and then registers for events, and
 * onDestroy unregisters them. Subclasses change only the fragment returned by initWebFragment, or
 * the menu.
 */
package mail139.launcher.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mail139.launcher.R;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.CustomWebFragment;

/**
 * A web page in a screen of its own (extras Title, Url, HideTitleBar, UseWebTitle, Cookie, request_key_account_info).
 * A page that opens a new tab (1100) ends it with that URL as the result; with UseWebTitle the page's title (1101)
 * shows in the bar.
 */
public class CustomWebActivity extends BaseWebActivity {
    /**
     * Starts with the Title extra and can later be replaced by page titles.
     */
    protected TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar bar = getSupportActionBar();
        // The Up arrow uses the web back icon. The bar's own title is emptied so that only
        // mTvTitle shows text.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        bar.setTitle("");
        mTvTitle = (TextView) findViewById(R.id.action_bar_title);
        mTvTitle.setText(getIntent().getStringExtra(TITLE));
        // HideTitleBar hides the whole bar, but page titles are still written into mTvTitle.
        if (getIntent().getBooleanExtra(HIDE_TITLE_BAR, false)) bar.hide();
        // Registers only after mTvTitle is set, because onEvent writes to it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Page titles are ignored unless UseWebTitle was true at launch.
        if (message.getWhat() == 1101 && getIntent().getBooleanExtra(USE_WEB_TITLE, false)) {
            mTvTitle.setText((String) message.getObj());
        } else if (message.getWhat() == 1100) {
            // The message object must be a Bundle. Its entries become the extras of the RESULT_OK
            // result that the caller receives.
            setResult(RESULT_OK, new Intent().putExtras((Bundle) message.getObj()));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new CustomWebFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected int getMenuRes() {
        // No menu here. FinanceActivity overrides this with its own.
        return 0;
    }
}
