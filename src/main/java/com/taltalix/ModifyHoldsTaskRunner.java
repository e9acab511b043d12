/*
 * Base runner that modifies a batch of holds as subtasks of a TaskRunner, one ModifyOneHoldTask
 * per subtask. processPendingTasks runs the batch behind a busy status dialog. Each subtask
 * scrolls the table to its row, modifies the hold, and may capture shared "Apply to All" changes.
 * Its result is then counted, written back into the table model columns on success, or turned into
 * a numbered error message. The ok and error counters and the error array are shared state that
 * subclasses read when reporting results.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.Calendar;

//==============================================================================
// abstract class ModifyHoldsTaskRunner
//------------------------------------------------------------------------------

public abstract class ModifyHoldsTaskRunner extends TaskRunner<ModifyOneHoldTask>
{
    private static milstring m_String = milstring.getInstance();

    /**
     * Passed as the delay argument of runWithStatusDialog.
     */
    private static final int statusDisplayDelay = 2000;

    private iiipanel parentPanel;
    /**
     * Kept protected so subclasses can restore the selection that markSubtaskBegin changes during
     * the run.
     */
    protected BasicTable table;      // only valid for Milsers
    /**
     * Set only when the table is a miltable. It gates both cell updates and the hold number in
     * error text.
     */
    private miltablemodel tm = null; // only valid for Milsers

    /**
     * Set either by editHoldChanges or by the first non-failing Apply to All subtask. Once set, it
     * is passed to every later modifyHold call.
     */
    private milholdqueue.HoldChanges holdChanges = null;  // only if "Apply to All"

    /**
     * Together with errCnt, this counts subtasks by their result. Zero from processSubtaskResult
     * means ok, and anything else is an error.
     */
    private int okCnt = 0;
    private int errCnt = 0;
    /**
     * Sized to the selection count, and null when that count is 0. Error messages fill it in
     * order, from index 0 upward.
     */
    private String[] errmsgs = null;

    /**
     * Column indexes into the table model. nnaColVisible and pickupDescCol use -1 to mean no such
     * column.
     */
    private int indexCol;
    private int pickupDescCol;
    private int pickupCodeCol;
    private int limlocCol;
    private int nnbCol;
    private int nnaCol;
    private int dpuCol;
    private int nnaColVisible;
    private int noteCol;

    //--------------------------------------------------------------------------
    // public ModifyHoldsTaskRunner constructor
    //--------------------------------------------------------------------------

    public ModifyHoldsTaskRunner(
        iiipanel parentPanel,
        BasicTable table,
        int selectionSize,
        int limlocCol,
        int nnbCol,
        int nnaCol,
        int nnaColVisible,
        int dpuCol,
        int pickupDescCol,
        int pickupCodeCol,
        int noteCol,
        int indexCol)
    {
        this.parentPanel = parentPanel;

        this.table = table;      // for Milsers, this will be non-null
        // A table that is no miltable leaves tm null. That skips every cell update and leaves the
        // hold index out of error text.
        tm = table instanceof miltable ? ((miltable) table).getTableModel() : null;

        // The array holds at most selectionSize messages. For example, with selectionSize 3 and
        // two failures, slots 0 and 1 are filled and slot 2 stays null.
        if (selectionSize > 0)
        {
            errmsgs = new String[selectionSize];
        }

        this.limlocCol = limlocCol;
        this.nnbCol = nnbCol;
        this.nnaCol = nnaCol;
        this.nnaColVisible =nnaColVisible;
        this.dpuCol = dpuCol;
        this.pickupDescCol = pickupDescCol;
        this.pickupCodeCol = pickupCodeCol;
        this.noteCol = noteCol;
        this.indexCol = indexCol;
    }

    //--------------------------------------------------------------------------
    // getParentPanel
    //--------------------------------------------------------------------------

    public iiipanel getParentPanel()
    {
        return parentPanel;
    }

    //--------------------------------------------------------------------------
    // hasSuccessfulSubtask
    //--------------------------------------------------------------------------

    protected boolean hasSuccessfulSubtask()
    {
        // Counts only subtasks that processSubtaskResult saw succeed with result 0.
        return okCnt > 0;
    }

    //--------------------------------------------------------------------------
    // incOkCnt
    //--------------------------------------------------------------------------

    protected void incOkCnt()
    {
        okCnt = okCnt + 1;
    }

    //--------------------------------------------------------------------------
    // getOkCnt
    //--------------------------------------------------------------------------

    protected int getOkCnt()
    {
        return okCnt;
    }

    //--------------------------------------------------------------------------
    // incErrCnt
    //--------------------------------------------------------------------------

    protected void incErrCnt()
    {
        errCnt = errCnt + 1;
    }

    //--------------------------------------------------------------------------
    // getErrCnt
    //--------------------------------------------------------------------------

    protected int getErrCnt()
    {
        return errCnt;
    }

    //--------------------------------------------------------------------------
    // addErrorMessage
    //--------------------------------------------------------------------------

    protected void addErrorMessage(String msg)
    {
        // The message goes into the slot at the current error count, and then the count is raised.
        // This keeps errmsgs[0..errCnt-1] filled in order, which assumes no more errors than the
        // array length.
        errmsgs[errCnt] = msg;
        incErrCnt();
    }

    //--------------------------------------------------------------------------
    // getErrMsgs
    //--------------------------------------------------------------------------

    protected String[] getErrMsgs()
    {
        return errmsgs;
    }

    //--------------------------------------------------------------------------
    // hasHoldChanges
    //--------------------------------------------------------------------------

    public boolean hasHoldChanges()
    {
        return holdChanges != null;
    }

    //--------------------------------------------------------------------------
    // editHoldChanges
    //--------------------------------------------------------------------------

    public int editHoldChanges(RecordID hrecid, boolean singleHoldType)
    {
        // Starts from an all-null change set, which the hold queue's edit dialog fills in.
        milholdqueue.HoldChanges newHoldChanges = new milholdqueue.HoldChanges(null,null,null,null,null,null);

        // The queue instance is chosen by the first hold's record ID.
        milholdqueue hq = milholdqueue.getInstance(hrecid);
        int result = hq.editHoldChanges(parentPanel, newHoldChanges, singleHoldType);

        // Only a result of 0 keeps the edited changes. Any other result leaves holdChanges as it
        // was, so subtasks run without shared changes unless one was captured earlier.
        if (result == 0)
        {
            holdChanges = newHoldChanges;
        }

        return result;
    }

    //--------------------------------------------------------------------------
    // processPendingTasks
    //--------------------------------------------------------------------------

    public void processPendingTasks()
    {
        try
        {
            milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();

            // The busy panel shows the Modifying Holds text. The frame, parent panel and delay
            // tell the TaskRunner how to present the dialog while the subtasks run.
            runWithStatusDialog(
                mainPanel.m_Frame,
                parentPanel,
                new BusyStatusPanel(
                    m_String.getString("Modifying Holds"), 20), statusDisplayDelay);
        }
        catch (Exception e)
        {
            // A failure to start or run the batch is only printed, and no counts or dialog result
            // are produced here.
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------
    // markSubtaskBegin
    //--------------------------------------------------------------------------

    @Override
    public void markSubtaskBegin(int taskNumber)
    {
        // move holdtable scrollpane to display current row being processed
        if (table != null)
        {
            // Selecting the current row here replaces any user selection. Subclasses must restore
            // that selection afterwards.
            table.scrollToCell(taskNumber, 0, true);  // true=select current row
        }
    }

    //--------------------------------------------------------------------------
    // public int processSubtask
    //--------------------------------------------------------------------------

    @Override
    public int processSubtask(ModifyOneHoldTask singleModTask)
    {
        // holdChanges is null until captured, so the first subtasks modify the hold with their own
        // values only.
        int result = singleModTask.modifyHold(holdChanges);

        // if this first task, and the hold changes have yet to be done,
        // and the first task did not fail, save any hold changes for the rest.
        // (if there's just one error, that doesn't mean the 2nd invocation won't work. e.g.,
        // if there's a bad pickup code, it needs to be possible to fix it, then press
        // "Apply to All", and have it work.)
        if (singleModTask.isApplyToAll() && (holdChanges == null) && (result != 1))
        {
            // Only a result of 1 blocks capture. For example, if the first Apply to All task
            // returns 1 and the second returns 0, the second task's six values become the shared
            // changes.
            holdChanges = new milholdqueue.HoldChanges(
                singleModTask.getPickup(), singleModTask.getNnb(), singleModTask.getNna(),
                singleModTask.getDpu(), singleModTask.getLimloc(), singleModTask.getNote());
        }

        return result;
    }

    //--------------------------------------------------------------------------
    // protected int processSubtaskResult
    //--------------------------------------------------------------------------

    @Override
    protected int processSubtaskResult(ModifyOneHoldTask subtask)
    {
        // This branch uses 0 for success, so any non-zero result, including the 1 tested in
        // processSubtask, counts as an error.
        int result = subtask.getResult();

        if (result == 0)
        {
            incOkCnt();

            // (for non-Milsers, this will not be invoked; tm will be null)

            if (tm != null)
            {
                // Update the table cell values
                int row = subtask.getRow();
                // Each column is updated only when the task carries a non-null value for that
                // field, so unchanged fields keep their current cell values.
                if (subtask.getLimloc() != null)
                {
                    tm.setValueAt(subtask.getLimloc(), row, limlocCol);
                }

                if (subtask.getNnb() != null)
                {
                    tm.setValueAt(subtask.getNnb(), row, nnbCol);
                }

                if (subtask.getNna() != null)
                {
                    tm.setValueAt(subtask.getNna(), row, nnaCol);
                    // When a visible next-not-after column exists, it gets a Calendar converted
                    // from the dense time string by datefield, while nnaCol keeps the raw string.
                    if( nnaColVisible!=-1 )
                    {
                        Calendar cal=datefield.milDenseTimeToCalendar(subtask.getNna());
                        tm.setValueAt(cal, row, nnaColVisible);
                    }
                }

                if (subtask.getDpu() != null)
                {
                    tm.setValueAt(subtask.getDpu(), row, dpuCol);
                }

                if (subtask.getPickup() != null)
                {
                    // The pickup code column is updated separately from the pickup description.
                    // The description is written only when its column exists and the task supplies
                    // text.
                    tm.setValueAt(subtask.getPickup(), row, pickupCodeCol);
                }

                if (pickupDescCol != -1)
                {
                    String pickupText = subtask.getPickupText();
                    if (pickupText != null)
                    {
                        tm.setValueAt(pickupText, row, pickupDescCol);
                    }
                }

                if (subtask.getNote() != null)
                {
                    tm.setValueAt(subtask.getNote(), row, noteCol);
                }
            }
        }
        else
        {
            // Failures go through the same formatter as exceptions, so every error lands in
            // errmsgs and raises errCnt.
            processSubtaskException(subtask, subtask.getErrorMessage());
        }

        return result;
    }

    //--------------------------------------------------------------------------
    // protected void processSubtaskException
    //--------------------------------------------------------------------------

    @Override
    protected void processSubtaskException(ModifyOneHoldTask subtask, String message)
    {
        // "Hold #<n>:  <msg>"

        StringBuilder buf = new StringBuilder();
        // Builds text such as "Hold #" + index + ":  " + message. Without a table model the index
        // is omitted, giving "Hold #:  message".
        buf.append(milstring.getInstance().getString("Hold #"));
        if (tm != null) // (for non-Milser, this will be null)
        {
            // The task number is used as the model row, and the index cell is cast to String, so
            // that column must hold strings.
            String index = (String) tm.getValueAt(subtask.getTaskNumber(), indexCol);
            buf.append(index);
        }
        // With a null message the entry is only "Hold #" plus the index, with no separator.
        if (message != null)
        {
            buf.append(":  ");
            buf.append(message);
        }

        // Each formatted message uses one errmsgs slot and raises errCnt.
        addErrorMessage(buf.toString());
    }
}
