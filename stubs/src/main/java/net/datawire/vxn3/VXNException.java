/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

public class VXNException extends Exception {
    public VXNException(String message) {
        super(message);
    }
}
