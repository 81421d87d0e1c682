/*
 * Checks what MailLauncherApplication.onCreate leaves behind when Robolectric starts the app: the
 * global context, the ref watcher, the push flag, the registered models and a crash directory. It
 * then calls onCreate twice more, to show that old files are wiped only while the preference
 * key_finish_clear_old_data_300 is false, and that the wipe sets the key back to true.
 */
package mail139.launcher.application;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.utils.Preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 1: the start of the app, MailLauncherApplication.onCreate, as Robolectric runs it for every test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class MailLauncherApplicationTest {

    @Test
    public void startSetsUpTheAppAndWipesOldDataOnlyOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MailLauncherApplication.Companion.getGlobalContext());
        assertNotNull(MailLauncherApplication.Companion.getRefWatcher());
        assertTrue(MailLauncherApplication.Companion.getNeedBindPush());
        // the main process registered the models
        for (String model : new String[] {"main_mode", "login_model", "folder_model"}) {
            assertNotNull(model, ModelManager.getInstance().getModel(model));
        }
        assertTrue(new File(app.getExternalFilesDir(null), "crash").isDirectory());

        File old = new File(app.getFilesDir(), "old.db");
        new FileOutputStream(old).close();
        // The first start already set the flag, so this start leaves the new file alone.
        app.onCreate();
        assertTrue("a later start keeps the data", old.exists());
        // Clearing the flag makes the next onCreate act as the first start of this version.
        Preferences.getInstance().putBoolean("key_finish_clear_old_data_300", false);
        app.onCreate();
        assertFalse("the first start of this version wipes it", old.exists());
        assertTrue(Preferences.getInstance().getBoolean("key_finish_clear_old_data_300", false));
    }
}
