package com.dorvarix.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The user's tracking session: its id and the time it was last used, kept in S4M_Shared_Prefs.
 */
public class S4MUserSession {

    private static final String PREFS_NAME = "S4M_Shared_Prefs";
    private static final String SESSION_ID = "user_session_id";
    private static final String LAST_USED_SESSION = "last_used_session";

    private SharedPreferences mPreferences;

    public S4MUserSession(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts a new session, used from now on.
     */
    public void initUserSession() {
        mPreferences.edit()
                .putString(SESSION_ID, UUID.randomUUID().toString())
                .putLong(LAST_USED_SESSION, System.currentTimeMillis())
                .commit();
    }

    public String getUserSessionId() {
        return mPreferences.getString(SESSION_ID, null);
    }

    public void setLastUsedSession(long timeStamp) {
        mPreferences.edit().putLong(LAST_USED_SESSION, timeStamp).commit();
    }

    /**
     * A session exists and less than lifeMillis has passed since it was last used.
     */
    public boolean isValidSession(int lifeMillis) {
        long lastUsed = mPreferences.getLong(LAST_USED_SESSION, 0);
        return getUserSessionId() != null && System.currentTimeMillis() - lastUsed < lifeMillis;
    }

    public void resetUserSession() {
        mPreferences.edit().remove(SESSION_ID).remove(LAST_USED_SESSION).commit();
    }
}
