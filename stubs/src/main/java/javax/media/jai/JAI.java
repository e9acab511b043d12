/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.operator.TransposeType;

/**
 * Runs operations by name: "fileload", "url", "format", "scale", "rotate", "translate", "crop",
 * "transpose", "filestore" and "encode". Sources and file formats are read and written with
 * ImageIO (TIFF with the JDK's TIFF plugin), geometry is drawn with Java2D.
 */
public final class JAI {
    /** The hint holding the ImageLayout asked of a result. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new Key(ImageLayout.class);

    private static final class Key extends RenderingHints.Key {
        private final Class<?> valueClass;

        Key(Class<?> valueClass) {
            super(1);
            this.valueClass = valueClass;
        }

        public boolean isCompatibleValue(Object value) {
            return valueClass.isInstance(value);
        }
    }

    private JAI() {
    }

    public static RenderedOp create(String operationName, ParameterBlock parameters) {
        return create(operationName, parameters, null);
    }

    /** The operation on a single parameter (e.g. "url" on a URL). */
    public static RenderedOp create(String operationName, Object parameter) {
        return create(operationName, new ParameterBlock().add(parameter), null);
    }

    /**
     * The operation. Storing and encoding run at once; the other operations compute their pixels
     * when these are first asked for.
     */
    public static RenderedOp create(String operationName, ParameterBlock parameters, RenderingHints hints) {
        RenderedOp op = new RenderedOp(operationName, parameters, hints);
        String name = operationName.toLowerCase(Locale.ROOT);
        // JAI's own create rejects an operation name that has no registered descriptor; this
        // stub's create accepts any name, and run throws IllegalArgumentException for an unknown
        // one.
        if (name.equals("filestore") || name.equals("encode"))
            op.ensureRendered();
        return op;
    }

