/*
 * Shows the user's profile (avatar, name, phone, last login time) and lets the user change the
 * avatar, edit name or phone, save, or log out. Name and phone edits happen in the nested
 * EditorFragment, which is swapped into the fragment container and reports back through EventBus
 * messages tagged TITLE_WHAT, NAME_WHAT or PHONE_WHAT. The activity keeps the edited values in
 * userName and mobile until the save menu item sends them to the presenter, which answers through
 * the UserProfileView callbacks. Avatar picks go through PhotoPicker, and images larger than 200
 * pixels are cropped before upload.
 */
package mail139.launcher.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.evledex.pns.sdk.PushManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.UserInfoPresenter2;
import mail139.launcher.ui.fragments.BaseFragment;
import mail139.launcher.ui.fragments.ComfirmPlusDialogFragment;
import mail139.launcher.ui.fragments.ConfirmDialogFragment;
import mail139.launcher.ui.widgets.CircleCrop;
import mail139.launcher.ui.widgets.PhotoPicker;
import mail139.launcher.utils.AppSession;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.UserProfileView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户信息页面
 */
public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener,
        UserProfileView,
        ComfirmPlusDialogFragment.ConfirmCallback,
        PhotoPicker.Callback {
    protected ProgressDialog progressDialog;
    /**
     * Runs on the main thread's looper because it is created in onCreate; it turns delayed
     * messages into progress dialog show and hide calls.
     */
    protected Handler handler;

    /**
     * Message codes only for ProgressHandler; they never travel over EventBus.
     */
    private static final int MSG_SHOW_PROGRESS = 0x00;
    private static final int MSG_HIDE_PROGRESS = 0x01;

    /**
     * Tags in EventBusMessage.what that let the three subscriber methods tell title, name and
     * phone messages apart, since each of them receives every EventBusMessage posted.
     */
    private static final int TITLE_WHAT = 0x04b0;
    private static final int NAME_WHAT = 0x04b1;
    private static final int PHONE_WHAT = 0x04b2;

    /**
     * Both this and userInfo come from the launching intent; accountInfo is passed to every
     * presenter call and supplies the user number unbound from push on logout.
     */
    private AccountInfo accountInfo;
    private UserInfo userInfo;

    private PhotoPicker photoPicker;
    private UserInfoPresenter2 presenter;

    /**
     * A single instance is reused for both name and phone editing; onClick reconfigures it before
     * each show.
     */
    private EditorFragment editorFragment;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.app_bar_layout)
    protected ViewGroup mBarLayout;

    @BindView(R.id.action_bar_title)
    protected TextView mTvTitle;


    @BindView(R.id.rlyt_user_photo)
    protected ViewGroup mVgHeader;

    @BindView(R.id.img_user_icon)
    protected ImageView mIvHeader;

    @BindView(R.id.rlyt_name)
    protected ViewGroup mVgName;

    @BindView(R.id.tv_name_content)
    protected TextView mTvName;

    @BindView(R.id.rlyt_user_tel)
    protected ViewGroup mVgPhone;

    @BindView(R.id.tv_user_tel_content)
    protected TextView mTvPhone;

    @BindView(R.id.tv_last_login_content)
    protected TextView mTvLastLogin;

    @BindView(R.id.rlyt_exit)
    protected ViewGroup mVgExlogin;


    /**
     * Pending edits, seeded from userInfo in initData and changed by setName and setPhone;
     * saveChanges compares them with userInfo to decide whether anything needs sending.
     */
    private String userName = "";
    private String mobile = "";
    /**
     * When true, onBackPressed returns the current userInfo to the caller; set by a new avatar or
     * a successful profile save.
     */
    private boolean headerChanged = false;

    /**
     * The activity's presenter field is assigned only through setPresenter, so it must be set
     * before the following presenter.subscribe() call runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();

        presenter.subscribe();
    }

    /**
     * Must run before initViews, which reads userInfo and needs the handler and fragment ready for
     * later clicks.
     */
    private void initData() {
        editorFragment = new EditorFragment();

        photoPicker = new PhotoPicker(this, this);
        // This extra must be present: its fields are read on the next lines without a null check.
        userInfo = getIntent().getParcelableExtra("request_key_user_info");
        userName = userInfo.getUserName();
        mobile = userInfo.getMobile();
        accountInfo = getIntent().getParcelableExtra("request_key_account_info");
        //初始化presenter
        editorFragment.setPresenter(new UserInfoPresenter2(this));
        // Created here rather than at field declaration so it binds to the looper of the thread
        // running onCreate.
        handler = new ProgressHandler();
        headerChanged = false;
    }

    /**
     * Sets up the toolbar with a back arrow and an empty built-in title, because the visible title
     * is the separate mTvTitle view that EventBus messages change.
     */
    private void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //配置导航栏返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        actionBar.setTitle("");    //TOOL BAR 不显示标题

        bindUserInfo();

        mTvTitle.setText(R.string.title_user_info);

        //监听处理
        mVgHeader.setOnClickListener(this);
        mVgName.setOnClickListener(this);
        mVgPhone.setOnClickListener(this);
        mVgExlogin.setOnClickListener(this);

        //进度条
        progressDialog = new ProgressDialog(this);
        // The dialog can only be closed in code, through hideProgress.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.save_wait_hint));
    }

    /**
     * Refreshes every profile view from userInfo; called at start and again after a successful
     * save, when showUserInfo has replaced userInfo.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            mTvName.setText(userInfo.getUserName());
            mTvPhone.setText(userInfo.getMobile());
            long loginTime = userInfo.getLoginTime();
            // The login time is taken as epoch milliseconds and shown in the device's default time
            // zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mTvLastLogin.setText(formatter.format(new Date(loginTime)));
            // Loads the avatar URL through a circular crop, showing the launcher icon until the
            // image arrives.
            Glide.with(this)
                    .load(Uri.parse(userInfo.getHeaderUrl()))
                    .transform(new BitmapTransformation[]{new CircleCrop(this)})
                    .crossFade()
                    .placeholder(R.mipmap.ic_launcher)
                    .into(mIvHeader);
        }
    }

    /**
     * 在Activity可见时才接收消息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registration spans only the resumed state, so name and phone results from the editor are
        // handled only while this screen is in front.
        EventBus.getDefault().register(this);
    }

    /***
     * 在Activity暂停时不再接收消息
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.user_info_menu;
    }

    @Override
    public boolean onOptionsItemSelected(@org.jetbrains.annotations.NotNull MenuItem item) {
        // Anything other than the save item falls through to the base class, which also handles
        // the toolbar's back arrow.
        boolean bHandled = true;
        switch (item.getItemId()) {
            case R.id.save:
                saveChanges();
                break;
            default:
                bHandled = super.onOptionsItemSelected(item);
                break;
        }
        return bHandled;
    }

    private void saveChanges() {
        // Nothing is sent when both values still match userInfo; for example, opening the name
        // editor and committing the same text leaves userName equal to the stored name, so save
        // does nothing.
        if (!userName.equals(userInfo.getUserName()) || !mobile.equals(userInfo.getMobile())) {
            presenter.updateUserInfo(accountInfo, userInfo, userName, mobile);
            // The progress dialog appears only if no reply arrives within 1000 ms. showUserInfo
            // and showUpdateError remove this message.
            handler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@org.jetbrains.annotations.NotNull Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onClick(View view) {
        // For name and phone, the editor type and current text must be set before showEditor,
        // since the fragment reads them in its onResume.
        switch (view.getId()) {
            case R.id.rlyt_user_photo:
                photoPicker.show();
                break;
            case R.id.rlyt_name:
                editorType = EditorType.NAME;
                editorFragment.setEditorType(editorType);
                editorFragment.setText(mTvName.getText().toString());
                showEditor();
                break;
            case R.id.rlyt_user_tel:
                editorType = EditorType.PHONE;
                editorFragment.setEditorType(editorType);
                editorFragment.setText(mTvPhone.getText().toString());
                showEditor();
                break;
            case R.id.rlyt_exit:
                showExitDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Replaces whatever is in the fragment container with the editor and records the step on the
     * back stack, so the back button returns to the profile.
     */
    private void showEditor() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment, editorFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Removes the editor and immediately pops the back stack entry added by showEditor, which
     * restores the profile view.
     */
    private void hideEditor() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.remove(editorFragment);
        getSupportFragmentManager().popBackStackImmediate();
        ft.commit();
    }


    /**
     * The dialog's confirm button reaches onConfirm through the callback set here, which logs the
     * user out.
     */
    private void showExitDialog() {
        ComfirmPlusDialogFragment dialogFragment = new ComfirmPlusDialogFragment();
        Bundle bundle = new Bundle();
        String title = getString(R.string.label_exit_tip);
        String content = getString(R.string.label_exit_content);
        bundle.putString("title", title);
        bundle.putString("message", content);
        dialogFragment.setArguments(bundle);
        dialogFragment.setCallback(this);
        dialogFragment.show(getSupportFragmentManager(), "exitDialog");
    }

    /**
     * Clears the session, unbinds this user from push and removes the stored login, verification,
     * user and password entries before wiping cookies.
     */
    private void logout() {
        AppSession.getInstance().clear();
        PushManager.getInstance(getApplicationContext())
                .unBindUid(accountInfo.getUserNumber());
        Preferences.getInstance().remove("key_login_account_info");
        Preferences.getInstance().remove("key_md5_verify");
        Preferences.getInstance().remove("key_user_info");
        Preferences.getInstance().remove("key_save_password");

        //清除cookie
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later the asynchronous removal is used with no completion callback;
            // older versions use the synchronous call.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        //启动登陆
        Intent activity = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes the login screen start a fresh task, so no screen from
        // the signed-in session stays on the back stack.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();
        // The login intent is passed to letsGo under the key intent_intent rather than started
        // here.
        bundle.putParcelable("intent_intent", activity);
        letsGo(bundle);

    }

    @Override
    public void onConfirm() {
        logout();

    }

    /**
     * Cancelling or dismissing the exit dialog intentionally leaves the user signed in and changes
     * nothing.
     */
    @Override
    public void onCancel() {

    }

    public void onDialogDismiss() {

    }


    /**
     * A null uri means no image was picked, so nothing happens.
     */
    @Override
    public void onImagePicked(int requestCode, Uri uri) {
        if (uri == null)
            return;
        if (requestCode == PhotoPicker.REQUEST_CAMERA || requestCode == PhotoPicker.REQUEST_GALLERY) {
            //判断获取到的图片是否太大
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are read here, no pixels are decoded, so checking a large
            // photo costs little memory.
            options.inJustDecodeBounds = true;
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(uri);
                // If the stream cannot be opened the size is unknown, so the image goes to
                // cropping anyway.
                BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                Uri croppedPicUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        File.separator + createPhotoFileName()));
                photoPicker.cropPhoto(this, uri, croppedPicUri, 200, 200);
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Either side over 200 pixels sends the image to a 200 by 200 crop; for example 640 by
            // 480 is cropped, while 180 by 200 is uploaded as is.
            if (options.outHeight > 200 || options.outWidth > 200) {
                Uri croppedPicUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        File.separator + createPhotoFileName()));
                photoPicker.cropPhoto(this, uri, croppedPicUri, 200, 200);
            } else {
                presenter.uploadHeader(accountInfo, uri);
            }
        } else if (requestCode == PhotoPicker.REQUEST_CROP) {
            // A crop result is already at the target size, so it is uploaded without another size
            // check.
            presenter.uploadHeader(accountInfo, uri);
        }
    }

    /**
     * Names the crop output from the current time to the second, for example a name of the form
     * yyyy-MM-dd_HHmmss.PNG; the CHINA locale keeps the digits in ASCII.
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.CHINA);
        return dateFormat.format(date) + ".PNG";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets every permission result so it can continue a camera or gallery request
        // waiting on a permission.
        photoPicker.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the picker claims the result it is consumed here and the base class never sees it.
        if (photoPicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called with the presenter the activity uses for subscribe, saving, uploads and unsubscribe.
     */
    @Override
    public void setPresenter(@org.jetbrains.annotations.NotNull UserInfoPresenter2 presenter) {
        this.presenter = presenter;
    }


    @org.jetbrains.annotations.NotNull
    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Records the new header URL and sets headerChanged in both branches, so the caller still
     * receives the new avatar if the activity is finishing; only the image view load is skipped
     * then.
     */
    @Override
    public void setAvatar(String headerUrl, Uri uri) {
        headerChanged = true;
        if (!isFinishing()) {
            userInfo.setHeaderUrl(headerUrl);
            Glide.with(this)
                    .load(uri)
                    .crossFade()
                    .transform(new BitmapTransformation[]{new CircleCrop(this)})
                    .placeholder(R.mipmap.ic_launcher)
                    .into(mIvHeader);
        } else {
            userInfo.setHeaderUrl(headerUrl);
            Glide.with(this)
                    .load(uri);
        }
    }

    /**
     * Success reply to saveChanges: the returned profile replaces userInfo, so later saves compare
     * against the saved values.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        headerChanged = true;
        this.userInfo = userInfo;
        // Cancels the pending 1000 ms show message; if the dialog is already up, it is hidden 2000
        // ms later instead.
        handler.removeMessages(MSG_SHOW_PROGRESS);

        if (!isFinishing()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 2000);
            showPromptDialog(getString(R.string.prompt_prompt), getString(R.string.tip_save_user_info_success));
            bindUserInfo();
        }
    }

    /**
     * Failure reply: the pending show is cancelled and any visible progress dialog is closed at
     * once before the error is shown.
     */
    @Override
    public void showUpdateError(String code, String msg) {
        handler.removeMessages(MSG_SHOW_PROGRESS);
        hideProgress();
        showPromptDialog(getString(R.string.tip_title_update_user_info_failed), msg);
    }

    /**
     * Any earlier dialog with the errorDialog tag is removed in the same transaction, so at most
     * one prompt is on screen.
     */
    @Override
    public void showPromptDialog(String title, String msg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("errorDialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ConfirmDialogFragment df = new ConfirmDialogFragment();
        df.setTitle(title);
        df.setMessage(msg);
        df.show(ft, "errorDialog");
    }


    /**
     * Both checks make showing and hiding idempotent, so the delayed handler messages and direct
     * calls can overlap.
     */
    public void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Mirrors the type last given to the editor fragment in onClick.
     */
    private EditorType editorType = EditorType.NAME;

    public enum EditorType {
        NAME,
        PHONE,
    }


    /**
     * Updates the visible title from the editor's onResume and onPause messages; other message
     * tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTitle(EventBusMessage msg) {
        if (msg.getWhat() == TITLE_WHAT) {
            mTvTitle.setText(msg.getObj().toString());
        }
    }

    /**
     * Receives the committed name, shows it, and closes the editor; the value is sent only later
     * by saveChanges.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setName(EventBusMessage msg) {
        if (msg.getWhat() == NAME_WHAT) {
            userName = String.valueOf(msg.getObj());
            mTvName.setText(userName);
            hideEditor();
        }
    }

    /**
     * Same flow as setName for the phone number, which the editor has already checked with the
     * presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPhone(EventBusMessage msg) {
        if (msg.getWhat() == PHONE_WHAT) {
            mobile = String.valueOf(msg.getObj());
            mTvPhone.setText(mobile);
            hideEditor();
        }
    }

    /**
     * The caller gets RESULT_OK with the current userInfo only when an avatar or profile change
     * happened; otherwise no result is set.
     */
    @Override
    public void onBackPressed() {
        if (headerChanged) {
            Intent data = new Intent();
            data.putExtra("request_key_user_info", userInfo);
            setResult(RESULT_OK, data);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending show or hide message so none fires after the activity is gone, then
        // closes the dialog and detaches the presenter.
        handler.removeCallbacksAndMessages(null);
        hideProgress();
        presenter.unsubscribe();
        super.onDestroy();
    }

    /**
     * Single-field editor for either the name or the phone; the activity sets its type, starting
     * text and presenter before showing it, and it posts results back as EventBus messages.
     */
    public static class EditorFragment extends BaseFragment {
        @BindView(R.id.edit_user_name)
        public EditText mTvInput;

        /**
         * Used only for phone validation in savePhone; set by the activity in initData.
         */
        private UserInfoPresenter2 presenter;

        /**
         * Starting text copied into the input field on each onResume.
         */
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        private EditorType editorType = EditorType.NAME;

        public EditorType getEditorType() {
            return editorType;
        }

        public void setEditorType(EditorType editorType) {
            this.editorType = editorType;
        }

        public void setPresenter(UserInfoPresenter2 presenter) {
            this.presenter = presenter;
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.fragment_userinfo_editor;
        }

        @Override
        protected void initView(@org.jetbrains.annotations.NotNull View root) {
            setHasOptionsMenu(true);
            // The field is also looked up directly here, so mTvInput is set for onResume even
            // apart from the generated binding.
            mTvInput = (EditText) root.findViewById(R.id.edit_user_name);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each type posts its own toolbar title and sets its hint and keyboard type; the text
            // is preselected so typing replaces it.
            if (editorType == EditorType.NAME) {
                EventBusMessage eventM = new EventBusMessage(TITLE_WHAT);
                eventM.setObj(getString(R.string.user_name));
                EventBus.getDefault().post(eventM);
                mTvInput.setHint(R.string.save_name_hint);
                mTvInput.setText(text);
                mTvInput.setSelection(0, text.length());
                mTvInput.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (editorType == EditorType.PHONE) {
                EventBusMessage eventM = new EventBusMessage(TITLE_WHAT);
                eventM.setObj(getString(R.string.user_tel));
                EventBus.getDefault().post(eventM);
                mTvInput.setHint(R.string.save_phone_hint);
                mTvInput.setText(text);
                mTvInput.setSelection(0, text.length());
                mTvInput.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            mTvInput.requestFocus();
            InputMethodManager inputMgr = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The input is focused first so the forced soft keyboard opens on it.
            inputMgr.showSoftInput(mTvInput, InputMethodManager.SHOW_FORCED);
        }

        /**
         * Hides the keyboard and posts the profile title back, so leaving the editor restores the
         * activity's title.
         */
        @Override
        public void onPause() {
            super.onPause();
            InputMethodManager inputMgr = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(mTvInput.getWindowToken(), 0);

            EventBusMessage eventM = new EventBusMessage(TITLE_WHAT);
            eventM.setObj(getString(R.string.title_user_info));
            EventBus.getDefault().post(eventM);
        }

        @Override
        public void onCreateOptionsMenu(@org.jetbrains.annotations.NotNull Menu menu, @org.jetbrains.annotations.NotNull MenuInflater inflater) {
            // Clears items already in the menu before the base class builds it, so the editor's
            // commit item is not shown beside the activity's items.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        protected int getMenuRes() {
            return R.menu.commit_menu;
        }

        /**
         * The commit item saves according to the editor type; other items go to the base class.
         */
        @Override
        public boolean onOptionsItemSelected(@org.jetbrains.annotations.NotNull MenuItem item) {
            boolean bHandle = true;
            switch (item.getItemId()) {
                case R.id.commit:
                    if (editorType == EditorType.NAME) {
                        saveName();
                    } else if (editorType == EditorType.PHONE) {
                        savePhone();
                    }
                    break;
                default:
                    bHandle = super.onOptionsItemSelected(item);
                    break;
            }
            return bHandle;

        }

        private void saveName() {
            String HeaderName = mTvInput.getText().toString();
            // Only empty text is refused; a name of only spaces is not empty and is posted.
            if (TextUtils.isEmpty(HeaderName)) {
                showMessage(getString(R.string.save_name_hint));
            } else {
                // Hides the keyboard before posting, since the activity's setName removes this
                // fragment.
                InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(mTvInput.getWindowToken(), 0);
                EventBusMessage eventM = new EventBusMessage(NAME_WHAT);
                eventM.setObj(HeaderName);
                EventBus.getDefault().post(eventM);
            }
        }

        private void savePhone() {
            String phone = mTvInput.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                showMessage(getString(R.string.save_phone_hint));
            } else if (presenter.isValidInput(phone)) {
                InputMethodManager inputMgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(mTvInput.getWindowToken(), 0);
                EventBusMessage eventM = new EventBusMessage(PHONE_WHAT);
                eventM.setObj(phone);
                EventBus.getDefault().post(eventM);
            } else {
                showMessage(getString(R.string.prompt_input_correct_phone));
            }
        }


        @Override
        protected void showMessage(@org.jetbrains.annotations.NotNull String message) {
            showErrorDialog(getResources().getString(R.string.prompt_prompt), message);
        }


        /**
         * Uses the child fragment manager, so the prompt belongs to this fragment; an earlier
         * prompt with the same tag is replaced.
         */
        public void showErrorDialog(String title, String msg) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = getChildFragmentManager().findFragmentByTag("errorDialog");
            if (fragment != null) {
                ft.remove(fragment);
            }
            ConfirmDialogFragment df = new ConfirmDialogFragment();
            df.setTitle(title);
            df.setMessage(msg);
            df.show(ft, "errorDialog");
        }
    }

    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored.
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    showProgress();
                    break;

                case MSG_HIDE_PROGRESS:
                    hideProgress();
                    break;

                default:
                    break;
            }
        }
    }

}
