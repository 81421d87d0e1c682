package mail139.launcher.ui.activitys;

import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.GreetingCardFragment;

/** The web screen of GreetingCardFragment, opened from the side menu's footer. */
public class GreetingCardActivity extends CustomWebActivity {

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new GreetingCardFragment();
    }
}
