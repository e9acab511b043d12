package com.taltalix.cat.spinelabel;

import com.taltalix.BasicTableModel;
import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model for the table on the queues dialog (model is for a single queue)
 * <p>Note: remember to remove items from table before removing them from their spine
 * label queue
 */
public class SpiffySpineQueueTableModel extends BasicTableModel {
    /**
     * queue, highlightedList and searchList are parallel: entry i of each flag list belongs to
     * queue row i. Any removal must hit all three at the same index.
     */
    private SpiffySpineLabelQueue queue;
    private List highlightedList;
    // total list of possible search matches
    private List searchList;

    public SpiffySpineQueueTableModel(SpiffySpineLabelQueue queue) {
        super();
        this.queue = queue;
        // Both flag lists are built here with one FALSE for each label now in the queue.
        highlightedList = getHighlightedList();
        searchList = getSearchMatches();
        resetSearch();
    }// end constructor

    /**
     * Get table value (assumes view and model order are the same)
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    public Object getActualValueAt(int rowIndex, int columnIndex) {
        // Rows outside the queue read as null rather than throwing.
        if (rowIndex < 0 || rowIndex > queue.size() -1){
            return null;
        }
        SpiffySpineLabel label = null;
        Column column = Column.convert(columnIndex);
        if (column == null){
            return null;
        }
        
        // Column 0 is the remove checkbox, 1 the row number, 2 the item record name, 3 the title
        // and 4 the getItemFix79 value.
        switch (column.getIndex()) {
	
            case 0:
                return isRowSelected(rowIndex);
                
            case 1:
                // Shown one-based: model row 0 displays as 1.
                return new Integer(rowIndex + 1);
                
            case 2:
                label = (SpiffySpineLabel) queue.get(rowIndex);
                if (label != null) {
                    return label.getItemRecordName();
                } else {
                    return null;
                }

            case 3:
                String title = null;
                label = (SpiffySpineLabel) queue.get(rowIndex);
                if (label != null) {
                    title = label.getBibmodelTitle();
                }
                return title;

            case 4:
            	label = (SpiffySpineLabel) queue.get(rowIndex);
            	String loc = null;
            	if (label != null){
            		loc = label.getItemFix79();
            	}
                return loc;
		
            default:
                return null;
        }
    }

    /**
     * Number of columns defined by the inner Column enum
     */
    public int getColumnCount() {
        return Column.values().length;
    }
    
    public String getColumnName(int column){
        String name = null;
        Column col = Column.convert(column);
        if (col == null){
            return null;
        }
        switch (col.getIndex()) {
            case 0:
                name = milstring.getInstance().getString("Remove");
                break;
            case 1:
                // no name for the row number column
                break;
            case 2:
                name = milstring.getInstance().getString("Item No.");
                break;
            case 3:
                name = milstring.getInstance().getString("Title");
                break;
            case 4:
                name = milstring.getInstance().getString("Location");
                break;
            default:
                return null;
	}
        return name;
    }// end getColumnName
    
    public float getColumnWeight(int modelIndex){
        float retValue = 0.0f;
        Column column = Column.convert(modelIndex);
        if (column == null){
            return 0.0f;
        }
        // The weights add up to 1.0 (0.12 + 0.05 + 0.13 + 0.5 + 0.2).
        switch (column.getIndex()) {
	
            case 0:
                retValue = 0.12f;
                break;
                
            case 1:
                retValue = 0.05f;
                break;
                
            case 2:
                retValue = 0.13f;
                break;

            case 3:
                retValue = 0.5f;
                break;

            case 4:
                retValue = 0.2f;
           
		break;
		
            default:
                return 0.0f;
	}
        return retValue;
    }// end getColumnWeight
    
    public boolean isColumnHidden(int modelIndex){
        boolean retValue = super.isColumnHidden(modelIndex);
        return retValue;
    }// end isColumnHidden

