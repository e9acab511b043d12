package com.taltalix.statistics;

import com.google.common.base.Optional;
import com.taltalix.datefield;
import com.taltalix.gensql.Parameters;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Methods used by the statistics application.
 */
public interface StatisticsDatabase {

  /**
   * Selects the order in which processColumns hands columns to its action.
   */
  enum ColumnOrder {
    BY_ID, BY_ID_AND_TYPE, BY_NAME
  }

  boolean isOpen();

  boolean testConnection();

  void close();

  String collectionReportNameForResultFile(int resultFileId);

  boolean containsDerivedColumns();

  int countResultFiles(boolean includeNeutral);

  int countSavedQueries();

  /**
   * Deletes the current column and any associated cells.
   *
   * @param columnId column identifier
   */
  void deleteColumn(int columnId);

  /**
   * Deletes the result file identified by resultFileId.
   */
  boolean deleteResultFile(int resultFileId, boolean changeStatus);

  /**
   * Removes the given saved query.
   */
  boolean deleteSavedQuery(int savedQueryId);

  /**
   * Returns the first row that does not have all data cells selected, if any.
   *
   * @param resultFileId unique identifier of the result file
   * @param fieldNum     the field to probe
   * @return the optional row identifier
   */
  Optional<Integer> findNoCallRow(int resultFileId, int fieldNum);

  /**
   * Returns whether the saved query used to generated the given result file includes the
   * collection report system.
   *
   * @param resultFileId unique identifer of the result file
   */
  public boolean includesCollectionReport(int resultFileId);

  /**
   * Inserts a new cell for the given row/column pair, or increments the value of the existing cell.
   *
   * @param resultFileId result file identifier
   * @param rowId row identifier
   * @param columnId column identifier
   * @param increment increment
   * @return the new cell value
   */
  public int insertCell(int resultFileId, int rowId, int columnId, long increment);

  /**
   * Inserts a new column into the result file identified by resultFileId, and returns its index.
   *
   * @param resultFileId result file identifier
   * @param column column metadata
   * @return column identifier
   */
  public int insertColumn(int resultFileId, StatReportColumn column);

  /**
   * Inserts an empty result file record.
   *
   * @param savedQueryId the saved query identifier
   * @return the result file identifier
   */
  int insertResultFile(int savedQueryId);

  /**
   * Inserts a saved query into the database.
   *
   * @param savedQuery the saved query to insert
   * @return the identifier of the newly created query
   */
  int insertSavedQuery(StatSavedQuery savedQuery);

  /**
   * Loads column metadata and row data.
   *
   * @param resultFileId result file identifier
   * @param columnId column identifier
   * @param fullyCallRow the row count of the fully called row (0 if not any)
   * @param column container for column metadata
   * @return true if there were no errors
   */
  boolean loadColumn(int resultFileId, int columnId, int fullyCallRow, StatReportColumn column);

  /**
   * Sets the nCols, nRows, nCells properties of the given result file instance.
   *
   * @param resultFile the result file to update
   */
  void loadCounts(StatResultFile resultFile);

  /**
   * Reads the StatResultData for the result file and stores data in resultFile.
   * Returns false if it couldn't load SavedQuery.
   */
  boolean loadResultFile(StatResultFile resultFile);

  /**
   * Returns an iterable collection of unit of result metadata.
   * The parameter savedQueryId applies a filter of result files that "originate" from a saved query
   * while status applies a filter on the current status with the following constants:
   * <ul>
   *   <li>
   *     <tt>STATUS_NOTAPPLICABLE (-1)</tt> Applies no filter.
   *   </li>
   *   <li>
   *     <tt>STATUS_NOTRUN (-2)</tt> Applies filter on status = 'Not Run' (0).
   *   </li>
   *   <li>
   *     <tt>STATUS_RUNINPROGRESS (-3)</tt> Applies filter on status = 'Run in Progress' (1, 2, or 3).
   *   </li>
   *   <li>
   *     <tt>STATUS_COMPLETE (-4)</tt> Applies filter on status = 'Complete' (4).
   *   </li>
   *   <li>
   *     <tt>STATUS_FAILED (-5)</tt> Applies filter on status = 'Failed' (5).
   *   </li>
   * </ul>
   */
  Iterable<StatResultFile> loadResultFiles(int savedQueryId, int status);

  /**
   * Returns an iterable collection of saved queries.
   *
   * @param recordType single character defining the record type to match
   * @param status     the status to match; 0 to match all
   * @return iterable collection of saved queries
   */
  Iterable<StatSavedQuery> loadSavedQueries(int recordType, int status);

  /**
   * Loads a single saved query.
   *
   * @param savedQueryId unique identifier for the saved query
   * @param savedQuery   parameter object used to load the result
   * @return true on success
   */
  boolean loadSavedQuery(int savedQueryId, StatSavedQuery savedQuery);

  /**
   * Executes action for each row in the cell set for the column identified by columnId.
   *
   * @param action function called with row identifier and current count
   */
  void processCellsForColumn(int columnId, BiConsumer<Integer, Long> action);

  /**
   * Executes action for each row in the cell set for the row identified by rowId.
   *
   * @param rowId identifies row
   * @param action function called with current count
   */
  void processCellsForRow(int resultFileId, int rowId, Consumer<Long> action);

  /**
   * Executes action for each column in the result file identified by resultFileId.
   *
   * @param action function called with column id and column title
   */
  void processColumns(int resultFileId, ColumnOrder order, BiConsumer<Integer, String> action);

  /**
   * Executes action for each column in the result file identified by resultFileId.
   *
   * @param action function called with column number and current identifier
   */
  void processFieldNumbers(int resultFileId, boolean nonDerived, BiConsumer<Integer, Integer> action);

