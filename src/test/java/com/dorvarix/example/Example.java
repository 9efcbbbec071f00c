package com.dorvarix.example;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvarix.S4MService;

import io.s4m.unityBridge.S4MAnalyticBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a device (Robolectric) and a Unity game using the SDK against the collection server
 * stand-in, reached through the proxy setting. Run it as the README says; the server prints what
 * it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The device's part: the network leads to the collection server on this machine, the app
        // has a version, and Android starts the service that the SDK asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("collector.port", "8099"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";

        // Unity's part: the game starts the SDK.
        S4MAnalyticBridge bridge = S4MAnalyticBridge.getInstance(app);
        bridge._init("example-track", "EU", true, false);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(S4MService.class, service).create().startCommand(0, 1);

        // Play Store's install referrer arrives while the install is deferred.
        Thread.sleep(1000);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dexample%26s4m_clicktoapp%3Dcta-42"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Once the install has gone out, the game tracks a purchase, a share and a user update.
        while (!app.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getBoolean("installdone", false)) {
            Thread.sleep(200);
        }
        bridge._trackPurchase("app", 4.99f, "EUR", "sword", null, "store", 0f, 0f, 0f, null);
        bridge._trackShare("twitter", "high score", "https://game.example/score", null);
        bridge._updateUser(true, false, "player-1", "player@game.example", null, "Ada", null, null, null,
                "FR", null, "Paris", "fr", null, null, null, null);
        Thread.sleep(2000);

        // The app moves to the background: the close event and the status check follow.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        Thread.sleep(4000);
    }
}
