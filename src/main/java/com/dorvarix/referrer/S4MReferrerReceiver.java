package com.dorvarix.referrer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorvarix.utils.Logr;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Observable;

import static com.dorvarix.services.S4MAnalyticConstants.REFERRER_ID;
import static com.dorvarix.services.S4MAnalyticConstants.S4M_REFERRER;
import static com.dorvarix.services.S4MAnalyticConstants.and;
import static com.dorvarix.services.S4MAnalyticConstants.equal;

/**
 * Intercepts the install referrer, stores the S4M referrer id and forwards
 * the broadcast to the receivers declared in this receiver's meta-data.
 */
@SuppressWarnings("ALL")
public class S4MReferrerReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static final String PREFS_NAME = "S4M_Shared_Prefs";

    public S4MReferrerReceiver() {
        Logr.d("ReferrerReceiver.ReferrerReceiver()");
    }

    /**
     * Only INSTALL_REFERRER intents are handled. Every exception is caught and only logged, so a
     * failure at any step skips all later steps, including forwarding; a failing forwarded receiver
     * skips only itself.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction().equals(INSTALL_REFERRER)) {
                String referrerId = null;
                String rawReferrer = intent.getStringExtra("referrer");
                if (rawReferrer != null) {
                    // The referrer extra arrives URL-encoded and is decoded before it is split
                    // into name=value pairs. For example, "s4m_clicktoapp%3Dabc%26x%3D1" becomes
                    // "s4m_clicktoapp=abc&x=1", which gives the pairs "s4m_clicktoapp=abc" and
                    // "x=1".
                    String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                    Logr.d("ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: " + rawReferrer + "\nReferrer: " + referrer);
                    if (referrer != null){
                        String[] refParams = referrer.split(and);
                        for(String subValue: refParams){		            
	                        String[] pair = subValue.split(equal);
	                        // A bare flag or an empty value has no pair to read and is passed over.
	                        if(pair == null || pair.length < 2){
	                        	continue;
	                        }
	                        Logr.d("Referrer : "+pair[0]+" := "+pair[1]);
	                        String param = pair[0];
	                        String value = pair[1];
	                        if(param != null && value != null){
	                            // The parameter name is compared ignoring case. If it appears more
	                            // than once, each value is committed in turn and the last one
	                            // wins.
	                            if (param.equalsIgnoreCase(S4M_REFERRER)){
	                            	referrerId = value;
	                            	if(referrerId != null){
                        	            SharedPreferences s4mPreference = getSharedPreferences(context);
                        	            if(s4mPreference == null){
                        	            	return;
                        	            }
                        	            
                        	            Editor s4mEditor = s4mPreference.edit();
                        	            s4mEditor.putString(REFERRER_ID, referrerId);
                        	            // commit() writes synchronously, so the id is stored
                        	            // before the broadcast is forwarded.
                        	            s4mEditor.commit();
                        	            Logr.i("Saved referrerId: " + referrerId);
		                            }
	                            }
	                        }
                        
                        }
                    }
                }
                // Forwarding runs whether or not a referrer id was found.
                PackageManager pm = context.getPackageManager();

                // Forward the broadcast to every receiver class named in this receiver's meta-data
                final String clzReceiverName = "com.dorvarix.referrer.S4MReferrerReceiver";
                ComponentName cn = new ComponentName(context, clzReceiverName);
                ActivityInfo info = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);

                Bundle bundle = info.metaData;
                String clzName;
                // Every meta-data value of this receiver is taken as the class name of a
                // BroadcastReceiver with a public no-argument constructor. Each one gets the same
                // context and intent. A class that fails to load, cast or receive is logged and
                // the classes that follow it still get the broadcast.
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    clzName = iterator.next();
                    clzName = bundle.getString(clzName);
                    try {
                        Class<?> clz = Class.forName(clzName);
                        BroadcastReceiver receiver = (BroadcastReceiver) clz.newInstance();
                        if (receiver != null) {
                            receiver.onReceive(context, intent);
                        }
                    } catch (Exception e) {
                        Logr.d(e.toString());
                    }

                }
            }
        } catch (Exception e) {
            Logr.d(e.toString());
        }
    }

    /**
     * Returns null for a null context, which makes onReceive return without storing the id or
     * forwarding.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        if(context!=null){
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * hasChanged() always returns true, so notifyObservers() reaches observers without a prior
     * setChanged().
     */
    protected static class ObservableChanged extends Observable {
        @Override
        public boolean hasChanged() {
            return true;
        }
    }

}
