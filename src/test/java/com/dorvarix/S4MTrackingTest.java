/*
 * Checks what reaches the collection server for each track call, for updateUser, and around
 * setEnabled and setApplicationTrackingEnabled. Each test builds the SDK through SdkTestBase, sets
 * values and calls the SDK. It then waits for server lines that hold space-separated name=value
 * markers. Some tests also compare the order of lines with indexOf, or read the preference flags
 * that mark a request kept back until tracking is enabled.
 */
package com.dorvarix;

import com.dorvarix.model.S4MActionDataObject;
import com.dorvarix.model.S4MBrowsingDataObject;
import com.dorvarix.model.S4MDataObject;
import com.dorvarix.model.S4MLeadDataObject;
import com.dorvarix.model.S4MPurchaseDataObject;
import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.model.S4MShareDataObject;
import com.dorvarix.model.S4MSubscriptionDataObject;
import com.dorvarix.model.S4MUnSubscriptionDataObject;
import com.dorvarix.model.S4MUserDataObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Track events, the user update, and disabling and enabling tracking. */
public class S4MTrackingTest extends SdkTestBase {

    /**
     * Awaits a line holding the markers and asserts that it also carries the u, s, ea and em
     * parameters, whatever their values. The line is passed as the assertion message, so a failure
     * shows it.
     */
    private String awaitEvent(String... markers) throws InterruptedException {
        String line = await(markers);
        // The leading space stops a short key such as s from matching the end of a longer key.
        for (String key : new String[]{"u", "s", "ea", "em"}) assertTrue(line, line.contains(" " + key + "="));
        return line;
    }

    @Test
    public void eachTrackCallReachesItsEventWithItsParameters() throws Exception {
        S4MAnalytic sdk = newProcess();
        // Turning deferring off means the install is not held back for a referrer.
        sdk.setEnableInstallDeferring(false);
        sdk.setIDFA("idfa-1");
        sdk.setIDFV("idfv-1");
        sdk.setTrusteId("truste-1");
        sdk.setAdTruthId("adtruth-1");
        sdk.setOpenIdfa("openidfa-1");
        sdk.setOpenUdId("openudid-1");
        sdk.setAndroidId("android-1");
        sdk.setDeviceId("device-1");
        sdk.setSerialNumber("serial-1");
        sdk.setToken("token-1");
        // The ids are set before launch so the install event carries each one, and each setter
        // pairs with one parameter in the await below.
        launch(sdk);
        await("event=install", "ub=idfa-1", "ut=idfv-1", "uv=truste-1", "uac=adtruth-1", "ux=openidfa-1",
                "uw=openudid-1", "uad=android-1", "uae=device-1", "uaf=serial-1", "ue=token-1");

        // The journey and the location are set once and apply to every later event, so each
        // awaited line below includes these common markers.
        sdk.setCustomerUserJourney("journey-1");
        sdk.setLatitude(48.5f);
        sdk.setLongitude(2.25f);
        S4MPurchaseDataObject purchase = new S4MPurchaseDataObject();
        purchase.setPurchaseType(S4MPurchaseDataObject.PurchaseType.basket);
        purchase.setPurchasePrice(9.5f);
        purchase.setPurchaseCurrency("EUR");
        purchase.setPurchaseDescription("sku-1");
        purchase.setPaymentType(S4MPurchaseDataObject.PaymentType.paypal);
        // Floats are matched in their Java string form, so 2f appears as ew=2.0.
        purchase.setPurchaseCredits(2f);
        purchase.setPromoCode("PROMO");
        purchase.setPriceVoucher(1f);
        purchase.setCreditVoucher(3f);
        sdk.trackPurchase(purchase);
        S4MSubscriptionDataObject subscription = new S4MSubscriptionDataObject();
        subscription.setLabel("gold");
        sdk.trackSubscription(subscription);
        S4MUnSubscriptionDataObject unsubscription = new S4MUnSubscriptionDataObject();
        unsubscription.setLabel("silver");
        sdk.trackUnSubscription(unsubscription);
        S4MDataObject connection = new S4MDataObject();
        connection.setJsonData("{\"via\":\"mail\"}");
        sdk.trackConnection(connection);
        sdk.trackDisconnection();
        S4MSearchDataObject search = new S4MSearchDataObject();
        search.setSearchQuery("shoes");
        sdk.trackSearch(search);
        S4MActionDataObject action = new S4MActionDataObject();
        action.setActionLabel("like");
        action.setUri("app://like");
        sdk.trackAction(action);
        S4MBrowsingDataObject browsing = new S4MBrowsingDataObject();
        browsing.setViewTitle("Home");
        browsing.setViewURI("app://home");
        sdk.trackBrowsing(browsing);
        S4MShareDataObject share = new S4MShareDataObject();
        share.setShareType(S4MShareDataObject.ShareType.linkedin);
        share.setShareLabel("post");
        share.setShareUri("app://post");
        sdk.trackShare(share);
        S4MLeadDataObject lead = new S4MLeadDataObject();
        lead.setLeadLabel("newsletter");
        lead.setLeadUri("app://newsletter");
        sdk.trackLead(lead);
        sdk.trackClose();
        // trackClose sends only once auto close is off, so only the second of these two calls
        // reaches the server.
        sdk.setAutoClose(false);
        sdk.trackClose();

        // These are markers that every tracked event must carry, and 48.5 and 2.25 are exact in
        // binary so they print unchanged.
        String common[] = {"ucj=journey-1", "uf=48.5", "ug=2.25"};
        awaitEvent(concat(common, "event=purchase", "ed=basket", "ef=9.5", "ec=EUR", "ee=sku-1", "ev=paypal",
                "ew=2.0", "ex=PROMO", "ey=1.0", "ez=3.0"));
        awaitEvent(concat(common, "event=subscription", "eq=gold"));
        awaitEvent(concat(common, "event=unsubscription", "et=silver"));
        // The connection's JSON goes out as uz, and the server decodes it before matching.
        awaitEvent(concat(common, "event=connection", "uz={\"via\":\"mail\"}"));
        awaitEvent(concat(common, "event=disconnection"));
        awaitEvent(concat(common, "event=search", "eg=shoes"));
        awaitEvent(concat(common, "event=action", "eh=like", "eu=app://like"));
        awaitEvent(concat(common, "event=browsing", "ei=Home", "ej=app://home"));
        awaitEvent(concat(common, "event=share", "en=linkedin", "eo=post", "ep=app://post"));
        awaitEvent(concat(common, "event=lead", "er=newsletter", "es=app://newsletter"));
        awaitEvent(concat(common, "event=close"));
        // With auto close on, trackClose sent nothing.
        assertEquals(1, countReceived("event=close"));
    }

