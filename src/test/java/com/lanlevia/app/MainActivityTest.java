package com.lanlevia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    @Test
    public void startLoadsHomeCountsLaunchesAndAsksForNotifications() {
        MainActivity activity = launch().get();
        assertEquals("https://lanlevia.com", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0));
        MainActivity second = launch().get();
        assertEquals(2, second.getPreferences(Context.MODE_PRIVATE).getInt("counter", 0));
    }
}
