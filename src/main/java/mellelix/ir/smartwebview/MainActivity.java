/*
 * Hosts one WebView that shows the configured home site as an app, with nearly every behavior
 * switched by string resources that onCreate reads into static flags. onCreate checks an expiry
 * date and builds the floating action menu. It also creates the notification channel, applies
 * WebView and download settings, and picks the first page from an intent extra, the intent's deep
 * link or the home URL. It then installs a chrome client for fullscreen video and file uploads,
 * and shows an optional splash overlay. Every in-page navigation passes through WebClient into
 * shouldOverrideUrl, which turns custom schemes into actions and decides whether a link stays in
 * the WebView or goes to another app. The back key, the file chooser result and permission results
 * finish work started elsewhere, sharing currentUrl, fileChooserCallback, cameraImagePath and
 * lastBackPressTime.
 */
package mellelix.ir.smartwebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hami.vasfetoba.online.mellelix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity
{
    /**
     * Static feature switches filled from string resources in onCreate; later handlers read these
     * instead of the resources, so they hold the values of the most recent onCreate.
     * exitPromptEnabled starts true but is overwritten from display_exit before any back press can
     * reach onKeyDown.
     */
    static boolean        exitPromptEnabled    = true, pageFinished, javaScriptEnabled, fileUploadEnabled,
            cameraUploadEnabled, onlyCameraUpload, multipleFilesEnabled, locationEnabled,
            ratingsEnabled, progressBarEnabled, zoomEnabled, offlineEnabled, downloadEnabled, toolbarEnabled,
            externalUrlEnabled, multiWindowEnabled;
    /**
     * The configured start page; it is the fallback for deep links, reload, the error routes and
     * the offloc:/fcm: query pages, and the URL the FCM and location cookies are set on.
     */
    private static String homeUrl;

    public static String homeHost, channelId = "1";
    /**
     * Time of the last back press that counts toward the double-press exit; onCreate seeds it with
     * the start time, so a back press within the first second already counts as the second press.
     */
    private static long             lastBackPressTime    = 0;

    private static final String     logTag               = MainActivity.class.getSimpleName();
    Context appContext;
    private boolean pageLoadFlag;
    /**
     * Last navigation target, used by reload(); set by both shouldOverrideUrlLoading overloads
     * before routing, and reset to homeUrl by a refresh:URL link.
     */
    private String currentUrl;
    NotificationManager  notificationManager;
    Notification notification;
    /**
     * Cleared when a splash overlay is shown; onPageFinished sets it back to true.
     */
    boolean splashPending = true;
    /**
     * Whether the circular loading indicator appears during navigation and back presses; taken
     * from display_circle_progress in onCreate.
     */
    private boolean                 showProgressCircle   = true;
    /**
     * Counts every page load error for the life of the activity; this class never resets it, so
     * only the first nine errors redirect to the bundled error page.
     */
    int                             errorCount           = 0;
    ProgressBar                     progressBar;
    WebView                         webView;
    public String                   fcmToken;
    private boolean                 storageDenied        = false;

    /**
     * Vertical scroll offsets keyed by page URL, written when leaving a page whose URL ends in
     * "/ads/" and applied again by onProgressChanged whenever that URL loads.
     */
    HashMap<String, Integer>        scrollPositions      = new HashMap<>();
    /**
     * Language code that picks errorfa.html for "fa" and error.html otherwise; replaced by the
     * language resource in onCreate.
     */
    String language = "fa";

    Boolean                         cookiesEnabled;
    /**
     * Stored with a "file:" prefix so onActivityResult can hand it to the page as a Uri when the
     * camera returns no data.
     */
    private String                  cameraImagePath;	                    //path of the image captured through the camera
    /**
     * Pending answer for a WebView file chooser request; it must receive one value, even null,
     * before a new request replaces it, and onActivityResult clears it after answering.
     */
    private ValueCallback<Uri[]>    fileChooserCallback;
    /**
     * Single-URI upload callback that onActivityResult answers on platforms older than Lollipop.
     */
    private ValueCallback<Uri>      uploadCallback;
    FloatingActionsMenu fabMenu;

    public MainActivity()
    {
        this.cookiesEnabled = true;
    }

    /**
     * Reports whether the app cache directory holds any entry; shouldOverrideUrl uses it to let
     * the WebView load from cache while there is no network.
     */
    private boolean hasAppCache()
    {
        File file = getApplicationContext().getCacheDir();

        return file.exists() && file.listFiles().length > 0;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.w("READ_PERM = ", Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.w("WRITE_PERM = ", Manifest.permission.WRITE_EXTERNAL_STORAGE);

        setContentView(R.layout.activity_main);
        if(getString(R.string.display_circle_progress).equalsIgnoreCase("true"))
        {
            showProgressCircle = true;
        }
        else
        {
            showProgressCircle = false;
        }
        // Expiry check: creation_date is an epoch time in milliseconds and expire_day a number of
        // days, where -1 means no expiry and hides the banner.
        long creation_date  = Long.parseLong(getString(R.string.creation_date));
        RelativeLayout expire = findViewById(R.id.expire_rl);
        int expire_day      = Integer.parseInt(getString(R.string.expire_day));
        if(expire_day!=-1)
        {
            long current_time   = System.currentTimeMillis();
            // The 24L makes the product a long: 30 days is 2,592,000,000 ms, more than an int can
            // hold.
            long expire_time    = creation_date + (expire_day*24L*60*60*1000);
            // Once expired, DisableActivity takes over; finish() only schedules the close, so the
            // rest of onCreate still runs.
            if(current_time>expire_time)
            {
                Intent intent = new Intent(MainActivity.this,DisableActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                TextView textView = findViewById(R.id.expire_textview);
                // Whole days left, rounded down, then shown plus one: with 1.5 days left, 1 is
                // computed and 2 is displayed.
                int remain_day = (int) ((expire_time - System.currentTimeMillis())/(1000*60*60*24));
                textView.setText(String.format(getString(R.string.expire_message),remain_day+1));
                expire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the banner goes through openLink: a support_tel value starting
                        // with "tel:" opens the dialer, anything else is handed to another app.
                        openLink(getString(R.string.support_tel));
                    }
                });
            }
        }
        else
        {
            expire.setVisibility(View.GONE);
        }
        language=getString(R.string.language);
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so a misspelled
        // value turns the feature off.
        javaScriptEnabled = Boolean.parseBoolean(getString(R.string.ASWP_JSCRIPT));
        fileUploadEnabled = Boolean.parseBoolean(getString(R.string.ASWP_FUPLOAD));
        cameraUploadEnabled = Boolean.parseBoolean(getString(R.string.ASWP_CAMUPLOAD));
        onlyCameraUpload = Boolean.parseBoolean(getString(R.string.ASWP_ONLYCAM));
        multipleFilesEnabled = Boolean.parseBoolean(getString(R.string.ASWP_MULFILE));
        locationEnabled = Boolean.parseBoolean(getString(R.string.ASWP_LOCATION));
        ratingsEnabled = Boolean.parseBoolean(getString(R.string.ASWP_RATINGS));
        progressBarEnabled = Boolean.parseBoolean(getString(R.string.ASWP_PBAR));
        zoomEnabled = Boolean.parseBoolean(getString(R.string.ASWP_ZOOM));
        offlineEnabled = Boolean.parseBoolean(getString(R.string.ASWP_OFFLINE));
        externalUrlEnabled = Boolean.parseBoolean(getString(R.string.ASWP_EXTURL));
        multiWindowEnabled = Boolean.parseBoolean(getString(R.string.ASWP_MultiWin));
        toolbarEnabled = Boolean.parseBoolean(getString(R.string.ASWV_Toolbar));
        downloadEnabled = Boolean.parseBoolean(getString(R.string.ASWV_Download));
        if(!toolbarEnabled)
        {
            if(getActionBar() != null)
                getActionBar().hide();
        }
        else
        {
            if(getActionBar() != null)
                getActionBar().show();
        }
        // The token arrives asynchronously; saveFcmToken stores it and sets the FCM_TOKEN cookie
        // when it comes.
        fetchFcmToken(); // fetch current FCM Token on every activity start
        NotificationManager channelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; this channel's id is the channelId that
        // showLocationNotification later posts to.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.notification_channel_name), importance);
            notificationChannel.setDescription(getString(R.string.notification_channel_desc));
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            channelManager.createNotificationChannel(notificationChannel);
        }
        currentUrl = homeUrl = getString(R.string.ASWV_URL); // home url from the resources
        homeHost    =   extractHost(homeUrl);
        lastBackPressTime    =    System.currentTimeMillis();
        NovinApp.init();
        appContext = this;
        fabMenu     =   findViewById(R.id.multiple_actions); // fab view
        // One mini button per entry from MenuItemProvider, in the order returned; an icon name
        // matching none of the cases below leaves the button without an icon.
        for (final MenuItemData menuItem : MenuItemProvider.getMenuItems(MainActivity.this)) {
            FloatingActionButton fabButton     =   new FloatingActionButton(MainActivity.this); // fab menu item
            fabButton.setSize(FloatingActionButton.SIZE_MINI);
            fabButton.setTitle(menuItem.getTitle()); // menu title
            fabButton.setColorNormalResId(R.color.white); // default button color
            fabButton.setColorPressedResId(R.color.white_pressed); // default button color on press
            String icon_name = menuItem.getIcon();
            if(icon_name.equalsIgnoreCase("share"))
            {
                fabButton.setIcon(R.drawable.ic_share_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("exit"))
            {
                fabButton.setIcon(R.drawable.ic_exit_to_app_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("contact_phone"))
            {
                fabButton.setIcon(R.drawable.ic_contact_phone_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("contact_mail"))
            {
                fabButton.setIcon(R.drawable.ic_contact_mail_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("person"))
            {
                fabButton.setIcon(R.drawable.ic_person_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("favorite"))
            {
                fabButton.setIcon(R.drawable.ic_favorite_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("home"))
            {
                fabButton.setIcon(R.drawable.ic_home_black_24dp);
            }
            else if(icon_name.equalsIgnoreCase("shopping"))
            {
                fabButton.setIcon(R.drawable.ic_shopping_cart_black_24dp);
            }
            fabButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each tap first collapses the menu and then dispatches on the entry's action;
                    // an unknown action only collapses it.
                    fabMenu.collapse();
                    String menu_action = menuItem.getAction();
                    if(menu_action.equalsIgnoreCase("share_apk")) /* share the app apk file with others*/
                    {
                        shareApk();
                    }
                    else if (menu_action.equalsIgnoreCase("exit")) /* exit the application */
                    {
                        // Finishes only this activity.
                        finish(); // exit app
                    }
                    else if (menu_action.equalsIgnoreCase("url")) /* load an url comming from fab menu parameters */
                    {
                        String url = menuItem.getValue();
                        // The value "home_link" stands for the configured home URL rather than a
                        // literal address.
                        if(url.equalsIgnoreCase("home_link"))
                        {
                            loadUrl(homeUrl, false);
                        }
                        else
                        {
                            loadUrl(url, false);
                        }
                    }
                    else if (menu_action.equalsIgnoreCase("tel")) /* dialing a telephone number */
                    {
                        // tel and sms entries are URI-encoded and sent through shouldOverrideUrl,
                        // so they pass the same network check as page links: without network the
                        // dialer or messaging app is not opened.
                        String url = android.net.Uri.encode(menuItem.getValue());
                        shouldOverrideUrl(webView, "tel:"+url);
                    }
                    else if (menu_action.equalsIgnoreCase("sms")) /* building an sms */
                    {
                        String url = android.net.Uri.encode(menuItem.getValue());
                        shouldOverrideUrl(webView, "smsto:"+url);
                    }
                    else if (menu_action.equalsIgnoreCase("share")) /* share text with others */
                    {
                        String text = menuItem.getValue();
                        // Sends the entry's value as plain text through a share chooser.
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(i, getString(R.string.share_w_friends)));
                    }
                }
            });
            fabButton.setStrokeVisible(true);
            fabMenu.addButton(fabButton); // add the fab menu item to the fab menu
        }
        // display_fab set to "false" only hides the menu; its buttons are still built above.
        String displayFab =getString(R.string.display_fab);
        if(displayFab.equalsIgnoreCase("false"))
        {
            fabMenu.setVisibility(View.GONE);
        }

        /* ----------- PROGRESSBAR ----------	*/
        if (progressBarEnabled)
        {
            // progressBar stays null when the bar is disabled; onProgressChanged touches it only
            // under the same flag.
            this.progressBar = findViewById(R.id.msw_progress);
        }
        else
        {
            findViewById(R.id.msw_progress).setVisibility(View.GONE);
        }

        /* ----------- DELAYED CALLBACK (after 60000 ms) ---------- */
        Handler handler = new Handler();
        // onDelayedStart runs once, 60 s after creation, and only when ratings are enabled.
        if (ratingsEnabled)
        {
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    onDelayedStart();
                }
            }, 60000);
        }

        /* ----------- LOCATION  ------	*/
        // Ask for the location permission when location is enabled
        if (locationEnabled && !checkPermission(1))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        updateLocation();

        // Cookies are only set when offline mode is off and the home url is not a local file
        cookiesEnabled    =   !offlineEnabled && !homeUrl.startsWith("file:///");

        // Webview client
        this.webView = this.findViewById(R.id.msw_view);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android M on, scrolling down collapses the menu and slides it down by its own
            // height out of view, and scrolling up slides it back to its resting place.
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        if (fabMenu.isExpanded()) {
                            fabMenu.collapse();
                        }
                        fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new LinearInterpolator()).start();
                    } else if (scrollY < oldScrollY) {
                        fabMenu.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
                    }
                }
            });
        }

        // Cookies are accepted whatever cookiesEnabled says; that flag only decides whether
        // saveFcmToken writes the token cookie.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings settings    =   webView.getSettings();

        settings.setJavaScriptEnabled(javaScriptEnabled);
        // Offline mode gives the WebView a 5 MB app cache in the app's cache directory; if there
        // is no network at this moment, cached copies are preferred over the network. This mode is
        // chosen once, here.
        if (offlineEnabled)
        {
            settings.setAppCacheMaxSize(5 * 1024 * 1024); 	// 5MB
            settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (!NetworkUtils.isNetworkAvailable(this))
            {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Media may start playing without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Gesture zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden either
        // way.
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        settings.setDisplayZoomControls(false);
        // Desktop mode swaps the user agent and widens the viewport through applyDesktopMode,
        // which needs webView already assigned because it also sets the scroll bars.
        String desktopMode     = getString(R.string.ASWV_Desktop_mode).toLowerCase();
        if(desktopMode.equals("true"))
        {
            applyDesktopMode(true, settings);
        }
        // exitPromptEnabled only controls the "press again" toast in onKeyDown, not the exit
        // itself.
        String displayExit= getString(R.string.display_exit).toLowerCase();
        if(displayExit.equalsIgnoreCase("true"))
        {exitPromptEnabled=true;}
        else
        {exitPromptEnabled=false;}
        settings.setGeolocationEnabled(locationEnabled);
        // File URLs may be loaded, but pages loaded from a file URL may not read other files or
        // other origins.
        settings.setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDomStorageEnabled(true);

        /* --------- FILE DOWNLOAD --------	*/
        webView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // With downloads enabled and no storage permission, a request with code 2 is made
                // and, unless checkPermission recorded an earlier refusal, the URL is handed to
                // another app to fetch instead.
                if (downloadEnabled) {
                    if (!checkPermission(2)) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);
                        if (!storageDenied)
                        {
                            Intent intent   = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                    else {
                        // With permission, the system DownloadManager fetches the file with the
                        // page's cookies and user agent, so downloads that need a logged-in
                        // session still work. URLUtil.guessFileName names it: a URL ending in
                        // /report.pdf without Content-Disposition gives report.pdf, saved in the
                        // public Downloads folder.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setMimeType(mimetype);
                        String cookies  = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription(getString(R.string.dl_downloading));
                        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url,contentDisposition,mimetype));
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), getString(R.string.dl_downloading2), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // With downloads disabled the URL is dropped and only a message is shown.
                    Toast.makeText(getApplicationContext(), getString(R.string.ASWV_Download_Message), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Hardware layers from KitKat on; from Lollipop, http resources inside an https page are
        // also blocked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // With multiple windows supported, links that ask for a new window reach onCreateWindow
        // below instead of loading in this view.
        if (multiWindowEnabled)
        {
            settings.setSupportMultipleWindows(true);
        }
        else
        {
            settings.setSupportMultipleWindows(false);
        }

        webView.setVerticalScrollBarEnabled(false);
        // All in-page navigation goes through WebClient, which is set before the first load below.
        webView.setWebViewClient(new WebClient());


        /* --------- LOAD THE URL --------	*/
        Intent intent   =    getIntent();
        Uri uri         =   null;
        String deepLink =   null;
        // Start page priority: a "url" extra, then the intent's data URI, then homeUrl.
        if(intent!=null)
        {
            if (intent.hasExtra("url"))
            {
                deepLink    =   intent.getStringExtra("url");
            }
            else
            {
                uri         =   intent.getData();
                if (uri != null)
                {
                    String scheme   =    uri.getScheme();
                    if (scheme.equalsIgnoreCase("app") || scheme.equalsIgnoreCase("apps"))		deepLink = uri.toString().replace("app://", "http://").replace("apps://", "https://");
                    else									deepLink = uri.toString();
                }
                else
                {
                    deepLink    =	homeUrl;
                }
            }
            // Empty values and file: URLs coming from outside are never loaded; the home page
            // loads instead.
            if(deepLink==null || deepLink.equals("") || "file".equalsIgnoreCase(Uri.parse(deepLink.trim()).getScheme()))
                loadUrl(homeUrl, false);
            else
                loadUrl(deepLink, false);
        }
        else
            loadUrl(homeUrl, false);
        /* ---------- WEB CHROME CLIENT ---------- */
        webView.setWebChromeClient(new WebChromeClient() {
            // State of the current fullscreen video view, kept so onHideCustomView can restore the
            // window.
            private View customView;
            private CustomViewCallback customViewCallback;
            private int originalOrientation;
            private int originalSystemUiVisibility;

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Without a fullscreen view the WebView's default poster is used; with one, the
                // bundled video_poster image.
                if (customView == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                // The hit test gives the link under the last touch; that link opens in another
                // app, and returning false tells the WebView no new window was created.
                String data = view.getHitTestResult().getExtra();
                if (data == null) // a window opened by a script has no link to open
                {
                    return false;
                }
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                context.startActivity(browserIntent);
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                // Grants the page's location request when the fine location permission is held,
                // and always before M; the grant is not remembered, so the next request asks
                // again. Without the permission the system dialog is shown and the page's callback
                // is left unanswered.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || checkPermission(1))
                    {
                        callback.invoke(origin, true, false);
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
                else
                {
                    callback.invoke(origin, true, false);
                }
            }

            public void onProgressChanged(WebView view, int progress)
            {
                if (progressBarEnabled)
                {
                    // Progress runs from 0 to 100; at 100 the bar is reset to 0 so it looks empty
                    // between loads.
                    progressBar.setProgress(progress);
                    if(progress==100)
                        progressBar.setProgress(0);
                }
                // Every progress step of a page with a saved offset schedules
                // restoreScrollPosition, so the offset is applied again as content grows.
                if (scrollPositions.containsKey(view.getUrl())) {
                    restoreScrollPosition(scrollPositions.get(view.getUrl()), view);
                }
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A show request while a view is already up closes the current one instead of
                // stacking a second.
                if (this.customView != null) {
                    this.onHideCustomView();
                    return;
                }
                this.customView = view;
                // Saved before going fullscreen so onHideCustomView can put back the system UI
                // flags and orientation.
                this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                this.originalOrientation = getRequestedOrientation();
                this.customViewCallback = callback;
                ((FrameLayout)getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Immersive fullscreen: status and navigation bars hidden, content laid out
                // beneath them.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

            public void onHideCustomView() {
                ((FrameLayout)getWindow().getDecorView()).removeView(this.customView);
                this.customView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
                setRequestedOrientation(this.originalOrientation);
                // Tells the WebView the fullscreen view is gone so playback returns to the page.
                this.customViewCallback.onCustomViewHidden();
                this.customViewCallback = null;
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams)
            {
                // Permissions are requested on every chooser request, before the enable check; the
                // chooser opens right away without waiting for the answer.
                MainActivity.this.requestStoragePermissions();

                if (fileUploadEnabled)
                {
                    // An earlier unanswered request is completed with null first, since the
                    // WebView expects one answer per request.
                    if (fileChooserCallback != null)
                    {
                        fileChooserCallback.onReceiveValue(null);
                    }
                    fileChooserCallback = valueCallback;

                    Intent takePictureIntent = null;
                    if (cameraUploadEnabled)
                    {
                        // The camera is offered only when some app can take the picture and the
                        // target file was created. The picture is written through the FileProvider
                        // authority "<package>.provider", and cameraImagePath keeps the file: path
                        // for onActivityResult.
                        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                        {
                            File photoFile = null;
                            try
                            {
                                photoFile = createImageFile();
                                takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                            }
                            catch (IOException ex)
                            {
                                Log.e(logTag, "Image file creation failed", ex);
                            }
                            if (photoFile != null)
                            {
                                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", photoFile));
                            }
                            else
                                takePictureIntent = null;
                        }
                    }

                    Intent intentContent = new Intent(Intent.ACTION_GET_CONTENT);
                    // In camera-only mode the content intent gets no type or openable category;
                    // otherwise it asks for openable files of type ASWV_F_TYPE, several at once
                    // when allowed.
                    if (!onlyCameraUpload)
                    {
                        intentContent.addCategory(Intent.CATEGORY_OPENABLE);
                        intentContent.setType(getString(R.string.ASWV_F_TYPE));
                        if (multipleFilesEnabled)
                        {
                            intentContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                    }

                    Intent[] intentArray;
                    if(takePictureIntent != null)
                    {
                        intentArray = new Intent[]{takePictureIntent};
                    }
                    else
                    {
                        intentArray = new Intent[0];
                    }

                    // The chooser shows the content picker with the camera intent as an extra
                    // choice; request code 1 is what onActivityResult checks for.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, intentContent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.fl_chooser));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, 1);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.ASWV_Upload_Message), Toast.LENGTH_LONG).show();
                }
                // true tells the WebView that this method took charge of the request.
                return true;
            }
        });

        /* ---------- SHOW SPLASH (while loading) ---------- */
        RelativeLayout relativeLayout = findViewById(R.id.msw_welcome);
        // Splash overlays appear only when splash_page is "main": types 1 and 2 show a layout for
        // 3 s, type 3 loops a bundled video and hides it after one video length, and any other
        // type shows the page at once.
        if(getString(R.string.splash_page).equalsIgnoreCase("main"))
        {
            if (getString(R.string.splash_type).equals("1"))
            {
                splashPending = false;
                View view = getLayoutInflater().inflate(R.layout.activity_splash, relativeLayout, false);
                relativeLayout.addView(view);
                TextView loading_text = findViewById(R.id.msw_loading_text);
                loading_text.setVisibility(View.GONE);
                if (getActionBar() != null)
                    getActionBar().hide();
                setStatusBarStyle("splash");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.msw_welcome).setVisibility(View.GONE);
                        findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
                        setStatusBarStyle("main");
                    }
                }, 3000);
            }
            else if (getString(R.string.splash_type).equals("2"))
            {
                splashPending =false;
                View view = getLayoutInflater().inflate(R.layout.activity_splash1, relativeLayout, false);
                relativeLayout.addView(view);
                setStatusBarStyle("splash");
                if (getActionBar() != null)
                    getActionBar().hide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.msw_welcome).setVisibility(View.GONE);
                        findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
                        setStatusBarStyle("main");

                    }
                }, 3000);
            }else if(getString(R.string.splash_type).equals("3"))
            {
                splashPending =false;
                View view = getLayoutInflater().inflate(R.layout.activity_splash2, relativeLayout, false);
                relativeLayout.addView(view);
                final VideoView splashVideo = findViewById(R.id.splashVideoView);
                // An android.resource URI addresses the raw video bundled in this package.
                Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video);

                splashVideo.setVideoURI(videoUri);
                setStatusBarStyle("splash");
                if(getActionBar()!=null)
                    getActionBar().hide();

                splashVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true);
                        splashVideo.start();
                        // The overlay hides after getDuration() ms, one full play, even though the
                        // video is set to loop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.msw_welcome).setVisibility(View.GONE);
                                findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
                                setStatusBarStyle("main");

                            }
                        },mediaPlayer.getDuration());
                    }
                });
            }

        else
        {
            findViewById(R.id.msw_welcome).setVisibility(View.GONE);
            findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
            setStatusBarStyle("main");

        }
        }
        else
        {
            findViewById(R.id.msw_welcome).setVisibility(View.GONE);
            findViewById(R.id.msw_view).setVisibility(View.VISIBLE);
            setStatusBarStyle("main");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * isExternal sends the URL to another app through ACTION_VIEW; otherwise the WebView loads it
     * with a Referer header set to the page currently shown.
     */
    void loadUrl(String url, Boolean isExternal) {
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
        if (isExternal)
        {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Referer",webView.getUrl());
            webView.loadUrl(url,headerMap);
        }
    }

    /**
     * Delayed 300 ms so enough of the page is laid out to scroll to; only the vertical offset is
     * restored.
     */
    private void restoreScrollPosition(int scrollY, WebView webView) {
        webView.postDelayed(new Runnable() {
            public void run() {
                webView.scrollTo(0, scrollY);
            }
        }, 300);
    }

    /**
     * Permission check by code: 1 is fine location, 2 external storage write, 3 camera, and any
     * other code gives false. Code 2 also sets storageDenied to true when the system advises
     * showing a rationale, which happens after the user has refused the permission.
     */
    public boolean checkPermission(int check_type)
    {
        switch (check_type)
        {
            case 1:
                return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            case 2:
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    storageDenied   =   true;
                }
                else
                {
                    storageDenied   =   false;
                }
                return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            case 3:
                return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    // Ask for the permissions needed by file and camera uploads
    public void requestStoragePermissions() {
        // All three requests use code 2, which onRequestPermissionsResult ignores. The combined
        // request is made only when both storage and camera are missing; with storage granted and
        // camera missing, the third branch asks for the camera alone.
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (fileUploadEnabled && cameraUploadEnabled && !checkPermission(2) && !checkPermission(3)) {
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 2);
        } else if (fileUploadEnabled && !checkPermission(2)) {
            String[] permissionUpload = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(MainActivity.this, permissionUpload, 2);
        } else if (cameraUploadEnabled && !checkPermission(3)) {
            String[] permissionCamera = new String[] { Manifest.permission.CAMERA };
            ActivityCompat.requestPermissions(MainActivity.this, permissionCamera, 2);
        }
    }

    // Fetch FCM Token for Google Cloud Messaging
    public String fetchFcmToken()
    {
        // Subscribes to the "news" topic on every call. The return value is the token saved by an
        // earlier success, because the new one arrives later through saveFcmToken, so it can still
        // be null on a first run.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener( token -> saveFcmToken(token) );
        return fcmToken;
    }

    // Save FCM Token for Google Cloud Messaging
    private void saveFcmToken(String token)
    {
        // A null token changes nothing; otherwise it is kept and, when cookiesEnabled is set,
        // stored as the FCM_TOKEN cookie on homeUrl for the site to read.
        if (token != null)
        {
            fcmToken    =   token;
            if (cookiesEnabled)
            {
                CookieManager cookieManager =   CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(homeUrl, "FCM_TOKEN=" + fcmToken);
                Log.d("FCM_BAKED", "YES");
            }
            Log.d("REQ_FCM_TOKEN", fcmToken);
        }
    }

    // Read the current location and store it in cookies
    public String updateLocation()
    {
        // Runs only with location enabled and, from Android M on, with the fine location
        // permission granted.
        if (locationEnabled && ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkPermission(1)) || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M))
        {
            CookieManager cookieManager =   CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            LocationHelper myLocation   =   new    LocationHelper(this);
            double          myLat       =   myLocation.getLatitude();
            double          myLong      =   myLocation.getLongitude();

            if (myLocation.canGetLocation())
            {
                // A position of exactly 0,0 counts as no fix, so "0,0" is returned as for any
                // failure. A real fix becomes lat and long cookies on homeUrl, skipped in offline
                // mode, and is returned as, for example, "12.5,-3.25".
                if (myLat!=0 || myLong!=0)
                {
                    if (!offlineEnabled)
                    {
                        cookieManager.setCookie(homeUrl, "lat=" + myLat);
                        cookieManager.setCookie(homeUrl, "long=" + myLong);
                    }
                    return myLat + "," + myLong;
                }
                Log.w("New Updated Location:", "NULL");
            }
            else
            {
                // Location cannot be read: posts a type 1 notification with id 1, which reopens
                // this activity when tapped.
                showLocationNotification (1, 1);
                Log.w("New Updated Location:", "FAIL");
            }
        }
        return "0,0";
    }

    // Show notification (LOCATION STATUS)
    public void showLocationNotification (int ntype, int ntid)
    {
        // ntype picks the tap target: 1 opens this activity, 2 the location settings, anything
        // else this app's settings page. ntid is the notification id, so a later notification with
        // the same id replaces this one.
        long when                   =   System.currentTimeMillis();
        notificationManager         =   (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent= new Intent();
        if (ntype==1)
        {
            notificationIntent.setClass(this, MainActivity.class);        // When executed, re-open the main activity
        }
        else if (ntype==2)
        {
            notificationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);	// When executed, it opens Android Location Settings
        }
        else
        {
            notificationIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  // When executed, it opens App Settings
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notificationIntent.setData(Uri.parse("package:" + getPackageName()));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE from M on; FLAG_UPDATE_CURRENT updates an existing PendingIntent with
        // request code 0 instead of making a new one.
        final PendingIntent intent =	PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound =    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder    =   new    NotificationCompat.Builder(this, channelId);

        if(ntype==1)
        {
            mBuilder.setTicker(getString(R.string.app_name));
            mBuilder.setContentTitle(getString(R.string.loc_fail));
            mBuilder.setContentText(getString(R.string.loc_fail_text));
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.loc_fail_more)));
            mBuilder.setVibrate(new long[]{350, 350, 350, 350, 350});
            mBuilder.setSmallIcon(R.mipmap.applogo);
        }
        else if(ntype==2)
        {
            mBuilder.setTicker(getString(R.string.app_name));
            mBuilder.setContentTitle(getString(R.string.loc_perm));
            mBuilder.setContentText(getString(R.string.loc_perm_text));
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.loc_perm_more)));
            mBuilder.setVibrate(new long[]{350, 700, 350, 700, 350});
            mBuilder.setSound(alarmSound);
            mBuilder.setSmallIcon(R.mipmap.applogo);
        }

        mBuilder.setOngoing(false);
        // The notification can be swiped away and is removed when tapped.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(intent);
        mBuilder.setWhen(when);
        notification = mBuilder.build();
        notificationManager.notify(ntid, notification);
    }

    /**
     * tel: links open the dialer with the number filled in; anything else is handed to another app
     * through loadUrl.
     */
    public void openLink(String url)
    {
        if (url.startsWith("tel:"))
        {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
        else
        {
            loadUrl(url, true);
        }
    }
    /**
     * "splash" picks the splash status bar color and any other value the primary dark color;
     * before Lollipop nothing changes.
     */
    public void setStatusBarStyle(String color)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window       = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (color.equalsIgnoreCase("splash"))
            {
                window.setStatusBarColor(getResources().getColor(R.color.splash_status_bar));
            }
            else
            {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here by returning true, so the system never closes the activity
        // on its own; is_spa chooses between WebView history handling and the page's own
        // androidBack() function.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (getResources().getString(R.string.is_spa).toLowerCase().equalsIgnoreCase("false"))
            {
                // The spinner shown here is hidden again by onPageFinished.
                if (showProgressCircle && webView.canGoBack()) {
                    findViewById(R.id.circle_msw_progress).setVisibility(View.VISIBLE);
                }
                boolean exit    =   true;
                String exit_type=getString(R.string.exit_type);
                // "allpage" makes every back press an exit attempt; otherwise back steps through
                // history, and only the home page or no page at all leads to the exit steps.
                if(exit_type.equalsIgnoreCase("allpage"))
                {
                    exit   =   true;
                }
                else
                {
                    String loadedURL = webView.getOriginalUrl();
                    if(loadedURL == null || loadedURL.equalsIgnoreCase(homeUrl)) // no page yet: the app is at its start
                    {
                        exit    =    true;
                    }
                    else
                        {
                            exit    =   false;
                        if (webView.canGoBack())
                        {
                            webView.goBack();
                        }
                    }
                }
                if (exit)
                {
                    // Double press: with lastBackPressTime at 5000 and a press at 5600, 6000 >
                    // 5600, so the app exits or asks first; a press at 6200 starts over with a
                    // toast.
                    if (lastBackPressTime + 1000 > System.currentTimeMillis())
                    {
                        String displayExitDialog = getString(R.string.dispaly_exit_dialog);
                        if(displayExitDialog.equalsIgnoreCase("true"))
                        {
                            showExitDialog(appContext, getString(R.string.exit), getString(R.string.exit_text), true);
                        }
                        else
                        {
                            finish();
                        }
                    }
                    else
                    {
                        if (exitPromptEnabled)
                        {
                            Toast.makeText(this, getString(R.string.exit_text2), Toast.LENGTH_SHORT).show();
                        }
                        lastBackPressTime = System.currentTimeMillis();
                        // The first press also steps back in history when possible, so a quick
                        // second press exits from the previous page.
                        if (webView.canGoBack())
                        {
                            webView.goBack();
                        }

                    }
                }
            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                {
                    // SPA mode: the page's androidBack() decides; when its JSON-encoded result
                    // contains "exit", the exit dialog opens.
                    webView.evaluateJavascript("javascript:androidBack();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (s.toLowerCase().contains("exit"))
                            {
                                showExitDialog(appContext, getString(R.string.exit), getString(R.string.exit_text), true);
                            }
                        }
                    });
                }
                else
                {
                    webView.loadUrl("javascript:androidBack();");
                }

                // Whatever the page answers, two presses within one second open the exit dialog.
                if (lastBackPressTime + 1000 > System.currentTimeMillis())
                {
                    showExitDialog(appContext, getString(R.string.exit), getString(R.string.exit_text), true);
                }
                else
                {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, getString(R.string.exit_text2), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Connects WebView page events to the activity: progress spinner, location cookies, the error
     * page, refusal of bad certificates and URL routing.
     */
    private class WebClient extends WebViewClient
    {
        public void onPageFinished(WebView view, String url)
        {
            if (!splashPending)
            {
                splashPending =    true;
            }

            if (showProgressCircle)
            {
                findViewById(R.id.circle_msw_progress).setVisibility(View.GONE);
            }
            pageFinished       =   true;
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Location cookies are refreshed before every page so each request carries the latest
            // position.
            updateLocation();
            pageLoadFlag    =   false;
        }
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // For the first nine errors a toast names the error and the bundled error page
            // replaces the failing one; from the tenth on, errors are only counted.
            ++errorCount;
            if (errorCount<10)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.went_wrong)+" "+description+errorCode, Toast.LENGTH_SHORT).show();
                if (language.equalsIgnoreCase("fa"))
                    loadUrl("file:///android_asset/errorfa.html", false);
                else
                    loadUrl("file:///android_asset/error.html", false);
            }
        }
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Pages with an invalid certificate are not loaded
            handler.cancel();
        }
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            // Both overloads record the target in currentUrl before routing, so reload() repeats
            // the last navigation attempt.
            currentUrl = url;
            return shouldOverrideUrl(view, url);
        }
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            currentUrl = request.getUrl().toString();
            return shouldOverrideUrl(view,request.getUrl().toString());
        }
    }

    /**
     * Returns true when the WebView must not load the URL itself, because it was handled here or
     * blocked, and false to let the WebView load it. Checks run in order: network, custom schemes,
     * foreign hosts, ordinary web or file links, and anything left goes to another app.
     */
    public boolean shouldOverrideUrl (WebView view,String url)
    {

        if (fabMenu.isExpanded())
        {
            fabMenu.collapse();
        }

        if (showProgressCircle)
        {
            findViewById(R.id.circle_msw_progress).setVisibility(View.VISIBLE);
        }

        boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
        boolean override = true;
        // With external links disabled, URLs containing one of the three named social hosts still
        // go outside; the test is a substring match anywhere in the URL.
        boolean external = externalUrlEnabled;
        // links to these services are always opened outside the app
        if (!externalUrlEnabled && (url.contains("telegram.me") || url.contains("instagram.com") || url.contains("whatsapp.com")))
        {
            external  =   true;
        }

        // Without network nothing below runs, custom schemes included. Outside offline mode a
        // toast shows and the load is refused. In offline mode a non-empty cache lets the WebView
        // load from it, and an empty cache refuses the load silently.
        if (!isNetwork)
        {
            if (!offlineEnabled)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            else if (hasAppCache())
            {
                return  false;
            }
        }
        else if (url.startsWith("refresh:"))
        {
            String returnValue = url.replace("refresh:", "");
            // matches needs the whole remainder to be "URL": "refresh:URL" reloads the home page,
            // while any other refresh: reloads currentUrl.
            if (returnValue.matches("URL"))
            {
                currentUrl = homeUrl;
            }
            reload();
        }
        else if (url.startsWith("tel:"))
        {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
        else if (url.startsWith("smsto:"))
        {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        }
        else if (url.startsWith("rate:"))
        {
            // Opens this package's page in the store app; when no app handles market: links, the
            // store's web page opens instead.
            final String marketUrl = "market://details?id="+getPackageName();
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            }
            catch (ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
            }
        }
        else if (url.startsWith("share:"))
        {
            Intent i    =   new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, view.getTitle());
            // The share text is the page title plus the link with its share: prefix removed, so
            // share:X becomes "Visit: X".
            String body = view.getTitle() + "\n" + "Visit: " + Uri.parse(url).toString().replace("share:","");
            i.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(i, getString(R.string.share_w_friends)));
        }
        else if (url.startsWith("exit:"))
        {
            // Sends the user to the home screen; this activity stays alive.
            Intent intent   =   new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (url.startsWith("offloc:"))
        {
            // Loads home with the current position as a query, such as loc=12.5,-3.25, or loc=0,0
            // without a fix.
            String nurl = homeUrl+"?loc="+updateLocation();
            loadUrl(nurl, false);
            Log.d("OFFLINE LOC REQ", nurl);
        }
        else if (url.startsWith("fcm:"))
        {
            // Loads home with the FCM token known so far as a query.
            String nurl = homeUrl+"?fcm="+fetchFcmToken();
            loadUrl(nurl, false);
            Log.d("OFFLINE_FCM_TOKEN", nurl);
        }
        else if (external && !isSameHost(url, homeHost))
        {
            loadUrl(url, true);
        }
        else if(url.startsWith("http") || url.startsWith("file:///") || url.startsWith("app"))
        {
            override    =    false;
            // remember the scroll position of /ads/ pages
            if (view.getUrl().endsWith("/ads/"))
            {
                scrollPositions.put(view.getUrl(), view.getScrollY());
            }
        }
        else
        {
            try
            {
                // Other schemes such as mailto: go to whichever app handles them; failures are
                // logged and the link is dropped.
                Intent i  =    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(i);
                return  true;

            }
            catch (Exception ex)
            {
                Log.i(logTag, "shouldOverrideUrlLoading Exception:"+ex);
                return  true;
            }
        }
        return override;
    }

    public static boolean isSameHost (String url,String homeHost)
    {
        if (url==null || url.length()==0)
        {
            return false;
        }
        URL thisUrl =   null;
        try                     { thisUrl  = new    URL(url); }
        catch (MalformedURLException e) { }
        if (thisUrl!=null)
        {
            String host =   thisUrl.getHost().toLowerCase().replace("www.", "");
            return host.equals(homeHost);
        }
        return false;
    }

    public static String extractHost(String url)
    {
        if (url==null || url.length()==0)
        {
            return "";
        }
        else if (url.startsWith("http") || url.startsWith("www"))
        {
            URL thisUrl =   null;
            try                     { thisUrl  = new    URL(url); }
            catch (MalformedURLException e) { }
            if (thisUrl!=null)
            {
                return thisUrl.getHost().toLowerCase().replace("www.", "");
            }
        }
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the location request (code 1) is handled: once granted, the location cookies are
        // refreshed.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            updateLocation();
        }
    }

    // Check the application version
    public static int getVersionNumber()
    {
        return 1;
    }

    // Create a temporary image file
    private File createImageFile() throws IOException
    {
        // createTempFile adds a unique part after the timestamp prefix, in the shared Pictures
        // folder; a failure throws IOException, which onShowFileChooser catches.
        return File.createTempFile("file_"+ new SimpleDateFormat("yyyy_mm_ss").format(new Date()) +"_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    // Exit Dialog
    public void showExitDialog (Context context, String title, String message, boolean cancelable)
    {
        // Shown only for an activity that is not finishing; Yes closes this activity, No only
        // closes the dialog.
        if (context instanceof Activity && !((Activity)context).isFinishing())
        {
            AlertDialog.Builder    builder  =   new    AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(getString(R.string.yes),
                            new    DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.no),
                            new    DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert   =   builder.create();
            alert.show();
        }
    }

    // Reload the current page
    public	void reload()
    {
        // An empty currentUrl falls back to home.
        loadUrl((!currentUrl.equals("")?currentUrl:homeUrl), false);
    }

    // Execute some code after 60 seconds have passed
    public void onDelayedStart() {}

    /**
     * On sets a desktop user agent plus overview mode and a wide viewport, so pages lay out at
     * desktop width; off turns both off and leaves the user agent unchanged. The scroll bar style
     * is set either way.
     */
    public void applyDesktopMode(boolean desktopModeOn, WebSettings webSetting)
    {
        if(desktopModeOn)
        {
            webSetting.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");
        }

        webSetting.setLoadWithOverviewMode(desktopModeOn);
        webSetting.setUseWideViewPort(desktopModeOn);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
    }

    // Share application APK file
    private void shareApk()
    {
        // Copies the installed APK to <external cache>/ExtractedApk/<app_name>.apk in 1 KB chunks,
        // overwriting an earlier copy, then offers it to share targets. If the folder or file
        // cannot be created, nothing is shared.
        String baseApk  =   getApplicationContext().getApplicationInfo().sourceDir;
        Intent i            =   new Intent(android.content.Intent.ACTION_SEND);
        i.setType("*/*");
        File extractedApk   =   new    File(baseApk);
        try
        {
            File extractedApkDir    =   new    File(getExternalCacheDir() + "/ExtractedApk");
            if (!extractedApkDir.isDirectory())
                if (!extractedApkDir.mkdirs())
                {
                    return;
                }
            File mySharedApk        =   new    File(extractedApkDir.getPath() + "/" + getResources().getString(R.string.app_name) + ".apk");
            if (!mySharedApk.exists()) {
                if (!mySharedApk.createNewFile())
                {
                    return;
                }
            }
            try (InputStream in   = new FileInputStream(extractedApk);
                 OutputStream out = new FileOutputStream(mySharedApk))
            {
                byte[] buf  =   new byte[1024];
                int len;
                while ((len=in.read(buf))>0)
                {
                    out.write(buf, 0, len);
                }
            }
            System.out.println("File copied.");
            // From Android N, file URIs passed to other apps are refused, so the copy is shared
            // through the FileProvider content URI.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N)
            {
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, appContext.getPackageName() + ".provider", mySharedApk));
            }
            else
            {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mySharedApk));
            }
            startActivity(Intent.createChooser(i,getString(R.string.share_with)));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Action bar items: home, share APK and exit; any other item gets the default handling.
        if (id == R.id.nav_home)
        {
            loadUrl(homeUrl, false);
            return true;
        }
        else if (id == R.id.nav_share)
        {
            shareApk();
            return true;
        }
        else if (id == R.id.nav_exit)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the WebView history saved by onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }

    // Save current state of webview
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // WebView history is written into the same bundle so a recreated activity can restore it.
        webView.saveState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // From M on, sets the label, icon and color shown for this task in recent apps; location
        // cookies are refreshed on every return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.applogo);
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), bitmap, getColor(R.color.colorPrimary)));
        }
        updateLocation();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // Receives the file chooser result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Uri[] results = null;

            // Only a successful result for request code 1 yields URIs; a cancel or any other
            // result passes null, ending the request with no files.
            if (resultCode == RESULT_OK && requestCode == 1)
            {
                if (null == fileChooserCallback) return;
                if (null != intent && (null != intent.getData() || null != intent.getClipData())) {
                    // A single pick arrives as data and several picks as ClipData, so three files
                    // give an array of three URIs. With neither, the camera is taken to have
                    // written cameraImagePath.
                    String dataString = intent.getDataString();
                    if (null != dataString) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (multipleFilesEnabled && null != intent.getClipData()) {
                        int numSelectedFiles = intent.getClipData().getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < numSelectedFiles; i++) {
                            results[i] = intent.getClipData().getItemAt(i).getUri();
                        }
                    }
                }
                else if (null != cameraImagePath) {
                    results = new Uri[]{Uri.parse(cameraImagePath)};
                }
            }

            fileChooserCallback.onReceiveValue(results);
            // Clearing the callback lets the next onShowFileChooser start fresh.
            fileChooserCallback = null;

        } else {
            // Older platforms answer the single-URI callback with the picked URI, or null.
            if (requestCode != 1) return;
            if (null == uploadCallback) return;
            Uri result = null;
            if (resultCode == RESULT_OK && intent != null)
                result = intent.getData();

            uploadCallback.onReceiveValue ( result );
            uploadCallback = null;
        }
    }
      }
