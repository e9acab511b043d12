/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

/** A failure that the payment server reports with a status code and text. */
public class VXNStatusException extends VXNException {
    private final String statusCode;
    private final String statusText;

    public VXNStatusException(String statusCode, String statusText) {
        super(statusText);
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }
}
