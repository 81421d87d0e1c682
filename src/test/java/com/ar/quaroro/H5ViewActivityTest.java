/*
 * Follows the AR H5 pages, opened from the home screen and from the popups of caught sprites. Each
 * page goes through open, which builds H5ViewActivity from the Intent another activity started and
 * checks that its WebView loaded load_url. title then fetches that URL over HTTP, following one
 * 302 with its cookie, to check which page the server returns. js returns the JSInterface object
 * registered on the WebView so the test can call its methods directly. popupButton asks
 * GetSpiritNameFromC for a sprite's name and waits for the popup that follows. The session is
 * registered with ArService and ArSDKManager before any page opens.
 */
package com.ar.quaroro;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.garretix.samples.helloar.MainActivity;
import com.ar.ArSDKManager;
import com.ar.alrevo.GetSpiritNameFromC;
import mail139.launcher.R;
import standin.ArService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR H5 pages. Robolectric's WebView runs no page: the test calls the activity's WebViewClient, download
 * listener and JS interface as the WebView would, and reads the page that the WebView would get over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ViewActivityTest {
    /**
     * Every page and download URL the test expects lies under this base.
     */
    private static final String SITE = "https://ar.example/jsp/cn/ar/";

    /** The title of the page that a URL leads to, as a WebView follows the auto-login's redirect with its cookie. */
    private static String title(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed automatically, so the Set-Cookie header of the 302 can be
        // read and passed on.
        connection.setInstanceFollowRedirects(false);
        String cookie = "";
        if (connection.getResponseCode() == 302) {
            // Only the first name=value pair is kept, which drops attributes such as Path. The
            // Location is resolved against the original URL, so a relative one also works.
            cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
            connection = (HttpURLConnection) new URL(new URL(url), connection.getHeaderField("Location")).openConnection();
            connection.setRequestProperty("Cookie", cookie);
        }
        // Only one redirect is followed; if the server sends a second one, the check fails here
        // because the code is not 200.
        assertEquals(200, connection.getResponseCode());
        // The body is read as UTF-8 because the titles are not ASCII. The pattern matches a title
        // on a single line, so "<title>A</title>" gives "A".
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(
                new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(title.find());
        return title.group(1);
    }

    private static H5ViewActivity open(Intent intent) {
        assertEquals(H5ViewActivity.class.getName(), intent.getComponent().getClassName());
        H5ViewActivity page = Robolectric.buildActivity(H5ViewActivity.class, intent).setup().get();
        // The activity must load exactly the load_url it was given, with nothing added.
        assertEquals(intent.getStringExtra("load_url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        return page;
    }

    private static H5ViewActivity.JavaScriptInterface js(H5ViewActivity page) {
        // The cast holds only if the object registered under "JSInterface" is the activity's
        // JavaScriptInterface.
        return (H5ViewActivity.JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("JSInterface");
    }

    private static View popupButton(String pictureId) throws Exception {
        // The popup from before the call is remembered, so that only a newer popup ends the wait.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GetSpiritNameFromC.getName(pictureId);
        // Each pass runs 10 ms of main-looper time and then sleeps 10 ms of real time so that work
        // on other threads can finish; the test fails after 15 s.
        for (long end = System.currentTimeMillis() + 15000;
             shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == before; Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The returned button is the popup's link to the web page.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.but_to_web);
    }

    @Test
    public void theAutoLoginPagesLoadWithTitleAndBackAndTheirLinksOpenPagesOrThePackage() throws Exception {
        // The sid and rmkey registered here are the ones the ad page's query and RMKEY cookie are
        // checked against below.
        ArService.start();
        ArService.addSession("sid-h5-1", "rmkey-h5-1");
        ArSDKManager.getInstance().setSession("sid-h5-1", "rmkey-h5-1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // a caught sprite's popup opens the activity's home page, which lists it
        popupButton("10086_logo").performClick();
        H5ViewActivity index = open(shadowOf(home).getNextStartedActivity());
        assertEquals("我的精灵", title(index.getIntent().getStringExtra("load_url")));
        // false means the WebView loads this same-site page itself instead of the activity
        // handling it.
        assertFalse(shadowOf((WebView) index.findViewById(R.id.webview)).getWebViewClient()
                .shouldOverrideUrlLoading((WebView) index.findViewById(R.id.webview), SITE + "wap/arerqi/html/center-page.html"));
        // changeActivity closes the page.
        js(index).changeActivity();
        assertTrue(index.isFinishing());

        // the user centre; its link to the lottery page opens that in a page with a top bar
        home.findViewById(R.id.ar_user_center).performClick();
        H5ViewActivity centre = open(shadowOf(home).getNextStartedActivity());
        // The user centre shows no native top bar, while the lottery page opened from its link
        // shows one.
        assertEquals(View.GONE, centre.findViewById(R.id.topbar).getVisibility());
        assertEquals("个人中心", title(centre.getIntent().getStringExtra("load_url")));
        // androidLink takes JSON whose webUrl is the page to open; the new page is started from
        // the centre, not from the home screen.
        js(centre).androidLink("{\"webUrl\": \"" + SITE + "wap/arerqi/html/lottery-page.html\"}");
        H5ViewActivity lottery = open(shadowOf(centre).getNextStartedActivity());
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.topbar).getVisibility());
        lottery.findViewById(R.id.ar_back_but).performClick();
        assertTrue(lottery.isFinishing());

        // an ad's link opens its page with the session's RMKEY cookie
        popupButton("kfc_logo").performClick();
        H5ViewActivity ad = open(shadowOf(home).getNextStartedActivity());
        String adUrl = ad.getIntent().getStringExtra("load_url");
        // The ad URL is the detail page with the picture id and then the session's sid as query
        // parameters.
        assertEquals(SITE + "wap/arerqi/html/detail-page.html?pictureId=kfc_logo&sid=sid-h5-1", adUrl);
        // The cookie for the ad's URL carries the rmkey that was registered for this session.
        assertEquals("RMKEY=rmkey-h5-1", CookieManager.getInstance().getCookie(adUrl));
        assertEquals("街角快餐", title(adUrl));

        // the 3D hall's link to a business's package: the download goes to the system
        home.findViewById(R.id.ar_3d_hall).performClick();
        H5ViewActivity hall = open(shadowOf(home).getNextStartedActivity());
        assertEquals("商户馆", title(hall.getIntent().getStringExtra("load_url")));
        String apk = SITE + "download/10086_logo.apk";
        // The APK link goes through androidLink like any page, and the download starts only in the
        // page that opens from it.
        js(hall).androidLink("{\"webUrl\": \"" + apk + "\"}");
        H5ViewActivity download = open(shadowOf(hall).getNextStartedActivity());
        // Calls the download listener as the WebView would for an APK response, with an empty user
        // agent and a content length of 200.
        shadowOf((WebView) download.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(apk, "",
                "attachment; filename=10086_logo.apk", "application/vnd.android.package-archive", 200);
        Intent view = shadowOf(download).getNextStartedActivity();
        // The page hands the download to the system as ACTION_VIEW, with the APK URL as the data.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(apk), view.getData());
    }
}
