/* Replacement for com.sun.media.jai.codec (the JAI codecs): TIFF directory reading and TIFF encoding parameters, on the JDK ImageIO TIFF plugin. */
package com.sun.media.jai.codec;

/** A TIFF tag with its type, count and values (for TIFF_RATIONAL a long[count][2]). */
public class TIFFField {
    public static final int TIFF_RATIONAL = 5;

    private final int tag;
    private final int type;
    private final int count;
    private final Object data;

    public TIFFField(int tag, int type, int count, Object data) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public int getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public Object getData() {
        return data;
    }
}
