/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

/** A request to the payment server. */
public abstract class RequestSupport {
    /** Sends the request; the payment server cannot be reached. */
    public void executeXmlRequest() throws VXNException {
        throw VXNReturnCodeException.cannotConnect();
    }
}
