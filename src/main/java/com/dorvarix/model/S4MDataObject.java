package com.dorvarix.model;

/**
 * Base of the event data objects: the customized JSON fields sent as "uz".
 */
public class S4MDataObject {

    private String jsonData;

    public String getJsonData() { return jsonData; }
    public void setJsonData(String jsonData) { this.jsonData = jsonData; }
}
