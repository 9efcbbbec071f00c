/*
 * Data of a browsing event: the title and URI of the viewed screen, as plain strings.
 */
package com.dorvarix.model;

public class S4MBrowsingDataObject extends S4MDataObject {

    private String viewTitle;
    private String viewURI;

    public String getViewTitle() { return viewTitle; }
    public void setViewTitle(String viewTitle) { this.viewTitle = viewTitle; }
    public String getViewURI() { return viewURI; }
    public void setViewURI(String viewURI) { this.viewURI = viewURI; }
}