  /**
   * Executes action for each row in neutral result files.
   *
   * @param action function called with result file identifier
   */
  void processNeutralResultFiles(Consumer<Integer> action);

  /**
   * Executes action for each row in the result files.
   */
  void processResultFiles(int savedQueryId, int status, Consumer<Integer> action);

  /**
   * Executes action for each row in the result file identified by resultFileId.
   *
   * @param resultFileId result file identifier
   * @param action       function called with row identifier
   */
  void processRowIds(int resultFileId, Consumer<Integer> action);

  /**
   * Executes action for each row in the result file identified by resultsFileId.
   * If columnId and rowId are set and includeAll is false, then row criterion is applied,
   * limiting the set to records that have values in the current column where the appropriate fixed
   * field equals the current row. If includeAll is true, then row criterion is not applied.
   *
   * @param resultsFileId result file identifier
   * @param columnId column identifier
   * @param rowId row identifier
   * @param includeAll if true row criterion not applied
   * @param action function called with row data
   */
  void processRows(int resultsFileId, int columnId, Integer rowId, boolean includeAll, Consumer<RowDto> action);

  /**
   * Executes action for each row in the result file identified by resultsFileId.
   *
   * @param resultsFileId result file identifier
   */
  void processRowsForAllFields(int resultsFileId, Consumer<RowDto> action);

  /**
   * Executes action for each row needed for the collection report statistic.
   *
   * @param resultFileId result file identifier
   * @param action       function called with row data
   */
  void processRowsForCollectionReport(int resultFileId, Consumer<RowDto> action);

  /**
   * Executes action for each row in the cell set for the column identified by columnId.
   *
   * @param action   function called with current count
   */
  void processRowsForColumn(int columnId, Consumer<Integer> action);

  /**
   * Executes action for each row needed to create the Xtab.
   *
   * @param resultsFileId result file identifier
   * @param action        function called with row data
   */
  void processRowsForXtab(int resultsFileId, Consumer<RowDto> action);

  /**
   * Returns xtab report data for all rows in the result file identified by resultsFileId. If
   * ignoreNeutral is true, then data for neutral results files is omitted.
   */
  List<RowDto> processRowsForXtabExtraction(int resultsFileId, boolean ignoreNeutral);

  /**
   * Executes action for each saved query with the given record type and status.
   *
   * @param cRecordType record type
   * @param status      status
   * @param action      function called with saved query id
   */
  void processSavedQueries(int cRecordType, int status, Consumer<Integer> action);

  /**
   * Executes call back for the categories {@code <cat1..cat2>}.
   */
  boolean processScatCategories(int resultFileId, int cat1, int cat2, Consumer<ScatRow> callback);

  /**
   * Executes action for each row in the scat sections table with the given category number.
   *
   * @param catNo  category number
   * @param action function called with the section name
   */
  void processScatSectionNames(Integer catNo, Consumer<String> action);

  /**
   * Replaces the initials of the system for record types other than control records.
   */
  void replaceSystemInitials();

  /**
   * Returns the status flag of the current result file.
   */
  int statusForResultFile(int resultFileId);

  /**
   * Updates the row that correlates with the resultFileId and columnId.
   *
   * @param increment increment
   */
  void updateCell(int resultFileId, int columnId, long increment);

  /**
   * Updates the column identified by the column id.
   */
  boolean updateColumn(StatReportColumn column);

  /**
   * Updates the column formatting table given column id, row and column values, and row height.
   *
   * @param columnId      column identifier
   * @param columnDetails parameters: column and row widths and text formatting
   */
  void updateColumnFormatting(int columnId, Parameters columnDetails);

  /**
   * Update the Description and Comment fields in the record for the given result file.
   *
   * @param resultsFile object capturing field information
   */
  void updateDescriptions(StatResultFile resultsFile);

  /**
   * Update the lastDate record for the saved query
   */
  void updateLastRun(StatSavedQuery query);

  /**
   * Updates the record of the given results file. Currently, the following
   * binary-large-object (blob) attribute fields are updated:
   * <ul>
   *   <li>sel_nRec</li>
   *   <li>LargeObject (data from result file data vector)</li>
   *   <li>Preferences</li>
   * </ul>
   *
   * @param resultsFile object capturing field information
   */
  void updateResultFile(StatResultFile resultsFile);

  /**
   * Updates the row formatting table.
   */
  void updateRowFormatting(Iterable<int[]> rowFormatDetails, Iterable<int[]> rowSectionRemovals);

  /**
   * Update a saved query's column fixed field selections in SavedQueryTable
   *
   * @param query object capturing field information
   */
  void updateSavedQuery(StatSavedQuery query);

  /**
   * Updates the status of the given result file.
   *
   * @param resultFile result file
   */
  void updateStatus(StatResultFile resultFile);

  /**
   * A class nested in an interface is implicitly public and static, so callers reach these helpers
   * as StatisticsDatabase.Utils.
   */
  class Utils {
    // date format for storage into a database
    private static final SimpleDateFormat SQL_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Utils() {
      // not intended for direct instantiation
    }

    /**
     * Returns the server's current time in the storage format, with HH on the 24-hour clock (00 to
     * 23).
     */
    public static String getServerDateTimeInSQLFormat() {
      // create a calendar at the time of day at the server
      Calendar today = datefield.getDateFromServer();
      // Formatting follows this calendar's time zone instead of the JVM default, so the text shows
      // the server's local time.
      synchronized (SQL_DATETIME_FORMAT) {
        SQL_DATETIME_FORMAT.setCalendar(today);
        // format takes a Date, so the calendar's instant is passed through getTime().
        return SQL_DATETIME_FORMAT.format(today.getTime());
      }
    }

  }

}
