/* Stand-in for the TWAIN scanner interface (SK.gnome.twain): no TWAIN scanner (nor the Windows TWAIN library) is on this machine, so a scan ends with a "no scanner" error and no image. */
package SK.gnome.twain;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.List;

/**
 * The image a scan delivers. With no scanner, producing it fails at once: each consumer is told
 * IMAGEERROR and Twain.getLastException() names the cause.
 */
public class TwainImage implements ImageProducer {
    private final Twain twain;
    private final List<ImageConsumer> consumers = new ArrayList<ImageConsumer>();

    public TwainImage(Twain twain) {
        this.twain = twain;
    }

    public synchronized void addConsumer(ImageConsumer consumer) {
        if (!consumers.contains(consumer))
            consumers.add(consumer);
    }

    public synchronized boolean isConsumer(ImageConsumer consumer) {
        return consumers.contains(consumer);
    }

    public synchronized void removeConsumer(ImageConsumer consumer) {
        consumers.remove(consumer);
    }

    public void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);
        Twain.setLastException(new TwainException("No TWAIN scanner is available"));
        List<ImageConsumer> all;
        synchronized (this) {
            all = new ArrayList<ImageConsumer>(consumers);
            consumers.clear();
        }
        for (ImageConsumer c : all)
            c.imageComplete(ImageConsumer.IMAGEERROR);
    }

    public void requestTopDownLeftRightResend(ImageConsumer consumer) {
    }
}
