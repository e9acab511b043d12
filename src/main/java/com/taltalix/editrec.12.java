package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.event.iiieventlistener;
import com.taltalix.frbr.FRBRKey;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record.history.ui.RecordHistoryWorkflow;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordVerifier;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

/**
 * Tab panel for viewing and editing one record; each menu or toolbar command is an inner action
 * class that calls back into this panel. Static actions act on the panel returned by getEditrec()
 * rather than on an enclosing instance.
 */
public class editrec
    extends tabpanel
    implements
        ActionListener,
        recordlistener,
        ChangeListener,
        editorlistener,
        WindowListener,
        KeyListener,
        RecordVerifier.Handler,
        PropertyChangeListener,
        iiieventlistener,
        UndoableEditListener,
        SpiffySpineLabelDataProvider
{

    public static milstring m_String = milstring.getInstance();
    /**
     * Fallback target for CancelAction when getEditrec() returns null.
     */
    private static editrec m_editrecMostRecent = null;
    private iiiaction m_DownloadExportedRecordsAction = new DownloadExportedRecordsAction();
    ILSModel m_ILSModel = new ILSModel();

    /**
     * Printed instead of the current panel while m_bShowVendorOrFundDetails is true.
     */
    static editrec fundOrVendorDetail = null;
    static boolean m_bShowVendorOrFundDetails = false;

    private WorkRec.Parent m_ParentRecord = null;

    /**
     * Checked and cleared by SaveRecordAction right after doSave(); while it is true, the
     * post-save Escape keystroke is sent and FRBR keys are not inserted.
     */
    private boolean m_bCancelRecordCreation = false;

    /**
     * Event listener for the Cancel action.  It calls doCancel.
     */
    protected static class CancelAction
        extends iiiaction
    {
        protected CancelAction()
        {
            super("Cancel","Cancel","Cancel","Cancel","cancel.png");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            // With no current panel, cancel goes to m_editrecMostRecent instead.
            editrec er = editrec.getEditrec();
            if ( er != null ) { er.doCancel(); }
            else m_editrecMostRecent.doCancel();
        }//end of actionPerformed
    }//end of CancelAction class

    /**
     * Event Listener for the Edit menu item.
     */
    protected class EnterEditAction
        extends iiiaction
    {
        protected EnterEditAction()
        {
            super("","Edit");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doEdit();
        }//end of actionPerformed()
    }//end of EnterEditAction class

    /**
     * Event Listener for the Room Calendar menu item.  Opens the room
     * calendar URL in the browser.
     */
    private class ViewRoomCalendarAction   extends iiiaction
    {
        private ViewRoomCalendarAction()
        {
            super("WebBridge","Room &Calendar", "Room Cal", "Room Calendar",  "view_calendar.png"

                );
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl V"));
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            String roomCalEO = MilProgUtil.getRoomCalendarEOValue();
            // A null or empty configured value makes the action do nothing.
            if (roomCalEO != null && roomCalEO.length() > 0)
            {
                try {
                    BrowserLauncher.openURL(roomCalEO );
                } catch (IOException ioe) {
                    // A failure to open the browser is only logged; the user sees no message.
                    System.out.println("failed to show public display for room calendar");
                }
            }
            else
                return;
        }//end of actionPerformed()
    };//end of ViewRoomCalendarAction class

    /**
     * Event Listener for the View Record menu item.
     */
    protected class ViewRecordAction
        extends iiiaction
    {
        protected ViewRecordAction()
        {
            super("","View Record");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doViewRecord();
        }//end of actionPerformed()
    }//end of ViewRecordAction class

    /**
     * Event Listener for the Exit Edit menu item.
     */
    protected class ExitEditAction
        extends iiiaction
    {
        protected ExitEditAction()
        {
            super("","E&xit Edit");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doExitEdit();
        }//end of actionPerformed()
    }//end of ExitEditAction class

    /**
     * Event Listener for Update Cat Date action
     */
    protected class UpdateCatdateAction
        extends iiiaction
    {
        protected UpdateCatdateAction()
        {
            super("","Update Cat Date (&2)");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = editrec.this.getRecord();
            if ( rec == null ) { return; }
            // Stamps fixed field 28 with the server's date, not the local clock; nothing happens
            // when no record is loaded.
            FieldUtils.setData(FieldUtils.getFixField(rec, FieldSpecFactory.getFix("28")),datefield.getDateFromServer());
        }//end of actionPerformed() method
    }//end of UpdateCatdateAction class

    /**
     * Event listener for the Dialog Save Action.  It calls doSave.
     */
    protected class DialogSaveAction
        extends iiiaction
    {
        protected DialogSaveAction()
        {
            super("","&Save");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doSave();
        }//end of actionPerformed
    }//end of DialogSaveAction class

    /**
     * Event Listener for the Print Monographic Label menu item
     */
    protected class PrintMonoLabelAction
        extends iiiaction
    {
        protected PrintMonoLabelAction()
        {
            super("PrintLabel","&Print Monographic Label (Label Printer)");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            doPrintMonoLabel();
        }//end of actionPerformed()
    }//end of PrintMonoLabelAction class

    /**
     * Event Listener for the Queue Mono Label menu item
     */
    protected class QueueMonoLabelAction
        extends iiiaction
    {
        protected QueueMonoLabelAction()
        {
            super("QueueLabel","&Queue Monographic Label to Print");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            doQueueMonoLabel();
        }//end of actionPerformed()
    }//end of QueueMonoLabelAction class

    /**
     * Event Listener for the Print menu item
     */
    protected static class PrintRecordAction
        extends iiiaction
    {
        protected PrintRecordAction()
        {
            super("","&Print (Standard Printer)");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // While vendor or fund details are shown, the static detail panel is printed and the
            // current editor is ignored.
            if ( m_bShowVendorOrFundDetails )
            {
                fundOrVendorDetail.print();
                return;
            }
            editrec er = editrec.getEditrec();
            if ( er != null )
            {
                er.print();
            }
        }//end of actionPerformed()
    }//end of PrintRecordAction class

    /**
     * Event Listener for the Quit menu item.
     */
    protected static class QuitRecordAction
        extends iiiaction
    {
        protected QuitRecordAction()
        {
            super("","Quit");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            editrec er = editrec.getEditrec();
            if ( er != null ) { er.doQuit(); }
        }//end of actionPerformed()
    }//end of QuitRecordAction class

    /**
     * Event listener for the Save Action.  It calls doSave.
     */
    protected class SaveRecordAction
        extends iiiaction
    {
        protected SaveRecordAction()
        {
            super("Save","&Save","Save","Save","save_changes.png");

            // Assign the Ctrl-S accelerator key.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // The page is updated before saving so that doSave() works on the current page state.
            AppContext.updatePage();
            doSave();
            // The flag is cleared before the keystroke is sent, so a failed Robot call cannot
            // leave it set for the next save.
            if (m_bCancelRecordCreation)
            {
                m_bCancelRecordCreation = false;
                try
                {
                    // Ends record creation by sending a synthetic Escape key press to the focused
                    // window; any failure, such as Robot being unavailable, is ignored.
                    Robot robot = new Robot();                    robot.keyPress(KeyEvent.VK_ESCAPE);
                }
                catch(Exception err) {; }
               // A cancelled creation skips the FRBR key step below.
               return;
            }
            WorkRec rec = getRecord();
            // FRBR keys are inserted only for bibliographic records, and only after the save.
            if ( rec != null && rec.getRecordType() == RecordType.BIB )
            {
                FRBRKey.getInstance().insertFRBRKeys(rec);
            }
        }//end of actionPerformed() method

        /**
         * Under the web skin the Save action stays enabled whatever state is requested.
         */
        public void setEnabled(boolean bEnabled)
        {
            if (!AppContext.isWebSkin())
                super.setEnabled(bEnabled);
            else
                super.setEnabled(true);
        }//end of setEnabled() method
    }//end of SaveRecordAction class

    /**
     * Event listener for the Select Action.  It calls doSelect.
     */
    protected class SelectAction
        extends iiiaction
    {
        protected SelectAction()
        {
            super("","BLAH");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            boolean force = false;
            // The "Add Bib" command is the only one that forces the select.
            if ((e.getActionCommand()).equals("Add Bib"))
            {
                force = true;
            }
            editrec.this.doSelect(force);
        }//end of actionPerformed
    }//end of SelectAction class

    /**
     * Event Listener for the Cancel New Record Creation menu item
     */
    protected class CancelNewRecordCreationAction
        extends iiiaction
    {
        protected CancelNewRecordCreationAction()
        {
            super("","Cancel New Record Creation");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            doCancelNewRecordCreation();
        }//end of actionPerformed()
    }//end of CancelNewRecordCreation class

    /**
     * Event Listener for the Show Financial Info menu item
     */
    protected static class ShowFinancialInfoAction
        extends iiiaction
    {
        protected ShowFinancialInfoAction()
        {
            super("","Show Financial Info");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            editrec er = editrec.getEditrec();
            if ( er != null ) { er.doFinancialPanel(); }
        }//end of actionPerformed()
    }//end of ShowFinancialInfoAction class

    /**
     * Event Listener for the Claim menu item.
     */
    protected class ClaimAction
        extends iiiaction
    {
        protected ClaimAction()
        {
            super("","Claim");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doClaim(false);
        }//end of actionPerformed()
    }//end of ClaimAction class

    /**
     * Event Listener for the Claim Cancel menu item.
     */
    protected class CancelClaimAction
        extends iiiaction
    {
        protected CancelClaimAction()
        {
            super("","Claim Cancel");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            doClaimCancel();
        }//end of actionPerformed()
    }//end of CancelClaimAction

    /**
     * Event Listener for the Update Claim menu item.
     */
    protected class UpdateClaimAction
        extends iiiaction
    {
        protected UpdateClaimAction()
        {
            super("","Update Claim");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            doUpdateClaimField();
        }//end of actionPerformed()
    }//end of UpdateClaimAction

    /**
     * Event Listener for the Cancel upon Notification menu item.
     */
    protected class CancelUponVendorNotification
        extends iiiaction
    {
        protected CancelUponVendorNotification()
        {
            super("","Cancel Upon Vendor Notification");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // The panel switches to mode 1 only when the cancel reports success.
            if ( doCancelUponVendorNotification() )
            {
                editrec.this.setMode(1);
            }
        }//end of actionPerformed()
    }//end of CancelUponVendorNotification class

    /**
     * Event Listener for the Change Auth Type menu item.
     */
    protected class ChangeAuthTypeAction
        extends iiiaction
    {
        /**
         * Holds one replacement tag character per tag group, in the order the groups are visited
         * in actionPerformed. It must have at least three characters. It is used only when no
         * mapping file was given.
         */
        private String im_sVarTags = "";
        private m2btab im_m2bFile = null;

        protected ChangeAuthTypeAction(String sLabel, String sVarTags)
        {
            super("Change Authority Type","&"+sLabel);
            im_sVarTags = sVarTags;
        }//end of Constructor

        protected ChangeAuthTypeAction(String sLabel, m2btab m2b)
        {
            super("Change Authority Type","&"+sLabel);
            im_m2bFile = m2b;
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec currentRecord = editrec.this.getRecord();
            char cMarcType = FieldUtils.getMARCType(currentRecord);
            String[] aMARCTags;
            // Authority MARC types 'c' and 'u' carry their headings in 2XX; every other type uses
            // 1XX. The group order here decides which character of im_sVarTags applies to each
            // group.
            if ( cMarcType == 'c' || cMarcType == 'u' )
            {  aMARCTags = new String[]{"2XX","4XX","5XX"}; }
            else
            {    aMARCTags = new String[]{"1XX","4XX","5XX"}; }

            FieldSelector.MARCFieldSelector selector;

            for( int i = 0; i < aMARCTags.length; i++ )
            {
                 selector = FieldSelector.getMARCFields( aMARCTags[i] );
                 ListIterator fieldList = selector.getMARCFields( currentRecord ).listIterator();
                // Stop any edit on the current tag so that the
                // tag can be set.

                editrec.this.stopEditing();
                while( fieldList.hasNext() )
                {
                    if ( im_m2bFile == null )
                    {
                        // Index i ties the character to the tag group, so "abc" gives 'a' to the
                        // heading group, 'b' to 4XX and 'c' to 5XX.
                        FieldUtils.setFieldGroupTag( (MARCField) fieldList.next(), im_sVarTags.charAt(i), false);
                    }
                    else   //set based on mapping file
                    {
                        MARCField curMARCField = (MARCField) fieldList.next();
                        char curTag = im_m2bFile.getTag(curMARCField);
                        // A '\0' from the mapping means there is no mapping, and the field keeps
                        // its group tag.
                        if (curTag != '\0')
                            FieldUtils.setFieldGroupTag(curMARCField, curTag, false);
                    }
                } //end of while fieldList
            }  //end of for i
        }//end of actionPerformed()
    }//end of ChangeAuthTypeAction class

    /**
     * Event Listener for the Romanize Create action
     */
    protected class RomanizeCreateAction extends iiiaction
    {

        protected RomanizeCreateAction(String menuName)
        {
            super("milRomanizeCreate", menuName);
        }//end of constructor


       public void actionPerformed(ActionEvent e)
        {
             WorkRec rec = getRecord();
             if ( rec == null ) { return; }

            MilRomanize.getInstance().romanize(getTopLevelFrame(),rec);

            // Romanize actions are re-enabled because the set of romanized fields has changed.
            enableRomanizeActions(true);
            return;

        }//end of actionPerformed() method

    }//end of RomanizeCreateAction class

    /**
     * Event Listener for the Romanize Flip action
     */
    protected class RomanizeFlipAction extends iiiaction
    {
        protected RomanizeFlipAction()
        {
            super("milRomanizeFlip", "&Flip");
        }//end of constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if ( rec == null ) { return; }
            MilRomanize.getInstance().flip(rec);
        }//end of actionPerformed() method

    }//end of RomanizeFlipAction class

    /**
     * Event Listener for the Romanize Delete action
     */
    protected class RomanizeDeleteAction extends iiiaction
    {
        protected RomanizeDeleteAction(String menuName)
        {
            super("milRomanizeDelete", menuName);
        }//end of constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if ( rec == null ) { return; }

            MilRomanize.getInstance().delete(rec);
            enableRomanizeActions(true);
        }//end of actionPerformed() method

    }//end of RomanizeDeleteAction class

    /**
     * Event listener for the Romanize paired display action
     */
    protected class RomanizePairedDispAction
        extends iiiaction
    {
        protected RomanizePairedDispAction()
        {
            super("milRomanizePairedDisplay", "&Paired Display");
        }//end of constructor

        public void actionPerformed(ActionEvent e)
        {

            WorkRec rec = getRecord();
            if ( rec == null ) { return; }

            MilRomanize.getInstance().pair(rec);

            enableRomanizeActions(true);

        }//end of actionPerformed() method


    }//end of RomanizePairedDispAction class

    /**
     * Event listener for the Tracking Statistics Report action
     */
    protected class DisplayStatsAction
        extends iiiaction
    {
        private RecordID im_curRecID;

        protected DisplayStatsAction()
        {
            super("TrackingStatisticsReport","&Record History");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // Captured before the task starts, so doTask and displayNoHistoryMsg both use the same
            // record even if the panel changes.
            im_curRecID = editrec.this.getRecordID();
            ProgressDialog.Task task =
                new ProgressDialog.Task()
                {
                    // Maximum value reported to the progress dialog.
                    private int max = 6;
                    public int getMaximumValue()
                    {
                        return max;
                    }
                    public java.awt.Component getComponent()
                    {
                        return computil.getJLabel("Retrieving record history...");
                    }
                    public void doTask()
                    {
                        TrackRecStatPanel recStat = new TrackRecStatPanel(im_curRecID);
                        // If the dialog was interrupted while the history was being fetched,
                        // neither the history nor the "no history" message is shown.
                        if ( isInterrupted() ) { return; }
                        if ( recStat.hasRecHistory() )
                        {
                            recStat.showDialog(editrec.this);
                        } else {
                            displayNoHistoryMsg();
                        }
                    }
                };

            ProgressDialog dlg =
                new ProgressDialog(getTopLevelFrame(), "Getting record history", true, false);
            dlg.setTask(task);
            dlg.pack();
            dlg.getValue();

        }//end of actionPerformed() method

        private void displayNoHistoryMsg()
        {
            milmsgbox msgbox = new milmsgbox("WARNING",0);
            msgbox.addMessage(m_String.format("No history available for %0.",im_curRecID.getName()));
            msgbox.showDialog(editrec.this);
        }//end of displayNoHistoryMsg() method

    }//end of DisplayStatsAction class

    /**
     * Event listener for the field history action
     */
    protected class FieldHistoryAction extends iiiaction
    {

        /**
         * Looked up once for each action instance; isAvailable and actionPerformed both use this
         * same workflow.
         */
        private final    RecordHistoryWorkflow workflow = (RecordHistoryWorkflow)new RetrieveMillenniumWSBean().findBeanByName("recordHistoryWorkflow");

        protected FieldHistoryAction()
        {
            super("FieldHistory","&Field History");

        }//end of Constructor

        public boolean isAvailable()
        {
            return workflow.isAvailable();
        }
        /**
         * Checks authorization.
         */
        public void updateEnabled()
        {
           // Enabled only for users who hold authorization 606.
           setEnabled(user.getCurrentUser().hasAuthorization(606));
        }
        /**
         * Opens the record history view.
         *
         * @see RecordHistoryWorkflow#activate
         */
        public void actionPerformed(ActionEvent e)
        {
            workflow.activate(editrec.this);
        }//end of actionPerformed() method

    }//end of FieldHistoryAction class

    public class TransferAttachedAction
        extends iiiaction
    {
        private WorkRec im_Record = null;

        public TransferAttachedAction() {
            super("Transfer attached", "Tr&ansfer attached");
        }//end of Constructor

        public TransferAttachedAction(String sLabel) {
            super("Transfer attached", sLabel);
        }//end of Constructor

        /**
         * The action is labelled and named after the given record, which becomes the transfer
         * target.
         */
        public TransferAttachedAction(WorkRec record) {
            super(record.getRecordID().toString(),
                  record.getRecordID().getName());
            im_Record = record;
        }//end of Constructor


        public void actionPerformed(ActionEvent e)
        {
            boolean bSaveBib = false;
            TransferAttached transferAttached = new TransferAttached(editrec.this);
            WorkRec currentRec = editrec.this.getRecord();
            TransferAttached.Result result;
            // For a child record, the source is the known parent or, failing that, the first bib
            // link. Only this one child is moved.
            if ( currentRec instanceof WorkRec.Child ) {
                WorkRec.Child transferRecord = (WorkRec.Child)currentRec;
                result = transferAttached.doTransfer(
                    (m_ParentRecord != null) ? m_ParentRecord.getRecordID(): LinkUtils.getLink(transferRecord, 0, RecordType.BIB),
                    (im_Record != null) ? im_Record.getRecordID(): null,
                    transferRecord.getRecordID());
            } else {
                // For a parent record, every linked record of any type is transferred, and the
                // parent is saved afterwards.
                bSaveBib = true;
                RecordLink.List links = currentRec.getData().getLinks();
                Iterator iter = links.getLinksOfType(RecordType.ALL).iterator();
                ArrayList list = new ArrayList();
                while ( iter.hasNext() ) {
                    list.add(((RecordLink)iter.next()).getRecordID());
                }
                RecordID[] recIDs = (RecordID[])list.toArray(new RecordID[0]);
                result = transferAttached.doTransfer(
                    currentRec.getRecordID(), (im_Record != null) ? im_Record.getRecordID(): null, recIDs );
                if (result.isTransfered()) {
                    // When the transfer deletes the source record, only event 36 is fired; the
                    // save message and the update are skipped.
                    if ( result.isDeleted() ) {
                        fireRecordEvent(new recordevent(editrec.this, 36));
                        return;
                    } else {
                        m_ILSModel.fireParentStateChanged();
                    }
                }
            }
            System.out.println("editrec.doTransferAttached() links done");
            // Event 12 fires after any successful transfer. The save warning and updateRecords()
            // apply only to the parent case.
            if ( result.isTransfered()  ) {
                if (bSaveBib) {
                    milmsgbox msgbox = new milmsgbox("WARNING", 0);
                    msgbox.addMessage(m_String.format("The record %0 will be saved.",currentRec.getRecordName()));
                    msgbox.showDialog(editrec.this);
                    updateRecords();
                }
                fireRecordEvent(new recordevent(editrec.this, 12));
            }
        }//end of actionPerformed method
    }//end of TransferAttachedAction class

    public class LinkToAddtnlBibAction
        extends iiiaction
    {
        /** Record that determines behavior. */
        private WorkRec im_Record = null;

        public LinkToAddtnlBibAction() {
            super("Link to additional bib record", "Link to additional bib record (&3)");
        }//end of Constructor

        public LinkToAddtnlBibAction(String sLabel) {
            super("Link to additional bib record", sLabel);
        }//end of Constructor

        /**
         * Constructor that sets the target record of the link.
         */
        public LinkToAddtnlBibAction(WorkRec record) {
            super(record.getRecordID().toString(),
                  record.getRecordID().getName());
            im_Record = record;
        }

        public void actionPerformed(ActionEvent e)
        {
            System.out.println("link to additional bib record");
            // The current record must be a child record; any other record makes this cast throw.
            WorkRec.Child linkRecord = (WorkRec.Child)editrec.this.getRecord();
            WorkRec targetBib = null;
            if (im_Record != null) {
                targetBib = im_Record;
            }
            // True only when the target was fixed at construction. In that case, an open window
            // showing the target is refreshed after linking.
            boolean bOpenWindowLink = targetBib != null;
            WorkRec parentRec = editrec.this.m_ParentRecord;
            // A null target never equals the parent here. The same check is repeated after the
            // chooser step, because the chosen record may be the parent.
            if ( parentRec.equals(targetBib) )
            {
                milmsgbox.doWarning(editrec.this,"Warning",
                     m_String.getString("Cannot add link:   Source and target records must be different."));
                return;
            }
            System.out.println("linkRecord = " + linkRecord);
            // A target fixed at construction must pass busyRecord(); if it does not, it is
            // reported as in use and nothing is linked.
            if ( bOpenWindowLink && !RecordUtils.busyRecord(targetBib) )
            {
                 milmsgbox.doWarning(editrec.this,"Warning",m_String.format(
                    "Record %0 is already in use by the system.",targetBib.getRecordID()));
                 return;
            }

            // The link proceeds only if the child is already locked or busyRecord() succeeds for
            // it.
            if ( linkRecord.isLocked() || RecordUtils.busyRecord(linkRecord) )
            {
                try {
                    if (targetBib == null)
                        targetBib = ShowRecord.chooseRecord(
                            editrec.this, editrec.this.m_ParentRecord.getRecordType(),
                            "Select destination record");
                } catch (ClassCastException cce) {
                    milmsgbox.doWarning(editrec.this,"Warning",
                     m_String.getString("Records can only be attached to parent records."));
                }
                if ( targetBib == null  )
                 {return;}

                // check if source and target records are the same
                WorkRec.Parent parent = editrec.this.m_ParentRecord;
                if ( parent.equals(targetBib) )
                {
                    milmsgbox.doWarning(editrec.this,"Warning",
                         m_String.getString("Cannot add link:   Source and target records must be different."));
                     return;
                }
                // The link is made first, then the child is saved. The target is saved only if it
                // is locked, and then closed.
                LinkUtils.linkRecords(targetBib, linkRecord);
                RecordUtils.updateRecord(linkRecord,getUpdateHandler());
                if ( targetBib.isLocked() )
                    RecordUtils.updateRecord(targetBib,getUpdateHandler());
                if ( bOpenWindowLink )
                {
                    WindowUtils.updateRecord(targetBib);
                }  //end of if bOpenWindowLink
                targetBib.close();
            } //end of if linkRecord.isLocked()
            else
            {
               milmsgbox.doWarning(editrec.this,"Warning",
                 m_String.format("Record %0 is already in use by the system.",linkRecord.getRecordID()));
                 return;
            }
            // Event 12 fires only after a link was actually made; every warning path returns
            // before this point.
            fireRecordEvent(new recordevent(editrec.this, 12));
            return;
        }//end of actionPerformed method

    } //end of LinkToAddtnlBibAction class

    /**
     * Record listener that rebuilds the actions of this panel
     * when a record event with ID 41 arrives.
     */
    private class LinkedRecordListener
        implements recordlistener
    {
         /**
          * Listens for events that cause the
          * iiiactions to be recalculated.
          */
         public void recordAction(recordevent e)
         {
              // Only event 41 rebuilds the actions, and only when this panel has an action
              // manager.
              switch ( e.getID() ) {
              case 41:
                   if ( iiiactionmanager.hasManager(editrec.this) ){
                        setupActions(iiiactionmanager.getManager(editrec.this));
                   }
                   break;
              }
         }
    };


   private class ViewExistingRecordAction extends iiiaction
    {
        private ViewExistingRecordAction()
        {
            super("viewexistingrecord","Vie&w Existing Record", "Existing", "View Existing Record", "view_record.png");
        } //end of ViewExistingRecordAction()

        /**
         * Takes the old value of the current record and displays it in
         * a message box for the user to view.
         *
         * @param e ActionEvent from the created action.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Grab the current record id, and display the old
            // record.  Display it and set the buttons to OK.
            editrec oldRec = getExistingRecordPanel();

            // A fixed preferred size of 700 by 350 keeps the message box bounded; the scroll pane
            // handles any longer record.
            oldRec.setPreferredSize(new Dimension(700, 350));
            JScrollPane scroller = new JScrollPane(oldRec);
            milmsgbox msgBox = new milmsgbox(m_String.getString("Existing Record"),
                                             5);
            msgBox.addObjElement(scroller);
            msgBox.addOptButton("&OK");

            msgBox.showDialog(editrec.this);
        } //end of actionPerformed()

        /**
         * Generates an editrec to return with information for the
         * old version of the record.
         */
        private editrec getExistingRecordPanel()
        {
            RecordID recID = getRecordID();
            // A separate read-only panel (mode 1) is filled from the server copy, so unsaved edits
            // in this panel are not shown. Printing is turned off, and startPanel() runs after the
            // record is set.
            editrec existingRecordPanel = new editrec();
            existingRecordPanel.setMode(1);
            existingRecordPanel.setRecord(RecordUtils.getServerRecord(editrec.this, recID));
            existingRecordPanel.setPrint(false);
            existingRecordPanel.startPanel();
            return existingRecordPanel;
        } //end of getExistingRecordPanel()
    }; //end of ViewExistingRecordAction

    /**
    * ExportRecordAction class
    */
    protected class ExportRecordAction extends iiiaction
    {
        private ExportRecord m_ExpRec = null;
        protected ExportRecordAction()
        {
          super("ExportRecord","E&xport Record", "Export", "Export Record", "export.png");
          putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                       InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
           m_ExpRec = ExportRecord.getInstance(editrec.this);
           WorkRec wrec = getRecord();
           // A child record exports its parent record instead.
           if (wrec instanceof WorkRec.Child) {
               wrec = m_ILSModel.getParentRecord();
           }
           m_ExpRec.doExport(wrec);
           //call the DownloadExportedRecordsAction's setEnabled method using the result
           //from checking the ExportRecord's AnyRecordExported method
           if (m_DownloadExportedRecordsAction != null)
                m_DownloadExportedRecordsAction.setEnabled(m_ExpRec.isAnyRecordExported());

        }//end of actionPerformed
    }//end of ExportRecordAction

    /**
    * DownloadExportedRecordsAction class
    */
    public class DownloadExportedRecordsAction extends iiiaction
    {
        public DownloadExportedRecordsAction()
        {
            super("DownloadExportedRecords",
                     "D&ownload File", "Download", "Download file with exported records", "download.png");
            putValue(Action.ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
          ExportRecord m_ExpRec = ExportRecord.getInstance(editrec.this);
          File tempFile = m_ExpRec.getTempFile();
          // Nothing is downloaded when nothing has been exported. The enabled state is then
          // recomputed from the same flag.
          if(m_ExpRec.isAnyRecordExported())
          {
               AppContext.getDownloadHandler().browserDownload(tempFile, "exportedRecords",
"exp", "");
          }
          setEnabled(m_ExpRec.isAnyRecordExported());
        }//end of actionPerformed()
    }//end of DownloadExportedRecords class
}//end of editrec class
