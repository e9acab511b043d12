/*
 * Describes a named pile of records with an optional description. Immutable instances come from a
 * chained builder whose build returns an anonymous implementation.
 */
package com.taltalix.record2;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

public interface RecordPile {

    public String name();

    /**
     * Absent when the pile has no description.
     */
    public Optional<String> description();

    /**
     * Builds an immutable pile, e.g. from its marshalled form. A null description becomes absent.
     */
    public static class Builder {
        private String name;
        private String description;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public RecordPile build() {
            // Capturing the fields into finals fixes the returned pile, so later calls on this
            // builder, or further builds from it, never change piles already built; a null name is
            // kept as is.
            final String pileName = name;
            final Optional<String> pileDescription = Optional.fromNullable(description);
            return new RecordPile() {
                @Override
                public String name() {
                    return pileName;
                }

                @Override
                public Optional<String> description() {
                    return pileDescription;
                }

                @Override
                public String toString() {
                    // Prints the description in its Optional wrapper rather than as the bare
                    // string, so an absent one is shown as absent.
                    return Objects.toStringHelper(RecordPile.class)
                        .add("name", pileName)
                        .add("description", pileDescription)
                        .toString();
                }
            };
        }
    }
}
