package mail139.launcher.application;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * The app's Application for the tests that start it (@Config): Robolectric makes one per
 * test in one JVM, where LeakCanary may be installed only once, so the last test's watcher is let go first.
 */
public class TestMailLauncherApplication extends MailLauncherApplication {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
