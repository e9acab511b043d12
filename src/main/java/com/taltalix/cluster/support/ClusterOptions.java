package com.taltalix.cluster.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Single location for accessing boolean indicators representing the status of various options.
 */
public class ClusterOptions {

    /**
     * Option name indicating that the application runs clustered.
     */
    public static final String IS_CLUSTERED = "junction.clustered";

    /**
     * Set when the clustered option is turned on through setOptionOn.
     */
    private static boolean isClustered;

    private static Map<String, String> options;

    /**
     * Check whether an option is on.
     *
     * @param option the option name
     * @return true if the option was turned on through setOptionOn or the system property of that name is "true"
     */
    public static boolean isOptionOn(String option) {
        // An option counts as on if its key is in the map (the null value is never read) or its
        // system property equals "true".
        return getOptions().containsKey(option) ? true : isSysOptionOn(option);
    }

    /**
     * Turn on the option.  The clustered option also sets the clustered flag; every option leaves a key in the
     * options map.
     *
     * @param option the option to turn on
     */
    public static void setOptionOn(String option) {
        if (IS_CLUSTERED.equals(option)) {
            // This sets the flag as well as a map key, so both isOptionOn(IS_CLUSTERED) and
            // isClustered() see the option as on.
            ClusterOptions.isClustered = true;
            getOptions().put(option, null);
        } else {
            getOptions().put(option, null);
        }
    }

    /**
     * Determines whether the system property with the option's name is set to "true".
     */
    private static boolean isSysOptionOn(String option) {
        return "true".equals(System.getProperty(option));
    }

    private static Map<String, String> getOptions() {
        // Created lazily on first use, without synchronization.
        if (null == options) {
            options = new HashMap<>();
        }
        return options;
    }

    public static boolean isClustered() {
        return isClustered;
    }
}
