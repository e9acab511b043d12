/*
 * Keeps bookings in a scratch table owned by this instance and reads them back, running every
 * query and update as a named statement through the NamedStatementExecutor. createScratchTable
 * must run before count, list, insertBookings, populateScratchTable or updateDisplayDates, because
 * each passes the stored table name as the "scratch_table" parameter, and close deletes that table
 * again. Rows arrive either one at a time from BookingRecord objects, tagged with a display date
 * from BookingDatabase.Utils.displayDateFor, or in bulk through a boolean query built from
 * Criteria. The item, patron and event-name lookups use statements that take no scratch table.
 */
package com.taltalix.circ.bookings;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.BooleanExpression;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.gensql.NamedStatementExecutor;
import com.taltalix.gensql.Parameters;
import com.taltalix.gensql.ResultSet;
import com.taltalix.record2.RecordType;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic {@link BookingDatabase} implementation that keeps bookings in a
 * scratch table and accesses it through named SQL statements.
 */
class GenericBookingDatabase implements BookingDatabase {
    private final NamedStatementExecutor statementExecutor;
    /**
     * Null until createScratchTable stores the name the executor generated; before that, the
     * scratch-table methods pass null as the table parameter.
     */
    private String scratchTableName;

    GenericBookingDatabase(NamedStatementExecutor statementExecutor) {
        this.statementExecutor = statementExecutor;
    }

    @Override
    public void close() {
        // Skips the delete when no scratch table was ever created.
        if (scratchTableName != null) {
            statementExecutor.deleteScratchTable(scratchTableName);
        }
    }

    @Override
    public int count() {
        ResultSet rset = statementExecutor.executeQuery("countScratchTable",
                Parameters.of("scratch_table", scratchTableName));
        // No row means a count of 0; a null column also falls back to 0, and the cast expects a
        // numeric column value.
        if (rset.first()) {
            return ((Number) rset.get(0).or(0)).intValue();
        } else {
            return 0;
        }
    }

    @Override
    public void createScratchTable() {
        // Deletes the previous table before creating a new one, so the old name is not lost while
        // its table still exists.
        if (scratchTableName != null) {
            statementExecutor.deleteScratchTable(scratchTableName);
        }
        scratchTableName = statementExecutor.createScratchTable("createScratchTable");
    }

    @Override
    public void insertBookings(int mode, BookingDatabase.DateRange dateRange,
            Iterable<BookingRecord> bookings) {
        for (BookingRecord booking : bookings) {
            // A null display date means the booking falls outside what mode and dateRange select,
            // and it is skipped without any insert.
            String displayDate = BookingDatabase.Utils.displayDateFor(mode, dateRange,
                    booking.get_mdtBookingFrom().toSQLTimestamp(),
                    booking.get_mdtBookingTo().toSQLTimestamp());
            if (displayDate != null) {
                // emptyToNull turns an empty timestamp string into a SQL NULL, so an unset date is
                // not stored as ''.
                Parameters.Builder paramsBuilder =
                        Parameters.builder()
                                .add("scratch_table", scratchTableName)
                                .add("patron_recnum", booking.get_iPatronRecNum())
                                .add("item_recnum", booking.get_iItemRecNum())
                                .add("date_booking_made",
                                        Strings.emptyToNull(booking.get_mdtBookingMade().toSQLTimestamp()))
                                .add("date_booking_from",
                                        Strings.emptyToNull(booking.get_mdtBookingFrom().toSQLTimestamp()))
                                .add("date_booking_to",
                                        Strings.emptyToNull(booking.get_mdtBookingTo().toSQLTimestamp()))
                                .add("date_prepped_from",
                                        Strings.emptyToNull(booking.get_mdtPreppedFrom().toSQLTimestamp()))
                                .add("date_prepped_to",
                                        Strings.emptyToNull(booking.get_mdtPreppedTo().toSQLTimestamp()))
                                .add("prep_period", booking.get_iPrepPeriod())
                                .add("item_location", booking.get_sItemLocation())
                                .add("delivery_type", booking.get_eDeliveryType())
                                .add("delivery_loc", booking.get_sDeliveryLoc())
                                .add("booking_note", booking.get_sBookingNote())
                                .add("event_name", booking.get_sEventName())
                                .add("title", booking.get_sTitle())
                                .add("barcode", booking.get_sBarcode())
                                .add("call_number", booking.get_sCallNumber())
                                .add("patron_name", booking.get_sPatronName())
                                .add("status", booking.get_eStatus())
                                .add("pickup_loc", booking.get_sPickupLocation())
                                .add("date_displayed", displayDate);
                // booking_type is bound only when positive; for zero or negative values the
                // parameter is left out and the insertIntoScratchTable statement has to cope with
                // its absence.
                if (booking.get_eBookingType() > 0) {
                    paramsBuilder.add("booking_type", booking.get_eBookingType());
                }
                statementExecutor.executeUpdate("insertIntoScratchTable",
                        paramsBuilder.build());
            }
        }
    }

