/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai;

/** Bicubic interpolation for geometric operations (drawn with Java2D's bicubic interpolation). */
public class InterpolationBicubic {
    private final int subsampleBits;

    public InterpolationBicubic(int subsampleBits) {
        this.subsampleBits = subsampleBits;
    }
}
