/*
 * Turns an XML status response into a ServiceStatus. getStatus stores the text as raw data, runs
 * parse and returns getData cast to ServiceStatus. parseData walks the document with an Android
 * pull parser and fills one ServiceStatus from two sources: the success attribute of apiResponse,
 * and the text of the id, statId, isAlive, nextStatusCheckingDate, code and label elements. The
 * object is put in the inherited data field only when the closing apiResponse tag is reached, and
 * reading stops there.
 */
package com.dorvarix.parsers;

import android.net.ParseException;
import android.util.Xml;

import com.dorvarix.model.ServiceStatus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceStatusParser extends IParser {

    private static final String DATA = "data";
    private static final String ANALYTICS = "analytics";
    private static final String ID = "id";
    private static final String LABEL = "label";
    private static final String CODE = "code";
    private static final String IS_ALIVE = "isAlive";
    private static final String NEXT_STATUS_CHECKING_DATE = "nextStatusCheckingDate";
    private static final String STATID = "statId";
    private static final String SUCCESS = "success";
    private static final String SUCCESS_TRUE = "true";
    private static final String API_RESPONSE = "apiResponse";

    @Override
    public void parseData() throws XmlPullParserException, IOException, ParseException {
        ServiceStatus result = null;
        boolean done = false;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(rawData));
        // A fresh pull parser reports START_DOCUMENT first, so result is created before any tag is
        // read.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(done){
                break;
            }
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    result = new ServiceStatus();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if(name.equalsIgnoreCase(API_RESPONSE)){
                        // An opening apiResponse replaces result with a new object, so values read
                        // from tags before it are dropped.
                        result = new ServiceStatus();
                        // Success is true only when the value is "true" in any case. Any other
                        // value, or no success attribute, gives false.
                        if(SUCCESS_TRUE.equalsIgnoreCase(parser.getAttributeValue(null, SUCCESS))){
                            result.setSuccess(true);
                        }
                        else {
                            result.setSuccess(false);
                        }

                    }
                    // Tag names are matched ignoring case. The data and analytics wrappers are
                    // passed through with no action; their children are still reached because the
                    // loop visits every start tag at any depth.
                    if (name.equalsIgnoreCase(DATA)) {
                    }
                    if (name.equalsIgnoreCase(ANALYTICS)) {
                    }
                    // nextText reads the element's text and leaves the parser on its end tag,
                    // which the next() call at the bottom of the loop then steps past. It throws
                    // XmlPullParserException if the element holds child elements.
                    if (name.equalsIgnoreCase(ID)) {
                        if (result != null) {
                            result.setId(parser.nextText());
                        }
                    }
                    if (name.equalsIgnoreCase(STATID)) {
                        if (result != null) {
                            result.setStatId(parser.nextText());
                        }
                    }
                    if (name.equalsIgnoreCase(IS_ALIVE)) {
                        if (result != null) {
                            // For example, an isAlive element with text True sets alive to true,
                            // while "yes", "1" or an empty element sets it to false.
                            if(parser.nextText().equalsIgnoreCase(SUCCESS_TRUE)){
                                result.setAlive(true);
                            } else {
                                result.setAlive(false);
                            }
                        }
                    }
                    if (name.equalsIgnoreCase(NEXT_STATUS_CHECKING_DATE)) {
                        if (result != null) {
                            result.setNextStatusCheckingDate(parser.nextText());
                        }
                    }
                    if (name.equalsIgnoreCase(CODE)) {
                        if (result != null) {
                            result.setCode(parser.nextText());
                        }
                    }
                    if (name.equalsIgnoreCase(LABEL)) {
                        if (result != null) {
                            result.setLabel(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(API_RESPONSE)) {
                        if (result != null) {
                            // Only the first closing apiResponse stores the result; done then
                            // breaks the loop before the next event, so anything after it is
                            // ignored. If no apiResponse closes, this method never assigns data.
                            data = result;
                            done = true;
                        }

                    }

                    break;


                default:
                    break;
            }
            eventType = parser.next();
        }

    }

    public ServiceStatus getStatus(String response) throws IOException, ParseException, XmlPullParserException {
        setRawData(response);
        parse();
        return (ServiceStatus) getData();
    }


}
