/*
 * Keeps bookings in a MySQL temporary table named HeapBookings that serves as a scratch area, and
 * reads booking details straight from the bookings table. The scratch flow goes like this:
 * createScratchTable builds the empty table, then populateScratchTable or insertBookings fills it,
 * then updateDisplayDates fills in any missing display dates, then count and list page through the
 * rows. listBookingsForItem, listBookingsForPatron and listEventNamesForPatron query the bookings
 * table directly. Every statement comes from the one MySQLConnect passed in, and SQL errors are
 * logged rather than thrown, so callers get empty or partial results when something fails.
 */
package com.taltalix.circ.bookings;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.taltalix.MySQLConnect;
import com.taltalix.util.MilDenseTimestamp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

class MysqlBookingDatabase implements BookingDatabase {
    @Override
    public void close() {
        connect.closeDatabase();
    }

    @Override
    public int count() {
        // Stays 0 when the query fails or returns no row, so a failure looks the same as an empty
        // table.
        int count = 0;
        ResultSet rset = null;
        Statement stmt = null;
        try {
            stmt = connect.getConnection().createStatement();
            stmt.executeQuery("select COUNT( idBooking ) from HeapBookings");
            rset = stmt.getResultSet();
            if (rset.first()) {
                count = rset.getInt(1);
            }
        } catch (SQLException e) {
            connect.logSQLException("count(): " + e, e);
        } finally {
            close(rset);
            close(stmt);
        }
        return count;
    }

    @Override
    public void createScratchTable() {
        // Dropping the table first lets this method be called again to start a fresh scratch
        // table.
        executeUpdate("createScratchTable.1",
                      "drop table if exists HeapBookings");
        // The always-false condition copies the column layout of bookings but no rows, and the
        // heap engine keeps the table in memory. A MySQL temporary table is visible only to the
        // session that created it, so later calls see it only if connect hands back that same
        // session.
        executeUpdate("createScratchTable.2",
                      "create temporary table HeapBookings " +
                      "engine = heap " +
                      "select * from bookings where 1 = 0");
        // The display-date column is appended after every copied column, and populateScratchTable
        // depends on that when it runs "select *, null".
        executeUpdate("createScratchTable.3",
                      "alter table HeapBookings add column dateDisplayed DATETIME");
    }

    @Override
    public void insertBookings(
            int mode, DateRange dateRange, Iterable<BookingRecord> books) {
        for (BookingRecord book: books) {
            String displayDate = Utils.displayDateFor(
                    mode, dateRange,
                    book.get_mdtBookingFrom().toSQLTimestamp(),
                    book.get_mdtBookingTo().toSQLTimestamp());
            // A booking is left out of the scratch table when Utils.displayDateFor returns null
            // for it.
            if (displayDate != null) {
                insertBooking(book, displayDate);
            }
        }
    }

    private void insertBooking(BookingRecord br, String displayDate) {
        // Lists 22 columns and 22 placeholders (two groups of 11), so the arguments below must
        // keep exactly this order.
        String sql = new StringBuilder()
            .append("insert into HeapBookings ( iPatronRecNum, ")
            .append("iItemRecNum, dateBookingMade, dateBookingFrom, ")
            .append("dateBookingTo, datePreppedFrom, datePreppedTo, ")
            .append("eBookingType, iPrepPeriod, cBookedRecType, ")
            .append("sItemLocation, eDeliveryType, sDeliveryLoc, ")
            .append("sBookingNote, sEventName, sTitle, sBarcode, ")
            .append("sCallNumber, sPatronName, eStatus, sPickupLoc, ")
            .append("dateDisplayed ) VALUES ( ")
            .append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
            .append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
            .toString();
        // Each timestamp goes through toSql, and each text field with a limit is cut to 128 or 255
        // characters before it is bound. The booked-record-type char is bound as a one-character
        // string.
        executeUpdate("insertBooking", sql,
            br.get_iPatronRecNum(),
            br.get_iItemRecNum(),
            toSql(br.get_mdtBookingMade()),
            toSql(br.get_mdtBookingFrom()),
            toSql(br.get_mdtBookingTo()),
            toSql(br.get_mdtPreppedFrom()),
            toSql(br.get_mdtPreppedTo()),
            br.get_eBookingType(),
            br.get_iPrepPeriod(),
            String.valueOf(br.get_cBookedRecType()),
            br.get_sItemLocation(),
            br.get_eDeliveryType(),
            br.get_sDeliveryLoc(),
            Utils.truncate(br.get_sBookingNote(), 128),
            Utils.truncate(br.get_sEventName(), 128),
            Utils.truncate(br.get_sTitle(), 255),
            Utils.truncate(br.get_sBarcode(), 128),
            Utils.truncate(br.get_sCallNumber(), 128),
            Utils.truncate(br.get_sPatronName(), 255),
            br.get_eStatus(),
            br.get_sPickupLocation(),
            displayDate);
    }

