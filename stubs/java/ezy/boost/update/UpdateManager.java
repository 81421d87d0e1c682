// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Checks for an update with the app's checker and parser, offers it through the prompter and
 * downloads the package with progress to the listener (or a notification), then opens the installer.
 */
public final class UpdateManager {
    private static boolean debuggable;

    private UpdateManager() {
    }

    public static void setDebuggable(boolean debuggable) {
        UpdateManager.debuggable = debuggable;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    static void log(String message) {
        if (debuggable) Log.d("ezy.update", message);
    }

    public static final class Builder {
        private final Context context;
        private String url;
        private int notifyId = 998;
        private boolean wifiOnly;
        private IUpdateChecker checker;
        private IUpdateParser parser;
        private IUpdatePrompter prompter;
        private OnDownloadListener downloadListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        /** Checks only while the device is on Wi-Fi. */
        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        public Builder setChecker(IUpdateChecker checker) {
            this.checker = checker;
            return this;
        }

        public Builder setParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder setPrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public void check() {
            if (wifiOnly && !onWifi(context)) {
                log("not on Wi-Fi: no check");
                return;
            }
            checker.check(new Agent(this), url);
        }
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** One check: the checker's answer, the offer and the download. */
    private static final class Agent implements ICheckAgent, IUpdateAgent {
        private final Builder builder;
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());
        private UpdateInfo info;

        Agent(Builder builder) {
            this.builder = builder;
            this.context = builder.context.getApplicationContext() != null
                    ? builder.context.getApplicationContext() : builder.context;
        }

        @Override
        public void setInfo(final String source) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        info = builder.parser.parse(source);
                    } catch (Exception e) {
                        log("cannot parse the update: " + e);
                        return;
                    }
                    offer();
                }
            });
        }

        @Override
        public void setError(UpdateError error) {
            log("no update: " + error.code + " " + error.getMessage());
        }

        private void offer() {
            if (info == null || !info.hasUpdate) {
                log("no newer version");
                return;
            }
            if (!info.isForce && info.isIgnorable && UpdateUtil.isIgnored(context, info.md5)) {
                log("version ignored: " + info.versionName);
                return;
            }
            if (!info.isForce && info.maxTimes > 0) {
                String key = "times_" + info.md5;
                int times = UpdateUtil.prefs(context).getInt(key, 0);
                if (times >= info.maxTimes) return;
                UpdateUtil.prefs(context).edit().putInt(key, times + 1).apply();
            }
            if (builder.prompter != null) {
                builder.prompter.prompt(this);
            } else {
                DefaultPromptClickListener listener = new DefaultPromptClickListener(this, true);
                AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                        .setTitle(info.versionName).setMessage(info.updateContent).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener);
                if (!info.isForce) dialog.setNegativeButton(android.R.string.cancel, listener);
                dialog.show();
            }
        }

        @Override
        public UpdateInfo getInfo() {
            return info;
        }

        @Override
        public void ignore() {
            UpdateUtil.setIgnore(context, info.md5);
        }

        @Override
        public void update() {
            final OnDownloadListener listener = builder.downloadListener != null
                    ? builder.downloadListener : new NotificationListener(context, builder.notifyId, info.versionName);
            listener.onStart();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = download(listener);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                            if (file != null) install(file);
                        }
                    });
                }
            }, "update-download").start();
        }

        private File download(final OnDownloadListener listener) {
            File dir = new File(context.getCacheDir(), "update");
            File file = new File(dir, info.md5 + ".apk");
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new UpdateError(3001, "download failed: HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLength() > 0 ? connection.getContentLength() : info.size;
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        md5.update(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                }
                String sum = hex(md5.digest());
                if (info.fileMd5 != null && !info.fileMd5.isEmpty() && !info.fileMd5.equalsIgnoreCase(sum)) {
                    throw new UpdateError(3002, "package md5 " + sum + " is not " + info.fileMd5);
                }
                return file;
            } catch (Exception e) {
                log("download failed: " + e);
                file.delete();
                return null;
            }
        }

        private void install(File file) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.files", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b & 0xff));
        return text.toString();
    }

    /** Shows the download's progress in a notification when the app gives no listener. */
    private static final class NotificationListener implements OnDownloadListener {
        private final NotificationManager manager;
        private final Notification.Builder notification;
        private final int id;

        NotificationListener(Context context, int id, String title) {
            this.id = id;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification.Builder(context).setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true);
        }

        @Override
        public void onStart() {
            onProgress(0);
        }

        @Override
        public void onProgress(int percent) {
            manager.notify(id, notification.setProgress(100, percent, false).build());
        }

        @Override
        public void onFinish() {
            manager.cancel(id);
        }
    }
}
