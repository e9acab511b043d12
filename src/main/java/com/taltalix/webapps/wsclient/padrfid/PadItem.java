package com.taltalix.webapps.wsclient.padrfid;

/**
 * One tagged item lying on the RFID pad: its barcode, whether its security bit is set and whether all pieces of its set are on the pad.
 */
public class PadItem implements java.io.Serializable {
    private String barcode;
    private boolean sensitized;
    private boolean setComplete;

    public PadItem() {
    }

    public PadItem(String barcode, boolean sensitized, boolean setComplete) {
        this.barcode = barcode;
        this.sensitized = sensitized;
        this.setComplete = setComplete;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isSensitized() {
        return sensitized;
    }

    public void setSensitized(boolean sensitized) {
        this.sensitized = sensitized;
    }

    public boolean isSetComplete() {
        return setComplete;
    }

    public void setSetComplete(boolean setComplete) {
        this.setComplete = setComplete;
    }
}
