/*
 * Drives the SDK through SdkTestBase's fake network and process launches, then checks the file
 * cache through CacheManager and the order of sent requests by comparing their indexOf positions
 * in what the server received.
 */
package com.dorvarix;

import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.model.S4MStackData;
import com.dorvarix.model.S4MUserDataObject;
import com.dorvarix.services.S4MAnalyticConstants.Events;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.services.S4MAnalyticConstants.RequestType;
import com.dorvarix.utils.CacheManager;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;

/** Requests kept while offline or failing, sent in order. */
public class S4MCacheProcessTest extends SdkTestBase {

    private static S4MSearchDataObject search(String query) {
        S4MSearchDataObject search = new S4MSearchDataObject();
        search.setSearchQuery(query);
        return search;
    }

    /**
     * Reads the cache file directly, so the count is what would survive a restart; no file counts
     * as 0.
     */
    private int cached() {
        S4MStackData data = CacheManager.getObject(app);
        return data == null ? 0 : data.getListOfRequest().size();
    }

    @Test
    public void offlineRequestsStayCachedAcrossARestartAndGoOutInOrder() throws Exception {
        S4MAnalytic sdk = installed();
        setOnline(false);
        sdk.trackSearch(search("first"));
        sdk.trackSearch(search("second"));
        // Waits on the file rather than a fixed sleep, so the test goes on only once both searches
        // are saved.
        waitUntil(() -> cached() == 2);
        assertNotReceived(300, "event=search");

        setOnline(true);
        // The new process reads the cache from disk, so the order checks show the searches
        // survived without the old instance.
        launch(newProcess());
        await("event=open");
        assertTrue(indexOf("eg=first") < indexOf("eg=second"));
        // Cached requests go out before the new launch's open event.
        assertTrue(indexOf("eg=second") < indexOf("event=open"));
        waitUntil(() -> cached() == 0);
    }

    @Test
    public void aFailedSendKeepsTheOrderAndTheRequestWhole() throws Exception {
        S4MAnalytic sdk = installed();
        breakNetwork();
        S4MUserDataObject user = new S4MUserDataObject();
        user.setEmail("kept@example.org");
        sdk.updateUser(user);
        sdk.trackSearch(search("after"));
        waitUntil(() -> cached() == 2);
        // Gives the failing sends time to run before the network is repaired.
        Thread.sleep(500);

        repairNetwork();
        sdk.trackSearch(search("last"));
        await("eg=last");
        String crmId = S4MAnalyticUtil.getCrmAppId(app);
        assertTrue(indexOf("user=" + crmId) < indexOf("eg=after"));
        assertTrue(indexOf("eg=after") < indexOf("eg=last"));
        // After the failed attempts the user request still carries its email as uh, so the retry
        // sends the whole parameter map.
        await("user=" + crmId, "uh=kept@example.org");
    }

    @Test
    public void aRequestSavedAfterStopAndEnableGoesOut() throws Exception {
        // The request is saved after stopThread and enableThread, with the same time given as its
        // timestamp and as SaveRequest's second argument.
        S4MCacheProcess cache = new S4MCacheProcess(app, TRACK_ID, LocalEnv.EU, false);
        cache.stopThread();
        cache.enableThread();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("eg", "enabled");
        long now = System.currentTimeMillis();
        cache.SaveRequest(new S4MRequest(TRACK_ID, false, LocalEnv.EU, RequestType.EVENT_CREATE, Events.search, now, params), now);
        await("event=search", "eg=enabled");
    }
}
