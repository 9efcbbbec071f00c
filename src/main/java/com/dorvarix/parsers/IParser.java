package com.dorvarix.parsers;

import android.net.ParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the parsers: setRawData gives the text, parse() fills data through parseData().
 */
public abstract class IParser {

    protected String rawData;
    protected Object data;

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void parse() throws XmlPullParserException, IOException, ParseException {
        data = null;
        parseData();
    }

    public Object getData() {
        return data;
    }

    public abstract void parseData() throws XmlPullParserException, IOException, ParseException;
}
