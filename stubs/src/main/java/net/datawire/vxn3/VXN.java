/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

import java.util.List;

/** A merchant's connection to the payment network, making its transactions. */
public class VXN {
    private final List serviceDiscoveryUrls;
    private final String did, mid, tid, sid, appId;
    private int timeout;

    private VXN(List serviceDiscoveryUrls, String did, String mid, String tid, String sid, String appId) {
        this.serviceDiscoveryUrls = serviceDiscoveryUrls;
        this.did = did;
        this.mid = mid;
        this.tid = tid;
        this.sid = sid;
        this.appId = appId;
    }

    public static VXN getInstance(List serviceDiscoveryUrls, String did, String mid, String tid, String sid, String appId)
            throws VXNException {
        return new VXN(serviceDiscoveryUrls, did, mid, tid, sid, appId);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public SimpleTransaction newSimpleTransaction(String clientRef) {
        return new SimpleTransaction(clientRef);
    }

    public InitiateSession newInitiateSession(String clientRef) {
        return new InitiateSession(clientRef);
    }

    public SessionTransaction newSessionTransaction(String clientRef, SessionContext context) {
        return new SessionTransaction(clientRef, context);
    }

    public TerminateSession newTerminateSession(String clientRef, SessionContext context) {
        return new TerminateSession(clientRef, context);
    }
}
