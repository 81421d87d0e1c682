/*
 * Displays the free-data protocol text in a full-screen, titleless screen. The text comes from the
 * NEXT_PROTOCOL_EXTRA Intent extra, and the close icon finishes the activity.
 */
package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;

public class FreeFlowProtocolActivity extends Activity {

    /**
     * Public so that callers can use it as the extra key when starting this activity.
     */
    public static String NEXT_PROTOCOL_EXTRA = "next_protocol";

    private TextView protocolText;
    private ImageView closeIcon;
    private String nextProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextProtocol = getIntent().getStringExtra(NEXT_PROTOCOL_EXTRA);
        initViews();
    }

    private void initViews() {
        // Android requires window features to be requested before setContentView; the order of
        // these two calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sso_layout_free_data_protocol);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(0);
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        protocolText = (TextView) findViewById(R.id.tv_sso_flow_next_protocol);
        // A null or empty extra keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(nextProtocol)) {
            protocolText.setText(nextProtocol);
        }
        closeIcon = (ImageView) findViewById(R.id.iv_close_protocol);
        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
