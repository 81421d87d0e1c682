package mail139.launcher.ui.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import mail139.launcher.R;
import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.SendMailFragment;

/** The screen that holds SendMailFragment, with the bar and the title of the web screens. */
public class SendMailActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        bar.setTitle("");
        ((TextView) findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra(TITLE));
    }

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new SendMailFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }
}
