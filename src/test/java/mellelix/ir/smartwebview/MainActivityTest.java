/*
 * Robolectric tests that drive MainActivity end to end. Each test builds the activity from an
 * intent through start(), then checks the WebView through its shadow, the next started intent,
 * toasts, dialogs and system services. The helpers chain together: webView finds the view, web
 * wraps it in its shadow, openLink feeds a URL to the activity's WebViewClient as a tapped link
 * would, and chosen unwraps a chooser. setUp has to run before every build, because the activity
 * reads the wall clock for the trial and FileProvider caches storage roots across tests.
 */
package mellelix.ir.smartwebview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hami.vasfetoba.online.mellelix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mellelix.ir.smartwebview") // so that Robolectric's clock moves the app's time
public class MainActivityTest
{
    /**
     * The URL the activity should load when no link or extra is given; several assertions build on
     * it, for example home + "a.pdf".
     */
    private static final String           home = "https://mellelix.ir/";
    private final Application             app  = RuntimeEnvironment.getApplication();
    /**
     * Kept from the last start() so that webViewStateSurvivesRecreation can recreate that same
     * activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        // a device's clock reads the real time; Robolectric's starts near 1970
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Robolectric gives each test its own storage folders; FileProvider would keep those of the first test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened with setAccessible and read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Resolves the manifest's launcher intent, so tests start the app as the home screen would; it
     * is null if no launcher activity is declared.
     */
    private Intent launcher()
    {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Pins the component to MainActivity whatever the action or data, changing the given intent in
     * place, then runs create, start and resume through setup().
     */
    private MainActivity start(Intent intent)
    {
        controller = Robolectric.buildActivity(MainActivity.class, intent.setClassName(app, MainActivity.class.getName()));
        return controller.setup().get();
    }

    private static WebView webView(Activity activity)
    {
        return activity.findViewById(R.id.msw_view);
    }

    private static ShadowWebView web(Activity activity)
    {
        return shadowOf(webView(activity));
    }

    /**
     * Calls the activity's own WebViewClient directly: true means the activity handled the URL
     * itself, false means the WebView should load it.
     */
    private static boolean openLink(Activity activity, String url)
    {
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    /**
     * getNextStartedActivity pops a queue, so each call returns the next intent in start order, or
     * null once none are left.
     */
    private static Intent next(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asserts the intent is a chooser and returns the target wrapped in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser)
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void openingTheAppLoadsHomeWithItsSettings()
    {
        MainActivity activity = start(launcher());
        assertEquals(home, web(activity).getLastLoadedUrl());
        // Only the presence of a Referer header is checked, not its value.
        assertTrue(web(activity).getLastAdditionalHttpHeaders().containsKey("Referer"));
        RoboWebSettings settings = (RoboWebSettings) webView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.supportZoom());
        assertTrue(settings.getGeolocationEnabled());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // A channel must exist before notifications can be posted on Android 8 and later, and
        // setup() has already run onCreate here.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(MainActivity.channelId));
    }

    @Test
    public void linksOpenTheApp()
    {
        assertEquals("http://mellelix.ir/blog", web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://mellelix.ir/blog")))).getLastLoadedUrl());
        assertEquals("https://mellelix.ir/shop/", web(start(launcher().putExtra("url", "https://mellelix.ir/shop/"))).getLastLoadedUrl());
        // A file: link is not followed; the activity falls back to home.
        assertEquals(home, web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/page.html")))).getLastLoadedUrl());
    }

    @Test
    public void trialShowsDaysLeftAndCallsSupport()
    {
        MainActivity activity = start(launcher());
        TextView days = activity.findViewById(R.id.expire_textview);
        // With the clock at the real time set in setUp, a fresh start shows 30 days, passed as
        // expire_message's format argument.
        assertEquals(activity.getString(R.string.expire_message, 30), days.getText().toString());
        activity.findViewById(R.id.expire_rl).performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(activity.getString(R.string.support_tel), dial.getDataString());
    }

    @Test
    public void pastTheTrialTheAppIsDisabled()
    {
        // The clock runs 31 days past the time set in setUp before the activity starts, one day
        // beyond the 30 the banner counts down from.
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // no permission request after DisableActivity
        MainActivity activity = start(launcher());
        // The activity both starts DisableActivity and finishes itself, so it doesn't stay behind
        // in the back stack.
        assertEquals(DisableActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashGivesWayToTheWebView()
    {
        MainActivity activity = start(launcher());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msw_welcome).getVisibility());
        assertEquals(View.INVISIBLE, webView(activity).getVisibility());
        // The splash is hidden by a delay posted on the main looper; idling 3 seconds of virtual
        // time runs it, so that delay must be at most 3 seconds.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.msw_welcome).getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void floatingMenuItemsDoTheirActions()
    {
        MainActivity activity       = start(launcher());
        FloatingActionsMenu menu    = activity.findViewById(R.id.multiple_actions);
        List<MenuItemData> items    = MenuItemProvider.getMenuItems(activity);
        // Tied to the current fab_menu.json asset: editing the asset means changing this 7.
        assertEquals(7, items.size());
        // The menu holds one child more than the items; the loop reads children 0 to size-1, so
        // the items must come first and the extra child last.
        assertEquals(items.size() + 1, menu.getChildCount());
        for (int i = 0; i < items.size(); i++)
        {
            MenuItemData item           = items.get(i);
            FloatingActionButton button = (FloatingActionButton) menu.getChildAt(i);
            assertEquals(item.getTitle(), button.getTitle());
            button.performClick();
            switch (item.getAction())
            {
                case "url":
                    // The value home_link is a key the activity maps to the home URL; any other
                    // url value is loaded as written.
                    assertEquals(item.getValue().equals("home_link") ? home : item.getValue(), web(activity).getLastLoadedUrl());
                    break;
                case "tel":
                    // tel and sms values are expected URI-encoded after the scheme, so a value
                    // holding + appears as %2B.
                    assertEquals("tel:" + Uri.encode(item.getValue()), next(activity).getDataString());
                    break;
                case "sms":
                    assertEquals("smsto:" + Uri.encode(item.getValue()), next(activity).getDataString());
                    break;
                case "share":
                    assertEquals(item.getValue(), chosen(next(activity)).getStringExtra(Intent.EXTRA_TEXT));
                    break;
                case "share_apk":
                    assertNotNull(chosen(next(activity)).getParcelableExtra(Intent.EXTRA_STREAM));
                    break;
                default:
                    // The default branch also checks that the asset holds no action other than the
                    // five above and exit.
                    assertEquals("exit", item.getAction());
                    assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void actionBarMenuGoesHomeAndExits()
    {
        // Starting on the shop page makes the nav_home check meaningful, because the last loaded
        // URL changes only if home is loaded again.
        MainActivity activity = start(launcher().putExtra("url", "https://mellelix.ir/shop/"));
        shadowOf(activity).clickMenuItem(R.id.nav_home);
        assertEquals(home, web(activity).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksInPagesStartTheirIntents()
    {
        MainActivity activity = start(launcher());
        assertTrue(openLink(activity, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, next(activity).getAction());
        assertTrue(openLink(activity, "smsto:123"));
        assertEquals(Intent.ACTION_SENDTO, next(activity).getAction());
        assertTrue(openLink(activity, "share:https://mellelix.ir/p"));
        // Only the ending is checked, so any text before "Visit: " passes.
        assertTrue(chosen(next(activity)).getStringExtra(Intent.EXTRA_TEXT).endsWith("Visit: https://mellelix.ir/p"));
        assertTrue(openLink(activity, "rate:"));
        // rate: opens the store page of the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), next(activity).getDataString());
        assertTrue(openLink(activity, "exit:"));
        // exit: should start an intent in the HOME category, that is, the launcher.
        assertTrue(next(activity).hasCategory(Intent.CATEGORY_HOME));

        // Another subdomain of the site counts as internal: false lets the WebView load it.
        assertFalse(openLink(activity, "https://www.mellelix.ir/about"));
        // While externalUrlEnabled keeps its starting value, a foreign host is handed out as an
        // intent carrying the same URL.
        assertTrue(openLink(activity, "https://example.com/"));
        assertEquals("https://example.com/", next(activity).getDataString());
        MainActivity.externalUrlEnabled = false; // as with ASWP_EXTURL false: only the listed services open outside
        assertTrue(openLink(activity, "https://telegram.me/mellelix"));
        assertEquals("https://telegram.me/mellelix", next(activity).getDataString());
        assertFalse(openLink(activity, "https://example.com/"));

        // With no active network, NetworkUtils.isNetworkAvailable is false, so an internal link
        // gives the check_connection toast; the return value is not checked.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openLink(activity, "https://mellelix.ir/about");
        assertEquals(activity.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyGoesBackThenAsksBeforeExit()
    {
        MainActivity activity = start(launcher());
        KeyEvent back         = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries give the WebView somewhere to go back to, so the first back press
        // goes back instead of heading for exit.
        web(activity).pushEntryToHistory(home);
        web(activity).pushEntryToHistory("https://mellelix.ir/about");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertEquals(home, webView(activity).getOriginalUrl());

        // Time moves 2 seconds before the next press; after that, the first press only toasts
        // exit_text2 and a second press at the same instant opens the confirm dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_text2), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks as Handler messages, so the looper must idle before
        // finishing can be seen.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadReturnsThePickedFileToThePage()
    {
        MainActivity activity       = start(launcher());
        // A one-slot array lets the lambda keep what the activity passes back.
        Uri[][] picked              = new Uri[1][];
        ValueCallback<Uri[]> page   = uris -> picked[0] = uris;
        // true tells the WebView that the activity now owns the callback and will call it later.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(webView(activity), page, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's MIME type comes from the ASWV_F_TYPE string resource.
        assertEquals(activity.getString(R.string.ASWV_F_TYPE), chosen(chooser).getType());
        Uri file = Uri.parse("content://media/external/file/1");
        // A single pick comes back as the result intent's data URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        // A second round with the same callback: a multi-select result arrives as ClipData, and
        // both URIs must come back in clip order.
        web(activity).getWebChromeClient().onShowFileChooser(webView(activity), page, null);
        chooser         = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri second      = Uri.parse("content://media/external/file/2");
        Intent several  = new Intent();
        several.setClipData(ClipData.newRawUri(null, file));
        several.getClipData().addItem(new ClipData.Item(second));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{file, second}, picked[0]);
    }

    @Test
    public void cameraUploadReturnsThePhotoToThePage()
    {
        // Registers a fake camera app so that the activity finds a handler for
        // ACTION_IMAGE_CAPTURE and puts a camera intent into the chooser.
        ResolveInfo camera              = new ResolveInfo();
        camera.activityInfo             = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name        = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // as on a device, Pictures lies in the external storage (Robolectric keeps it apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Pictures is created before the activity starts, so the photo file can be made inside it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        MainActivity activity           = start(launcher());
        Uri[][] picked                  = new Uri[1][];
        web(activity).getWebChromeClient().onShowFileChooser(webView(activity), uris -> picked[0] = uris, null);
        Intent chooser                  = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent is item 0 of EXTRA_INITIAL_INTENTS, and its EXTRA_OUTPUT must be a
        // content URI under the app's .provider authority so the camera app can write to it.
        Intent photo                    = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output                      = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        // A null result intent is how a camera reports a photo written to EXTRA_OUTPUT, so the
        // activity must return the file it prepared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // The returned URI points at a path on disk, while output is a content URI; they must
        // share the file name.
        assertTrue(new File(picked[0][0].getPath()).isFile()); // the file the camera wrote into
        assertEquals(output.getLastPathSegment(), picked[0][0].getLastPathSegment());
    }

    @Test
    public void downloadIsQueuedOrAsksForStorage()
    {
        MainActivity activity = start(launcher());
        // This first call runs without the storage permission, so the activity must request it.
        web(activity).getDownloadListener().onDownloadStart(home + "a.pdf", "agent", "", "application/pdf", 10);
        assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(home + "a.pdf", next(activity).getDataString()); // meanwhile the browser takes it

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web(activity).getDownloadListener().onDownloadStart(home + "a.pdf", "agent", "", "application/pdf", 10);
        // Once the permission is granted, the same call must enqueue exactly one DownloadManager
        // request.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void locationReachesCookiesAndPages()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // A GPS fix at 35.7, 51.4; being the only last-known location, it is the one
        // LocationHelper keeps.
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(35.7);
        known.setLongitude(51.4);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        MainActivity activity = start(launcher());
        String cookies = CookieManager.getInstance().getCookie(home);
        // The message argument prints the cookie string if the check fails.
        assertTrue(cookies, cookies.contains("lat=35.7") && cookies.contains("long=51.4"));
        // offloc: reloads home with loc=lat,long as the query, here ?loc=35.7,51.4.
        assertTrue(openLink(activity, "offloc:"));
        assertEquals(home + "?loc=35.7,51.4", web(activity).getLastLoadedUrl());
    }

    @Test
    public void noLocationProviderPostsTheFailure()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = start(launcher());
        // With both providers off, the failure is posted as notification id 1, titled loc_fail.
        Notification failed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(activity.getString(R.string.loc_fail), failed.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushTokenReachesCookieAndPage()
    {
        MainActivity activity = start(launcher());
        // getToken's task is already complete, so getResult reads the token at once; the activity
        // gets the same token from the shared instance.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(CookieManager.getInstance().getCookie(home).contains("FCM_TOKEN=" + token));
        assertTrue(openLink(activity, "fcm:"));
        assertEquals(home + "?fcm=" + token, web(activity).getLastLoadedUrl());
    }

    @Test
    public void shareAppSendsTheApkThroughTheFileProvider()
    {
        MainActivity activity = start(launcher());
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        Uri apk = chosen(next(activity)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI names the shared_apk path of the app's FileProvider and the fixed file name
        // Mellelix.apk.
        assertEquals("content://" + app.getPackageName() + ".provider/shared_apk/Mellelix.apk", apk.toString());
        File copy = new File(activity.getExternalCacheDir(), "ExtractedApk/Mellelix.apk");
        // Only the length is compared: the copy in ExtractedApk must be as long as the installed
        // APK.
        assertEquals(new File(activity.getApplicationInfo().sourceDir).length(), copy.length());
    }

    @Test
    public void failedPageShowsTheErrorPageOfTheLanguage() throws Exception
    {
        MainActivity activity = start(launcher());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code that goes with the
        // net::ERR_NAME_NOT_RESOLVED text.
        web(activity).getWebViewClient().onReceivedError(webView(activity), -2, "net::ERR_NAME_NOT_RESOLVED", home);
        assertEquals("file:///android_asset/errorfa.html", web(activity).getLastLoadedUrl());
        // open throws if errorfa.html is missing from the assets, which fails the test.
        activity.getAssets().open("errorfa.html").close();
    }

    @Test
    public void fullScreenVideoAndNewWindows()
    {
        MainActivity activity   = start(launcher());
        WebChromeClient chrome  = web(activity).getWebChromeClient();
        View video              = new View(activity);
        boolean[] hidden        = {false};
        // The custom view must be added to the window's decor view; hiding it must detach it and
        // call the callback passed with it.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertNotNull(chrome.getDefaultVideoPoster());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);

        web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/new"));
        // With a link under the pointer, a new-window request opens that URL outside the app.
        chrome.onCreateWindow(webView(activity), false, true, null);
        assertEquals("https://example.com/new", next(activity).getDataString());
        web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(chrome.onCreateWindow(webView(activity), false, false, null)); // window.open from a script
    }

    @Test
    public void webViewStateSurvivesRecreation()
    {
        MainActivity activity = start(launcher());
        web(activity).pushEntryToHistory(home);
        web(activity).pushEntryToHistory("https://mellelix.ir/about");
        // recreate() destroys and rebuilds the activity with its saved state, so the URL must
        // survive through the saved instance state.
        controller.recreate();
        assertEquals("https://mellelix.ir/about", webView(controller.get()).getUrl());
    }
}
