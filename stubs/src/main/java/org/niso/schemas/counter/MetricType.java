/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.util.HashMap;
import java.util.Map;

/** The metric types (ft_total, ft_html, ft_pdf...), one Enum per name. */
public final class MetricType {
    private MetricType() {
    }

    public static final Enum FT_TOTAL = Enum.forString("ft_total");

    public static final class Enum {
        private static final Map<String, Enum> VALUES = new HashMap<String, Enum>();

        private final String name;

        private Enum(String name) {
            this.name = name;
        }

        public static synchronized Enum forString(String s) {
            if (s == null)
                return null;
            Enum e = VALUES.get(s);
            if (e == null) {
                e = new Enum(s);
                VALUES.put(s, e);
            }
            return e;
        }

        public String toString() {
            return name;
        }
    }
}
