/*
 * Describes a block of record numbers for one record type and accounting unit: its start, last and
 * maximum numbers, its size, and its current and deleted counts. Values go into the nested Builder
 * one by one, or all at once from another range through copyOf, and build hands them to the
 * immutable Impl. The end number is derived rather than stored.
 */
package com.taltalix.record2;

public interface RecordRange {

    public RecordType getRecordType();

    public String getRectypeCode();

    public int getAccountingUnitCodeNum();

    public int getStart();

    public int getLast();

    public int getMax();

    public int getSize();

    public int getEnd();

    public int getCurrentCount();

    public int getDeletedCount();

    /**
     * Unset fields default to zero and a null record type; build checks nothing, so a range
     * without a type fails only later, when its code is requested.
     */
    public static class Builder {

        private RecordType recordType;
        private int accountingUnit;
        private int start;
        private int last;
        private int max;
        private int size;
        private int current;
        private int deleted;

        public Builder forRecordType(RecordType recordType) {
            this.recordType = recordType;
            return this;
        }

        public Builder forAccountingUnit(int accountingUnit) {
            this.accountingUnit = accountingUnit;
            return this;
        }

        public Builder withStart(int start) {
            this.start = start;
            return this;
        }

        public Builder withLast(int last) {
            this.last = last;
            return this;
        }

        public Builder withMaximum(int max) {
            this.max = max;
            return this;
        }

        public Builder withSize(int size) {
            this.size = size;
            return this;
        }

        public Builder withCurrentCount(int current) {
            this.current = current;
            return this;
        }

        public Builder withDeletedCount(int deleted) {
            this.deleted = deleted;
            return this;
        }

        /**
         * Overwrites every field, so call it before the with methods that should override it; for
         * example, copyOf(r).withCurrentCount(7) keeps everything from r except the current count.
         */
        public Builder copyOf(RecordRange other) {
            this.recordType = other.getRecordType();
            this.accountingUnit = other.getAccountingUnitCodeNum();
            this.start = other.getStart();
            this.last = other.getLast();
            this.max = other.getMax();
            this.size = other.getSize();
            this.current = other.getCurrentCount();
            this.deleted = other.getDeletedCount();
            return this;
        }

        public RecordRange build() {
            // Each call makes a new Impl from the current values, so one builder can yield several
            // ranges.
            return new Impl(recordType, accountingUnit, start, last, max, size, current, deleted);
        }
    }

    static class Impl implements RecordRange {

        private final RecordType recordType;
        private final int accountingUnit;
        private final int start;
        private final int last;
        private final int max;
        private final int size;
        private final int current;
        private final int deleted;

        private Impl(RecordType recordType, int accountingUnit, int start, int last, int max, int size, int current, int deleted) {
            this.recordType = recordType;
            this.accountingUnit = accountingUnit;
            this.start = start;
            this.last = last;
            this.max = max;
            this.size = size;
            this.current = current;
            this.deleted = deleted;
        }

        public RecordType getRecordType() {
            return recordType;
        }

        public String getRectypeCode() {
            // Throws a NullPointerException when the range was built without a record type.
            return recordType.getCodeStr();
        }

        public int getAccountingUnitCodeNum() {
            return accountingUnit;
        }

        public int getStart() {
            return start;
        }

        public int getLast() {
            return last;
        }

        public int getMax() {
            return max;
        }

        public int getSize() {
            return size;
        }

        public int getEnd() {
            // Inclusive last number of the block: start 1000 and size 500 give 1000 + 500 - 1 =
            // 1499, and a size of zero gives start - 1.
            return start + size - 1;
        }

        public int getCurrentCount() {
            return current;
        }

        public int getDeletedCount() {
            return deleted;
        }

        public String toString() {
            // Only the type and accounting unit are printed, so ranges that differ only in numbers
            // or counts look alike here.
            return getClass() + "[recType=" + getRecordType() + ", unit=" + accountingUnit + ']';
        }
    }

}
