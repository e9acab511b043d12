/* Replacement for javax.media.jai (Java Advanced Imaging): planar images and the operations the project runs on them (load, scale, rotate, crop, translate, transpose, format, store/encode), done with Java2D and ImageIO. */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

/** An operation on its parameters; its pixels are computed when first asked for. */
public class RenderedOp extends PlanarImage {
    private final String operationName;
    private final ParameterBlock parameters;
    private final RenderingHints hints;
    private boolean rendered;

    RenderedOp(String operationName, ParameterBlock parameters, RenderingHints hints) {
        this.operationName = operationName;
        this.parameters = parameters;
        this.hints = hints;
    }

    synchronized void ensureRendered() {
        if (!rendered) {
            PlanarImage result = JAI.run(operationName, parameters, hints);
            if (result != null) {
                image = result.image;
                minX = result.minX;
                minY = result.minY;
            }
            rendered = true;
        }
    }

    /** The computed image. */
    public PlanarImage createInstance() {
        ensureRendered();
        return image == null ? null : new PlanarImage(image, minX, minY);
    }
}