    static PlanarImage run(String operationName, ParameterBlock pb, RenderingHints hints) {
        String name = operationName.toLowerCase(Locale.ROOT);
        try {
            if (name.equals("fileload"))
                return load(ImageIO.read(new File((String) pb.getObjectParameter(0))), pb.getObjectParameter(0));
            if (name.equals("url"))
                return load(ImageIO.read((URL) pb.getObjectParameter(0)), pb.getObjectParameter(0));
            PlanarImage src = toPlanar(pb.getRenderedSource(0));
            if (name.equals("format"))
                return format(src, intParam(pb, 0, src.getSampleModel().getDataType()),
                        hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT));
            if (name.equals("scale")) {
                AffineTransform at = new AffineTransform(floatParam(pb, 0, 1f), 0, 0, floatParam(pb, 1, 1f),
                        floatParam(pb, 2, 0f), floatParam(pb, 3, 0f));
                return affine(src, at, pb.getNumParameters() > 4 ? pb.getObjectParameter(4) : null);
            }
            if (name.equals("rotate")) {
                AffineTransform at = AffineTransform.getRotateInstance(floatParam(pb, 2, 0f), floatParam(pb, 0, 0f),
                        floatParam(pb, 1, 0f));
                return affine(src, at, pb.getNumParameters() > 3 ? pb.getObjectParameter(3) : null);
            }
            if (name.equals("translate")) {
                float dx = floatParam(pb, 0, 0f);
                float dy = floatParam(pb, 1, 0f);
                if (dx == Math.rint(dx) && dy == Math.rint(dy))
                    return new PlanarImage(src.image(), src.getMinX() + (int) dx, src.getMinY() + (int) dy);
                return affine(src, AffineTransform.getTranslateInstance(dx, dy),
                        pb.getNumParameters() > 2 ? pb.getObjectParameter(2) : null);
            }
            if (name.equals("crop"))
                return crop(src, floatParam(pb, 0, 0f), floatParam(pb, 1, 0f), floatParam(pb, 2, 0f), floatParam(pb, 3, 0f));
            if (name.equals("transpose"))
                return transpose(src, (TransposeType) pb.getObjectParameter(0));
            if (name.equals("filestore")) {
                File file = new File((String) pb.getObjectParameter(0));
                String format = pb.getNumParameters() > 1 && pb.getObjectParameter(1) != null ? (String) pb.getObjectParameter(1) : "tiff";
                write(src, file, format, pb.getNumParameters() > 2 ? pb.getObjectParameter(2) : null);
                return src;
            }
            if (name.equals("encode")) {
                OutputStream out = (OutputStream) pb.getObjectParameter(0);
                String format = pb.getNumParameters() > 1 && pb.getObjectParameter(1) != null ? (String) pb.getObjectParameter(1) : "tiff";
                write(src, out, format, pb.getNumParameters() > 2 ? pb.getObjectParameter(2) : null);
                return src;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(operationName + ": " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("Unknown operation: " + operationName);
    }

    private static PlanarImage load(BufferedImage image, Object from) {
        if (image == null)
            throw new IllegalArgumentException("No decoder can read " + from);
        return new PlanarImage(image, 0, 0);
    }

    private static float floatParam(ParameterBlock pb, int i, float dflt) {
        if (i >= pb.getNumParameters() || pb.getObjectParameter(i) == null)
            return dflt;
        return ((Number) pb.getObjectParameter(i)).floatValue();
    }

    private static int intParam(ParameterBlock pb, int i, int dflt) {
        if (i >= pb.getNumParameters() || pb.getObjectParameter(i) == null)
            return dflt;
        return ((Number) pb.getObjectParameter(i)).intValue();
    }

    static PlanarImage toPlanar(RenderedImage image) {
        if (image instanceof PlanarImage)
            return (PlanarImage) image;
        return new PlanarImage(toBufferedImage(image), image.getMinX(), image.getMinY());
    }

    static BufferedImage toBufferedImage(RenderedImage image) {
        if (image instanceof BufferedImage)
            return (BufferedImage) image;
        if (image instanceof PlanarImage)
            return ((PlanarImage) image).image();
        ColorModel cm = image.getColorModel();
        WritableRaster raster = image.copyData(null).createWritableTranslatedChild(0, 0);
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    private static BufferedImage blank(BufferedImage like, int width, int height) {
        ColorModel cm = like.getColorModel();
        return new BufferedImage(cm, cm.createCompatibleWritableRaster(Math.max(width, 1), Math.max(height, 1)),
                cm.isAlphaPremultiplied(), null);
    }

    /** Maps the image through the transform; the result covers the mapped bounds, zero outside the source. */
    private static PlanarImage affine(PlanarImage src, AffineTransform at, Object interpolation) {
        BufferedImage s = src.image();
        Rectangle2D mapped = at.createTransformedShape(new Rectangle(src.getMinX(), src.getMinY(), s.getWidth(), s.getHeight()))
                .getBounds2D();
        int x0 = (int) Math.round(mapped.getMinX());
        int y0 = (int) Math.round(mapped.getMinY());
        int x1 = (int) Math.round(mapped.getMaxX());
        int y1 = (int) Math.round(mapped.getMaxY());
        BufferedImage d = blank(s, x1 - x0, y1 - y0);
        AffineTransform t = AffineTransform.getTranslateInstance(-x0, -y0);
        t.concatenate(at);
        t.translate(src.getMinX(), src.getMinY());
        Graphics2D g = d.createGraphics();
        // Java2D's bicubic hint is used whatever subsample bits the InterpolationBicubic holds,
        // whereas JAI's interpolation works to that many bits of subpixel precision.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation instanceof InterpolationBicubic
                ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(s, t, null);
        g.dispose();
        return new PlanarImage(d, x0, y0);
    }

    private static PlanarImage crop(PlanarImage src, float x, float y, float width, float height) {
        Rectangle r = new Rectangle(Math.round(x), Math.round(y), Math.round(width), Math.round(height));
        // A rectangle that reaches past the image is clipped to the image bounds here, and only
        // one wholly outside fails, whereas JAI's crop rejects any rectangle not inside the source
        // bounds.
        Rectangle area = r.intersection(new Rectangle(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight()));
        if (area.isEmpty())
            throw new IllegalArgumentException("crop: the rectangle lies outside the image");
        BufferedImage s = src.image();
        BufferedImage d = blank(s, area.width, area.height);
        d.getRaster().setRect(s.getRaster().createChild(area.x - src.getMinX(), area.y - src.getMinY(),
                area.width, area.height, 0, 0, null));
        return new PlanarImage(d, area.x, area.y);
    }

    private static PlanarImage transpose(PlanarImage src, TransposeType type) {
        BufferedImage s = src.image();
        int w = s.getWidth();
        int h = s.getHeight();
        int v = type.getValue();
        boolean swap = v == 2 || v == 3 || v == 4 || v == 6;
        BufferedImage d = blank(s, swap ? h : w, swap ? w : h);
        Raster in = s.getRaster();
        WritableRaster out = d.getRaster();
        Object pixel = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixel = in.getDataElements(x, y, pixel);
                int dx, dy;
                switch (v) {
                case 0: dx = x; dy = h - 1 - y; break;             // flip vertical
                case 1: dx = w - 1 - x; dy = y; break;             // flip horizontal
                case 2: dx = y; dy = x; break;                     // flip diagonal
                case 3: dx = h - 1 - y; dy = w - 1 - x; break;     // flip antidiagonal
                case 4: dx = h - 1 - y; dy = x; break;             // rotate 90 clockwise
                case 5: dx = w - 1 - x; dy = h - 1 - y; break;     // rotate 180
                default: dx = y; dy = w - 1 - x; break;            // rotate 270 clockwise
                }
                out.setDataElements(dx, dy, pixel);
            }
        }
        return new PlanarImage(d, src.getMinX(), src.getMinY());
    }

    /** The image with its samples in the data type (and the layout's color model, if given). */
    private static PlanarImage format(PlanarImage src, int dataType, ImageLayout layout) {
        BufferedImage s = src.image();
        ColorModel wanted = layout != null ? layout.getColorModel() : null;
        if (s.getSampleModel().getDataType() == dataType) {
            if (wanted == null || wanted.equals(s.getColorModel()) || !wanted.isCompatibleRaster(s.getRaster()))
                return new PlanarImage(s, src.getMinX(), src.getMinY());
            return new PlanarImage(new BufferedImage(wanted, s.getRaster(), wanted.isAlphaPremultiplied(), null),
                    src.getMinX(), src.getMinY());
        }
        ColorModel cm = s.getColorModel();
        if (!(cm instanceof ComponentColorModel) && cm.getColorSpace().getType() != ColorSpace.TYPE_RGB)
            throw new IllegalArgumentException("format: cannot change the data type of this image");
        if (!(cm instanceof ComponentColorModel)) {
            BufferedImage rgb = new BufferedImage(s.getWidth(), s.getHeight(),
                    cm.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(s, 0, 0, null);
            g.dispose();
            s = rgb;
            cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), cm.hasAlpha(), false,
                    cm.getTransparency(), dataType);
        } else {
            cm = new ComponentColorModel(cm.getColorSpace(), cm.hasAlpha(), cm.isAlphaPremultiplied(), cm.getTransparency(), dataType);
        }
        int bands = cm.getNumComponents();
        SampleModel sm = new BandedSampleModel(dataType, s.getWidth(), s.getHeight(), bands);
        WritableRaster out = Raster.createWritableRaster(sm, null);
        Raster in = s.getRaster();
        double[] row = null;
        for (int y = 0; y < s.getHeight(); y++) {
            for (int b = 0; b < bands; b++) {
                row = in.getSamples(0, y, s.getWidth(), 1, b, row);
                out.setSamples(0, y, s.getWidth(), 1, b, row);
            }
        }
        return new PlanarImage(new BufferedImage(cm, out, cm.isAlphaPremultiplied(), null), src.getMinX(), src.getMinY());
    }

