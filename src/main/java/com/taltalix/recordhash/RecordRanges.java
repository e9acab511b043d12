/*
 * Indexes a list of RecordRange objects by record type and, for multi-unit types, by type plus
 * accounting unit, then answers lookups, offset calculations and range checks from those two
 * multimaps. The constructor fills both maps once, in list order, so the first range stored under
 * a key is the one getBaseRange and getRangeOffset treat as the enclosing range. Whether a type is
 * multi-unit comes from RecordHashUtils, and checkRange also checks the managed types of the
 * current system flavor. Instances come from newInstance, or from a Supplier that rebuilds them
 * from a RecordHashManager.
 */
package com.taltalix.recordhash;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * RecordRanges
 *
 * Convenience class for processing lists of RecordRange objects efficiently.
 * Provides indexed access to types and type-units.
 */
public class RecordRanges {

    /**
     * Every range keyed by its type, in input order; ArrayListMultimap.get returns an empty list
     * for an unknown key, so the lookups below get empty lists rather than null.
     */
    private ArrayListMultimap<RecordType, RecordRange> rangeMap = ArrayListMultimap.create();
    /**
     * Holds only ranges of multi-unit types, keyed by type and accounting unit; other types never
     * appear here.
     */
    private ArrayListMultimap<TypeUnit, RecordRange> typeUnitMap = ArrayListMultimap.create();

    public static RecordRanges newInstance(List<RecordRange> ranges) {
        return new RecordRanges(ranges);
    }

    /**
     * Each get() asks the manager for all ranges again and builds a new index, so nothing is
     * cached between calls.
     */
    public static Supplier<RecordRanges> newSupplier(final RecordHashManager manager) {
        return new Supplier<RecordRanges>() {
            @Override
            public RecordRanges get() {
                return RecordRanges.newInstance(manager.getRecordRanges());
            }
        };
    }

    private RecordRanges(List<RecordRange> ranges) {
        for (RecordRange range: ranges) {
            RecordType recType = range.getRecordType();
            rangeMap.put(recType, range);

            if (recTypeCanBeMultiUnit(recType)) {
                TypeUnit typeUnit = new TypeUnit(recType, range.getAccountingUnitCodeNum());
                typeUnitMap.put(typeUnit, range);
            }
        }
    }

    /**
     * Returns a new mutable EnumSet, so types come back in enum order and changes to the set do
     * not touch the index.
     */
    public Collection<RecordType> getLegalRecordTypes() {
        EnumSet<RecordType> set = EnumSet.noneOf(RecordType.class);
        set.addAll(rangeMap.keySet());
        return set;
    }

    /**
     * Semantic sugar.
     * @see RecordHashUtils
     */
    public boolean recTypeCanBeMultiUnit(RecordType recordType) {
        return RecordHashUtils.recTypeCanBeMultiUnit(recordType);
    };

    /**
     * Example: ranges with units 0, 2 and 5 give 5. A type with a single range gives 0 even if
     * that range's unit is nonzero, as does any type that cannot be multi-unit.
     */
    public int getMaxAcctUnitOf(RecordType recordType) {
        if (!recTypeCanBeMultiUnit(recordType)) {
            return 0;
        }
        int maxUnit = 0;
        List<RecordRange> ranges = getFor(recordType);
        if (ranges != null && ranges.size() > 1) {
            for (RecordRange range: ranges) {
                maxUnit = Math.max(range.getAccountingUnitCodeNum(), maxUnit);
            }
        }
        return maxUnit;
    }

    /**
     * Read-only view of the live list for the type; empty, not null, when the type has no ranges.
     */
    public List<RecordRange> getFor(RecordType recordType) {
        return Collections.unmodifiableList(rangeMap.get(recordType));
    }

