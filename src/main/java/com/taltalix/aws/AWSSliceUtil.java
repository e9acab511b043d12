package com.taltalix.aws;

import com.taltalix.aws.elements.IndexElement;
import com.taltalix.aws.elements.Slice;
import com.taltalix.aws.elements.SliceElement;
import com.taltalix.aws.elements.Sort;
import com.taltalix.connect.ApplicationContext;

/**
 * Slices of the keyword-index (AWS) configuration of the server that searches name by their
 * role: the title sort, and the limits to records shown in the public catalogue and to records
 * that are not suppressed. The configuration names these slices with system slices
 * (sorttitleslice, publicslice, suppressslice); where it has none, the usual slice names are
 * used.
 */
public class AWSSliceUtil {

    /** System slice and default slice for the public-catalogue limit. */
    public static final String PUBLIC_SYSTEM_SLICE = "publicslice";
    public static final String PUBLIC_SLICE = "public";
    /** System slice and default slice for the suppression limit. */
    public static final String SUPPRESS_SYSTEM_SLICE = "suppressslice";
    public static final String SUPPRESS_SLICE = "suppress";

    private AWSSliceUtil() {
    }

    private static AWSConfig getConfig(ApplicationContext appContext) {
        return AWSConfig.getInstance(new AWSConfigClientLoader(appContext));
    }

    /**
     * The sort (the RANK of a keyword search) that orders hits by title.
     */
    public static String getSortTitle(ApplicationContext appContext) {
        return Sort.Util.getTitleSort(getConfig(appContext));
    }

    /**
     * The search clause that keeps only records shown in the public catalogue.
     */
    public static String getPublicSearch(ApplicationContext appContext) {
        return getFlagSearch(getConfig(appContext), PUBLIC_SYSTEM_SLICE, PUBLIC_SLICE, "y");
    }

    /**
     * The search clause that keeps only records that are not suppressed.
     */
    public static String getSuppressSearch(ApplicationContext appContext) {
        return getFlagSearch(getConfig(appContext), SUPPRESS_SYSTEM_SLICE, SUPPRESS_SLICE, "n");
    }

    /**
     * A clause "slice:value" in the form AWSSearchObj builds for a limit, with the prefix the
     * slice's index puts before its values.
     */
    private static String getFlagSearch(AWSConfig config, String sSystemSlice, String sDefaultSlice, String sValue) {
        String sSlice = sDefaultSlice;
        SliceElement system = config.getSystemSlice(sSystemSlice);
        if (system != null && system.getName() != null && system.getName().length() > 0) {
            sSlice = system.getName();
        }
        String sPrepend = "";
        Slice slice = config.getSlice(sSlice);
        if (slice != null && slice.isValid()) {
            IndexElement index = slice.getIndexElement();
            if (index != null && index.getPrepend() != null) {
                sPrepend = index.getPrepend();
            }
        }
        return sSlice + ":" + sPrepend + sValue;
    }
}
