/* Replacement for com.sun.media.jai.codec (the JAI codecs): TIFF directory reading and TIFF encoding parameters, on the JDK ImageIO TIFF plugin. */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** A file read as a stream that can seek. */
public class FileSeekableStream extends InputStream {
    private final RandomAccessFile file;

    public FileSeekableStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    RandomAccessFile getFile() {
        return file;
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public void close() throws IOException {
        file.close();
    }
}
