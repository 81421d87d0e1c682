package com.cmcc.sso.sdk.securitycode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the security code of the signed-in account. CARRYINFO is the token result of
 * AuthnHelper.openSecurityCodeActivity (passid, token); the code is sent with operateSecurityCode
 * ("set"), and its result goes to the listener the proxy was given, then the page closes.
 */
public class SsoSecurityCodeActivity extends Activity {

    /** The caller's listener, handed on by SsoServiceProxy.openSecurityCodeActivity. */
    public static TokenListener tokenCallback;

    private String passid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_layout_security_code);
        try {
            passid = new JSONObject(getIntent().getStringExtra("CARRYINFO")).optString("passid");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_sso_security_account)).setText(passid);
        final EditText codeText = (EditText) findViewById(R.id.et_sso_security_code);
        findViewById(R.id.btn_sso_security_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AuthnHelper(getApplicationContext()).operateSecurityCode(AuthnHelper.APPID,
                        AuthnHelper.APPKEY, passid, codeText.getText().toString(), "set", new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject jsonobj) {
                                if (tokenCallback != null) {
                                    tokenCallback.onGetTokenComplete(jsonobj);
                                    tokenCallback = null;
                                }
                                finish();
                            }
                        });
            }
        });
    }
}
