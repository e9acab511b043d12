/*
 * Supplies one patron's sent-bill rows to a paged table, fetching them through the fine manager
 * taken from user. Construction first removes reprinted bills older than 60 days and paid ones, so
 * later counts and rows exclude them. The row count and the bill list are each fetched once and
 * cached in fields. sortModel reorders the cached list in place and calls reload, so the next
 * getTableValueToShow emits rows in the new order. ReprintBillComparator maps a column number from
 * BillsTableColumns to the bill field it compares.
 */
package com.taltalix.circ.sentnotices;

import com.taltalix.fine.FineManager;
import com.taltalix.fine.ReprintBillWithInvoices;
import com.taltalix.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * Table model for Sent Bills Notices table
 */
public class SentBillsTableModel extends SentNoticesTableModel {

    /**
     * setColumnNames adds these in the same order as the BillsTableColumns numbers 0 to 6, which
     * the comparator relies on.
     */
    private static final String INDEX_COL_NAME = "#";
    private static final String DATE_SENT_COL_NAME = "Date Sent";
    private static final String NOTICE_TYPE_COL_NAME = "Notice Type";
    private static final String LOCATION_TYPE_COL_NAME = "Location";
    private static final String METHOD_TYPE_COL_NAME = "Method";
    private static final String JOB_NAME_COL_NAME = "Job Name";
    private static final String INVOICE_NUMBER_COL_NAME = "Invoice Number";

    private final Integer patronRecnum;
    private final FineManager fineManager;

    /**
     * Zero means not yet fetched, so a patron with no bills is queried again on every count
     * request.
     */
    private int patronBillsCount;
    /**
     * Null until the first getTableValueToShow call; sortModel refuses to sort while it is null.
     */
    private List<ReprintBillWithInvoices> billsDataFromDb;

    public SentBillsTableModel(Integer patronRecnum) {
        this.patronRecnum = patronRecnum;
        fineManager = user.getFineManager();
        removeOldReprintedBillsFromDb();
        removePaidReprintedBillsFromDb();
    }

    @Override
    void setColumnNames() {
        addColumnName( m_String.getString(INDEX_COL_NAME) );
        addColumnName( m_String.getString(DATE_SENT_COL_NAME) );
        addColumnName( m_String.getString(NOTICE_TYPE_COL_NAME) );
        addColumnName( m_String.getString(LOCATION_TYPE_COL_NAME) );
        addColumnName( m_String.getString(METHOD_TYPE_COL_NAME) );
        addColumnName( m_String.getString(JOB_NAME_COL_NAME) );
        addColumnName( m_String.getString(INVOICE_NUMBER_COL_NAME) );
    }

    @Override
    public Map getRowsCountForTable() {
        if (patronBillsCount == 0) {
            patronBillsCount = fineManager.getBillsCountForPatron(patronRecnum);
        }
        Map map = new HashMap();
        map.put( "status", "ok" );
        map.put( "count", String.valueOf(patronBillsCount) );
        return map;
    }

    @Override
    public Map getTableValueToShow(int nStartRow, int size) {
        if (Objects.isNull(billsDataFromDb)) {
            billsDataFromDb = fineManager.getBillsByPatronRecnum(patronRecnum);
        }
        Map<String, Object> map = new HashMap<>();
        int i = 0;
        for (ReprintBillWithInvoices reprintBill: billsDataFromDb) {
            map.put("row" + i++, billToVector(reprintBill));
        }
        map.put( "status", "ok" );
        return map;
    }


    // sort model data by column
    @Override
    protected boolean sortModel( int columnNumber, boolean ascending ) {
        // With fewer than two bills or column -1, it returns false and leaves the stored sort
        // column and direction unchanged.
        if (columnNumber == -1 || Objects.isNull(billsDataFromDb) || billsDataFromDb.isEmpty() || billsDataFromDb.size() < 2) {
            return false;
        }
        m_SortByColumn = columnNumber;
        m_SortByAscending = ascending;
        ReprintBillComparator comparator = new ReprintBillComparator(columnNumber);
        if (ascending) {
            billsDataFromDb.sort(comparator);
        } else {
            // Descending order reverses the comparator instead of the list, so ties are handled
            // the same way in both directions.
            billsDataFromDb.sort(comparator.reversed());
        }
        // Reload runs after sorting so the table fetches rows again from the reordered cached
        // list.
        reload();
        return true;
    }

