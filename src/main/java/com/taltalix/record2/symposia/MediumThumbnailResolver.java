/*
 * Contract for typing and opening a blob's medium-size thumbnail, and for loading a named
 * watermark image.
 */
package com.taltalix.record2.symposia;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface MediumThumbnailResolver {

    public abstract String findMimeTypeForMediumThumbnail(DigitalItemBlob blob);
    public abstract InputStream openStreamForMediumThumbnail(DigitalItemBlob blob) throws IOException;
    public BufferedImage openWatermarkForMediumThumbnail(String filename) throws IOException;

}
