/*
 * Checks that the Unity bridge turns its string codes into SDK values (environment names, purchase
 * types, payment types and share types) and drops calls whose code it does not know. It works on
 * an SDK that is already installed, so events sent through the bridge use its track id.
 */
package io.s4m.unityBridge;

import com.dorvarix.S4MAnalytic;
import com.dorvarix.S4MAnalyticUtil;
import com.dorvarix.SdkTestBase;
import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Unity bridge. */
public class S4MAnalyticBridgeTest extends SdkTestBase {

    @Test
    public void bridgeMapsTheUnityCodesAndDropsUnknownOnes() throws Exception {
        S4MAnalytic sdk = installed();
        S4MAnalyticBridge bridge = S4MAnalyticBridge.getInstance(app);
        // No service start follows this lowercase init.
        bridge._init(TRACK_ID, "eu", false, false);
        assertNull(shadowOf(app).getNextStartedService());
        for (String code : new String[]{"DEV", "BR", "SG", "US", "PREPROD", "EU"}) {
            bridge._init(TRACK_ID, code, false, false);
            // Each upper-case code selects the LocalEnv constant of the same name.
            assertEquals(LocalEnv.valueOf(code), sdk.getConfigEnv());
        }

        // The codes gift and bitcoin are unknown, so these two purchases are dropped, leaving two
        // purchase lines in the count below.
        bridge._trackPurchase("gift", 1f, "EUR", null, null, "store", 0f, 0f, 0f, null);
        bridge._trackPurchase("charge", 1f, "EUR", null, null, "bitcoin", 0f, 0f, 0f, null);
        // The payment type creditCard goes out as cb.
        bridge._trackPurchase("charge", 1.5f, "USD", "coins", "{\"a\":1}", "creditCard", 10f, 0.5f, 2f, "CODE");
        // The payment type swiftTransfert goes out as swiftTransfer.
        bridge._trackPurchase("subscription", 3f, "USD", null, null, "swiftTransfert", 0f, 0f, 0f, null);
        // The share type myspace is dropped, and googleplus goes out as google.
        bridge._trackShare("myspace", "label", "uri", null);
        bridge._trackShare("googleplus", "score", "app://score", null);
        // The two booleans become us=1 and un=0.
        bridge._updateUser(true, false, "player-1", "p@example.org", "0700", "Ann", "Lee", "2000-01-01", "rpg",
                "FR", "IDF", "Paris", "fr", "{\"b\":2}", "fb-1", "g-1", "tw-1");
        S4MSearchDataObject search = new S4MSearchDataObject();
        search.setSearchQuery("sword");
        bridge._trackSearch(search);

        await("event=purchase", "ed=charge", "ef=1.5", "ec=USD", "ee=coins", "uz={\"a\":1}", "ev=cb", "ew=10.0",
                "ey=0.5", "ez=2.0", "ex=CODE");
        await("event=purchase", "ed=subscription", "ev=swiftTransfer");
        await("event=share", "en=google", "eo=score", "ep=app://score");
        await("user=" + S4MAnalyticUtil.getCrmAppId(app), "us=1", "un=0", "ua=player-1", "uh=p@example.org", "ui=0700",
                "uj=Ann", "uk=Lee", "ul=2000-01-01", "um=rpg", "uo=FR", "up=IDF", "uq=Paris", "ur=fr", "uz={\"b\":2}",
                "uy=fb-1", "uaa=g-1", "uab=tw-1");
        await("event=search", "eg=sword");
        // Only the charge and subscription purchases and the googleplus share arrived.
        assertEquals(2, countReceived("event=purchase"));
        assertEquals(1, countReceived("event=share"));
    }
}
