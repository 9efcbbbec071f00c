/*
 * Puts one S4MAnalytic tracker behind a single bridge object, so that calls made with plain
 * strings, floats and booleans can be turned into the tracker's enums and data objects.
 * getInstance builds the bridge once, from the first non-null context it receives. Each instance
 * method then gets the tracker through getTracker and forwards to it. _init, _trackPurchase and
 * _trackShare map string codes to enum values and return without calling the tracker when a code
 * is not recognised. _init sets the plugin type and version before initWithTrackId, so the tracker
 * has both when it initialises.
 */
package io.s4m.unityBridge;

import android.content.Context;

import com.dorvarix.S4MAnalytic;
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
import com.dorvarix.services.S4MAnalyticConstants;

/**
 * The constructor is private, so getInstance is the only way to obtain a bridge.
 */
@SuppressWarnings("unused")
public class S4MAnalyticBridge {

    /**
     * Sent to the tracker by every successful _init call, just before initWithTrackId; the field
     * is static and not final, so all callers share one value.
     */
    private static String pluginType = "Unity";
    private static String pluginVersion = "1.2";

    /**
     * Kept so that getTracker can ask S4MAnalytic for a tracker again if mTracker is ever null.
     */
    private Context mContext;
    private S4MAnalytic mTracker;


    /**
     * The shared bridge; it is created only inside the synchronized getInstance.
     */
    private static S4MAnalyticBridge instance;