    /** The ImageIO format name for the name the project uses (e.g. "Tiff", "Jpeg", "JPG"). */
    private static String formatName(String format) {
        String f = format.trim().toLowerCase(Locale.ROOT);
        if (f.equals("jpg"))
            return "jpeg";
        if (f.equals("tif"))
            return "tiff";
        return f;
    }

    /** Writes the image to the file or stream in the format; TIFF takes the extra fields of a TIFFEncodeParam. */
    private static void write(PlanarImage src, Object output, String format, Object param) throws IOException {
        String fmt = formatName(format);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(fmt);
        if (!writers.hasNext())
            throw new IllegalArgumentException("No encoder for the format " + format);
        ImageWriter writer = writers.next();
        BufferedImage img = src.image();
        if (!writer.getOriginatingProvider().canEncodeImage(img)) {
            // e.g. JPEG keeps no alpha and no palette: such images are written as RGB
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        IIOMetadata metadata = null;
        if (fmt.equals("tiff") && param instanceof TIFFEncodeParam && ((TIFFEncodeParam) param).getExtraFields() != null) {
            IIOMetadata defaults = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), writer.getDefaultWriteParam());
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(defaults);
            BaselineTIFFTagSet baseline = BaselineTIFFTagSet.getInstance();
            for (TIFFField field : ((TIFFEncodeParam) param).getExtraFields()) {
                TIFFTag tag = baseline.getTag(field.getTag());
                if (tag == null)
                    tag = new TIFFTag("Tag" + field.getTag(), field.getTag(), 1 << field.getType());
                dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tag, field.getType(), field.getCount(), field.getData()));
            }
            metadata = dir.getAsMetadata();
        }
        if (output instanceof File)
            ((File) output).delete();
        ImageOutputStream ios = ImageIO.createImageOutputStream(output);
        if (ios == null)
            throw new IOException("Cannot write to " + output);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, metadata), null);
        } finally {
            ios.close();
            writer.dispose();
        }
    }
}
