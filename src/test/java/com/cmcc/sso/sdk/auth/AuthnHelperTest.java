/*
 * Runs AuthnHelper's sign-in, security-code and free-data jobs against SsoServiceProxy, with the
 * SIM, permissions and notifications set through Robolectric shadows. Every callback goes through
 * the one TokenListener into results. last() idles the main looper before taking the newest
 * result, so a result posted to the main thread arrives first. SMS codes are read back from the
 * newest notification's text, and simWithNumber makes a ready SIM whose line number can be read. A
 * job that opens a screen is followed by building that activity from the started Intent, acting on
 * it, and checking the result it reports.
 */
package com.cmcc.sso.sdk.auth;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.flow.FlowAlertActivity;
import com.cmcc.sso.sdk.flow.LoadFlowOrderActivity;
import com.cmcc.sso.sdk.flow.OrderFreeFlowActivity;
import com.cmcc.sso.sdk.flow.RemainFlowInfo;
import com.cmcc.sso.sdk.flow.SimDeviceSeparateActivity;
import com.cmcc.sso.sdk.securitycode.SsoSecurityCodeActivity;
import com.cmcc.sso.sdk.util.SpUtils;
import com.cmcc.sso.sdk.util.SsoServiceProxy;
import com.cmcc.sso.sdk.util.a;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in SDK's jobs through AuthnHelper, answered by the SsoServiceProxy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthnHelperTest {

    /**
     * Passed unchanged to every call.
     */
    private static final String APP_ID = "300011", APP_KEY = "key";
    private Application app;
    private AuthnHelper helper;
    /**
     * Holds results in arrival order. JUnit makes a new test instance for each method, so the list
     * starts empty in every test; it is cleared by hand where only later results matter.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private final TokenListener collect = new TokenListener() {
        @Override
        public void onGetTokenComplete(JSONObject jsonobj) {
            results.add(jsonobj);
        }
    };

    @Before
    public void setUp() {
        a.a(null); // what the login presenters do when they go: the next call makes a fresh proxy
        app = RuntimeEnvironment.getApplication();
        helper = new AuthnHelper(app);
    }

    /**
     * With no result yet, get(-1) throws and the test fails.
     */
    private JSONObject last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private String smsCode() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> sms = shadowOf(manager).getAllNotifications();
        // Takes the first run of six digits in the newest notification; for example, "code 482913,
        // valid 5 min" gives "482913".
        Matcher code = Pattern.compile("\\d{6}").matcher(sms.get(sms.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(code.find());
        return code.group();
    }

    private void simWithNumber(String number) {
        // Both phone permissions are granted so that the number can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number(number);
    }

    @Test
    public void smsCodeThenTokenForThatNumber() {
        helper.getSmsCode(APP_ID, APP_KEY, "13800138000", "3", collect);
        assertEquals(102000, last().optInt("resultCode"));
        String code = smsCode();

        // The code goes back together with the same number it was sent to.
        helper.getAccessTokenByCondition(APP_ID, APP_KEY, 3, "13800138000", code, collect);
        JSONObject login = last();
        assertEquals(102000, login.optInt("resultCode"));
        assertEquals("13800138000", login.optString("passid"));
        // checkToken gives the number a token was issued for.
        assertEquals("13800138000", SsoServiceProxy.checkToken(login.optString("token")));

        // a code is good once
        helper.getAccessTokenByCondition(APP_ID, APP_KEY, 3, "13800138000", code, collect);
        assertEquals(SsoServiceProxy.BAD_CODE, last().optInt("resultCode"));
    }

    @Test
    public void accountAndPasswordToken() {
        // The account is registered only after its SMS code has been checked, with "secret1" as
        // its password.
        helper.getSmsCode(APP_ID, APP_KEY, "13700137000", "3", collect);
        helper.checkSmsCode(APP_ID, APP_KEY, "13700137000", smsCode(), "3", collect);
        helper.registerUser(APP_ID, APP_KEY, "13700137000", "secret1", null, collect);
        assertEquals(102000, last().optInt("resultCode"));

        // The same call with type 2 takes the password in place of a code, and a wrong password
        // gives BAD_ACCOUNT.
        helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13700137000", "wrong1", collect);
        assertEquals(SsoServiceProxy.BAD_ACCOUNT, last().optInt("resultCode"));
        helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13700137000", "secret1", collect);
        JSONObject login = last();
        assertEquals(102000, login.optInt("resultCode"));
        assertEquals("13700137000", SsoServiceProxy.checkToken(login.optString("token")));
    }

    @Test
    public void simInfoThenTokenForTheSimNumber() {
        helper.getSimInfo(APP_ID, APP_KEY, collect);
        // Before simWithNumber there is no ready SIM, so NO_SIM comes back.
        assertEquals(SsoServiceProxy.NO_SIM, last().optInt("resultCode"));

        simWithNumber("+8613900139000");
        helper.getSimInfo(APP_ID, APP_KEY, collect);
        JSONObject info = last();
        assertEquals(102000, info.optInt("resultCode"));
        // The SIM id is read as a string that defaults to "0"; Integer.valueOf throws on any
        // non-numeric value.
        helper.getAccessTokenBySimId(APP_ID, APP_KEY, Integer.valueOf(info.optString("defaultDataSimId", "0")), collect);
        JSONObject login = last();
        assertEquals(102000, login.optInt("resultCode"));
        // The line number was set with its +86 prefix, but the passid is the bare 11-digit number.
        assertEquals("13900139000", login.optString("passid"));
        assertEquals("13900139000", SsoServiceProxy.checkToken(login.optString("token")));
    }

    @Test
    public void securityCodePageSetsTheCodeOfTheSignedInAccount() {
        simWithNumber("13200132000");
        helper.getAccessTokenBySimId(APP_ID, APP_KEY, -1, collect);
        helper.openSecurityCodeActivity(APP_ID, APP_KEY, "sign", collect);
        // The page is started through the main looper, so the looper is idled before the started
        // Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SsoSecurityCodeActivity.class.getName(), started.getComponent().getClassName());
        // Clearing drops the sign-in result, so last() below can only return the page's result.
        results.clear();

        SsoSecurityCodeActivity page = Robolectric.buildActivity(SsoSecurityCodeActivity.class, started).setup().get();
        // The page shows the number of the account that signed in above.
        assertEquals("13200132000", ((TextView) page.findViewById(R.id.tv_sso_security_account)).getText().toString());
        ((TextView) page.findViewById(R.id.et_sso_security_code)).setText("246810");
        page.findViewById(R.id.btn_sso_security_confirm).performClick();
        assertEquals(102000, last().optInt("resultCode"));
        assertTrue(page.isFinishing());
        // Checking the same code through the helper confirms that the page stored it.
        helper.operateSecurityCode(APP_ID, APP_KEY, "13200132000", "246810", "check", collect);
        assertEquals(102000, last().optInt("resultCode"));
    }

    @Test
    public void freeDataStatusOpensTheOrderScreenAndTheOrderTakes() {
        simWithNumber("13600136000");
        helper.freeDataAuthn(APP_ID, APP_KEY, collect);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderFreeFlowActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(results.isEmpty()); // the screen answers the caller

        ActivityController<OrderFreeFlowActivity> order = Robolectric.buildActivity(OrderFreeFlowActivity.class, started).setup();
        // The button places the order, and the screen finishes itself afterwards.
        order.get().findViewById(R.id.btn_sso_order_flow_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order.get().isFinishing());
        // The screen is run all the way through destroy before its result is read.
        order.pause().stop().destroy();
        assertEquals(OrderFreeFlowActivity.STATE_ORDER_SUCCESS, last().optInt("state"));

        helper.freeDataAuthn(APP_ID, APP_KEY, collect);
        assertEquals(0, last().optInt("state")); // ordered, on this device
    }

    @Test
    public void planPageOpensWithATokenForTheSim() {
        simWithNumber("13400134000");
        helper.showFreeDataInfo(APP_ID, APP_KEY);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadFlowOrderActivity.class.getName(), started.getComponent().getClassName());
        // The token is a query parameter of flowFreeWebUrl, and checkToken ties it to the SIM's
        // number.
        String token = Uri.parse(started.getStringExtra("flowFreeWebUrl")).getQueryParameter("token");
        assertEquals("13400134000", SsoServiceProxy.checkToken(token));
        // Building the page checks only that it starts from this Intent without throwing.
        Robolectric.buildActivity(LoadFlowOrderActivity.class, started).setup();
    }

    @Test
    public void planOnAnotherDeviceOpensTheSeparationScreenAndQuits() {
        simWithNumber("13300133000");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The first IMEI is the device on which the plan is ordered.
        shadowOf(telephony).setImei("860000000000001");
        // flowAuthn with type 1 is called on the proxy directly to get the rand that the order
        // call needs.
        SsoServiceProxy.getInstance(app).flowAuthn(APP_ID, APP_KEY, null, 1, null, collect);
        helper.freeDataAuthn(APP_ID, APP_KEY, "13300133000", OrderFreeFlowActivity.FLOWACTION_ORDER,
                last().optString("rand"), collect);
        // Clears the ordering results, so last() below sees only what follows the IMEI change.
        results.clear();

        shadowOf(telephony).setImei("860000000000002"); // the SIM is in another phone now
        helper.freeDataAuthn(APP_ID, APP_KEY, collect);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimDeviceSeparateActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SimDeviceSeparateActivity> separate =
                Robolectric.buildActivity(SimDeviceSeparateActivity.class, started).setup();
        // Quitting takes two clicks: the quit button, then its confirmation.
        separate.get().findViewById(R.id.btn_sso_flow_quit_now).performClick();
        separate.get().findViewById(R.id.btn_sso_flow_quit_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is run through destroy before its result is read.
        separate.pause().stop().destroy();
        assertEquals(9, last().optInt("state")); // quit

        // After the quit, a fresh status call reports state 5.
        helper.freeDataAuthn(APP_ID, APP_KEY, collect);
        assertEquals(5, last().optInt("state"));
    }

    @Test
    public void logFileStartsAfreshOnceItsPeriodIsOver() throws Exception {
        File log = new File(Config.getLogFilePath(app));
        // The file already exists when the test starts, after setUp.
        assertTrue(log.exists());
        FileOutputStream out = new FileOutputStream(log);
        out.write("old log".getBytes());
        out.close();
        // lastLogTime is set 8 days back, 691,200,000 ms before now, which is past the log's
        // period.
        SpUtils.save2Sp(app, "lastLogTime", String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        // A new helper is built after the time is moved back, and its construction empties the
        // file.
        new AuthnHelper(app);
        // A length of 0 means the old content was dropped, not kept or appended to.
        assertEquals(0, new File(Config.getLogFilePath(app)).length());
    }

    @Test
    public void pollingTakesOnTheIntervalThatThePlatformGives() throws Exception {
        simWithNumber("13500135000");
        SsoServiceProxy.getInstance(app).flowAuthn(APP_ID, APP_KEY, null, 1, null, collect);
        helper.freeDataAuthn(APP_ID, APP_KEY, "13500135000", OrderFreeFlowActivity.FLOWACTION_ORDER,
                last().optString("rand"), collect);
        assertEquals(OrderFreeFlowActivity.STATE_ORDER_SUCCESS, last().optInt("state"));

        // The loop polls up to 100 times at 50 ms each, about 5 s, until "interval" has been
        // saved.
        helper.queryFreeDataInfo(APP_ID, APP_KEY, true, 5);
        for (int i = 0; i < 100 && SpUtils.get4Sp(app, "interval", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A second query, with false, must leave "interval" as the platform sent it and set
        // AuthnHelper.currentInterval to match.
        helper.queryFreeDataInfo(APP_ID, APP_KEY, false, 5);
        assertEquals("30", SpUtils.get4Sp(app, "interval", "")); // the stand-in's interval while most data is left
        assertEquals(30, AuthnHelper.currentInterval);
    }

    @Test
    public void flowAlertShowsTheEarlierStagesThatWereWritten() {
        // Only the 50% and 10% stages are written; the 10% stage is the later one and sets the
        // large figure.
        RemainFlowInfo info = new RemainFlowInfo();
        info.setRemain50("50");
        info.setPromptTime50("2026-12-01 10:00");
        info.setRemain10("10");
        info.setPromptTime10("2026-12-09 10:00");
        FlowAlertActivity alert = Robolectric.buildActivity(FlowAlertActivity.class,
                new Intent(app, FlowAlertActivity.class).putExtra("remainflowinfo", info)).setup().get();
        assertEquals("10%", ((TextView) alert.findViewById(R.id.precentRemain)).getText().toString());
        // The earlier 50% stage is shown as well, together with its prompt time.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.ll_prompt_waring_percent50).getVisibility());
        assertEquals("2026-12-01 10:00", ((TextView) alert.findViewById(R.id.prompt50)).getText().toString());
    }
}
