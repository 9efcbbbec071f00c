/*
 * Holds the shared names of the SDK: enums for request type, environment, protocol and event, the
 * short query keys sent with requests, keys for stored preferences, and fixed message strings. It
 * has no logic beyond the enums' name handling. S4MAnalyticApi branches on RequestType and reads
 * the "u" key from the request map, and S4MReferrerReceiver splits the referrer on the equal and
 * and strings. Some values repeat across groups, such as "us" and "data", so a value alone does
 * not say which group a key belongs to.
 */
package com.dorvarix.services;

public class S4MAnalyticConstants {


    /**
     * S4MAnalyticApi sends EVENT_CREATE through getTracking and USER_UPDATE through getUpdateUser;
     * a new value here would match neither branch there and give -1.
     */
    public enum RequestType {
        EVENT_CREATE,
        USER_UPDATE
    }

    /**
     * Each value has a CONFIG_ENV_ string below with the same letters in lowercase, for example SG
     * and "sg". Nothing in this class links the two, so a new environment needs both.
     */
    public enum LocalEnv {
        EU,
        US,
        DEV,
        BR,
        SG,
        PREPROD
    }

    public enum Protocol {
        HTTP("http"),
        HTTPS("https");
        private final String name;

        private Protocol(String s) {
            name = s;
        }

        /**
         * Compares with the scheme string exactly, case included, so "HTTPS" does not match HTTPS,
         * and null gives false rather than throwing.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        /**
         * Returns the lowercase scheme, such as "https", not the constant name that name() gives.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    public final static int TIME_OUT = 10000;
    public final static String CONFIG_DEVICE_OS_name = "Android";
    public final static String SDK_VERION_NUMBER = "2.2.11";
    //Application related data
    public final static String S_CONFIG_USER_SESSION_ID = "s";
    /**
     * S4MAnalyticApi reads this key from the request map for user updates and sends its value as a
     * separate argument, not in the query.
     */
    public final static String U_CONFIG_USER_CRM_ID = "u";
    public final static String UA_CONFIG_APP_USER_ID = "ua";
    public final static String UAA_CONFIG_GOOGLE_USER_ID = "uaa";
    public final static String UAB_CONFIG_TWITTER_USER_ID = "uab";
    public final static String UAC_CONFIG_AD_TRUTHID = "uac";
    public final static String UAD_CONFIG_ANDROID_ID = "uad";
    public final static String UAE_CONFIG_DEVICE_ID = "uae";
    public final static String UAF_CONFIG_SERIAL_NUMBER = "uaf";
    public final static String UAG_NOT_LIMITED_ADTRACKING = "uag";
    public final static String UAH_APPLICATION_TRACKING_ENABLED = "uah";
    public final static String UB_CONFIG_IDFA = "ub";
    public final static String UC_CONFIG_REFFERER_ID = "uc";
    public final static String UCJ_CONFIG_CUSTOMER_USER_JOURNEY = "ucj";
    public final static String UD_CONFIG_FACEBOOK_ATTR_ID = "ud";
    public final static String UE_CONFIG_TOKEN = "ue";
    public final static String UT_CONFIG_IDFV = "ut";
    public final static String UU_STORE_CONTRY_CODE = "uu";
    public final static String UV_CONFIG_TRUSTeID = "uv";
    public final static String UW_CONFIG_OPEN_UDID = "uw";
    public final static String UX_CONFIG_OPEN_IDFA = "ux";
    public final static String UY_CONFIG_FACEBOOK_USER_ID = "uy";
    public final static String UZ_CONFIG_JSON_DATA = "uz";
    public static final String UH_UPDATE_USER_EMAIL = "uh";
    public static final String UI_UPDATE_USER_PHONE_NUMBER = "ui";
    public static final String UJ_UPDATE_USER_FIRSTNAME = "uj";
    public static final String UK_UPDATE_USER_LASTNAME = "uk";
    public static final String UL_UPDATE_USER_BIRTHDAY = "ul";
    public static final String UM_UPDATE_USER_THEMATICS = "um";
    public static final String UN_UPDATE_USER_OPTIN = "un";
    public static final String UO_UPDATE_USER_COUNTRY = "uo";
    public static final String UP_UPDATE_USER_REGION = "up";
    public static final String UQ_UPDATE_USER_CITY = "uq";
    public static final String UR_UPDATE_USER_LANGUAGE = "ur";
    public static final String US_UPDATE_USER_GENRE = "us";

