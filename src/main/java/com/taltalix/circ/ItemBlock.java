package com.taltalix.circ;

import java.util.Optional;

/**
 * Represents an item block: a block type, the key it applies to and its limit.
 *
 */
public class ItemBlock {

    public static enum Type {
        ITEM_LOC("itemloc"),
        ITEM_PORTLOCA("itemportloca"),
        ITEM_TYPE("itemtype");

        private final String id;

        /**
         * @param id the type ID
         * @return Optional type for the ID (if found)
         */
        public static Optional<Type> forId(final String id) {
            // Linear search over the constants. A null or unknown id matches nothing and gives
            // Optional.empty instead of throwing.
            Type found = null;

            for (final Type t : values()) {
                if (t.id().equals(id)) {
                    found = t;
                    break;
                }
            }

            return Optional.ofNullable(found);
        }

        private Type(final String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

    } // Type

    private final Type type;
    private final String key;
    private final int limit;

    /**
     * Nothing is validated: type and key may be null and limit may be any int.
     */
    public ItemBlock(final Type type, final String key, final int limit) {
        this.type = type;
        this.key = key;
        this.limit = limit;
    }

    public Type type() {
        return type;
    }

    public String key() {
        return key;
    }

    public int limit() {
        return limit;
    }

}
