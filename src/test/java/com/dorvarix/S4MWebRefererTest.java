/*
 * Checks the web referrer parameters the SDK builds: the encoded query string, its map form, URLs
 * with the query inserted, and what remains once tracking is disabled. The values come from init,
 * a referrer broadcast and the customer journey.
 */
package com.dorvarix;

import android.content.Intent;
import android.os.Looper;

import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The web referrer parameters. */
public class S4MWebRefererTest extends SdkTestBase {

    @Test
    public void webParametersCarryTheIdsAndTheOffMarkerWhenDisabled() throws Exception {
        S4MAnalytic sdk = newProcess();
        // Before init, the URL builder returns an empty string.
        assertEquals("", sdk.getURLWithRefererParameters("https://shop.example/"));
        sdk.initWithTrackId(TRACK_ID, LocalEnv.EU, false, false, null);
        // The lowercase key s4m_clicktoapp is also read as the click-to-app id.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "s4m_clicktoapp%3Dcta-3"));
        shadowOf(Looper.getMainLooper()).idle();
        sdk.setCustomerUserJourney("journey-3");

        String query = sdk.getWebQueryRefererParameters();
        String crmId = S4MAnalyticUtil.getCrmAppId(app);
        String sessionId = sdk.getUserSessionId();
        // The query is a single s4m_id parameter whose value is the encoded inner query, and the
        // first seven characters are the s4m_id= prefix.
        assertEquals("s4m_id=", query.substring(0, 7));
        assertEquals("tt=app&tid=" + TRACK_ID + "&cid=" + crmId + "&sid=" + sessionId + "&ctaid=cta-3&ucj=journey-3",
                URLDecoder.decode(query.substring(7), "UTF-8"));
        Map<String, String> expected = new HashMap<>();
        expected.put("tt", "app");
        expected.put("tid", TRACK_ID);
        expected.put("cid", crmId);
        expected.put("sid", sessionId);
        expected.put("ctaid", "cta-3");
        expected.put("ucj", "journey-3");
        assertEquals(expected, sdk.getWebRefererParameters());

        // The query goes in before a fragment, and after an existing query it is joined with &.
        assertEquals("https://shop.example/p?" + query + "#top", sdk.getURLWithRefererParameters("https://shop.example/p#top"));
        assertEquals("https://shop.example/p?a=1&" + query, sdk.getURLWithRefererParameters("https://shop.example/p?a=1"));
        // An empty URL gives null, unlike the empty string returned before init.
        assertNull(sdk.getURLWithRefererParameters(""));

        sdk.setEnabled(false);
        // Once tracking is disabled, only the off marker is sent and the map form is null.
        assertEquals("s4m_id=off%3D1", sdk.getWebQueryRefererParameters());
        assertNull(sdk.getWebRefererParameters());
    }
}
