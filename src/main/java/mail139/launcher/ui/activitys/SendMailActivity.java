/*
 * Shows the custom web screen with SendMailFragment as its page. Everything else is inherited from
 * CustomWebActivity unchanged.
 */
package mail139.launcher.ui.activitys;

import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.SendMailFragment;

/** The web screen that holds SendMailFragment. */
public class SendMailActivity extends CustomWebActivity {

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new SendMailFragment();
    }
}