    @Override
    public Iterable<BookingRecord> list(int offset, int limit) {
        List<BookingRecord> bookings = new ArrayList<>();
        // offset and limit select one page of rows, so repeated calls with increasing offsets walk
        // the whole table.
        ResultSet rset = statementExecutor.executeQuery("listScratchTable",
                Parameters.of("scratch_table", scratchTableName, "offset", offset,
                        "limit", limit));
        if (rset.first()) {
            // Display rows are 1-based and continue across pages; for example, offset 20 numbers
            // the rows 21, 22 and so on.
            int i = offset + 1;
            do {
                BookingRecord booking = new BookingRecord();
                // Missing numeric columns become 0, and missing timestamps stay null because
                // transform runs only on a present value.
                booking.set_idBooking(rset.getNumber("id").or(0).intValue());
                booking.set_iPatronRecNum(rset.getNumber("patron_recnum")
                        .or(0).intValue());
                booking.set_iItemRecNum(rset.getNumber("item_recnum")
                        .or(0).intValue());
                booking.set_mdtBookingMade(rset.getString("booking_made")
                        .transform(toDensetime).orNull());
                booking.set_mdtBookingFrom(rset.getString("booking_from")
                        .transform(toDensetime).orNull());
                booking.set_mdtBookingTo(rset.getString("booking_to")
                        .transform(toDensetime).orNull());
                booking.set_mdtPreppedFrom(rset.getString("prepped_from")
                        .transform(toDensetime).orNull());
                booking.set_mdtPreppedTo(rset.getString("prepped_to")
                        .transform(toDensetime).orNull());
                // The type is stored as the first character of the column; a null or empty value
                // leaves the record's default type untouched.
                String bookingType = rset.getString("booking_type").or("");
                if (bookingType.length() > 0) {
                    booking.set_eBookingType(bookingType.charAt(0));
                }
                booking.set_iPrepPeriod(rset.getNumber("prep_period")
                        .or(0).intValue());
                // A null booked_rectype defaults to 'i'.
                booking.set_cBookedRecType(rset.getString("booked_rectype")
                        .or("i").charAt(0));
                booking.set_sItemLocation(rset.getString("item_location").orNull());
                booking.set_eDeliveryType(rset.getNumber("delivery_type")
                        .or(0).intValue());
                booking.set_sDeliveryLoc(rset.getString("delivery_loc").orNull());
                booking.set_sBookingNote(rset.getString("booking_note").orNull());
                booking.set_sEventName(rset.getString("event_name").orNull());
                booking.set_sTitle(rset.getString("title").orNull());
                booking.set_sCallNumber(rset.getString("call_number").orNull());
                booking.set_sBarcode(rset.getString("barcode").orNull());
                booking.set_sPatronName(rset.getString("patron_name").orNull());
                booking.set_eStatus(rset.getNumber("status").or(0).intValue());
                booking.set_sPickupLocation(rset.getString("pickup_loc").orNull());
                booking.set_iDisplayRow(i++);
                bookings.add(booking);
            } while (rset.next());
        }
        return bookings;
    }
    
