package com.taltalix;

import com.taltalix.core.PopModel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

/**
 * Worker task that modifies a single hold.
 */

public class ModifyOneHoldTask extends TaskRunner.SubTask {

    /**
     * The hold fields start as the proposed changes. After modifyHold they may hold the queue's
     * values instead, depending on the result code.
     */
    private RecordID hrecid;
    private iiipanel parent;
    private String patron;
    private String pickup;
    private String datePlaced;
    private String nnb;
    private String nna;
    private String dpu;
    private String limloc;
    private String note;
    private boolean multiple;
    private boolean titleHoldsMode;
    private boolean applyToAll;
    private String errorMessage;
    private boolean firstRow;
    private boolean lastRow;
    private int row;
    /**
     * This stays zero until modifyHold or setTaskFailed runs.
     */
    private int result;

    /**
     * Constructor
     * @param row          the index of the row
     * @param hrecid       the hold record id
     * @param parent       the iiipanel containing the holds list
     * @param patron       the patron name
     * @param pickup       the pickup location
     * @param datePlaced   the date the hold was placed
     * @param nnb          the date the hold is not needed before
     * @param nna          the date the hold is not needed after
     * @param dpu          the date to hold until
     * @param limloc       the branch to limit to
     * @param note         the hold note
     * @param multiple     boolean indicating if multiple holds are selected
     * @param titleHoldsMode boolean indicating if title holds mode is enabled
     * @param firstRow     boolean indicating if this is the first selected row
     * @param lastRow      boolean indicating if this is the last selected row
     */

    public ModifyOneHoldTask(int row, RecordID hrecid, iiipanel parent, 
                             String patron, String pickup, 
                             String datePlaced, String nnb, String nna, 
                             String dpu, String limloc, String note, boolean multiple, boolean titleHoldsMode,
                             boolean firstRow, boolean lastRow) {
        this.row = row;
        setHrecid(hrecid);
        setParent(parent);
        setPatron(patron);
        setPickup(pickup);
        setDatePlaced(datePlaced);
        setNnb(nnb);
        setNna(nna);
        setDpu(dpu);
        setLimloc(limloc);
        setNote(note);
        setMultiple(multiple);
        setTitleHoldsMode(titleHoldsMode);
        setFirstRow(firstRow);
        setLastRow(lastRow);
        // applyToAll starts false and errorMessage starts null. They change only through
        // modifyHold with a result other than 1, through setTaskFailed, or through their setters.
        setApplyToAll(false);
        setErrorMessage(null);
    }

    /**
     * Executes the modifyHold operation and updates member fields based on the result.
     * @param holdChanges the HoldChanges object containing the proposed values
     * @return the result code from milholdqueue.modifyHold()
     */
    public int modifyHold(milholdqueue.HoldChanges holdChanges) {
        milholdqueue hq = milholdqueue.getInstance(hrecid);

		result = 1;

        // All proposed values and the first/last/multiple flags go to the queue in one call. The
        // queue comes from getInstance for this hold record, so hrecid must be set before this
        // runs.
        result = hq.modifyHold(getParent(), getPatron(), getPickup(), 
                               getDatePlaced(), getNnb(), getNna(), 
                               getDpu(), getLimloc(), getNote(), holdChanges,
                               isMultiple(), isTitleHoldsMode(), isFirstRow(), isLastRow());

        // For any result other than 1, the queue's applyToAll flag and error message replace this
        // task's own. Result 1 leaves every field as it was passed in.
        if (result != 1) {
            // Result 3 skips copying the hold values back, so the getters keep the proposed
            // values. Any other result except 1 makes them return what the queue now holds.
            if (result != 3) {
                pickup = hq.getPickup();
                nna = hq.getNotNeededAfterDate();
                nnb = hq.getNotNeededBeforeDate();
                dpu = hq.getPickUpDate();
                limloc = hq.getLimitLocation();
                note = hq.getHoldNote();
            }
            applyToAll = hq.getApplyToAll();
            errorMessage = hq.getErrorMessage();
        }
        return result;
    }

    // ACCESSORS AND MUTATORS

    /**
     * Returns the hold record id.
     * @return the hrecid
     */
    public RecordID getHrecid() {
        return hrecid;
    }

    /**
     * Sets the hold record id.
     * @param hrecid the record id to set
     */
    public void setHrecid(RecordID hrecid) {
        this.hrecid = hrecid;
    }

    /**
     * Returns the iiipanel containing the holds list.
     * @return the parent panel
     */
    public iiipanel getParent() {
        return parent;
    }

    /**
     * Sets the iiipanel containing the holds list.
     * @param parent the parent panel to set
     */
    public void setParent(iiipanel parent) {
        this.parent = parent;
    }

    /**
     * Returns the patron name.
     * @return the patron
     */
    public String getPatron() {
        return patron;
    }

    /**
     * Sets the patron name.
     * @param patron the patron name to set
     */
    public void setPatron(String patron) {
        this.patron = patron;
    }

