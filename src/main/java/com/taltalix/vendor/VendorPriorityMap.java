package com.taltalix.vendor;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Defines a mapping of codes to priorities for certain vendors.
 */
public interface VendorPriorityMap {
    /**
     * The code of the vendor mapped.
     * @return the vendor code of the vendor mapped.
     */
    String vendorCode();

    /**
     * The priority for the given code.
     * @param code the code to find the priority for.
     * @return the priority for the given code.
     */
    Optional<Character> priorityFor(char code);

    /**
     * The codes mapped by this priority map.
     * @return the codes mapped by this priority map.
     */
    Iterable<Character> mappedCodes();

    /**
     * A builder that builds vendor priority maps.
     */
    public static class Builder {
        /**
         * This is mutable state. build copies the map, so the builder can keep changing or be
         * reused without altering maps already built.
         */
        private String vendorCode;
        private Map<Character, Character> map = Maps.newHashMap();

        public Builder forVendor(String vendorCode) {
            this.vendorCode = vendorCode;
            return this;
        }

        /**
         * Mapping the same code twice keeps only the last priority given.
         */
        public Builder mappingCodeToPriority(
                char code,
                char priority) {
            this.map.put(code, priority);
            return this;
        }

        /**
         * Throws IllegalArgumentException when no vendor code, or only whitespace, was set.
         */
        public VendorPriorityMap build() {
            return new VendorPriorityMap.Impl(vendorCode, this.map);
        }
    }

    /**
     * The implementation of the vendor priority map.
     */
    static class Impl implements VendorPriorityMap {
        private final String vendorCode;
        private final Map<Character, Character> map;

        /**
         * The vendor code is stored trimmed, so " A1 " and "A1" build equal maps. The map is
         * copied into an immutable one, so an instance never changes after construction.
         */
        private Impl(String vendorCode, Map<Character, Character> map) {
            Preconditions.checkArgument(!Strings.nullToEmpty(vendorCode).trim().isEmpty(),
                    "vendor code must be specified");
            Preconditions.checkNotNull(map, "map must be specified");

            this.vendorCode = vendorCode.trim();
            this.map = ImmutableMap.copyOf(map);
        }

        @Override
        public String vendorCode() {
            return vendorCode;
        }

        @Override
        public Optional<Character> priorityFor(char code) {
            // Absent when the code has no mapping.
            return Optional.fromNullable(map.get(code));
        }

        @Override
        public Iterable<Character> mappedCodes() {
            // This is the key set of an immutable map, so it cannot be used to remove mappings.
            return map.keySet();
        }

        /**
         * Uses the same two fields as equals, which keeps hashing consistent with equality.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(vendorCode, map);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            // Only other Impl instances can be equal. A different VendorPriorityMap implementation
            // with the same content is not equal.
            if (obj instanceof VendorPriorityMap.Impl) {
                VendorPriorityMap.Impl that = (VendorPriorityMap.Impl)obj;
                return Objects.equal(this.vendorCode, that.vendorCode)
                        && Objects.equal(this.map, that.map);
            } else {
                return false;
            }
        }
    }
}
