/* Replacement for com.sun.image.codec.jpeg: JPEG encoding handed on to the JDK's ImageIO. */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** Writes images as JPEG to the stream it was made for. */
public class JPEGImageEncoder {
    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void encode(BufferedImage image) throws IOException {
        BufferedImage rgb = image;
        // JPEG keeps no alpha and no palette: such images are drawn onto an RGB image first.
        if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_BYTE_BINARY
                || image.getType() == BufferedImage.TYPE_BYTE_INDEXED || image.getType() == BufferedImage.TYPE_CUSTOM) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            g.dispose();
        }
        if (!ImageIO.write(rgb, "jpeg", out))
            throw new IOException("no JPEG writer");
        out.flush();
    }
}
