/*
 * Specializes the hold-modification runner for the milholds panel. While subtasks run,
 * processSubtask records the string form of each BIB-type record ID once, then defers the actual
 * change to the parent class. processResults then does several things in order. It releases the
 * busy state of those bib records when the queue reports multi-bib holds, and shows the success
 * and error summary. Last, it puts back the row selection that the parent's per-row scrolling
 * replaced, and refreshes the status bar.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Vector;

//==============================================================================
// class MilholdsModifyHoldsTaskRunner
//------------------------------------------------------------------------------

public class MilholdsModifyHoldsTaskRunner extends ModifyHoldsTaskRunner
{
    /**
     * Row indexes that were selected before the run. They are re-selected in processResults
     * because markSubtaskBegin moves the selection row by row.
     */
    private int[] selRows;
    /**
     * Distinct BIB record IDs, held as strings, gathered from the subtasks. The Vector is created
     * only when size > 0, so it is null for an empty selection.
     */
    private Vector bibRecnums = null;

    //--------------------------------------------------------------------------
    // public MilholdsModifyHoldsTaskRunner constructor
    //--------------------------------------------------------------------------

    public MilholdsModifyHoldsTaskRunner(
        milholdspanel parentPanel,
        miltable table,
        int size,
        int[] selRows,
        int limlocCol,
        int nnbCol,
        int nnaCol,
        int nnaColVisible,
        int dpuCol,
        int pickupColVisible,
        int pickupCodeCol,
        int noteCol,
        int indexCol)
    {
        super(parentPanel,table,size,limlocCol,nnbCol,nnaCol,nnaColVisible,dpuCol,
                pickupColVisible,pickupCodeCol,noteCol,indexCol);

        this.selRows = selRows;

        if (size > 0)
        {
            bibRecnums = new Vector(size);
        }
    }

    //--------------------------------------------------------------------------
    // public milholdspanel getMilholdsPanel
    //--------------------------------------------------------------------------

    public milholdspanel getMilholdsPanel()
    {
        return (milholdspanel) getParentPanel();
    }

    //--------------------------------------------------------------------------
    // public int processSubtask
    //--------------------------------------------------------------------------

    public int processSubtask(ModifyOneHoldTask singleModTask)
    {
        // The hold's record ID tells whether the hold is placed on a bib record rather than
        // another record type.
        RecordID hrecid = singleModTask.getHrecid();

        if (hrecid.getRecordType() == RecordType.BIB)
        {
            // contains relies on String equality, so a bib holding several selected holds is
            // stored once. For example, three holds on the same bib add one entry.
            if (!bibRecnums.contains(hrecid.toString()))
            {
                bibRecnums.addElement(hrecid.toString());
            }
        }

        // The bookkeeping happens before the parent call, so a bib is recorded even if its hold
        // modification fails.
        return super.processSubtask(singleModTask);
    }

    //--------------------------------------------------------------------------
    // protected void processResults
    //--------------------------------------------------------------------------

    protected void processResults()
    {
        // The null and size checks skip the protocol call when no BIB holds were seen or the
        // runner was built with size 0.
        if (milholdqueue.isMultiBibhold() && (bibRecnums != null) && (bibRecnums.size() > 0))
        {
            milstdprotocol.unbusyRecords(bibRecnums);
        }

        // The three templates cover one hold, one success out of several, and many successes. For
        // example, 2 ok and 1 error presumably fill %0=2 and %1=3.
        String sSuccess =
            getMilholdsPanel().getResultSuccessMessage(getOkCnt(), getErrCnt(),
                    "The hold was modified.",
                    "1 of %0 holds was modified.",
                    "%0 of %1 holds were modified.");

        String sError =
            getMilholdsPanel().getResultErrorMessage(getErrCnt(), "The following hold was not modified:",
                        "The following holds were not modified:");

        // The dialog receives the raw counts and the error array, which may contain trailing null
        // slots when fewer errors than selected rows occurred.
        getMilholdsPanel().showResultDialog(sSuccess, sError, getOkCnt(), getErrCnt(), getErrMsgs());

        // re-select the row(s) that previously had the selection.
        table.clearSelection();
        // Each saved index is added as a one-row interval. Together they rebuild a possibly
        // non-contiguous selection.
        for (int i = 0; i < selRows.length; i++)
        {
            table.addRowSelectionInterval(selRows[i], selRows[i]);
        }

        // After the selection is restored, the view goes back to the top. The last row scrolled to
        // during processing is not left in view.
        table.scrollToCell(0, 0, false);
        getMilholdsPanel().putHoldInfoInStatusBar();
    }
}