    @Override
    public Iterable<BookingRecord> listBookingsForItem(int itemNum) {
        return bookingsFrom(statementExecutor.executeQuery("listBookingsForItem",
                Parameters.of("item_recnum", itemNum)));
    }

    @Override
    public Iterable<BookingRecord> listBookingsForPatron(int patronNum) {
        return bookingsFrom(statementExecutor.executeQuery("listBookingsForPatron",
                Parameters.of("patron_recnum", patronNum)));
    }
    
    /**
     * Maps only the columns the item and patron lookups need, so every other field keeps its
     * BookingRecord default and no display row is set.
     */
    private Iterable<BookingRecord> bookingsFrom(ResultSet rset) {
        List<BookingRecord> bookings = new ArrayList<>();
        if (rset.first()) {
            do {
                BookingRecord booking = new BookingRecord();
                booking.set_sTitle(rset.getString("title").orNull());
                booking.set_sBarcode(rset.getString("barcode").orNull());
                booking.set_sCallNumber(rset.getString("call_number").orNull());
                booking.set_mdtBookingFrom(rset.getString("booking_from")
                        .transform(toDensetime).orNull());
                booking.set_mdtBookingTo(rset.getString("booking_to")
                        .transform(toDensetime).orNull());
                booking.set_iPatronRecNum(rset.getNumber("patron_recnum")
                        .or(0).intValue());
                booking.set_sEventName(rset.getString("event_name").orNull());
                booking.set_sPickupLocation(rset.getString("pickup_loc").orNull());
                booking.set_eStatus(rset.getNumber("status").or(0).intValue());
                booking.set_iItemRecNum(rset.getNumber("item_recnum").or(0).intValue());
                booking.set_sBookingNote(rset.getString("booking_note").orNull());
                booking.set_sDeliveryLoc(rset.getString("delivery_loc").orNull());
                bookings.add(booking);
            } while (rset.next());
        }
        return bookings;
    }

    @Override
    public Iterable<String> listEventNamesForPatron(int patronNum) {
        List<String> eventNames = new ArrayList<>();
        ResultSet rset = statementExecutor.executeQuery("listEventNamesForPatron",
                Parameters.of("patron_recnum", patronNum));
        if (rset.first()) {
            do {
                Optional<String> ifEventName = rset.getString("event_name");
                // Null and empty event names are dropped, while duplicates are kept in the order
                // the statement returns them.
                if (ifEventName.isPresent() && !ifEventName.get().isEmpty()) {
                    eventNames.add(ifEventName.get());
                }
            } while (rset.next());
        }
        return eventNames;
    }

    @Override
    public void populateScratchTable(Criteria criteria) {
        // The Criteria query is handed to copyIntoScratchTable alongside the table name, which
        // lets the statement copy the matching bookings in a single update.
        statementExecutor.executeUpdate("copyIntoScratchTable", criteriaToQuery(criteria),
                Parameters.of("scratch_table", scratchTableName));
    }

