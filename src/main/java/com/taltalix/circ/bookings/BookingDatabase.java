/*
 * Declares the operations for reading and writing bookings, along with helper types for filtering
 * them and choosing a storage backend. Criteria, built through its Builder, holds optional from
 * and to DateRanges and a location list with an exclude flag. DateRange tests timestamp strings by
 * lexicographic comparison. Utils.openDatabase prefers a named-statement executor for "bookings"
 * from the GenericSqlManager bean and falls back to a direct MySQL connection.
 */
package com.taltalix.circ.bookings;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.taltalix.MySQLConnect;
import com.taltalix.gensql.GenericSqlManager;
import com.taltalix.gensql.NamedStatementExecutor;
import com.taltalix.millennium_ws_client.BeanLoader;

public interface BookingDatabase {

    public static class DateRange {
        private final String end;
        private final String start;

        public DateRange(String start, String end) {
            this.start = start;
            this.end = end;
        }

        public Optional<String> end() {
            return Optional.fromNullable(end);
        }

        public Optional<String> start() {
            return Optional.fromNullable(start);
        }

        /**
         * Bounds are inclusive and a null bound is open. A timestamp ending in "04:00:00" is
         * compared only on its first 10 characters against the first 10 of each bound, so a start
         * at 09:00 on the same day still contains it, while a full comparison would not. Any other
         * timestamp is compared whole, so all values must share one fixed-width format for the
         * string order to match time order.
         */
        public boolean contains(String timestamp) {
            if (timestamp.endsWith("04:00:00")) {
                String date = timestamp.substring(0, 10);
                return (start == null || start.substring(0, 10).compareTo(date) <= 0) && (end == null || end.substring(0, 10).compareTo(date) >= 0);
            } else {
                return (start == null || start.compareTo(timestamp) <= 0) && (end == null || end.compareTo(timestamp) >= 0);
            }
        }
    }

    public static class Criteria {
        public static class Builder {
            /**
             * A range never set stays null, and the Criteria then reports it as an absent
             * Optional.
             */
            private DateRange fromRange, toRange;
            private ImmutableList.Builder<String> locationsBuilder = ImmutableList.builder();
            private boolean excludeLocations;

            public Builder excludingLocations(boolean b) {
                excludeLocations = b;
                return this;
            }

            public Builder fromDateWithin(DateRange range) {
                this.fromRange = range;
                return this;
            }

            public Builder toDateWithin(DateRange range) {
                this.toRange = range;
                return this;
            }

            public Criteria build() {
                return new Criteria(this);
            }

            public Builder withLocation(String location) {
                this.locationsBuilder.add(location);
                return this;
            }
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Has no date ranges, no locations and excludeLocations false.
         */
        public static final Criteria EMPTY = builder().build();

        private final DateRange fromRange, toRange;
        private final Iterable<String> locations;
        private final boolean excludeLocations;

        private Criteria(Builder builder) {
            // Locations added to the Builder after build() are not seen by this Criteria, because
            // the list is built here.
            this.locations = builder.locationsBuilder.build();
            this.excludeLocations = builder.excludeLocations;
            this.fromRange = builder.fromRange;
            this.toRange = builder.toRange;
        }

        public Iterable<String> locations() {
            return locations;
        }

        public boolean excludeLocations() {
            return excludeLocations;
        }

        public Optional<DateRange> fromRange() {
            return Optional.fromNullable(fromRange);
        }

        public Optional<DateRange> toRange() {
            return Optional.fromNullable(toRange);
        }
    }

    public static class Utils {
        /**
         * A null or short string is returned as is, while "abcdef" with len 3 gives "abc".
         */
        public static String truncate(String s, int len) {
            return s == null || s.length() <= len ? s : s.substring(0, len);
        }

        /**
         * Mode 1 uses only the from timestamp and mode 2 uses only the to timestamp. Mode 3 tries
         * from first and then to. A timestamp is returned only if range contains it, so any other
         * mode, or no match, gives null. For modes 1 to 3, range must not be null.
         */
        public static String displayDateFor(int mode, DateRange range, String fromTimestamp, String toTimestamp) {
            String displayDate = null;
            switch (mode) {
                case 1:
                    if (range.contains(fromTimestamp))
                        displayDate = fromTimestamp;
                    break;
                case 2:
                    if (range.contains(toTimestamp))
                        displayDate = toTimestamp;
                    break;
                case 3:
                    if (range.contains(fromTimestamp)) {
                        displayDate = fromTimestamp;
                    } else if (range.contains(toTimestamp)) {
                        displayDate = toTimestamp;
                    }
                    break;
            }
            return displayDate;
        }

        public static Optional<BookingDatabase> openDatabase() {
            BookingDatabase database = null;
            // When the manager supplies an executor, the MySQL path is never tried.
            Optional<NamedStatementExecutor> ifStatementExecutor = BeanLoader.loadBean(GenericSqlManager.class).executorForDatabase("bookings");
            if (ifStatementExecutor.isPresent()) {
                database = new GenericBookingDatabase(ifStatementExecutor.get());
            } else {
                MySQLConnect connect = new MySQLConnect("bookings");
                // Both checks must hold, or no database is created.
                if (connect.openDatabase() && connect.getConnection() != null) {
                    database = new MysqlBookingDatabase(connect);
                }
            }
            // Absent when there is no executor and the MySQL connection could not be opened.
            return Optional.fromNullable(database);
        }
    }

    int count();

    Iterable<BookingRecord> list(int start, int max);

    Iterable<BookingRecord> listBookingsForItem(int i_iItemRecNum);

    Iterable<BookingRecord> listBookingsForPatron(int patronRecNum);

    Iterable<String> listEventNamesForPatron(int patronRecNum);

    void insertBookings(int mode, DateRange range, Iterable<BookingRecord> bookings);

    void close();

    void createScratchTable();
    
    void populateScratchTable(Criteria criteria);

    void updateDisplayDates(int mode, DateRange range);
}
