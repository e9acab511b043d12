/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * An image whose pixels are held in one tile (a BufferedImage) placed at (minX, minY) of the
 * image plane, as operations like rotate and crop leave it.
 */
public class PlanarImage implements RenderedImage {
    BufferedImage image;
    int minX;
    int minY;

    PlanarImage() {
    }

    PlanarImage(BufferedImage image, int minX, int minY) {
        this.image = image;
        this.minX = minX;
        this.minY = minY;
    }

    /** Makes sure the pixels are there (an operation renders them the first time they are asked for). */
    void ensureRendered() {
    }

    BufferedImage image() {
        ensureRendered();
        return image;
    }

    /** The pixels as a BufferedImage with its origin at (minX, minY). */
    public BufferedImage getAsBufferedImage() {
        return image();
    }

    public int getWidth() {
        return image().getWidth();
    }

    public int getHeight() {
        return image().getHeight();
    }

    public int getMinX() {
        ensureRendered();
        return minX;
    }

    public int getMinY() {
        ensureRendered();
        return minY;
    }

    public ColorModel getColorModel() {
        return image().getColorModel();
    }

    public SampleModel getSampleModel() {
        return image().getSampleModel();
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public int getNumXTiles() {
        return 1;
    }

    public int getNumYTiles() {
        return 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return getWidth();
    }

    public int getTileHeight() {
        return getHeight();
    }

    public int getTileGridXOffset() {
        return getMinX();
    }

    public int getTileGridYOffset() {
        return getMinY();
    }

    public Raster getTile(int tileX, int tileY) {
        if (tileX != 0 || tileY != 0)
            return null;
        return image().getRaster().createTranslatedChild(minX, minY);
    }

    public Raster getData() {
        return getData(new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()));
    }

    public Raster getData(Rectangle rect) {
        SampleModel sm = getSampleModel().createCompatibleSampleModel(rect.width, rect.height);
        return copyData(Raster.createWritableRaster(sm, new Point(rect.x, rect.y)));
    }

    /** A copy of all the pixels, placed at (minX, minY). */
    public WritableRaster copyData() {
        return copyData(null);
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null)
            raster = Raster.createWritableRaster(getSampleModel().createCompatibleSampleModel(getWidth(), getHeight()),
                    new Point(getMinX(), getMinY()));
        Rectangle area = raster.getBounds().intersection(new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()));
        if (!area.isEmpty()) {
            Raster src = image().getRaster().createChild(area.x - minX, area.y - minY, area.width, area.height, area.x, area.y, null);
            raster.setRect(src);
        }
        return raster;
    }
}
