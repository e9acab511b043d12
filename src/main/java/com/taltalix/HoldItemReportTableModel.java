/*
 * Supplies rows and columns for the hold report table, with one column layout for volumes and a
 * narrower one for items, chosen from the first report's record type. A non-empty report starts a
 * group, and the empty reports that follow it with the same record ID belong to that group and
 * mainly show its description. Sorting reorders whole groups, so continuation rows stay under
 * their report. Sorting by the index column restores the order given to the constructor, which is
 * kept in savedSortedHoldItemReports. The index column numbers non-empty reports from 1 in that
 * original order and keeps those numbers across sorts.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class HoldItemReportTableModel extends BasicTableModel {

    public static final int INDEX = 0;
    public static final int RECORD_NUMBER = 1;
    private static final int CALL_NUMBER = 2;
    private static final int VOLUME_STATEMENT = 3;
    private static final int RESULT = 4;
    private static final int DESCRIPTION = 5;
    public static final int NUMBER_OF_HOLDS = 6;
    public static final int MAX_COLUMN_FOR_VOLUMES_TABLE = 7;
    /**
     * Items drop only the last column, NUMBER_OF_HOLDS, so they show columns 0 to 5.
     */
    public static final int MAX_COLUMN_FOR_ITEMS_TABLE = MAX_COLUMN_FOR_VOLUMES_TABLE - 1;
    private final static milstring M_STRING = milstring.getInstance();
    private static final String RESULT_SUCCESS = "Success";
    private static final String RESULT_ERROR = "Error";

    /**
     * A copy of the constructor's list in its original order; it is never reordered and is the
     * source for both grouping and restoring index order.
     */
    private final List<HoldItemReport> savedSortedHoldItemReports;
    /**
     * Maps each non-empty report's record ID to its 1-based display number.
     */
    private final Map<RecordID, Integer> visibleHoldReportIndexes;
    private List<HoldItemReport> holdItemReports;
    private RecordType recordType;

    public HoldItemReportTableModel(List<HoldItemReport> holdItemReports) {
        this.holdItemReports = holdItemReports;
        this.savedSortedHoldItemReports = new LinkedList<>(holdItemReports);
        // With an empty list recordType stays null and getColumnCount returns 0.
        if (!holdItemReports.isEmpty()) {
            this.recordType = holdItemReports.get(0).getRecId().getRecordType();
        }
        this.visibleHoldReportIndexes = getOriginalListIndexes(holdItemReports);
    }

    /**
     * Numbers non-empty reports from 1 in list order and skips empty ones, so [A, empty, B] gives
     * A=1, B=2. If A appears twice as non-empty, the later number replaces the earlier one while
     * the count still advances, so [A, A, B] gives A=2, B=3.
     */
    private Map<RecordID, Integer> getOriginalListIndexes(List<HoldItemReport> holdItemReports) {
        int index = 1;
        Map<RecordID, Integer> indexes = new HashMap<>();
        for (HoldItemReport report : holdItemReports) {
            if (!report.getIsItAnEmptyReport()) {
                indexes.put(report.getRecId(), index++);
            }
        }

        return indexes;
    }

    @Override
    public int getColumnCount() {
        if (RecordType.VOLUME.equals(recordType)) {
            return MAX_COLUMN_FOR_VOLUMES_TABLE;
        } else if (RecordType.ITEM.equals(recordType)) {
            return MAX_COLUMN_FOR_ITEMS_TABLE;
        }
        return 0;
    }

    /**
     * Column 3 holds the volume statement; its header reads Volume Statement for volumes and
     * Barcode for items.
     */
    private String getBarcodeColumnName() {
        if (RecordType.VOLUME.equals(recordType)) {
            return M_STRING.getString("Volume Statement");
        } else if (RecordType.ITEM.equals(recordType)) {
            return M_STRING.getString("Barcode");
        }
        return "";
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case INDEX:
                return M_STRING.getString("#");
            case RECORD_NUMBER:
                return M_STRING.getString("Record Number");
            case CALL_NUMBER:
                return M_STRING.getString("Call Number");
            case VOLUME_STATEMENT:
                return getBarcodeColumnName();
            case DESCRIPTION:
                return M_STRING.getString("Description");
            case RESULT:
                return M_STRING.getString("Result");
            case NUMBER_OF_HOLDS:
                return M_STRING.getString("Number of holds");
        }
        return "";
    }

    @Override
    public float getColumnWeight(int col) {
        switch (col) {
            case INDEX:
                return 0.01f;
            case RECORD_NUMBER:
                return 0.3f;
            case CALL_NUMBER:
                return 0.8f;
            case VOLUME_STATEMENT:
                return 0.4f;
            case DESCRIPTION:
                // DESCRIPTION's weight of 4 is far above every other column's weight.
                return 4f;
            case RESULT:
                return 0.1f;
            case NUMBER_OF_HOLDS:
                return 0.1f;
            default:
                return 0.3f;
        }
    }

    @Override
    public boolean sortModel(int column, boolean ascending) {
        // With fewer than two rows there is nothing to reorder, so this returns false.
        if (holdItemReports.size() < 2) {
            return false;
        }

        if (column == INDEX) {
            // Sorting by index ignores ascending and restores the saved original order.
            holdItemReports = new LinkedList<>(savedSortedHoldItemReports);
            return true;
        } else if (column == DESCRIPTION || column == NUMBER_OF_HOLDS) {
            return true;
        }

        // Only the group leaders are sorted; each leader's list, which begins with the leader, is
        // then appended in that order.
        Map<HoldItemReport, List<HoldItemReport>> mapToSort = getMapToSort();
        List<HoldItemReport> listToSort = new ArrayList<>(mapToSort.keySet());

        sortHoldItemReports(listToSort, ascending, column);

        holdItemReports = new ArrayList<>();
        listToSort.forEach(report -> holdItemReports.addAll(mapToSort.get(report)));

        return true;
    }


    private void sortHoldItemReports(List<HoldItemReport> listToSort, boolean ascending, int column) {
        Comparator<HoldItemReport> reportComparator = new HoldReportComparator(column, ascending);
        // Descending uses reversed() on the comparator built for the same column.
        if (ascending) {
            listToSort.sort(reportComparator);
        } else {
            listToSort.sort(reportComparator.reversed());
        }
    }


    /**
     * Walks the original list. Each non-empty report becomes the current key with a new list, and
     * it and every following report with the same record ID go into that list. Empty reports
     * before any key, or with a record ID different from the current key's, are left out. For [A,
     * a1, B, b1], where a1 and b1 carry A's and B's IDs, the result is A=[A, a1], B=[B, b1]. Keys
     * equal by record ID and warning code share one list.
     */
    private Map<HoldItemReport, List<HoldItemReport>> getMapToSort() {
        Map<HoldItemReport, List<HoldItemReport>> mapToSort = new HashMap<>();
        HoldItemReport keyReport = null;
        for (HoldItemReport report : savedSortedHoldItemReports) {
            if (!report.getIsItAnEmptyReport()) {
                mapToSort.putIfAbsent(report, new ArrayList<>());
                keyReport = report;
            }
            if (Objects.nonNull(keyReport) && keyReport.getRecId().equals(report.getRecId())) {
                mapToSort.get(keyReport).add(report);
            }
        }
        return mapToSort;
    }

    @Override
    public int getActualRowCount() {
        return holdItemReports.size();
    }

    @Override
    public Object getActualValueAt(int rowIndex, int columnIndex) {
        // Rows outside 0 to getRowCount()-1 show a single space.
        if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
            return " ";
        }
        HoldItemReport report = this.holdItemReports.get(rowIndex);
        boolean isReportEmpty = report.getIsItAnEmptyReport();
        String emptyString = "";
        // Empty rows show blanks in every column except DESCRIPTION.
        switch (columnIndex) {
            case INDEX:
                return isReportEmpty ? emptyString : visibleHoldReportIndexes.get(report.getRecId());
            case RECORD_NUMBER:
                return isReportEmpty ? emptyString : report.getRecId().getSimpleName();
            case CALL_NUMBER:
                return isReportEmpty ? emptyString : report.getCallNumber();
            case VOLUME_STATEMENT:
                return isReportEmpty ? emptyString : report.getVolumeStatement();
            case RESULT:
                // Shows localized Success when the hold can be placed and Error otherwise.
                return isReportEmpty ? emptyString : report.isHoldCanBePlaced() ? M_STRING.getString(RESULT_SUCCESS) : M_STRING.getString(RESULT_ERROR);
            case DESCRIPTION:
                // Also shown for empty rows; a null or empty description becomes "".
                return StringUtils.isEmpty(report.getDescription()) ? emptyString : report.getDescription();
            case NUMBER_OF_HOLDS:
                if (isReportEmpty) return emptyString;
                Integer holdsNumber = report.getHoldsNumber();
                return Objects.isNull(holdsNumber) ? emptyString : String.valueOf(holdsNumber);
            default:
                return emptyString;
        }

    }


    /**
     * Orders reports by one column and breaks ties by record ID; columns without a case compare as
     * equal.
     */
    private static class HoldReportComparator implements Comparator<HoldItemReport> {
        private final int columnIndex;
        private final boolean ascending;

        public HoldReportComparator(int columnIndex, boolean ascending) {
            this.columnIndex = columnIndex;
            this.ascending = ascending;
        }

        @Override
        public int compare(HoldItemReport r1, HoldItemReport r2) {
            switch (columnIndex) {
                case RECORD_NUMBER: {
                    // Record-number order uses RecordID's compareTo directly, with no tie-break.
                    return r1.getRecId().compareTo(r2.getRecId());
                }
                case CALL_NUMBER: {
                    int firstStepComparing = r1.getCallNumber().compareTo(r2.getCallNumber());
                    return compareByRecId(firstStepComparing, r1, r2);
                }
                case VOLUME_STATEMENT: {
                    int firstStepComparing = r1.getVolumeStatement().compareTo(r2.getVolumeStatement());
                    return compareByRecId(firstStepComparing, r1, r2);
                }
                case RESULT: {
                    // A comparison involving an empty report falls back to record ID alone.
                    if (r1.getIsItAnEmptyReport() || r2.getIsItAnEmptyReport()) {
                        return compareByRecId(0, r1, r2);
                    }
                    // Boolean order puts false before true, so ascending order lists Error rows
                    // before Success rows.
                    int firstStepComparing = r1.getHoldCanBePlaced().compareTo(r2.getHoldCanBePlaced());
                    return compareByRecId(firstStepComparing, r1, r2);
                }
                default:
                    return 0;
            }
        }

        /**
         * Keeps a nonzero first result; on a tie the record IDs decide, in reverse when ascending
         * is false.
         */
        private int compareByRecId(int firstStepOfComparing, HoldItemReport r1, HoldItemReport r2) {
            if (firstStepOfComparing == 0) {
                if (this.ascending) {
                    return r1.getRecId().compareTo(r2.getRecId());
                } else return r2.getRecId().compareTo(r1.getRecId());
            }
            return firstStepOfComparing;
        }
    }
}
