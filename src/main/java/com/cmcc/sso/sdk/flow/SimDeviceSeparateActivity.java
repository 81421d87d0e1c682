/*
 * Shows a two-step unsubscribe screen and reports the result to a static listener once the screen
 * closes. onCreate reads the launch extras, styles the protocol text and wires four buttons. The
 * first layout offers waiting or quitting now, and quitting now swaps in a confirmation layout.
 * Confirming sends a type 4 authentication request with the saved number and random value; its
 * JSON reply becomes returnJson and decides which toast is shown. Each button records a choice
 * string, and onDestroy uploads a log with that choice and the final state before passing
 * returnJson to tokenCallback.
 */
package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.util.LogUtil;
import com.cmcc.sso.sdk.util.SsoServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class SimDeviceSeparateActivity extends Activity {
    static final String TAG = OrderFreeFlowActivity.class.getSimpleName();
    AuthnHelper authnHelper;
    Context context;
    String appId;
    String appKey;
    String msisdn;
    String rand;
    /**
     * Starts as the extras' state, or -1 if the extras lack it; the confirm reply overwrites it,
     * so the log sent from onDestroy carries the server's state.
     */
    int state;
    /**
     * Stays null until a button is tapped, so leaving the screen any other way logs a null choice.
     */
    String userChoice;
    private Button waitButton; //(点击“再想想”)
    private Button quitNowButton; //(点击“立即退订”)
    private TextView protocolText;
    private Button sureButton;
    private Button cancelButton;
    private  Dialog progressDialog;
    /**
     * Text for protocolText, Base64-decoded from the extras when that succeeds.
     */
    private String separateProtocol;
    private LinearLayout mainLayout;   //（点击“立即退订”前页面）
    /**
     * showConfirmLayout hides mainLayout and shows this one; nothing in the code switches them
     * back.
     */
    private LinearLayout confirmLayout; //(点击“立即退订”后二次确认layout)

    /**
     * Static, so it is shared by every instance of this screen; onDestroy hands it returnJson and
     * then clears it.
     */
    public static TokenListener tokenCallback; //保存外部的回调接口
    private String traceId;
    /**
     * Reply passed to tokenCallback on destroy. It is first parsed from the return_json extra,
     * then replaced by the confirm reply, and stays null if the extra does not parse.
     */
    JSONObject returnJson;
    private Bundle mArguments;
    /**
     * initData must run first because initView reads separateProtocol, and initListeners must
     * follow initView because it uses the buttons that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // A fresh bundle built only for the log upload; the mArguments field keeps the launch
        // extras.
        Bundle mArguments=new Bundle();
        mArguments.putInt("state", state);
        mArguments.putInt("hret", 1);
        mArguments.putString("msisdn", msisdn);
        mArguments.putString("FlowAuthnTraceid", traceId);
        mArguments.putString("userOperator",userChoice);
        mArguments.putString("businessType", "ShowFlowDeviceSeparatePage");
        // Runs on every destroy, whichever button closed the screen; the upload's reply is only
        // logged.
        SsoServiceProxy.getInstance(context).flowAuthnLogUpload(appId,appKey, 1, mArguments, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                LogUtil.info("flowAuthnLogUpload");
            }
        });
        // Both the listener and a reply must exist. Clearing the static field afterwards means a
        // listener is called at most once and is not kept after the screen is gone.
        if(tokenCallback!=null && returnJson!=null){
            tokenCallback.onGetTokenComplete(returnJson);
        }
        tokenCallback = null;
        super.onDestroy();
    }

    private void initData() {

        // The raw extra; it is replaced below by its decoded form when the same key holds
        // non-empty text.
        separateProtocol = getIntent().getStringExtra("separate_protocol");
        context = this;
        authnHelper = new AuthnHelper(getApplicationContext());
        // The launch extras must be present, because every value below is read from this bundle.
        mArguments = getIntent().getExtras();
        appId = mArguments.getString("appid");
        appKey = mArguments.getString("appkey");
        msisdn = mArguments.getString("msisdn");
        rand = mArguments.getString("rand");
        state = mArguments.getInt("state", -1);
        traceId = mArguments.getString("FlowAuthnTraceid");

        // A reply that is not valid JSON is only printed, which leaves returnJson null until the
        // confirm request returns.
        try {
            returnJson = new JSONObject(getIntent().getStringExtra("return_json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same key as the raw read above. A non-empty value is Base64-decoded into the platform's
        // default charset; if decoding throws, the raw text stays.
        final String separateProtocolBase64 = mArguments.getString("separate_protocol");
        if (!TextUtils.isEmpty(separateProtocolBase64)) {
            try {
                separateProtocol = new String(Base64.decode(separateProtocolBase64, Base64.NO_WRAP));
                LogUtil.debug("separateProtocol " + separateProtocolBase64);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sso_layout_sim_device_separate);
        // On API 21 and above the status bar turns transparent and the layout extends beneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        mainLayout = (LinearLayout) findViewById(R.id.ll_sso_sim_device_separate);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_sso_quit_flow_confirm);
        waitButton = (Button) findViewById(R.id.btn_sso_flow_quit_wait);
        quitNowButton = (Button) findViewById(R.id.btn_sso_flow_quit_now);
        protocolText = (TextView) findViewById(R.id.tv_sso_quit_flow_protocol);
        sureButton = (Button) findViewById(R.id.btn_sso_flow_quit_sure);
        cancelButton = (Button) findViewById(R.id.btn_sso_flow_quit_cancel);


        // Four resource phrases are each looked up in the protocol text, and only the first
        // occurrence of each is styled. Example: a phrase found at index 10 with length 4 gets
        // spans over characters 10 to 13, with the end index 14 exclusive.
        String protocolContent = separateProtocol;
        if (!TextUtils.isEmpty(protocolContent)) {
            LogUtil.debug("protocolContent " + protocolContent);
            SpannableStringBuilder styledText = new SpannableStringBuilder(protocolContent);
            int index_black = protocolContent.indexOf(getResources().getString(R.string.sso_string_flow_quit_this_whole_package));
            int length_black = getResources().getString(R.string.sso_string_flow_quit_this_whole_package).length();
            LogUtil.debug("wrap color index_black " + index_black + ", length " + length_black);
            // An index of -1 means the phrase is absent, so no span is added and no out-of-range
            // offsets are used.
            if (index_black != -1) {
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_black, index_black + length_black, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sso_remind_text_black)), index_black, index_black + length_black, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_black, index_black + length_black, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            int index_blue = protocolContent.indexOf(getResources().getString(R.string.sso_string_flow_quit));
            int length_blue = getResources().getString(R.string.sso_string_flow_quit).length();
            LogUtil.debug("wrap color index_blue " + index_blue + ", length " + length_blue);
            if (index_blue != -1) {
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_blue, index_blue + length_blue, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sso_color_flow_red)), index_blue, index_blue + length_blue, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_blue, index_blue + length_blue, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // AbsoluteSizeSpan without the dip flag measures in pixels, so this phrase is
                // drawn at 40 px.
                styledText.setSpan(new AbsoluteSizeSpan(40), index_blue, index_blue + length_blue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int index_black2 = protocolContent.indexOf(getResources().getString(R.string.sso_string_flow_quit_this_package));
            int length_black2 = getResources().getString(R.string.sso_string_flow_quit_this_package).length();
            LogUtil.debug("wrap color index_black2 " + index_black2 + ", length " + length_black2);
            if (index_black2 != -1) {
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_black2, index_black2 + length_black2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sso_remind_text_black)), index_black2, index_black2 + length_black2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new StyleSpan(Typeface.BOLD), index_black2, index_black2 + length_black2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new AbsoluteSizeSpan(40), index_black2, index_black2 + length_black2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The tip phrase is drawn gray at 36 px with no bold style.
            int templength = getResources().getString(R.string.sso_str_sim_device_separate_tip2).length();
            int index_gray = protocolContent.indexOf( getResources().getString(R.string.sso_str_sim_device_separate_tip2));
            int length_gray = templength;
            LogUtil.debug("wrap color length_gray " + index_gray + ", length " + length_gray);
            if (index_gray != -1) {
                styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sso_color_flow_gray)), index_gray, index_gray + length_gray, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new AbsoluteSizeSpan(36), index_gray, index_gray + length_gray, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
            protocolText.setText(styledText);
        }


    }

    private void initListeners() {

        // Waiting closes the screen without any request; the choice string is what onDestroy logs.
        waitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice = "userChoseThink";
                finish();


            }
        });
        // Quitting now only switches to the confirmation layout; the request is sent from the
        // confirm button.
        quitNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice = "userChoseContinue";
                showConfirmLayout();
            }
        });

        // Backing out of the confirmation closes the screen without a request.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice = "userChoseBack";
                finish();
            }
        });
        // Confirming shows a progress dialog, sends the type 4 request and closes the screen once
        // the reply arrives.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice ="userChoseUnsubscrible";
                showProgressDialog(context);
                authnHelper.freeDataAuthn(appId, appKey, msisdn, 4, rand, new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObject) {
                        dismissProgressDialog();
                        if (jsonObject != null) {
                            LogUtil.debug(TAG, jsonObject.toString());
                        }
                        // The reply replaces returnJson, so tokenCallback receives this response
                        // rather than the launch extra.
                        returnJson = jsonObject;
                        // A resultCode other than 102000 is only logged; the state value alone
                        // picks the toast.
                        int errorCode = jsonObject.optInt("resultCode");
                        if(errorCode != 102000){
                            LogUtil.debug("订购请求返回错误码 " + errorCode);
                        }
                        // optInt returns 0 when state is missing, which falls into the failure
                        // branch.
                        state = jsonObject.optInt("state");
                        LogUtil.debug("确认退订（机卡分离确认）");
                        // State 9 shows the success message; 10 and every other value show the
                        // failure message.
                        if(state == 9 ){
                            LogUtil.debug(getString(R.string.sso_str_operate_flow_success));
                            showToastAndFinish(getString(R.string.sso_str_operate_flow_success));

                        } else if(state == 10){
                            LogUtil.debug(getString(R.string.sso_str_operate_flow_failed));
                            showToastAndFinish(getString(R.string.sso_str_operate_flow_failed));
                        } else {
                            LogUtil.debug(getString(R.string.sso_str_operate_flow_failed));
                            showToastAndFinish(getString(R.string.sso_str_operate_flow_failed));
                        }
                        finish();
                    }
                });
            }
        });
    }

    final void showConfirmLayout(){
        mainLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Posts to the UI thread, so the toast and finish run there whichever thread the reply
     * callback arrives on.
     */
    private void showToastAndFinish(final String string) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void showProgressDialog(Context context) {
        // The dialog is built lazily. It can be cancelled with back but not by a touch outside it.
        if(progressDialog == null) {
            progressDialog = new Dialog(context, R.style.sso_style_dialog);
            progressDialog.setContentView(new ProgressBar(getApplicationContext()));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The field is cleared only after dismissing a showing dialog, so the next showProgressDialog
     * builds a new one; a dialog already cancelled with back is kept and reused.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
