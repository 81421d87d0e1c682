/*
 * Lets a user sign in with a phone number and an SMS code. initView wires the inputs and buttons
 * and subscribes the UmcLoginPresenter given through setPresenter. Taps send the code request or
 * the login request to the presenter, which answers through the SwitchAccountView callbacks. Text
 * watchers keep the clear icons and the login button in step with the fields, and CountdownHandler
 * disables the resend label for about a minute after a code is sent. Every failure ends in one
 * ConfirmDialogFragment that also hides the loading dialog, while a successful login either
 * returns the account to the caller or posts it as a sticky EventBus message.
 */
package mail139.launcher.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.evledex.pns.sdk.PushManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.LoginActivity;
import mail139.launcher.presenter.UmcLoginPresenter;
import mail139.launcher.ui.widgets.LoadingDialog;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.view.SwitchAccountView;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

public class SmsLoginFragment extends BaseFragment
        implements View.OnClickListener, SwitchAccountView {

    /**
     * The only message code CountdownHandler acts on. onDestroyView removes any pending ones.
     */
    public static final int COUNTDOWN_MSG = 0;

    private UmcLoginPresenter mPresenter;

    @BindView(R.id.btn_sms_login)
    protected Button mBtLogin;
    @BindView(R.id.text_login_cancle)
    protected TextView mTvLoginCancel;

    @BindView(R.id.edit_phone_number)
    protected EditText mEtPhone;
    @BindView(R.id.edit_sms_code)
    protected EditText mEtSmsCode;

    @BindView(R.id.text_get_sms_code)
    protected TextView mTvGetSmsCode;

    @BindView(R.id.img_sms_code_clear)
    protected ImageView mIvSmsCodeClear;
    @BindView(R.id.img_phone_number_clear)
    protected ImageView mIvPhoneClear;

    @BindView(R.id.rl_verifycode)
    protected ViewGroup mVgVerify;
    @BindView(R.id.img_valifycodepic)
    protected ImageView mIvVerifyPic;
    @BindView(R.id.txt_refresh_valifycodepic)
    protected TextView mTvVerify;

    private LoadingDialog mLoadingDialog;

    /**
     * Seconds shown on the resend label. onSmsCodeSent resets it to 59 before each countdown starts.
     */
    private int mCountdown = 59;
    private Handler mCountdownHandler;

    private Set<String> mLoginErrorSet;
    /**
     * Maps an error code to the text shown in place of the server's message. mSmsErrorPrompts does
     * the same for code-request errors.
     */
    private Map<String, String> mLoginErrorPrompts;
    private Map<String, String> mSmsErrorPrompts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Each read falls back to an empty collection if it throws, for example when getArguments
        // returned null.
        try {
            mLoginErrorSet = (Set<String>) arguments.getSerializable("request_login_error_set");
        } catch (Exception e) {
            mLoginErrorSet = new HashSet<>();
        }
        try {
            mLoginErrorPrompts =
                    (Map<String, String>) arguments.getSerializable("request_login_error_prompt");
        } catch (Exception e) {
            mLoginErrorPrompts = new HashMap<>();
        }
        try {
            mSmsErrorPrompts =
                    (Map<String, String>) arguments.getSerializable("request_get_sms_code_error_prompt");
        } catch (Exception e) {
            mSmsErrorPrompts = new HashMap<>();
        }

        // Created on the thread running onCreate, normally the main thread, so its ticks run where
        // the views may be changed.
        mCountdownHandler = new CountdownHandler();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sms_login;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initView(@NotNull View rootView) {
        mBtLogin.setOnClickListener(this);
        mTvLoginCancel.setOnClickListener(this);

        mIvPhoneClear.setOnClickListener(this);
        mIvSmsCodeClear.setOnClickListener(this);

        mTvGetSmsCode.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including setText("") from the clear icon, so the icon and
                // the login button always match the field.
                updatePhoneClearButton();
            }
        });

        mEtSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSmsClearButton();
            }
        });

        mLoadingDialog = new LoadingDialog(getActivity(), getString(R.string.logining));
        // While the dialog has focus, every Back press is consumed, so a login in progress cannot
        // be dismissed. A toast is shown instead, and other keys return false and keep their
        // default handling.
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        Toast.makeText(getActivity(), R.string.logining,
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                return false;
            }
        });

        mPresenter.subscribe();

    }

    /**
     * Shows the clear icon only when the field has text, changing visibility only when it differs,
     * then recomputes the login button. updateSmsClearButton does the same for the code field.
     */
    private void updatePhoneClearButton() {
        if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
            if (mIvPhoneClear.getVisibility() != View.GONE) {
                mIvPhoneClear.setVisibility(View.GONE);
            }
            updateLoginButton();
        } else {
            if (mIvPhoneClear.getVisibility() != View.VISIBLE) {
                mIvPhoneClear.setVisibility(View.VISIBLE);
            }
            updateLoginButton();
        }
    }

    private void updateSmsClearButton() {
        if (TextUtils.isEmpty(mEtSmsCode.getText().toString())) {
            if (mIvSmsCodeClear.getVisibility() != View.GONE) {
                mIvSmsCodeClear.setVisibility(View.GONE);
            }
            updateLoginButton();
        } else {
            if (mIvSmsCodeClear.getVisibility() != View.VISIBLE) {
                mIvSmsCodeClear.setVisibility(View.VISIBLE);
            }
            updateLoginButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watchers fire only on edits, and the fields may already hold text here, so both
        // icons and the button are synced again.
        updatePhoneClearButton();
        updateSmsClearButton();
    }

    @Override
    public void setPresenter(@NotNull UmcLoginPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The button is enabled only when both fields are non-empty. For example, a phone number with
     * an empty code leaves it disabled.
     */
    public void updateLoginButton() {
        if (TextUtils.isEmpty(mEtPhone.getText().toString())
                || TextUtils.isEmpty(mEtSmsCode.getText().toString())) {
            if (mBtLogin.isEnabled()) {
                mBtLogin.setEnabled(false);
            }
        } else {
            if (!mBtLogin.isEnabled()) {
                mBtLogin.setEnabled(true);
            }
        }
    }

    @Override
    protected void showMessage(@NotNull String message) {
        // Every message passed through this override becomes an error dialog titled with the
        // prompt string.
        showLoginError(getResources().getString(R.string.prompt_prompt), message);
    }

    @Override
    public void showLoginError(String title, String msg) {
        hideLoading();
        // Any dialog still tagged "errorDialog" is removed in the same transaction that shows the
        // new one, so only one error dialog is on screen. show commits that transaction.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("errorDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setTitle(title);
        fragment.setMessage(msg);
        fragment.show(ft, "errorDialog");
    }

    @Override
    public void showLoggedIn(AccountInfo accountInfo) {
        EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_SMS_LOGIN_SUCCESS, mEtPhone.getText().toString());
        // If the calling activity's Intent asked for result data, the account goes back as
        // RESULT_OK and the activity finishes. Otherwise push is bound to the user number and the
        // account is posted sticky, so a subscriber that registers later still receives it.
        if (getActivity()
                .getIntent()
                .getBooleanExtra("request_for_result_data", false)) {
            Intent intent = new Intent();
            intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            PushManager.getInstance(getContext()
                    .getApplicationContext()).bindUid(accountInfo.getUserNumber());
            MailLauncherApplication.Companion.setNeedBindPush(false);
            EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_LOGGED_IN);
            message.setObj(accountInfo);
            EventBus.getDefault().postSticky(message);
        }
    }

    @Override
    public void showSmsLoginError(String code, String msg) {
        // A prompt set up for the code wins over the server text. Without one, an empty server
        // text falls back to a generic string. For example, if the code is in the map, its prompt
        // is shown even when msg is non-empty.
        if (mLoginErrorPrompts.containsKey(code)) {
            msg = mLoginErrorPrompts.get(code);
        } else if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.sms_login_error);
        }
        showLoginError(getString(R.string.prompt_prompt), msg);
    }

    @Override
    public void showSmsCodeError(String code, String msg) {
        // Makes the same choice as showSmsLoginError with its own map and fallback. The result
        // goes through the showMessage override, so it also appears as an error dialog.
        if (mSmsErrorPrompts.containsKey(code)) {
            msg = mSmsErrorPrompts.get(code);
        } else if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.cx_top_sms_limit1);
        }
        showMessage(msg);
    }

    @Override
    public void onSmsCodeSent(String code, String message) {
        // Calls BaseFragment's showMessage, not the override above, so the success text is not
        // shown as an error. Both parameters are ignored.
        super.showMessage(getString(R.string.cx_send_sms_success));
        // Restarts at 59 because the handler's last tick leaves mCountdown at 58. The first
        // message runs at once and shows 59.
        mCountdown = 59;
        mCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_phone_number_clear:
                mEtPhone.setText("");
                break;
            case R.id.text_get_sms_code:
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_GET_CODE, mEtPhone.getText().toString());
                requestSmsCode();
                break;
            case R.id.img_sms_code_clear:
                mEtSmsCode.setText("");
                break;
            case R.id.btn_sms_login:
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_SMS_LOGIN, mEtPhone.getText().toString());
                submitLogin();
                break;
            case R.id.text_login_cancle:
                goBack();
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        mPresenter.sendSmsCode(mEtPhone.getText().toString());
    }

    private void submitLogin() {
        // The loading dialog is shown before the request. showLoginError, which every failure
        // callback reaches, hides it again.
        showLoading();
        mPresenter.loginByUmc(mEtPhone.getText().toString(), mEtSmsCode.getText().toString(), 2);
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    private void showLoading() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending tick so the handler no longer updates mTvGetSmsCode once the view is
        // gone. It then hides the dialog and unsubscribes before the base class runs.
        mCountdownHandler.removeMessages(COUNTDOWN_MSG);
        hideLoading();
        mPresenter.unsubscribe();
        super.onDestroyView();
    }

    // Ticks once per second until the SMS code may be requested again
    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_MSG:
                    // Starting from 59, each message shows the value, schedules the next one a
                    // second later and decrements, so 59 down to 0 appear over 60 messages. The
                    // next message sees -1, re-enables the label with the resend text and sets 59;
                    // the decrement below leaves 58, and nothing more is scheduled.
                    if (mCountdown < 0) {
                        mCountdown = 59;
                        mTvGetSmsCode.setEnabled(true);
                        mTvGetSmsCode.setText(R.string.send_sms_again);
                    } else {
                        mTvGetSmsCode.setEnabled(false);
                        mTvGetSmsCode.setText(getString(R.string.prompt_send_sms_timeout,
                                        mCountdown));
                        sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                    }
                    mCountdown--;
                    break;
            }
        }
    }
}
