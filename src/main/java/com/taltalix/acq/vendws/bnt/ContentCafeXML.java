package com.taltalix.acq.vendws.bnt;

/**
 * The ContentCafe request and answer document (bean): its request items.
 */
public class ContentCafeXML implements java.io.Serializable {

    private RequestItem[] requestItems;

    public ContentCafeXML() {
    }

    public RequestItem[] getRequestItems() {
        return requestItems;
    }

    public void setRequestItems(RequestItem[] requestItems) {
        this.requestItems = requestItems;
    }
}
