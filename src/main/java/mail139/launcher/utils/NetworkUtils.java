package mail139.launcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public final class NetworkUtils {
    /** The mail service's domains, as the app's own pages and requests use them; the account's session is for these. */
    private static final String[] MAIL_DOMAINS = {"mail.10086.cn", "mail.provider.example", "webmail.example", "webapp.example",
            "mailhost.example"};

    private NetworkUtils() {
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the URL is on one of the mail service's domains or a host under it. */
    public static boolean isMailUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (String domain : MAIL_DOMAINS) {
                if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
