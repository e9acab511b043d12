/*
 * Contract for translating string keys and formatting keyed strings with arguments; Utils fetches
 * the current implementation from the context's resource lookup on each call and delegates to it.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;

public interface StringsResource {
    public String translate(String key);
    public String format(String formatKey, Object[] args);

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    static final class Utils {
        private Utils() {
        }

    public static String translate(ApplicationContext context, String key) {
            StringsResource resource = context.getResourceLookup().
                getStringsResource();
            return resource.translate(key);
        }

        public static String format(ApplicationContext context,
                                    String formatKey, Object[] args) {
            StringsResource resource = context.getResourceLookup().
                getStringsResource();
            return resource.format(formatKey, args);
        }
    }
}
