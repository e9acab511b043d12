package com.taltalix.programreg.webapp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * RegistrationIdGenerator A unique id generator.
 */
public class RegistrationIdGenerator {
    private static byte count = 0;
    private static Object lock = new Object();
    private static String ipAddress;

    static {
        try {
            byte[] ip = InetAddress.getLocalHost().getAddress();
            ipAddress = toHex(
                    ((ip[0] & 0xff) << 24) |
                            ((ip[1] & 0xff) << 16) |
                            ((ip[2] & 0xff) << 8) |
                            (ip[3] & 0xff)
            );
        } catch (UnknownHostException e) {
            ipAddress = "";
        }
    }

    /**
     * Generates unique id based upon ip address, patron, section, current time, identity hashcode, and hashcode <p>
     * This generator uses a counter to increment the time so that in the very
     * unlikley event that this method is called twice at the same millisecond,
     * a unique value is still generated.
     *
     * @param patronId   the patron id
     * @param sectionId  the section id
     * @return a unique string for this generator
     */
    public static String generate(final String patronId, final String sectionId) {
		long time =  System.currentTimeMillis();
		synchronized (lock) {
		    time += count++;
		}
		return generate(patronId, sectionId, time);
    }


    /**
     * Generates unique id based upon ip address, patron, section, current time, identity hashcode, and hashcode
     *
     * @param patron    the patron id
     * @param section   the section id
     * @param theTime   the current time
     * @return a unique string for this generator
     */
    public static String generate(final String patron,
                                   final String section,
                                   final long theTime) {
        String id = ipAddress;
        final String name = patron + "-" + section;
        id += "-" + toHex(theTime);
        id += "-" + toHex(System.identityHashCode(name));
        //hashcode is not necessarily unique but in conjunction with the
        //other identifiers, the chances of a collision are next to nil
        id += toHex(name.hashCode());
        return id;
    }

    // Converts a value to an upper-case hex string
    private static String toHex(final long theValue) {
        return Long.toString(theValue, 16).toUpperCase();
    }
}
