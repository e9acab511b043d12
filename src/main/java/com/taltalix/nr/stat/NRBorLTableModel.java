/*
 * Shows request statistics as a table with a label column and one column per compared date range.
 * Column headers come from TABLE_COLUMN; row labels and cell text come from TABLE_ROW applied to
 * the totals that NRStatReportPanel holds for each range. Column headers, and which label key each
 * row uses, are fixed when these enums first initialize. Subclasses supply the row count and cell
 * values, and the export helpers turn the header and each row into delimited text.
 */
package com.taltalix.nr.stat;

import com.taltalix.AnyDatefield;
import com.taltalix.BasicTableModel;
import com.taltalix.computil;
import com.taltalix.datefield;

import java.util.EnumSet;

public abstract class NRBorLTableModel extends BasicTableModel {

    protected NRBorLTableModel() {
    }

    /**
     * Each column has a fixed header and pulls its cell from a row. Headers are captured from the
     * panel once, when the enum initializes, so they do not follow later changes to the panel's
     * date ranges.
     */
    protected enum TABLE_COLUMN {
        CATEGORY(computil.m_String.getString("Category")) {
            @Override
            protected Object getValueAt(final TABLE_ROW tr) {
                return tr.getLabel();
            }
        },
        DATE_RANGE_1(NRStatReportPanel.getDateRange1()) {
            @Override
            protected Object getValueAt(final TABLE_ROW tr) {
                final NRStatReportPanel.NRStatTotals tls =
                    NRStatReportPanel.getDateRange1Totals();

                // If the panel has no totals for this range yet, the cell is an empty string and
                // the row is never asked for a value.
                return tls == null ? "" : tr.getValueAt(tls);
            }
        },
        DATE_RANGE_2(NRStatReportPanel.getDateRange2()) {
            @Override
            protected Object getValueAt(final TABLE_ROW tr) {
                final NRStatReportPanel.NRStatTotals tls =
                    NRStatReportPanel.getDateRange2Totals();

                return tls == null ? "" : tr.getValueAt(tls);
            }
        };

        /**
         * This is a cached copy of values(), because values() builds a new array on each call. The
         * table's column index equals the ordinal, so reordering the constants reorders the table.
         */
        protected static final TABLE_COLUMN[] m_eTcAry = TABLE_COLUMN.values();

        private final String m_sColumnName;
        TABLE_COLUMN(final String sColumnName) {
            m_sColumnName = sColumnName;
        }

        protected final String getColumnName() {
            return m_sColumnName;
        }

        protected abstract Object getValueAt(final TABLE_ROW tr);
    }

