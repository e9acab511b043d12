/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

/** The identifier types of the schema, numbered from 1 in schema order. */
public final class IdentifierType {
    private IdentifierType() {
    }

    public static final class Enum {
        private static final String[] NAMES = { "Online_ISSN", "Print_ISSN", "Online_ISBN", "Print_ISBN", "DOI", "Proprietary" };
        private static final Enum[] VALUES = new Enum[NAMES.length];
        static {
            for (int i = 0; i < NAMES.length; i++)
                VALUES[i] = new Enum(NAMES[i], i + 1);
        }

        private final String name;
        private final int intValue;

        private Enum(String name, int intValue) {
            this.name = name;
            this.intValue = intValue;
        }

        /** The type numbered i (1 = Online_ISSN, 2 = Print_ISSN...), or null. */
        public static Enum forInt(int i) {
            return i >= 1 && i <= VALUES.length ? VALUES[i - 1] : null;
        }

        /** The type with that name, or null for a name not in the schema. */
        public static Enum forString(String s) {
            for (Enum e : VALUES) {
                if (e.name.equals(s))
                    return e;
            }
            return null;
        }

        public int intValue() {
            return intValue;
        }

        public String toString() {
            return name;
        }
    }
}
