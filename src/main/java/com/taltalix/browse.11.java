package com.taltalix;

import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

public class browse extends iiipanel implements ActionListener,
                                               DocumentListener,
                                               KeyListener,
                                               ListSelectionListener,
                                               WindowListener,
                                               scriptable,
                                               ItemListener,
                                               FocusListener,
                                               recordlistener,
                                               milprintable,
											   iiieventlistener,
											   TableModelListener
{

    /**
     * The handle carries the resume state and entry count from one batch to the next.
     */
    private SearchConnection.SearchHandle m_sSearchHandle = new SearchConnection.SearchHandle();

    /**
     * Holds the record type, id and label for a new record and creates
     * its action on first use
     */
    private class NewRecordSpec
    {
        private RecordType im_Rectype;

        private String im_sID;

        private String im_sLabel;

        private NamedAction  im_action;

        private NewRecordSpec(RecordType Rectype, String sID, String sLabel)
        {
            im_Rectype = Rectype;
            im_sID = sID;
            im_sLabel = sLabel;
        }

        private NamedAction getAction()
        {
            // The action is built on the first call, and later calls return that same instance.
            if (im_action == null)
                im_action = new NewRecordAction(im_Rectype, im_sID, im_sLabel);
            return im_action;
        }

    }

    /**
     * Runs a search in repeated resumed batches on the shared handle and reports the running entry
     * count as progress.
     */
    private class SearchTask
        extends ProgressDialog.Task
        implements ChangeListener
    {

        private String im_sSearch;

        private JLabel im_label;

        private SearchTask(String search)
        {
            im_sSearch = search;
        }

        private void updateLabel(int value)
        {
            // A count of zero or less shows "..." rather than "0" while nothing has been found
            // yet.
            String s = milstring.getInstance().format("Found %0 entries so far.",
                                                      (value > 0)? String.valueOf(value): "...");

            if (im_label != null)
                im_label.setText(s);
        }

        public void stateChanged(ChangeEvent e)
        {
            updateLabel(getValue());
        }

        public Component getComponent()
        {
            if (im_label == null)
            {
                im_label = new JLabel();
                // size the label for the widest count before showing the real one
                updateLabel(Integer.MAX_VALUE);
                im_label.setPreferredSize(im_label.getPreferredSize());
                updateLabel(m_sSearchHandle.getEntryCount());
                // The listener is added only once, when the label is first built; finishTask
                // removes it.
                getModel().addChangeListener(this);
            }

            return im_label;
        }

        public int getMaximumValue()
        {
                // The total number of entries is not known in advance, so progress has no real
                // upper bound.
                return Integer.MAX_VALUE;
        }

        public void doTask()
        {
            // Each pass resumes the same search on m_sSearchHandle; the loop ends on interruption
            // or once sendSearch returns false.
            while (!isInterrupted())
            {
                SearchConnection conn = browse.this.getConnection();

                if (!conn.sendSearch(im_sSearch,
                                     SearchConnection.RESUME,
                                     m_sSearchHandle))
                {
                    // Only a failed or finished send marks the task complete; an interruption
                    // leaves complete unchanged.
                    this.complete = true;
                    break;
                }

                setValue(m_sSearchHandle.getEntryCount());
            }

        }

        public void finishTask()
        {
            super.finishTask();
            getModel().removeChangeListener(this);
        }

    }

    private class PrintBrowseAction
        extends iiiaction
    {

        private NamedAction im_originalActn;

        private PrintBrowseAction()
        {
            super("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
            this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
        }

        private void setOriginalAction(NamedAction actn)
        {
            im_originalActn = actn;
        }

        /**
         * This takes the print action off the menu and puts the saved original action back on the
         * file menu, if one was set.
         */
        private void remove(iiiactionmanager actionMgr)
        {
            actionMgr.remove(this, true);

            if (im_originalActn != null)
                actionMgr.add(iiiactionmanager.FILE_MENU, im_originalActn, true);

        }

        public void actionPerformed(ActionEvent e)
        {
            browse.this.print();
        }

    }

	public static interface SearchPreProcessor
	{

		public String preProcess(List entries,
								 String sQuery);

	}

    /**
     * SelectionHandler handles the selection of an entry
     */
    public static interface SelectionHandler
    {

		public recordevent handleSelection(int ix);

    }

    /**
     * SubmitHandler handles the submit of an entry
     */
    public static interface SubmitHandler
    {

        public boolean handleSubmit(int ix);

    }

        // Lock object holding a counter.
    class LockObject{
        /**
         * The count starts at 1, not 0.
         */
        public int count = 1;
    }

}
