/*
 * Inflates the third guide page under Robolectric and checks that each GuideImageView directly
 * under its root reports the sort order, animation type and frame drawable that the inflated
 * layout gives it, that the second image starts invisible, and that the page holds the go button.
 */
package mail139.launcher.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The guide pages' views read their sort, animation type and frames by index (GuideImageView). */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest {

    @Test
    public void guideImagesReadSortTypeAndFramesByIndex() {
        // With a null parent, inflate returns the layout's own root view and not a wrapper, so the
        // instanceof check below sees the page's real root class.
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_guide_three, null);
        assertTrue(page instanceof GuideRelativeLayout);
        List<GuideImageView> images = new ArrayList<>();
        // Only direct children of the root are scanned, so an image nested inside another group
        // would be missed and the count of 2 would fail.
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            View child = ((ViewGroup) page).getChildAt(i);
            if (child instanceof GuideImageView) images.add((GuideImageView) child);
        }
        assertEquals(2, images.size());
        // The list keeps the layout's child order, so index 0 is the first GuideImageView declared
        // in the layout.
        assertEquals(1, images.get(0).getSort());
        assertEquals(2, images.get(0).getAnimType());
        assertEquals(-1, images.get(0).getFrameResId());
        assertEquals(2, images.get(1).getSort());
        assertEquals(3, images.get(1).getAnimType());
        assertEquals(R.drawable.guide_frames, images.get(1).getFrameResId());
        // the images wait hidden for their fade, the "go" button shows
        assertEquals(View.INVISIBLE, images.get(1).getVisibility());
        // Only the button's presence is checked, not whether it is visible.
        assertNotNull(page.findViewById(R.id.btn_go));
    }
}
