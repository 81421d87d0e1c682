/*
 * Displays a contact card passed in as a VcardInfo extra. Each non-empty field is shown in its
 * row, and rows with no value are hidden. Tapping a field records its text in selectedText and
 * opens a LinkmanPopupWindow whose menu depends on the kind of field: copy only, call or copy,
 * mail or copy, or open or copy. The save button offers to create a new contact or add to an
 * existing one. Every outgoing action is wrapped as an Intent under "intent_intent" and passed to
 * letsGo.
 */
package mail139.launcher.ui.activitys;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.VcardInfo;
import mail139.launcher.ui.widgets.LinkmanPopupWindow;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.PermissionUtils;

import org.jetbrains.annotations.NotNull;

public class CardActicity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used to tell the CALL_PHONE permission result apart in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PERMISSION = 1201;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.action_bar_title)
    protected TextView mTvTitle;
    @BindView(R.id.textview_card_linkman)
    protected TextView linkMan;
    @BindView(R.id.rlyt_org)
    protected RelativeLayout rlyt_org;
    @BindView(R.id.rlyt_title)
    protected RelativeLayout rlyt_title;
    @BindView(R.id.rlyt_telphone)
    protected RelativeLayout rlyt_telphone;
    @BindView(R.id.rlyt_fax)
    protected RelativeLayout rlyt_fax;
    @BindView(R.id.rlyt_telwork)
    protected RelativeLayout rlyt_telwork;
    @BindView(R.id.rlyt_telhome)
    protected RelativeLayout rlyt_telhome;
    @BindView(R.id.rlyt_mail)
    protected RelativeLayout rlyt_mail;
    @BindView(R.id.rlyt_address)
    protected RelativeLayout rlyt_address;
    @BindView(R.id.rlyt_homepage)
    protected RelativeLayout rlyt_homepage;
    @BindView(R.id.textview_org)
    protected TextView tv_org;
    @BindView(R.id.textview_title)
    protected TextView tv_title;
    @BindView(R.id.textview_telphone)
    protected TextView tv_telphone;
    @BindView(R.id.textview_fax)
    protected TextView tv_fax;
    @BindView(R.id.textview_telwork)
    protected TextView tv_telwork;
    @BindView(R.id.textview_telhome)
    protected TextView tv_telhome;
    @BindView(R.id.textview_mail_address)
    protected TextView tv_mail;
    @BindView(R.id.textview_address)
    protected TextView tv_address;
    @BindView(R.id.textview_homepage)
    protected TextView tv_homepage;
    @BindView(R.id.btn_save_vcard)
    protected Button save_btn;
    /**
     * Replaced in onCreate by the intent extra, so this default object is not what the screen
     * shows; if the extra is absent the field becomes null.
     */
    private VcardInfo vcardInfo = new VcardInfo();
    private AccountInfo accountInfo;

    /**
     * Menu labels are filled once by initMenuItems. Their order decides which item maps to btn1
     * and which to btn2 in the listeners below.
     */
    private List<String> saveMenuItems = new ArrayList<>();
    private List<String> phoneMenuItems = new ArrayList<>();
    private List<String> mailMenuItems = new ArrayList<>();
    private List<String> homepageMenuItems = new ArrayList<>();
    private List<String> copyMenuItems = new ArrayList<>();

    /**
     * Holds only the most recently shown popup; each listener dismisses this instance.
     */
    private LinkmanPopupWindow popupWindow;
    /**
     * Text of the last tapped field. It is kept as a field because the call may only happen later,
     * after the permission result arrives.
     */
    private String selectedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        vcardInfo = (VcardInfo) intent.getSerializableExtra("vcard");
        // The account is passed on to the send-mail and web screens opened from here.
        accountInfo = intent.getParcelableExtra("request_key_account_info");
        initViews();
        // The bound views must exist before this point, since fillVcardData writes into them.
        fillVcardData();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_card_layout;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private void initViews() {

        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        bar.setTitle("");

        mTvTitle.setText(R.string.cx_card_title);

        tv_org.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_telphone.setOnClickListener(this);
        tv_fax.setOnClickListener(this);
        tv_telwork.setOnClickListener(this);
        tv_telhome.setOnClickListener(this);
        tv_mail.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_homepage.setOnClickListener(this);
        save_btn.setOnClickListener(this);
    }

    private void fillVcardData() {
        // Menus are built even when there is no card, so the popup lists are never empty.
        initMenuItems();
        if (vcardInfo != null) {
            if (!TextUtils.isEmpty(vcardInfo.getName()))
                linkMan.setText(vcardInfo.getName());
            else
                linkMan.setText(" ");

            setOptionalField(vcardInfo.getOrg(), tv_org, rlyt_org);
            setOptionalField(vcardInfo.getTitle(), tv_title, rlyt_title);
            setOptionalField(vcardInfo.getTelPhone(), tv_telphone, rlyt_telphone);
            setOptionalField(vcardInfo.getFax(), tv_fax, rlyt_fax);
            setOptionalField(vcardInfo.getTelWork(), tv_telwork, rlyt_telwork);
            setOptionalField(vcardInfo.getTelHome(), tv_telhome, rlyt_telhome);
            setOptionalField(vcardInfo.getEmail(), tv_mail, rlyt_mail);
            setOptionalField(vcardInfo.getAddress(), tv_address, rlyt_address);
            setOptionalField(vcardInfo.getHomepage(), tv_homepage, rlyt_homepage);
        }

    }

    /**
     * 信息文本不为空时显示在对应的TextView中，为空时隐藏对应的布局
     *
     * @param fieldValue       需要展示的信息文本
     * @param infoTextView     显示数据
     * @param infoLinearLayout 文本为空时隐藏的布局
     */

    private void setOptionalField(String fieldValue, TextView infoTextView, RelativeLayout infoLinearLayout) {
        // Null and empty values both hide the row. Rows are only ever hidden here, never made
        // visible again.
        if (!TextUtils.isEmpty(fieldValue))
            infoTextView.setText(fieldValue);
        else
            infoLinearLayout.setVisibility(View.GONE);
    }


    private void initMenuItems() {
        // The first label in each list matches btn1 and the second matches btn2 in the listener
        // for that menu.
        saveMenuItems.add(getString(R.string.cx_creat_new_linkman));
        saveMenuItems.add(getString(R.string.cx_add_linkman));

        phoneMenuItems.add(getString(R.string.cx_call));
        phoneMenuItems.add(getString(R.string.cx_copy));

        mailMenuItems.add(getString(R.string.sent_mail_use139));
        mailMenuItems.add(getString(R.string.cx_copy));

        // The copy-only menu has a single item, which copyClickListener handles as R.id.btn.
        copyMenuItems.add(getString(R.string.cx_copy));

        homepageMenuItems.add(getString(R.string.goto_homepage));
        homepageMenuItems.add(getString(R.string.cx_copy));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_org:
                // Organisation, title and address only offer copying.
                selectedText = tv_org.getText().toString();
                showPopup(copyMenuItems, copyClickListener);
                break;
            case R.id.textview_title:
                selectedText = tv_title.getText().toString();
                showPopup(copyMenuItems, copyClickListener);
                break;
            case R.id.textview_telphone:
                selectedText = tv_telphone.getText().toString();
                showPopup(phoneMenuItems, phoneClickListener);
                break;
            case R.id.textview_fax:
                // Fax shares the phone menu, so choosing call dials the fax number.
                selectedText = tv_fax.getText().toString();
                showPopup(phoneMenuItems, phoneClickListener);
                break;
            case R.id.textview_telwork:
                selectedText = tv_telwork.getText().toString();
                showPopup(phoneMenuItems, phoneClickListener);
                break;
            case R.id.textview_telhome:
                selectedText = tv_telhome.getText().toString();
                showPopup(phoneMenuItems, phoneClickListener);
                break;
            case R.id.textview_mail_address:
                selectedText = tv_mail.getText().toString();
                showPopup(mailMenuItems, mailClickListener);
                break;
            case R.id.textview_address:
                selectedText = tv_address.getText().toString();
                showPopup(copyMenuItems, copyClickListener);
                break;
            case R.id.textview_homepage:
                selectedText = tv_homepage.getText().toString();
                showPopup(homepageMenuItems, homepageClickListener);
                break;
            case R.id.btn_save_vcard:
                // Saving works on the whole card, so selectedText is left untouched here.
                showPopup(saveMenuItems, saveClickListener);
            default:
                break;
        }
    }

    private void showPopup(List<String> menuItems, View.OnClickListener onItemClickListener) {
        // A new popup is built on every tap and replaces the reference to the previous one.
        popupWindow = new LinkmanPopupWindow(this, menuItems, onItemClickListener);
        popupWindow.showAtLocation(
                findViewById(R.id.main_view),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // If permission is denied or the result array is empty, the call is dropped without
            // any message.
            if (grantResults != null && grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Dials the number stored in selectedText when the phone menu was tapped, before
                // the permission dialog appeared.
                Intent newIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedText));
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent_intent", newIntent);
                letsGo(bundle);
            }
        } else {
            // Other request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn1:
                    // btn1 is "create new contact" and btn2 is "add to existing contact",
                    // following the order in saveMenuItems.
                    insertNewContact(vcardInfo);
                    break;
                case R.id.btn2:
                    editExistingContact(vcardInfo);
                    break;
                case R.id.btn_cancel:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener mailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn1:
                    openSendMail(selectedText);
                    break;
                case R.id.btn2:
                    copyToClipboard(selectedText);
                    break;
                case R.id.btn_cancel:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener homepageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn1:
                    openHomepage(selectedText);
                    break;
                case R.id.btn2:
                    copyToClipboard(selectedText);
                    break;
                case R.id.btn_cancel:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn1:
                    // Where runtime permissions apply and CALL_PHONE is not granted yet, this only
                    // requests it. The call itself then happens in onRequestPermissionsResult.
                    if (PermissionUtils.isRuntimePermissionRequired()
                            && PermissionUtils.isPermissionDenied(CardActicity.this, Manifest.permission.CALL_PHONE))
                        PermissionUtils.requestPermissions(CardActicity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
                    else {
                        // ACTION_CALL places the call directly instead of just opening the dialer,
                        // which is why it needs CALL_PHONE.
                        Intent newIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedText));
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_intent", newIntent);
                        letsGo(bundle);
                    }
                    break;
                case R.id.btn2:
                    copyToClipboard(selectedText);
                    break;
                case R.id.btn_cancel:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                // Single-item menu, so only R.id.btn is handled here.
                case R.id.btn:
                    copyToClipboard(selectedText);
                    break;
            }
        }
    };

    private void insertNewContact(VcardInfo vcardInfo) {
        // ACTION_INSERT on the contacts provider asks the contacts app to open an editor for a new
        // contact.
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        putVcardExtras(intent, vcardInfo);
    }

    public void editExistingContact(VcardInfo vcardInfo) {
        // ACTION_INSERT_OR_EDIT lets the user choose an existing contact to add the card's data
        // to, or create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        putVcardExtras(intent, vcardInfo);
    }

    /**
     * Copies name, company, job title, the three phone numbers and email into the standard
     * contact-insert extras. Empty values are left out. Fax, address and homepage are not passed
     * on.
     */
    private void putVcardExtras(Intent intent, VcardInfo vcardInfo) {
        if (!TextUtils.isEmpty(vcardInfo.getName())) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, vcardInfo.getName());
        }

        if (!TextUtils.isEmpty(vcardInfo.getOrg())) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, vcardInfo.getOrg());
        }

        if (!TextUtils.isEmpty(vcardInfo.getTitle())) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, vcardInfo.getTitle());
        }

        if (!TextUtils.isEmpty(vcardInfo.getTelPhone())) {
            Logger.debug("test", "add telphone");
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, vcardInfo.getTelPhone());
        }
        if (!TextUtils.isEmpty(vcardInfo.getTelWork())) {
            // Work and home numbers fill the second and third phone slots, after the mobile
            // number.
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, vcardInfo.getTelWork());
        }
        if (!TextUtils.isEmpty(vcardInfo.getTelHome())) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, vcardInfo.getTelHome());
        }

        if (!TextUtils.isEmpty(vcardInfo.getEmail())) {
            Logger.debug("test", "add email");
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, vcardInfo.getEmail());
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void copyToClipboard(String str) {
        ClipboardManager cm =  (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard with the plain text and confirms with a message.
        cm.setText(str);
        showMessage(getString(R.string.tip_has_copied));
    }

    private void openSendMail(String email) {
        Intent intent = new Intent(this, SendMailActivity.class);
        // The cast picks the Parcelable putExtra overload for the account.
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        intent.putExtra("request_key_email", email);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void openHomepage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("request_key_url", url);
        // Set to false explicitly so the title bar stays visible; openWebPage would otherwise
        // default to hiding it.
        bundle.putBoolean("request_key_hide_bar", false);
        bundle.putString("request_key_title", getString(R.string.cx_vcard_homepage));
        openWebPage(bundle);
    }

    private void openWebPage(Bundle webBundle) {
        String url = webBundle.getString("request_key_url");
        String title = webBundle.getString("request_key_title");
        // Defaults to true, so callers that leave out the key get a web page with no title bar.
        boolean hideTitle = webBundle.getBoolean("request_key_hide_bar", true);
        Intent intent = new Intent(this, CustomWebActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        intent.putExtra("HideTitleBar", hideTitle);
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }
}
