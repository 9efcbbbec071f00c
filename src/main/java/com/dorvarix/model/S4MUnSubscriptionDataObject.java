/*
 * Data of an unsubscription event, holding a single label as its one field.
 */
package com.dorvarix.model;

public class S4MUnSubscriptionDataObject extends S4MDataObject {

    private String label;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
