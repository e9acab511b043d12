/*
 * Serializable bean for the pad server's reply to checkOutItem, with the same four properties as
 * CheckInResponse. The stub registers it under CheckOutResponse in its namespace, so each property
 * name has to match the element the server sends.
 */
package com.taltalix.webapps.wsclient.padrfid;

/**
 * Answer of the pad server to a check-out message for one item (security bit cleared).
 */
public class CheckOutResponse implements java.io.Serializable {
    private String barcode;
    private String message;
    private boolean otherErrorOccurred;
    private boolean padDown;

    /**
     * The bean deserializer needs this empty constructor, and renaming a getter and setter pair
     * would also change the property it looks for.
     */
    public CheckOutResponse() {
    }

    public CheckOutResponse(String barcode, String message, boolean otherErrorOccurred, boolean padDown) {
        this.barcode = barcode;
        this.message = message;
        this.otherErrorOccurred = otherErrorOccurred;
        this.padDown = padDown;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOtherErrorOccurred() {
        return otherErrorOccurred;
    }

    public void setOtherErrorOccurred(boolean otherErrorOccurred) {
        this.otherErrorOccurred = otherErrorOccurred;
    }

    public boolean isPadDown() {
        return padDown;
    }

    public void setPadDown(boolean padDown) {
        this.padDown = padDown;
    }
}
