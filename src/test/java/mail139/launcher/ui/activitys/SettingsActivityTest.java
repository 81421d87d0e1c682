/*
 * A Robolectric test that opens SettingsActivity with an account holding only an account name and
 * a uin, then shares the app by SMS through the share dialog. A messaging activity is registered
 * in the shadow package manager with a filter for ACTION_VIEW, the default category and the
 * "vnd.android-dir/mms-sms" type. The test checks that the started intent resolves to that
 * activity and carries the share text under "sms_body".
 */
package mail139.launcher.ui.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: sharing the app by SMS opens the messaging app's composer with the text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class SettingsActivityTest {

    @Test
    public void sharingBySmsOpensTheComposerWithTheText() throws Exception {
        AccountInfo account = new AccountInfo();
        account.setAccount("13800138000");
        account.setUin("80013800");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("request_key_account_info", (Parcelable) account);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // a messaging app takes the composer's type, as its manifest's filter gives it; a start that no activity takes throws
        ComponentName messaging = new ComponentName("com.example.messaging", "com.example.messaging.ComposeActivity");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(messaging);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android-dir/mms-sms");
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(messaging, filter);
        // With activity checking on, a start that resolves to no activity throws, so the share has
        // to build an intent that the filter registered above matches.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rl_share_to_friend).performClick();
        // The share row opens a dialog, and its phone-message entry is the SMS choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_phone_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(settings).getNextStartedActivity();
        // Resolving through the package manager proves the intent matches the registered filter,
        // not just that some intent was started.
        assertEquals(messaging, sms.resolveActivity(settings.getPackageManager()));
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body is read from the "sms_body" extra and must equal the share_content string.
        assertEquals(settings.getString(R.string.share_content), sms.getStringExtra("sms_body"));
    }
}
