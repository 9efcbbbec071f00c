/*
 * Sends tracking and user-update requests and fetches the service status, each through a new
 * S4MAnalyticHttpClient made per call, so no connection or state is kept between calls.
 * getTrackingEvent picks the client call from the request type and returns its int result.
 * getServiceStatus hands the raw response text to a new ServiceStatusParser and returns the parsed
 * ServiceStatus.
 */
package com.dorvarix.api;

import android.net.ParseException;

import com.dorvarix.model.ServiceStatus;
import com.dorvarix.parsers.ServiceStatusParser;
import com.dorvarix.services.S4MAnalyticConstants.Events;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.services.S4MAnalyticConstants.RequestType;
import com.dorvarix.services.S4MAnalyticHttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import static com.dorvarix.services.S4MAnalyticConstants.U_CONFIG_USER_CRM_ID;

public class S4MAnalyticApi {
    

    public int getTrackingEvent(boolean enableHttps,RequestType reqType, Events event,
                                String trackId, LocalEnv config_env, HashMap<String, String> headersParams) {
        // Stays -1 only if reqType matches neither branch; otherwise it is whatever the chosen
        // client call returns.
        int result =  -1;
        S4MAnalyticHttpClient trackS4mHttpClient = new S4MAnalyticHttpClient();
        if(reqType.equals(RequestType.EVENT_CREATE)){
            result = trackS4mHttpClient.getTracking(enableHttps,event,trackId, config_env, headersParams);
        }
        else if(reqType.equals(RequestType.USER_UPDATE)){
            // For user updates the CRM id is passed as its own argument and left out of the query.
            // It is removed from a copy, so a cached request that fails keeps its id for the retry.
            headersParams = new HashMap<String, String>(headersParams);
            // When the map has no "u" entry, get returns null, and that null is passed on as the
            // CRM id.
            String crmUserApp = headersParams.get(U_CONFIG_USER_CRM_ID);
            headersParams.remove(U_CONFIG_USER_CRM_ID);
            result = trackS4mHttpClient.getUpdateUser(enableHttps,crmUserApp,trackId,config_env,headersParams);
        }
        return result;

    }

    public ServiceStatus getServiceStatus(boolean enableHttps,String trackId, LocalEnv config_env){
        // Null is returned when the client gives no response or when parsing throws; the three
        // caught exceptions are only printed.
        ServiceStatus result = null;
        S4MAnalyticHttpClient trackS4mHttpClient = new S4MAnalyticHttpClient();
        ServiceStatusParser parser = new ServiceStatusParser();
        String response = trackS4mHttpClient.getServiceStatus(enableHttps,trackId,config_env);
        if(response != null){
            try {
                result = parser.getStatus(response);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