    /**
     * Synchronized on the class, so two threads calling at the same time cannot both create a
     * bridge. The context of any later call is checked for null and then ignored; a null context
     * throws even after the bridge exists, because that check runs first.
     */
    public static synchronized S4MAnalyticBridge getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (S4MAnalyticBridge.instance == null) {
            S4MAnalyticBridge.instance = new S4MAnalyticBridge(context);
        }
        return S4MAnalyticBridge.instance;
    }

    /**
     * Default Constructor
     *
     * @param context android context
     */
    private S4MAnalyticBridge(Context context) {
        this.mContext = context;
        // The tracker is fetched eagerly here, so getTracker's null branch only matters if
        // S4MAnalytic.getInstance returned null.
        this.mTracker = S4MAnalytic.getInstance(this.mContext);
    }

    /**
     * A lazy fallback that is not synchronized; it returns whatever tracker is cached or newly
     * fetched.
     */
    private S4MAnalytic getTracker() {
        if (mTracker == null)
            mTracker = S4MAnalytic.getInstance(mContext);
        return mTracker;
    }


    /**
     * The seconds are passed to setLifeSession unchanged; this bridge does not check their range.
     */
    public void _setSessionKeepAlive(int seconds) {
        getTracker().setLifeSession(seconds);
    }


    public void _setEnabled(boolean enableTracking) {
        getTracker().setEnabled(enableTracking);
    }


    /**
     * local must match one of six codes exactly, and case matters, so "eu" falls to default and
     * returns without setting plugin info or initialising. A null local makes the String switch
     * throw NullPointerException.
     */
    public void _init(String trackId, String local, boolean isDebug, boolean secure) {
        // init Trackeur

        S4MAnalyticConstants.LocalEnv localEnv;
        switch (local) {
            case "DEV":
                localEnv = S4MAnalyticConstants.LocalEnv.DEV;
                break;
            case "EU":
                localEnv = S4MAnalyticConstants.LocalEnv.EU;
                break;
            case "BR":
                localEnv = S4MAnalyticConstants.LocalEnv.BR;
                break;
            case "SG":
                localEnv = S4MAnalyticConstants.LocalEnv.SG;
                break;
            case "US":
                localEnv = S4MAnalyticConstants.LocalEnv.US;
                break;
            case "PREPROD":
                localEnv = S4MAnalyticConstants.LocalEnv.PREPROD;
                break;
            default:
                return;
        }

        // Plugin type and version are set before initWithTrackId, so they are already on the
        // tracker when it initialises.
        getTracker().setPluginType(pluginType);
        getTracker().setPluginVersion(pluginVersion);
        // The fifth argument is always null from this bridge.
        getTracker().initWithTrackId(trackId, localEnv, isDebug, secure, null);
    }

    public void _setIDFA(String idfa) {
        getTracker().setIDFA(idfa);
    }

    public void _setIDFV(String idfv) {
        getTracker().setIDFV(idfv);
    }

    public void _setTrusteId(String trusteId) {
        getTracker().setTrusteId(trusteId);
    }

    public void _setAdTruthId(String id) {
        getTracker().setAdTruthId(id);
    }

    public void _setOpenIdfa(String val) {
        getTracker().setOpenIdfa(val);
    }

    public void _setOpenUdId(String val) {
        getTracker().setOpenUdId(val);
    }

    public void _setCustomerUserJourney(String ucj) {
        getTracker().setCustomerUserJourney(ucj);
    }


    /**
     * Forwards the caller's action object as-is; _trackBrowsing, _trackSearch, _trackSubscription,
     * _trackUnsubscription and _trackLead below work the same way.
     */
    public void _trackAction(S4MActionDataObject action) {
        getTracker().trackAction(action);
    }

    /**
     * Both string codes are checked before any data object is built, so an unknown purchase or
     * payment code sends nothing. A null code throws NullPointerException from its switch.
     */
    public void _trackPurchase(
            String s_purchaseType,
            float f_purchasePrice,
            String s_purchaseCurrency,
            String s_purchaseDescription,
            String s_jsonData,
            String s_paymentType,
            float f_purchaseCredits,
            float f_priceVoucher,
            float f_creditVoucher,
            String s_promoCode) {


        // The initial value is overwritten or never used, because the default branch returns;
        // "basket", for example, selects basket.
        S4MPurchaseDataObject.PurchaseType purchaseType = S4MPurchaseDataObject.PurchaseType.app;
        switch (s_purchaseType) {
            case "app":
                purchaseType = S4MPurchaseDataObject.PurchaseType.app;
                break;
            case "charge":
                purchaseType = S4MPurchaseDataObject.PurchaseType.charge;
                break;
            case "subscription":
                purchaseType = S4MPurchaseDataObject.PurchaseType.subscription;
                break;
            case "basket":
                purchaseType = S4MPurchaseDataObject.PurchaseType.basket;
                break;
            default:
                return;
        }

        // The codes differ from some enum names: "creditCard" selects cb and "swiftTransfert"
        // selects swiftTransfer. Any other unlisted code returns without tracking.
        S4MPurchaseDataObject.PaymentType paymentType = S4MPurchaseDataObject.PaymentType.none;
        switch (s_paymentType) {
            case "none":
                paymentType = S4MPurchaseDataObject.PaymentType.none;
                break;
            case "store":
                paymentType = S4MPurchaseDataObject.PaymentType.store;
                break;
            case "creditCard":
                paymentType = S4MPurchaseDataObject.PaymentType.cb;
                break;
            case "visa":
                paymentType = S4MPurchaseDataObject.PaymentType.visa;
                break;
            case "mastercard":
                paymentType = S4MPurchaseDataObject.PaymentType.mastercard;
                break;
            case "paypal":
                paymentType = S4MPurchaseDataObject.PaymentType.paypal;
                break;
            case "buyster":
                paymentType = S4MPurchaseDataObject.PaymentType.buyster;
                break;
            case "other":
                paymentType = S4MPurchaseDataObject.PaymentType.other;
                break;
            case "check":
                paymentType = S4MPurchaseDataObject.PaymentType.check;
                break;
            case "swiftTransfert":
                paymentType = S4MPurchaseDataObject.PaymentType.swiftTransfer;
                break;
            default:
                return;
        }

        // Reached only when both codes were valid; the floats and strings are copied in without
        // checks or rounding.
        S4MPurchaseDataObject purchaseDataObject = new S4MPurchaseDataObject();
        purchaseDataObject.setPurchaseType(purchaseType);
        purchaseDataObject.setPurchasePrice(f_purchasePrice);
        purchaseDataObject.setPurchaseCurrency(s_purchaseCurrency);
        purchaseDataObject.setPurchaseDescription(s_purchaseDescription);
        purchaseDataObject.setJsonData(s_jsonData);

        purchaseDataObject.setPaymentType(paymentType);
        purchaseDataObject.setPurchaseCredits(f_purchaseCredits);
        purchaseDataObject.setPriceVoucher(f_priceVoucher);
        purchaseDataObject.setCreditVoucher(f_creditVoucher);
        purchaseDataObject.setPromoCode(s_promoCode);

        getTracker().trackPurchase(purchaseDataObject);
    }


    public void _trackBrowsing(S4MBrowsingDataObject browsing) {
        getTracker().trackBrowsing(browsing);
    }


    public void _trackSearch(S4MSearchDataObject search) {
        getTracker().trackSearch(search);
    }


    public void _trackSubscription(S4MSubscriptionDataObject subscription) {
        getTracker().trackSubscription(subscription);
    }


    public void _trackUnsubscription(S4MUnSubscriptionDataObject unsubscription) {
        getTracker().trackUnSubscription(unsubscription);
    }


    /**
     * Connection and disconnection take the base S4MDataObject rather than a specialised subtype.
     */
    public void _trackConnection(S4MDataObject connection) {
        getTracker().trackConnection(connection);
    }


    public void _trackDisconnection(S4MDataObject disconnection) {
        getTracker().trackDisconnection(disconnection);
    }


    public void _trackLead(S4MLeadDataObject lead) {
        getTracker().trackLead(lead);
    }

    /**
     * Builds the user object from flat arguments so the caller does not need to construct an
     * S4MUserDataObject.
     */
    public void _updateUser(
            boolean user_genre,
            boolean user_isOptin,
            String user_id,
            String user_email,
            String user_phone,
            String user_firstName,
            String user_lastName,
            String user_birthday,
            String user_thematic,
            String user_country,
            String user_region,
            String user_city,
            String user_language,
            String user_jsonData,
            String facebookUserId,
            String googleUserId,
            String twitterUserId
    ) {
        S4MUserDataObject userDataObject = new S4MUserDataObject();
        // The two booleans become ints, with true as 1 and false as 0. user_genre true, for
        // example, gives setGenre(1).
        userDataObject.setGenre(user_genre ? 1 : 0);
        userDataObject.setIsOptin(user_isOptin ? 1 : 0);
        userDataObject.setUserId(user_id);
        userDataObject.setEmail(user_email);
        userDataObject.setPhone(user_phone);
        userDataObject.setFirstname(user_firstName);
        userDataObject.setLastname(user_lastName);
        userDataObject.setBirthday(user_birthday);
        userDataObject.setThematics(user_thematic);
        userDataObject.setCountry(user_country);
        userDataObject.setRegion(user_region);
        userDataObject.setCity(user_city);
        userDataObject.setLanguage(user_language);
        userDataObject.setJsonData(user_jsonData);
        userDataObject.setFacebookUserId(facebookUserId);
        userDataObject.setGoogleUserId(googleUserId);
        userDataObject.setTwitterUserId(twitterUserId);

        getTracker().updateUser(userDataObject);
    }

    /**
     * Overload for a caller that already holds a built user object; it skips the flat-argument
     * conversion.
     */
    public void _updateUser(S4MUserDataObject userDataObject) {
        getTracker().updateUser(userDataObject);
    }

    /**
     * Unknown share types return without tracking. The code "googleplus" selects the enum value
     * google, and the initial facebook value is used only when "facebook" is passed.
     */
    public void _trackShare(String s_shareType, String s_shareLabel, String s_shareURI, String s_jsonData) {
        S4MShareDataObject.ShareType shareType = S4MShareDataObject.ShareType.facebook;
        switch (s_shareType) {
            case "facebook":
                shareType = S4MShareDataObject.ShareType.facebook;
                break;
            case "viadeo":
                shareType = S4MShareDataObject.ShareType.viadeo;
                break;
            case "foursquare":
                shareType = S4MShareDataObject.ShareType.foursquare;
                break;
            case "googleplus":
                shareType = S4MShareDataObject.ShareType.google;
                break;
            case "instagram":
                shareType = S4MShareDataObject.ShareType.instagram;
                break;
            case "linkedin":
                shareType = S4MShareDataObject.ShareType.linkedin;
                break;
            case "pinterest":
                shareType = S4MShareDataObject.ShareType.pinterest;
                break;
            case "twitter":
                shareType = S4MShareDataObject.ShareType.twitter;
                break;
            case "vine":
                shareType = S4MShareDataObject.ShareType.vine;
                break;
            default:
                return;
        }

        // Reached only after the share type was recognised; label, URI and JSON data are passed
        // through as given.
        S4MShareDataObject shareDataObject = new S4MShareDataObject();
        shareDataObject.setShareType(shareType);
        shareDataObject.setShareLabel(s_shareLabel);
        shareDataObject.setShareUri(s_shareURI);
        shareDataObject.setJsonData(s_jsonData);
        getTracker().trackShare(shareDataObject);
    }

    /**
     * Takes no arguments and forwards straight to the tracker's trackClose.
     */
    public void _trackClose() {
        getTracker().trackClose();
    }


    /**
     * Passes the flag straight to setAutoClose; nothing in this bridge reads it back.
     */
    public void _setAutoClose(boolean isAutoClose) {
        getTracker().setAutoClose(isAutoClose);
    }

    /**
     * Passes the flag unchanged; it is separate from the setEnabled call made by _setEnabled.
     */
    public void _setApplicationTrackingEnabled(boolean isApplicationTrackingEnabled) {
        getTracker().setApplicationTrackingEnabled(isApplicationTrackingEnabled);
    }

}
