/* Replacement for com.sun.media.jai.codec (the JAI codecs): TIFF directory reading and TIFF encoding parameters, on the JDK ImageIO TIFF plugin. */
package com.sun.media.jai.codec;

/** How to write a TIFF: the extra fields to put in its directory. */
public class TIFFEncodeParam {
    private TIFFField[] extraFields;

    public void setExtraFields(TIFFField[] extraFields) {
        this.extraFields = extraFields;
    }

    public TIFFField[] getExtraFields() {
        return extraFields;
    }
}
