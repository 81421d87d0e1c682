/*
 * Opens FinanceActivity with a Url extra and checks the toolbar's close item. The item is hidden
 * on the first page, yet the screen still finishes when the item is triggered by its id.
 */
package mail139.launcher.ui.activitys;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finance screen (from the side menu's footer): its close item, hidden on the first page, ends the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class FinanceActivityTest {

    @Test
    public void theCloseItemEndsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceActivity.class)
                .putExtra("Url", "https://finance.portal.example/#/index");
        FinanceActivity finance = Robolectric.buildActivity(FinanceActivity.class, intent).setup().get();
        // Runs the work posted during setup before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) finance.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.close).isVisible());
        // performIdentifierAction triggers the item by id even though it is hidden.
        menu.performIdentifierAction(R.id.close, 0);
        assertTrue(finance.isFinishing());
    }
}
