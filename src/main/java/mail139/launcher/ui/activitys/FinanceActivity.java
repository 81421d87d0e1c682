package mail139.launcher.ui.activitys;

import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.FinanceFragment;

/** The web screen of FinanceFragment, opened from the side menu's footer. */
public class FinanceActivity extends CustomWebActivity {

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new FinanceFragment();
    }
}
