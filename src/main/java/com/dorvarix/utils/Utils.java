/*
 * Static helpers for request fields: GMT timestamps in one format, the app version, the device
 * maker, model and build, screen size and density, SIM and network operator data, connectivity,
 * and a random hex id. Nothing is kept between calls; each date call builds a new formatter, and
 * telephony values that come back empty are turned into null so callers test one case.
 */
package com.dorvarix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Dates, device and network facts used to build the requests.
 */
public class Utils {

    /**
     * The one date format of the SDK, in GMT; the status server's nextStatusCheckingDate uses it
     * too.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new SimpleDateFormat on each call, because that class is not thread-safe and one shared
     * static instance could mix up results across threads.
     */
    private static SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // With GMT, a device in any time zone writes the same text for the same instant.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static String getDatetime() {
        return getDatetime(new Date());
    }

    public static String getDatetime(Date date) {
        return getDateFormat().format(date);
    }

    /**
     * Returns null when the text is not in the SDK's date format.
     */
    public static Date stringToDate(String date) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing;
            // a null argument throws NullPointerException, which is not caught here.
            return getDateFormat().parse(date);
        } catch (ParseException e) {
            Logr.e("Bad date: " + date);
            return null;
        }
    }

    /**
     * The app's versionName, null when unknown.
     */
    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceMark() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsBuild() {
        return Build.DISPLAY;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize counts the system bars, so this is the whole display, not the app's window.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static float getDeviceRatio(Context context) {
        // Scale against a 160 dpi baseline, for example 2.0 on an xhdpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String emptyToNull(String value) {
        return value == null || value.length() == 0 ? null : value;
    }

    public static String getAppStoreCountryCode(Context context) {
        return emptyToNull(getTelephonyManager(context).getSimCountryIso());
    }

    public static String getDeviceCarrier(Context context) {
        return emptyToNull(getTelephonyManager(context).getNetworkOperatorName());
    }

    public static String getNetworkOperator(Context context) {
        // MCC and MNC digits, unlike getDeviceCarrier's display name.
        return emptyToNull(getTelephonyManager(context).getNetworkOperator());
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no network, for example in airplane mode, and that counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A fresh unique id on every call, as the hex SHA-1 of a random UUID.
     */
    public static String SHA1FromEmpty() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A UUID string is ASCII, so the platform charset gives the same bytes everywhere.
            byte[] hash = digest.digest(UUID.randomUUID().toString().getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, so SHA-1's 20 bytes always make 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // null only when the runtime lacks SHA-1.
            return null;
        }
    }
}
