package com.dorvarix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;

import collectionserver.CollectionServer;

import io.s4m.unityBridge.S4MAnalyticBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: a connected network led to the collection server stand-in on
 * loopback, the app's version, Android starting S4MService, and a fresh process where a test asks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String TRACK_ID = "track-1";
    protected static final String STOPPED_TRACK_ID = "track-stopped";

    protected Application app;
    protected CollectionServer server;
    protected int port;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcessState();
        server = new CollectionServer(0, Collections.singleton(STOPPED_TRACK_ID));
        port = server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        setOnline(true);
        setVersion("1.0");
    }

    @After
    public void stopHost() throws Exception {
        newProcessState();
        server.stop();
    }

    /** Drops what a process holds: the SDK's and the bridge's instances and the service's timer. */
    private static void newProcessState() throws Exception {
        Timer timer = (Timer) staticField(S4MService.class, "timer").get(null);
        if (timer != null) timer.cancel();
        staticField(S4MService.class, "timer").set(null, null);
        staticField(S4MAnalytic.class, "instance").set(null, null);
        staticField(S4MAnalyticBridge.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A new launch of the app: the SDK as a new process finds it, its preferences and files kept. */
    protected S4MAnalytic newProcess() throws Exception {
        newProcessState();
        return S4MAnalytic.getInstance(app);
    }

    /** Inits the SDK and lets Android start the service it asked for. */
    protected S4MAnalytic launch(S4MAnalytic sdk) {
        return launch(sdk, TRACK_ID);
    }

    protected S4MAnalytic launch(S4MAnalytic sdk, String trackId) {
        sdk.initWithTrackId(trackId, LocalEnv.EU, true, false, null);
        startRequestedService();
        return sdk;
    }

    /** A first run whose install has gone out, deferring off. */
    protected S4MAnalytic installed() throws Exception {
        return installed(TRACK_ID);
    }

    protected S4MAnalytic installed(String trackId) throws Exception {
        S4MAnalytic sdk = newProcess();
        sdk.setEnableInstallDeferring(false);
        launch(sdk, trackId);
        await("event=install");
        return sdk;
    }

    protected void startRequestedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(S4MService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(S4MService.class, intent).create().startCommand(0, 1);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Leads the network to a port where nothing listens, so that every send fails. */
    protected void breakNetwork() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    protected void repairNetwork() {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected void setVersion(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    protected void moveToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    /** The first line received that holds every marker, waiting up to ten seconds for it. */
    protected String await(String... markers) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String line = find(markers);
            if (line != null) return line;
            Thread.sleep(100);
        }
        fail("not received: " + String.join(" ", markers) + "\nreceived: " + server.received);
        return null;
    }

    /** Fails when a line holding every marker arrives within the given time. */
    protected void assertNotReceived(long millis, String... markers) throws InterruptedException {
        Thread.sleep(millis);
        String line = find(markers);
        if (line != null) fail("received: " + line);
    }

    private static boolean holds(String line, String... markers) {
        for (String marker : markers) if (!(line + " ").contains(" " + marker + " ")) return false;
        return true;
    }

    private String find(String... markers) {
        int index = indexOf(markers);
        return index < 0 ? null : server.received.get(index);
    }

    protected int countReceived(String marker) {
        synchronized (server.received) {
            int count = 0;
            for (String line : server.received) if (holds(line, marker)) count++;
            return count;
        }
    }

    /** Index of the first line holding every marker, -1 when none. */
    protected int indexOf(String... markers) {
        synchronized (server.received) {
            for (int i = 0; i < server.received.size(); i++) if (holds(server.received.get(i), markers)) return i;
            return -1;
        }
    }

    /** Waits up to ten seconds for the condition. */
    protected void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        if (!condition.getAsBoolean()) fail("condition not met");
    }

    protected android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE);
    }
}