    @Override
    public Iterable<BookingRecord> list(int offset, int limit) {
        List<BookingRecord> bookings = new ArrayList<BookingRecord>();
        ResultSet rset = null;
        Statement stmt = null;
        // MySQL's "limit offset,count" form, so offset 20 and limit 10 return the 21st through
        // 30th rows in display-date, patron-name order.
        String sql = "select * from HeapBookings order by dateDisplayed, sPatronName limit " +
            offset + "," + limit;
        try {
            stmt = connect.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                // Display rows are numbered from 1 across the whole ordering, so the page at
                // offset 20 is numbered 21 to 30.
                int i = offset + 1;
                do {
                    BookingRecord booking = new BookingRecord();
                    booking.set_idBooking(rset.getLong("idBooking"));
                    booking.set_iPatronRecNum(rset.getInt("iPatronRecNum"));
                    booking.set_iItemRecNum(rset.getInt("iItemRecNum"));
                    String sSQLDateTime = rset.getString("dateBookingMade");
                    // A NULL timestamp column leaves that field of the record unset instead of
                    // building a timestamp from null.
                    if (sSQLDateTime != null) {
                        booking.set_mdtBookingMade(new MilDenseTimestamp(sSQLDateTime));
                    }
                    sSQLDateTime = rset.getString("dateBookingFrom");
                    if (sSQLDateTime != null) {
                        booking.set_mdtBookingFrom(new MilDenseTimestamp(sSQLDateTime));
                    }
                    sSQLDateTime = rset.getString("dateBookingTo");
                    if (sSQLDateTime != null) {
                        booking.set_mdtBookingTo(new MilDenseTimestamp(sSQLDateTime));
                    }
                    sSQLDateTime = rset.getString("datePreppedFrom");
                    if (sSQLDateTime != null) {
                        booking.set_mdtPreppedFrom(new MilDenseTimestamp(sSQLDateTime));
                    }
                    sSQLDateTime = rset.getString("datePreppedTo");
                    if (sSQLDateTime != null) {
                        booking.set_mdtPreppedTo(new MilDenseTimestamp(sSQLDateTime));
                    }
                    booking.set_eBookingType(rset.getByte("eBookingType"));
                    booking.set_iPrepPeriod(rset.getInt("iPrepPeriod"));
                    booking.set_cBookedRecType(rset.getString("cBookedRecType").charAt(0));
                    booking.set_sItemLocation(rset.getString("sItemLocation"));
                    booking.set_eDeliveryType(rset.getByte("eDeliveryType"));
                    booking.set_sDeliveryLoc(rset.getString("sDeliveryLoc"));
                    booking.set_sBookingNote(rset.getString("sBookingNote"));
                    booking.set_sEventName(rset.getString("sEventName"));
                    booking.set_sTitle(rset.getString("sTitle"));
                    booking.set_sCallNumber(rset.getString("sCallNumber"));
                    booking.set_sBarcode(rset.getString("sBarcode"));
                    booking.set_sPatronName(rset.getString("sPatronName"));
                    booking.set_eStatus(rset.getByte("eStatus"));
                    booking.set_sPickupLocation(rset.getString("sPickupLoc"));
                    booking.set_iDisplayRow(i++);
                    bookings.add(booking);
                } while (rset.next());
            }
        } catch (SQLException e) {
            // Logs the failure and returns whatever rows were read before it.
            connect.logSQLException("list() " + sql + ": " + e, e);
        } finally {
            close(rset);
            close(stmt);
        }
        return bookings;
    }

    @Override
    public Iterable<BookingRecord> listBookingsForItem(int itemNum) {
        // Reads the bookings table itself, not the scratch table, so it works without
        // createScratchTable.
        return listBookings("iItemRecNum", itemNum);
    }

    @Override
    public Iterable<BookingRecord> listBookingsForPatron(int patronNum) {
        return listBookings("iPatronRecNum", patronNum);
    }

    /**
     * columnName is pasted into the SQL as it stands, so only the two column names from the
     * callers above are expected. Only bookings whose eStatus is 1 or 2 are returned, with a
     * subset of fields filled in.
     */
    private Iterable<BookingRecord> listBookings(
            String columnName, int columnValue) {
        List<BookingRecord> bookings = new ArrayList<BookingRecord>();
        String sql = "select sTitle, sCallNumber, sBarcode, " +
            "dateBookingFrom, dateBookingTo, " +
            "iPatronRecNum, iItemRecNum, " +
            "sBookingNote, sDeliveryLoc, sEventName, " +
            "sPickupLoc, eStatus from bookings " +
            "where (eStatus=1 or eStatus=2) and " + columnName + "=" + columnValue;
        ResultSet rset = null;
        Statement stmt = null;
        try {
            stmt = connect.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    BookingRecord booking = new BookingRecord();
                    booking.set_sTitle(rset.getString("sTitle"));
                    booking.set_sBarcode(rset.getString("sBarcode"));
                    booking.set_sCallNumber(rset.getString("sCallNumber"));
                    // Unlike list(), these timestamp columns are wrapped without a null check.
                    booking.set_mdtBookingFrom(new MilDenseTimestamp(rset.getString("dateBookingFrom")));
                    booking.set_mdtBookingTo(new MilDenseTimestamp(rset.getString("dateBookingTo")));
                    booking.set_iPatronRecNum(rset.getInt("iPatronRecNum"));
                    booking.set_sEventName(rset.getString("sEventName"));
                    booking.set_sPickupLocation(rset.getString("sPickupLoc"));
                    booking.set_eStatus(rset.getInt("eStatus"));
                    booking.set_iItemRecNum(rset.getInt("iItemRecNum"));
                    booking.set_sBookingNote(rset.getString("sBookingNote"));
                    booking.set_sDeliveryLoc(rset.getString("sDeliveryLoc"));
                    bookings.add(booking);
                } while (rset.next());
            }
        } catch (SQLException e) {
            // Errors here go to standard error rather than through connect.logSQLException, and
            // the rows read so far are still returned.
            System.err.println(e);
        } finally {
            close(rset);
            close(stmt);
        }
        return bookings;
    }

    @Override
    public Iterable<String> listEventNamesForPatron(int patronNum) {
        List<String> eventNames = new ArrayList<String>();
        ResultSet rset = null;
        Statement stmt = null;
        // Every booking for the patron is read whatever its status, and names are not
        // de-duplicated, so one event booked twice shows up twice.
        String sql = "select sEventName from bookings where iPatronRecNum = " +
            patronNum;
        try {
            stmt = connect.getConnection().createStatement();
            stmt.executeQuery(sql);
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    String eventName = rset.getString("sEventName");
                    // NULL and empty event names are skipped.
                    if (!Strings.isNullOrEmpty(eventName)) {
                        eventNames.add(eventName);
                    }
                } while (rset.next());
            }
        } catch (SQLException e) {
            connect.logSQLException("listEventNamesForPatron(): " + sql, e);
        } finally {
            close(rset);
            close(stmt);
        }
        return eventNames;
    }

    @Override
    public void populateScratchTable(Criteria criteria) {
        // Fill the scratch table with the bookings that meet the criteria.
        String sql = "insert into HeapBookings select *, null from bookings";
        // An empty result means no criteria apply, and then every row of bookings is copied.
        String conditionsSql = criteriaToConditions(criteria);
        if (!conditionsSql.isEmpty()) {
            sql = sql + " where " + conditionsSql;
        }
        executeUpdate("populateScratchTable", sql);
    }

    /**
     * Builds a WHERE clause body from the criteria, or returns an empty string when none apply.
     * For example, locations a and b without exclusion give "(sItemLocation IN ('a','b') OR
     * sPickupLoc IN ('a','b'))", so a match on either the item location or the pickup location is
     * enough.
     */
    private static String criteriaToConditions(Criteria criteria) {
        List<String> conditions = new ArrayList<String>();

        if (!Iterables.isEmpty(criteria.locations())) {
            String operator = criteria.excludeLocations() ? "NOT IN" : "IN";
            String locations = String.format("(%s)",
                Joiner.on(",").join(
                    Iterables.transform(criteria.locations(), escapeAndQuote)));
            conditions.add(String.format(
                "(sItemLocation %s %s OR sPickupLoc %s %s)",
                operator, locations, operator, locations));
        }

        String dateFromCondition = null;
        if (criteria.fromRange().isPresent()) {
            // A missing start or end is written as an empty string literal.
            dateFromCondition = String.format(
                "(dateBookingFrom >= '%s' AND dateBookingFrom <= '%s')",
                escape(criteria.fromRange().get().start().or("")),
                escape(criteria.fromRange().get().end().or("")));
        }

        String dateToCondition = null;
        if (criteria.toRange().isPresent()) {
            dateToCondition = String.format(
                "(dateBookingTo >= '%s' AND dateBookingTo <= '%s')",
                escape(criteria.toRange().get().start().or("")),
                escape(criteria.toRange().get().end().or("")));
        }

        // When both ranges are present, a booking qualifies if either its start or its end falls
        // in range. The date condition is then combined with the location condition using AND.
        if (dateFromCondition != null) {
            if (dateToCondition != null) {
                conditions.add(String.format("(%s OR %s)",
                    dateFromCondition, dateToCondition));
            } else {
                conditions.add(dateFromCondition);
            }
        } else if (dateToCondition != null) {
            conditions.add(dateToCondition);
        }

        return Joiner.on(" AND ").join(conditions);
    }

    @Override
    public void updateDisplayDates(int mode, DateRange dateRange) {
        ResultSet rset = null;
        Statement stmt = null;
        try {
            stmt = connect.getConnection().createStatement();
            // Only rows whose display date is still NULL are selected, so rows already given one
            // by insertBookings are left alone.
            stmt.executeQuery("select * from HeapBookings where dateDisplayed is null");
            rset = stmt.getResultSet();
            if (rset.first()) {
                do {
                    String sDateDisplayed = rset.getString("dateDisplayed");
                    if (sDateDisplayed == null) {
                        sDateDisplayed = Utils.displayDateFor(
                                mode, dateRange,
                                rset.getString("dateBookingFrom"),
                                rset.getString("dateBookingTo"));
                        if (sDateDisplayed != null) {
                            // The row is found by patron, item and booking start, so every scratch
                            // row that shares those three values gets the same display date. The
                            // update runs on its own prepared statement while this result set
                            // stays open.
                            String sql =
                                "update HeapBookings set dateDisplayed=? " +
                                "where iPatronRecNum=? and iItemRecNum=? " +
                                "and dateBookingFrom=?";
                            executeUpdate("updateDisplayDates", sql,
                                sDateDisplayed,
                                rset.getInt("iPatronRecNum"),
                                rset.getInt("iItemRecNum"),
                                rset.getString("dateBookingFrom"));
                        }
                    }
                } while (rset.next());
            }
        } catch (SQLException e) {
            connect.logSQLException("updateDisplayDates: " + e, e);
        } finally {
            close(rset);
            close(stmt);
        }
    }

    /**
     * Runs SQL that has no parameters. A failure is logged with the given name and the SQL, and is
     * not rethrown.
     */
    private void executeUpdate(String name, String sql) {
        Statement stmt = null;
        try {
            stmt = connect.getConnection().createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            connect.logSQLException(name + ":" + sql + ":" + e, e);
        } finally {
            close(stmt);
        }
    }

    /**
     * Binds each parameter in order to JDBC's 1-based positions with setObject, so params must
     * match the placeholders in both count and order.
     */
    private void executeUpdate(String name, String sql, Object... params) {
        PreparedStatement stmt = null;
        try {
            stmt = connect.getConnection().prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            connect.logSQLException(name + ":" + sql + ":" + e, e);
        } finally {
            close(stmt);
        }
    }

    /**
     * Accepts null so that finally blocks can call it even when the statement was never created.
     * Close failures are printed and not passed on.
     */
    private static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts null for result sets that were never opened. Close failures are printed and not
     * passed on.
     */
    private static void close(ResultSet rset) {
        if (rset != null) {
            try {
                rset.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private static String escape(String s) {
        return MySQLConnect.mysqlEscapeString(s);
    }

    /**
     * Wraps the value in single quotes without escaping it, so callers escape it first, as
     * escapeAndQuote does.
     */
    private static String quote(String s) {
        return quote.apply(s);
    }

    private static final Function<String, String> quote =
        new Function<String, String>() {
            @Override
            public String apply(String s) {
                return String.format("'%s'", s);
            }
        };

    // Escapes a value for MySQL before quoting it as a string literal.
    private static final Function<String, String> escapeAndQuote =
        new Function<String, String>() {
            @Override
            public String apply(String s) {
                return quote(escape(s));
            }
        };

    /**
     * A timestamp whose SQL form is empty is stored as the zero datetime, so the column is never
     * given an empty string.
     */
    private static String toSql(MilDenseTimestamp mdt) {
        String s = mdt.toSQLTimestamp();
        return s.isEmpty() ? "0000-00-00 00:00:00" : s;
    }

    MysqlBookingDatabase(MySQLConnect connect) {
        this.connect = connect;
    }
    
    /**
     * The single connection source for every query and update here, and the thing close() shuts
     * down.
     */
    private final MySQLConnect connect;
}
