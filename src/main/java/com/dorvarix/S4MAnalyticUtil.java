/*
 * Gathers values added to requests: the WebView default user agent, an id for the install, and the
 * referrer and Facebook attribution ids put into a caller's map. The install id and the referrer
 * come from S4M_Shared_Prefs, the same file S4MUserSession uses, so key names in it must stay
 * distinct.
 */
package com.dorvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebSettings;

import com.dorvarix.services.S4MAnalyticConstants;
import com.dorvarix.utils.Logr;

import java.util.HashMap;
import java.util.UUID;

/**
 * Values shared by the requests: user agent, the install's CRM id, referrer and Facebook
 * attribution ids.
 */
public class S4MAnalyticUtil {

    private static final String PREFS_NAME = "S4M_Shared_Prefs";
    /**
     * A device without this provider makes the query return null or throw, and either way no
     * attribution id is added.
     */
    private static final Uri FACEBOOK_ATTRIBUTION_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String FACEBOOK_ATTRIBUTION_COLUMN = "aid";

    public static String getDefaultUserAgentString(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The install's id, made once and kept under crm_app_id.
     */
    public static synchronized String getCrmAppId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String crmAppId = preferences.getString(S4MAnalyticConstants.CRM_APP_ID, null);
        // Because the method is synchronized, two first calls at once in one process make only one
        // id; commit writes before returning, so the id is stored before any request carries it.
        if (crmAppId == null) {
            crmAppId = UUID.randomUUID().toString();
            preferences.edit().putString(S4MAnalyticConstants.CRM_APP_ID, crmAppId).commit();
        }
        return crmAppId;
    }

    /**
     * Adds the stored referrer id as "uc" and, where the Facebook app offers one, its attribution
     * id as "ud".
     */
    public static void initReffererAndFBattrsForWS(HashMap<String, String> headersParams, Context context) {
        String referrerId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(S4MAnalyticConstants.REFERRER_ID, null);
        if (referrerId != null) {
            headersParams.put(S4MAnalyticConstants.UC_CONFIG_REFFERER_ID, referrerId);
        }

        // The provider is queried again on each call; no result is kept here.
        String attributionId = getFacebookAttributionId(context);
        if (attributionId != null) {
            headersParams.put(S4MAnalyticConstants.UD_CONFIG_FACEBOOK_ATTR_ID, attributionId);
        }
    }

    private static String getFacebookAttributionId(Context context) {
        String[] projection = {FACEBOOK_ATTRIBUTION_COLUMN};
        try (Cursor cursor = context.getContentResolver().query(FACEBOOK_ATTRIBUTION_URI, projection, null, null, null)) {
            // A result with no row counts the same as a missing provider.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // If the column is missing, getColumnIndex gives -1 and getString fails, which ends in
            // the catch below.
            return cursor.getString(cursor.getColumnIndex(FACEBOOK_ATTRIBUTION_COLUMN));
        } catch (Exception e) {
            Logr.d("No Facebook attribution id: " + e);
            return null;
        }
    }
}
