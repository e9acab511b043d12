/*
 * Describes record types for the client: an implementation lists the available types, resolves a
 * type by id and gives per-type display details through Info. The static Utils methods look up the
 * current implementation from the context's resource lookup on every call and delegate to it, so
 * they reflect whatever resource the lookup returns at that moment.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.util.Collection;

public interface RecordTypeResource {
    public Collection getAvailableTypes();

    public RecordType getRecordType(String id) throws RecordType.UnknownRecordType;

    public Info getInfo(RecordType recType);

    /**
     * Per-type display data: a one-character tag, a standard flag, and plain and raw forms of both
     * the regular and the title text.
     */
    public static interface Info {
        public char getTag();

        public boolean isStandard();

        public String getDisplay();

        public String getRawDisplay();

        public String getTitleDisplay();

        public String getRawTitleDisplay();
    }


    /**
     * Static helpers only; the private constructor prevents instances.
     */
    static final class Utils {
        private Utils() {
        }

        public static Collection getAvailableTypes(ApplicationContext context) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            return resource.getAvailableTypes();
        }

        public static RecordType getRecordType(ApplicationContext context,
                                               String id) throws
            RecordType.UnknownRecordType {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            return resource.getRecordType(id);
        }

        /**
         * Each per-type getter below repeats the same lookup, fetches the Info for recType and
         * returns one field; nothing is kept between calls.
         */
        public static char getTag(ApplicationContext context,
                                  RecordType recType) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.getTag();
        }

        public static boolean isStandard(ApplicationContext context,
                                         RecordType recType) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.isStandard();
        }

        /**
         * True for FUND, ROUTING and OLD_FUND whatever the context; VENDOR counts only when the
         * resource reports it as not standard, and that is the only case that consults the
         * resource. Null or any other type gives false, and so does VENDOR when isStandard is
         * true.
         */
        public static boolean isNDX(ApplicationContext context, RecordType recType) {
            if (recType != null) {
                if (recType == RecordType.FUND ||
                    recType == RecordType.ROUTING ||
                    recType == RecordType.OLD_FUND) {
                    return true;
                } else if (recType == RecordType.VENDOR) {
                    return !isStandard(context, recType);
                }
            }
            return false;
        }

        public static String getDisplay(ApplicationContext context,
                                        RecordType recType) {

            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.getDisplay();
        }

        public static String getRawDisplay(ApplicationContext context,
                                           RecordType recType) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.getRawDisplay();
        }

        public static String getTitleDisplay(ApplicationContext context,
                                             RecordType recType) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.getTitleDisplay();
        }

        public static String getRawTitleDisplay(ApplicationContext context,
                                                RecordType recType) {
            RecordTypeResource resource = context.getResourceLookup().
                getRecordTypeResource();
            Info info = resource.getInfo(recType);
            return info.getRawTitleDisplay();
        }
    }
}
