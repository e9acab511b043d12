package com.taltalix.connect;

import com.taltalix.resources.EOResource;

/**
 * Reads the system's EO settings (server-side options) through an application context.
 */
public class EOUtils {

    private EOUtils() {
    }

    private static EOResource eos(ApplicationContext context) {
        return context.getResourceLookup().getEOResource();
    }

    /**
     * The EO's value as a boolean, or dflt when the EO is not set.
     */
    public static boolean getBoolean(ApplicationContext context, String name, boolean dflt) {
        return eos(context).getBoolean(name, dflt);
    }

    /**
     * The EO's value, or dflt when the EO is not set.
     */
    public static String getString(ApplicationContext context, String name, String dflt) {
        return eos(context).getString(name, dflt);
    }

    /**
     * The EO's value as a number, or dflt when the EO is not set.
     */
    public static int getInt(ApplicationContext context, String name, int dflt) {
        return eos(context).getInt(name, dflt);
    }
}
