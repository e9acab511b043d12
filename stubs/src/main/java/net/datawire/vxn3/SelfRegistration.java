/* Stand-in for the Datawire VXN payment network (net.datawire.vxn3): no payment server can be reached from here, so every request to it fails with VXN return code 002 and no payment is made. */
package net.datawire.vxn3;

import java.util.Vector;

/** Registers and activates a merchant with the payment network. */
public class SelfRegistration {
    private final String url, mid, tid, sid, appId;
    private int maxRegisterAttempts = 1;
    private int registerAttemptsWaitMilliseconds;
    private final Vector urlList = new Vector();

    public SelfRegistration(String url, String mid, String tid, String sid, String appId) throws VXNException {
        this.url = url;
        this.mid = mid;
        this.tid = tid;
        this.sid = sid;
        this.appId = appId;
    }

    public void setMaxRegisterAttempts(int attempts) {
        maxRegisterAttempts = attempts;
    }

    public void setRegisterAttemptsWaitMilliseconds(int millis) {
        registerAttemptsWaitMilliseconds = millis;
    }

    /** Registers the merchant and answers its device id; the registration server cannot be reached. */
    public String registerMerchant() throws VXNException {
        throw VXNReturnCodeException.cannotConnect();
    }

    /** The payment servers (HOST:PORT) that registration gave; none, as it never succeeds here. */
    public Vector getUrlList() {
        return urlList;
    }

    public void activateMerchant() throws VXNException {
        throw VXNReturnCodeException.cannotConnect();
    }
}
