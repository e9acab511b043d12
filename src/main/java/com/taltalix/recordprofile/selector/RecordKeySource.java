package com.taltalix.recordprofile.selector;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Map;

/**
 * Wraps a collection of {@link RecordKey}s and related metadata.
 */
public class RecordKeySource {

    /**
     * Both arguments are stored as given. The builder passes an immutable list and a copy of its
     * map.
     */
    private final Collection<RecordKey> recordKeys;
    private final Map<RecordKey, Character> marcTypesByKey;

    public RecordKeySource(Collection<RecordKey> recordKeys, Map<RecordKey, Character> marcTypesByKey) {
        this.recordKeys = recordKeys;
        this.marcTypesByKey = marcTypesByKey;
    }

    public Collection<RecordKey> recordKeys() {
        return this.recordKeys;
    }

    /**
     * Absent when the key has no entry or was mapped to null.
     */
    public Optional<Character> marcTypeFor(RecordKey recordKey) {
        return Optional.fromNullable(this.marcTypesByKey.get(recordKey));
    }

    @Override
    public int hashCode() {
        // Only recordKeys is hashed, while equals also compares the map. Equal objects still share
        // a hash; keep recordKeys in both methods.
        return Objects.hashCode(recordKeys);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof RecordKeySource) {
            final RecordKeySource that = (RecordKeySource) obj;
            return Objects.equal(this.recordKeys(), that.recordKeys()) &&
                    Objects.equal(this.marcTypesByKey, that.marcTypesByKey);
        }
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private ImmutableList.Builder<RecordKey> recordKeysBuilder = ImmutableList.builder();
        private Map<RecordKey, Character> marcTypesByKey = Maps.newHashMap();

        /**
         * Repeated calls append in order and keep duplicates.
         */
        public Builder forRecordKeys(Iterable<RecordKey> ks) {
            recordKeysBuilder.addAll(ks);
            return this;
        }

        /**
         * A later call for the same key replaces its type. The key need not be among the record
         * keys.
         */
        public Builder withMarcType(RecordKey recordKey, Character marcType) {
            marcTypesByKey.put(recordKey, marcType);
            return this;
        }

        public RecordKeySource build() {
            // The built source gets its own copy of the map, so later withMarcType calls do not
            // change it.
            return new RecordKeySource(recordKeysBuilder.build(), Maps.newHashMap(marcTypesByKey));
        }
    }
}