    /**
     * Builds own followed by common. copyOf pads own with nulls to the total length, and arraycopy
     * fills the tail. For example, 2 own and 3 common give 5 elements, with common at indexes 2 to
     * 4.
     */
    private static String[] concat(String[] common, String... own) {
        String[] all = java.util.Arrays.copyOf(own, own.length + common.length);
        System.arraycopy(common, 0, all, own.length, common.length);
        return all;
    }

    @Test
    public void updateUserSendsTheProfileAndTrackingEnabledOnlyOnAChange() throws Exception {
        S4MAnalytic sdk = installed();
        sdk.setIDFA("idfa-2");
        S4MUserDataObject user = new S4MUserDataObject();
        user.setGenre(1);
        user.setIsOptin(0);
        user.setUserId("user-9");
        user.setEmail("ada@example.org");
        user.setPhone("0600");
        user.setFirstname("Ada");
        user.setLastname("Lovelace");
        user.setBirthday("1815-12-10");
        user.setThematics("maths");
        user.setCountry("UK");
        user.setRegion("London");
        user.setCity("Marylebone");
        user.setLanguage("en");
        user.setJsonData("{\"k\":1}");
        user.setFacebookUserId("fb-9");
        user.setGoogleUserId("g-9");
        user.setTwitterUserId("tw-9");
        sdk.updateUser(user);
        // Every user update is recorded as user= followed by the CRM app id, so this marker picks
        // out update lines.
        String user9 = "user=" + S4MAnalyticUtil.getCrmAppId(app);
        // uah=1 reports application tracking as enabled before any setApplicationTrackingEnabled
        // call.
        await(user9, "us=1", "un=0", "ua=user-9", "uh=ada@example.org", "ui=0600", "uj=Ada", "uk=Lovelace",
                "ul=1815-12-10", "um=maths", "uo=UK", "up=London", "uq=Marylebone", "ur=en", "uz={\"k\":1}",
                "uy=fb-9", "uaa=g-9", "uab=tw-9", "ub=idfa-2", "uah=1");

        // Setting true when it is already true sends nothing. The first false sends one update
        // with uah=0, and the repeated false sends nothing, which gives two user lines in all.
        sdk.setApplicationTrackingEnabled(true);
        sdk.setApplicationTrackingEnabled(false);
        sdk.setApplicationTrackingEnabled(false);
        await(user9, "uah=0");
        Thread.sleep(500);
        assertEquals(2, countReceived(user9));

        // A later run reports the setting stored by the earlier one.
        sdk = launch(newProcess());
        user = new S4MUserDataObject();
        user.setEmail("restart@example.org");
        sdk.updateUser(user);
        // This run never set the flag, so uah=0 comes from the value stored by the earlier
        // process.
        await(user9, "uh=restart@example.org", "uah=0");
    }

    @Test
    public void disabledTrackingDropsCallsAndRecordsTheOpenUntilEnabled() throws Exception {
        S4MAnalytic sdk = installed();
        // Disabling sends a txDeactivation event before tracking stops.
        sdk.setEnabled(false);
        await("event=txDeactivation");
        assertFalse(sdk.isTrackingActivated());
        // This search is dropped while tracking is disabled, and the check below finds no search
        // line at all.
        sdk.trackSearch();

        sdk = newProcess();
        launch(sdk);
        // The open of this launch is flagged as cached in open_request_on_cache instead of being
        // sent.
        waitUntil(() -> prefs().getBoolean("open_request_on_cache", false));
        assertNotReceived(500, "event=open");
        assertEquals(-1, indexOf("event=search"));

        sdk.setEnabled(true);
        await("event=txActivation");
        // Enabling sends the cached open first, ahead of txActivation.
        assertTrue(indexOf("event=open") >= 0 && indexOf("event=open") < indexOf("event=txActivation"));
    }

    @Test
    public void aFirstRunWhileDisabledSendsTheInstallOnEnable() throws Exception {
        S4MAnalytic sdk = newProcess();
        sdk.setEnabled(false);
        sdk.setEnableInstallDeferring(false);
        launch(sdk);
        // A first run while disabled caches the install and marks it in install_request_on_cache.
        waitUntil(() -> prefs().getBoolean("install_request_on_cache", false));

        sdk.setEnabled(true);
        await("event=txActivation");
        // The cached install goes out before the activation event.
        assertTrue(indexOf("event=install") >= 0 && indexOf("event=install") < indexOf("event=txActivation"));
    }
}
