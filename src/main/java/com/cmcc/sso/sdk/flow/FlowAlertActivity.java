/*
 * Shows a remaining-free-data warning screen built from a RemainFlowInfo passed in the launching
 * Intent. readFlowInfo picks a threshold of 0, 10 or 50 from whichever reminder fields are filled.
 * initViews then fills texts, the progress image and the history rows according to that threshold.
 * bindListeners makes the confirm button close the screen. onCreate must run these three steps in
 * this order, because initViews branches on threshold and bindListeners uses the button that
 * initViews looks up.
 */
package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;

public class FlowAlertActivity extends Activity {

    private RemainFlowInfo flowInfo;
    private Context context;

    private ImageView progressFront;
    private TextView totalFlowText;
    private Button confirmButton;
    private TextView remainFlowText, percentText, remindText, remind10Text,
            remind50Text, prompt50Text, prompt10Text;
    private RelativeLayout historyRemindLayout, warning10Layout, warning50Layout;
    /**
     * Stays 50 when none of the three reminder fields is filled, so that case renders like the 50%
     * warning.
     */
    private int threshold = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFlowInfo();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Priority is 0, then 10, then 50: with remind0 empty and remind10 filled, threshold becomes
     * 10 whatever remind50 holds.
     */
    private void readFlowInfo() {
        context = this;
        // flowInfo is used on the next line without a null check, so the launching Intent must
        // carry a RemainFlowInfo under "remainflowinfo".
        flowInfo = (RemainFlowInfo) getIntent().getSerializableExtra("remainflowinfo");
        if (!TextUtils.isEmpty(flowInfo.getRemind0())) {
            threshold = 0;
        } else if (!TextUtils.isEmpty(flowInfo.getRemind10())) {
            threshold = 10;
        } else if (!TextUtils.isEmpty(flowInfo.getRemind50())) {
            threshold = 50;
        }
    }

    private void initViews() {
        setContentView(R.layout.sso_layout_flowinfo_reminder);
        // On API 21 and above, makes the status bar transparent and lets the layout draw under it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(0);
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        progressFront = (ImageView) findViewById(R.id.progressorFront);
        totalFlowText = (TextView) findViewById(R.id.flow_number_total);
        totalFlowText.setText(getString(R.string.sso_string_flow_number_total));
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        confirmButton.setText(R.string.confirm);
        remainFlowText = (TextView) findViewById(R.id.number_remain);
        percentText = (TextView) findViewById(R.id.precentRemain);
        remindText = (TextView) findViewById(R.id.text_remind);
        historyRemindLayout = (RelativeLayout) findViewById(R.id.rl_history_remind);
        findViewById(R.id.divider);
        TextView recordRemindInfo = (TextView) findViewById(R.id.recordRemindInfo);
        recordRemindInfo.setText(R.string.sso_string_history_info);
        warning10Layout = (RelativeLayout) findViewById(R.id.ll_prompt_warning_percent10);
        warning50Layout = (RelativeLayout) findViewById(R.id.ll_prompt_waring_percent50);
        // At 50% there are no earlier warnings, so the history section is hidden entirely.
        if (threshold == 50) {
            remainFlowText.setText(getString(R.string.sso_string_flow_number_10gb));
            percentText.setText(getString(R.string._50));
            remindText.setText(getString(R.string.sso_string_free_flow_next_remind_at10));
            progressFront.setBackgroundResource(R.mipmap.dialog_frontground_50percent);
            historyRemindLayout.setVisibility(View.GONE);
        } else if (threshold == 10) {
            remainFlowText.setText(getString(R.string.sso_string_flow_number_2gb));
            percentText.setText(getString(R.string._10));
            remindText.setText(getString(R.string.sso_string_free_flow_next_remind_at0));
            progressFront.setBackgroundResource(R.mipmap.dialog_frontground_10percent);
            // Changes the layout rules on the percent label so that it is aligned to the parent's
            // left and to the right of the anchor view id_to_be_right_of.
            RelativeLayout.LayoutParams layoutPercent = (RelativeLayout.LayoutParams) percentText.getLayoutParams();
            layoutPercent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutPercent.addRule(RelativeLayout.RIGHT_OF, R.id.id_to_be_right_of);
            percentText.setLayoutParams(layoutPercent);
            // The current level is 10%, so the 10% history row is always hidden; the 50% row
            // appears only if a 50% reminder was recorded.
            warning10Layout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(flowInfo.getRemind50())) {
                warning50Layout.setVisibility(View.GONE);
            } else {
                remind50Text = (TextView) findViewById(R.id.remind50);
                prompt50Text = (TextView) findViewById(R.id.prompt50);
                remind50Text.setText(getString(R.string.sso_string_flow_precent_50_remind));
                prompt50Text.setText(flowInfo.getPrompt50());
            }
        } else if (threshold == 0) {
            remainFlowText.setText(getString(R.string.sso_string_flow_number_null));
            percentText.setText(getString(R.string._0));
            remindText.setText(getString(R.string.sso_string_free_flow_runout));
            RelativeLayout.LayoutParams layoutPercent = (RelativeLayout.LayoutParams) percentText.getLayoutParams();
            layoutPercent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutPercent.addRule(RelativeLayout.RIGHT_OF, R.id.id_to_be_right_of);
            percentText.setLayoutParams(layoutPercent);
            // At 0% no progress foreground is drawn.
            progressFront.setVisibility(View.GONE);
            // The history section stays visible if at least one earlier reminder exists; the
            // checks below then show or hide each row separately, each showing its prompt text
            // when present.
            if (TextUtils.isEmpty(flowInfo.getRemind10()) && TextUtils.isEmpty(flowInfo.getRemind50())) {
                historyRemindLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(flowInfo.getRemind50())) {
                remind50Text = (TextView) findViewById(R.id.remind50);
                prompt50Text = (TextView) findViewById(R.id.prompt50);
                remind50Text.setText(getString(R.string.sso_string_flow_precent_50_remind));
                prompt50Text.setText(flowInfo.getPrompt50());
            } else {
                warning50Layout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(flowInfo.getRemind10())) {
                remind10Text = (TextView) findViewById(R.id.remind10);
                prompt10Text = (TextView) findViewById(R.id.prompt10);
                remind10Text.setText(getString(R.string.sso_string_flow_precent_10_remind));
                prompt10Text.setText(flowInfo.getPrompt10());
            } else {
                warning10Layout.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
