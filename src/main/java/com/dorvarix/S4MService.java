/*
 * Polls whether the host app is in the foreground and turns each change into analytics calls. The
 * first intent handled creates a static Timer that runs a check 50 ms later and then every 1400
 * ms. Later intents find the timer already set and do nothing. Two flags act as edge detectors, so
 * the full foreground work (advertising id lookup, install tracking) and the background work
 * (closing an open event, checking the next date) run once per transition. Repeated foreground
 * polls only refresh the last-used session time, and the open-event flag lives in the
 * "S4M_Shared_Prefs" preferences file.
 */
package com.dorvarix;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dorvarix.utils.Logr;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class S4MService extends IntentService {

	private static final String SERVICE = "S4MService";
	private static final String PREFS_NAME = "S4M_Shared_Prefs";

	private static final int delay = 50;
	private static final int period = 1400;
	/**
	 * Both start true, so the first poll takes the full path in whichever state it finds the app;
	 * each handler then clears its own flag and sets the other. Example: polls fg, fg, bg, bg, fg
	 * run full foreground, session update only, background handling, nothing, full foreground.
	 */
	private boolean appInBackground = true;
	private boolean appInForeGround = true;
	/**
	 * Static, so it outlives the service instance; the scheduled task keeps calling into the
	 * instance whose handleCommand created it.
	 */
	private static Timer timer;


	public S4MService() {
	   super(SERVICE);
	}

	public synchronized static Timer getInstance() {
		if(timer==null) {
			timer = new Timer();
		}
		return timer;
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		handleCommand(workIntent);
	}

	/**
	 * Command received by the service
	 */
	private void handleCommand(Intent intent)
	{
		// Scheduling only when the timer is null gives one polling task per process, however many
		// intents arrive.
		if (timer == null) {
			timer = getInstance();

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(isAppOnForeground(getApplicationContext())) {
						activityInForeground();
					}else {
						activityInBackground();
					}
				}
			}, delay, period);
		}
	}


	protected void activityInForeground() {
		/* App came to foreground or was launch for the first time: */
		S4MAnalytic trackS4M = S4MAnalytic.getInstance(this.getApplicationContext());
		if (appInForeGround) {
			Logr.i("Application come to foreground ...");
			appInForeGround = false;
			// Re-arms the background handler for the next transition.
			appInBackground = !appInForeGround;
			if (trackS4M != null) {

				// check google play lib package exist
				boolean existGooglePlayService = false;
				try {
					// Probing by name lets the app run without the Play services library; when the
					// class is missing, the install is tracked without an advertising id.
					Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					existGooglePlayService = true;
				} catch( Exception e ){
					Logr.d("NO CLASS com.google.android.gms.ads.identifier.AdvertisingIdClient ....");
				}

				if(existGooglePlayService) {
					// The id lookup runs on its own thread so the timer thread is not held up by
					// it.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {

								AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
								if (adInfo != null) {
									boolean limitedAdTracking = adInfo.isLimitAdTrackingEnabled();
									trackS4M.setLimitedAdTrackingEnabled(limitedAdTracking);
									String advertisingIdentifier = adInfo.getId();
									trackS4M.setIDFA(advertisingIdentifier);
									trackS4M.autoTrackInstall(true);
								} else {
									trackS4M.autoTrackInstall(true);
								}
							} catch (Exception e) {
								Logr.d("GooglePlayService lib not correctly set. Maybe missing <meta-data android:name=\"com.google.android.gms.version\" android:value=\"@integer/google_play_services_version\"> in Manifest ?");
								// On lookup failure the client is marked as limited ad tracking
								// before the install is tracked.
								trackS4M.setLimitedAdTrackingEnabled(true);
								trackS4M.autoTrackInstall(true);
							} finally {
								// Runs whether or not the lookup succeeded, so the last-used
								// session time is always recorded on this path.
								trackS4M.setLastUsedSession(System.currentTimeMillis(), getApplicationContext());
							}
						}
					});

					t.start();
				}else {
					trackS4M.autoTrackInstall(true);
					trackS4M.setLastUsedSession(System.currentTimeMillis(), this.getApplicationContext());
				}

			}
		}else {
			// next time we fired event just call set last session time
			if (trackS4M != null) {
				trackS4M.setLastUsedSession(System.currentTimeMillis(), this.getApplicationContext());
			}
		}
	}

	protected void activityInBackground() {
		if (appInBackground) {
			Logr.i("Application moved to background");
			appInBackground = false;
			// Re-arms the foreground handler so the next foreground poll runs the full path again.
			appInForeGround = !appInBackground;
			/* check for event in op up */
			S4MAnalytic trackS4M = S4MAnalytic.getInstance(this.getApplicationContext());
			if (trackS4M != null) {
				try{
					// Only when the "event_in_op_up" preference is true is it reset and the
					// auto-close and next-date steps run; otherwise going to background changes
					// nothing but the flags.
					if (isEventSended()) {
						saveStatusWhenEventSended();
						autoTrackCloseEvent(trackS4M);
						//check if exists next date scheduled
						trackS4M.checkNextDate();
					}
				}catch (Exception e) {
                    Logr.w("Exception when application moved to background");
                }
			}
		}
	}

	private boolean isAppOnForeground(Context context) {
		try {

			ActivityManager activityManager =
					(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses =
					activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = context.getPackageName();
			if(packageName != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(packageName)) {
						// All three checks must pass: the app's process has foreground importance,
						// the screen is on, and the top task belongs to this package.
						if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							return false;
						}
						PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
						boolean isScreenOn = powerManager.isScreenOn();
						if (!isScreenOn) {
							return false;
						}

						// the top activity must belong to this package
						try{
							ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
							if (packageName.compareTo(componentInfo.getPackageName()) != 0) {
								return false;
							}
						}catch (Exception ee) {
							Logr.d("NO GET_TASKS PERMISSION");
						}
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			// Any failure during the check is reported as background.
			return false;
		}
	}

	@Override
	public void onDestroy()
	{
		// Only delegates; the static timer and its task keep running after this instance is
		// destroyed.
		super.onDestroy();
	}

	private void autoTrackCloseEvent(S4MAnalytic trackS4M) {
		// Closes only when the client has auto-close enabled.
		if(trackS4M != null && trackS4M.isAutoclose()){
			trackS4M.autoClose();
		}
	}

	private void saveStatusWhenEventSended() {
		Context context = getApplicationContext();
		if(context != null){
			SharedPreferences s4mbPreference = getSharedPreferences(context);
			SharedPreferences.Editor editor = s4mbPreference.edit();
			editor.putBoolean("event_in_op_up", false);
			editor.commit();
		}
	}

	private boolean isEventSended(){
		boolean isEventSended = false;
		Context context = getApplicationContext();
		if (context != null) {
			SharedPreferences s4mbPreference = getSharedPreferences(context);
			isEventSended = s4mbPreference.getBoolean("event_in_op_up", false);
		}
		return isEventSended;
	}


	private static SharedPreferences getSharedPreferences(Context context) {
		// Returns null for a null context; both callers check the context first.
		return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
	}


}
