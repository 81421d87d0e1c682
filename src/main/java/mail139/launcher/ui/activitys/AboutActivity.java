/*
 * Shows the about screen. A toolbar carries a back arrow and an empty built-in title, so the bound
 * title TextView shows the heading. The layout comes from getLayout, and a menu resource of 0
 * means no menu items are inflated here. The version line is filled from AppInfo. onCreate
 * dereferences the bound views right after super.onCreate, so they must already be bound by then.
 */
package mail139.launcher.ui.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import mail139.launcher.R;
import mail139.launcher.utils.AppInfo;
import mail139.launcher.utils.DimenUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.app_bar_layout)
    protected ViewGroup mBarLayout;
    @BindView(R.id.action_bar_title)
    protected TextView mTvTitle;
    @BindView(R.id.text_version)
    protected TextView mTvVersion;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for configuration.
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        // Clearing the default title leaves the custom mTvTitle view as the only visible heading.
        bar.setTitle("");
        Toolbar.LayoutParams param = (Toolbar.LayoutParams)mTvTitle.getLayoutParams();
        // Converts 16dp to pixels for the current screen density before it is set as the title's
        // right margin.
        param.rightMargin = DimenUtils.dip2px(this, 16.0F);
        mTvTitle.setText(R.string.title_about_us);
        // The version name gets a "v" prefix before it is formatted into the string, for example
        // "1.2" becomes "v1.2".
        mTvVersion.setText(getString(R.string.app_name_version, "v" + AppInfo.getVersionName(this)));
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true keeps the options menu enabled even though no menu resource is supplied.
        return true;
    }
}
