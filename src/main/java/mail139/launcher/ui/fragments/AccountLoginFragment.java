/*
 * Runs the account-and-password login screen as the view side of a presenter pair. The fragment
 * gathers input and hands it to LoginPresenter, and the presenter answers through the LoginView
 * callbacks (showLoggedIn, showLoginFailure, showVerifyPicture, showVerifySuccess and others). The
 * mLoggingIn flag is set before each presenter login call and cleared by the success and failure
 * callbacks, so a second login cannot start while one is running. Repeated failures, or error
 * codes listed in the arguments, turn on a picture-click verification step, and its id and token
 * go out with the next login. Moves to other pages are posted as EventBus messages keyed by
 * LoginActivity constants. setPresenter must run before initView and onResume, which both use the
 * presenter.
 */
package mail139.launcher.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.evledex.pns.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.LoginActivity;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.presenter.LoginPresenter;
import mail139.launcher.view.LoginView;
import mail139.launcher.ui.widgets.VerifyPicImageView;
import mail139.launcher.ui.widgets.LoadingDialog;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.utils.AppInfo;
import mail139.launcher.utils.PermissionUtils;
import mail139.launcher.utils.Preferences;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the LoginView for the presenter, the click and checked listener for its own widgets, and
 * the completion listener for the verification picture.
 */
