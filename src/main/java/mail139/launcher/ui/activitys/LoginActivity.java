/*
 * Hosts the login flow as fragments inside one container. The account form is the base fragment,
 * and the SMS login and web pages are pushed over it on the back stack. Fragments drive the screen
 * by posting EventBusMessage codes: onLoginMessage swaps fragments or changes the title, and the
 * sticky logged-in message starts the main screen. Presenters are attached both when the activity
 * is first created and when fragments are restored.
 */
package mail139.launcher.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import java.util.HashMap;
import java.util.HashSet;

import mail139.launcher.R;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.presenter.LoginPresenter;
import mail139.launcher.presenter.UmcLoginPresenter;
import mail139.launcher.ui.fragments.AccountLoginFragment;
import mail139.launcher.ui.fragments.BaseWebFragment;
import mail139.launcher.ui.fragments.ForgetFragment;
import mail139.launcher.ui.fragments.RegistFragment;
import mail139.launcher.ui.fragments.SmsLoginFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页: the account form, and over it the SMS login and the forgotten-password and register web
 * pages (EventBus 100-104, 106); a login (sticky 105) leads on to the main screen.
 */
public class LoginActivity extends BaseActivity {
    /**
     * These are the what-codes of EventBusMessage that this screen handles. Both subscribers
     * receive every such message and each one filters by code.
     */
    public static final int WHAT_SMS_LOGIN = 100;
    public static final int WHAT_FORGET_PASSWORD = 101;
    public static final int WHAT_REGISTER = 102;
    public static final int WHAT_SET_TITLE = 103;
    public static final int WHAT_RESTORE_TITLE = 104;
    public static final int WHAT_LOGGED_IN = 105;
    public static final int WHAT_BACK_TO_FORM = 106;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.title_login);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The Up arrow shows only while something is stacked over the account form.
                getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
        // Only a fresh start adds the form. After a restore, the FragmentManager has already
        // recreated the fragments together with their arguments.
        if (savedInstanceState == null) {
            AccountLoginFragment fragment = new AccountLoginFragment();
            fragment.setArguments(loginArguments());
            new LoginPresenter(fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        } else {
            // Restored fragments are new instances, so each one is given a fresh presenter. Any
            // other restored fragment type gets none here.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof SmsLoginFragment) {
                    new UmcLoginPresenter((SmsLoginFragment) restored);
                } else if (restored instanceof AccountLoginFragment) {
                    new LoginPresenter((AccountLoginFragment) restored);
                }
            }
        }
        // Registration comes last. A sticky 105 posted earlier is delivered right here and starts
        // the main screen.
        EventBus.getDefault().register(this);
    }

    /** The login errors that ask for a picture code, and the prompts shown for error codes. */
    private Bundle loginArguments() {
        // Every call builds new, empty containers, so no two fragments share them.
        Bundle args = new Bundle();
        args.putSerializable("request_login_error_set", new HashSet<String>());
        args.putSerializable("request_login_error_prompt", new HashMap<String, String>());
        args.putSerializable("request_get_sms_code_error_prompt", new HashMap<String, String>());
        return args;
    }

    private void showOverForm(Fragment fragment) {
        // The four animations are enter, exit, pop-enter and pop-exit. addToBackStack lets Back
        // return to the previous fragment.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.act_alpha_enter, R.anim.act_alpha_exit, R.anim.act_alpha_enter, R.anim.act_alpha_exit)
                .replace(R.id.fragment, fragment).addToBackStack(null).commit();
    }

    private void showWebPage(BaseWebFragment<?> fragment, int urlRes, int titleRes) {
        Bundle args = new Bundle();
        // The URL and title come from string resources and are stored under BaseWebFragment's
        // keys.
        args.putString(BaseWebFragment.URL, getString(urlRes));
        args.putString(BaseWebFragment.TITLE, getString(titleRes));
        fragment.setArguments(args);
        showOverForm(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(EventBusMessage message) {
        switch (message.getWhat()) {
            case WHAT_SMS_LOGIN:
                SmsLoginFragment sms = new SmsLoginFragment();
                sms.setArguments(loginArguments());
                sms.setPresenter(new UmcLoginPresenter(sms));
                showOverForm(sms);
                break;
            case WHAT_FORGET_PASSWORD:
                showWebPage(new ForgetFragment(), R.string.url_forget_password, R.string.label_find_forget_password);
                break;
            case WHAT_REGISTER:
                showWebPage(new RegistFragment(), R.string.url_register, R.string.title_register);
                break;
            case WHAT_SET_TITLE:
                // String.valueOf turns a null object into the text "null" rather than throwing.
                setTitle(String.valueOf(message.getObj()));
                break;
            case WHAT_RESTORE_TITLE:
                setTitle(R.string.title_login);
                break;
            case WHAT_BACK_TO_FORM:
                // Pops every entry, including the first one. Only the form remains, because it was
                // added without a back-stack entry, and the listener then hides Up.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoggedIn(EventBusMessage message) {
        // Non-sticky messages reach this subscriber too, so every code other than 105 is dropped.
        if (message.getWhat() != WHAT_LOGGED_IN) return;
        // Removing the sticky message stops a later LoginActivity from receiving it on
        // registration and leaving at once.
        EventBus.getDefault().removeStickyEvent(message);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("request_key_account_info", (Parcelable) message.getObj());
        // The custom_request bundle from the launch is passed on to MainActivity unchanged when it
        // is present.
        Bundle custom = getIntent().getBundleExtra("custom_request");
        if (custom != null) intent.putExtra("custom_request", custom);
        Bundle request = new Bundle();
        // letsGo receives the MainActivity intent wrapped under intent_intent.
        request.putParcelable("intent_intent", intent);
        letsGo(request);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    /**
     * The login fragments ask for permissions through this activity, so the answer is handed on to
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only resumed fragments get the answer, and null entries in the list are skipped.
            if (fragment != null && fragment.isResumed()) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