    /**
     * Returns the pickup location code.
     * @return the pickup location code
     */
    public String getPickup() {
        return pickup;
    }

    /**
     * Returns the pickup location description.
     * @return the pickup location description
     */
    public String getPickupText() {
        String pickupText;

        // Create private instance of the location model
		LocationEditor.LocationModel model;
		// A new location model is built on each call rather than kept in a field.
		model = new LocationEditor.LocationModel(RecordType.BIB, false, true);

        // Lookup the location description based on the location code
        PopModel.Entry entry = model.getEntry(pickup);
        // An unknown code is shown as the code itself, and so is a known code with no description.
        // The result is null only when pickup is.
        if (entry == null)
        {
        	return pickup;
        }
        
        pickupText = model.getEntry(pickup).getDescription();
        if (pickupText == null) { 
        	return pickup; 
        }
        
        return pickupText;
    }

    /**
     * Sets the pickup location code.
     * @param pickup the pickup location code to set
     */
    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    /**
     * Returns the date the hold was placed.
     * @return the date placed
     */
    public String getDatePlaced() {
        return datePlaced;
    }

    /**
     * Sets the date the hold was placed.
     * @param datePlaced the date placed to set
     */
    public void setDatePlaced(String datePlaced) {
        this.datePlaced = datePlaced;
    }

    /**
     * Returns the date the hold is not needed before.
     * @return the not needed before date
     */
    public String getNnb() {
        return nnb;
    }

    /**
     * Sets the date the hold is not needed before.
     * @param nnb the not needed before date to set
     */
    public void setNnb(String nnb) {
        this.nnb = nnb;
    }

    /**
     * Returns the date the hold is not needed after.
     * @return the not needed after date
     */
    public String getNna() {
        return nna;
    }

    /**
     * Sets the date the hold is not needed after.
     * @param nna the not needed after date to set
     */
    public void setNna(String nna) {
        this.nna = nna;
    }

    /**
     * Returns the date to hold until.
     * @return the pick up date
     */
    public String getDpu() {
        return dpu;
    }

    /**
     * Sets the date to hold until.
     * @param dpu the pick up date to set
     */
    public void setDpu(String dpu) {
        this.dpu = dpu;
    }

    /**
     * Returns the branch to limit hold to
     * @return the limit location code
     */
    public String getLimloc() {
        return limloc;
    }

    /**
     * Sets branch to limit hold to
     * @param limloc the limit location code to set
     */
    public void setLimloc(String limloc) {
        this.limloc = limloc;
    }

    /**
     * Returns the hold note
     * @return the hold note
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the hold note
     * @param note the hold note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns whether this is the first selected row.
     * @return boolean indicating if this is the first row
     */
    public boolean isFirstRow() {
        return firstRow;
    }

    /**
     * Sets whether this is the first selected row.
     * @param firstRow boolean indicating if this is the first row
     */
    public void setFirstRow(boolean firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * Returns whether this is the last selected row.
     * @return boolean indicating if this is the last row
     */
    public boolean isLastRow() {
        return lastRow;
    }

    /**
     * Sets whether this is the last selected row.
     * @param lastRow boolean indicating if this is the last row
     */
    public void setLastRow(boolean lastRow) {
        this.lastRow = lastRow;
    }

    /**
     * Returns the index of the row.
     * @return the row index
     */
    public int getRow() {
        return row;
    }

    /**
     * This is the last code returned by modifyHold, or 2 after setTaskFailed.
     */
    @Override
    public int getResult() {
        return result;
    }

    /**
     * Returns whether apply to all was clicked.
     * @return boolean indicating if apply to all was clicked
     */
    public boolean isApplyToAll() {
        return applyToAll;
    }

    /**
     * Sets whether apply to all was clicked.
     * @param applyToAll boolean indicating if apply to all was clicked
     */
    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns whether multiple holds are being modified.
     * @return boolean indicating if multiple holds are being modified
     */
    public boolean isMultiple() {
        return multiple;
    }

    /**
     * Sets whether multiple holds are being modified.
     * @param multiple boolean indicating if multiple holds are being modified
     */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * Sets whether title holds mode is enabled.
     * @param titleHoldsMode boolean indicating if title holds mode is enabled
     */
    public void setTitleHoldsMode(boolean titleHoldsMode) {
        this.titleHoldsMode = titleHoldsMode;
    }

    /**
     * Returns whether title holds mode is enabled.
     * @return boolean indicating if title holds mode is enabled
     */
    public boolean isTitleHoldsMode() {
        return titleHoldsMode;
    }

    @Override
    public int getTaskNumber() {
        // The task number is the row index, which ties this task's result back to its row in the
        // holds list.
        return getRow();
    }

    @Override
    public void setTaskFailed(String errorMessage) {
        // This overrides whatever modifyHold stored, so getResult reports 2 and this message
        // replaces any taken from the queue. A later modifyHold call would overwrite both again.
        result = 2;
        setErrorMessage(errorMessage);
    }
}
