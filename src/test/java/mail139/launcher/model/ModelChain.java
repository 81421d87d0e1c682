/*
 * Base for the model tests, run under Robolectric. Before each test it points
 * MailLauncherApplication's static globalContext at the test application and registers the three
 * models and the category-0 router entries. It then starts the MailService, opens a session for
 * 13800138000, builds an AccountInfo from that session, and sets up a plain activity. Subclasses
 * record view callbacks as text in calls. await polls a condition while idling the main looper,
 * and awaitCall and call look up entries by their prefix.
 */
package mail139.launcher.model;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import event.MainEventListener;
import event.base.DefaultEventRouter;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.model.folder.FolderModel;
import mail139.launcher.model.folder.LoginModel;
import mail139.launcher.model.folder.MainModel;
import standin.MailService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the model tests share: the models and the router set up as the application does, the stand-in, a session. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelChain {
    protected Application app;
    protected Activity activity;
    protected MailService mail;
    /** A session of 13800138000 opened on the stand-in, as a login leaves it. */
    protected AccountInfo account;
    /** The view calls, as text, in order. */
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // globalContext is a static field; it is set by reflection to the test application before
        // any model is registered.
        Field context = MailLauncherApplication.class.getDeclaredField("globalContext");
        context.setAccessible(true);
        context.set(null, app);
        // as MailLauncherApplication.onCreate does
        ModelManager.getInstance().register(app, MainModel.class, "main_mode");
        // Each model is registered under the name its requests use, as login_model in
        // LoginModelTest.send.
        ModelManager.getInstance().register(app, LoginModel.class, "login_model");
        ModelManager.getInstance().register(app, FolderModel.class, "folder_model");
        // Requests built with category 0 reach the registered models through this consumer factory
        // and processor.
        DefaultEventRouter.getRegistry().registerConsumerFactory(0, ModelManager.getConsumerFactory())
                .registerProcessor(0, new MainEventListener());
        mail = MailService.start();
        // The session's sid and rmkey fill in the account's sid and cookie string.
        MailService.Session session = mail.openSession("13800138000", "Mail139pass");
        account = new AccountInfo();
        account.setAccount("13800138000");
        account.setPassid("13800138000");
        account.setUin("80013800");
        account.setProv("100");
        account.setUserAttrType("0");
        account.setSid(session.sid);
        account.setCookies("RMKEY=" + session.rmkey + ";Os_SSo_Sid=" + session.sid + ";");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls every 10 ms for up to 15 s, idling the main looper each round so callbacks posted
     * there run. On a timeout, the message lists the calls recorded so far.
     */
    protected void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out; calls so far: " + calls, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void awaitCall(final String prefix) throws Exception {
        // Done once any recorded call starts with prefix. For example, captcha matches both
        // captchaRight and captchaWrong.
        await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    protected String call(String prefix) {
        // Returns the first call with that prefix, or null if there is none. Later matches are
        // ignored, so a test clears calls before waiting on a prefix again.
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
    }
}