    /**
     * Each row turns one statistic of a totals object into display text. The constants are grouped
     * borrowing first, then lending, and the EnumSet ranges below depend on that declaration
     * order.
     */
    protected enum TABLE_ROW {
        BORROWING_REQUESTS_INITIATED("Requests Initiated") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getBorrowingRequestsInitiated());
            }
        },
        BORROWING_REQUESTS_FILLED("Requests Filled") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getBorrowingRequestsFilled());
            }
        },
        BORROWING_REQUESTS_CANCELLED("Requests Cancelled") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getBorrowingRequestsCancelled());
            }
        },
        BORROWING_REQUESTS_UNFILLED("Requests Unfilled") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getBorrowingRequestsUnfilled());
            }
        },
        // Rows 4 to 6 shift by one when LLR is present; row 6 is blank otherwise.
        BORROWING_REQUESTS_4(NRStatReportPanel.isHasLLR() ?
                             "Requests Sent to ILL" : "Requests Turnaround Time") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                // The label key was picked once, at initialization, but the value checks the flag
                // on every call. Both read the same isHasLLR flag.
                return NRStatReportPanel.isHasLLR() ?
                       Integer.toString(st.getBorrowingRequestsToLlr()) :
                       st.getBorrowingAvgFillTimeString();
            }
        },
        BORROWING_REQUESTS_5(NRStatReportPanel.isHasLLR() ?
                             "Requests Turnaround Time" : "Fill Rate") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return NRStatReportPanel.isHasLLR() ?
                       st.getBorrowingAvgFillTimeString() :
                       st.getBorrowingFillRate() + "%";
            }
        },
        /**
         * Without LLR this row has an empty label and an empty value, but it still falls inside
         * BORROWING_SET.
         */
        BORROWING_REQUESTS_6(NRStatReportPanel.isHasLLR() ?
                             "Fill Rate" : "") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return NRStatReportPanel.isHasLLR() ? st.getBorrowingFillRate() + "%" : "";
            }
        },
        LENDING_REQUESTS_INITIATED("Requests Received") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getLendingRequestsInitiated());
            }
        },
        LENDING_REQUESTS_FILLED("Requests Filled") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getLendingRequestsFilled());
            }
        },
        LENDING_REQUESTS_UNFILLED("Requests UnFilled") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return Integer.toString(st.getLendingRequestsUnfilled());
            }
        },
        LENDING_REQUESTS_TURN_AROUND("Lending Turnaround Time") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return st.getLendingTurnaroundTimeString();
            }
        },
        LENDING_REQUESTS_FILL_RATE("Fill Rate") {
            @Override
            protected String getValueAt(final NRStatReportPanel.NRStatTotals st) {
                return st.getLendingFillRate() + "%";
            }
        };

        private final String m_sLabel;
        TABLE_ROW(final String sLabel) {
            m_sLabel = sLabel;
        }

        /**
         * Only the key is fixed. It is translated through the shared string resource on every
         * call.
         */
        protected final String getLabel() {
            return computil.m_String.getString(m_sLabel);
        }

        protected abstract String getValueAt(final NRStatReportPanel.NRStatTotals st);

        /**
         * EnumSet.range includes both endpoints and follows declaration order. That gives seven
         * borrowing rows (ordinals 0 to 6) and five lending rows. A constant inserted between the
         * endpoints joins that set.
         */
        protected static final EnumSet<TABLE_ROW> BORROWING_SET =
            EnumSet.range(BORROWING_REQUESTS_INITIATED, BORROWING_REQUESTS_6);

        protected static final EnumSet<TABLE_ROW> LENDING_SET =
            EnumSet.range(LENDING_REQUESTS_INITIATED, LENDING_REQUESTS_FILL_RATE);
    }

    @Override
    public String getColumnName(final int column) {
        // The column index is used directly as an array index, so any index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return TABLE_COLUMN.m_eTcAry[column].getColumnName();
    }

    @Override
    public int getColumnCount() {
        return TABLE_COLUMN.m_eTcAry.length;
    }

    public void load() {
        // Cells are read from the panel's totals when they are displayed, so loading only tells
        // listeners to query every cell again.
        fireTableDataChanged();
    }

    /**
     * The format has two %s slots, start date then end date, and it is translated once when the
     * class loads.
     */
    private static final String DATE_RANGE =
        computil.m_String.getString("%s to %s");

    public static String getStringOfExportNames(
        final AnyDatefield start1,
        final AnyDatefield end1,
        final AnyDatefield start2,
        final AnyDatefield end2,
        final String delim) {
        // The header line comes from the supplied dates, not from the column headers. Every field
        // is followed by delim, so the line ends with a delimiter. For example, with "," the
        // result is "Category,<start1> to <end1>,<start2> to <end2>,".
        return TABLE_COLUMN.m_eTcAry[0].getColumnName() + delim +
               String.format(DATE_RANGE,
                             datefield.format(start1.getDate()),
                             datefield.format(end1.getDate())) +
               delim +
               String.format(DATE_RANGE,
                             datefield.format(start2.getDate()),
                             datefield.format(end2.getDate())) +
               delim;
    }

    public String getStringOfExportValues(final String delim, final int row) {
        // The initial capacity of 1024 only avoids regrowth; longer rows still fit.
        final StringBuffer sb = new StringBuffer(1024);
        final int nCount = getColumnCount();
        for (int col = 0; col < nCount; col++) {
            // Each cell is written as its toString followed by delim, including the last one. This
            // gives the trailing delimiter that matches the header line.
            sb.append(getValueAt(row, col).toString() + delim);
        }
        return sb.toString();
    }

    /**
     * Subclasses decide which rows appear and fill each cell, typically from TABLE_ROW and
     * TABLE_COLUMN.
     */
    @Override
    public abstract Object getActualValueAt(final int row, final int col);

    @Override
    public abstract int getActualRowCount();
}