    // autocleaning records
    private void removeOldReprintedBillsFromDb() {
        int billLifePeriodInDays = 60; // 2 months
        fineManager.removeOldReprintedBills(billLifePeriodInDays);
    }

    private void removePaidReprintedBillsFromDb() {
        fineManager.removePaidReprintedBills();
    }

    private Vector<String> billToVector(ReprintBillWithInvoices reprintBill) {
        Date d = reprintBill.getDateSent();
        // A missing send date is replaced by the current time so toString has a value to format.
        if (d == null) {
            d = new Date();
        }
        Vector<String> vectorBill = new Vector<>();
        vectorBill.add(d.toString());
        vectorBill.add(reprintBill.getNoticeType());
        vectorBill.add(reprintBill.getLocation());
        Long billId = reprintBill.getBillId();
        // A null bill id becomes an empty string.
        vectorBill.add((billId != null ? billId : "").toString());
        // The disposition is trimmed and compared ignoring case, so " EMAIL " shows as "email" and
        // anything else shows as "print".
        vectorBill.add("email".equalsIgnoreCase(reprintBill.getDispositionType().trim()) ? "email" : "print");
        vectorBill.add(reprintBill.getJobName());
        // With no invoice numbers, the row vector is one element shorter.
        if (!reprintBill.getInvoiceNumbers().isEmpty()) {
            vectorBill.add(getFirstInvoiceNumberFromReprintBill(reprintBill.getInvoiceNumbers()));
        }
        return vectorBill;
    }

    private String getFirstInvoiceNumberFromReprintBill(Set<Integer> invoiceNumbers) {
        // Sorting the set gives the lowest number; {42, 7, 19} yields "7".
        List<Integer> invoiceNumbersList = new ArrayList<>(invoiceNumbers);
        Collections.sort(invoiceNumbersList);
        return String.valueOf(invoiceNumbersList.get(0));
    }

    List<ReprintBillWithInvoices> getBillsDataFromDb() {
        return billsDataFromDb;
    }

    static class ReprintBillComparator implements Comparator<ReprintBillWithInvoices> {

        private final int columnNumber;

        public ReprintBillComparator(int columnNumber) {
            this.columnNumber = columnNumber;
        }

        @Override
        public int compare(ReprintBillWithInvoices rb1, ReprintBillWithInvoices rb2) {
            // The index column compares every pair as equal, so sorting on it does not order by
            // any bill field.
            if (columnNumber == BillsTableColumns.INDEX.getColNum()) {
                return 0;
            }
            if (columnNumber == BillsTableColumns.DATE_SENT.getColNum()) {
                return rb1.getDateSent().compareTo(rb2.getDateSent());
            }
            if (columnNumber == BillsTableColumns.NOTICE_TYPE.getColNum()) {
                return rb1.getNoticeType().compareTo(rb2.getNoticeType());
            }
            if (columnNumber == BillsTableColumns.LOCATION.getColNum()) {
                return rb1.getLocation().compareTo(rb2.getLocation());
            }
            if (columnNumber == BillsTableColumns.METHOD.getColNum()) {
                // Compares the raw disposition text, not the trimmed and normalised value shown in
                // the row.
                return rb1.getDispositionType().compareTo(rb2.getDispositionType());
            }
            if (columnNumber == BillsTableColumns.JOB_NAME.getColNum()) {
                return rb1.getJobName().compareTo(rb2.getJobName());
            }
            if (columnNumber == BillsTableColumns.INVOICE_NUMBER.getColNum()) {
                // Invoice sets are compared by their toString text, so the order is by characters;
                // for example, "[100]" sorts before "[20]".
                return rb1.getInvoiceNumbers().toString().compareTo(rb2.getInvoiceNumbers().toString());
            }
            return 0;
        }
    }

    // For column sorting
    private enum BillsTableColumns {

        INDEX(0),
        DATE_SENT(1),
        NOTICE_TYPE(2),
        LOCATION(3),
        METHOD(4),
        JOB_NAME(5),
        INVOICE_NUMBER(6);

        private final int colNum;

        BillsTableColumns(int colNum) {
            this.colNum = colNum;
        }

        public int getColNum() {
            return colNum;
        }
    }

}
