/*
 * Builds analytics request URLs from a protocol flag, a regional environment and identifiers,
 * sends them over HttpURLConnection and reports the outcome. getUpdateUser and getTracking each
 * assemble a path under the tracking host and pass it, with a header map, to
 * getTrackingEventRequest. That method turns the map into a URL-encoded query string and returns
 * the HTTP status code, or -1. getServiceStatus targets a separate status host and returns the
 * response body through getResponse, or null. getDataToJSON is a standalone helper that flattens a
 * string map into JSON object text, and no method keeps state between calls.
 */
package com.dorvarix.services;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class S4MAnalyticHttpClient {
    /**
     * Returns a fresh empty ContentValues on each call, so parameters from one request never carry
     * over into the next.
     */
    private ContentValues initparameters(){
        ContentValues parameters = new ContentValues();
        return parameters;
    }

    /**
     * Reads the whole body as text, appending a newline after each line, so a non-empty result
     * always ends with one. The 200 check only logs; for error statuses
     * HttpURLConnection.getInputStream throws IOException, which propagates to the caller.
     */
    private String getResponse(HttpURLConnection co) throws ParseException, IOException {
        if (co.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            Logr.v("-----\nRequest completed successfully.\n-----");
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(co.getInputStream()));
        String line;
        StringBuilder responseOutput = new StringBuilder();
        while ((line = br.readLine()) != null) {
            responseOutput.append(line + "\n");
        }
        br.close();
        return responseOutput.toString();
    }

    /**
     * Builds the JSON text by string concatenation, quoting every key and value as a string. For
     * example {a=1,b=2} first becomes {"a":"1","b":"2", and the trailing comma is then cut before
     * the closing brace is added. Key order follows HashMap iteration.
     */
    public String getDataToJSON(HashMap<String, String> params) {
        String Message = "{";
        if (params!=null && params.size()>0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String cle = entry.getKey();
                String valeur = entry.getValue();
                Message +="\"" + cle + "\":\"" + valeur + "\","; 
            }
        }
        // A length of 1 means only the opening brace was written because the map was null or
        // empty, so null is returned instead of an empty object.
        if (Message.length()>1) {
            Message = Message.substring(0, Message.length()- 1);
            Message += "}";
        }
        else {
            Message = null;
        }
        return Message;
    }

    /**
     * Path segments placed after the track id: USER or EVENT selects the resource, and CREATE or
     * UPDATE selects the action.
     */
    private static final String USER = "/user/";
    private static final String EVENT = "/event/";

    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";
    /**
     * Host suffixes appended after a region prefix such as "eu"; the status request uses its own
     * host.
     */
    private static final String SERVER_NAME = "-mapx.analytics.example/2.0/app/";
    private static final String STATUS_SERVER_NAME = "-ma.analytics.example/2.0/app/";
    private static final String CREATE = "/create";
    private static final String UPDATE = "/update";
    private static final String ANALYTICS_STATUS = "/analytics/status";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ACCEPT_CHARSET = "Accept-Charset";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    /**
     * The path is protocol + region prefix + SERVER_NAME + trackId + /user/ + userUid + /update,
     * so HTTPS, EU, track "t1" and user "u1" end in t1/user/u1/update. Returns -1 without any
     * network call when trackId or userUid is null, otherwise the status code from
     * getTrackingEventRequest.
     */
    public int getUpdateUser(boolean isHttpsActive, String userUid, String trackId, S4MAnalyticConstants.LocalEnv config_env, HashMap<String, String>headersParams) {
        int ResultCode = -1;
        String server_Url=null;
        String protocol = null;
        if (isHttpsActive) {
            protocol = HTTPS;
        }
        else {
            protocol = HTTP;
        }
        // Each LocalEnv case picks the region prefix; the same mapping is repeated in getTracking
        // and getServiceStatus, so a new environment has to be added to all three switches.
        switch (config_env) {
            case EU:
                server_Url = protocol + "eu" + SERVER_NAME;
                break;
            case US:
                server_Url = protocol + "us" + SERVER_NAME;
                break;
            case BR:
                server_Url = protocol + "br" + SERVER_NAME;
                break;
            case SG:
                server_Url = protocol + "sg" + SERVER_NAME;
                break;
            case DEV:
                server_Url = protocol + "dev" + SERVER_NAME;
                break;
            case PREPROD:
                server_Url = protocol + "preprod" + SERVER_NAME;
                break;
            default:
                break;
        }

        if (trackId!=null) {
            server_Url +=trackId+USER;

            if (userUid!=null) {
                server_Url +=userUid+UPDATE;

                Logr.v("Sending UpdateUser Request\n");
                ResultCode = getTrackingEventRequest(server_Url, config_env, headersParams);
            }
        }
        return ResultCode;
    }

    /**
     * Uses the same URL scheme as getUpdateUser but ends in /event/ + the event's toString() +
     * /create, so the enum's toString must yield the server's event name. The lint suppression
     * covers toUpperCase without a locale, which is used only for the log line. Returns -1 when
     * trackId or EventType is null.
     */
    @SuppressLint("DefaultLocale")
    public int getTracking(boolean isHttpsActive, S4MAnalyticConstants.Events EventType,
                           String trackId, S4MAnalyticConstants.LocalEnv config_env, HashMap<String, String>headersParams){
        int ResultCode = -1;
        String server_Url=null;
        String protocol = null;
        if (isHttpsActive) {
            protocol = HTTPS;
        }
        else {
            protocol = HTTP;
        }
        switch (config_env) {
            case EU:
                server_Url = protocol + "eu" + SERVER_NAME;
                break;
            case US:
                server_Url = protocol + "us" + SERVER_NAME;
                break;
            case BR:
                server_Url = protocol + "br" + SERVER_NAME;
                break;
            case SG:
                server_Url = protocol + "sg" + SERVER_NAME;
                break;
            case DEV:
                server_Url = protocol + "dev" + SERVER_NAME;
                break;
            case PREPROD:
                server_Url = protocol + "preprod" + SERVER_NAME;
                break;
            default:
                break;
        }

        if (trackId!=null) {
            server_Url += trackId + EVENT;

            if (EventType != null) {
                server_Url += EventType.toString() + CREATE;

                Logr.v("Sending " + EventType.name().toUpperCase() + " Request\n");
                ResultCode = getTrackingEventRequest(server_Url, config_env, headersParams);
            }
        }
        return ResultCode;
    }

    /**
     * Sends server_Url with the header map as query parameters and returns the HTTP status code.
     * Any exception, including a malformed URL or a timeout, is logged and turned into -1. No
     * request method is set, so the connection uses HttpURLConnection's default GET, and the
     * response body is never read.
     */
    public int getTrackingEventRequest(String server_Url, S4MAnalyticConstants.LocalEnv config_env, HashMap<String, String>headersParams){

        int ResultCode = -1;
        try {
            ContentValues parameters = initparameters();

            if (headersParams.size()>0) {

                // Replace the "dg" value with the current device date-time
                if (headersParams.containsKey("dg")) {
                    String sDateGMT = Utils.getDatetime();
                    if (sDateGMT!=null) {
                        // Writes into the caller's map, so the fresh date-time stays there after
                        // the call; if Utils.getDatetime returns null, the old value is kept.
                        headersParams.put("dg", sDateGMT);
                    }
                }

                for (Map.Entry<String, String> s : headersParams.entrySet()) {
                    String key = s.getKey();
                    String Value = s.getValue();
                    // Entries with a null key or a null or empty value are dropped, so they never
                    // appear as a bare "key=" in the query.
                    if ((key!=null && (Value!=null && Value.length()>0))) {
                        parameters.put(key, Value);
                    }
                }
            }

            StringBuilder params = new StringBuilder();
            // Joins pairs as key=value with '&', URL-encoding both in UTF-8, giving for example
            // "dg=...&id=...". The order follows ContentValues iteration rather than insertion
            // order, and with no pairs the request ends in a bare "?".
            for (Map.Entry<String, Object> param : parameters.valueSet()) {
                if (params.length() != 0)
                    params.append('&');
                params.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                params.append("=");
                params.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
            }
            String request = server_Url + "?" + params.toString();
            Logr.v("Server_URL:\n" + server_Url + "\n");
            Logr.v("Params:\n" + (parameters != null ? params.toString() : "") + "\n");
            URL url = new URL(request);
            // The branch follows the URL prefix rather than the isHttpsActive flag; the callers in
            // this class derive both from the same protocol constant.
            boolean isHttps = server_Url.startsWith("https");

            if (isHttps) {
                //-------HTTPS REQUEST-------------
                HttpsURLConnection httpCo = (HttpsURLConnection) url.openConnection();
                httpCo.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpCo.setConnectTimeout(S4MAnalyticConstants.TIME_OUT);
                httpCo.setReadTimeout(S4MAnalyticConstants.TIME_OUT);
                httpCo.connect();
                // getResponseCode blocks until the server answers or the read timeout expires; a
                // timeout throws and ends in the catch below.
                ResultCode = httpCo.getResponseCode();
            }
            else {
                //-------HTTP REQUEST-------------
                HttpURLConnection httpCo = (HttpURLConnection) url.openConnection();
                httpCo.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpCo.setConnectTimeout(S4MAnalyticConstants.TIME_OUT);
                httpCo.setReadTimeout(S4MAnalyticConstants.TIME_OUT);
                httpCo.connect();
                ResultCode = httpCo.getResponseCode();
            }
        } catch (Exception e) {
            ResultCode = -1;
            if (e != null) {
                Logr.e("Post Session Exception Error: " + e.toString());
            }
        }
        return ResultCode;
    }

    /**
     * Builds the status URL from STATUS_SERVER_NAME plus trackId + /analytics/status and returns
     * the response text. It returns null when trackId is null or the request throws, including on
     * HTTP error statuses, because getResponse then fails while reading the stream.
     */
    public String getServiceStatus(boolean isHttpsActive, String trackId, S4MAnalyticConstants.LocalEnv config_env){
        String server_Url=null;
        String result=null;
        String protocol = null;
        if (isHttpsActive) {
            protocol = HTTPS;
        }
        else {
            protocol = HTTP;
        }
        switch (config_env) {
            case EU:
                server_Url = protocol + "eu" + STATUS_SERVER_NAME;
                break;
            case US:
                server_Url = protocol + "us" + STATUS_SERVER_NAME;
                break;
            case BR:
                server_Url = protocol + "br" + STATUS_SERVER_NAME;
                break;
            case SG:
                server_Url = protocol + "sg" + STATUS_SERVER_NAME;
                break;
            case DEV:
                server_Url = protocol + "dev" + STATUS_SERVER_NAME;
                break;
            case PREPROD:
                server_Url = protocol + "preprod" + STATUS_SERVER_NAME;
                break;
            default:
                break;
        }

        if (trackId!=null) {
            server_Url +=trackId+ANALYTICS_STATUS;

            try {
                URL url = new URL(server_Url);
                // Here the branch follows isHttpsActive directly; both branches hand the
                // connection to getResponse, whose first getResponseCode call sends the request.
                if (isHttpsActive) { //-------HTTPS REQUEST-------------
                    HttpsURLConnection httpCo = (HttpsURLConnection) url.openConnection();
                    result = getResponse(httpCo);
                }
                else { //-------HTTP REQUEST-------------
                    HttpURLConnection httpCo = (HttpURLConnection) url.openConnection();
                    result = getResponse(httpCo);
                }
            } catch (Exception e) {
                if (e != null) {
                    Logr.e("Post Session Exception Error: " + e.toString());
                }
                result=null;
            }
        }
        return result;
    }

}
