/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

/** A transaction: the payload sent, replaced by the answer's payload once executed. */
public abstract class TransactionBase extends RequestSupport {
    private char[] payload = new char[0];
    private String clientRef;

    TransactionBase(String clientRef) {
        this.clientRef = clientRef;
    }

    public void setPayload(char[] payload) {
        this.payload = payload;
    }

    public char[] getPayload() {
        return payload;
    }

    public void setClientRef(String clientRef) {
        this.clientRef = clientRef;
    }

    public String getClientRef() {
        return clientRef;
    }
}
