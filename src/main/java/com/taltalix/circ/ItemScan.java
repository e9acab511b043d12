/*
 * Carries the values of one item scan as an immutable object filled in through its nested Builder,
 * whose chainable setters may be called in any order before build copies their current values.
 * Accessors wrap each nullable field except the item key in a Guava Optional, and equals and
 * hashCode compare all seven fields, so scans with the same values match.
 */
package com.taltalix.circ;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

/**
 * Holds values comprising an item scan.
 *
 */
public class ItemScan {

    private final RecordKey itemKey;
    private final String login;
    private final String location;
    private final String fromLocation;
    private final String toLocation;
    private final Boolean forHold;
    private final String machineLocation;

    private ItemScan(final Builder builder) {
        itemKey = builder.itemKey;
        login = builder.login;
        location = builder.location;
        fromLocation = builder.fromLocation;
        toLocation = builder.toLocation;
        // The builder's flag is primitive and defaults to false, so with a destination the value
        // is always present: toLocation("A") alone gives Optional.of(false). Without a destination
        // the flag is dropped even if forHold(true) was called, and forHold() returns
        // Optional.absent().
        forHold = (builder.toLocation != null) ? Boolean.valueOf(builder.forHold) : null; // only set when there is a destination
        machineLocation = builder.machineLocation;
    }

    /**
     * Returned as stored, not wrapped, so it is null when forItem was never called.
     */
    public RecordKey itemKey() {
        return itemKey;
    }

    public Optional<String> login() {
        return Optional.fromNullable(login);
    }

    public Optional<String> location() {
        return Optional.fromNullable(location);
    }

    public Optional<String> fromLocation() {
        return Optional.fromNullable(fromLocation);
    }

    public Optional<String> toLocation() {
        return Optional.fromNullable(toLocation);
    }

    public Optional<Boolean> forHold() {
        return Optional.fromNullable(forHold);
    }

    public Optional<String> machineLocation() {
        return Optional.fromNullable(machineLocation);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ItemScan) {
            final ItemScan that = (ItemScan) obj;
            // Guava Objects.equal treats two nulls as equal; since forHold is already null
            // whenever toLocation is, two scans without a destination match whatever flag was
            // passed to the builder.
            return Objects.equal(itemKey,           that.itemKey)
                && Objects.equal(login,             that.login)
                && Objects.equal(location,          that.location)
                && Objects.equal(fromLocation,      that.fromLocation)
                && Objects.equal(toLocation,        that.toLocation)
                && Objects.equal(forHold,           that.forHold)
                && Objects.equal(machineLocation,   that.machineLocation);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal scans get equal hash codes.
        return Objects.hashCode(itemKey, login, location, fromLocation, toLocation, forHold, machineLocation);
    }

    public static class Builder {

        private RecordKey itemKey;
        private String login;
        private String location;
        private String fromLocation;
        private String toLocation;
        /**
         * Primitive, unlike the built field; the constructor turns it into null or a Boolean
         * depending on toLocation.
         */
        private boolean forHold;
        private String machineLocation;

        public Builder forItem(final RecordKey itemKey) {
            this.itemKey = itemKey;
            return this;
        }

        public Builder byLogin(final String login) {
            this.login = login;
            return this;
        }

        public Builder atLocation(final String location) {
            this.location = location;
            return this;
        }

        public Builder fromLocation(final String fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }

        public Builder toLocation(final String toLocation) {
            this.toLocation = toLocation;
            return this;
        }

        public Builder forHold(final boolean forHold) {
            this.forHold = forHold;
            return this;
        }

        public Builder atMachineLocation(final String machineLocation) {
            this.machineLocation = machineLocation;
            return this;
        }

        /**
         * Each call makes a new scan from the builder's present values, so one builder can yield
         * several scans, and later setter calls leave scans already built unchanged.
         */
        public ItemScan build() {
            return new ItemScan(this);
        }

    }

}