    /**
     * @return the ranges known for the type and accounting unit, possibly empty.
     */
    public List<RecordRange> getFor(RecordType recordType, int acctUnit) {
        // For types that cannot be multi-unit, acctUnit is ignored and every range of the type is
        // returned.
        List<RecordRange> list = null;
        if (recTypeCanBeMultiUnit(recordType)) {
            list = typeUnitMap.get(new TypeUnit(recordType, acctUnit));
        } else {
            list = rangeMap.get(recordType);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * @return the base record range, or null if none is known for the type
     */
    public RecordRange getBaseRange(RecordType recordType) {
        // For multi-unit types this is the first unit-0 range; for any other type it is simply the
        // first range stored.
        List<RecordRange> ranges = getFor(recordType, 0);
        return ranges != null && !ranges.isEmpty() ? ranges.get(0) : null;
    }

    /**
     * @return current count of all ranges known for the type and accounting unit.
     */
    public long getCurrentCountSum(RecordType recordType, int acctUnit) {
        List<RecordRange> ranges = getFor(recordType, acctUnit);
        if (ranges == null || ranges.isEmpty()) {
            return 0;
        }
        // The counts are accumulated in a long; with no ranges the result is 0.
        long sum = 0;
        for (RecordRange range: ranges) {
            sum += range.getCurrentCount();
        }
        return sum;
    }

    /**
     * @return a number from 0-base range.max, -1 if record token is not within base and subranges
     */
    public int getRangeOffset(RecordToken recordToken, int acctUnit) {
        // Only tokens whose campus code is null, empty or whitespace pass; any other campus code
        // throws IllegalArgumentException.
        String campusCode = recordToken.getCampusCode();
        Preconditions.checkArgument(
                campusCode == null || campusCode.isEmpty() || campusCode.trim().isEmpty(),
                "%s is virtual", recordToken);

        RecordType recType = recordToken.getRecordType();
        int hash = recordToken.getRecordNumber();
        List<RecordRange> ranges = getFor(recType, acctUnit);

        if (ranges == null || ranges.isEmpty()) {
            return -1;
        }

        // The first range acts as the enclosing range; any later ranges for the same key are
        // treated as subranges in list order.
        RecordRange range = ranges.get(0);
        if (hash < range.getStart() || hash > range.getEnd()) {
            return -1;
        }

        List<RecordRange> subranges = ranges.subList(1, ranges.size());

        int subRangeCnt = subranges.size();
        if (subRangeCnt == 0) {
            // Example: a start of 100 and record number 130 give offset 30.
            return hash - range.getStart();
        }

        // Example with subranges 100-199 and 300-399: record 350 passes the first, adding 199-100
        // = 99, then lands in the second, adding 350-300 = 50 for 149. Record 250 gives -1 because
        // it falls before the second start, and any record past the last subrange's end also gives
        // -1.
        int offs = 0;
        for (int i = 0; i < subRangeCnt; ++i) {
            RecordRange subRange = subranges.get(i);
            if (hash > subRange.getEnd()) {
                // Passing the end of the last subrange means the number lies beyond every
                // subrange.
                offs = i == subRangeCnt - 1 ? -1 : offs + subRange.getEnd() - subRange.getStart();
                continue;
            }

            if (hash == subRange.getStart() && i > 0) {
                offs = -1; // disallow where previous subrange ends is this subrange start
                break;
            }
            if (hash >= subRange.getStart()) {
                offs += hash - subRange.getStart();
            } else {
                offs = -1;
            }
            break;
        }
        return offs;
    }

    /**
     * Normalize an accounting unit.
     */
    public int normalizeAcctUnit(RecordType recType, int actualAcctUnit) {
        // Example: with a maximum unit of 5, unit 7 becomes 5 and unit 3 stays 3; for a type that
        // cannot be multi-unit the maximum is 0, so every positive unit becomes 0.
        int maxAcctUnit = getMaxAcctUnitOf(recType);

        if (actualAcctUnit <= maxAcctUnit) {
            return actualAcctUnit;
        }
        return maxAcctUnit;
    }

    public enum RangeResult {
        RANGE_OK,
        RANGE_MIN,      // below min range
        RANGE_MAX,      // above max rang
        RANGE_BETWEEN;  // between subrange intervals
    }

    /**
     * @return {@link RangeResult#RANGE_OK}, {@link RangeResult#RANGE_BETWEEN} if legal.
     */
    public RangeResult checkRange(RecordToken token) {
        // Multi-unit types need the caller's unit, so only other types default to unit 0 here.
        if (recTypeCanBeMultiUnit(token.getRecordType())) {
            throw new IllegalArgumentException("must explicitly specify acctUnit");
        }
        return checkRange(token, 0);
    }

    /**
     * @param token must be a real (non-virtual) token
     * @param acctUnit acctUnit value
     * @return {@link RangeResult#RANGE_OK}, {@link RangeResult#RANGE_BETWEEN} if legal.
     */
    public RangeResult checkRange(RecordToken token, int acctUnit) {
        if (token.isVirtual()) {
            throw new IllegalArgumentException("must not be a virtual token");
        }
        // Only types managed by the current system flavor are accepted.
        if (!RecordHashUtils.getManagedRecTypes().contains(token.getRecordType())) {
            throw new IllegalArgumentException("not a valid record range type:"+token.getRecordType());
        }

        RecordRange baseRange = getBaseRange(token.getRecordType());
        int hash = token.getRecordNumber();
        // With no base range, every number is reported as above the maximum.
        if (baseRange == null) {
            return RangeResult.RANGE_MAX;
        }
        if (hash < baseRange.getStart()) {
            return RangeResult.RANGE_MIN;
        }
        if (hash > baseRange.getEnd()) {
            return RangeResult.RANGE_MAX;
        }

        List<RecordRange> ranges = getFor(token.getRecordType());
        // With several ranges the number must also fall inside one of the ranges of the given
        // unit; otherwise it lies in a gap and RANGE_BETWEEN is returned.
        if (ranges.size() > 1) {
            RangeResult result = RangeResult.RANGE_BETWEEN;
            for (RecordRange range: ranges) {
                if (range.getAccountingUnitCodeNum() != acctUnit) {
                    continue;
                }
                // A zero-size range of this unit stops the search and leaves the result at
                // RANGE_BETWEEN.
                if (range.getSize() == 0) {
                    break;
                }
                if (hash >= range.getStart() && hash <= range.getEnd()) {
                    result = RangeResult.RANGE_OK;
                    break;
                }
            }
            return result;
        }
        return RangeResult.RANGE_OK;
    }

    /**
     * Composite key for typeUnitMap. hashCode uses only the type, so all units of a type share one
     * hash, while equals also compares the unit; equal keys therefore always hash alike.
     */
    private static class TypeUnit {
        private RecordType recordType;
        private int acctUnit;
        
        public TypeUnit(RecordType recordType, int acctUnit) {
            this.recordType = recordType;
            this.acctUnit = acctUnit;
        }

        @Override
        public int hashCode() {
            return recordType.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof TypeUnit) ) {
                return false;
            }
            TypeUnit other = (TypeUnit)obj;
            if (acctUnit != other.acctUnit) {
                return false;
            }
            if (recordType != other.recordType) {
                return false;
            }
            return true;
        }
    }

}