    /**
     * Builds a top-level AND of at most two clauses, one for locations and one for dates; criteria
     * with neither produce an empty query.
     */
    private Query criteriaToQuery(Criteria criteria) {
        BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
        if (!Iterables.isEmpty(criteria.locations())) {
            BooleanExpression.Builder exprBuilder = BooleanExpression.builder();
            for (String location : criteria.locations()) {
                // Excluding makes every NOT_EQUAL term required, while including lets any EQUALS
                // term match; for example, excluding [A, B] needs a location that is neither A nor
                // B.
                if (criteria.excludeLocations()) {
                    exprBuilder.mustInclude(term(Operator.NOT_EQUAL, location));
                } else {
                    exprBuilder.shouldInclude(term(Operator.EQUALS, location));
                }
            }
            // The same location expression is tried against item_location and pickup_loc, and a
            // match on either one satisfies the clause.
            queryBuilder.mustInclude(
                    BooleanQuery.builder()
                            .shouldInclude(new TargetQuery(targetSpec("item_location"),
                                    exprBuilder.build()))
                            .shouldInclude(new TargetQuery(targetSpec("pickup_loc"),
                                    exprBuilder.build())).build());
        }
        // The from and to ranges are alternatives, so a booking matches when its start lies in
        // fromRange or its end lies in toRange.
        if (criteria.fromRange().isPresent() || criteria.toRange().isPresent()) {
            BooleanQuery.Builder dateQueryBuilder = BooleanQuery.builder();
            if (criteria.fromRange().isPresent()) {
                dateQueryBuilder.shouldInclude(dateRangeQuery("date_booking_from:timestamp",
                        criteria.fromRange().get()));
            }
            if (criteria.toRange().isPresent()) {
                dateQueryBuilder.shouldInclude(dateRangeQuery("date_booking_to:timestamp",
                        criteria.toRange().get()));
            }
            queryBuilder.mustInclude(dateQueryBuilder.build());
        }
        return queryBuilder.build();
    }

    /**
     * Both bounds are inclusive and a missing bound leaves that side open; for example, start
     * "2020-01-01" alone gives only a >= term.
     */
    private static TargetQuery dateRangeQuery(String name, DateRange dateRange) {
        BooleanExpression.Builder exprBuilder = BooleanExpression.builder();
        if (dateRange.start().isPresent()) {
            exprBuilder.mustInclude(term(Operator.GREATER_THAN_OR_EQUAL, dateRange.start().get()));
        }
        if (dateRange.end().isPresent()) {
            exprBuilder.mustInclude(term(Operator.LESS_THAN_OR_EQUAL, dateRange.end().get()));
        }
        return new TargetQuery(targetSpec(name), exprBuilder.build());
    }

    /**
     * Each target is matched against BIB records using the given code as the field name.
     */
    private static TargetSpec targetSpec(String name) {
        return TargetSpec.builder()
                .matchingRecordsOfType(RecordType.BIB)
                .matchingCode(name).build();
    }

    private static Term term(Operator op, String operand) {
        return Term.builder().usingOperator(op).withOperands(operand).build();
    }

    @Override
    public void updateDisplayDates(int mode, DateRange dateRange) {
        // Loops over the rows returned by findNullDisplayDates, computes each display date from
        // its booking_from and booking_to strings (empty when null), and sends one update per row.
        ResultSet rset = statementExecutor.executeQuery("findNullDisplayDates",
                Parameters.of("scratch_table", scratchTableName));
        if (rset.first()) {
            do {
                String displayDate = BookingDatabase.Utils.displayDateFor(mode, dateRange,
                        rset.getString("booking_from").or(""),
                        rset.getString("booking_to").or(""));
                Number id = rset.getNumber("id").orNull();
                // A row is left unchanged when no display date applies or it has no id to address
                // it by.
                if (displayDate != null && id != null) {
                    statementExecutor.executeUpdate("updateDisplayDate",
                            Parameters.of("scratch_table", scratchTableName,
                                    "id", id.intValue(),
                                    "displayDate", displayDate));
                }
            } while (rset.next());
        }
    }

    /**
     * Shared, stateless converter from a timestamp string to MilDenseTimestamp; it is only applied
     * through Optional.transform, so it never receives null.
     */
    private static Function<String, MilDenseTimestamp> toDensetime = new Function<String, MilDenseTimestamp>() {
        @Override
        public MilDenseTimestamp apply(String s) {
            return new MilDenseTimestamp(s);
        }
    };
}
