/* Replacement for com.sun.media.jai.codec (the JAI codecs): TIFF directory reading and TIFF encoding parameters, on the JDK ImageIO TIFF plugin. */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** One image directory (IFD) of a TIFF file: its tags and their values. */
public class TIFFDirectory {
    private final javax.imageio.plugins.tiff.TIFFDirectory directory;

    /**
     * Reads directory number dirIndex (from 0) of the TIFF in the stream.
     *
     * @throws IllegalArgumentException if the stream holds no TIFF
     */
    public TIFFDirectory(FileSeekableStream stream, int dirIndex) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(stream.getFile());
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        ImageReader reader = readers.hasNext() ? readers.next() : null;
        if (reader == null || !reader.getOriginatingProvider().canDecodeInput(in))
            throw new IllegalArgumentException("Not a TIFF stream");
        reader.setInput(in, false, false);
        try {
            directory = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(reader.getImageMetadata(dirIndex));
        } finally {
            reader.dispose();
        }
    }

    public boolean isTagPresent(int tag) {
        return directory.containsTIFFField(tag);
    }

    /** The tag's first value as a float (a rational as numerator / denominator). */
    public float getFieldAsFloat(int tag) {
        return directory.getTIFFField(tag).getAsFloat(0);
    }
}
