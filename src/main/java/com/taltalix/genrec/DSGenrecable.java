package com.taltalix.genrec;

import com.taltalix.genrecrule;

import java.util.List;

/**
 * Result codes: OK is 1, FAILED is 0, BLANK is 2 and errors are negative. They differ from
 * GenrecResult codes, and DSGenrecUtil.genrecResultToGenrecableResult converts between them.
 * Action codes 10 to 16 choose the text in DSGenrecUtil.getPromptMessage and do not overlap the
 * result codes.
 */
public interface DSGenrecable {

    /* These constants define the return values of the methods in this interface. */
    int BLANK = 2;

    int OK = 1;

    int FAILED = 0;

    int DUPLICATE = -1;

    int ITEMS_ATTACHED = -2;

    int DATA_NOT_UP_DATE = -3;

    int NO_SUCH_ENTRY = -4;

    int CONNECTION_ERROR = -5;

    int PATRONS_ATTACHED = -6;
    int INVALID_PARAMETER_CODE = -7;

    /* These constants defines what operations accept user's prompt. */
    int INSERT = 10;

    int APPEND = 11;

    int SAVE = 12;

    int DELETE = 13;

    int MOVE = 14;

    int COPY = 15;

    int CREATE = 16;

    // ------ Methods for UI ------//
    String toGenrecString(int row);

    void toDSObject(String sEntry, int row, boolean newRow);

    int delete(boolean canceledOK);

    
    /*
     * newRow is used to indicate the DataService that a new row is created. In case user clicks save before doing anything
     * else, DataService will perform a full array update instead of a single element update.
     */
    int save(boolean newRow, boolean itemMoved);

    /**
     * This method will lock the row before doing a copy, and then unlock the row after copy complete.
     * 
     * @param fromRow
     * @param toRow
     * @return gendable return code
     */
    int copyEntry(int fromRow, int toRow);

    /**
     * This method will create a new row. row is used from UI to indicate the next row after insert.
     */
    int insertEntry(int row, boolean append);

    /**
     * This method will lock the both row before doing a move, and then unlock the row after move complete.
     * 
     * @param fromRow
     * @param toRow
     * @return gendable return code
     */
    int moveEntry(int fromRow, int toRow);

    /**
     * Saves all the data to dataservice. Also this method will require recreating of
     * all codeNums. Use this carefully.
     * 
     * @return gendable return code
     */
    int saveAllEnries();

    /**
     * This method will give a chance to reset some genrecRules, especially for sierra style.
     * 
     * @param rules
     *            to be reset
     */
    void redefineGenrecRules(genrecrule rules);

    /**
     * This method will mark the current entry as EDIT_STATE, as some locked entry(Locations) cannot be editted directly but
     * needs a copy of the current entry.
     */
    boolean mustEditCopy();

    /**
     * indicate if UI need to refresh the screen for search limit
     */
    boolean refreshOnOperation();

    /**
     * 
     * @return if batch insert is supported
     */
    boolean canSaveAllEntries();

    /**
     * This method tells UI if it needs to recreate the codeNum. When thie method returns true, UI will also get genrecables
     * with new code numbers.
     * 
     * @return UI should save all rows.
     */
    Boolean canSaveRowNumber();

    boolean isUsingPagingModel();

    boolean isStaleData();

    /**
     * return the pageSize if isUsingPagingModel() is true.
     */
    int getPageSize();

    List<String> getChangesOnEntry();

}
