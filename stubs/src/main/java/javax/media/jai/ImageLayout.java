/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

/** The layout asked of an operation's result: its color model and sample model. */
public class ImageLayout {
    private ColorModel colorModel;
    private SampleModel sampleModel;

    public ImageLayout setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
        return this;
    }

    public ImageLayout setSampleModel(SampleModel sampleModel) {
        this.sampleModel = sampleModel;
        return this;
    }

    ColorModel getColorModel() {
        return colorModel;
    }

    SampleModel getSampleModel() {
        return sampleModel;
    }
}
