/*
 * Runs the app as one WebView screen: onCreate configures the WebView and its clients, then picks
 * the first page from a notification URL, a URL saved by onPause, or the home page, while onStart
 * and onNewIntent load deep links and notification URLs whose host passes isLanleviaUri.
 * shouldOverrideUrlLoading keeps site links and the mJoannbtn hosts in the WebView, opens a small
 * set of hosts in a Custom Tab and hands every other URL to other apps. When isNetworkAvailable
 * fails or a page errors, loadError shows an offline page and enables the swipe gesture, which
 * onRefresh and onStart use to recover. File inputs pass mUploadMessages from onShowFileChooser
 * through the camera and storage permission prompts to openImageChooser and onActivityResult. A
 * launch counter and a 40 s timer drive the in-app review request.
 */
package com.lanlevia.app;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields below are shared between the lifecycle callbacks, the WebView clients and the
 * permission and chooser results. These run on the main thread, except the review TimerTask, which
 * calls getReviewInfo from the Timer's own thread.
 */
public class MainActivity extends AppCompatActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private Button mJoannbtn;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Registered in onCreate under this id; the literal passed there as the channel's visible name
     * has the same value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Lanlevia";
    private static final String default_notification_channel_id = NOTIFICATION_CHANNEL_ID ;

    /**
     * FILECHOOSER_RESULTCODE is matched in onActivityResult. The three permission codes below are
     * told apart only in onRequestPermissionsResult, so they must stay distinct from one another.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_STORAGE_REQUEST_CODE = 300;
    private static final int NOTIF_PERMISSION_REQUEST_CODE = 112;

    /**
     * Single-URI chooser callback. onActivityResult checks it before mUploadMessages, and
     * handleUploadMessage clears it after answering.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-URI callback from onShowFileChooser. It stays set across the camera and
     * storage permission round-trips. The denial branches and handleUploadMessages answer it and
     * then null it, so the next chooser request starts clean.
     */
    private ValueCallback<Uri[]> mUploadMessages;

    /**
     * Gates the FCM token fetch in onPageFinished. The first finished page clears it, and every
     * onStart sets it back to true, so the token is fetched and sent again each time the activity
     * starts and a page finishes.
     */
    private boolean isFirstLoad = true;
    /**
     * Content URIs from FileProvider for the temp photo and video files created by
     * openImageChooser. The photo URI is the fallback result when the camera returns no data
     * Intent.
     */
    private Uri mCapturedImageURI = null;
    private Uri mCapturedVideoURI = null;
    private boolean isInitialLoad = true;

    private SharedPreferences prefs;

    /**
     * Host pieces joined to build prefixes and host names. For example, HTTPS + MEET +
     * LANLEVIA_URL is a prefix checked in onRefresh, while isLanleviaUri compares bare hosts such
     * as WWW + LANLEVIA_URL.
     */
    public static final String LANLEVIA_URL = "lanlevia.com";
    public static final String MEET = "meet.";
    public static final String MAIL = "mail.";
    public static final String HTTPS = "https://";
    public static final String WWW = "www.";

    /**
     * Number of onCreate calls, persisted under counter in the activity's private preferences.
     * getReviewInfo reads it to decide whether to launch the review flow.
     */
    private int totalCount;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private SharedPreferences.Editor editor;
    /**
     * Fires getReviewInfo once, 40 s after onCreate. onDestroy cancels it so the task does not
     * start for a destroyed activity if it has not run yet.
     */
    private Timer reviewTimer;

    /**
     * Creates a high-importance channel with lights and vibration. Calling
     * createNotificationChannel again with an existing id keeps the user's settings for that
     * channel, so repeating this on every onCreate only refreshes name and description.
     */
    private void registerNotificationChannel(String notificationChannelId, String notificationChannelName, String notificationChannelDescription) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(notificationChannelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Pull-to-refresh wrapper around the WebView. It is kept disabled and only enabled by the
     * offline and error paths, so the swipe acts as a retry rather than a normal reload.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // urlNotif, lastUrl and the network check gathered in this method decide the first page
        // loaded near its end. Deep-link data in the Intent is not read here; onStart, which runs
        // right after, handles it.
        super.onCreate(savedInstanceState);
        // Inflate view
        setContentView(R.layout.activity_main);

        // Setup window insets using modern method
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        String urlNotif = "";

        Log.d(TAG, "onCreate: started a new onCreate");

        registerNotificationChannel(NOTIFICATION_CHANNEL_ID, "Lanlevia", "all notifications");

        int apiLevel = Build.VERSION.SDK_INT;
        // SDK_INT above S_V2 means API 33 or later, the first level where POST_NOTIFICATIONS is a
        // runtime permission.
        if (apiLevel > Build.VERSION_CODES.S_V2) {
            // Check and request notification permission
            if (!shouldShowRequestPermissionRationale(String.valueOf(NOTIF_PERMISSION_REQUEST_CODE))) {
                getNotificationPermission();
            }
        }

        // reads urlNotif passed with the launching intent
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            Log.d("RC", "MainActivity.onCreate() : keys count = " + extras.keySet().size());

            // Each pass overwrites urlNotif with the same lookup, so after the loop it equals
            // extras.getString("urlNotif"). That is null when the key is missing or holds a
            // non-String value, for example when the launch Intent carries only other extras.
            for (String key : extras.keySet()) {
                Log.d("RC", "MainActivity.onCreate() : key = " + key + " = "
                        + extras.getString(key));
                urlNotif = extras.getString("urlNotif");
                Log.d(TAG, "urlNotif = " + urlNotif);
            }
        }

        // getPreferences opens a file private to this activity, separate from the my_prefs file
        // that holds last_url. The counter rises on every onCreate, including recreation after a
        // configuration change, and commit writes it synchronously.
        prefs = getPreferences(MODE_PRIVATE);
        editor = prefs.edit();
        totalCount = prefs.getInt("counter", 0);
        totalCount++;
        this.editor.putInt("counter", totalCount);
        editor.commit();

        Log.d(TAG, "opened: " + totalCount);
        reviewTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getReviewInfo();
            }
        };
        // The TimerTask runs on the Timer's background thread. getReviewInfo only starts the
        // request there, and its Task listener is delivered on the main thread.
        reviewTimer.schedule(task, 40000);


        mJoannbtn = findViewById(R.id.Joannbtn);
        mWebView = findViewById(R.id.activity_main_webview);

        // Let the window draw the system bar backgrounds
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With FLAG_TRANSLUCENT_STATUS cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, the
        // window paints the bar colors chosen later in onPageFinished.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // A minimum of 1 leaves the page's own small font sizes as they are instead of raising
        // them to the WebView's default minimum.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets page media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Page scripts reach this SaveBridge object as a global named LanleviaSave; the platform
        // exposes only its methods annotated with @JavascriptInterface.
        mWebView.addJavascriptInterface(new SaveBridge(this), "LanleviaSave");

        mProgressBar = findViewById(R.id.progressBar);
        final int originalBottomMargin = ((ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams()).bottomMargin;

        final ConstraintLayout rootLayout = findViewById(R.id.rootLayout);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        final SharedPreferences sharedPrefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
        // Written by onPause. It is used below only when the activity is being recreated, that is,
        // when savedInstanceState is not null.
        String lastUrl = sharedPrefs.getString("last_url", null);


        // Leaves the mJoannbtn hosts: hides the button, restores the default top margin that
        // shouldOverrideUrlLoading raised, and loads the home page.
        mJoannbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mJoannbtn.setVisibility(View.GONE);
                // Set the top margin
                int newTopMargin = getResources().getDimensionPixelSize(R.dimen.default_top_margin);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                params.topMargin = newTopMargin;
                swipeRefreshLayout.setLayoutParams(params);
                mWebView.loadUrl("https://lanlevia.com");
            }
        });


        Log.d("WebViewUA", mWebView.getSettings().getUserAgentString());


        // setMax(100) matches the 0-100 range onProgressChanged reports, so progress values are
        // used directly.
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        // Hands each WebView download to the system DownloadManager. That service fetches the file
        // outside the WebView, so the page's cookies and user agent are copied into the request
        // for sessions that need them.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType(mimeType);
                //------------------------COOKIE!!------------------------
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                //------------------------COOKIE!!------------------------
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // guessFileName gets the same three inputs here and below, so the notification
                // title and the saved file name match. For example, a Content-Disposition filename
                // of report.pdf gives report.pdf for both.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the shared Downloads directory and shows a notification that stays
                // after completion.
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
            }
        });

        // Disabled until an error or offline path turns it on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void onRefresh() {
                        Log.d(TAG, "onRefresh: refresh done");
                        String url = mWebView.getUrl();
                        if (isNetworkAvailable(getApplicationContext())) {
                            if (url.startsWith(HTTPS + MEET + LANLEVIA_URL) || url.startsWith(HTTPS + LANLEVIA_URL) || url.startsWith(HTTPS + WWW + LANLEVIA_URL) || url.startsWith(HTTPS + MAIL + LANLEVIA_URL)) {

                                swipeRefreshLayout.setEnabled(false);
                                Log.d(TAG, "onRefresh: not refreshing");

                            }
                            else {
                                // refreshing to lanlevia.com since lanlevia errored on first load
                                swipeRefreshLayout.setEnabled(true);

                                if(mWebView.canGoBack()) {
                                    mWebView.goBack();
                                }
                                else {
                                    mWebView.loadUrl("https://lanlevia.com");
                                }
                                Log.d(TAG, "onRefresh: refresh from no-internet complete!");
                                Log.d(TAG, url);
                            }

                            swipeRefreshLayout.setEnabled(false);

                        }
                        else{
                            // in the no internet access case
                            swipeRefreshLayout.setEnabled(true);

                            if (mWebView.canGoBack()){
                                mWebView.goBack();
                            }
                        }
                        // Stops the spinner in every case; the new load shows progress through
                        // mProgressBar instead.
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
        );


        // FORCE_DARK_AUTO with the web-theme-only strategy darkens a page only when the page
        // declares dark-theme support itself. Both settings are feature-checked because older
        // WebView providers lack them.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_AUTO);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            WebSettingsCompat.setForceDarkStrategy(mWebView.getSettings(),
                    WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(
                    WebView view,
                    int errorCode,
                    String description,
                    String failingUrl
            ) {
                // This overload is reached only for main-frame errors, so a failed image or script
                // does not replace the page. A failed page is swapped for the offline page, and
                // the swipe retry is enabled.
                swipeRefreshLayout.setEnabled(true);
                loadError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone, SMS, MMS and mail links go to whichever app handles them. Returning true
                // even when no app exists keeps the WebView from trying to load a scheme it cannot
                // render.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") ||
                        url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else {
                    try {

                        // Site hosts and mJoannbtn hosts stay inside the WebView. The three hosts
                        // in the next branch open in a Custom Tab, and every other URL is passed
                        // to an external viewer. For example, a link to an unlisted host goes to
                        // ACTION_VIEW, and the WebView stays on the current page.
                        if (url.startsWith("https://checkout.joann.com") || url.startsWith("https://development.joann.com") || url.startsWith("https://staging.joann.com") || url.startsWith("https://joann.com") || url.startsWith("https://www.joann.com") || url.startsWith("https://meet.lanlevia.com") || url.startsWith("https://lanlevia.com") || url.startsWith("https://www.lanlevia.com") || url.startsWith("https://mail.lanlevia.com")) {

                            // The mJoannbtn hosts show the back-home button and push the content
                            // down by new_top_margin. The site hosts hide the button and restore
                            // default_top_margin, the same margin its click handler sets.
                            if (url.startsWith("https://checkout.joann.com") || url.startsWith("https://development.joann.com") || url.startsWith("https://staging.joann.com") || url.startsWith("https://joann.com") || url.startsWith("https://www.joann.com")) {
                                mJoannbtn.setVisibility(View.VISIBLE);
                                int newTopMargin = getResources().getDimensionPixelSize(R.dimen.new_top_margin);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                                params.topMargin = newTopMargin;
                                swipeRefreshLayout.setLayoutParams(params);
                            } else {
                                mJoannbtn.setVisibility(View.GONE);
                                int newTopMargin = getResources().getDimensionPixelSize(R.dimen.default_top_margin);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                                params.topMargin = newTopMargin;
                                swipeRefreshLayout.setLayoutParams(params);
                            }

                            // The WebView loads the URL itself, and true stops the original
                            // navigation.
                            mWebView.loadUrl(url);
                            Log.d(TAG, "shouldOverrideUrlLoading: loaded url without token");
                            return true;
                        } else if (url.startsWith("https://checkout.stripe.com") || url.startsWith("https://api.stripe.com") || url.startsWith("https://connect.stripe.com")) {
                            // The Custom Tab opens over the app. This branch then reaches return
                            // false at the end, so the WebView also continues the navigation
                            // itself.
                            new CustomTabsIntent.Builder()
                                    .build()
                                    .launchUrl(MainActivity.this, Uri.parse(url));
                            Log.d(TAG, "shouldOverrideUrlLoading: loaded Stripe via chrome custom tab");
                        } else {
                            // If no activity can handle the URL, startActivity throws, the catch
                            // logs it, and return false lets the WebView load the URL itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset and show ProgressBar
                mProgressBar.setProgress(0); // Start at 0
                mProgressBar.setProgress(1); // Immediate 1%
                mProgressBar.setVisibility(View.VISIBLE);

                // Every page start clears all notifications this app has posted.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                // Only hosts outside the mJoannbtn group hide the button here. For those hosts,
                // the state set in shouldOverrideUrlLoading is kept.
                if (!(url.startsWith("https://checkout.joann.com") || url.startsWith("https://development.joann.com") || url.startsWith("https://staging.joann.com") || url.startsWith("https://joann.com") || url.startsWith("https://www.joann.com"))) {
                    mJoannbtn.setVisibility(View.GONE);
                    int newTopMargin = getResources().getDimensionPixelSize(R.dimen.default_top_margin);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                    params.topMargin = newTopMargin;
                    swipeRefreshLayout.setLayoutParams(params);
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs once per isFirstLoad cycle. The first finished page after onCreate or
                // onStart fetches the FCM token and passes it to
                // MyFirebaseMessagingService.sendTokenToServerGET. A failed fetch is only logged
                // and is tried again after the next onStart.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    String token = task.getResult();
                                    Log.d(TAG, "My Android token received");
                                    MyFirebaseMessagingService.sendTokenToServerGET(token);
                                } else {
                                    Log.d(TAG, "no token generated");
                                }
                            });
                }


                // Extract body background color from website
                view.evaluateJavascript(
                        "window.getComputedStyle(document.body).backgroundColor",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d(TAG, "JS returned: " + value);

                                // Check if value is valid and not empty
                                if (value != null && value.length() > 0) {
                                    // Remove quotes
                                    String clean = value.replace("\"", "");
                                    int color = parseColorFromString(clean);


                                    // Fix transparent colors
                                    if (Color.alpha(color) < 255) {
                                        color = Color.rgb(
                                                Color.red(color),
                                                Color.green(color),
                                                Color.blue(color)
                                        );
                                    }

                                    Log.d(TAG, "Parsed color: " + color);
                                    Window window = getWindow();

                                    // Set system bars and root background to the website color (no transparency)
                                    window.setStatusBarColor(color);
                                    window.setNavigationBarColor(color);
                                    rootLayout.setBackgroundColor(color);

                                    // Set status bar icons dark/light based on background
                                    float luminance = (float) ColorUtils.calculateLuminance(color);
                                    View decor = window.getDecorView();
                                    int flags = decor.getSystemUiVisibility();
                                    if (luminance > 0.5f) {
                                        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    } else {
                                        decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    }
                                }
                            }
                        });

                //fade out overlay
                View overlay = findViewById(R.id.splashOverlay);

                overlay.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setVisibility(View.GONE);
                            }
                        });

                // Waiting 300 ms before the 300 ms fade gives onProgressChanged's final 300 ms
                // move to 100 time to finish. onProgressChanged restores alpha to 0.6 for the next
                // page.
                mProgressBar.postDelayed(() -> {
                    mProgressBar.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(() -> {
                                mProgressBar.setVisibility(View.GONE);
                            });
                }, 300);

                scheduleNotifications();
            }
        });

        // Initial page load
        if (isNetworkAvailable(getApplicationContext())) {
            if (urlNotif != null && isLanleviaUri(Uri.parse(urlNotif))) {
                mWebView.loadUrl(urlNotif);
            } else if (savedInstanceState == null) {
                mWebView.loadUrl("https://lanlevia.com");
            } else if (lastUrl != null && !lastUrl.isEmpty() && !lastUrl.equals("https://lanlevia.com")) {
                Log.d(TAG, "Reloading last URL: " + lastUrl);
                mWebView.loadUrl(lastUrl);

                // Clear the saved URL
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove("last_url");
                boolean success = editor.commit();
                Log.d(TAG, "Cleared last_url? " + success);
            } else {
                mWebView.loadUrl("https://lanlevia.com");
            }
        } else{
            // Offline: show the offline page and let the swipe act as a retry.
            swipeRefreshLayout.setEnabled(true);
            loadError();
        }


        mWebView.setWebChromeClient(new WebChromeClient() {


            // WebView reports progress from 0 to 100. Below 80 the bar follows quickly, over 200
            // ms. From 80 to 99 it is capped at 90 and moves over 500 ms, and 100 is reached over
            // 300 ms. For example, with the bar at 40, a report of 95 animates from 40 to 90 over
            // 500 ms. Each call starts from the bar's current value, even if that value is
            // mid-animation.
            public void onProgressChanged(WebView view, int progress) {
                // Keep the progress bar semi-transparent
                mProgressBar.setAlpha(0.6f);
                // Alpha is restored on each call because onPageFinished fades it to 0.
                int current = mProgressBar.getProgress();

                if (progress < 100) {
                    // Fast phase (0% to 80%)
                    if (progress < 80) {
                        animateProgressBar(current, progress, 200);
                    }
                    // Slow phase (80% to 90%)
                    else {
                        int targetProgress = Math.min(progress, 90);
                        animateProgressBar(current, targetProgress, 500);
                    }
                } else {
                    // Final jump to 100%
                    animateProgressBar(current, 100, 300);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            // Returning true tells the WebView the app owns this request and will answer
            // filePathCallback. The chain is: camera permission, then checkStoragePermission, then
            // openImageChooser, then onActivityResult. onRequestPermissionsResult continues the
            // chain after each prompt.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // Store the callback for later use
                mUploadMessages = filePathCallback;

                // Check permissions and launch camera/file chooser
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    checkStoragePermission();
                }
                return true;
            }


        });

        // Accept third-party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are off by default for this WebView on current platform levels; this
        // allows cookies set by embedded frames from other hosts.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

    }

    private static boolean isLanleviaUri(Uri uri) {
        if (uri == null || !"https".equalsIgnoreCase(uri.getScheme())) return false;
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(LANLEVIA_URL) || host.equals(WWW + LANLEVIA_URL)
                || host.equals(MEET + LANLEVIA_URL) || host.equals(MAIL + LANLEVIA_URL);
    }

    /**
     * Runs a linear ValueAnimator from start to end over duration ms, writing each frame into
     * mProgressBar. An end below start animates downward, and equal values return early because
     * there is nothing to animate.
     */
    private void animateProgressBar(int start, int end, int duration) {
        // Only animate if values are different and valid
        if (start == end) return;

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator()); // No easing
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mProgressBar.setProgress(value); // Smoothly update progress
        });
        animator.start();
    }

    /**
     * Called from the review timer. requestReviewFlow always runs, but the flow is launched only
     * when totalCount exceeds 10, that is, from the 11th onCreate on. Play decides whether a
     * dialog actually appears, and launchReviewFlow completes either way, so the log line does not
     * mean the user left a review.
     */
    private void getReviewInfo() {

        reviewManager = ReviewManagerFactory.create(this.getApplicationContext());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
                if (totalCount > 10) {
                    reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(launchTask -> {
                        Log.d(TAG, "review completed");
                    });
                }
            } else {
                // There was some problem, continue regardless of the result.
                Log.d(TAG, "review failed to start");
            }
        });

    }

    private int parseColorFromString(String colorString) {
        try {
            // Handle "rgb(r, g, b)" format
            if (colorString.startsWith("rgb(")) {
                // substring drops the leading rgb( and the closing parenthesis. A value like
                // rgb(12, 34, 56) then splits into three parts and returns that opaque color.
                String rgb = colorString.substring(4, colorString.length() - 1);
                String[] components = rgb.split(",");
                if (components.length == 3) {
                    int r = Integer.parseInt(components[0].trim());
                    int g = Integer.parseInt(components[1].trim());
                    int b = Integer.parseInt(components[2].trim());
                    return Color.rgb(r, g, b);
                }
            }
            // Handle "rgba(r, g, b, a)" format (alpha ignored unless fully transparent)
            else if (colorString.startsWith("rgba(")) {
                String rgba = colorString.substring(5, colorString.length() - 1);
                String[] components = rgba.split(",");
                if (components.length == 4) {
                    int r = Integer.parseInt(components[0].trim());
                    int g = Integer.parseInt(components[1].trim());
                    int b = Integer.parseInt(components[2].trim());
                    // A zero alpha, as in rgba(0, 0, 0, 0), means a transparent body and gives
                    // white. Any other alpha is dropped, so rgba(0, 0, 0, 0.5) gives opaque black.
                    if (Float.parseFloat(components[3].trim()) == 0f) {
                        return Color.WHITE; // A transparent body shows the white page
                    }
                    return Color.rgb(r, g, b); // Alpha is ignored
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached for other color formats, wrong component counts, and number parse errors
        // caught above.
        return Color.WHITE; // Default white on error
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: started a new OnStart");
        // Re-arms the token fetch for the next finished page.
        this.isFirstLoad = true;
        Intent intent = getIntent();
        Uri data = intent.getData();
        // onCreate does not read the Intent's data, so a deep link on a cold start is loaded here.
        // Clearing it afterwards stops the same link from reloading on each later onStart with
        // this Intent.
        intent.setData(null);

        final String url = mWebView.getUrl();

        Log.d(TAG, url);

        if (isNetworkAvailable(getApplicationContext())) {
            if (data != null && isLanleviaUri(data)) {
                // Load the URL
                mWebView.loadUrl(data.toString());
            }

            // does not reload mJoann url's on open if they were already open before
            else if (!(url.startsWith("https://checkout.joann.com") || url.startsWith("https://development.joann.com") || url.startsWith("https://staging.joann.com") || url.startsWith("https://joann.com") || url.startsWith("https://www.joann.com") || url.startsWith("https://meet.lanlevia.com") || url.startsWith("https://lanlevia.com") || url.startsWith("https://www.lanlevia.com") || url.startsWith("https://mail.lanlevia.com"))) {
                // Online but not on a site or mJoannbtn host prefix, for example on the offline
                // page: step back one entry in history.
                mWebView.goBack();
                Log.d(TAG, "automatic start from no-internet complete!");
            } else
                Log.d(TAG, "continued activity. no need to reload");

        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the 40 s task if it has not run yet, so getReviewInfo is not started for a
        // destroyed activity.
        reviewTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stores the current URL under last_url in my_prefs on every pause; onCreate reads it only
        // when recreating the activity.
        super.onPause();

        // Save current URL in SharedPreferences
        if (mWebView != null) {
            String currentUrl = mWebView.getUrl();
            SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("last_url", currentUrl);
            editor.apply(); // async write (non-blocking)

            Log.d(TAG, "onPause saved URL: " + currentUrl);
        }

    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in onStart, see this Intent.
        setIntent(intent);
        Log.d(TAG, "onNewIntent: started a new intent");

        String urlNotif = "";
        if (getIntent().hasExtra("urlNotif")) {
            Bundle extras = getIntent().getExtras();

            Log.d(TAG, "Foreground : keys count = " + extras.keySet().size());

            for (String key : extras.keySet()) {
                Log.d("RC", "Foreground: key = " + key + " = "
                        + extras.getString(key));
                urlNotif = extras.getString("urlNotif");
                Log.d(TAG, "Foreground pass urlNotif = " + urlNotif);
            }
        }

        // Both extras blocks end with urlNotif set to extras.getString("urlNotif"); this second
        // block runs for any Intent that has extras.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            Log.d("RC", "MainActivity.NewIntent() : keys count = " + extras.keySet().size());

            for (String key : extras.keySet()) {
                Log.d("RC", "MainActivity.NewIntent() : key = " + key + " = "
                        + extras.getString(key));
                urlNotif = extras.getString("urlNotif");
                Log.d(TAG, "urlNotif = " + urlNotif);
            }
        }

        // Take the deep link from the new intent
        Uri data = intent.getData();
        // Clears the data on what is now the activity's Intent, so a later onStart reading
        // getIntent finds no link to load again.
        intent.setData(null);

        if (isNetworkAvailable(getApplicationContext())) {
            // A notification URL on a site host takes precedence over a deep link. With neither,
            // as on a launcher tap, the current page stays.
            if (urlNotif != null && isLanleviaUri(Uri.parse(urlNotif))) {
                mWebView.loadUrl(urlNotif);
            } else if (data != null && isLanleviaUri(data)) {

                String deepLinkUrl = data.toString();
                mWebView.loadUrl(deepLinkUrl);
                Log.d(TAG, "onNewIntent: the url of new intent is" + deepLinkUrl);
            } else {
                Log.d(TAG, "clicked on app icon: ");

            }
        } else{
            // Offline: the same offline page and retry gesture as in onCreate.
            swipeRefreshLayout.setEnabled(true);
            loadError();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults means the prompt was dismissed, and it is treated as a denial. A
        // denied camera or storage request answers the pending chooser callback with null, so the
        // page's file input receives no files. The notification result changes nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Check storage permission and launch camera/file chooser
                checkStoragePermission();
            } else {
                Toast.makeText(this, "You must set camera permission first", Toast.LENGTH_LONG).show();
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
            }
        }

        if (requestCode == MY_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Launch camera/file chooser after permission granted
                openImageChooser();
            } else if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
        }

        if (requestCode == NOTIF_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            }
        }
    }


    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and later, where it is a runtime permission. The
     * result reaches onRequestPermissionsResult under NOTIF_PERMISSION_REQUEST_CODE, and
     * exceptions are ignored.
     */
    public void getNotificationPermission() {
        try {

            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel > Build.VERSION_CODES.S_V2) {
                // Request permission for API level > 32
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIF_PERMISSION_REQUEST_CODE);
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * Prompts only when both WRITE_EXTERNAL_STORAGE and READ_MEDIA_IMAGES are denied; if either is
     * granted, the chooser opens at once. Which permission is requested depends on the API level.
     * The answer continues in onRequestPermissionsResult under MY_STORAGE_REQUEST_CODE.
     */
    private void checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel > Build.VERSION_CODES.S_V2) {
                // Request permission for API level > 32
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        MY_STORAGE_REQUEST_CODE);
            } else {
                // Request permission for API level <= 32
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_STORAGE_REQUEST_CODE);
            }
        } else {
            openImageChooser();
        }
    }

    private void openImageChooser() {
        try {
            // Create the storage directory if it doesn't exist
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Uses the app-specific external Pictures directory; mkdirs creates it on first use.
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            // Create an image file name
            String imageFileName = "IMG_" + System.currentTimeMillis();
            // createTempFile inserts a random part between prefix and suffix, so calls in the same
            // millisecond still get distinct files. A new photo file and a new video file are made
            // on every chooser opening, whether or not the camera is used.
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

            // Create a video file name
            String videoFileName = "VID_" + System.currentTimeMillis();
            File videoFile = File.createTempFile(videoFileName, ".mp4", storageDir);

            // Get URIs using FileProvider
            mCapturedImageURI = FileProvider.getUriForFile(
                    this,
                    "com.lanlevia.app.fileprovider",
                    imageFile
            );

            mCapturedVideoURI = FileProvider.getUriForFile(
                    this,
                    "com.lanlevia.app.fileprovider",
                    videoFile
            );

            // Camera intent for taking photo
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            // Camera intent for recording video
            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);

            // File picker intent for gallery images
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Accepts any type with multiple selection allowed. Several picks come back as
            // ClipData, which handleUploadMessages reads.
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("*/*");

            // Chooser intent to show all options
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Choose camera or gallery");
            // The camera intents are offered as extra entries in the same chooser, so one result
            // code covers camera and gallery.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{captureIntent, videoCaptureIntent});

            // Result is delivered to onActivityResult
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    @SuppressWarnings({"deprecation", "NullAnnotationGroup"})
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only FILECHOOSER_RESULTCODE is handled, and the result is dropped when neither callback
        // is pending. The single-URI callback is checked first.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && mUploadMessages == null) {
                return;
            }
            if (mUploadMessage != null) {
                handleUploadMessage(requestCode, resultCode, intent);
            } else if (mUploadMessages != null) {
                handleUploadMessages(requestCode, resultCode, intent);
            }
        }
    }


    /**
     * With RESULT_OK and no data Intent, the camera app wrote to EXTRA_OUTPUT, so the prepared
     * photo URI is returned; otherwise the picked URI is returned. A cancel passes null. The
     * callback is answered and then cleared.
     */
    private void handleUploadMessage(int requestCode, int resultCode, Intent intent) {
        Uri result = null;

        if (resultCode == RESULT_OK) {
            try {
                if (intent == null) {
                    // Camera was used
                    result = mCapturedImageURI;
                } else {
                    // File was selected
                    result = intent.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    /**
     * Cases: a cancel passes null. OK with ClipData of three items passes those three URIs. OK
     * with only getData passes that one URI. OK with an Intent but no data passes the prepared
     * photo URI. OK with no Intent skips the ClipData block and passes the photo URI through
     * result. A null value tells the WebView nothing was chosen.
     */
    private void handleUploadMessages(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        Uri result = null;

        if (resultCode != RESULT_OK) {
            // User cancelled the picker
            result = null;
        } else {
            try {
                if (intent == null) {
                    // Camera was used
                    result = mCapturedImageURI;
                } else {
                    // File was selected from gallery
                    result = intent.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check for multiple files
        if (resultCode == RESULT_OK && intent != null) {
            try {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Multiple files selected
                    results = new Uri[clipData.getItemCount()];
                    // Copies every ClipData item in order when the picker returned several.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else {
                    // Single file selected
                    Uri data = intent.getData();
                    if (data != null) {
                        results = new Uri[]{data};
                    } else {
                        // No file selected, use captured image
                        results = new Uri[]{mCapturedImageURI};
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                results = null;
            }
        }

        if (results != null) {
            mUploadMessages.onReceiveValue(results);
        } else {
            // If no results and we have a captured image, send it
            if (result != null) {
                mUploadMessages.onReceiveValue(new Uri[]{result});
            } else {
                // Nothing was selected or captured
                mUploadMessages.onReceiveValue(null);
            }
        }

        mUploadMessages = null;
    }

    //for back button to work so webview can go back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //if back button tapped
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //if webview has some history to go back
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                //if webview doesnt have some history to go back, close app.
                MainActivity.this.finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Creates a temp JPEG in the shared Pictures directory, named from a yyyyMMdd_HHmmss
     * local-time stamp plus createTempFile's random part. It throws IOException if the file cannot
     * be created.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new
                SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Returns true only when the active network uses Wi-Fi, cellular or Ethernet transport; no
     * active network, or other transports, give false. Only the transport is checked, not whether
     * the network actually reaches the internet.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);

        return (capabilities != null) && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    @SuppressLint("ResourceAsColor")
    private void loadError() {
        String html = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"50\" cellspacing=\"0\">"
                + "<tr><td>"
                + "<div align=\"center\">"
                + "<img src=\"file:///android_asset/ic_launcher-playstore.png\" width=\"100%\" style=\"border-radius:12px; margin-bottom:16px; display:block;\">"
                + "<p style=\"font-size:24px;\">No internet \uD83E\uDD72</p>"
                + "<p style=\"font-size:16px;\">Swipe to refresh or close and reopen app.</p>"
                + "</div></td></tr></table></html></body>";

        // With a null base URL, the page's address starts with none of the https prefixes checked
        // in onRefresh and onStart, so both treat it as a page to leave.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    // Package names of known camera apps
    static final String[] CAMERA_SPECIFIC_APPS = new String[]{
            "best.camera",
            "net.sourceforge.opencamera",
            "com.google.android.GoogleCamera",
            "tools.photo.hd.camera"
    };

    /**
     * Builds a PendingIntent with the same request code and an Intent that matches by action,
     * data, type, component and categories, with extras ignored, then cancels any alarm set with
     * it. Without FLAG_NO_CREATE, getBroadcast makes a new PendingIntent when none exists, and
     * cancel then finds no alarm to remove.
     */
    public void cancelAlarmIfExists(Context context, int code, Intent intent) {
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    code,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleNotifications() {
    }

}
