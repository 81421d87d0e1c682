package mail139.launcher.ui.activitys;

import android.view.MenuItem;

import mail139.launcher.R;
import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.FinanceFragment;

/** The web screen of FinanceFragment, opened from the side menu's footer; its "close" item ends it. */
public class FinanceActivity extends CustomWebActivity {

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new FinanceFragment();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.finance_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