    public Class getColumnClass(int columnIndex) {
        Class cls = null;
        Column column = Column.convert(columnIndex);
        if (column == null){
            return null;
        }
        // These classes match what getActualValueAt returns. Boolean for column 0 lets a Swing
        // table draw and edit it as a checkbox.
        switch (column.getIndex()) {
	
            case 0:
                cls = Boolean.class;
                break;
                
            case 1:
                cls = Integer.class;
                break;
                
            case 2:
                cls = String.class;
                break;

            case 3:
                cls = String.class;
                break;

            case 4:
                cls = String.class;
                break;
		
            default:
                return null;
	}
        return cls;
    }// end getColumnClass

    public int getActualRowCount(){
        return queue.size();
    }// end getActualRowCount

    /**
     * Assumes view and model order are the same
     * @param aValue
     * @param rowIndex
     * @param columnIndex
     */
    public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex) {
        // only need to handle case where first column changed
        if (columnIndex == 0 && aValue instanceof Boolean){
                    setRowSelected(rowIndex, (Boolean)aValue);
        }
        // Fired even when the value was ignored, so the view repaints the cell from the model.
        fireTableCellUpdated(rowIndex, columnIndex);
    }// end setValueAtActualCell

    public boolean isSortable() {
        // make table unsortable because rows are stored by index id
        return false;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the checkbox column can be edited.
        return (columnIndex == 0);
    }// end isCellEditable

    // ******************************* row related methods *******************************
    /**
     * Remove all rows from table
     */
    public void removeAll(){
        // All three parallel lists are cleared together so they stay the same length.
        getHighlightedList().clear();
        getSearchMatches().clear();
        queue.clear();
        // reset last search values
        currMatch = -1;
        currentMatches = null;
    }// end removeAll
    
    /**
     * Remove specified rows from table
     * @param rowsToRemove
     */
    public void removeRows(List rowsToRemove){
        if (rowsToRemove == null){
            return;
        }
        // Sorts the caller's list in place, ascending, so the backward loop below removes higher
        // rows first and lower indices stay valid. For rows [3, 1]: sorted to [1, 3], row 3 goes
        // first, then row 1. Removing 1 first would shift the old row 3 to 2.
        Collections.sort(rowsToRemove);
        
        for (int i=0; i<rowsToRemove.size(); i++){
            // A removed row can no longer be the current match.
            if (((Integer)rowsToRemove.get(i)).intValue() == currMatch){
                currMatch = -1;
            }
            int row = ((Integer)rowsToRemove.get(i)).intValue();
            // Any index outside the highlighted list ends the call before anything is removed, so
            // the lists are never left partly trimmed.
            if (row < 0 || row > getHighlightedList().size() -1){
                return;
            }
        }
        
        for (int i = rowsToRemove.size() - 1; i >= 0 ; i--){
            int index = ((Integer)rowsToRemove.get(i)).intValue();
            getHighlightedList().remove(index);
            getSearchMatches().remove(index);
            // index is an int, so this removes by position.
            queue.remove(index);
            if (currMatch > index){
                currMatch--;
            }
        }
        // update search totals Collection
        rebuildCurrentMatches();
    }// end removeRows

    public void removedCheckedRows(){
        removeRows(getCheckedRows());
    }// end removedCheckedRows
    
    public List getCheckedRows(){
        ArrayList rowsToDelete = new ArrayList();
        // Collects, in ascending order, the rows whose checkbox is set.
        for (int i = 0; i < getRowCount(); i++) {
            Boolean b = (Boolean) getValueAt(i, 0);
            if (b.booleanValue()) {
                rowsToDelete.add(new Integer(i));
            }
        }
        return rowsToDelete;
    }// end getCheckedRows
    
    public boolean hasChecked(){
        // Rebuilds the checked list on each call.
        return (getCheckedRows().size() > 0);
    }// end hasChecked
    
    // **************************** search related methods ****************************
    // List of items currently displayed
    private List currentMatches;

    public boolean isSearchMatch(int row){
        if (currentMatches == null){
            return false;
        }
        // Integer compares by value, so a new Integer finds a stored row.
        return currentMatches.contains(new Integer(row));
    }// end isSearchMatch

    /**
     * Mark items that match the specified search parameters
     * @param item
     * @param title_phrase
     * @param location
     */
    public void markMatches(String item, String title_phrase, String location){
        // initialize nulls and trim
        item = (item == null ? "" : item.trim());
        title_phrase = (title_phrase == null ? "" : title_phrase.trim());
        location = (location == null ? "" : location.trim());

        SpiffySpineLabel label = null;
        // Blank fields are ignored and the filled ones must all match. Flags are only set to TRUE
        // here, so matches add to those of earlier searches until resetSearch clears them.
        // Example: item "12345678", title "war" and a blank location take the second branch. That
        // branch marks rows whose item number is 12345678 and whose title contains "war". With all
        // three blank no branch runs and only the totals are rebuilt.
        if (item.length() > 0 && title_phrase.length() > 0 && location.length() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areItemNumsEqual(label, item) && areLocsEqual(label, location) &&
                titleContainsPhrase(label, title_phrase)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        } else if (item.length() > 0 && title_phrase.length() > 0 && location.length() == 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areItemNumsEqual(label, item) &&
                titleContainsPhrase(label, title_phrase)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        } else if (item.length() > 0 && title_phrase.length() == 0 && location.length() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areItemNumsEqual(label, item) && areLocsEqual(label, location)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        } else if (item.length() > 0 && title_phrase.length() == 0 && location.length() == 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areItemNumsEqual(label, item)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        } else if (item.length() == 0 && title_phrase.length() > 0 && location.length() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areLocsEqual(label, location) && 
                titleContainsPhrase(label, title_phrase)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        } else if (item.length() == 0 && title_phrase.length() == 0 && location.length() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (areLocsEqual(label, location)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }

            }
        } else if (item.length() == 0 && title_phrase.length() > 0 && location.length() == 0) {
            for (int i = 0; i < queue.size(); i++) {
                label = (SpiffySpineLabel) queue.get(i);
                if (titleContainsPhrase(label, title_phrase)) {
                    getSearchMatches().set(i, Boolean.TRUE);
                }
            }
        }
        // update search totals Collection
        rebuildCurrentMatches();
    }// end markMatches
    
    public boolean hasMatches () {
        // null means no search since the last reset; an empty list means a search that found
        // nothing.
        if (currentMatches == null) {
            return false;
        } else {
            return currentMatches.size() > 0;
        }
    }

    /**
     * Resets search data, but keeps all populated rows
     */
    public void resetSearch(){
        // just set each boolean to false
        getSearchMatches();
        // searchList is used directly below, so the call above makes sure it exists.
        for (int row = 0; row < queue.size(); row++){
            searchList.set(row, Boolean.FALSE);
        }
        // reset last search values
        currMatch = -1;
        currentMatches = null;
    }// end resetSearch

    // ****************************** cycling matches ******************************
    // current row solely selected
    private int currMatch = -1;
    
    public List getMatches(){
        return currentMatches; 
    }// end getMatches
    
    public int getCurrentMatchesCount(){
        if (currentMatches == null) {
            return 0;
        }
        return currentMatches.size();
    }// end getCurrentMatchesCount
    
    public int setFirstMatch(){
        if (currentMatches != null && currentMatches.size() >= 1) {
            // currentMatches is in ascending row order, so this is the lowest matching row.
            currMatch = ((Integer)currentMatches.get(0)).intValue();
        } else {
            currMatch = -1;
        }
        return currMatch;
    }// end setFirstMatch
    
    /**
     * Return the row of the next item that matches the search but
     * cycle to start if necessary
     * @return row of current match (-1 if none exists)
     */
    public int setNextMatch(){
        if (currentMatches != null && currentMatches.size() >= 1){
            // Stays -1 if currMatch is not among the matches, which makes the next step pick index
            // 0, the first match.
            int currIndex = -1;
            for (int i=0; i<currentMatches.size(); i++){
                if (currMatch == ((Integer)currentMatches.get(i)).intValue()){
                    currIndex = i;
                    break;
                }
            }
            // check to see if answer has been found and go back to start if necessary
            if (currIndex == (currentMatches.size() - 1)){
                // Wraps from the last match to the first. With matches [2, 5, 9]: 5 gives 9, 9
                // gives 2, and -1 gives 2.
                currMatch = ((Integer)currentMatches.get(0)).intValue();
            } else {
                currMatch = ((Integer)currentMatches.get(currIndex + 1)).intValue();
            }
        } else {
            // nothing found, so indicate by assigning impossible row
            currMatch = -1;
        }
        return currMatch;
    }// end setNextMatch
    
    public int getCurrMatch(){
        return currMatch;
    }// end getCurrMatch

    public boolean isCurrMatch(int index){
        return currMatch == index;
    }// end isCurrMatch

    /**
     * Rebuilds currentMatches
     * private List currentMatches;
     */
    private void rebuildCurrentMatches(){
        // Rebuilt from the flags after every search or removal because row indices shift. The
        // result is never null after this, and empty when nothing matched.
        List matches = getSearchMatches();
        currentMatches = new ArrayList();
        for (int i = 0; i < matches.size(); i++) {
            if (((Boolean)((matches.get(i)))).booleanValue()){
                currentMatches.add(new Integer(i));
            }
        }
    }

    // *********************** private / helper methods ***********************

    private List getHighlightedList(){
        if (highlightedList == null){
            highlightedList = new ArrayList(queue.size());
            for (int rows=0; rows<queue.size(); rows++){
                highlightedList.add(Boolean.FALSE);
            }
        }
        return highlightedList;
    }// end getHighlightedList

    private Boolean isRowSelected(int rowIndex){
        // Rows beyond the list read as unchecked; setRowSelected ignores them.
        if (rowIndex > -1 && rowIndex < getHighlightedList().size()){
            return (Boolean)getHighlightedList().get(rowIndex);
        } else {
            return Boolean.FALSE;
        }
    }// end isRowSelected

    private void setRowSelected(int rowIndex, Boolean b){
        if (rowIndex > -1 && rowIndex < getHighlightedList().size()){
            getHighlightedList().set(rowIndex, b);
        }
    }// end setRowSelected

    /**
     * Returns search matches Boolean field
     * (built with all FALSE if not yet created)
     * @return
     */
    private List getSearchMatches(){
        // build list because it doesn't exist yet
        if (searchList == null){
            // Created once with one FALSE per current queue row; later calls return the same list.
            searchList = new ArrayList(queue.size());
            for (int i = 0; i < queue.size(); i++) {
                searchList.add(i, Boolean.FALSE);
            }
        }
        return searchList;
    }// end getSearchMatches


    private boolean areItemNumsEqual(SpiffySpineLabel label, String itemNum){
        if (label == null || itemNum == null){
            return false;
        }
        // only compare first 8 characters
        String item = itemNum.trim();
        // Keeps only the first 8 characters, so "1234567890" is compared as "12345678". The
        // label's record name is trimmed and the match is case-sensitive.
        if (itemNum.length() > 8){
            item = itemNum.substring(0, 8);
        }
        return (label.getItemRecordName().trim().equals(item));
    }// end areItemNumsEqual


    private boolean areLocsEqual(SpiffySpineLabel label, String loc){
        if (label == null || loc == null){
            return false;
        }
        // case-insensitive exact match
        loc = loc.trim().toLowerCase();
        return (loc.equals(label.getItemFix79().trim().toLowerCase()));
    }// end areLocsEqual

    /**
     * Returns true if search phrase is in title
     * @param label
     * @param phrase
     * @return
     */
    private static boolean titleContainsPhrase(SpiffySpineLabel label, String phrase){
        if (label == null || phrase == null){
            return false;
        }
        String title = label.getBibmodelTitle();
        // A label without a title never matches.
        if (title == null){
            return false;
        }
        title = title.trim().toLowerCase();
        // Case-insensitive substring test. An empty phrase would match every title, but
        // markMatches never passes one.
        return (title.indexOf(phrase.trim().toLowerCase()) > -1);
    }// end titleContainsPhrase

}// end class SpiffySpineQueueTableModel
