/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

/** A failure that the VXN library reports with a three-digit return code. */
public class VXNReturnCodeException extends VXNException {
    private final String returnCode;

    public VXNReturnCodeException(String returnCode, String message) {
        super(message);
        this.returnCode = returnCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    /** The failure of every request here: the payment server cannot be reached. */
    static VXNReturnCodeException cannotConnect() {
        return new VXNReturnCodeException("002", "VXN: Cannot connect to payment server Error #002");
    }
}
