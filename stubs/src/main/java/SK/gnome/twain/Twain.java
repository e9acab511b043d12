/* Stand-in for the TWAIN scanner interface (SK.gnome.twain): no TWAIN scanner (nor the Windows TWAIN library) is on this machine, so a scan ends with a "no scanner" error and no image. */
package SK.gnome.twain;

/** A TWAIN session with its scan settings; scans run through a TwainImage made on it. */
public class Twain {
    private static TwainException lastException;

    private double xResolution;
    private double yResolution;
    private int pixelType;
    private int orientation;
    private boolean autoFeed;
    private boolean feederEnabled;
    private int transferCount = 1;
    private int currentUnits;
    private double left, top, right, bottom;
    private boolean visible = true;

    /** The error of the last scan, or null if it went well. */
    public static TwainException getLastException() {
        return lastException;
    }

    static void setLastException(TwainException e) {
        lastException = e;
    }

    public void setXResolution(double resolution) {
        xResolution = resolution;
    }

    public void setYResolution(double resolution) {
        yResolution = resolution;
    }

    public void setPixelType(int type) {
        pixelType = type;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAutoFeed(boolean autoFeed) {
        this.autoFeed = autoFeed;
    }

    public void setFeederEnabled(boolean enabled) {
        feederEnabled = enabled;
    }

    public void setTransferCount(int count) {
        transferCount = count;
    }

    public void setCurrentUnits(int units) {
        currentUnits = units;
    }

    public void setFrame(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Whether the scanner's own dialog is shown when scanning. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
