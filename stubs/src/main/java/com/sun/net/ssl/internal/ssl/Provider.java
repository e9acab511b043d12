/* Replacement for com.sun.net.ssl.internal.ssl.Provider: the old name of the JDK's JSSE provider, handing on to the JSSE provider that the JDK installs itself. */
package com.sun.net.ssl.internal.ssl;

import java.security.Security;

/**
 * The JSSE provider under its old name "SunJSSE". The JDK already installs its own SunJSSE, so
 * Security.addProvider(new Provider()) leaves that one in charge, as it did when this class was
 * part of the JDK.
 */
public final class Provider extends java.security.Provider {
    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", jsseVersion(), "Sun JSSE provider (the JDK's own JSSE)");
    }

    private static String jsseVersion() {
        java.security.Provider jsse = Security.getProvider("SunJSSE");
        return jsse != null ? jsse.getVersionStr() : System.getProperty("java.specification.version");
    }
}
