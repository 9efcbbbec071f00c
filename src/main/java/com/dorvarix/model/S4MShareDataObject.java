/*
 * Data of a share event: the channel as an enum or as free text, plus a label and a URI.
 */
package com.dorvarix.model;

public class S4MShareDataObject extends S4MDataObject {

    /**
     * The sharing channel; its name is the "en" value sent.
     */
    public enum ShareType {
        facebook,
        viadeo,
        foursquare,
        google,
        instagram,
        linkedin,
        pinterest,
        twitter,
        vine
    }

    private ShareType shareType;
    /**
     * For a channel not in ShareType; this field and shareType are set apart, and setting one
     * never clears the other.
     */
    private String shareTypeStr;
    private String shareLabel;
    private String shareUri;

    public ShareType getShareType() { return shareType; }
    public void setShareType(ShareType shareType) { this.shareType = shareType; }
    public String getShareTypeStr() { return shareTypeStr; }
    public void setShareTypeStr(String shareTypeStr) { this.shareTypeStr = shareTypeStr; }
    public String getShareLabel() { return shareLabel; }
    public void setShareLabel(String shareLabel) { this.shareLabel = shareLabel; }
    public String getShareUri() { return shareUri; }
    public void setShareUri(String shareUri) { this.shareUri = shareUri; }
}
