/*
 * Robolectric tests that drive MainActivity, its WebView clients, SaveBridge and
 * MyFirebaseMessagingService, then check what they produce: loaded URLs, started intents,
 * permission requests, notifications, toasts, saved files and log lines. The helpers launch the
 * activity, read WebView and layout state back through shadows, advance the main looper's clock,
 * and stand in for the user at the permission dialog. Steps within a test depend on earlier ones:
 * permission dialogs are answered in the order they were requested, starting with the notification
 * request made at launch. Work done on background threads is awaited by polling ShadowLog or a
 * BlockingQueue with a time limit.
 */
package com.lanlevia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the activity is expected to load when no other link is given.
     */
    private static final String HOME = "https://lanlevia.com";

    /**
     * setup() runs create, start, resume and visible, so the returned activity has already run
     * onCreate and loaded its first page.
     */
    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ActivityController<MainActivity> launch() {
        // A launcher intent carries no data, so the activity falls back to HOME.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    /**
     * Only loadUrl sets this value; a page shown with loadDataWithBaseURL leaves it unchanged,
     * which the offline test relies on when it expects null.
     */
    private static String lastLoaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * The swipe layout's top margin shows whether room is made for the Joann button:
     * new_top_margin while the button is shown, default_top_margin after it is hidden.
     */
    private static int topMargin(Activity activity) {
        View swipe = activity.findViewById(R.id.swiperefresh);
        return ((ViewGroup.MarginLayoutParams) swipe.getLayoutParams()).topMargin;
    }

    /**
     * Resolved to pixels from resources, so the comparison matches the layout params whatever
     * density the test runs at.
     */
    private static int dimen(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(id);
    }

    /**
     * Runs the main looper tasks that fall due within this span of Robolectric's clock, without
     * any real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // As Android starts FirebaseInitProvider before the app's code runs
    private static void startFirebase() {
        // Clearing earlier FirebaseApp instances first lets the provider set up a fresh default
        // app under the same authority the app registers.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanlevia.app.firebaseinitprovider");
    }

    /**
     * EXTRA_INITIAL_INTENTS holds the extra choices offered next to the chooser's target; in the
     * upload test, index 0 is photo capture and index 1 is video capture.
     */
    private static Intent offered(Intent chooser, int index) {
        return (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[index];
    }

    // As the user answers the permission dialog that the activity shows
    private static void answerPermissionDialog(Activity activity, int answer) {
        // The activity's permission request is recorded as an activity started for result, and
        // this takes the oldest one still unanswered.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every permission named in the request gets the same answer.
        int[] answers = new int[names.length];
        Arrays.fill(answers, answer);
        // Returning the names together with their results lets the activity receive them as a
        // permission result, as it would from the system dialog.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    /**
     * Each of up to 100 rounds runs 100 ms of looper time and then sleeps 100 ms of real time,
     * giving a background thread about 10 seconds to log the exact message; it returns false
     * rather than waiting forever.
     */
    private static boolean awaitLog(String message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (ShadowLog.getLogs().stream().anyMatch(log -> message.equals(log.msg))) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void startLoadsHomeCountsLaunchesAndAsksForNotifications() {
        MainActivity activity = launch().get();
        assertEquals(HOME, lastLoaded(activity));
        // At start, the first permission the activity asks for is POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0));
        MainActivity second = launch().get();
        assertEquals(2, second.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0));
    }

    @Test
    public void offlineShowsErrorPageAndRefreshLoadsHomeOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active default network, the activity shows an offline page through
        // loadDataWithBaseURL instead of loading a URL.
        shadowOf(cm).setDefaultNetworkActive(false);
        MainActivity activity = launch().get();
        WebView webView = webView(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("No internet"));
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
        assertTrue(swipe.isEnabled());

        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(webView).pushEntryToHistory("about:blank"); // what a device's WebView reports for the error page
        // The listener is read from the layout's private mListener field and called directly, so a
        // refresh runs without simulating a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksAreRoutedByScheme() {
        MainActivity activity = launch().get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View joann = activity.findViewById(R.id.Joannbtn);

        // tel: links are handed to another app as an ACTION_VIEW intent, and true tells the
        // WebView not to load them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+15551234", dial.getDataString());

        // Joann links stay inside the WebView and bring up the Joann button, and the margin grows
        // to make room for it.
        client.shouldOverrideUrlLoading(webView, "https://www.joann.com/cart");
        assertEquals("https://www.joann.com/cart", lastLoaded(activity));
        assertEquals(View.VISIBLE, joann.getVisibility());
        assertEquals(dimen(R.dimen.new_top_margin), topMargin(activity));
        // Starting a page on the home site hides the button again.
        client.onPageStarted(webView, HOME + "/shop", null);
        assertEquals(View.GONE, joann.getVisibility());

        // Checkout links open in a Custom Tab, so the started intent carries
        // CustomTabsIntent.EXTRA_SESSION.
        client.shouldOverrideUrlLoading(webView, "https://checkout.stripe.com/pay/1");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals("https://checkout.stripe.com/pay/1", tab.getDataString());

        // Links to any other host leave the app through a plain ACTION_VIEW intent without the
        // session extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());
        assertFalse(browser.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // Subdomains of the site stay in the WebView.
        client.shouldOverrideUrlLoading(webView, "https://meet.lanlevia.com/room");
        assertEquals("https://meet.lanlevia.com/room", lastLoaded(activity));

        // With activity checks on, starting an intent that no app handles throws
        // ActivityNotFoundException; the client must still return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the link
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:+15551234"));
    }

    @Test
    public void joannButtonHidesAndGoesHome() {
        MainActivity activity = launch().get();
        WebView webView = webView(activity);
        // Opening a Joann link first makes the button visible, so the click has something to hide.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://joann.com/");
        activity.findViewById(R.id.Joannbtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.Joannbtn).getVisibility());
        assertEquals(dimen(R.dimen.default_top_margin), topMargin(activity));
        assertEquals(HOME, lastLoaded(activity));
    }

    @Test
    public void downloadIsHandedToDownloadManager() {
        MainActivity activity = launch().get();
        String url = HOME + "/files/report.pdf";
        // The cookie stored for the URL must reach the DownloadManager request as a "cookie"
        // header, alongside the user agent passed to onDownloadStart.
        CookieManager.getInstance().setCookie(url, "session=abc");
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "TestAgent/1.0",
                "attachment; filename=\"report.pdf\"", "application/pdf", 100);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request just enqueued is the last one, at index count - 1.
        DownloadManager.Request request = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("cookie", "session=abc")));
        assertTrue(headers.contains(Pair.create("User-Agent", "TestAgent/1.0")));
        // The title and the file name both come from the Content-Disposition filename, and the
        // file is saved under Downloads.
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageMadeFilesAreSavedToDownloads() throws Exception {
        MainActivity activity = launch().get();
        SaveBridge bridge = (SaveBridge) shadowOf(webView(activity)).getJavascriptInterface("LanleviaSave");
        // Byte 255 checks that binary values survive. The plain encoding "AAEC/w==" has no comma,
        // so indexOf returns -1 and decoding starts at index 0; the data: URL is decoded from just
        // after its first comma.
        byte[] first = {0, 1, 2, (byte) 255};
        byte[] second = "a,b;c".getBytes(StandardCharsets.UTF_8);
        bridge.saveBase64(Base64.getEncoder().encodeToString(first), "first.bin");
        bridge.saveBase64("data:text/csv;base64," + Base64.getEncoder().encodeToString(second), "second.csv");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(first, Files.readAllBytes(new File(downloads, "first.bin").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(downloads, "second.csv").toPath()));
        assertEquals("Saved second.csv", ShadowToast.getTextOfLatestToast());

        // '*' and '!' are not in the Base64 alphabet, so decoding throws before any file is
        // opened.
        bridge.saveBase64("not*base64!", "broken.bin");
        assertFalse(new File(downloads, "broken.bin").exists());
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadAsksForCameraThenHandsPickedOrCapturedFilesToThePage() {
        MainActivity activity = launch().get();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;

        // The notification request from launch is answered first, so the next dialog taken is the
        // one the file chooser asks for.
        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED); // the notification question from the start
        chrome.onShowFileChooser(webView(activity), callback, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A non-null array is set beforehand so the test can see that a denial calls the page back
        // with null.
        received[0] = new Uri[0];
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        assertNull(received[0]);

        chrome.onShowFileChooser(webView(activity), callback, null);
        // Granting here makes the activity's next permission check pass; the dialog that is
        // already open must still be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED);
        // Once the camera is allowed, READ_MEDIA_IMAGES is asked for next, and denying it also
        // returns null to the page.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        received[0] = new Uri[0];
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);
        assertNull(received[0]);

        chrome.onShowFileChooser(webView(activity), callback, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED);

        // With both permissions granted the chooser opens, offering photo capture and then video
        // capture; the photo is written to a FileProvider URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, offered(chooser, 0).getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, offered(chooser, 1).getAction());
        Uri photoUri = offered(chooser, 0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanlevia.app.fileprovider", photoUri.getAuthority());

        Uri picked = Uri.parse("content://media/1");
        // A single picked file, returned as the result's data, reaches the page as a one-item
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        chrome.onShowFileChooser(webView(activity), callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri other = Uri.parse("content://media/2");
        Intent several = new Intent();
        // Several picked files arrive as ClipData and reach the page in the same order.
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(picked)));
        several.getClipData().addItem(new ClipData.Item(other));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{picked, other}, received[0]);

        chrome.onShowFileChooser(webView(activity), callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        photoUri = offered(chooser, 0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An OK result with no data means the camera wrote to this chooser's EXTRA_OUTPUT URI, so
        // that URI is returned.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photoUri}, received[0]);

        chrome.onShowFileChooser(webView(activity), callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled chooser still calls the page back, with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void pageColourThemesBarsAndOverlayFadesOut() {
        // Firebase is started first because finishing the first page also asks Firebase for a push
        // token.
        startFirebase();
        MainActivity activity = launch().get();
        WebView webView = webView(activity);
        // onPageFinished evaluates script on the page, and the test feeds that script's callback
        // by hand with JSON-quoted colour strings, the form evaluateJavascript returns.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        View root = activity.findViewById(R.id.rootLayout);
        View decor = activity.getWindow().getDecorView();

        // rgb(10, 20, 30) is dark: it colours the root and status bar, and the light-status-bar
        // flag stays clear.
        callback.onReceiveValue("\"rgb(10, 20, 30)\"");
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Color.rgb(10, 20, 30), activity.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The alpha of 0.5 is dropped, so the navigation bar gets rgb(240, 240, 230); this colour
        // is light, so the light-status-bar flag is set.
        callback.onReceiveValue("\"rgba(240, 240, 230, 0.5)\"");
        assertEquals(Color.rgb(240, 240, 230), activity.getWindow().getNavigationBarColor());
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A transparent page background falls back to white.
        callback.onReceiveValue("\"transparent\"");
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());

        // The splash overlay and progress bar hide on a delay, so a second of looper time is run
        // before checking both.
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.splashOverlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void progressBarFollowsThePageUpToNinetyUntilDone() {
        MainActivity activity = launch().get();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar follows the page at 50, holds at 90 when the page reports 95, and reaches 100
        // only when loading is done.
        chrome.onProgressChanged(webView(activity), 50);
        idle(500);
        assertEquals(50, bar.getProgress());
        chrome.onProgressChanged(webView(activity), 95);
        idle(1000);
        assertEquals(90, bar.getProgress());
        chrome.onProgressChanged(webView(activity), 100);
        idle(1000);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void siteDeepLinksAreLoadedAtStartAndWhileRunning() {
        // Site links are loaded both at launch and when they arrive while the activity runs,
        // including www and mail subdomains.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lanlevia.com/p/1")));
        assertEquals("https://www.lanlevia.com/p/1", lastLoaded(controller.get()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail.lanlevia.com/inbox")));
        assertEquals("https://mail.lanlevia.com/inbox", lastLoaded(controller.get()));
        // A host that only begins with the site's domain is not loaded, so the inbox stays the
        // last URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lanlevia.com.example.org/")));
        assertEquals("https://mail.lanlevia.com/inbox", lastLoaded(controller.get()));
    }

    @Test
    public void pushMessageNotifiesAndItsSiteLinkOpensInTheApp() {
        ActivityController<MainActivity> controller = launch();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // "gcm.n.e" set to "1" marks the message as carrying a notification payload whose title is
        // "gcm.n.title", so getNotification() is non-null and "New message" wins over the data
        // title.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "New message").addData("title", "data title")
                .addData("urlNotif", "https://meet.lanlevia.com/call").build());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MainActivity.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        // Delivering the intent saved in the PendingIntent stands in for tapping the notification;
        // its site link is loaded.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("https://meet.lanlevia.com/call", lastLoaded(controller.get()));

        // Cancelling clears the list, so index 0 next holds the new notification.
        nm.cancelAll();
        // In a data-only message the title comes from the data, and a urlNotif on another host is
        // not loaded, so the previous URL remains.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Offer")
                .addData("urlNotif", "https://example.com/offer").build());
        notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("https://meet.lanlevia.com/call", lastLoaded(controller.get()));
    }

    @Test
    public void pushTokenIsAskedForOnFirstPageAndSentToTheServer() throws Exception {
        startFirebase();
        MainActivity activity = launch().get();
        // Finishing the first page asks Firebase for a push token, on another thread.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), HOME);
        // Without Google Play services no token comes, but the request completes
        assertTrue(awaitLog("no token generated"));

        // The queue holds the single query the test expects and hands it from the server's thread
        // to the test.
        BlockingQueue<String> queries = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The static URL is swapped before the call because the background thread reads it
            // when it builds the request.
            MyFirebaseMessagingService.tokenServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MyFirebaseMessagingService.sendTokenToServerGET("a b/c:1");
            // A space becomes "+", "/" becomes "%2F" and ":" becomes "%3A", and the raw query
            // keeps these escapes; poll waits up to 10 seconds.
            assertEquals("token=a+b%2Fc%3A1", queries.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        int closedPort;
        // The socket is bound and then closed, leaving a port with nothing listening, so the next
        // request is refused and its failure is logged.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MyFirebaseMessagingService.tokenServerUrl = "http://127.0.0.1:" + closedPort + "/";
        MyFirebaseMessagingService.sendTokenToServerGET("t");
        assertTrue(awaitLog("sendTokenToServerGET failed"));
    }

    @Test
    public void backKeyGoesBackOrFinishes() {
        MainActivity activity = launch().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // When the WebView has history, Back goes back a page and the key is consumed.
        shadowOf(webView(activity)).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, Back finishes the activity.
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastPageIsReloadedWhenTheActivityIsRecreated() {
        ActivityController<MainActivity> controller = launch();
        // The entry pushed onto the history becomes the current page, and the rebuilt activity
        // must load it rather than HOME.
        shadowOf(webView(controller.get())).pushEntryToHistory(HOME + "/orders");
        controller.recreate();
        assertEquals(HOME + "/orders", lastLoaded(controller.get()));
    }

    @Test
    public void reviewPromptReachesTheReviewFlow() throws Exception {
        MainActivity activity = launch().get();
        // getReviewInfo is reached through reflection on a separate thread, which is joined before
        // polling for the failure log.
        Thread timer = new Thread(() -> ReflectionHelpers.callInstanceMethod(activity, "getReviewInfo"));
        timer.start();
        timer.join();
        assertTrue(awaitLog("review failed to start"));
    }
}
