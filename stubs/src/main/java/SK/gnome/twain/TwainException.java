/* Stand-in for the TWAIN scanner interface (SK.gnome.twain): no TWAIN scanner (nor the Windows TWAIN library) is on this machine, so a scan ends with a "no scanner" error and no image. */
package SK.gnome.twain;

public class TwainException extends Exception {
    public TwainException(String message) {
        super(message);
    }
}
