/*
 * Holds everything needed to send one tracking call later: trackId, https flag, region, request
 * and event kinds, creation time and parameter map. The map is kept by reference, so changes the
 * caller makes afterward show up in the request.
 */
package com.dorvarix.model;

import com.dorvarix.services.S4MAnalyticConstants.Events;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.services.S4MAnalyticConstants.RequestType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One request waiting in the cache: where it goes and the parameters it carries.
 */
public class S4MRequest implements Serializable {

    /**
     * Fixed so cached files stay readable while the fields keep their form; changing the fields or
     * this number can make old caches unreadable, and CacheManager then gives null.
     */
    private static final long serialVersionUID = 1L;

    private String trackId;
    private boolean enableHttps;
    private LocalEnv localEnv;
    private RequestType requestType;
    private Events type;
    private long timestamp;
    private HashMap<String, String> headersParams;

    public S4MRequest(String trackId, boolean enableHttps, LocalEnv localEnv, RequestType requestType,
                      Events type, long timestamp, HashMap<String, String> headersParams) {
        this.trackId = trackId;
        this.enableHttps = enableHttps;
        this.localEnv = localEnv;
        this.requestType = requestType;
        this.type = type;
        this.timestamp = timestamp;
        this.headersParams = headersParams;
    }

    public String getTrackId() { return trackId; }
    public boolean isEnableHttps() { return enableHttps; }
    public LocalEnv getLocalEnv() { return localEnv; }
    public RequestType getRequestType() { return requestType; }
    public Events getType() { return type; }
    public HashMap<String, String> getHeadersParams() { return headersParams; }
}
