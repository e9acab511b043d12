package com.taltalix.oai;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * A No-Op hostname verifier that accepts all hostnames.  This is to handle
 * servers whose SSL certificates advertise a host name that does not match
 * the requested one.  This class is as permissive and vulnerable as:
 *
 * <code>SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;</code>
 *
 * but one can theoretically be more strict here -- if that were considered
 * useful.
 *
 */
public class SSLSkipSNIHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return true;
    }

}
