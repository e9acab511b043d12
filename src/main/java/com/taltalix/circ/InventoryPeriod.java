package com.taltalix.circ;

import java.time.LocalDate;
import java.util.Optional;

/**
 * Represents a period of time between which items at a particular location should be considered
 * to be "inventoried".
 *
 */
public class InventoryPeriod {

    /**
     * May be null when forPortloca was never called or was given null.
     */
    private final Integer portloca;
    private final LocalDate start;
    private final LocalDate end;

    /**
     * Values are copied as set on the builder and never checked, so any of them may be null and
     * start may fall after end.
     */
    private InventoryPeriod(final Builder builder) {
        portloca = builder.portloca;
        start = builder.start;
        end = builder.end;
    }

    /**
     * @return portloca (can be null)
     */
    public Integer portloca() {
        return portloca;
    }

    /**
     * @return optional start; null represented by Optional.empty
     */
    public Optional<LocalDate> start() {
        return Optional.ofNullable(start);
    }

    /**
     * @return optional end; null represented by Optional.empty
     */
    public Optional<LocalDate> end() {
        return Optional.ofNullable(end);
    }

    /**
     * @param date (tested to see if it is between start/end; a missing start or end is treated as unbounded)
     * @return true if the date is on or is after the start date and on or before the end date
     */
    public boolean includes(final LocalDate date) {
        // An absent bound yields false here, so it never excludes a date. Both bounds are
        // inclusive: a date equal to start or end is included.
        if (start().map((x) -> x.isAfter(date)).orElse(false)) {
            return false;
        } else if (end().map((x) -> x.isBefore(date)).orElse(false)) {
            return false;
        }

        // Also reached when both bounds are absent, so such a period includes every date. If start
        // is after end, no date reaches this line.
        return true;
    }

    public static class Builder {

        private Integer portloca;
        private LocalDate start;
        private LocalDate end;

        public Builder forPortloca(final Integer num) {
            portloca = num;
            return this;
        }

        public Builder startingAt(final LocalDate start) {
            this.start = start;
            return this;
        }

        public Builder endingAt(final LocalDate end) {
            this.end = end;
            return this;
        }

        public InventoryPeriod build() {
            return new InventoryPeriod(this);
        }

    }

}
