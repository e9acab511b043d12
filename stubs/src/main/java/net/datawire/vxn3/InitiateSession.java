/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

/** Opens a session; its context is known once the request has gone through. */
public class InitiateSession extends TransactionBase {
    private SessionContext sessionContext;

    InitiateSession(String clientRef) {
        super(clientRef);
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }
}