public class AccountLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginView,
        VerifyPicImageView.ClickCompleteListener {

    /**
     * 最大的登录失败次数
     */
    private static final int MAX_LOGIN_FAIL_COUNT = 5;
    /**
     * An auto-login request is ignored while the stored login time is less than this many
     * milliseconds old.
     */
    private static final long AUTO_LOGIN_DELAY_MS = 60 * 1000;
    private LoadingDialog mLoadingDialog;

    @BindView(R.id.edt_account)
    protected EditText mEtAccount;
    @BindView(R.id.edt_password)
    protected EditText mEtPassword;
    @BindView(R.id.cb_seepassword)
    protected CheckBox mCbSeePassword;
    @BindView(R.id.btn_login)
    protected Button mBtLogin;
    @BindView(R.id.btn_sms_login_type)
    protected Button mBtSmsLogin;
    @BindView(R.id.btn_umc_auto_login)
    protected Button mBtUmcLogin;
    @BindView(R.id.txt_toforgetpasswordpage)
    protected TextView mTvForgetPassword;
    @BindView(R.id.img_password_clear)
    protected ImageView mIvClearPassword;
    @BindView(R.id.img_account_clear)
    protected ImageView mIvClearAccount;
    @BindView(R.id.cb_savepassword)
    protected CheckBox mCbSavePassword;
    @BindView(R.id.text_register)
    protected TextView mTvRegist;
    @BindView(R.id.rl_verifycode)
    protected ViewGroup mVgVerify;
    @BindView(R.id.rl_ver_pic)
    protected ViewGroup mRlVerPic;
    @BindView(R.id.img_valifycodepic)
    protected VerifyPicImageView mIvVerifyPic;
    @BindView(R.id.txt_refresh_valifycodepic)
    protected TextView mTvVerify;
    @BindView(R.id.text_version)
    protected TextView mTvVersion;

    /**
     * Checked in onRequestPermissionsResult so results for this fragment's own request can be told
     * apart from other requests.
     */
    private int mPermissionRequestCode = 10210;
    private boolean mShowVerifyCode = false;
    /**
     * The next three fields stay empty until the verification step runs. mVerifyId and
     * mVerifyCodeText come from showVerifyPicture, and mVerifyToken comes from showVerifySuccess.
     */
    private String mVerifyId = "";
    private String mVerifyCodeText = "";
    private String mVerifyToken = "";
    private LoginPresenter mPresenter;
    /**
     * Raised on each failure reported to this instance. Reaching MAX_LOGIN_FAIL_COUNT brings up
     * the verification step.
     */
    private int mLoginFailCount = 0;
    /**
     * Error codes that bring up verification on their first occurrence. Filled from the fragment
     * arguments in onCreate.
     */
    private Set<String> mLoginErrorSet;
    /**
     * Maps an error code to the prompt shown instead of the server message. Filled from the
     * fragment arguments in onCreate.
     */
    private Map<String, String> mLoginErrorPrompts;
    /**
     * Only used to hide the verification picture area one second after a successful check.
     */
    private Handler mHandler = new Handler();
    /**
     * Guards the login entry points against overlapping requests. It stays true until showLoggedIn
     * or showLoginFailure runs.
     */
    private boolean mLoggingIn = false;
    /**
     * 标记是否处于resume状态
     */
    private volatile boolean mResumed = false;
    /**
     * 是否有需要显示的信息
     */
    private volatile boolean mHasPendingPrompt = false;

    /**
     * 需要提示用户的信息
     */
    private volatile int mPendingTitleRes = 0, mPendingMessageRes = 0;

    /**
     * Reading or casting the argument collections can fail, for example when getArguments returns
     * null. Any such exception falls back to an empty collection, so showLoginFailure can still
     * run its lookups.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arg = getArguments();
        try {
            mLoginErrorSet = (Set<String>) arg.getSerializable("request_login_error_set");
        } catch (Exception ex) {
            mLoginErrorSet = new HashSet<>();
        }

        try {
            mLoginErrorPrompts = (Map<String, String>) arg.getSerializable("request_login_error_prompt");
        } catch (Exception ex) {
            mLoginErrorPrompts = new HashMap<>();
        }
    }

    /**
     * 是否自动登录已经登录过的账户
     */
    public void autoLoginIfRequested() {
        final Activity activity = getActivity();
        final Intent it = activity.getIntent();
        if (it == null) {
            return;
        }
        boolean login = it.getBooleanExtra("request_key_auto_login", false);
        if (login) {
            AccountInfo ai = it.getParcelableExtra("request_key_account_info");
            if ((System.currentTimeMillis() - ai.getLoginTime()) < AUTO_LOGIN_DELAY_MS) {
                return;
            } else if (ai.getLoginType() == 0) {
                loginWithPassword(ai.getAccount(), ai.getPassword());
            } else if (ai.getLoginType() == 3) {
                startUmcLogin(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placed here rather than in onCreate because it needs getActivity().getIntent() and the
        // presenter.
        autoLoginIfRequested();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // Shows the prompt that onRequestPermissionsResult deferred while the fragment was not
        // resumed. The pending state is then cleared so the prompt appears only once.
        if (mHasPendingPrompt) {
            showPromptDialog(getString(mPendingTitleRes), getString(mPendingMessageRes));
            mPendingMessageRes = 0;
            mPendingTitleRes = 0;
            mHasPendingPrompt = false;
        }
        // Defaults to true when nothing has been stored yet. onPause writes this value back.
        boolean save = Preferences.getInstance().getBoolean("key_save_pw_state", true);
        mCbSavePassword.setChecked(save);
        // The presenter's reply arrives in showSimpleAccount, which fills both fields.
        mPresenter.loadSavedAccount();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_account_login;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initView(@NotNull View view) {
        mTvVersion.setText(getString(R.string.label_app_info, AppInfo.getVersionName(getContext())));
        mCbSeePassword.setOnCheckedChangeListener(this);
        mBtLogin.setOnClickListener(this);
        mBtSmsLogin.setOnClickListener(this);
        mBtUmcLogin.setOnClickListener(this);
        mCbSavePassword.setOnCheckedChangeListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mTvRegist.setOnClickListener(this);
        mTvVerify.setOnClickListener(this);
        mIvClearAccount.setOnClickListener(this);
        mIvClearPassword.setOnClickListener(this);
        // Each edit refreshes the clear icon and the login button's enabled state.
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAccountClearVisibility();
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePasswordClearVisibility();
            }
        });

        mLoadingDialog = new LoadingDialog(getActivity(), getString(R.string.logining));
        // Every BACK event is consumed, so the loading dialog cannot be cancelled with the back
        // key. A toast is shown instead while the dialog is visible.
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        Toast.makeText(getActivity(), R.string.logining, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        mShowVerifyCode = false;
        mIvVerifyPic.setClickCompleteListener(this);
        // Paired with mPresenter.unsubscribe() in onDestroyView.
        mPresenter.subscribe();
    }

    /**
     * The message is kept as mVerifyToken and sent with the next loginByAccount call. The picture
     * area is made INVISIBLE after 1000 ms, which keeps its layout space.
     */
    @Override
    public void showVerifySuccess(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTvVerify.setTextColor(getResources().getColor(R.color.green_text, null));
        } else {
            mTvVerify.setTextColor(getResources().getColor(R.color.green_text));
        }
        mTvVerify.setText(R.string.prompt_verify_success);
        updateLoginButtonState();
        mVerifyToken = message;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlVerPic.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    /**
     * The button is enabled only when both fields are non-empty. The isEnabled checks skip
     * redundant setEnabled calls. After the failure threshold clears the password, typing a new
     * password is what enables the button again.
     */
    public void updateLoginButtonState() {
        String account = mEtAccount.getText().toString();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            if (mBtLogin.isEnabled()) {
                mBtLogin.setEnabled(false);
            }
        } else if (!mBtLogin.isEnabled()) {
            mBtLogin.setEnabled(true);
        }

    }

    @Override
    public void setPresenter(@NotNull LoginPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Handles every clickable view registered in initView, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_password_clear:
                mEtPassword.setText("");
                break;
            case R.id.img_account_clear:
                mEtAccount.setText("");
                break;
            case R.id.btn_login:
                //账号登录
                EventTracker.reportLoginEvent(getActivity(), EventTracker.EVENT_ACCOUNT_LOGIN, mEtAccount.getText().toString());
                loginWithPassword(mEtAccount.getText().toString(), mEtPassword.getText().toString());
                break;
            case R.id.btn_sms_login_type:
                //验证码登录
                EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_SMS_LOGIN);
                EventBus.getDefault().post(message);
                break;
            case R.id.btn_umc_auto_login:
                //本机号码自动登录
                EventTracker.reportLoginEvent(getActivity(), EventTracker.EVENT_LOCAL_PHONE_LOGIN, mEtAccount.getText().toString());
                startUmcLogin(false);
                break;
            case R.id.text_register:
                //注册
                EventTracker.reportLoginEvent(getActivity(), EventTracker.EVENT_REGISTERED, mEtAccount.getText().toString());
                openRegisterPage();
                break;
            case R.id.txt_toforgetpasswordpage:
                EventTracker.reportLoginEvent(getActivity(), EventTracker.EVENT_FORGET_PASSWORD, mEtAccount.getText().toString());
                openForgetPasswordPage();
                break;
            case R.id.txt_refresh_valifycodepic:
                refreshVerifyCode();
                break;
        }
    }

    private void openRegisterPage() {
        EventBusMessage msg = new EventBusMessage(LoginActivity.WHAT_REGISTER);
        EventBus.getDefault().post(msg);
    }

    private void openForgetPasswordPage() {
        EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_FORGET_PASSWORD);
        EventBus.getDefault().post(message);
    }

    /**
     * Both controls stay unclickable until the presenter replies. showVerifyPicture re-enables
     * both, while showVerifyPictureFailed re-enables only the refresh text.
     */
    private void refreshVerifyCode() {
        mIvVerifyPic.setClickable(false);
        mTvVerify.setClickable(false);
        mPresenter.loadVerifyImage();
    }

    /**
     * An input that fails validateLoginInput starts nothing and leaves mLoggingIn false. The
     * verify token and id are empty strings unless the verification step has completed.
     */
    private void loginWithPassword(String account, String password) {
        if (mLoggingIn) {
            return;
        }
        if (mPresenter.validateLoginInput(account, password)) {
            showLoadingDialog();
            mLoggingIn = true;
            mPresenter.loginByAccount(account, password, mVerifyToken, mVerifyId, 0);
        }
    }


    /**
     * @param isAuto true 则跳过权限检查直接登录
     */
    private void startUmcLogin(boolean isAuto) {
        if (mLoggingIn) {
            return;
        }
        if (isAuto) {
            showLoadingDialog();
            mLoggingIn = true;
            mPresenter.loginBySimInfo();
        } else if (PermissionUtils.isRuntimePermissionRequired()) {
            List<String> permissionList = new ArrayList<>();
            if (PermissionUtils.isPermissionDenied(getActivity(), Manifest.permission.SEND_SMS)) {
                permissionList.add(Manifest.permission.SEND_SMS);
            }
            if (PermissionUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (PermissionUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // With nothing left to request, login starts right away, as on platforms without
            // runtime permissions.
            if (permissionList.size() != 0) {
                final String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                PermissionUtils.requestPermissions(getActivity(), permissions, mPermissionRequestCode);
            } else {
                showLoadingDialog();
                mLoggingIn = true;
                mPresenter.loginBySimInfo();
            }
        } else {
            showLoadingDialog();
            mLoggingIn = true;
            mPresenter.loginBySimInfo();
        }
    }

    @Deprecated
    private void loginWithVerifyCode() {
        if (mPresenter.validateLoginInput(mEtAccount.getText().toString(), mEtPassword.getText().toString())) {
            if (checkVerifyCodeInput()) {
                showLoadingDialog();
                mPresenter.loginWithPicCode(mEtAccount.getText().toString(), mEtPassword.getText().toString(), "", mVerifyId);
            }
        }
    }

    private boolean checkVerifyCodeInput() {
        boolean result = true;
        String code = "";

        if (TextUtils.isEmpty(code)) {
            result = false;
            showPromptDialog(getString(R.string.login_fail), getString(R.string.verify_code_empty));
        } else if (TextUtils.isEmpty(mVerifyId)) {
            result = false;
            showPromptDialog(getString(R.string.login_fail), getString(R.string.prompt_get_verifycode_failed));
        }
        return result;
    }

    /**
     * The isShowing guards let these helpers be called whether or not the dialog is currently up.
     */
    private void showLoadingDialog() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The see-password box switches the field between visible and masked input and reports a
     * tracking event. The save-password box only reports an event, because its state is stored in
     * onPause and read in showLoggedIn.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_seepassword:
                if (isChecked) {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_HIDE_ENTER_PASSWORD, mEtAccount.getText().toString());
                } else {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_SHOW_ENTER_PASSWORD, mEtAccount.getText().toString());
                }
                // Puts the cursor back at the end of the text after the input type changes.
                mEtPassword.setSelection(mEtPassword.getText().length());
                break;
            case R.id.cb_savepassword:
                if (isChecked) {
                    EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_REMEMBER_PASSWORD, mEtAccount.getText().toString());
                } else {
                    EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_CANCEL_REMEMBER_PASSWORD, mEtAccount.getText().toString());
                }
                break;
        }
    }

    /**
     * Sends the points held by the picture view (getpList), not the pList argument, together with
     * the current verify id and prompt text. The outcome returns through showVerifySuccess or
     * showVerifyFailed.
     */
    @Override
    public void onClickComplete(View view, List<Point> pList) {
        mIvVerifyPic.setClickable(false);
        mTvVerify.setClickable(false);
        mPresenter.checkVerifyCode(mEtAccount.getText().toString(), mVerifyId, mVerifyCodeText, mIvVerifyPic.getpList());
        mTvVerify.setText(R.string.prompt_verifying);
    }

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return super.getActivity();
    }

    @Override
    protected void showMessage(@NotNull String message) {
        showPromptDialog(getResources().getString(R.string.prompt_prompt), message);
    }

    /**
     * Hides the loading dialog first. Any earlier dialog tagged "errorDialog" is removed in the
     * same transaction, so only one prompt is shown at a time.
     */
    @Override
    public void showPromptDialog(String title, String message) {
        dismissLoadingDialog();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("errorDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show(ft, "errorDialog");
    }

    /**
     * 确认后，跳转到忘记密码的页面
     */
    public void showErrorDialogWithRetry(String title, String message) {
        dismissLoadingDialog();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("errorDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_FORGET_PASSWORD);
                message.setArg1(1);
                EventBus.getDefault().post(message);
            }
        });
        dialog.show(ft, "errorDialog");
    }

    /**
     * The account is saved in every case, but the password only when the save box is checked. If
     * the launching Intent asked for a result, the account goes back to the caller and the
     * activity finishes. Otherwise push is bound to the user number and a sticky message is
     * posted, so a subscriber that registers later still receives it.
     */
    @Override
    public void showLoggedIn(AccountInfo ai) {
        EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_ACCOUNT_LOGIN_SUCCESS, mEtAccount.getText().toString());
        mLoggingIn = false;
        mVgVerify.setVisibility(View.GONE);
        if (mCbSavePassword.isChecked()) {
            mPresenter.saveAccount(mEtAccount.getText().toString(), mEtPassword.getText().toString());
        } else {
            mPresenter.saveAccount(mEtAccount.getText().toString(), "");
        }
        if (getActivity().getIntent().getBooleanExtra("request_for_result_data", false)) {
            Intent intent = new Intent();
            intent.putExtra("request_key_account_info", (Parcelable) ai);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            //重新绑定push别名
            PushManager.getInstance(getContext().getApplicationContext()).bindUid(ai.getUserNumber());
            MailLauncherApplication.Companion.setNeedBindPush(false);
            EventBusMessage message = new EventBusMessage(LoginActivity.WHAT_LOGGED_IN);
            message.setObj(ai);
            EventBus.getDefault().postSticky(message);
        }
    }

    /**
     * The prompt is chosen in this order: the configured prompt for the error code, then a
     * fallback string when the server message is empty, then the server message. Example: on the
     * fifth failure mLoginFailCount becomes 5, and 5 >= 5 turns on verification even for an
     * unlisted code.
     */
    @Override
    public void showLoginFailure(String errorCode, String errorMessage) {
        mLoggingIn = false;
        mLoginFailCount++;
        final String message;
        if (mLoginErrorPrompts.containsKey(errorCode)) {
            message = mLoginErrorPrompts.get(errorCode);
        } else if (TextUtils.isEmpty(errorMessage)) {
            message = getString(R.string.login_error);
        } else {
            message = errorMessage;
        }

        // Only this code, compared without regard to case, gets the dialog whose confirm leads to
        // the forget-password page.
        if ("S035".equalsIgnoreCase(errorCode)) { //确认后跳转到忘记密码
            showErrorDialogWithRetry(getString(R.string.login_fail), message);
        } else {
            showPromptDialog(getString(R.string.login_fail), message);
        }
        if (mLoginErrorSet.contains(errorCode) || mLoginFailCount >= MAX_LOGIN_FAIL_COUNT) {
            mShowVerifyCode = true;
            // Clearing the password also disables the button through the watcher. The button stays
            // disabled until a new password is typed.
            mEtPassword.setText("");
            mBtLogin.setEnabled(false);
            mVgVerify.setVisibility(View.VISIBLE);
            mRlVerPic.setVisibility(View.VISIBLE);
            refreshVerifyCode();
        }
    }

    /**
     * The picture is reset and made unclickable, while the refresh text stays clickable so the
     * user can retry.
     */
    @Override
    public void showVerifyPictureFailed() {
        mIvVerifyPic.setClickable(false);
        mIvVerifyPic.reset();
        mTvVerify.setClickable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTvVerify.setTextColor(getResources().getColor(R.color.red_text, null));
        } else {
            mTvVerify.setTextColor(getResources().getColor(R.color.red_text));
        }
        mTvVerify.setText(R.string.prompt_get_verifycode_failed);
    }

    /**
     * Lists each character of verifyCodeNum in quotes, separated by "、". deleteCharAt removes the
     * trailing separator, so "ab" becomes "a"、"b"、 and then "a"、"b". An empty value shows the
     * refresh label instead.
     */
    @Override
    public void showVerifyPicture(Bitmap image, String verifyId, String verifyCodeNum) {
        mIvVerifyPic.setClickable(true);
        mIvVerifyPic.reset();
        mTvVerify.setClickable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTvVerify.setTextColor(getResources().getColor(R.color.global_title_text, null));
        } else {
            mTvVerify.setTextColor(getResources().getColor(R.color.global_title_text));
        }
        if (!TextUtils.isEmpty(verifyCodeNum)) {
            StringBuilder sb = new StringBuilder();
            char[] chars = verifyCodeNum.toCharArray();
            for (char ch : chars) {
                sb.append("\"").append(ch).append("\"、");
            }
            sb.deleteCharAt(sb.length() - 1);
            mTvVerify.setText(getString(R.string.prompt_get_verrify, sb.toString()));
        } else {
            mTvVerify.setText(R.string.refresh_valifycodepic);
        }

        mIvVerifyPic.setImageBitmap(image);
        mIvVerifyPic.setVisibility(View.VISIBLE);
        // Kept for onClickComplete and loginWithPassword.
        mVerifyId = verifyId;
        mVerifyCodeText = verifyCodeNum;
    }

    /**
     * Asks for a new picture at once. refreshVerifyCode then makes both controls unclickable again
     * until the presenter replies.
     */
    @Override
    public void showVerifyFailed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTvVerify.setTextColor(getResources().getColor(R.color.red_text, null));
        } else {
            mTvVerify.setTextColor(getResources().getColor(R.color.red_text));
        }
        mTvVerify.setText(R.string.prompt_verify_failed);

        mTvVerify.setClickable(true);
        mIvVerifyPic.setClickable(false);
        refreshVerifyCode();
    }

    /**
     * Both branches also refresh the login button. This helper is called from the password watcher
     * and from showSimpleAccount.
     */
    private void updatePasswordClearVisibility() {
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            mIvClearPassword.setVisibility(View.GONE);
            updateLoginButtonState();
        } else {
            mIvClearPassword.setVisibility(View.VISIBLE);
            updateLoginButtonState();
        }
    }

    private void updateAccountClearVisibility() {
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            mIvClearAccount.setVisibility(View.GONE);
            updateLoginButtonState();
        } else {
            mIvClearAccount.setVisibility(View.VISIBLE);
            updateLoginButtonState();
        }
    }

    /**
     * setText already fires the watchers. The explicit calls repeat the same refresh after both
     * fields are filled.
     */
    @Override
    public void showSimpleAccount(SimpleAccountInfo sai) {
        mEtAccount.setText(sai.getAccount());
        mEtPassword.setText(sai.getPassword());
        updateLoginButtonState();
        updateAccountClearVisibility();
        updatePasswordClearVisibility();
    }

    /**
     * Results for WRITE_EXTERNAL_STORAGE and CHANGE_NETWORK_STATE are ignored, and any other
     * denial stops the login. Example: SEND_SMS granted, READ_EXTERNAL_STORAGE granted and
     * WRITE_EXTERNAL_STORAGE denied still count as all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == mPermissionRequestCode) {
            boolean allGranted = true;
            for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                int result = grantResults[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                        || Manifest.permission.CHANGE_NETWORK_STATE.equals(permissions[i])) {
                    continue; //不检查SD卡写入和网络权限的授权结果
                }
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            try {
                if (allGranted) {
                    startUmcLogin(true);
                } else if (mResumed) {
                    showPromptDialog(getString(R.string.login_fail), getString(R.string.umc_login_lack_permission));
                } else {
                    mHasPendingPrompt = true;
                    mPendingTitleRes = R.string.login_fail;
                    mPendingMessageRes = R.string.umc_login_lack_permission;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        // Stores the checkbox state so onResume can restore it on the next visit.
        Preferences.getInstance().putBoolean("key_save_pw_state", mCbSavePassword.isChecked());
    }

    /**
     * The key listener is detached and the presenter unsubscribed before super.onDestroyView. The
     * stored password key is removed when the user left the save box unchecked.
     */
    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        mLoadingDialog.setOnKeyListener(null);
        if (!mCbSavePassword.isChecked()) {
            Preferences.getInstance().remove("key_save_password");
        }
        mPresenter.unsubscribe();
        super.onDestroyView();
    }
}
