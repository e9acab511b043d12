package com.taltalix.circ;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

/**
 * A named fines-import, with the counts of entries that matched, were not found,
 * or matched multiple records.
 */
public class FinesImport {

    /**
     * An absent name means the builder's name was null.
     */
    private final Optional<String> name;
    private final int matches;
    private final int notFound;
    private final int multiple;
    
    private FinesImport(final Builder it) {
        this.name = Optional.fromNullable(it.name);
        this.matches = it.matches;
        this.notFound = it.notFound;
        this.multiple = it.multiple;
    }

    public Optional<String> name() {
        return name;
    }
    
    public int matches() {
        return matches;
    }
    
    public int notFound() {
        return notFound;
    }
    
    public int multiple() {
        return multiple;
    }
    
    /**
     * Hashes the same four fields that equals compares, so equal imports share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.name, this.matches, this.notFound, this.multiple);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof FinesImport) {
            final FinesImport it = (FinesImport) obj;
            // The int fields are autoboxed for Objects.equal, which compares them by value.
            return Objects.equal(this.name, it.name)
                    && Objects.equal(this.matches, it.matches)
                    && Objects.equal(this.notFound, it.notFound)
                    && Objects.equal(this.multiple, it.multiple);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this.getClass())
            .add("name",        this.name())
            .add("matches",     this.matches())
            .add("notFound",    this.notFound())
            .add("multiple",    this.multiple())
            .toString();
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Counts default to zero and the name to null, which becomes an absent Optional when built.
     */
    public static class Builder {
        private String name;
        private int matches;
        private int notFound;
        private int multiple;
        
        public Builder named(final String it) {
            this.name = it;
            return this;
        }
        
        public Builder withMatches(final int it) {
            this.matches = it;
            return this;
        }
        
        public Builder withNotFound(final int it) {
            this.notFound = it;
            return this;
        }
        
        public Builder withMultiple(final int it) {
            this.multiple = it;
            return this;
        }
        
        public FinesImport build() {
            return new FinesImport(this);
        }
    }
    
    /**
     * A single fines-import entry, as parsed from one line by {@link FinesImport#toEntry}.
     */
    public static class Entry {
        /**
         * The key used to match the entry to a record.
         */
        private final String matchKey;
        private final BigDecimal amount;
        private final String reason;
        private final Optional<String> location;
        private final Optional<Integer> statGroup;
        /**
         * The constructor is private, so only code inside FinesImport can create entries.
         */
        private Entry(
                final String it,
                final BigDecimal amt,
                final String rsn,
                final String loc,
                final Integer stg) {
            this.matchKey = it;
            this.amount = amt;
            this.reason = rsn;
            this.location = Optional.fromNullable(loc);
            this.statGroup = Optional.fromNullable(stg);
        }
        public String matchKey() {
            return this.matchKey;
        }                
        public BigDecimal amount() {
            return this.amount;
        }
        public String reason() {
            return this.reason;
        }
        public Optional<String> location() {
            return this.location;
        }
        public Optional<Integer> statGroup() {
            return this.statGroup;
        }
    }

    /**
     * an import entry is a colon-delimited sequence of strings, in the following order:
     * <ul>
     * <li> match key </li>
     * <li> amount: BigDecimal format </li>
     * <li> reason </li>
     * <li> location: optional, empty means none </li>
     * <li> stat-gr-id: integer index for stat group </li>
     * </ul>
     *
     * location and stat group are read only when both are present.
     *
     * transform each string into an optional{entry, skipped-line}
     */
    public static final Function<String, Optional<Entry>> toEntry = new Function<String, Optional<Entry>>() {
        /** splits lines into chunks */
        private final Splitter splitter = Splitter.on(':');
        /** is: split line => maybe entry */
        @Override
        public Optional<Entry> apply(final String line) {
            // Splitter keeps empty chunks, so "K1::" gives three chunks and an empty amount.
            final List<String> chunks = Lists.newArrayList(splitter.split(line));
            final int nchunks = chunks.size();
            // Requires at least three chunks. "K1:5" and a blank line both return absent.
            if (nchunks <= 2) {
                // too short a line, without at least a key, an amount and a reason
                return Optional.<Entry>absent();
            } else {
                // so at least key + amount + reason
                final String matchKey = chunks.get(0);
                BigDecimal amt = null;
                try {
                    // An empty or non-numeric amount throws here and leaves amt null. The line is
                    // then dropped.
                    amt = new BigDecimal(chunks.get(1));
                } catch (final NumberFormatException ill) {
                    // invalid formatting; signal illegal fine amount
                }
                final String reason = chunks.get(2);
                String loc = null;
                Integer stg = null;
                // Location and stat group are read only when five or more chunks exist.
                // "K1:5:lost:MAIN" keeps no location, and any chunks beyond the fifth are ignored.
                if (nchunks > 4) {
                    // the optional stuff; even if illegal formatting, keep moving
                    loc = chunks.get(3);
                    try {
                        // A bad stat group only leaves statGroup absent; the entry itself is kept.
                        stg = Integer.parseInt(chunks.get(4));
                    } catch (final NumberFormatException ill) {
                        // skip,
                    }
                }
                if (amt != null) {
                    // An empty location becomes absent, so "K1:5:lost::3" yields no location and
                    // stat group 3.
                    return Optional.of(new Entry(matchKey, amt, reason, Strings.emptyToNull(loc), stg));
                } else {
                    return Optional.<Entry>absent();
                }
            }
        }
    };
    
    /**
     * transform input lines into fines-import entries
     */
    public static final Function<Iterable<String>, Iterable<Entry>> linesToEntries = new Function<Iterable<String>, Iterable<Entry>>() {
        /** is: text-lines => import-entries */
        @Override
        public Iterable<Entry> apply(final Iterable<String> lines) {
            // The result is a lazy view, so each iteration parses the lines again. Lines that fail
            // to parse are silently dropped and not counted.
            return Iterables.transform(
                    Iterables.filter(
                            Iterables.transform(lines, toEntry),
                            new Predicate<Optional<Entry>>() {
                                @Override
                                public boolean apply(final Optional<Entry> it) {
                                    return it.isPresent();
                                }
                            }),
                    new Function<Optional<Entry>, Entry>() {
                        @Override
                        public Entry apply(final Optional<Entry> it) {
                            return it.get();
                        }
                    });
        }
    };
}
