/*
 * Holds one process-wide session that keeps the application context and the ids of the
 * notifications it has posted. init must run before showNotification or clear, because both reach
 * the NotificationManager through that context. Each posted id is recorded so that clear can
 * cancel them all together and then forget them.
 */
package mail139.launcher.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's session: the application context, and the notifications shown for the logged-in
 * account, which clear() takes away when the account logs out.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private Context context;
    private final Set<Integer> shown = new HashSet<>();

    public static AppSession getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed in, so the single instance
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void showNotification(int id, int iconRes, Bitmap largeIcon, String title, Intent intent, String text) {
        // The id doubles as the PendingIntent request code, so each id gets its own intent.
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is shown again.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(iconRes)
                .setContentTitle(title).setContentText(text).setContentIntent(pending).setAutoCancel(true);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        manager().notify(id, builder.build());
        // As a set, reposting an id adds nothing. An id the user dismissed stays recorded until
        // clear, where cancelling it again has no effect.
        shown.add(id);
    }

    public void clear() {
        for (int id : shown) manager().cancel(id);
        shown.clear();
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
