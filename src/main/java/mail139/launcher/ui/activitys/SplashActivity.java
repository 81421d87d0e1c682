/*
 * Runs the launch screen. On first creation it compares a stored install version with the app's
 * version code and shows either a guide fragment or an ad fragment in the same container. The
 * activity listens on the default EventBus only between onResume and onPause. Each EventBusMessage
 * reaches all three subscriber methods, and each acts only on its own "what" code: show the ad, or
 * open the main or login screen with an optional Bundle. The main and login screens are started
 * for a result with REQUEST_CODE, and the splash finishes when that result returns.
 */
package mail139.launcher.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import mail139.launcher.R;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.fragments.AdFragment;
import mail139.launcher.ui.fragments.GuideFragment;
import mail139.launcher.utils.AppInfo;
import mail139.launcher.utils.Preferences;

import org.jetbrains.annotations.Nullable;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 开屏页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Request code used when starting the main or login screen; onActivityResult finishes the
     * splash only for this code.
     */
    public static final int REQUEST_CODE = 10;
    /**
     * The three "what" codes are distinct, so each message triggers at most one of the subscriber
     * methods.
     */
    public static final int WHAT_AD = 11;
    public static final int WHAT_LOGIN = 12;
    public static final int WHAT_MAIN = 13;
    private GuideFragment guideFragment;
    private AdFragment adFragment;

    @Override protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断展示引导页 还是广告页
        if (savedInstanceState == null) {
            showGuideOrAd();
        }
    }

    @Override protected int getMenuRes() {
        return 0;
    }

    @Override protected void onResume() {
        super.onResume();
        // Registering here, together with the unregister in onPause, means events arrive only
        // while the splash is in the foreground. The sticky main and login events posted while it
        // was paused are delivered when it comes back.
        EventBus.getDefault().register(this);
    }

    /**
     * 显示广告还是引导页
     */
    private boolean showGuideOrAd() {
        boolean showAd = false;
        // Defaults to 0, so when nothing has been stored yet the check below fails and the guide
        // is shown.
        int t = Preferences.getInstance().getInt("key_first_install_version", 0);
        // For example, a stored 5 with a current version code of 5 shows the ad, while a stored 4
        // with a current 5 shows the guide.
        if (t >= AppInfo.getVersionCode(this)) {
            goAdFragment(new EventBusMessage(WHAT_AD));
            showAd = true;
        } else {
            showGuideFragment();
        }
        return showAd;
    }

    private void showGuideFragment() {
        if (guideFragment == null) {
            guideFragment = new GuideFragment();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.act_alpha_enter, R.anim.act_alpha_exit);
        // The guide is added to the empty container; the ad later uses replace, so it swaps the
        // guide out rather than stacking on top of it.
        transaction.add(R.id.fragment, guideFragment);
        transaction.commit();
    }

    /**
     * Called directly from showGuideOrAd and also as a non-sticky subscriber, so an ad request
     * posted while paused is not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void goAdFragment(EventBusMessage message) {
        if (message.getWhat() == WHAT_AD) {
            if (adFragment == null) {
                adFragment = new AdFragment();
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.act_alpha_enter, R.anim.act_alpha_exit);
            transaction.replace(R.id.fragment, adFragment);
            transaction.commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void goMainActivity(EventBusMessage message) {
        if (message.getWhat() == WHAT_MAIN) {
            Intent intent = new Intent(this, MainActivity.class);
            // Only a Bundle payload is forwarded, under "custom_request"; a payload of any other
            // type is dropped.
            if (message.getObj() != null) {
                if (message.getObj() instanceof Bundle) {
                    intent.putExtra("custom_request", (Bundle) message.getObj());
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_intent", intent);
            // Marks the launch as for-result with REQUEST_CODE, which is the code that
            // onActivityResult checks before finishing the splash.
            bundle.putBoolean("intent_for_result", true);
            bundle.putInt("intent_request_code", REQUEST_CODE);
            letsGo(bundle);
            // Removes the sticky event once it has been handled, so registering again in a later
            // onResume does not open the screen a second time.
            EventBus.getDefault().removeStickyEvent(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void goLoginActivity(EventBusMessage message) {
        if (message.getWhat() == WHAT_LOGIN) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (message.getObj() != null) {
                if (message.getObj() instanceof Bundle) {
                    intent.putExtra("custom_request", (Bundle) message.getObj());
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_intent", intent);
            bundle.putBoolean("intent_for_result", true);
            bundle.putInt("intent_request_code", REQUEST_CODE);
            letsGo(bundle);
            // Same cleanup as the main path, so the login screen is opened once per posted event.
            EventBus.getDefault().removeStickyEvent(message);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The main or login screen has returned, whatever its result code, so the splash closes.
        // Other request codes go to the base class.
        if (requestCode == REQUEST_CODE) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the activity is never registered twice across
        // pause and resume cycles.
        EventBus.getDefault().unregister(this);
    }
}
