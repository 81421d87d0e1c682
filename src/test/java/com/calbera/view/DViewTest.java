/*
 * Checks DView's sprite animation against the frame counts that SpriteHelper reports. The first
 * test lets the main looper run and records each new frameIndex until it has six, expecting the
 * frames in order followed by a wrap. The second test switches to a sprite with more frames and
 * pauses the animation. It then draws every index through a Canvas that only records drawBitmap
 * calls, and expects no index to draw blank.
 */
package com.calbera.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.ar.quaroro.Bean.adpter.SpriteBeanAdp;
import com.ar.zaldarel.SpriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sprite on the catch screen. */
@RunWith(RobolectricTestRunner.class)
public class DViewTest {

    @Test
    public void aSpriteShowsEachOfItsFramesInTurnTheLastOneToo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DView view = new DView(activity);
        SpriteBeanAdp sprite = new SpriteBeanAdp();
        sprite.setSpriteId("normal_spirit_1");
        view.setSprite(sprite);
        // With 4 frames the expected run is 0, 1, 2, 3, and then 0, 1 again after the wrap.
        assertEquals(4, SpriteHelper.getSpriteFrames(activity, "normal_spirit_1").getFrames().length);

        // The list starts with the index that is shown now.
        List<Integer> shown = new ArrayList<>(Arrays.asList(view.frameIndex));
        for (long end = System.currentTimeMillis() + 5000; shown.size() < 6; Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // A value is added only when it differs from the last one, compared as unboxed ints; a
            // frame skipped between two polls leaves a gap and fails the final assertion.
            if (view.frameIndex != shown.get(shown.size() - 1)) shown.add(view.frameIndex);
        }
        // Stops the animation.
        view.pause();
        assertEquals(Arrays.asList(0, 1, 2, 3, 0, 1), shown);
    }

    @Test
    public void theNextSpriteShowsEachOfItsFramesWhenItHasMoreThanTheLastOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanViewForGrab circle = new ScanViewForGrab(activity);
        // Measuring the circle at 600 by 800 gives setARLayout a sized layout to place the sprite
        // in.
        circle.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        DView view = new DView(activity);
        view.setARLayout(circle);
        SpriteBeanAdp first = new SpriteBeanAdp();
        first.setSpriteId("normal_spirit_1");
        view.placeAt(0).setSprite(first);
        SpriteBeanAdp next = new SpriteBeanAdp();
        next.setSpriteId("normal_spirit_6");
        view.setSprite(next);
        // Paused so that the animation does not change frameIndex while the loop sets it.
        view.pause();
        view.moveBy(300, 300);
        int frames = SpriteHelper.getSpriteFrames(activity, "normal_spirit_6").getFrames().length;
        // The new sprite has 15 frames against the first sprite's 4, so indices 4 to 14 exist only
        // in the new sprite.
        assertEquals(15, frames);

        List<Integer> blank = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            view.frameIndex = i;
            final boolean[] drawn = {false};
            // Only the four-argument drawBitmap is overridden, so that call alone counts as
            // drawing; the canvas draws into a 1080 by 1920 bitmap.
            view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    drawn[0] = true;
                }
            });
            if (!drawn[0]) blank.add(i);
        }
        // An empty list means every index drew; on failure, the list names the blank ones.
        assertEquals(new ArrayList<Integer>(), blank);
    }
}
