/*
 * Holds the pad server's reply to queryPad: the PadItem array plus the flags and message that
 * explain a failed read. The stub registers this class and PadItem as beans and PadItem[] as
 * ArrayOfPadItem, so the whole reply is rebuilt from one SOAP response.
 */
package com.taltalix.webapps.wsclient.padrfid;

/**
 * Answer of the pad server to a pad query: the items on the pad, or the error that kept it from reading them.
 */
public class QueryRFIDPadResponse implements java.io.Serializable {
    private String message;
    private boolean otherErrorOccurred;
    private boolean padDown;
    /**
     * Null until set or when the reply carries no array; nothing here swaps it for an empty array,
     * so callers should check before iterating.
     */
    private PadItem[] padItems;
    private boolean tooManyItemsOnPad;

    /**
     * Empty constructor for the bean deserializer, which then sets the five properties one by one.
     */
    public QueryRFIDPadResponse() {
    }

    public QueryRFIDPadResponse(String message, boolean otherErrorOccurred, boolean padDown, PadItem[] padItems, boolean tooManyItemsOnPad) {
        this.message = message;
        this.otherErrorOccurred = otherErrorOccurred;
        this.padDown = padDown;
        this.padItems = padItems;
        this.tooManyItemsOnPad = tooManyItemsOnPad;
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

    public PadItem[] getPadItems() {
        return padItems;
    }

    public void setPadItems(PadItem[] padItems) {
        this.padItems = padItems;
    }

    public boolean isTooManyItemsOnPad() {
        return tooManyItemsOnPad;
    }

    public void setTooManyItemsOnPad(boolean tooManyItemsOnPad) {
        this.tooManyItemsOnPad = tooManyItemsOnPad;
    }
}
