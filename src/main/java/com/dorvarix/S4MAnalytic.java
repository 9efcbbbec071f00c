/*
 * Collects app lifecycle and user events, turns each into a map of short header keys plus device
 * data, and queues it as an S4MRequest on S4MCacheProcess; a successful init also starts
 * S4MService. One shared instance comes from getInstance, and initWithTrackId must succeed first,
 * because each public track method is gated on the initialized state, the persisted installdone
 * and service_status flags, the screen being on and the sdk_is_activated preference.
 * autoTrackInstall picks an install, open or update event from stored preferences. It can defer
 * the install on a Timer until a referrer is known, while track calls on worker threads wait for
 * it. Most state lives in one private SharedPreferences file: track id, first-run flag, app
 * version, activation and pending events. A one-shot background thread refreshes the service's
 * alive flag and next checking date, and helpers build referral query strings and maps from the
 * stored ids.
 */
package com.dorvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.dorvarix.api.S4MAnalyticApi;
import com.dorvarix.api.S4MUserSession;
import com.dorvarix.callback.S4MAnalyticCallBack;
import com.dorvarix.model.S4MActionDataObject;
import com.dorvarix.model.S4MBrowsingDataObject;
import com.dorvarix.model.S4MDataObject;
import com.dorvarix.model.S4MLeadDataObject;
import com.dorvarix.model.S4MPurchaseDataObject;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.model.S4MShareDataObject;
import com.dorvarix.model.S4MSubscriptionDataObject;
import com.dorvarix.model.S4MUnSubscriptionDataObject;
import com.dorvarix.model.S4MUserDataObject;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.services.S4MAnalyticConstants;
import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class S4MAnalytic {

    // *************************************************************
    // ************************* Attributes*************************
    // *************************************************************

    private volatile boolean mIsApplicationTrackingEnabled = true;
    /**
     * startTrackAutoEvents compares this flag with the stored uag_parameter_stored value to decide
     * whether a user update is needed at the next valid-session open.
     */
    private boolean mIsLimitAdTrackingEnabled = false;
    private boolean mEnableDebugMode;
    private boolean mEnableHttps;
    private boolean mEnableInstallDeferring;
    private int mInstallDeferringDelay;
    /**
     * -1.0F marks an unset coordinate; initLatLongParams skips a value equal to it, so a
     * coordinate is sent only after a setter has stored some other value.
     */
    private float latitude = -1.0F;
    private float longitude = -1.0F;
    /**
     * Filled once from S4MAnalyticUtil in initWithTrackId and sent as "da" with install, open and
     * update events.
     */
    private String mUserAgent;
    /**
     * Assigned only through setTrackId, which also persists it under trackId; checkTrackId and the
     * referral helpers need it non-empty.
     */
    private String mTrackId;
    private S4MAnalyticConstants.LocalEnv mConfigEnv;
    /**
     * Stays SESSION_STATE_NOT_INITIALIZED until initWithTrackId accepts a track id; both gate
     * methods refuse to proceed in that state, and stopSession puts it back.
     */
    private int mTrackStatus;
    private String deviceTokenId;
    private String mFaceBookAttrId;
    /**
     * One of the SESSION_TRACK_* codes, chosen in deferredAutoTrackInstall and passed to
     * startTrackAutoEvents.
     */
    private int mTrackingMode;
    private String AppUserID;
    /**
     * Receives every queued request through SaveRequest; built in the constructor and rebuilt by
     * initWithTrackId or startTask if found null.
     */
    private S4MCacheProcess mCacheProcess;
    /**
     * Volatile because it is set on the calling thread, cleared on the Timer thread and polled by
     * checkService on worker threads.
     */
    private volatile boolean installDeferred;
    /**
     * The one instance handed out by getInstance; stopSession sets it back to null so the next
     * getInstance builds a new one.
     */
    private static S4MAnalytic instance;
    private Context mContext;
    private static String SESSION_NOT_AVAILABLE = "Session must be intialized use init method";
    /**
     * Prefix of the string from getWebQueryRefererParameters; the encoded query follows it
     * directly.
     */
    private static String S4M_URL = "s4m_id=";
    /**
     * At most one status-check thread is kept here; startCheckService replaces it only once its
     * running flag has gone false.
     */
    private CheckingDateThread mCheckingDateThread;
    /**
     * Optional listener. For each auto or close event, its on... method receives a fresh
     * S4MDataObject before that object's JSON is read, and its ...Notified method runs after the
     * request is queued.
     */
    private S4MAnalyticCallBack s4mAnalyticCallBack;
    /**
     * Written by setAutoClose together with the sdk_is_auto_close preference; isAutoclose reads
     * the preference, not this field.
     */
    private volatile boolean mIsAutoclose = true;
    /**
     * Name of the private SharedPreferences file holding all persisted SDK state;
     * clearAllPreferences wipes it entirely.
     */
    private static final String PREFS_NAME = "S4M_Shared_Prefs";
    /**
     * Session lifetime in milliseconds, set by setLifeSession from seconds and passed to
     * S4MUserSession.isValidSession to decide whether an open event is due.
     */
    private int mLifeSession;
    private String mPluginType;
    /**
     * These identifier fields are filled only by their public setters (mUCJ also from the ucj
     * preference), and each goes into install, open, update and user update headers only when
     * non-null.
     */
    private String mIDFA;
    private String mIDFV;
    private String mUCJ;
    private String mTRUSTeID;
    private String mOpenUDID;
    private String mOpenIDFA;
    private String mAdTruthID;
    private String mAndroidId;
    private String mDeviceId;
    private String mSerialNumber;
    private String mPluginVersion;

    /**
     * The two values mTrackStatus can take.
     */
    private static final int SESSION_STATE_NOT_INITIALIZED = 0x00000000;
    private static final int SESSION_STATE_INITIALIZED = 0x00000001;

    /**
     * Codes for mTrackingMode, matched in the switch of startTrackAutoEvents; any other value
     * reaches its default branch and sends nothing.
     */
    private static final int SESSION_TRACK_INSTALL = 0x0000000B;
    private static final int SESSION_TRACK_OPEN = 0x00000016;
    private static final int SESSION_TRACK_UPDATE = 0x00000021;


    // *************************************************************
    // ************************* Constructor*************************
    // *************************************************************

	/**
     *
	 * Private constructor that takes as argument the Android application Context so we can set the initialization state
     *
	 * @param context
	 */
    private S4MAnalytic(Context context) {
        // Starts uninitialized, with install deferring on, a 5 second delay and install mode until
        // deferredAutoTrackInstall picks the real mode.
        mTrackStatus = SESSION_STATE_NOT_INITIALIZED;
        mEnableInstallDeferring = true;
        installDeferred = false;
        mTrackingMode = SESSION_TRACK_INSTALL;
        mInstallDeferringDelay = 5 ; // in seconds
        s4mAnalyticCallBack = null;
        mContext = context;
        // mContext must be assigned before this call, because isApplicationTrackingEnabled returns
        // false without a context; this seeds the in-memory flag from the sdk_is_app_tracking
        // preference, which defaults to true.
        mIsApplicationTrackingEnabled = isApplicationTrackingEnabled();
        mCacheProcess = new S4MCacheProcess(mContext);
    }

    /**
     *
     * define an InstallEvent callBack
     * @param s4mAnalyticCallBack
     */
    public void setInstallEventCallBack(S4MAnalyticCallBack s4mAnalyticCallBack){
        this.s4mAnalyticCallBack = s4mAnalyticCallBack;
    }

    /**
     *
     * Singleton
     * @param context the Application context
     */
    public static synchronized S4MAnalytic getInstance(Context context) {
        // Synchronized, so concurrent first calls still build a single instance; the context of
        // the first call is kept and contexts passed later are ignored.
        if (context == null) {

            throw new IllegalArgumentException("context cannot be null");
        }
        if (instance == null) {
            instance = new S4MAnalytic(context);
        }
        return instance;
    }
    /**
     *
     * @param trackId it's a static parameter delivered or provided by S4M platform. Note : trackId is Case Sensitive
     * @param configEnv is an enumeration that identify the type of the platform. <S4MAnalyticConstants.LocalEnv.E4_PPR,
     *                  S4MAnalyticConstants.LocalEnv.E4_SB, S4MAnalyticConstants.LocalEnv.E4_PROD,
     *                  S4MAnalyticConstants.LocalEnv.DEV_PPR>
     * @param enableDebugMode to enable the debug mode on the Logr.
     * @param enableHttps to enable Https mode.
     * @param s4mAnalyticCallBack for notification
     */
    public void initWithTrackId(String trackId,
                                          S4MAnalyticConstants.LocalEnv configEnv,
                                          boolean enableDebugMode, boolean enableHttps, S4MAnalyticCallBack s4mAnalyticCallBack) { /* must be cache the TrackID local */

        String tmpTrackId =trackId;
        if (mContext == null) {
            Logr.e("context cannot be null");
            return;
        }

        // The user agent is computed once per instance and kept across repeated init calls.
        if(mUserAgent == null){
            mUserAgent = S4MAnalyticUtil.getDefaultUserAgentString(mContext);
        }

        mEnableDebugMode = enableDebugMode;
        Logr.initLogr(mEnableDebugMode);

        mEnableHttps = enableHttps;
        setConfigEnv(configEnv);

        // A null callback keeps any listener set earlier instead of clearing it.
        if(s4mAnalyticCallBack != null){
            setInstallEventCallBack(s4mAnalyticCallBack);
        }

        if(mCacheProcess == null){
            mCacheProcess = new S4MCacheProcess(mContext);
        }

        mCacheProcess.setConfigEnv(configEnv);

        // A track id persisted by an earlier init wins over the argument. Passing a different id
        // later has no effect until the preferences are cleared, and passing null still works when
        // one is cached.
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        String trackIdFromCache = s4mbPreference.getString("trackId", null);

        // With neither an argument nor a cached id the instance stays uninitialized, so every
        // gated track call is refused.
        if(trackId == null && trackIdFromCache == null){
            Logr.w("No TrackId is initialized then no tracking for the current session");
            return;
        }

        if(trackIdFromCache != null){
            tmpTrackId = trackIdFromCache;
            Logr.i("The TrackId is already initialized");
        }

        // tmpTrackId is non-null here because the both-null case already returned; an empty id
        // leaves the session uninitialized and nothing is persisted.
        if (tmpTrackId.length() == 0) {
            Logr.e("TrackId should not be an empty string");
            return;
        }

        // setTrackId persists the id before the status flips to initialized, so the next init
        // reads it back from the cache.
        setTrackId(tmpTrackId);
        mTrackStatus = SESSION_STATE_INITIALIZED;

        if (mCacheProcess != null) {
            mCacheProcess.setTrackId(tmpTrackId);
        }

        // The service is started on every successful init, repeated calls included.
        startService(mContext);
    }
    /**
     *
     * @param trackId it's a static parameter delivered or provided by S4M platform. Note : trackId is Case Sensitive
     * @param configEnv is an enumeration that identify the type of the platform. <S4MAnalyticConstants.LocalEnv.E4_PPR,
     *                  S4MAnalyticConstants.LocalEnv.E4_SB, S4MAnalyticConstants.LocalEnv.E4_PROD,
     *                  S4MAnalyticConstants.LocalEnv.DEV_PPR>
     * @param enableDebugMode to enable the debug mode on the Logr.
     * @param enableHttps to enable Https mode.
     * @param s4mAnalyticCallBack for notification: Install, Open, Update and Close Events will be sent to the notification
     */

    public void init(String trackId,
                     S4MAnalyticConstants.LocalEnv configEnv,
                     boolean enableDebugMode, boolean enableHttps, S4MAnalyticCallBack s4mAnalyticCallBack){
        // Forwards all arguments unchanged to initWithTrackId.
        initWithTrackId(trackId,configEnv,enableDebugMode,enableHttps,s4mAnalyticCallBack);
    }
    /**
     * Starts S4MService with an explicit intent; stopService below sends the matching stop.
     */
    private void startService(Context context) {

        Intent intent = new Intent(context, S4MService.class);
        context.startService(intent);
    }

    /**
     *
     * stop running of the SDK, the tracking process will be stopped and no request an be handled
     */
    private void stopService(Context context) {
        Intent intent = new Intent(context, S4MService.class);
        context.stopService(intent);
    }

    /**
     * Fills the device and identifier headers shared by install, open and update events. The ea
     * and em values put here stay in the request, because startTask, unlike startTaskFromCache,
     * does not set them again.
     */
    @SuppressLint("NewApi") private void initDataParams(HashMap<String, String> headersParams) {


        String eventDateTime = Utils.getDatetime();

        // 1. Datetime event
        if (eventDateTime != null){
            headersParams.put("ea", eventDateTime);
        }

        // 2. application version name
        if (mContext != null) {
            String appVersionNumber = Utils.getVersionName(mContext);
            if (appVersionNumber != null){
                headersParams.put("eb", appVersionNumber);
            }
        }

        // 3. Android os user-agent
        // mUserAgent is set only by initWithTrackId. Before that it is null, and HashMap stores
        // the null value under "da".
        headersParams.put("da", mUserAgent);

        // 4. Device manufacturer
        if (headersParams != null) {
            String deviceMark = Utils.getDeviceMark();
            headersParams.put("db", deviceMark);
        }

        // 5. Device model
        if (headersParams != null) {
            String deviceModel = Utils.getDeviceModel();
            headersParams.put("dc", deviceModel);
        }

        // 6. Device screen width in pixels
        // 7. Device screen height in pixels
        if (headersParams != null) {
            // Width and height come from the same Point, so both are added or neither is.
            Point point = Utils.getRealScreenSize(mContext);
            if (point != null) {
                int width = point.x;
                int height = point.y;

                headersParams.put("dd", String.valueOf(width));
                headersParams.put("de", String.valueOf(height));
            }
        }

        // 8. Device ratio
        headersParams.put("df", String.valueOf(Utils.getDeviceRatio(mContext)));

        // 9. Device build datetime
        if (headersParams != null) {
            // Build.TIME is the firmware build time in milliseconds since the epoch, formatted by
            // the same helper as the event time.
            headersParams.put("dg", Utils.getDatetime(new Date(Build.TIME)));
        }

        // 10. Device locale
        String acceptLanguage = Locale.getDefault().getLanguage();
        if (acceptLanguage != null){
            headersParams.put("dh", acceptLanguage);
        }

        // 11. operating system
        headersParams.put("di", "Android");

        // 12. Os version (i.e os-version = “2.3.6”)
        headersParams.put("dj", Build.VERSION.RELEASE);

        // 13. Device build number
        if (headersParams != null) {
            String osBuild = Utils.getDeviceOsBuild();
            headersParams.put("dk", osBuild);
        }

        // 14. User's latitude
        // 15. User's longitude
        initLatLongParams(headersParams);

        // 16. Device token
        if (getToken() != null && headersParams != null){
            headersParams.put("ue", getToken());
        }

        // 17. Unique request identifier
        String uniqueRequestId = Utils.SHA1FromEmpty();
        headersParams.put("em", uniqueRequestId);

        // 18. SDK Version
        headersParams.put("el", S4MAnalyticConstants.SDK_VERION_NUMBER);

        // 19. SDK plugin
        if(mPluginType != null){
            headersParams.put("eaa", mPluginType);
        }

        // 20. SDK plugin Version
        if(mPluginVersion != null){
            headersParams.put("eab", mPluginVersion);
        }

        // 21. User's Country Code
        if(mContext != null){
            String countryCode = Utils.getAppStoreCountryCode(mContext);
            if(countryCode != null) {
                headersParams.put("uu", countryCode);
            }
        }

        // 22. User's IDFV
        if(mIDFV != null){
            headersParams.put("ut", mIDFV);
        }

        // 23. User's IDFA
        if(mIDFA != null){
            headersParams.put("ub", mIDFA);
        }

        // 24. User's TRUSTeID
        if(mTRUSTeID != null){
            headersParams.put("uv", mTRUSTeID);
        }

        // 25. User's OpenUDID
        if(mOpenUDID != null){
            headersParams.put("uw", mOpenUDID);
        }

        // 26. User's OpenIDFA
        if(mOpenIDFA != null){
            headersParams.put("ux", mOpenIDFA);
        }

        // 27. User's AdTruthID
        if(mAdTruthID != null){
            headersParams.put("uac", mAdTruthID);
        }

        // 28. User's AndroidId
        if(mAndroidId != null){
            headersParams.put("uad", mAndroidId);
        }

        // 29. User's DeviceID
        if(mDeviceId != null){
            headersParams.put("uae", mDeviceId);
        }

        // 30. User's SerialNumber
        if(mSerialNumber != null){
            headersParams.put("uaf", mSerialNumber);
        }

        // 31. User's UCJ
        if(mUCJ != null){
            headersParams.put("ucj", mUCJ);
        }

        // 32. User's Limited ad Tracking
         headersParams.put("uag", mIsLimitAdTrackingEnabled ? "0" : "1");

        // 33. Application tracking
        headersParams.put("uah", isApplicationTrackingEnabled() ? "1" : "0");
    }

    /**
     * Adds the headers sent only with the install event, after initDataParams has filled the
     * common ones.
     */
    @SuppressLint("DefaultLocale") private void AddInstallParams(HashMap<String, String> headersParams) {
        // 1. Content Encoding
        headersParams.put("dm", "gzip");

        // 2. Accept Charset
        Charset charset = Charset.defaultCharset();
        // The default charset name is lowercased before sending, for example "UTF-8" becomes
        // "utf-8".
        String charsetDisplayName = charset.displayName();
        charsetDisplayName = charsetDisplayName.toLowerCase();
        if (charsetDisplayName != null){
            headersParams.put("dn", charsetDisplayName);
        }

        // 3. Device carrier
        if (headersParams != null) {
            // Carrier and network operator strings are put even when the helpers return null,
            // since a HashMap accepts null values.
            String deviceCarrier = Utils.getDeviceCarrier(mContext);
            headersParams.put("do", deviceCarrier);
        }

        // 4. Device network
        if (headersParams != null) {
            String deviceNetWork = Utils.getNetworkOperator(mContext);
            headersParams.put("dp", deviceNetWork);
        }

    }

    /**
     * This function can be called to structure the right autoTrack Install
     * @param comeFromForeground with this param the SDK is able to know that it was launched from the Application.
     */
    public void autoTrackInstall(boolean comeFromForeground) {
        SharedPreferences wmbPreference = getSharedPreferences(mContext);
        boolean isFirstRun = wmbPreference.getBoolean("firstrun", true);
        String referrerId = wmbPreference.getString("referrerId", null);

        // Deferral needs all four conditions: a foreground launch, firstrun still true, no stored
        // referrerId and deferring enabled. With the default delay of 5, the mode decision runs on
        // the Timer thread 5000 ms later, whether or not a referrer arrived meanwhile.
        if(comeFromForeground && isFirstRun && referrerId == null && mEnableInstallDeferring){

            Logr.i("Install tracking is deferred since referrer not yet known.");
            // Set before the timer is scheduled, so track calls made in between off the main thread
            // wait in checkService instead of running ahead of the install event.
            installDeferred = true;

            // Each deferred call creates its own Timer and thread; the scheduled task runs once.
            Timer timer = new Timer();
            timer.schedule(new DeferredAutoTrackInstallTask(), mInstallDeferringDelay * 1000);
            return;
        }

        // Without deferral the mode decision runs immediately on the calling thread.
        deferredAutoTrackInstall(comeFromForeground);
    }

    /**
     * This function can be called to structure the right autoTrack Install
     * @param comeFromForeground with this param the SDK is able to know that it was launched from the Application.
     */
    private void deferredAutoTrackInstall(boolean comeFromForeground) {

        // Cleared before anything else so that checkService callers waiting in their loop resume
        // at once.
        installDeferred = false;
        // Only a context and the initialized state are needed; installdone, screen and activation
        // are not checked here, so the auto event can be built before installdone exists.
        if (checkServiceWithoutActivation()) {

            SharedPreferences wmbPreference = getSharedPreferences(mContext);
            // firstrun stays true until the install branch of startTrackAutoEvents sets it false,
            // so a first run whose install was only cached keeps selecting install mode on later
            // launches.
            boolean isFirstRun = wmbPreference.getBoolean("firstrun", true);
            String appVersion = Utils.getVersionName(mContext);

            // On a first run the current version is stored so the next launch has something to
            // compare against.
            if (isFirstRun) {
                if (appVersion != null) {
                    SharedPreferences.Editor editor = wmbPreference.edit();
                    editor.putString("app_version", appVersion);
                    editor.commit();
                }

                mTrackingMode = SESSION_TRACK_INSTALL; /* The first run of the SDK */

            } else {
                // A missing stored version, or one that differs ignoring case, selects update; an
                // equal one selects open. Example: stored "1.2" with current "1.3" gives update,
                // stored "1.3" gives open.
                String appVersionFromCache = wmbPreference.getString("app_version", null);

                if (appVersionFromCache == null) {
                    mTrackingMode = SESSION_TRACK_UPDATE; /* Not The first open launched */
                } else {
                    if (!appVersionFromCache.equalsIgnoreCase(appVersion)) {
                        mTrackingMode = SESSION_TRACK_UPDATE; /* Not The first open launched */

                    } else {
                        mTrackingMode = SESSION_TRACK_OPEN; /* Not The first open launched */
                    }
                }
            }

            // With tracking deactivated, a foreground install or open is only remembered as a
            // pending flag for activateTracking to replay, and a foreground update is dropped. A
            // call that did not come from the foreground still sends its event even while tracking
            // is deactivated.
            if (!isTrackingActivated() && comeFromForeground) {
                if (mTrackingMode == SESSION_TRACK_INSTALL) {
                    SharedPreferences.Editor editor = wmbPreference.edit();
                    editor.putBoolean("install_request_on_cache", true);
                    editor.commit();
                }

                if (mTrackingMode == SESSION_TRACK_OPEN) {
                    SharedPreferences.Editor editor = wmbPreference.edit();
                    editor.putBoolean("open_request_on_cache", true);
                    editor.commit();
                }
            }else  {
                startTrackAutoEvents(mTrackingMode);
            }

        }
    }

    /**
     * TimerTask scheduled by autoTrackInstall; it resumes with comeFromForeground true because
     * deferral only happens for foreground calls.
     */
    class DeferredAutoTrackInstallTask extends TimerTask {

        @Override
        public void run() {
            deferredAutoTrackInstall(true);
        }
    }

    /**
     *
     * send a Headers to tell S4M about your Purchase Event.
     * Annex: See log on tracking result
     */
    // ********************************************* Call functions ********************************

    public void trackPurchase(){ trackPurchase(null);   }
    /**
     * Each public track method follows the same steps: pass checkService (which may wait for a
     * deferred install) and the alive flag, collect its event keys, add coordinates, then queue
     * through startTaskFromCache. When the alive flag is false nothing is queued and nothing is
     * logged.
     */
    public void trackPurchase(S4MPurchaseDataObject purchaseDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. Type of E-Shop transaction url or txID: Purchase,ReservationShooping Cart, conversion
            // 2. Value of E-Shop transaction url or txID
            // 3. User’s currency
            // 4. User’s selected product amount in user currency
            // 5. pack of product Ids or SKUs (ie: BK3323,LL122,GG771)
            //  6. Json data with customized fields
            if (purchaseDataObject != null) { S4MAnalyticEvents.initPurchaseTracking(headersParams, purchaseDataObject); }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.purchase);
        }
    }

    /**
     * Each parameterless overload forwards null, so only coordinates and the common keys are sent.
     */
    public void trackSubscription(){trackSubscription(null);}
    /**
     * Unlike trackPurchase, the data object reaches initSubscriptionTracking even when it is null.
     */
    public void trackSubscription(S4MSubscriptionDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            //1. Type of service
            //2. value of service
            //3. duration of service
            //4. user's currency
            //5. pack of product Ids or SKUs (ie: BK3323,LL122,GG771)
            //6. Json data with customized fields : Paypal, SMS, Credit Card etc.
            S4MAnalyticEvents.initSubscriptionTracking(headersParams,dataObject);

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.subscription);
        }
    }

    /**
     * The parameterless overload is spelled with a lowercase s and forwards null to
     * trackUnSubscription.
     */
    public void trackUnsubscription(){trackUnSubscription(null);}
    public void trackUnSubscription(S4MUnSubscriptionDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // et carries the label and uz the JSON; each is skipped when missing.
            if (dataObject != null && dataObject.getLabel() != null) {
                headersParams.put("et", dataObject.getLabel());
            }

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.unsubscription);
        }
    }

    public void trackConnection(){ trackConnection(null); }

    /**
     * Only the optional JSON and the coordinates are specific to this event; startTaskFromCache
     * adds the user, session and timing keys.
     */
    public void trackConnection(S4MDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.connection);
        }
    }

    public void trackDisconnection(){ trackDisconnection(null); }
    /**
     * Same steps as trackConnection, queued under the disconnection event type.
     */
    public void trackDisconnection(S4MDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.disconnection);
        }
    }

    public void trackSearch(){
        trackSearch(null);
    }
    public void trackSearch(S4MSearchDataObject searchDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. search query
            // 2. Json data
            if (searchDataObject != null && searchDataObject.getSearchQuery() != null) {
                headersParams.put("eg", searchDataObject.getSearchQuery());
            }else{
                // eg is always present on a search event, as an empty string when no query was
                // given.
                headersParams.put("eg", "");
            }

            initLatLongParams(headersParams);

            if (searchDataObject != null && searchDataObject.getJsonData() != null) {
                headersParams.put("uz", searchDataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.search);
        }
    }

    public void trackAction(){
        trackAction(null);
    }
    public void trackAction(S4MActionDataObject actionDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. action label
            // 2. action uri
            // 3. json data
            if (actionDataObject != null && actionDataObject.getActionLabel() != null) {
                // eh takes the label, eu the uri and uz the JSON, each only when set.
                headersParams.put("eh", actionDataObject.getActionLabel());
            }

            if (actionDataObject != null && actionDataObject.getUri() != null) {
                headersParams.put("eu", actionDataObject.getUri());
            }

            initLatLongParams(headersParams);

            if (actionDataObject != null && actionDataObject.getJsonData() != null) {
                headersParams.put("uz", actionDataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.action);
        }
    }

    public void trackBrowsing(){ trackBrowsing(null); }
    public void trackBrowsing(S4MBrowsingDataObject browsingDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. page title
            // 2. page uri or url
            // 3. json data
            if (browsingDataObject != null && browsingDataObject.getViewTitle() != null) {
                // ei takes the view title, ej the view URI and uz the JSON, each only when set.
                headersParams.put("ei", browsingDataObject.getViewTitle());
            }

            if (browsingDataObject != null && browsingDataObject.getViewURI() != null) {
                headersParams.put("ej", browsingDataObject.getViewURI());
            }

            if (browsingDataObject != null && browsingDataObject.getJsonData() != null) {
                headersParams.put("uz", browsingDataObject.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.browsing);
        }
    }

    /**
     * Builds a close event from a fresh data object that only the onClose callback can fill, with
     * the same steps as trackClose.
     */
    private void trackClosingEvent(){
        if (checkService() && checKAliveServiceStatus()) {

            S4MDataObject dataObject = new S4MDataObject();

            // onClose runs before the JSON is read, so data the callback attaches ends up in uz.
            if (s4mAnalyticCallBack != null) { s4mAnalyticCallBack.onClose(dataObject); }

            HashMap<String, String> headersParams = new HashMap<String, String>();

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.close);

            // closeNotified fires once the request is queued, not once it is delivered.
            if (s4mAnalyticCallBack != null) { s4mAnalyticCallBack.closeNotified(); }
        }
    }

    /*
    * Send Json data for the close event
    * */

    public void trackClose(){ if(!isAutoclose()) trackClose(null); }

    /**
     * autoClose sends regardless of the auto-close setting, while the public trackClose() sends
     * only when auto close is off; with auto close on, only autoClose produces a close event.
     */
    public void autoClose() {trackClose(null);}

    /**
     * Keeps a caller-supplied object so its JSON is sent; when null a fresh object is made for the
     * callback to fill.
     */
    private void trackClose(S4MDataObject closeDataObject) {
        if (checkService() && checKAliveServiceStatus()) {

            S4MDataObject object;

            if (closeDataObject != null){ object = closeDataObject; }
            else{ object = new S4MDataObject(); }

            if (s4mAnalyticCallBack != null) { s4mAnalyticCallBack.onClose(object); }

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // object is never null at this point, so only its JSON is really checked.
            if (object != null && object.getJsonData() != null) {
                headersParams.put("uz", object.getJsonData());
            }

            initLatLongParams(headersParams);
            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.close);

            if (s4mAnalyticCallBack != null) { s4mAnalyticCallBack.closeNotified(); }
        }

    }

    public void trackShare(){ trackShare(null); }
    public void trackShare(S4MShareDataObject shareDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. Sharing channel
            // 2. Object shared by user
            // 3. String URI
            if (shareDataObject != null){
                // The enum share type wins over the string one, and the string is sent only when
                // non-empty.
                if( shareDataObject.getShareType() != null) {
                    headersParams.put("en", shareDataObject.getShareType().toString());
                } else if( shareDataObject.getShareTypeStr() != null && shareDataObject.getShareTypeStr().length() > 0)  {
                    headersParams.put("en", shareDataObject.getShareTypeStr());
                }
            }

            if (shareDataObject != null && shareDataObject.getShareLabel() != null) {
                headersParams.put("eo", shareDataObject.getShareLabel());
            }

            if (shareDataObject != null && shareDataObject.getShareUri() != null) {
                headersParams.put("ep", shareDataObject.getShareUri());
            }

            initLatLongParams(headersParams);

            if (shareDataObject != null && shareDataObject.getJsonData() != null) {
                headersParams.put("uz", shareDataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.share);
        }
    }

    public void trackLead(){ trackLead(null); }
    public void trackLead(S4MLeadDataObject leadDataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. Contact Form lead event name, newsletter lead event name, Complaint Creation etc.
            // 2. Contact Form lead URL
            if (leadDataObject != null && leadDataObject.getLeadLabel() != null) {
                // er takes the lead label, es the lead URI and uz the JSON, each only when set.
                headersParams.put("er", leadDataObject.getLeadLabel());
            }

            if (leadDataObject != null && leadDataObject.getLeadUri() != null) {
                headersParams.put("es", leadDataObject.getLeadUri());
            }

            initLatLongParams(headersParams);

            if (leadDataObject != null && leadDataObject.getJsonData() != null) {
                headersParams.put("uz", leadDataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.lead);
        }
    }

    public void trackTxDeactivation(){ trackTxDeactivation(null); }
    /**
     * Queued by deactivateTracking while tracking is still active, because checkService refuses
     * events once sdk_is_activated is false.
     */
    public void trackTxDeactivation(S4MDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. Latitude
            // 2. Longitude
            // 3. Json data with customized fields
            initLatLongParams(headersParams);

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.txDeactivation);
        }
    }

    public void trackTxactivation(){ trackTxactivation(null);  }
    /**
     * Queued by activateTracking only after sdk_is_activated is true, for the same reason.
     */
    public void trackTxactivation(S4MDataObject dataObject) {

        if (checkService() && checKAliveServiceStatus()) {

            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. Latitude
            // 2. Longitude
            // 3. Json data with customized fields
            initLatLongParams(headersParams);

            if (dataObject != null && dataObject.getJsonData() != null) {
                headersParams.put("uz", dataObject.getJsonData());
            }

            startTaskFromCache(headersParams, S4MAnalyticConstants.Events.txActivation);
        }
    }


    /**
     *
     * @param headersParams a list of parameters to be added in latitude and longitude parameters (if they provided)
     */

    public void initLatLongParams(HashMap<String, String> headersParams) {
        // uf and ug are added independently, so setting only the latitude sends only uf.
        if (headersParams != null) {
            if (getLatitude() != -1.0F){
                headersParams.put("uf", String.valueOf(getLatitude()));
            }
            if (getLongitude() != -1.0F){
                headersParams.put("ug", String.valueOf(getLongitude()));
            }
        }
    }

    /**
     * Builds a USER_UPDATE request from the caller's profile fields plus the stored identifiers
     * and saves it directly, bypassing startTaskFromCache. No s key is added, the request carries
     * a null event type, and ea and em are set here instead.
     */
    public void updateUser(S4MUserDataObject userDataObject) {
        if (checkService() && checKAliveServiceStatus()) {
            HashMap<String, String> headersParams = new HashMap<String, String>();

            // 1. User id
            if (userDataObject != null && userDataObject.getUserId() != null) {
                headersParams.put("ua", userDataObject.getUserId());
            }

            // 2. User's IDFV
            if(mIDFV != null){
                headersParams.put("ut", mIDFV);
            }

            // 3. User's IDFA
            if(mIDFA != null){
                headersParams.put("ub", mIDFA);
            }

            // 4. User's TRUSTeID
            if(mTRUSTeID != null){
                headersParams.put("uv", mTRUSTeID);
            }

            // 5. User's OpenUDID
            if(mOpenUDID != null){
                headersParams.put("uw", mOpenUDID);
            }

            // 6. User's OpenIDFA
            if(mOpenIDFA != null){
                headersParams.put("ux", mOpenIDFA);
            }

            // 7. User's AdTruthID
            if(mAdTruthID != null){
                headersParams.put("uac", mAdTruthID);
            }

            // 8. User's AndroidId
            if(mAndroidId != null){
                headersParams.put("uad", mAndroidId);
            }

            // 9. User's DeviceID
            if(mDeviceId != null){
                headersParams.put("uae", mDeviceId);
            }

            // 10. User's SerialNumber
            if(mSerialNumber != null){
                headersParams.put("uaf", mSerialNumber);
            }

            // 11. User's UCJ
            if(mUCJ != null){
                headersParams.put("ucj", mUCJ);
            }

            // 12. User's Limited ad Tracking
             headersParams.put("uag", mIsLimitAdTrackingEnabled ? "0" : "1");

            // 13. Application tracking
            headersParams.put("uah", mIsApplicationTrackingEnabled  ? "1" : "0");

            // 14. User facebook id
            if (userDataObject != null && userDataObject.getFacebookUserId() != null) {
                headersParams.put("uy", userDataObject.getFacebookUserId());
            }

            // 15. User google id
            if (userDataObject != null && userDataObject.getGoogleUserId() != null) {
                headersParams.put("uaa", userDataObject.getGoogleUserId());
            }

            // 16. User twitter id
            if (userDataObject != null && userDataObject.getTwitterUserId() != null) {
                headersParams.put("uab", userDataObject.getTwitterUserId());
            }

            // 10. User's latitude
            // 11. User's longitude
            initLatLongParams(headersParams);

            if (getToken() != null) {
                headersParams.put("ue", getToken());
            }

            // 12. User Genre
            if (userDataObject != null && userDataObject.getGenre() != null) {
                headersParams.put("us", String.valueOf(userDataObject.getGenre()));
                // Genre is cleared on the caller's object after being read, so reusing the same
                // object does not send it again; the other fields stay.
                userDataObject.setGenre(null);
            }

            // 13. User optin
            if (userDataObject != null && userDataObject.getIsOptin() != null) {
                headersParams.put("un", String.valueOf(userDataObject.getIsOptin()));
            }

            // 14. User's Email address
            if (userDataObject != null && userDataObject.getEmail() != null) {
                headersParams.put("uh", userDataObject.getEmail());
            }

            // 15. User's phone number
            if (userDataObject != null && userDataObject.getPhone() != null) {
                headersParams.put("ui", userDataObject.getPhone());
            }

            // 16. User's first name
            if (userDataObject != null && userDataObject.getFirstname() != null) {
                headersParams.put("uj", userDataObject.getFirstname());
            }

            // 17. User's last name
            if (userDataObject != null && userDataObject.getLastname() != null) {
                headersParams.put("uk", userDataObject.getLastname());
            }

            // 18. User's birthdate
            if (userDataObject != null && userDataObject.getBirthday() != null) {
                headersParams.put("ul", userDataObject.getBirthday());
            }

            // 19. User's Thematics
            if (userDataObject != null && userDataObject.getThematics() != null) {
                headersParams.put("um", userDataObject.getThematics());
            }

            // 20. User's Country
            if (userDataObject != null && userDataObject.getCountry() != null) {
                headersParams.put("uo", userDataObject.getCountry());
            }

            // 21. User's City
            if (userDataObject != null && userDataObject.getCity() != null) {
                headersParams.put("uq", userDataObject.getCity());
            }

            // 22. User's Region
            if (userDataObject != null && userDataObject.getRegion() != null) {
                headersParams.put("up", userDataObject.getRegion());
            }

            // 23. User's Language
            if (userDataObject != null && userDataObject.getLanguage() != null) {
                headersParams.put("ur", userDataObject.getLanguage());
            }

            // 24. Json data with customized fields
            if (userDataObject != null && userDataObject.getJsonData() != null) {
                headersParams.put("uz", userDataObject.getJsonData());
            }

            // the crm Application id of the current user
            String crmAppUserId = S4MAnalyticUtil.getCrmAppId(mContext);
            headersParams.put("u", crmAppUserId);

            String eventDateTime = Utils.getDatetime();

            // 1. Datetime event
            if (eventDateTime != null) {
                headersParams.put("ea", eventDateTime);
            }

            String uniqueRequestId = Utils.SHA1FromEmpty();
            headersParams.put("em", uniqueRequestId);


            long timeStamp = System.currentTimeMillis();

            // Unlike startTask, a null cache process is not rebuilt here, so the request is
            // dropped in that case.
            S4MRequest request = new S4MRequest(getTrackId(), isEnableHttps(), getConfigEnv(),
                    S4MAnalyticConstants.RequestType.USER_UPDATE, null, timeStamp, headersParams);

            if (mCacheProcess != null) {
                mCacheProcess.SaveRequest(request, timeStamp);
            }
        }
    }

    /**
     * Creates a user session when none exists, so an id is usually available; the public overload
     * only reads and can return null.
     */
    private String getUserSessionId(Context context) {
        S4MUserSession userSession = new S4MUserSession(context);

        if (userSession.getUserSessionId() == null) {
            userSession.initUserSession();
        }
        return userSession.getUserSessionId();

    }

    public String getUserSessionId() {

        S4MUserSession userSession = new S4MUserSession(mContext);
        return userSession.getUserSessionId();
    }

    /**
     * Copies a non-empty ucj preference into mUCJ and returns the raw preference, which may be
     * null or empty, so callers check its length again.
     */
    private String getCustomerUserJourney(){
        SharedPreferences wmbPreference = getSharedPreferences(mContext);
        String ucj = wmbPreference.getString("ucj", null);

        if (ucj != null && ucj.length() > 0) {
            mUCJ = ucj;
        }

        return ucj;
    }

    /**
     * This gates every public track call. While an install is deferred, it sleeps on the calling
     * thread (never the main one) one second per pass, up to mInstallDeferringDelay passes. With
     * the default of 5, the caller can wait about 5 seconds. An interrupt is swallowed and the loop
     * continues. After the wait it needs, in order: a context, installdone true in preferences, an
     * initialized session, the screen on, and tracking activated. Only the first failing check is
     * logged, and an inactive tracking state is not logged at all.
     */
    private boolean checkService() {
        boolean result = false;
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        // Read once before the wait below, so a value written during the wait is not seen by this
        // call.
        boolean isInstallDone = s4mbPreference.getBoolean("installdone", false);
        int retry=0;
        // installDeferred is cleared first thing in deferredAutoTrackInstall. That ends this wait
        // early once the timer task fires. The main thread does not wait, so the app does not freeze.
        if(installDeferred && Looper.myLooper() != Looper.getMainLooper())
        {
            // wait for the deferred install tracking, one second per retry
            while(installDeferred && retry < mInstallDeferringDelay){
                try {
                    retry++;
                    Logr.i("Install tracking is deferred since referrer is not yet available... Tracking deferred");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
        if (mContext == null) {
            Logr.e("context cannot be null");
        } else if(!isInstallDone){
            Logr.d("Instal not sent");
        } else if (mTrackStatus == SESSION_STATE_NOT_INITIALIZED) {
            Logr.e(SESSION_NOT_AVAILABLE);
        } else {

            // Events are refused while PowerManager reports the screen as off.
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();

            if (!isScreenOn) {
                Logr.d("Screen locked, no tracking...");
            } else if (!isTrackingActivated()) {
            } else{
                result = true;
            }
        }
        return result;
    }

    /**
     * Lighter gate used by the auto events and by checkNextDate: only a context and the
     * initialized state matter.
     */
    private boolean checkServiceWithoutActivation() {
        boolean result = false;

        if (mContext == null) {
            Logr.e("context cannot be null");
        } else if (mTrackStatus == SESSION_STATE_NOT_INITIALIZED) {
            Logr.e(SESSION_NOT_AVAILABLE);
        } else {
            result= true;
        }
        return result;
    }

    /**
     * The alive flag is written by CheckingDateThread from the last successful status response and
     * defaults to true until one says otherwise; the preference is dereferenced, so mContext must
     * be set.
     */
    public boolean checKAliveServiceStatus(){
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        return s4mbPreference.getBoolean("service_status", true);
    }

    /**
     * Completes a track event with u, s, ucj, ea and em and saves it as an EVENT_CREATE request.
     * Because getUserSessionId(Context) creates a session when none exists, the first tracked
     * event can start one.
     */
    private void startTaskFromCache(HashMap<String, String> headersParams, S4MAnalyticConstants.Events eventType) {

        // the crm Application id of the current user
        headersParams.put("u", S4MAnalyticUtil.getCrmAppId(mContext));

        // our tracking session id of the current user
        headersParams.put("s", getUserSessionId(mContext));

        // our tracking session id of the current user CUSTOMER USER JOURNEY
        String ucj = getCustomerUserJourney();

        if (ucj != 	null && ucj.length() > 0) {
            headersParams.put("ucj", ucj);
        }

        String eventDateTime = Utils.getDatetime();

        // 1. Datetime event
        if (eventDateTime != null) {
            headersParams.put("ea", eventDateTime);
        }

        String uniqueRequestId = Utils.SHA1FromEmpty();
        headersParams.put("em", uniqueRequestId);

        // The same timestamp goes into the request and into SaveRequest.
        long timeStamp = System.currentTimeMillis();

        S4MRequest request = new S4MRequest(getTrackId(), isEnableHttps(), getConfigEnv(),
                S4MAnalyticConstants.RequestType.EVENT_CREATE, eventType, timeStamp, headersParams);

        if (mCacheProcess != null) {
            mCacheProcess.SaveRequest(request, timeStamp);
        }
    }

    /**
     * Builds and queues the install, open or update auto event for trackStatus, calling the
     * matching callback before and after. Only the alive flag inside startTask gates it, not
     * checkService, so activateTracking can replay pending events while sdk_is_activated is still
     * false.
     */
    public void startTrackAutoEvents(int trackStatus) {

        SharedPreferences s4mbPreference = getSharedPreferences(mContext);

        // The preferences are null only without a context; then nothing is built or stored.
        if (s4mbPreference != null) {

            SharedPreferences.Editor editor = s4mbPreference.edit();
            String appVersion = Utils.getVersionName(mContext);

            // One fresh data object per call, handed to whichever on... callback the switch
            // reaches.
            S4MDataObject dataObject = new S4MDataObject();
            S4MUserSession userSession = new S4MUserSession(mContext);

            String crmAppUser;
            // Read up front for the install branch; the open and update branches read it again.
            String ucj = getCustomerUserJourney();

            editor.putBoolean("event_in_op_up", true);
            editor.commit();

            HashMap<String, String> headersParams = new HashMap<String, String>();

            switch (trackStatus) {
                case SESSION_TRACK_INSTALL:

                    Logr.v("Sending Install Event...");

                    // onInstall sees the fresh object before its JSON is read, so the callback's
                    // data lands in uz.
                    if(s4mAnalyticCallBack != null){
                        s4mAnalyticCallBack.onInstall(dataObject);
                    }

                    // The CRM id is persisted under crm_app_id and sent as u, and the version is
                    // stored so a later launch with the same version selects open.
                    crmAppUser = S4MAnalyticUtil.getCrmAppId(mContext);
                    editor.putString("crm_app_id", crmAppUser);
                    headersParams.put("u", crmAppUser);
                    editor.putString("app_version", appVersion);
                    editor.commit();

                    // must be call before add parameters
                    userSession.initUserSession();
                    headersParams.put("s", userSession.getUserSessionId());

                    if (ucj != null && ucj.length() > 0) {
                        headersParams.put("ucj", ucj);
                    }

                    // add Data params
                    initDataParams(headersParams);

                    // Add install params to the existing params
                    AddInstallParams(headersParams);

                    // add facebook parameters or referrer parameters
                    S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext);

                    if (dataObject != null && dataObject.getJsonData() != null) {
                        headersParams.put("uz", dataObject.getJsonData());
                    }

                    // firstrun is committed false before queueing, so later autoTrackInstall calls
                    // no longer choose install or deferral.
                    editor.putBoolean("firstrun", false);
                    editor.commit();

                    startTask(S4MAnalyticConstants.Events.install, headersParams);

                    if(s4mAnalyticCallBack != null){
                        s4mAnalyticCallBack.installNotified();
                    }

                    break;

                case SESSION_TRACK_OPEN:
                    // An open is sent only when the stored session is no longer valid for
                    // mLifeSession milliseconds. Otherwise no open is sent, and a user update goes
                    // out only if the limit ad tracking flag changed.
                    if (!userSession.isValidSession(mLifeSession)) {

                        Logr.v("Sending Open Event...");

                        if (s4mAnalyticCallBack != null) {
                            s4mAnalyticCallBack.onOpen(dataObject);
                        }

                        crmAppUser = S4MAnalyticUtil.getCrmAppId(mContext);

                        if (crmAppUser != null) {
                            headersParams.put("u", crmAppUser);
                        }

                        ucj = getCustomerUserJourney();

                        if (ucj != null && ucj.length() > 0) {
                            headersParams.put("ucj", ucj);
                        }

                        // initUserSession runs before the id is read, so s carries the id it
                        // produces.
                        userSession.initUserSession();
                        headersParams.put("s", userSession.getUserSessionId());

                        // add Data params
                        initDataParams(headersParams);

                        // add facebook parameters or referrer parameters
                        S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext);

                        if (dataObject != null && dataObject.getJsonData() != null) {
                            headersParams.put("uz", dataObject.getJsonData());
                        }

                        startTask(S4MAnalyticConstants.Events.open, headersParams);

                        if(s4mAnalyticCallBack != null){
                            s4mAnalyticCallBack.openNotified();
                        }


                    }else{
                        // Defaults to false when never stored; a mismatch sends an empty user
                        // update, which still carries the current uag value.
                        boolean oldStoredUAGValue = s4mbPreference.getBoolean("uag_parameter_stored",false);

                        if(oldStoredUAGValue != mIsLimitAdTrackingEnabled){
                            S4MUserDataObject userDataObject = new S4MUserDataObject();
                            updateUser(userDataObject);
                        }
                    }

                    break;

                // Update events also carry ua from setAppUserID, which install and open events do
                // not.
                case SESSION_TRACK_UPDATE:

                    Logr.v("Sending Update Event...");

                    if (s4mAnalyticCallBack != null) {
                            s4mAnalyticCallBack.onUpdate(dataObject);
                    }

                    crmAppUser = S4MAnalyticUtil.getCrmAppId(mContext);
                    if (crmAppUser != null) {
                        headersParams.put("u", crmAppUser);
                    }
                    // Storing the new version makes the next launch with the same version an open.
                    editor.putString("app_version", appVersion);
                    editor.commit();

                    userSession.initUserSession();
                    headersParams.put("s", userSession.getUserSessionId());

                    // add Data params
                    initDataParams(headersParams);

                    // add facebook parameters or referrer parameters
                    S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext);

                    if(getAppUserID() != null){
                        headersParams.put("ua",getAppUserID());
                    }

                    ucj = getCustomerUserJourney();

                    if (ucj != null && ucj.length() > 0) {
                        headersParams.put("ucj", ucj);
                    }

                    if (dataObject != null && dataObject.getJsonData() != null) {
                        headersParams.put("uz", dataObject.getJsonData());
                    }

                    startTask(S4MAnalyticConstants.Events.update, headersParams);

                    if(s4mAnalyticCallBack != null){
                        s4mAnalyticCallBack.updateNotified();
                    }

                    break;

                default:
                    break;
            }
            // Written for every mode, the default branch included, so the stored flag reflects the
            // value at the last auto event.
            editor.putBoolean("uag_parameter_stored",mIsLimitAdTrackingEnabled);
            editor.commit();
        }
    }

    /*
    * Start a task
    * @eventType (event method)
    * @headersParams (Headers params )
    * */
    public void startTask(S4MAnalyticConstants.Events eventType,HashMap<String, String> headersParams) {

        // Only the alive flag gates here; activation, screen and install state are not checked.
        if (checKAliveServiceStatus()) {

            long timeStamp = System.currentTimeMillis();

            S4MRequest request = new S4MRequest(getTrackId(), isEnableHttps(), getConfigEnv(),
                        S4MAnalyticConstants.RequestType.EVENT_CREATE, eventType, timeStamp, headersParams);

            // A missing cache process is rebuilt from the current track id and environment;
            // without a context the request is dropped.
            if (mCacheProcess == null) {

                if (mContext == null)
                    return;

                mCacheProcess = new S4MCacheProcess(mContext);
                mCacheProcess.setTrackId(mTrackId);
                mCacheProcess.setConfigEnv(mConfigEnv);
            }

            mCacheProcess.SaveRequest(request, timeStamp);

        }
    }

    /*
    * Check the service status when no next checking date is stored
    * or when the stored next checking date has passed
    * */
    public void checkNextDate() {

        // Starts a status check when no next_date_value is stored or the current time is after it.
        // Example: a stored date one minute in the past starts the check, one in the future does
        // nothing.
        if (checkServiceWithoutActivation()) {

            SharedPreferences s4mbPreference = getSharedPreferences(mContext);

            if (s4mbPreference != null) {
                String date = s4mbPreference.getString("next_date_value", null);
                boolean checkService = false;

                if (date == null){
                    checkService = true;
                }else{
                    Date nextDate = Utils.stringToDate(date);
                    Date currentDate = new Date();

                    if (currentDate.after(nextDate)) {
                        checkService = true;
                    }
                }

                Logr.i("Checking if S4M service is available " + checkService);

                if (checkService) {
                    startCheckService();
                }
            }
        }
    }

    /*
    * Check the Service status
    * */
    private synchronized void startCheckService() {

        // Synchronized together with startThread so two callers cannot both start a thread;
        // without connectivity it logs and returns, leaving the stored status unchanged.
        if (mContext != null) {

            boolean cnxAvailable = Utils.isInternetOn(mContext);

            if (!cnxAvailable) {
                Logr.e(S4MAnalyticConstants.CNX_NOT_AVAILABLE);
                return;
            }else {
                try {
                    // A running thread is left alone; a finished one, whose running flag is false,
                    // is dropped and replaced.
                    if (mCheckingDateThread == null) {
                        startThread();

                    }else if (!mCheckingDateThread.isRunning()) {
                        mCheckingDateThread = null;
                        startThread();
                    }

                } catch (Exception e) {
                    if (e != null) {
                        Logr.w("Exception " + e.toString());
                    }
                }
            }
        }
    }

    /*
        Starting the thread
    * */

    private synchronized void startThread() {
        if (mCheckingDateThread == null) {
            mCheckingDateThread = new CheckingDateThread();
            mCheckingDateThread.start();
        }
    }

    /*
        The last user session
    * */
    protected synchronized void setLastUsedSession(long timeStamp, Context context) {
        // Records the timestamp on the persisted user session; activateTracking calls it right
        // after replaying each pending event.
        S4MUserSession session = new S4MUserSession(context);
        session.setLastUsedSession(timeStamp);
    }

    /*
        Stop the Session
    * */

    private void stopSession() {
        // Clears the singleton and marks the session uninitialized; the preferences and the
        // started service are left as they are.
        if (instance != null) {
            mTrackStatus = SESSION_STATE_NOT_INITIALIZED;
            instance = null;
        }
    }

    /*
       Thread to check service status
    * */

    class CheckingDateThread extends Thread{

        /**
         * Cleared by done(); isRunning lets startCheckService tell a finished thread from a
         * running one.
         */
        protected volatile boolean running = true;

        public CheckingDateThread(){ }

        public void done() {
            running = false;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public void run() {

            // Makes at most one status request. The loop ends with break and finally calls done on
            // every path, so even the continue after a null response leaves the loop because
            // running is already false.
            while (running) {

                try {

                    S4MAnalyticApi trackS4mApi = new S4MAnalyticApi();
                    ServiceStatus response = trackS4mApi.getServiceStatus(mEnableHttps, mTrackId, mConfigEnv);

                    // If done was called during the request, the response is dropped without
                    // touching the preferences.
                    if (!running) {
                        return;
                    }
                    if (response == null)
                        continue;

                    SharedPreferences s4mbPreference = getSharedPreferences(mContext);

                    if (s4mbPreference != null) {

                        SharedPreferences.Editor editor = s4mbPreference.edit();

                        Logr.i("S4M Service Response\n" +
                                response.toString());

                        // Only a successful response writes the preferences: next_date_value when
                        // supplied, and service_status from isAlive. A failed response leaves both
                        // unchanged.
                        if (response.isSuccess()) {

                            if (response.getNextStatusCheckingDate() != null) {
                                editor.putString("next_date_value", response.getNextStatusCheckingDate());
                            }

                            editor.putBoolean("service_status", response.isAlive());
                            editor.commit();
                            done();

                        }

                    }else{
                        done();

                    }

                } catch (Exception e) {
                    done();
                    if (e != null) {
                        Logr.w("Exception " + e.toString());
                    }

                }catch (Throwable th){
                    done();
                    th.printStackTrace();
                }
                finally {
                    done();
                }

                break;
            }
        }
    }

    /*
        Get the configEnv (Sandbox or Production)
    * */
    public S4MAnalyticConstants.LocalEnv getConfigEnv() { return mConfigEnv; }
    private void setConfigEnv(S4MAnalyticConstants.LocalEnv configEnv) { mConfigEnv = configEnv; }
    /**
     * Persists the id under trackId so initWithTrackId prefers it on later runs; needs mContext,
     * since the preferences are dereferenced.
     */
    private void setTrackId(String trackId){

        mTrackId = trackId;
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = s4mbPreference.edit();
        editor.putString("trackId", mTrackId);
        editor.commit();
    }
    public String getTrackId() { return mTrackId; }
    /**
     * True only for a non-null, non-empty id; the referral helpers use it to treat a missing id as
     * empty.
     */
    private boolean checkTrackId() {
        return mTrackId != null && mTrackId.length() > 0;
    }
    private void setFaceBookAttrId(String mFaceBookAttrId) { this.mFaceBookAttrId = mFaceBookAttrId; }
    public String getFaceBookAttrId() { return mFaceBookAttrId; }
    private String getToken() { return deviceTokenId; }
    public void setToken(String deviceTokenId) { this.deviceTokenId = deviceTokenId; }
    public float getLatitude() { return latitude; }
    public void setLatitude(float latitude) { this.latitude = latitude; }
    public void setLongitude(float longitude) { this.longitude = longitude; }
    public float getLongitude() { return longitude; }
    public String getAppUserID() { return AppUserID; }
    public void setAppUserID(String appUserID) { AppUserID = appUserID; }
    public boolean isEnableHttps() { return mEnableHttps; }
    /**
     * Affects only requests built afterwards and the next status check, since both read the flag
     * when they are built.
     */
    public void setEnableHttps(boolean enableHttps) { this.mEnableHttps = enableHttps; }
    public boolean isEnableDebugMode() { return mEnableDebugMode; }
    /**
     * Only stores the flag; Logr is configured from it in initWithTrackId, so this setter alone
     * does not change logging.
     */
    public void setEnableDebugMode(boolean enableDebugMode) {this.mEnableDebugMode = enableDebugMode; }

    /**
     *
     * @param enableInstallDeferring
     * Set to true to defer install tracking until referral is retrieved.
     */
    public void setEnableInstallDeferring(boolean enableInstallDeferring) {
        // Read by autoTrackInstall, so it must be set before that call to take effect.
        mEnableInstallDeferring = enableInstallDeferring;
    }
    public boolean isEnableInstallDeferring() {return mEnableInstallDeferring; }
    /**
     *
     * @param seconds
     * Specify the delays in seconds waiting for the referral to be retrieved.
     */
    public void setInstallDeferreringDelay(int seconds) { mInstallDeferringDelay = seconds; }
    /**
     * The delay serves twice: as the Timer delay in autoTrackInstall (seconds times 1000) and as
     * the maximum number of one-second waits in checkService. A value of 0 schedules the task at
     * once and skips the wait loop.
     */
    public int getInstallDeferreringDelay() {return mInstallDeferringDelay; }
    /**
     * Returns milliseconds, not the seconds passed to setLifeSession.
     */
    public int getLifeSession() { return mLifeSession; }
    public String getOpenUdId() { return mOpenUDID; }
    public void setOpenUdId(String mOpenUDID) { this.mOpenUDID = mOpenUDID; }

    /**
     * Whether Limit ad tracking is enabled
     */
    public boolean isLimitedAdTrackingEnabled() { return mIsLimitAdTrackingEnabled; }
    /**
     * Applies to requests built afterwards, and the change is also detected at the next
     * valid-session open through uag_parameter_stored.
     */
    public void setLimitedAdTrackingEnabled(boolean enabled) { mIsLimitAdTrackingEnabled = enabled; }

    public String getIDFA() { return mIDFA; }
    public void setIDFA(String mIDFA) { this.mIDFA = mIDFA; }
    public String getIDFV() { return mIDFV; }
    public void setIDFV(String mIDFV) { this.mIDFV = mIDFV; }

    public String getTrusteId() { return mTRUSTeID; }
    public void setTrusteId(String mTRUSTeID) { this.mTRUSTeID = mTRUSTeID; }
    public String getOpenIdfa() { return mOpenIDFA; }
    public void setOpenIdfa(String mOpenIDFA) { this.mOpenIDFA = mOpenIDFA; }

    public String getAdTruthId() { return mAdTruthID; }
    public void setAdTruthId(String adTruthId) { this.mAdTruthID = adTruthId; }
    public String getAndroidId() { return mAndroidId; }
    public void setAndroidId(String androidId) { mAndroidId = androidId; }
    public String getDeviceId() { return mDeviceId; }
    public void setDeviceId(String deviceId) { mDeviceId = deviceId; }
    public String getSerialNumber() { return mSerialNumber; }
    public void setSerialNumber(String serialNumber) { mSerialNumber = serialNumber; }
    public void setPluginType(String pluginType) { mPluginType = pluginType; }
    public void setPluginVersion(String pluginVersion) { mPluginVersion = pluginVersion; }

    /*
    *specify the time in seconds after which a user session is considered as expired.
    * */
    public void setLifeSession(int lifeSession) {

        // Negative values are ignored with a warning and the previous value stays. The conversion
        // is int arithmetic: 1800 seconds becomes 1800000 ms, and inputs above 2147483 wrap
        // around.
        if (lifeSession < 0) {
            Logr.w("Session life time value must be positive");
        } else {
            this.mLifeSession = lifeSession * 1000;
        }
    }

    /*
    * store the customer user journey
    * */

    public void setCustomerUserJourney(String ucj) {

        // Kept both in memory and in preferences, and getCustomerUserJourney later reads the
        // preference. Passing null removes the stored key, since SharedPreferences.Editor treats a
        // null string like remove.
        mUCJ = ucj;
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = s4mbPreference.edit();
        editor.putString("ucj", mUCJ);
        editor.commit();
    }

    /*
    * for backup data
    * */
    private static SharedPreferences getSharedPreferences(Context context) {
        // This returns null when there is no context, and callers that dereference the result
        // without checking need mContext to be set.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /*
    * Check if there is an install Event in the cache
    * */
    private boolean hasInstallEventOnCache() {
        // Set by deferredAutoTrackInstall when a foreground install happened while tracking was
        // deactivated; cleared by activateTracking after replay.
        return mContext !=null ? getSharedPreferences(mContext).getBoolean("install_request_on_cache", false) :false;
    }

    /*
    * Check if there is an Open Event in the cache
    * */
    private boolean hasOpenEventOnCache() {
        // Same as the install flag, for a foreground open.
        return mContext!=null ? getSharedPreferences(mContext).getBoolean("open_request_on_cache", false) :false;
    }

    /*
    * Enable and disable the tracking
    * */
    private void setEnableTracking(boolean enableTracking) {

        // Stored under sdk_is_activated, which defaults to true when absent.
        SharedPreferences wmbPreference = getSharedPreferences(mContext);

        // Needs mContext, since the editor is taken from the preferences without a null check.
        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putBoolean("sdk_is_activated", enableTracking);
        editor.commit();
    }

    /*
        Stop tracking
    * */
    private synchronized void deactivateTracking(S4MDataObject dataObject) {

        // The deactivation event is queued before the flag is cleared, because checkService
        // refuses events once tracking is deactivated; calling this while already deactivated does
        // nothing.
        if (isTrackingActivated()) {

            trackTxDeactivation(dataObject);
            setEnableTracking(false);
        }
    }

    /*
        Start tracking
    * */
    private synchronized void activateTracking(S4MDataObject dataObject){

        // A pending install is replayed before a pending open, each with a reset session and a
        // fresh last-used timestamp, and each flag is cleared only after its event is queued.
        // startTrackAutoEvents ignores activation, so these events go out while sdk_is_activated
        // is still false.
        if (!isTrackingActivated()) {

            /* Start before storing the events tracked before activation */

            if (hasInstallEventOnCache()) {
                S4MUserSession userSession = new S4MUserSession(mContext);
                userSession.resetUserSession();
                startTrackAutoEvents(SESSION_TRACK_INSTALL);

                setLastUsedSession(System.currentTimeMillis(), mContext);

                SharedPreferences wmbPreference = getSharedPreferences(mContext);
                SharedPreferences.Editor editor = wmbPreference.edit();
                editor.putBoolean("install_request_on_cache", false);
                editor.commit();

            }
            if (hasOpenEventOnCache()) {
                S4MUserSession userSession = new S4MUserSession(mContext);
                userSession.resetUserSession();
                startTrackAutoEvents(SESSION_TRACK_OPEN);

                setLastUsedSession(System.currentTimeMillis(), mContext);

                SharedPreferences wmbPreference = getSharedPreferences(mContext);
                SharedPreferences.Editor editor = wmbPreference.edit();
                editor.putBoolean("open_request_on_cache", false);
                editor.commit();

            }

            // Activation is stored before trackTxactivation, which passes checkService only when
            // tracking is active.
            setEnableTracking(true);
            trackTxactivation(dataObject);
        }
    }

    /*
    * Start or stop tracking
    * */
    public synchronized void setEnabled(boolean enableTracking) {
        // Forwards with no data object.
        setEnabled(enableTracking,null);
    }
    /**
     * Synchronized like activateTracking and deactivateTracking, so concurrent toggles run one
     * after another.
     */
    public synchronized void setEnabled(boolean enableTracking,S4MDataObject dataObject) {
        if(enableTracking){
            activateTracking(dataObject);
        }else{
            deactivateTracking(dataObject);
        }
    }

    /*
    * check if the Tracking is activated
    * */
    public boolean isTrackingActivated() {
         // An absent preference counts as activated; without a context this reports deactivated.
         return mContext==null ? false : getSharedPreferences(mContext).getBoolean("sdk_is_activated", true);
    }

    /*
    * Set auto close
    * */
    public synchronized void setAutoClose(boolean isAutoclose) {
        mIsAutoclose = isAutoclose;
        SharedPreferences wmbPreference = getSharedPreferences(mContext);

        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putBoolean("sdk_is_auto_close", mIsAutoclose);
        editor.commit();
    }

    /*
    * check auto close
    * */
    public synchronized boolean isAutoclose() {
        // Reads the preference, not mIsAutoclose, and defaults to true, so trackClose() sends
        // nothing until setAutoClose(false).
        return mContext==null ? false : getSharedPreferences(mContext).getBoolean("sdk_is_auto_close", true);
    }

     /*
    * Enable Application tracking
    * */
    public synchronized void setApplicationTrackingEnabled(boolean isApplicationTrackingEnabled) {

        // A user update is sent only when the in-memory value changes, and the field is assigned
        // first so the update carries the new value. The field starts from the stored preference,
        // which is written on every call.
        if (mIsApplicationTrackingEnabled != isApplicationTrackingEnabled) {
            mIsApplicationTrackingEnabled = isApplicationTrackingEnabled;

            S4MUserDataObject userDataObject = new S4MUserDataObject();
            updateUser(userDataObject);
        }

        SharedPreferences wmbPreference = getSharedPreferences(mContext);

        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putBoolean("sdk_is_app_tracking", mIsApplicationTrackingEnabled);
        editor.commit();
    }

    /*
    * check auto Application tracking
    * */

    public synchronized boolean isApplicationTrackingEnabled() {
        // Defaults to true when never stored and to false without a context; the constructor uses
        // it to seed the in-memory flag.
        return mContext==null ? false : getSharedPreferences(mContext).getBoolean("sdk_is_app_tracking", true);
    }

    /*
    	* Get Query String parameters
    	* @return String
    	*/
    public String getWebQueryRefererParameters(){

        String referrerParams;

        // With tracking deactivated, a fixed value is returned under the s4m_id prefix, with no
        // ids.
        if(!isTrackingActivated()){

            referrerParams = new StringBuilder().append(S4M_URL).append("off%3D1").toString();

        }else {

            String trackId;
            StringBuffer buffer;

            if(checkTrackId())
                trackId = getTrackId();
            else
                trackId = "";

            // Without a track id the result is an empty string, not the prefix alone.
            if (trackId.length() == 0) {

                referrerParams = "";

            } else {

                // Keys follow a fixed order: tt, tid, cid, sid, ctaid, ucj, each after tt only
                // when non-empty. getUserSessionId(Context) may create a session as a side effect.
                buffer = new StringBuffer("");
                buffer.append("tt").append("=").append("app");

                // Track ID
                if (trackId.length() > 0) {
                    buffer.append("&").append("tid").append("=").append(trackId);
                }

                // Crm APP ID
                if (mContext != null) {
                    String crmId = S4MAnalyticUtil.getCrmAppId(mContext);

                    if (crmId != null && crmId.length() > 0) {
                        buffer.append("&").append("cid").append("=").append(crmId);
                    }
                }

                // Session ID
                if(mContext != null) {
                    String sessionId = getUserSessionId(mContext);

                    if (sessionId != null && sessionId.length() > 0) {
                        buffer.append("&").append("sid").append("=").append(sessionId);
                    }
                }

                // getreferrerId
                if (mContext != null) {
                    String referrerID = getSharedPreferences(mContext).getString("referrerId", null);
                    if (referrerID != null && referrerID.length() > 0) {
                        buffer.append("&").append("ctaid").append("=").append(referrerID);
                    }
                }

                // UCJ
                if (mContext != null) {
                    String ucj = getSharedPreferences(mContext).getString("ucj", null);

                    if (ucj != null && ucj.length() > 0) {
                        buffer.append("&").append("ucj").append("=").append(ucj);
                    }
                }

                try {
                    // The whole query is encoded as one value, so & and = become %26 and %3D.
                    // Example: track id AB with no other ids gives tt=app&tid=AB, returned as
                    // s4m_id=tt%3Dapp%26tid%3DAB.
                    final String encodedID = URLEncoder.encode(buffer.toString(), "utf-8");
                    referrerParams = new StringBuilder().append(S4M_URL).append(encodedID).toString();

                } catch (UnsupportedEncodingException e) {
                    Logr.e("Error encoding url");
                    // If encoding fails, the raw query is returned without the s4m_id= prefix.
                    referrerParams = buffer.toString();

                }
            }
        }

        return referrerParams;
    }

    /*
    	* Get the provided URL with Queryparameters
    	* @param	The url to parse
    	* @return String : "" when there is no track id, null when the url is empty
    	*/
    public String getURLWithRefererParameters(String url) {

        // Both symbol checks run on the full url, fragment included.
        boolean containQuestionSymbol = url != null && url.contains("?");
        boolean containDiezeSymbol = url != null && url.contains("#");

        String trackId;
        String returnURL;

        if (checkTrackId())
            trackId = getTrackId();
        else
            trackId = "";

        if (trackId.length() == 0) {

            returnURL = "";

        } else if (url == null || url.length() == 0) {

            returnURL = null;

        } else {

            String urlFragment = null;

            // Everything from the first # is cut off, the parameters are appended to the rest, and
            // the fragment is put back at the end. Example: with track id AB, page#top becomes
            // page?s4m_id=tt%3Dapp%26tid%3DAB#top, and page?a=1 becomes page?a=1&s4m_id=... .
            if (containDiezeSymbol) {
                urlFragment = url.substring(url.indexOf("#"), url.length());
                url = url.substring(0, url.indexOf("#"));
            }

            // With tracking deactivated, the appended value is the fixed one from
            // getWebQueryRefererParameters.
            if (!containQuestionSymbol) {
                url = url + "?" + getWebQueryRefererParameters();

            } else {
                url = url + "&" + getWebQueryRefererParameters();

            }

            returnURL = containDiezeSymbol && urlFragment != null ? url + urlFragment : url;
        }

        return returnURL;
    }

    /*
	* Get Array of Referer URL parameters
	* @return HashMap<String,String> that represents parameter name with their appropriate value
	*/
    public HashMap<String,String> getWebRefererParameters() {

        HashMap<String,String> s4mIds;

        // Returns null when tracking is deactivated or no track id is set; otherwise the same keys
        // as the query helper, unencoded.
        if(!isTrackingActivated()) {

            s4mIds = null;

        }else{
            String trackId;

            if(checkTrackId())
                trackId = getTrackId();
            else
                trackId = "";

            if(trackId.length() == 0) {
                s4mIds = null;

            }else{
                s4mIds = new HashMap<String,String>();
                s4mIds.put("tt", "app");

                if(trackId.length() > 0)
                    s4mIds.put("tid", trackId);

                // Crm App Id
                if(mContext != null) {
                    String crmId = S4MAnalyticUtil.getCrmAppId(mContext);
                        if(crmId != null && crmId.length() > 0)
                        s4mIds.put("cid", crmId);
                }

                // Session Id
                if(mContext != null) {
                    String sessionId = getUserSessionId(mContext);
                    if(sessionId != null && sessionId.length() > 0)

                        s4mIds.put("sid", sessionId);
                }

                // get referrerId
                if(mContext != null) {
                    String referrerID = getSharedPreferences(mContext).getString("referrerId",null);

                        if(referrerID != null && referrerID.length() > 0)
                        s4mIds.put("ctaid", referrerID);
                }
                // UCJ
                if (mContext != null) {
                    String ucj = getSharedPreferences(mContext).getString("ucj", null);

                    if (ucj != null && ucj.length() > 0) {
                        s4mIds.put("ucj", ucj);
                    }
                }
            }
        }

        return s4mIds;
    }

    /*
    * Clear all preferences
    * */
    private synchronized void clearAllPreferences() {
        // Removes every stored key, including trackId, firstrun, app_version and the activation,
        // alive and pending flags, so each falls back to its default on the next read; in-memory
        // fields are untouched.
        if (mContext != null) {
            SharedPreferences s4mbPreference = getSharedPreferences(mContext);
            SharedPreferences.Editor editor = s4mbPreference.edit();
            editor.clear();
            editor.commit();
        }
    }

    /*
    * Get the refferId
    * */
    public String getReffrerId() {
        // The stored referrerId also prevents install deferral in autoTrackInstall; needs
        // mContext, since the preferences are dereferenced.
        SharedPreferences s4mbPreference = getSharedPreferences(mContext);
        return s4mbPreference.getString("referrerId", null);
    }
}
