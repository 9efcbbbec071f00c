/*
 * Runs the session start and lifecycle events under Robolectric. init must store the trackId and
 * start S4MService; a first run sends a delayed install, and going to the background sends close
 * and then status. Later launches send open only once the session life has passed, and update for
 * a new version. RecordingCallBack checks the callback order and that JSON set in each onX call
 * reaches the sent event as uz.
 */
package com.dorvarix;

import com.dorvarix.callback.S4MAnalyticCallBack;
import com.dorvarix.model.S4MDataObject;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a session, and the lifecycle events S4MService sends. */
public class S4MLifecycleTest extends SdkTestBase {

    @Test
    public void initStoresTheTrackIdAndStartsTheService() throws Exception {
        S4MAnalytic sdk = newProcess();
        sdk.init(TRACK_ID, LocalEnv.EU, false, false, null);
        // The trackId is stored in the shared preferences under the key trackId.
        assertEquals(TRACK_ID, prefs().getString("trackId", null));
        startRequestedService();

        // A later launch passing another trackId keeps the cached one.
        sdk = newProcess();
        sdk.initWithTrackId("other", LocalEnv.US, false, false, null);
        assertEquals(TRACK_ID, sdk.getTrackId());
        // The second launch still requests a start of S4MService, as read from the Robolectric
        // shadow of the application.
        assertEquals(S4MService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void initWithoutATrackIdStartsNothing() throws Exception {
        S4MAnalytic sdk = newProcess();
        // An empty trackId and a null one are both rejected before anything is stored or started.
        sdk.initWithTrackId("", LocalEnv.EU, false, false, null);
        sdk.initWithTrackId(null, LocalEnv.EU, false, false, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(prefs().getString("trackId", null));
    }

    @Test
    public void firstRunSendsTheDeferredInstallThenCloseAndStatusInTheBackground() throws Exception {
        List<String> calls = new ArrayList<>();
        S4MAnalytic sdk = newProcess();
        // Set before init, so the first run's install is held back; the checks below see nothing
        // for the first second and more.
        sdk.setInstallDeferreringDelay(2);
        sdk.initWithTrackId(TRACK_ID, LocalEnv.EU, false, false, new RecordingCallBack(calls));
        startRequestedService();
        // A track call from the main thread during the deferral does not wait for it.
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        sdk.trackSearch();
        assertTrue(System.currentTimeMillis() - start < 1000);

        assertNotReceived(1000, "event=install");
        // The install carries the uz JSON set in onInstall, the app version as eb, the platform as
        // di and dm=gzip, and installNotified comes only after onInstall.
        String install = await("event=install", "uz={\"from\":\"onInstall\"}", "eb=1.0", "di=Android", "dm=gzip");
        assertEquals(List.of("onInstall", "installNotified"), calls);

        // In the background, close is sent and then status, and only the close callbacks are added
        // to the list.
        moveToBackground();
        await("event=close", "uz={\"from\":\"onClose\"}");
        await("status");
        assertEquals(List.of("onInstall", "installNotified", "onClose", "closeNotified"), calls);
        // The session and install ids go out with every event.
        String session = install.replaceAll(".* s=(\\S+).*", "$1");
        await("event=close", "s=" + session);
    }

    @Test
    public void laterLaunchSendsOpenOnceTheSessionExpiredAndUpdateForANewVersion() throws Exception {
        installed();

        S4MAnalytic sdk = newProcess();
        // With a long life, the session made at install is still valid and no open is sent within
        // one and a half seconds.
        sdk.setLifeSession(3600);
        launch(sdk);
        assertNotReceived(1500, "event=open");

        sdk = newProcess();
        // With a life of 0, isValidSession can never pass, because now minus lastUsed is never
        // below 0, so this launch sends open.
        sdk.setLifeSession(0);
        launch(sdk);
        await("event=open");

        // A new versionName makes the next launch send update with the new version as eb, while
        // install is still counted once.
        setVersion("2.0");
        launch(newProcess());
        await("event=update", "eb=2.0");
        assertEquals(1, countReceived("event=install"));
    }

    /** The app's callback: fills the event's data and records the calls. */
    private static class RecordingCallBack implements S4MAnalyticCallBack {
        private final List<String> calls;

        RecordingCallBack(List<String> calls) { this.calls = calls; }

        /**
         * Each onX call records its name and sets jsonData, so the test can find that text as uz
         * in the sent event.
         */
        private void fill(String from, S4MDataObject data) {
            calls.add(from);
            data.setJsonData("{\"from\":\"" + from + "\"}");
        }

        @Override public void onInstall(S4MDataObject data) { fill("onInstall", data); }
        @Override public void onOpen(S4MDataObject data) { fill("onOpen", data); }
        @Override public void onUpdate(S4MDataObject data) { fill("onUpdate", data); }
        @Override public void onClose(S4MDataObject data) { fill("onClose", data); }
        @Override public void installNotified() { calls.add("installNotified"); }
        @Override public void openNotified() { calls.add("openNotified"); }
        @Override public void updateNotified() { calls.add("updateNotified"); }
        @Override public void closeNotified() { calls.add("closeNotified"); }
    }
}
