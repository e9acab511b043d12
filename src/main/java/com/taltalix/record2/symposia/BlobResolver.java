/*
 * Opens the stored content of a blob as a stream and loads the watermark image for an item's
 * medium thumbnail.
 */
package com.taltalix.record2.symposia;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface BlobResolver {
    public InputStream openStreamForBlob( DigitalItemBlob blob ) throws IOException;
    public BufferedImage openWatermarkForMediumThumbnail( String itemId ) throws IOException;
}
