/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai.operator;

/** A flip or quarter turn of the "transpose" operation. */
public final class TransposeType {
    public static final TransposeType FLIP_VERTICAL = new TransposeType("FLIP_VERTICAL", 0);
    public static final TransposeType FLIP_HORIZONTAL = new TransposeType("FLIP_HORIZONTAL", 1);
    public static final TransposeType FLIP_DIAGONAL = new TransposeType("FLIP_DIAGONAL", 2);
    public static final TransposeType FLIP_ANTIDIAGONAL = new TransposeType("FLIP_ANTIDIAGONAL", 3);
    public static final TransposeType ROTATE_90 = new TransposeType("ROTATE_90", 4);
    public static final TransposeType ROTATE_180 = new TransposeType("ROTATE_180", 5);
    public static final TransposeType ROTATE_270 = new TransposeType("ROTATE_270", 6);

    private final String name;
    private final int value;

    private TransposeType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return name;
    }
}