    /********* CONFIG ENV **********/
    public final static String CONFIG_UID = "uid";
    public final static String DA_CONFIG_USER_AGENT = "da";
    public final static String EL_SDK_VERION_NUMBER = "el";
    public final static String EM_UNIQUE_REQUEST_ID = "em";
    //Constants
    public final static String S4M_HEADER = "S4M";
    public final static String EAA_SDK_PLUGIN_TYPE = "eaa";
    public final static String EAB_SDK_PLUGIN_VERSION = "eab";
    public final static String DEFAULT_CHARSET = "gzip";

    public final static String EVENT_SENDED = "event_in_op_up";

    /**
     * These are "OK" and "NOK", unrelated to the "success" attribute and "true" text that
     * ServiceStatusParser reads.
     */
    public final static String SUCCESS = "OK";
    public final static String ERROR = "NOK";
    public final static String IS_ACTIVATED = "sdk_is_activated";
    public final static String IS_AUTO_CLOSE = "sdk_is_auto_close";

    public final static String IS_APP_TRACKING = "sdk_is_app_tracking";

    public final static String APP_TRACK_TYPE = "app";

    //user informations
    public final static String APP_VERSION = "app_version";
    public static final String IS_FROM_BACKGROUND = "from_backround_app";
    public static final String INSTALL_REQUEST_ON_CACHE = "install_request_on_cache";
    public static final String OPEN_REQUEST_ON_CACHE = "open_request_on_cache";
    //data unique user
    public final static String TID = "tid";
    public final static String SID = "sid";
    public final static String CID = "cid";
    public final static String CTAID = "ctaid";
    public final static String CRM_APP_ID = "crm_app_id";
    ///Constants
    public final static String equal = "=";
    /**
     * Separates referrer parameters: "a=1&s4m_clicktoapp=42" splits into "a=1" and
     * "s4m_clicktoapp=42" before each part is split on equal. "&" is also literal in a regex.
     */
    public final static String and = "&";
    public final static String TT = "tt";
    public final static String TRACK_ID = "trackId";
    //http configs
    public final static String DM_CONFIG_ENV_ACCEPT_ENCODING = "dm";
    public final static String DN_CONFIG_DEVICE_ACCEPT_CHARSET = "dn";
    public final static String DB_CONFIG_DEVICE_MARK = "db";
    public final static String DO_CONFIG_DEVICE_CARRIER = "do";
    public final static String DP_CONFIG_DEVICE_NETWORK_OPERATOR = "dp";
    public final static String DC_CONFIG_DEVICE_MODEL = "dc";
    public final static String EA_CONFIG_EVENT_DATE_TIME = "ea";
    public final static String EB_CONFIG_APP_VERSION_NUMBER = "eb";
    public final static String EC_CONFIG_PURCAHSE_CURRENCY = "ec";
    public final static String ED_CONFIG_PURCAHSE_TYPE = "ed";
    public final static String EE_CONFIG_PURCAHSE_PRODUCTS = "ee";
    public final static String EF_CONFIG_PURCAHSE_PRICE = "ef";
    public final static String EG_CONFIG_SEARCH_QUERY = "eg";
    public final static String EH_CONFIG_ACTION_LABEL = "eh";
    public final static String EU_CONFIG_ACTION_URI = "eu";
    public final static String EI_CONFIG_BROWSING_TITLE = "ei";
    public final static String EJ_CONFIG_BROWSING_URI = "ej";
    public final static String EN_CONFIG_SHARE_TYPE = "en";
    public final static String EO_CONFIG_SHARE_LABEL = "eo";
    public final static String EP_CONFIG_SHARE_URI = "ep";
    public final static String ER_CONFIG_LEAD_LABEL = "er";
    public final static String ES_CONFIG_LEAD_URI = "es";
    public final static String EQ_CONFIG_SUBSCRIPTION_LABEL = "eq";
    public final static String ET_CONFIG_UNSUBSCRIPTION_LABEL = "et";
    public final static String UF_CONFIG_LATITUDE = "uf";
    public final static String UG_CONFIG_LONGITUDE = "ug";
    public final static String DD_CONFIG_DEVICE_SCREEN_WIDTH = "dd";
    public final static String DE_CONFIG_DEVICE_SCREEN_HEIGHT = "de";
    public final static String DF_CONFIG_DEVICE_RATIO = "df";
    public final static String DG_CONFIG_DEVICE_DATE_TIME = "dg";
    public final static String DH_CONFIG_DEVICE_LANGUAGE = "dh";
    public final static String DI_CONFIG_DEVICE_OS = "di";
    public final static String DJ_CONFIG_DEVICE_OS_VERSION = "dj";
    public final static String DK_CONFIG_DEVICE_OS_BUILD = "dk";
    /********* End  CONFIG ENV **********/
    public static final String DATA = "data";
    public final static String UAG_PARAMETER_STORED = "uag_parameter_stored";
    /**
     * These strings mirror the LocalEnv constants in lowercase; "us" here is the same value as
     * US_UPDATE_USER_GENRE.
     */
    public final static String CONFIG_ENV_US = "us";
    public final static String CONFIG_ENV_EU = "eu";
    public final static String CONFIG_ENV_DEV = "dev";
    public final static String CONFIG_ENV_PREPROD = "preprod";
    public final static String CONFIG_ENV_BR = "br";
    //url configs
    public final static String TRACK_INSTALL = "install";
    public final static String EVENT = "event";
    public final static String CONFIG_ENV_SG = "sg";
    public final static String INSTALL_DONE = "installdone";
    public final static String LAST_DATE = "last_date";
    public final static String FIRST_RUN = "firstrun";
    public final static String SERVICE_NEXT_DATE_VALUE = "next_date_value";
    public final static String SERVICE_STATUS = "service_status";
    /**
     * Preference key under which S4MReferrerReceiver saves the referrer id, in the
     * S4M_Shared_Prefs file.
     */
    public final static String REFERRER_ID = "referrerId";
    //Referral Api
    public final static String S4M_REFERRER = "s4m_clicktoapp";
    public static final String EV_CONFIG_PAYMENT_TYPE = "ev";
    public static final String EW_CONFIG_CREDITS = "ew";
    public static final String EX_CONFIG_PROMO_CODE = "ex";
    public static final String EY_CONFIG_PRICE_GIFT_VOUCHER = "ey";
    public static final String EZ_CONFIG_CREDITS_GIFT_VOUCHER = "ez";
    public static final String BUNDLE_ID = "bundleId";
    public static final String EMPTY_CHARSET = null;
    /**
     * Not final, so any code can reassign it at runtime and every reader sees the change.
     */
    public static int SLEEP_TASK = 500;
    //Errors List
    public static String CNX_NOT_AVAILABLE = "Connexion not available";
    public static String SESSION_NOT_AVAILABLE = "Session must be intialized use init method";
    public static String SESSION_RUNNING = "TrackInstall is already launched";
    /**
     * The trailing comma after the last constant is allowed by Java and adds no value.
     */
    public enum EXTRA {
        ACTIVATION_EVENT,
        DEACTIVATION_EVENT,
    }

    /**
     * Each constant is built with a string identical to its own name, so toString matches name();
     * the two would differ only if a constant were given a different string.
     */
    public enum Events {
        install("install"),
        open("open"),
        update("update"),
        purchase("purchase"),
        subscription("subscription"),
        unsubscription("unsubscription"),
        connection("connection"),
        disconnection("disconnection"),
        search("search"),
        action("action"),
        browsing("browsing"),
        close("close"),
        share("share"),
        lead("lead"),
        txActivation("txActivation"),
        txDeactivation("txDeactivation");

        private final String name;

        private Events(String s) {
            name = s;
        }

        /**
         * Exact, case-sensitive comparison with that string: "Install" does not match install, and
         * null gives false.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }


}
