/*
 * Shows the custom web screen with FeedbackFragment as its page. The bar, title and events are
 * handled by CustomWebActivity unchanged.
 */
package mail139.launcher.ui.activitys;

import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.FeedbackFragment;

/** The web screen that holds FeedbackFragment. */
public class FeedbackActivity extends CustomWebActivity {

    @Override
    public BaseWebFragment<? extends BaseWebPresenter> initWebFragment() {
        return new FeedbackFragment();
    }
}
