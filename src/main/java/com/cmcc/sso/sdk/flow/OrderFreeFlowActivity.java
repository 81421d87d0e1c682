/*
 * Reads the order request's details from the starting intent, shows the offer with the number and
 * subscription time, then waits for one of two buttons. Both buttons end in finish, and the shared
 * fields state, userChoice and returnJson record what happened for onDestroy to report and hand
 * on. Leaving by the back key sets no userChoice, so null is logged, and the listener gets the
 * intent's return_json unchanged.
 */
package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.util.LogUtil;
import com.cmcc.sso.sdk.util.SsoServiceProxy;
import com.cmcc.sso.sdk.util.UserPreferenceFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers the free-data plan (status 4, "can order"). Ordering calls freeDataAuthn with action 2: state 7
 * is success, anything else failure. "Not now" with the box ticked stores the refusal under the key
 * that AuthnHelper reads, so the offer is not shown again on this device. As in
 * SimDeviceSeparateActivity, the outcome goes to tokenCallback when the activity is destroyed.
 */
public class OrderFreeFlowActivity extends Activity {

    static final String TAG = OrderFreeFlowActivity.class.getSimpleName();
    public static final int FLOWACTION_ORDER = 2;
    public static final int STATE_ORDER_SUCCESS = 7;

    /** The caller's listener, set by AuthnHelper before the start. */
    public static TokenListener tokenCallback;

    /**
     * Copied from the intent in onCreate; imeis also forms the refusal key, and traceId ties the
     * log upload to this request.
     */
    String appId, appKey, msisdn, rand, imeis, traceId, protocol;
    int state;
    String userChoice;
    JSONObject returnJson;
    private CheckBox noRemindBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appId = intent.getStringExtra("appid");
        appKey = intent.getStringExtra("appkey");
        msisdn = intent.getStringExtra("msisdn");
        rand = intent.getStringExtra("rand");
        imeis = intent.getStringExtra("IMEIS");
        traceId = intent.getStringExtra("FlowAuthnTraceid");
        // Set to -1 when the intent carries no state; it stays the logged state unless an order
        // reply replaces it.
        state = intent.getIntExtra("state", -1);
        protocol = intent.getStringExtra("separate_protocol");
        // The protocol text arrives Base64-encoded and is decoded once here, so the protocol
        // screen gets plain text; an empty or missing extra is left as it is.
        if (!TextUtils.isEmpty(protocol)) {
            protocol = new String(Base64.decode(protocol, Base64.NO_WRAP));
        }
        // A missing or malformed return_json leaves returnJson null, so onDestroy skips the
        // listener unless an order reply arrives.
        try {
            returnJson = new JSONObject(intent.getStringExtra("return_json"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sso_layout_order_free_flow);
        ((TextView) findViewById(R.id.tv_sso_order_flow_tip)).setText(
                getString(R.string.sso_str_order_flow_tip, msisdn, intent.getStringExtra("subTime")));
        noRemindBox = (CheckBox) findViewById(R.id.cb_sso_order_flow_no_remind);
        findViewById(R.id.tv_sso_order_flow_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderFreeFlowActivity.this, FreeFlowProtocolActivity.class)
                        .putExtra(FreeFlowProtocolActivity.NEXT_PROTOCOL_EXTRA, protocol));
            }
        });
        findViewById(R.id.btn_sso_order_flow_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The later choice is overwritten when the box is ticked; the flag key joins the
                // prefix, a space and imeis, and changing that form breaks the check that reads
                // it.
                userChoice = "userChoseLater";
                if (noRemindBox.isChecked()) {
                    userChoice = "userChooseNotShowAgain";
                    UserPreferenceFlags.putBoolean(getApplicationContext(),
                            "FLOW_USER_REFUSE_ORDER__" + " " + imeis, true);
                }
                finish();
            }
        });
        findViewById(R.id.btn_sso_order_flow_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice = "userChoseOrder";
                // Disabled so that a second tap cannot start a second order while the first is
                // pending; it is never re-enabled, since either reply ends the screen.
                v.setEnabled(false);
                new AuthnHelper(getApplicationContext()).freeDataAuthn(appId, appKey, msisdn,
                        FLOWACTION_ORDER, rand, new TokenListener() {
                            @Override
                            public void onGetTokenComplete(final JSONObject jsonObject) {
                                // The reply replaces returnJson, so the listener receives the
                                // order result rather than the original JSON; state becomes 0 when
                                // the reply has no state field.
                                LogUtil.debug(TAG, jsonObject.toString());
                                returnJson = jsonObject;
                                state = jsonObject.optInt("state");
                                // The toast and finish run on the UI thread through runOnUiThread,
                                // whichever thread delivers the reply.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), state == STATE_ORDER_SUCCESS
                                                ? R.string.sso_str_operate_flow_success
                                                : R.string.sso_str_operate_flow_failed, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The log bundle is built from the fields as they stand at destroy time, and the upload's
        // own result is only logged.
        Bundle log = new Bundle();
        log.putInt("state", state);
        log.putString("msisdn", msisdn);
        log.putString("FlowAuthnTraceid", traceId);
        log.putString("userOperator", userChoice);
        log.putString("businessType", "ShowFlowOrderPage");
        SsoServiceProxy.getInstance(getApplicationContext()).flowAuthnLogUpload(appId, appKey, 1, log,
                new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObject) {
                        LogUtil.info("flowAuthnLogUpload");
                    }
                });
        // Skipped when no listener was set or no JSON is known; the static listener is then
        // cleared either way, so a later start cannot reuse it.
        if (tokenCallback != null && returnJson != null) {
            tokenCallback.onGetTokenComplete(returnJson);
        }
        tokenCallback = null;
        super.onDestroy();
    }
}
