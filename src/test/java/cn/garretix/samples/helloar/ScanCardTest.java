/*
 * Checks the card page against the AR server. Each of the four target slots gets its picture bean
 * as tag and a bitmap image. A tapped picture shows its text and a link whose kind depends on the
 * picture, and the rules button shows the server's rules. Loading happens later than the taps, so
 * each step polls with ArHomeTest.await.
 */
package cn.garretix.samples.helloar;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ar.ArSDKManager;
import com.ar.quaroro.Bean.QueryTargetPicRsp;
import com.ar.quaroro.H5ViewActivity;
import mail139.launcher.R;
import standin.ArService;

import static cn.garretix.samples.helloar.ArHomeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card page: the target pictures from the AR server, a picture's business and its link, the rules. */
@RunWith(RobolectricTestRunner.class)
public class ScanCardTest {

    @Test
    public void showsTheTargetPicturesTheirBusinessAndLinkAndTheRules() throws Exception {
        // The session is known to both the server and the SDK, so the page's requests are
        // accepted.
        ArService.start();
        ArService.addSession("sid-card-1", "rmkey-card-1");
        ArSDKManager.getInstance().setSession("sid-card-1", "rmkey-card-1");
        ScanCardActivity card = Robolectric.buildActivity(ScanCardActivity.class).setup().get();
        int[] slots = {R.id.ar_img_target_one, R.id.ar_img_target_two, R.id.ar_img_target_three, R.id.ar_img_target_four};
        String[] pictures = {"kfc_logo", "139_logo", "10086_logo", "hema_logo"};
        // Slots and expected ids are paired by index; a slot's tag is set once its picture bean
        // has loaded.
        for (int i = 0; i < 4; i++) {
            ImageView slot = card.findViewById(slots[i]);
            await(() -> slot.getTag() != null);
            QueryTargetPicRsp.PicBean picture = (QueryTargetPicRsp.PicBean) slot.getTag();
            assertEquals(pictures[i], picture.getPictureId());
            assertEquals("https://ar.example/jsp/cn/ar/pic/" + pictures[i] + ".png", picture.getPictureUrl());
            assertTrue(slot.getDrawable() instanceof BitmapDrawable);
        }

        View info = card.findViewById(R.id.target_pic_layout);
        // The second slot opens the info panel with that picture's text, and its image loads
        // later.
        card.findViewById(R.id.ar_img_target_two).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("139邮箱：手机号就是邮箱号，邮件到达短信提醒。", ((TextView) card.findViewById(R.id.logo_text)).getText().toString());
        await(() -> card.findViewById(R.id.logo_img).getBackground() instanceof BitmapDrawable);
        // a tap on another picture while the info shows changes nothing
        card.findViewById(R.id.ar_img_target_three).performClick();
        info.findViewById(R.id.but_to_web).performClick();
        Intent page = shadowOf(card).getNextStartedActivity();
        assertEquals(H5ViewActivity.class.getName(), page.getComponent().getClassName());
        // The detail link carries the picture id and the session's sid, and the page is asked to
        // sync cookies.
        assertEquals("https://ar.example/jsp/cn/ar/wap/arerqi/html/detail-page.html?pictureId=139_logo&sid=sid-card-1",
                page.getStringExtra("load_url"));
        assertTrue(page.getBooleanExtra("sync_cookie", false));
        info.findViewById(R.id.btn_cancel_for_info).performClick();
        // After the panel is closed a tap opens the third picture, whose link is a download
        // instead of a detail page.
        card.findViewById(R.id.ar_img_target_three).performClick();
        info.findViewById(R.id.but_to_web).performClick();
        assertEquals("https://ar.example/jsp/cn/ar/download/10086_logo.apk",
                shadowOf(card).getNextStartedActivity().getStringExtra("load_url"));

        TextView rules = card.findViewById(R.id.rule_text);
        card.findViewById(R.id.btn_regular).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_regulation).getVisibility());
        // The rules text arrives after the panel shows, so it is awaited.
        await(() -> rules.getText().length() > 0);
        // the server's \n become line breaks
        assertTrue(rules.getText().toString().startsWith("1. 活动期间，扫描活动卡片"));
        assertTrue(rules.getText().toString().contains("\n2. "));
    }
}
