/*
 * Data of a lead event: its label and URI, held as strings with no check of their form.
 */
package com.dorvarix.model;

public class S4MLeadDataObject extends S4MDataObject {

    private String leadLabel;
    private String leadUri;

    public String getLeadLabel() { return leadLabel; }
    public void setLeadLabel(String leadLabel) { this.leadLabel = leadLabel; }
    public String getLeadUri() { return leadUri; }
    public void setLeadUri(String leadUri) { this.leadUri = leadUri; }
}
