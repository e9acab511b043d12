/*
 * Hosts a tabbed dialog for viewing, creating and editing one interlibrary loan request at a time:
 * a Request tab holds an editrec on a WorkRec converted from the milillreq, and a Patron tab shows
 * the requester's record read-only. Data moves from milillreq to WorkRec through illreqtoworkrec
 * when a request is loaded, and back again before each save or operation, so m_Request is only
 * current after a convertToMillreq call. Most toolbar and menu actions first save pending edits,
 * then run a reqoperation on the request, reload the editor from the result and show the
 * operation's status messages. Editability follows the request's lock and validity, and its
 * illtype decides which actions are enabled. Two inner actions open search dialogs that either
 * overlay a remote bibliographic record onto the request or place a local hold and archive the
 * request.
 */
package com.taltalix;

import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.Z39Handler;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.BibRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own dialog so that closing the window goes through doClose, and to the record
 * editor so that a wizard cancel hides the editor; the change and document callbacks only set
 * m_bDataChanged.
 */
public class milillreqeditor extends iiipanel implements WindowListener,enableable,ChangeListener,DocumentListener,recordlistener
{

    // iiiactionmanager IDs

    public static final String PRINT = "print";
    /**
     * Action IDs shared by the menu builders, the toolbar order and removeActions; LOCAL and
     * REMOTE are also the IDs of the two Search menu entries.
     */
    public static final String SEND = "send";
    public static final String SAVE = "save_ill";
    public static final String CLOSE = "close_ill";
    public static final String ACQUIRE = "acquire";
    public static final String REQUEST_AGAIN = "request_again";
    public static final String UPDATE = "update";
    public static final String RECEIVE = "receive";
    public static final String CHANGE_SUPPLIER = "change_supplier";
    public static final String NOTIFY_SUPPLIER = "notify_supplier";
    public static final String ARTEMAIL_CHASE = "artemail_chase";
    public static final String NOTIFY_PATRON = "notify_patron";
    public static final String LOCAL = "Local";
    public static final String REMOTE = "Remote";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String CANCEL = "cancel_request";
    public static final String COPY_REQUEST = "copy_request";

    /**
     * Menu title with its mnemonic marker; the same string both creates the menu and receives the
     * two search actions, so the two uses must stay identical.
     */
    public static final String SEARCH_MENU = "Sea&rch";

    // iiiactions

    private iiiaction m_PrintAction;
    /**
     * Each action is created once in initializeActions and is then switched on or off per request
     * by setEditableTrue and setEditableFalse.
     */
    private iiiaction m_SaveRequestAction;
    private iiiaction m_CloseAction;
    private iiiaction m_AcquireAction;
    private iiiaction m_RequestAgainAction;
    private iiiaction m_CancelRequestAction;
    private iiiaction m_UpdateAction;
    private iiiaction m_ReceiveAction;
    private iiiaction m_ChangeSupplierAction;
    private iiiaction m_NotifySupplierAction;
    private iiiaction m_ARTEmailChaseAction;
    private iiiaction m_NotifyPatronAction;
    private iiiaction m_LocalAction;
    private iiiaction m_RemoteAction;
    private iiiaction m_PreviousAction;
    private iiiaction m_NextAction;
    private iiiaction m_CopyRequestAction;

    // Panels

    private iiitabbedpane m_TabPane;
    /**
     * List panel this editor pages through; while null, navigation stays disabled and
     * getTopLevelFrame falls back to the superclass frame.
     */
    private milillreqpanel m_ReqPanel;
    /**
     * Built lazily by initializeDialog and set back to null when the editor is hidden, so each
     * display(true) after a close gets a fresh dialog.
     */
    private iiidialog m_Dialog;

    /**
     * Created on first use in testAndUpdatePatronInfo to update the patron's other requests; while
     * it runs, the patron update prompt is skipped.
     */
    private reqbatchpro m_BatchProcessor;
    /**
     * Created on the first Notify Patron and then reused, pointed at whichever request is current.
     */
    private milillemaileditor m_Emailer;

    // Other data

    private milillreq m_Request;
    /**
     * Requester's record, opened by loadPatron; closed before paging, copying or hiding, and read
     * by the print rows, the Patron tab and copyRequest.
     */
    private PatronRecord m_PatronRec;
    /**
     * Editor for the WorkRec form of m_Request; user edits live here until convertToMillreq copies
     * them back into the request.
     */
    private editrec m_EditRec;
    /**
     * Patron tab content, showing m_PatronRec read-only.
     */
    private editrecpanel m_EditRecPanel;
    private String m_sReqType;
    /**
     * Guards pack so the tabbed pane and its two tabs are built only once.
     */
    private boolean m_bIsPacked = false;
    private boolean m_bDataChanged = false;
    private boolean m_bExportOverlay = false;    // set when a remote record was overlaid onto the request
    private boolean m_bIsEditable = false;
    /**
     * Set after the automated edit of a new request so that it counts as changed even if the user
     * typed nothing; a successful server save clears it.
     */
    private boolean m_bAutomaticSave = false;
    /**
     * Set by setSaveFollowup when illtype is 1 or 2 and consumed by doSaveFollowup, which then
     * calls unsavory once.
     */
    private boolean m_bSaveNeedsFollowup = false;
    /**
     * Set when the patron's data changed but the dialog was not yet visible; windowOpened then
     * runs the update prompt.
     */
    private boolean m_bShowUpdatePatronInfoDialog;

    // mil operation objects

    private int m_nMode = 0;                    // 0 = view; 1 = new request; 2 = edit request
    /**
     * Each operation is created on first use by its initialize method and kept; every use runs it,
     * resets it, then reads its status stack.
     */
    private reqoperation m_AcqOperation;
    private reqoperation m_RequestAgainOperation;
    private reqoperation m_UpdateOperation;
    private reqoperation m_CancelOperation;
    private reqoperation m_ReceiveOperation;
    private reqoperation m_ChangeSupplierOperation;
    private reqoperation m_NotifySupplierOperation;
    private reqoperation m_ARTEmailChaseOperation;

    /**
     * Shows the status stack of the last operation run, with all messages enabled.
     */
    private reqoperationmesgview m_MesgViewer;
    /**
     * Request tab; forwards action setup and tab enter/exit to m_EditRec.
     */
    private tabpanel m_ReqTabPanel;
    /**
     * Made visible while the request is editable and hidden otherwise.
     */
    private iiipanel m_ButtonPanel;

    // new request data

    private String m_sFixString;
    private List m_varSpecs;
    /**
     * Label appended to the "n of m" count in the status bar; setRequestTypeDisplay keeps it
     * non-null.
     */
    private String m_sRequestTypeDisplay;
    /**
     * Explicit owner frame, which getTopLevelFrame prefers over the list panel's frame.
     */
    private java.awt.Frame m_TopLevelFrame;

    // print support, instance
    private IllPrintable m_IllPrintable;

    // This flag variable is used to prevent EOs from being queried more often than necessary.
    private int m_iEoIllIntervalMax = -1;

    /**
     * Starts with no request, in mode 0.
     */
    public milillreqeditor()
    {
        this(null);
    }

    /**
     * Starts with no request but a fixed mode, which later decides the dialog title, the acquire
     * operation code and whether copying is allowed.
     */
    public milillreqeditor(int nMode)
    {
        this(null, nMode);
    }

    /**
     * Loads the given request in mode 0.
     */
    public milillreqeditor(milillreq request)
    {
        this(request, 0);
    }

    public milillreqeditor(milillreq request, int nMode)
    {
        // Set first because setRequest below reaches setEditable, and its canCopyRequest reads
        // m_nMode.
        m_nMode = nMode;
        m_MesgViewer = new reqoperationmesgview();
        m_MesgViewer.showAll(true);

        // Starts read-only with an empty title until loadPatron hands it a patron record.
        m_EditRecPanel = new editrecpanel();
        m_EditRecPanel.pack();
        m_EditRecPanel.setEditable(false);
        m_EditRecPanel.setNoRecordTitle();

        // Create record editor
        m_EditRec = new editrec();
        // Registers this editor for record events, so a wizard cancel closes the dialog through
        // recordAction.
        m_EditRec.addRecordListener(this);
        // Mode 2 is the mode setEditable uses for editable requests; doNewIllReq switches to 3 and
        // read-only requests use 1.
        m_EditRec.setMode(2);
        m_EditRec.setShowTitle(false);
        m_EditRec.setShowPrintActn(false);
        m_EditRec.setShowToolbar(false);
        m_EditRec.setShowCloseOnToolBar(false);
        // Started only after every display option above is set.
        m_EditRec.startPanel();

        // Wraps the editor so the tabbed pane's action and tab-change calls reach the editrec.
        m_ReqTabPanel = new tabpanel()
        {
            @Override
            public void setupActions(iiiactionmanager actionMgr)
            {
                m_EditRec.setupActions(actionMgr);
            }

            @Override
            public void removeActions(iiiactionmanager actionMgr)
            {
                m_EditRec.removeActions(actionMgr);
            }

            @Override
            public Name getTabName()
            {
                return EDIT_ILL_REQ;
            }

            @Override
            public boolean exit()
            {
                return m_EditRec.exit();
            }

            @Override
            public boolean enter()
            {
                return m_EditRec.enter();
            }
        };

        // Its visibility tracks editability in setEditableTrue and setEditableFalse.
        m_ButtonPanel = new iiipanel();

        // Initialize actions
        initializeActions();

        // Set record data
        setRequest(request);

        // Starts empty; setRequestTypeDisplay later supplies the label shown after the request
        // count.
        m_sRequestTypeDisplay = "";

        // print support, instance
        m_IllPrintable = new IllPrintable();
    }

    /**
     * The panel must be non-null here, because setReqCount reads its selected row and row count.
     */
    public void setReqPanel(milillreqpanel panel)
    {
        m_ReqPanel = panel;

        setReqCount();
    }

    /**
     * Prepares a freshly created request for entry: stamps its type, illtype 4, edit status "e",
     * the server date and the login's statgroup, loads it into the editor in mode 3, and works out
     * which fields the automated edit fills once the window opens.
     */
    public void doNewIllReq(milillreq request, String reqtype)
    {
        milillreqtype type = mililloptions.getInstance().getReqtype(reqtype);
        List fields = type.getFieldIdList();

        request.setFieldValue("mtype", reqtype);
        request.setFieldValue("illtype", "4");
        request.setFieldValue("edit_status", "e");

        // Takes the date from the server rather than the local clock.
        Calendar cal = datefield.getDateFromServer();
        request.setFieldValue("date_req", new MilDenseTimestamp(cal).toString());

        String statgroup = login.instance().getStatgroup();
        // A missing statgroup becomes an empty term.
        request.setFieldValue("term",statgroup == null ? "" : statgroup);

        if (m_TabPane != null)
        {
            // Returns to the Request tab; m_TabPane exists only once pack has run.
            if (m_TabPane.getSelectedIndex() != 0) m_TabPane.setSelectedIndex(0);
        }

        // Mode 3 is the value windowOpened checks to run the automated edit.
        m_EditRec.setMode(3);
        // Convert to Edit Rec
        m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(request, true));

        // The need-by field always joins the edit, even when the request type omits it.
        if (! fields.contains("fld_needby")) fields.add("fld_needby");
        String[] Tags = illreqtoworkrec.fieldIdsToTags(fields);
        // Tags[0] holds the fixed-field tags; Tags[1] is a comma-separated list of variable tags,
        // each turned into a spec, with empty items skipped, so "a,,b" yields two specs.
        m_sFixString = Tags[0];
        m_varSpecs = new ArrayList();

        if (Tags[1] != null)
        {
            List tags = iiitok.split(Tags[1], ",");
            new ArrayList(tags.size());

            Iterator i = tags.iterator();

            while(i.hasNext())
            {
                String sTag = (String) i.next();
                if ((sTag == null) || (sTag.length() == 0)) continue;
                m_varSpecs.add(FieldSpecFactory.getVar(sTag));
            }
        }

        // Assigned before loadPatron, which reads the patron number from m_Request.
        m_Request = request;

        loadPatron(true);

        // Passes the same illtype stamped above, which enables Acquire, Local, Remote and Cancel.
        setEditableTrue("4");
    }

    /**
     * Swaps in a request to view or edit: resets the tabs, locks it when the status manager holds
     * it valid (read-only if the lock fails), otherwise reloads it read-only, then loads it into
     * the editor and checks the patron's data. A null request only clears m_Request.
     */
    public void setRequest(milillreq request)
    {
        m_Request = request;

        if (m_Request != null)
        {
            if (m_TabPane != null)
            {
                // Returns to the Request tab, or refreshes it in place when it is already selected
                // on a SierraTabbedPane.
                m_TabPane.removeAllFromTabTable();

                if (m_TabPane.getSelectedIndex() == 0)
                {
                    if (m_TabPane instanceof SierraTabbedPane)
                    {
                        m_TabPane.refresh();
                    }
                }
                else
                {
                    m_TabPane.setSelectedIndex(0);
                }
            }

            if (reqstatusmanager.getInstance().isValid(request))
            {
                // Editable only when the lock is obtained.
                setEditable(m_Request.lock());
            }
            else
            {
                // An invalid request is reloaded and always shown read-only.
                m_Request.load();
                setEditable(false);
            }

            // Ends any edit in progress on the old record before it is replaced.
            if (m_EditRec.getRecord() != null) m_EditRec.stopEditing();

            // Convert to Edit Rec
            m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(request));

            // The request's patron data may need updating if the patron record changed
            boolean bUpdatePatron = loadPatron(false);

            // The patron update is offered only for a request this editor has locked; if the
            // dialog is not on screen yet, the prompt waits for windowOpened. Otherwise the change
            // flag is reset for the new request.
            if (bUpdatePatron && m_Request.isLocked())
            {
                if ((m_Dialog != null) && m_Dialog.isVisible())
                {
                    testAndUpdatePatronInfo();
                }
                else
                {
                    m_bShowUpdatePatronInfoDialog = true;
                }
            }
            else
            {
                m_bDataChanged = false;
            }
        }
    }

    /**
     * Builds a query for up to 30 requests, newest key first, matched against this patron's record
     * number and the patron values stored in a clone of the request, selecting only the fields the
     * batch update needs. The rule codes passed to addFieldRule are used as they stand.
     */
    private milillquery getUpdatePatronQuery()
    {
        milillquery query = new milillquery();

        milillreq cloneRequest = (milillreq) m_Request.clone();
        // The record ID string loses its first character before it is used as the patron_recnum
        // value.
        query.addFieldRule("65", 0, 0, "patron_recnum", "0", m_PatronRec.getRecordID().toString().substring(1));

        query.addFieldRule("65", 0, 0, "key", "8", m_Request.getFieldValue("key"));
        query.addFieldRule("65", 2, 0, "illtype", "0", "1");
        query.addFieldRule("79", 0, 0, "illtype", "0", "2");
        query.addFieldRule("79", 0, 1, "illtype", "0", "4");
        query.addFieldRule("65", 1, 0, "patron_homelib", "0", cloneRequest.getFieldValue("patron_homelib"));
        query.addFieldRule("65", 0, 0, "patron_name", "0", cloneRequest.getFieldValue("patron_name"));
        query.addFieldRule("65", 0, 0, "patron_id", "0", cloneRequest.getFieldValue("patron_id"));
        query.addFieldRule("65", 0, 0, "patron_ptype", "0", cloneRequest.getFieldValue("patron_ptype"));
        query.addFieldRule("65", 0, 0, "patron_pcode1", "0", cloneRequest.getFieldValue("patron_pcode1"));
        query.addFieldRule("65", 0, 0, "patron_pcode2", "0", cloneRequest.getFieldValue("patron_pcode2"));
        query.addFieldRule("65", 0, 2, "patron_pcode3", "0", cloneRequest.getFieldValue("patron_pcode3"));
        query.addSortRule("key", "d");

        query.setQueryNameOp("0");
        query.selectField("patron_recnum");
        query.selectField("illtype");
        query.selectField("key");
        query.selectField("edit_status");

        // Fetches rows 0 to 30 of the result.
        query.getRange(0, 30);

        return query;
    }

    /**
     * Returns false, after marking the request invalid and stale, when its patron_homelib text is
     * not found in the current department's formatted campus list; with no department it returns
     * true. The test is a substring search, so a code found anywhere in that list passes.
     */
    private boolean isRequestDepartmentCurrent()
    {
        mililldepartment d = milillprotocol.getInstance().getDepartment();

        if (d != null)
        {
            if ((d.getFormattedCampusList().indexOf(m_Request.getFieldValue("patron_homelib")) == -1))
            {
                // invalid
                reqstatusmanager.getInstance().setInvalid(m_Request);
                m_Request.isStale(true);
                return false;
            }
        }

        return true;
    }

    /**
     * Asks whether to copy the patron's changed data into this request and into the patron's other
     * outdated requests, then saves this one. Returns true only when the user agrees and the save
     * succeeds.
     */
    private boolean testAndUpdatePatronInfo()
    {
        // Cleared first so a deferred prompt runs at most once.
        m_bShowUpdatePatronInfoDialog = false;

        // No prompt for an invalid request, when the ill_patron_update option is off, or while a
        // batch is already running.
        if (! reqstatusmanager.getInstance().isValid(m_Request)) return false;
        if (! EOFactory.getEOBoolean("ill_patron_update", false)) return false;
        if ((m_BatchProcessor != null) && m_BatchProcessor.isRunning()) return false;

        milillresultset results = new milillresultset(getUpdatePatronQuery());
        int total = results.getHitTotal();

        milmsgbox mb = new milmsgbox("Update Requester Information", milmsgbox.YESORNO_DIALOG);
        mb.addMessage(milstring.getInstance().getString("The requester information has changed."));

        if (total > 0)
        {
            // The count shown is the hit total plus one, so 3 hits read as 4 requests.
            mb.addMessage(milstring.getInstance().format("There are %0 requests with outdated information.",
                    new Integer(total + 1)));
            mb.addMessage(milstring.getInstance().getString("Would you like to update these requests now?"));
        }
        else
        {
            mb.addMessage(milstring.getInstance().getString("Would you like to update this request now?"));
        }

        Object value = mb.showDialog(this);
        int ret = (Integer) value;

        // Index 0 is the Yes button; any other answer returns false without changing anything.
        if (ret == 0)
        {
            boolean bRepaintMainPanel = false;

            if (total > 0)
            {
                if (m_BatchProcessor == null)
                {
                    m_BatchProcessor = new reqbatchpro();
                }

                // Process the other outdated requests
                m_BatchProcessor.processRequests(results.getListResults(), 10, false);
                // Requests were updated, so we might want to repaint the main screen
                bRepaintMainPanel = true;
            }

            // Update value for *this* request using m_PatronRec
            m_Request.updatePatronFields(m_PatronRec);

            // save() rejects notes over 2,500 characters and, for a request whose key is "0",
            // raises the patron's request count before writing.
            boolean save_status_ok = save();

            // A request outside the current department becomes read-only
            if (save_status_ok && (! isRequestDepartmentCurrent()))
            {
                // Runs only after a good save; a request outside the current department becomes
                // read-only and its lock is released.
                setEditable(false);
                m_Request.unlock();
            }

            // Other requests changed on the server, so the main request list is revalidated and
            // repainted.
            if (bRepaintMainPanel)
            {
                milcircmainpanel mp = (milcircmainpanel) getMainPanel();
                mp.getMainRequestPanel().revalidate();
                mp.getMainRequestPanel().repaint();
            }

            return save_status_ok;
        }

        return false;
    }

    /**
     * Opens and loads the request's patron record, shows it on the Patron tab, and returns true
     * when an existing request's stored patron data no longer match that record. New requests,
     * deleted or failed loads always return false.
     */
    private boolean loadPatron(boolean bIsNewlyCreatedRequest)
    {
        String sRecnum = m_Request.getField("patron_recnum").toString();

        if (sRecnum != null)
        {
            // patron_recnum must hold plain digits, since Integer.parseInt throws
            // NumberFormatException on other text.
            RecordID patronID = new RecordID(RecordType.PATRON, Integer.parseInt(sRecnum));
            m_PatronRec = (PatronRecord) WorkRec.getRecord(this, patronID, WorkRec.Op.READ);
            RecordStatus recstatus = m_PatronRec.load();
            // The Patron tab shows the record whatever its load status.
            m_EditRecPanel.setRecord(m_PatronRec);
            setPatronTabDisplay(m_PatronRec);
            // No need to run patron update stuff if its a new request
            // or if the load() returns a deleted record or ERROR.
            if ((! bIsNewlyCreatedRequest) &&
                (recstatus.getType() != RecordStatus.DELETED) &&
                (recstatus.getType() != RecordStatus.ERROR))
            {
                // With the ill_patron_update option off, the comparison never runs.
                if (! EOFactory.getEOBoolean("ill_patron_update", false)) return false;

                // Requests with illtype 0 or 3 are never compared and return false.
                String illtype = m_Request.getFieldValue("illtype");

                // Don't run the patron update stuff for these statuses.
                if (! illtype.equals("0") && ! illtype.equals("3"))
                {
                    return (! m_Request.patronDataMatches(m_PatronRec));
                }
            }
        }

        return false;
    }

    /**
     * Sets the second tab's title to "Patron:  " plus the text of the name field's subfields, or
     * an empty name when the record has none. pack() runs first because the tabbed pane is created
     * there, with the Patron tab at index 1.
     */
    private void setPatronTabDisplay(PatronRecord prec)
    {
        if (prec != null)
        {
            VarField nameFld = prec.getNameField();
            pack();
            Object[] params = new Object[]{""};

            if (nameFld != null)
            {
                params[0] = nameFld.getSubfields().getText();
            }

            milstring mstr = milstring.getInstance();
            m_TabPane.setTitleAt(1, mstr.format("Patron:  %0", params));
        }
    }

    /**
     * Counts as changed when the editor's record reports edits or a remote record was overlaid;
     * with no record loaded it is false.
     */
    private boolean isDataChanged()
    {
        WorkRec rec = m_EditRec.getRecord();
        return ((rec != null) && (rec.hasBeenChanged() || m_bExportOverlay));
    }

    /**
     * Discards tracked edits only for a record that RecordUtils reports as not yet existing; the
     * overlay flag is cleared either way.
     */
    private void clearChanges()
    {
        WorkRec rec;

        if (((rec = m_EditRec.getRecord()) != null) && (! RecordUtils.recordExists(rec)))
        {
            rec.clearChanges();
        }

        m_bExportOverlay = false;
    }

    /**
     * Also copies the editor's record back into m_Request, which save() relies on. A note of 2,500
     * characters passes and 2,501 shows an error and returns false; a missing field or value
     * counts as length 0.
     */
    private boolean testNoteLength()
    {
        m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

        int length = 0;

        milillreqfield rf = m_Request.getField("note");

        if (rf != null)
        {
            String sNote = rf.getFieldValue();

            if (sNote != null)
            {
                length = sNote.length();
            }
        }

        if (length > 2500)
        {
            milmsgbox mq = new milmsgbox("Error");
            mq.addMessage(milstring.getInstance().getString("Note exceeds limit of 2,500 characters."));
            mq.addMessage(milstring.getInstance().getString("Please revise."));
            mq.showDialog(this);

            return false;
        }

        return true;
    }

    /**
     * Writes the request while keeping the dialog open: checks the note, counts a new request
     * against the patron, and saves through the server unless edit_status is "r". Returns false
     * after showing an error if any step fails.
     */
    private boolean save()
    {
        if (! testNoteLength()) return false;

        String sKey = m_Request.getFieldValue("key");

        // Key "0" marks a request not stored yet, so the patron's count is raised before its first
        // save, and a failure there stops the save.
        if (sKey.equals("0"))
        {
            if (! incrementIllReques()) return false;
        }

        milillreqfield edit = m_Request.getField("edit_status");

        // With edit_status "r" nothing is written, but changes are still cleared below and true is
        // returned.
        if (edit != null && !edit.toString().equals("r"))
        {
            if (!m_Request.save(m_nMode, true))
            {
                milmsgbox mb = new milmsgbox("Error");
                // For illtype 1 or 2 the error message also names the patron's record ID.
                if (m_Request.getFieldValue("illtype").equals("1") ||
                    m_Request.getFieldValue("illtype").equals("2")
                    )
                {
                    mb.addMessage(milstring.getInstance().getString("Unable to update record")+" "+  milillreq.getPatronID(m_Request)+milstring.getInstance().getString(".  Unable to save request changes."));
                }
                else
                {
                    mb.addMessage(milstring.getInstance().getString("Unable to save request"));
                }
                mb.showDialog(this);
                return false;
            }

            if (m_bAutomaticSave == true) m_bAutomaticSave = false;
            // Flags a follow-up for illtype 1 or 2 so doSaveFollowup acts after a good save.
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        clearChanges();

        return true;
    }

    /**
     * When the ill_interval_max option is on, adds one to the patron's fixed field 122 and writes
     * the record back, so "7" becomes "8"; an empty or missing value returns false and blocks the
     * save. With the option off it always returns true.
     */
    private boolean incrementIllReques()
    {
        // The option is read once and cached: -1 means not read yet, 1 on, 0 off.
        if (m_iEoIllIntervalMax == -1)
        {
            m_iEoIllIntervalMax = EOFactory.getEOBoolean("ill_interval_max", false) ? 1 : 0;
        }

        if (m_iEoIllIntervalMax == 1)
        {
            // Use the scanned patron if it is the request's patron,
            // then increase the ILL requests count of the patron
            PatronRecord prec = null;
            RecordID recIdPatron = milillreq.getPatronID(m_Request);
            boolean closePrec = true;

            // Reuses the patron already open in circulation when it is the request's patron, and
            // closes only a record this method opened itself.
            if ((milcircstates.m_Patron != null) && milcircstates.m_Patron.getRecordID().equals(recIdPatron))
            {
                prec = milcircstates.m_Patron;
                closePrec = false;
            }
            else
            {
                prec = (PatronRecord) WorkRec.getRecord(this, recIdPatron, WorkRec.Op.WRITE);
            }

            prec.load(true);

            FieldSpec.Fix fldSpec122 = FieldSpecFactory.getFix("122");
            FixField fld = FieldUtils.getFixField(prec, fldSpec122);
            String sIllReques = fld.getContent();

            if ((sIllReques == null) || sIllReques.equals(""))
            {
                // Reject this request
                if (closePrec)
                {
                    prec.close();
                }

                return false;
            }

            // new Integer throws NumberFormatException if the field holds non-numeric text.
            int iIllReques = (new Integer(sIllReques)).intValue();
            iIllReques++;
            sIllReques = (new Integer(iIllReques)).toString();
            FieldUtils.setContent(prec, fldSpec122, sIllReques);
            // LEAVEBUSY is passed to the update; the record is then closed here only when this
            // method opened it.
            RecordUtils.updateRecord(prec, WorkRec.BusyState.LEAVEBUSY, this);

            if (closePrec)
            {
                prec.close();
            }
        }

        return true;
    }

    /**
     * Full save used by Save in new mode and by doClose: it also requires a title, and ends by
     * calling display with the given flag, so save(false) hides the dialog, closes the patron
     * record and unlocks the request. A failure returns before display, leaving the dialog open.
     */
    private boolean save(boolean bVisible)
    {
        if (! testNoteLength()) return false;

        if (! hasTitle()) return false;

        String sKey = m_Request.getFieldValue("key");

        if (sKey.equals("0"))
        {
            if (! incrementIllReques()) return false;
        }

        // Picks up the editor's record again after the patron count update.
        m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

        // If request has no TITLE, it absolutely cannot be saved
        if (! hasTitle()) return false;

        milillreqfield edit = m_Request.getField("edit_status");

        if (edit != null && (!edit.toString().equals("r")))
        {
            if (!m_Request.save(m_nMode,true))
            {
                milstring m = milstring.getInstance();
                milmsgbox mb = new milmsgbox(m.getString("Error"));

                if (m_Request.getFieldValue("illtype").equals("1") ||
                    m_Request.getFieldValue("illtype").equals("2")
                    )
                {
                    mb.addMessage(m.getString("Unable to update record ")+" "+milillreq.getPatronID(m_Request)+m.getString(".  Unable to save request changes."));
                }
                else
                {
                    mb.addMessage(m.getString("Unable to save request"));
                }

                mb.showDialog(this);
                return false;
            }

            if (m_bAutomaticSave == true) m_bAutomaticSave = false;
            setSaveFollowup(m_Request.getFieldValue("illtype"));
            // Here changes are cleared only when the server save ran.
            clearChanges();
        }

        display(bVisible);

        return true;
    }

    /**
     * Only illtype 1 or 2 needs the unsavory follow-up; any other value clears the flag.
     */
    private void setSaveFollowup(String illtype)
    {
        if (illtype.equals("1") || illtype.equals("2"))
        {
            m_bSaveNeedsFollowup = true;
        }
        else
        {
            m_bSaveNeedsFollowup = false;
        }
    }

    /**
     * Prints the request and requester through the standard printer, parenting its dialogs to this
     * panel for the job and restoring the previous parent after; returns the printer's result.
     */
    public boolean print()
    {
        milprinter printer = milprinter.getStandardPrinter();
        Component savedParent = printer.getParent();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(m_IllPrintable);
        // Leaves a margin of 2 characters around the printed rows.
        doc.setCharacterMargin(2);

        boolean result = printer.print(doc);
        printer.setParent(savedParent);

        return (result);
    }

    /**
     * Calls unsavory on the request at most once per flagged save, then clears the flag.
     */
    private void doSaveFollowup()
    {
        if (m_bSaveNeedsFollowup)
        {
            m_Request.unsavory();
            m_bSaveNeedsFollowup = false;
        }
    }

    /**
     * Prompt used before replacing the request in view; true means save first.
     */
    private boolean getReplaceConfirmation()
    {
        String[] message = new String[]
                           {
                               "The current request data has changed.",
                               "Do you want to save the changes before",
                               "displaying the request that was just selected?"
                           };

        return getConfirmation("Save?", message);
    }

    /**
     * Prompt used before exiting; true means save first.
     */
    private boolean getSaveConfirmation()
    {
        String[] message = new String[]
                           {
                               "The request data has changed.",
                               "Do you want to save the changes",
                               "before exiting?"
                           };

        return getConfirmation("Save?", message);
    }

    /**
     * Each line is passed through milstring before display; Yes is button index 0 and returns
     * true, any other answer returns false.
     */
    private boolean getConfirmation(String sTitle, String[] messageLines)
    {
        milmsgbox mb = new milmsgbox(sTitle, milmsgbox.YESORNO_DIALOG);

        for (int i = 0; i < messageLines.length; i++)
        {
            mb.addMessage(milstring.getInstance().getString(messageLines[i]));
        }

        Object value = mb.showDialog(this);
        int ret = (Integer) value;

        if (ret == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Toolbar button order by action ID; "InsertField" is an ID not defined in this class and sits
     * between Print and Save.
     */
    private List getToolbarOrder()
    {
        Vector toolbarOrder = new Vector(11);
        toolbarOrder.add(ACQUIRE);
        toolbarOrder.add(REQUEST_AGAIN);
        toolbarOrder.add(UPDATE);
        toolbarOrder.add(CANCEL);
        toolbarOrder.add(RECEIVE);
        toolbarOrder.add(CHANGE_SUPPLIER);
        toolbarOrder.add(NOTIFY_SUPPLIER);
        toolbarOrder.add(ARTEMAIL_CHASE);
        toolbarOrder.add(NOTIFY_PATRON);
        toolbarOrder.add(PREVIOUS);
        toolbarOrder.add(NEXT);
        toolbarOrder.add(PRINT);
        toolbarOrder.add("InsertField");
        toolbarOrder.add(SAVE);
        toolbarOrder.add(CLOSE);

        return toolbarOrder;
    }

    public iiitoolbar getToolbar()
    {
        iiitoolbar tb = new iiitoolbar();
        tb.setOrder(getToolbarOrder());

        return tb;
    }

    public void setTopLevelFrame(java.awt.Frame f)
    {
        m_TopLevelFrame = f;
    }

    /**
     * Prefers the explicit frame, then the list panel's frame, then the superclass's.
     */
    public java.awt.Frame getTopLevelFrame()
    {
        if (m_TopLevelFrame != null)
        {
            return m_TopLevelFrame;
        }
        else if (m_ReqPanel != null)
        {
            return m_ReqPanel.getTopLevelFrame();
        }

        return super.getTopLevelFrame();
    }

    /**
     * Packs the panel if needed, then builds the modal dialog once: it gets the toolbar order, a
     * title from the mode, this panel as work panel and close handling routed to windowClosing.
     */
    private void initializeDialog()
    {
        if (!m_bIsPacked)
        {
            pack();
        }

        if (m_Dialog != null) return;

        m_Dialog = new iiidialog(getTopLevelFrame(), "", true);

        if (m_Dialog.getToolbar() == null)
        {
            m_Dialog.setToolbar(getToolbar());
        }
        else
        {
            m_Dialog.getToolbar().setOrder(getToolbarOrder());
        }

        // Only mode 1 titles the dialog "New Request"; modes 0 and 2 both read "Edit Request".
        if (m_nMode == 1)
        {
            m_Dialog.setTitle(milstring.getInstance().getString("New Request"));
        }
        else
        {
            m_Dialog.setTitle(milstring.getInstance().getString("Edit Request"));
        }

        m_Dialog.setWorkPanel(this);
        // Closing does nothing by itself; windowClosing calls doClose so unsaved changes are
        // offered first.
        m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        m_Dialog.addWindowListener(this);
        m_Dialog.pack();
    }

    /**
     * Showing installs actions, takes the status bar and fills its trays before making the dialog
     * visible. Hiding reverses that: it stops editing, closes the patron record, unlocks the
     * request and discards the dialog.
     */
    public void display(boolean bIsVisible)
    {
        initializeDialog();

        // The action manager is fetched before hiding because m_Dialog is set to null below.
        iiiactionmanager am = iiiactionmanager.getManager(m_Dialog);

        if (bIsVisible)
        {
            setupActions(am);
            statusbar.registerStatusBarOwner(this);

            // The count needs the list panel, so it is skipped when none is set.
            if (m_ReqPanel != null) setReqCount();

            setMtypeDisplay(m_Request);
            setKeyDisplay(m_Request);
            // Places the dialog over the owner frame at the preferred size.
            WindowUtils.placePopup(m_Dialog, getTopLevelFrame(), getPreferredSize());
            m_Dialog.setVisible(true);
        }
        else
        {
            statusbar.getStatusBar(this).clearAll();
            statusbar.unregisterStatusBarOwner(this);

            m_EditRec.stopEditing();

            if ((m_PatronRec != null) && m_PatronRec.isLoaded())
            {
                m_PatronRec.close();
            }

            unlock();

            m_Dialog.setVisible(false);
            m_Dialog.removeWindowListener(this);
            // The next display(true) builds a new dialog.
            m_Dialog = null;
            removeActions(am);
        }
    }

    /**
     * Focus goes to the record editor, not the panel itself.
     */
    public void requestFocus()
    {
        if (m_EditRec != null)
        {
            m_EditRec.requestFocus();
        }
    }

    /**
     * Never smaller than 800 by 600; a computed 640 by 900 becomes 800 by 900.
     */
    public java.awt.Dimension getPreferredSize()
    {
        java.awt.Dimension d = WindowUtils.calculateSize(getTopLevelFrame());
        d.setSize(Math.max(d.getWidth(), 800), Math.max(d.getHeight(), 600));

        return d;
    }

    /**
     * Revalidates and repaints the dialog's menu bar and content pane; does nothing while no
     * dialog exists.
     */
    private void forceMenuRepaint()
    {
        if (m_Dialog != null)
        {
            computil.invokeRevalidateAndRepaint(m_Dialog.getJMenuBar());
            computil.invokeRevalidateAndRepaint((JComponent) m_Dialog.getContentPane());
        }
    }

    /**
     * Releases the request lock only if it is held, and shows an error when the release fails.
     */
    private void unlock()
    {
        if ((m_Request != null) && m_Request.isLocked() && ! m_Request.unlock())
        {
            milstring m = milstring.getInstance();
            milmsgbox mb = new milmsgbox("Error");
            mb.addMessage(m.getString("Unable to unlock this request."));
            mb.showDialog(this);
        }
    }

    // If request has no TITLE, it absolutely cannot be saved
    private boolean hasTitle()
    {
        // Without a request there is nothing to save.
        if (m_Request == null) return false;
        String sTitle = m_Request.getFieldValue("fld_title");
        if ((sTitle != null) && (sTitle.length() > 0)) return true;
        milstring m = milstring.getInstance();
        milmsgbox mb = new milmsgbox(m.getString("Error"));
        mililloptions millopt = mililloptions.getInstance();
        // The label comes from the options for the upper-cased request type, falling back to
        // "title" when it is empty.
        String sReqtype = m_Request.getField("mtype").toString().toUpperCase();
        // Obtain display value for TITLE
        String sLabel = millopt.getDisplayText(sReqtype, "fld_title");
        if (sLabel.length() == 0) sLabel = m.getString("title");
        mb.addMessage(m.format("The \"%0\" field is required.", sLabel));
        mb.showDialog(this);
        return false;
    }

    /**
     * Creates every action once; each handler calls a method of this editor, and setEditableTrue
     * or setEditableFalse later decide which are enabled.
     */
    private void initializeActions()
    {
        m_PrintAction = new iiiaction(PRINT, "&Print (Standard Printer)", "&Print", "&Print (Standard Printer)", "print.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                print();
            }
        };

        m_SaveRequestAction = new iiiaction(SAVE, "&Save", "&Save", "&Save", "save_changes.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {

                // Outside new mode the dialog stays open after saving; in new mode save(false)
                // hides it and the lock is released if still held.
                if (m_nMode != 1)
                {
                    m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

                    if (! hasTitle()) return;

                    if (save())
                    {
                        doSaveFollowup();
                    }
                }
                else
                {
                    if (save(false))
                    {
                        doSaveFollowup();

                        if (m_Request.isLocked())
                        {
                            m_Request.unlock();
                        }
                    }
                }
            }
        };

        m_CloseAction = new iiiaction(CLOSE, "&Close", "&Close", "&Close", "close_file.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doClose();
            }
        };

        // Alt+Q also closes the editor.
        m_CloseAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));

        m_AcquireAction = new iiiaction(ACQUIRE, "&Acquire", "&Acquire", "&Acquire", "acquire.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                acquire();
            }
        };

        m_RequestAgainAction = new iiiaction(REQUEST_AGAIN, "&Request Again", "&Req-Again", "&Req-Again", "rerequest_items.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                requestAgain();
            }
        };

        m_CancelRequestAction = new iiiaction(CANCEL, "&Cancel", "&Cancel", "&Cancel", "cancel.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        };

        m_UpdateAction = new iiiaction(UPDATE, "&Update Status", "&Update", "&Update Status", "update_requests.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                update();
            }
        };

        m_ReceiveAction = new iiiaction(RECEIVE, "Recei&ve Item", "Recei&ve", "Recei&ve Item", "receive_items.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                receive();
            }
        };

        m_ChangeSupplierAction = new iiiaction(CHANGE_SUPPLIER, "Change &Supplier", "Supplier", "Change &Supplier", "notify.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeSupplier();
            }
        };

        m_NotifySupplierAction = new iiiaction(NOTIFY_SUPPLIER, "No&tify Supplier", "Notify Supplier", "No&tify Supplier", "notify.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                notifySupplier();
            }
        };

        m_ARTEmailChaseAction = new iiiaction(ARTEMAIL_CHASE, "&Query Lender", "Query Lender")
        {
            public void actionPerformed(ActionEvent e)
            {
                queryLender();
            }
        };

        m_NotifyPatronAction = new iiiaction(NOTIFY_PATRON, "&Notify Patron", "&Notify", "&Notify Patron", "notify_patron.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Unsaved edits are saved first; the email editor opens only when that save
                // succeeded or nothing needed saving.
                boolean save_status_ok = true;

                if (isDataChanged() || m_bAutomaticSave)
                {
                    m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

                    if (! hasTitle()) return;

                    save_status_ok = save();
                    doSaveFollowup();
                }

                if (save_status_ok)
                {
                    if (m_Emailer == null)
                    {
                        // The email editor is owned by this dialog, created once and then reused
                        // with the current request.
                        m_Emailer = new milillemaileditor(m_Request, m_Dialog);
                    }
                    else
                    {
                        m_Emailer.setRequest(m_Request);
                    }

                    // Cleared before each showing so it starts empty for the current request.
                    m_Emailer.clear();
                    m_Emailer.display(true);
                    forceMenuRepaint();
                }
            }
        };

        // Search menu actions, enabled only for a new request.
        m_LocalAction = new PlaceHoldAction(LOCAL, "Lo&cal", "Lo&cal");
        m_RemoteAction = new UseZ39RecordAction(REMOTE, "Re&mote", "Re&mote");
        m_PreviousAction = new iiiaction(PREVIOUS, "&Previous", "&Previous", "&Previous", "back.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Leaves the current request only after pending edits save successfully, then
                // releases the patron record and the lock before the list moves.
                if (! m_ReqPanel.isBeginingOfList())
                {
                    if (isDataChanged() || m_bAutomaticSave)
                    {
                        m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);
                        if (! hasTitle()) return;

                        if (! save()) return;

                        doSaveFollowup();
                    }

                    if ((m_PatronRec != null) && m_PatronRec.isLoaded())
                    {
                        m_PatronRec.close();
                    }

                    unlock();

                    if (m_TabPane.getSelectedIndex() != 0)
                    {
                        m_TabPane.setSelectedIndex(0);
                    }

                    // The list panel moves to the previous row; the status bar is then refreshed
                    // from m_Request.
                    m_ReqPanel.previous();

                    // The web skin needs a page reload to show the new request.
                    if (AppContext.isWebSkin())
                    {
                        AppContext.reloadPage();
                    }

                    setNavigationButtonState();
                    setReqCount();
                    setMtypeDisplay(m_Request);
                    setKeyDisplay(m_Request);
                }
            }
        };

        m_NextAction = new iiiaction(NEXT, "&Next", "&Next", "&Next", "next.png")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Mirrors Previous, moving one row forward.
                if (! m_ReqPanel.isEndOfList())
                {
                    if (isDataChanged() || m_bAutomaticSave)
                    {
                        m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);
                        if (! hasTitle()) return;
                        if (! save()) return;

                        doSaveFollowup();
                    }

                    if ((m_PatronRec != null) && m_PatronRec.isLoaded())
                    {
                        m_PatronRec.close();
                    }

                    unlock();

                    if (m_TabPane.getSelectedIndex() != 0)
                    {
                        m_TabPane.setSelectedIndex(0);
                    }

                    m_ReqPanel.next();

                    if (AppContext.isWebSkin())
                    {
                        AppContext.reloadPage();
                    }

                    setNavigationButtonState();
                    setReqCount();
                    setMtypeDisplay(m_Request);
                    setKeyDisplay(m_Request);
                }
            }
        };

        m_CopyRequestAction = new iiiaction(COPY_REQUEST, "Co&py Request", "Copy Request", "Co&py Request")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                copyRequest();
            }
        };
    }

    /**
     * initializeDialog runs first so the tabbed pane exists; then the File, Options, Search and Go
     * menus are built and navigation is enabled to match the list position.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        initializeDialog();
        createFileMenu(actionMgr);
        createOptionsMenu(actionMgr);
        createSearchMenu(actionMgr);
        createGoMenu(actionMgr);

        // Enable/disable navigation buttons
        setNavigationButtonState();

        m_TabPane.setupActions(actionMgr);
    }

    private void createFileMenu(iiiactionmanager actionMgr)
    {
        // The order vector names the IDs the menu shows, in display order.
        Vector order = new Vector(10);
        order.addElement(PRINT);
        order.addElement(SAVE);
        order.addElement(CLOSE);

        actionMgr.createMenu(iiiactionmanager.FILE_MENU, order);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveRequestAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
    }

    private void createOptionsMenu(iiiactionmanager actionMgr)
    {
        Vector order = new Vector(10);
        order.addElement(ACQUIRE);
        order.addElement(REQUEST_AGAIN);
        order.addElement(COPY_REQUEST);
        order.addElement(UPDATE);
        order.addElement(CANCEL);
        order.addElement(RECEIVE);
        order.addElement(CHANGE_SUPPLIER);
        order.addElement(NOTIFY_SUPPLIER);
        order.addElement(ARTEMAIL_CHASE);
        order.addElement(NOTIFY_PATRON);

        actionMgr.createMenu("&Options", order);
        actionMgr.add("&Options", m_AcquireAction, true);
        actionMgr.add("&Options", m_RequestAgainAction, true);
        actionMgr.add("&Options", m_CancelRequestAction, true);
        actionMgr.add("&Options", m_UpdateAction, true);
        actionMgr.add("&Options", m_ReceiveAction, true);
        actionMgr.add("&Options", m_ChangeSupplierAction, false);
        actionMgr.add("&Options", m_NotifySupplierAction, false);
        actionMgr.add("&Options", m_ARTEmailChaseAction, false);
        actionMgr.add("&Options", m_NotifyPatronAction, true);
        actionMgr.add("&Options", m_CopyRequestAction, false);
    }

    private void createSearchMenu(iiiactionmanager actionMgr)
    {
        Vector order = new Vector(10);
        order.addElement(LOCAL);
        order.addElement(REMOTE);

        actionMgr.createMenu(SEARCH_MENU, order);
        actionMgr.add(SEARCH_MENU, m_LocalAction, false);
        actionMgr.add(SEARCH_MENU, m_RemoteAction, false);
    }

    private void createGoMenu(iiiactionmanager actionMgr)
    {
        Vector order = new Vector(10);
        order.addElement(PREVIOUS);
        order.addElement(NEXT);

        actionMgr.createMenu(iiiactionmanager.GO_MENU, order);
        actionMgr.add(iiiactionmanager.GO_MENU, m_NextAction, true);
        actionMgr.add(iiiactionmanager.GO_MENU, m_PreviousAction, true);
    }

    /**
     * Removes the IDs added in setupActions, then lets the tabs remove theirs.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);

        actionMgr.remove(PRINT);
        actionMgr.remove(SAVE);
        actionMgr.remove(CLOSE);
        actionMgr.remove(ACQUIRE);
        actionMgr.remove(REQUEST_AGAIN);
        actionMgr.remove(CANCEL);
        actionMgr.remove(UPDATE);
        actionMgr.remove(RECEIVE);
        actionMgr.remove(CHANGE_SUPPLIER);
        actionMgr.remove(NOTIFY_SUPPLIER);
        actionMgr.remove(ARTEMAIL_CHASE);
        actionMgr.remove(NOTIFY_PATRON);
        actionMgr.remove(LOCAL);
        actionMgr.remove(REMOTE);
        actionMgr.remove(PREVIOUS);
        actionMgr.remove(NEXT);

        m_TabPane.removeActions(actionMgr);
    }

    /**
     * Places the editor in the center of the Request tab; called once, from pack.
     */
    private iiipanel getReqTabPanel()
    {
        m_ReqTabPanel.setLayout(new BorderLayout());
        m_ReqTabPanel.add(m_EditRec, BorderLayout.CENTER);

        return m_ReqTabPanel;
    }

    /**
     * Builds the two tabs once: the Request tab at index 0 and the Patron tab at index 1, which
     * setPatronTabDisplay and the code that returns to the first tab rely on.
     */
    @Override
    public void pack()
    {
        if (m_bIsPacked) return;

        m_bIsPacked = true;
        reqeditortabpanel patronPanel = new reqeditortabpanel();
        patronPanel.setLayout(new BorderLayout());
        patronPanel.add(m_EditRecPanel, BorderLayout.CENTER);

        milstring m = milstring.getInstance();
        m_TabPane = new iiitabbedpane();

        iiipanel pnl = getReqTabPanel();

        m_TabPane.addTab(m.getString("Request"), pnl);
        m_TabPane.addTab(m.getString("Patron"), patronPanel);

        setLayout(new BorderLayout());
        add(m_TabPane, java.awt.BorderLayout.CENTER);
    }

    /**
     * With a request and true: editor mode 2 and actions chosen by illtype. Otherwise editor mode
     * 1, a read-only panel and actions switched off.
     */
    public void setEditable(boolean bIsEditable)
    {
        m_bIsEditable = bIsEditable;

        if (bIsEditable && (m_Request != null))
        {
            m_EditRec.setMode(2);
            setEditableTrue(m_Request.getFieldValue("illtype"));
        }
        else
        {
            m_EditRec.setMode(1);
            m_EditRec.setEditRecPanelEditability(false);
            setEditableFalse();
        }
    }

    /**
     * Enables actions by illtype: 4 allows Acquire, Local, Remote and Cancel; 1 allows Request
     * Again, Receive, Update and Cancel if canCancelPendingRequest agrees; 2 and 0 allow Update
     * and Change Supplier. Notify Patron follows any of 4, 1, 2 and 0, Save is on for every
     * illtype, and other values such as 3 leave only Save and the conditional actions.
     */
    private void setEditableTrue(String sIlltype)
    {
        boolean bIsNewIlltype = sIlltype.equals("4");
        boolean bIsPendingIlltype = sIlltype.equals("1");
        boolean bIsReturnedType = sIlltype.equals("2");
        boolean bIsFilledType = sIlltype.equals("0");

        m_SaveRequestAction.setEnabled(true);
        m_AcquireAction.setEnabled(bIsNewIlltype);
        m_RequestAgainAction.setEnabled(bIsPendingIlltype);
        m_CancelRequestAction.setEnabled(bIsNewIlltype || canCancelPendingRequest());
        m_UpdateAction.setEnabled(bIsPendingIlltype || bIsReturnedType || bIsFilledType);
        m_ReceiveAction.setEnabled(bIsPendingIlltype);
        m_ChangeSupplierAction.setEnabled(bIsReturnedType || bIsFilledType);
        m_NotifySupplierAction.setEnabled(canNotifySupplier());
        m_ARTEmailChaseAction.setEnabled(canSendARTEmailChase());
        m_NotifyPatronAction.setEnabled(bIsNewIlltype || bIsPendingIlltype || bIsReturnedType || bIsFilledType);
        m_LocalAction.setEnabled(bIsNewIlltype);
        m_RemoteAction.setEnabled(bIsNewIlltype);
        m_CopyRequestAction.setEnabled(canCopyRequest());

        m_ButtonPanel.setVisible(true);
    }

    /**
     * True for illtype 1 or 2 when the method is "e" or "l"; illtype 2 with method "m" gives
     * false.
     */
    private boolean canNotifySupplier()
    {
        String sIlltype = m_Request.getFieldValue("illtype");
        boolean bIsPendingIlltype = sIlltype.equals("1");
        boolean bIsReturnIlltype = sIlltype.equals("2");

        boolean bIsNotifyCapable = false;
        String sMethod = m_Request.getFieldValue("method");

        if (sMethod.equals("e") || sMethod.equals("l"))
        {
            bIsNotifyCapable = true;
        }

        if ((bIsPendingIlltype || bIsReturnIlltype) && bIsNotifyCapable)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True only for an illtype 1 request that isARTEmail reports, while acquisition item 1 is
     * available.
     */
    private boolean canSendARTEmailChase()
    {
        String sIlltype = m_Request.getFieldValue("illtype");
        boolean bIsPendingIlltype = sIlltype.equals("1");
        boolean bARTEmailActive = milillacqitems.getInstance().isAvailable(1);

        if (bIsPendingIlltype && m_Request.isARTEmail() && bARTEmailActive)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * An illtype 1 request can be cancelled unless it is an ART email request while acquisition
     * item 1 is unavailable; other illtypes give false.
     */
    private boolean canCancelPendingRequest()
    {
        String sIlltype = m_Request.getFieldValue("illtype");
        boolean bIsPendingIlltype = sIlltype.equals("1");
        boolean bARTEmailActive = milillacqitems.getInstance().isAvailable(1);

        if (bIsPendingIlltype)
        {
            boolean bCanCancel = true;

            if (m_Request.isARTEmail() && (! bARTEmailActive))
            {
                bCanCancel = false;
            }

            return bCanCancel;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only in mode 2, for illtype 0 or 3, and while the status manager holds the request valid.
     */
    private boolean canCopyRequest()
    {
        if (m_nMode != 2) return false;

        String sIlltype = m_Request.getFieldValue("illtype");
        boolean bIsFilledType = sIlltype.equals("0");
        boolean bIsCancelledType = sIlltype.equals("3");

        return ((bIsFilledType || bIsCancelledType) && reqstatusmanager.getInstance().isValid(m_Request));
    }

    /**
     * Turns off every request action except Copy Request, which is recomputed, and Notify Patron,
     * which stays on only when it already was and the request is locked but invalid.
     */
    private void setEditableFalse()
    {
        m_SaveRequestAction.setEnabled(false);
        m_AcquireAction.setEnabled(false);
        m_RequestAgainAction.setEnabled(false);
        m_CancelRequestAction.setEnabled(false);
        m_UpdateAction.setEnabled(false);
        m_ReceiveAction.setEnabled(false);
        m_ChangeSupplierAction.setEnabled(false);
        m_NotifySupplierAction.setEnabled(false);
        m_ARTEmailChaseAction.setEnabled(false);

        m_CopyRequestAction.setEnabled(canCopyRequest());

        // Notify patron stays enabled for a locked but invalid request
        if (m_NotifyPatronAction.isEnabled() && m_Request.isLocked() && ! reqstatusmanager.getInstance().isValid(m_Request))
        {
            // keep enabled
        }
        else
        {
            m_NotifyPatronAction.setEnabled(false);
        }

        m_LocalAction.setEnabled(false);
        m_RemoteAction.setEnabled(false);

        m_ButtonPanel.setVisible(false);
    }

    /**
     * Both arrows stay off without a list panel; otherwise they follow the list position.
     */
    private void setNavigationButtonState()
    {
        m_PreviousAction.setEnabled(m_ReqPanel == null ? false : ! m_ReqPanel.isBeginingOfList());
        m_NextAction.setEnabled(m_ReqPanel == null ? false : ! m_ReqPanel.isEndOfList());
    }

    /**
     * Puts the mtype column label in the state tray, then replaces it with "label:  value" when
     * the request has a display value for mtype.
     */
    private void setMtypeDisplay(milillreq request)
    {
        milstring m = milstring.getInstance();
        Object mtype = milillreqfield.getFieldDisplay(request, "mtype");
        String sMtype = mililloptions.getInstance().getColumnDisplayText("mtype");
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.setStateTray(sMtype);

        if (mtype != null)
        {
            Object[] params = new Object[]
                              {
                                  sMtype, mtype.toString()
                              };

            statusBar.setStateTray(m.format("%0:  %1", params));
        }
    }

    /**
     * Same scheme for the key in the message tray: the label alone, then "label:  value" when a
     * key exists.
     */
    private void setKeyDisplay(milillreq request)
    {
        milstring m = milstring.getInstance();
        String sKeyFldText = mililloptions.getInstance().getColumnDisplayText("key");
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.setMessageTray(sKeyFldText);
        Object key = request.getFieldValue("key");

        if (key != null)
        {
            Object[] params = new Object[]
                              {
                                  sKeyFldText, key.toString()
                              };

            statusBar.setMessageTray(m.format("%0:  %1", params));
        }
    }

    /**
     * Shows the 1-based position, so selected row 4 of 20 reads "5 of 20" followed by the request
     * type label; m_ReqPanel must be set.
     */
    private void setReqCount()
    {
        milstring m = milstring.getInstance();
        mililloptions.getInstance().getColumnDisplayText("mtype");
        int nIndex = m_ReqPanel.getSelectedRow() + 1;

        Object[] params = new Object[]
        {
            String.valueOf(nIndex), String.valueOf(m_ReqPanel.getRowCount()), getRequestTypeDisplay()
        };

        statusbar.getStatusBar(this).setResultsTray(m.format("%0 of %1 %2", params));
    }

    public void setRequestTypeDisplay(String sRequestType)
    {
        m_sRequestTypeDisplay = (sRequestType != null) ? sRequestType : "";
    }

    public String getRequestTypeDisplay()
    {
        return m_sRequestTypeDisplay;
    }

    /**
     * Offers to save pending edits: Yes saves with save(false), which already hides the dialog,
     * and a failed save keeps the editor open; No discards the changes. Then the lock is released
     * and the editor hidden.
     */
    private void doClose()
    {
        if (isDataChanged() || m_bAutomaticSave)
        {
            if (getSaveConfirmation())
            {
                if (! save(false)) return;

                doSaveFollowup();
            }
            else
            {
                clearChanges();
            }
        }

        unlock();
        display(false);
    }

    /**
     * Saves pending edits, runs the acquire operation and, on success, reloads the editor from the
     * updated request and makes it read-only. Status messages show whenever the save succeeded,
     * even if the operation failed.
     */
    private void acquire()
    {
        initializeAcquireOperation();
        m_AcqOperation.isBatch(false);
        // In modes 1 and 2 the operation may use the patron scanned in circulation.
        m_AcqOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);
        busyCursor();

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            // A missing title restores the cursor before returning, so nothing runs.
            if (! hasTitle())
            {
                unbusyCursor();
                return;
            }

            save_status_ok = save();
        }
        else
        {
            // Nothing to save, but the follow-up flag is still set from illtype so doSaveFollowup
            // acts as it would after a save.
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_AcqOperation.run(m_Request);
            // Reset right after the run; status() is read later, once the cursor is restored.
            m_AcqOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
                setEditable(false);
            }

            doSaveFollowup();
        }

        unbusyCursor();

        if (save_status_ok)
        {
            Stack stack = m_AcqOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the same save, run and report sequence as acquire; on success editability follows
     * whether the request is still locked.
     */
    private void requestAgain()
    {
        initializeRequestAgainOperation();
        m_RequestAgainOperation.isBatch(false);
        m_RequestAgainOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);
        busyCursor();

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle())
            {
                unbusyCursor();
                return;
            }

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_RequestAgainOperation.run(m_Request);
            m_RequestAgainOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
                setEditable(m_Request.isLocked());
            }

            doSaveFollowup();
        }

        unbusyCursor();

        if (save_status_ok)
        {
            Stack stack = m_RequestAgainOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the acquire sequence but remembers illtype before the run; if the operation changed
     * it, for example from 1 to 0, the editor becomes read-only.
     */
    private void update()
    {
        initializeUpdateOperation();
        m_UpdateOperation.isBatch(false);
        m_UpdateOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);
        busyCursor();

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle())
            {
                unbusyCursor();
                return;
            }

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            String sIllType = m_Request.getFieldValue("illtype");

            boolean bOk = m_UpdateOperation.run(m_Request);
            m_UpdateOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
            }

            if (! sIllType.equals(m_Request.getFieldValue("illtype")))
            {
                setEditable(false);
            }

            doSaveFollowup();
        }

        unbusyCursor();

        if (save_status_ok)
        {
            Stack stack = m_UpdateOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the acquire sequence; a successful cancel leaves the request read-only.
     */
    private void cancel()
    {
        initializeCancelOperation();
        m_CancelOperation.isBatch(false);
        m_CancelOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);
        busyCursor();

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle())
            {
                unbusyCursor();
                return;
            }

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_CancelOperation.run(m_Request);
            m_CancelOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
                setEditable(false);
            }

            doSaveFollowup();
        }

        unbusyCursor();

        if (save_status_ok)
        {
            Stack stack = m_CancelOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Like acquire but without a busy cursor; a successful receive leaves the request read-only.
     */
    private void receive()
    {
        initializeReceiveOperation();
        m_ReceiveOperation.isBatch(false);
        m_ReceiveOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle()) return;

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_ReceiveOperation.run(m_Request);
            m_ReceiveOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
                setEditable(false);
            }

            doSaveFollowup();

            Stack stack = m_ReceiveOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the receive sequence; editability is left unchanged after the run.
     */
    private void changeSupplier()
    {
        initializeSupplierOperation();
        m_ChangeSupplierOperation.isBatch(false);
        m_ChangeSupplierOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle()) return;

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_ChangeSupplierOperation.run(m_Request);
            m_ChangeSupplierOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
            }

            doSaveFollowup();

            Stack stack = m_ChangeSupplierOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the receive sequence, but the run's result is not checked and the editor is not
     * reloaded.
     */
    private void notifySupplier()
    {
        initializeNotifySupplierOperation();
        m_NotifySupplierOperation.isBatch(false);
        m_NotifySupplierOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle()) return;

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            m_NotifySupplierOperation.run(m_Request);
            m_NotifySupplierOperation.reset();

            doSaveFollowup();

            Stack stack = m_NotifySupplierOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Follows the receive sequence with the query lender operation; editability is left unchanged.
     */
    private void queryLender()
    {
        initializeARTEmailChaseOperation();
        m_ARTEmailChaseOperation.isBatch(false);
        m_ARTEmailChaseOperation.useCircScannedPatron(m_nMode == 1 || m_nMode == 2);

        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle()) return;

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            boolean bOk = m_ARTEmailChaseOperation.run(m_Request);
            m_ARTEmailChaseOperation.reset();

            if (bOk)
            {
                m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(m_Request));
            }

            doSaveFollowup();

            Stack stack = m_ARTEmailChaseOperation.status();
            m_MesgViewer.clear();
            m_MesgViewer.set(m_Request, stack);
            m_MesgViewer.display(true);
        }
    }

    /**
     * Creates a new request from the given one through newRequestFromOverlay, fills its patron
     * fields from the loaded patron record, counts it against the patron and saves it in mode 1.
     * Returns the new key, or null when the count or the save fails.
     */
    public String performCopyRequest(milillreq request)
    {
        // create a new request based on this one
        milillreq nreq = request.newRequestFromOverlay();

        // now update patron fields using current patron information
        nreq.updatePatronFields(m_PatronRec);

        if (! incrementIllReques()) return null;

        boolean bOk = nreq.save(1);

        if (bOk)
        {
            return nreq.getFieldValue("key");
        }

        return null;
    }

    /**
     * Saves pending edits, releases the patron record and the lock, copies the request and moves
     * the list to the copy; if copying fails, the current request is reloaded through setRequest,
     * which locks it again when valid.
     */
    private void copyRequest()
    {
        boolean save_status_ok = true;

        if (isDataChanged() || m_bAutomaticSave)
        {
            m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);

            if (! hasTitle()) return;

            save_status_ok = save();
        }
        else
        {
            setSaveFollowup(m_Request.getFieldValue("illtype"));
        }

        if (save_status_ok)
        {
            doSaveFollowup();

            if ((m_PatronRec != null) && m_PatronRec.isLoaded())
            {
                m_PatronRec.close();
            }

            unlock();

            if (m_TabPane.getSelectedIndex() != 0)
            {
                m_TabPane.setSelectedIndex(0);
            }

            String sKey = performCopyRequest(m_Request);

            if (sKey != null)
            {
                // Temporarily unregister statusbar owner so that statusbar
                // setup is not interrupted by components (e.g. next button)
                // that might be disabled during the jumpToRequest method.
                statusbar.unregisterStatusBarOwner(this);
                m_ReqPanel.jumpToRequest(sKey);
                statusbar.registerStatusBarOwner(this);

                setNavigationButtonState();
                setReqCount();
                setMtypeDisplay(m_Request);
                setKeyDisplay(m_Request);
            }
            else // failed
            {
                setRequest(m_Request);
            }
        }
    }

    /**
     * The operation code depends on mode: 7 in mode 1, otherwise 0. Later calls pass that code to
     * updateOperation rather than creating a new operation.
     */
    private void initializeAcquireOperation()
    {
        if (m_AcqOperation == null)
        {
            m_AcqOperation =
                reqoperationfactory.getInstance().createOperation(
                ((m_nMode == 1)
                     ? 7
                     : 0));
        }
        else
        {
            reqoperationfactory.getInstance().updateOperation(
                ((m_nMode == 1)
                     ? 7
                     : 0));
        }
    }

    /**
     * Created with code 4 on first use; later calls pass 4 to updateOperation.
     */
    private void initializeRequestAgainOperation()
    {
        if (m_RequestAgainOperation == null)
        {
            m_RequestAgainOperation = reqoperationfactory.getInstance().createOperation(4);
        }
        else
        {
            reqoperationfactory.getInstance().updateOperation(4);
        }
    }

    /**
     * Created once with code 2 and reused as is on later calls.
     */
    private void initializeUpdateOperation()
    {
        if (m_UpdateOperation == null)
        {
            m_UpdateOperation = reqoperationfactory.getInstance().createOperation(2);
        }
    }

    private void initializeCancelOperation()
    {
        if (m_CancelOperation == null)
        {
            m_CancelOperation = reqoperationfactory.getInstance().createOperation(3);
        }
    }

    private void initializeReceiveOperation()
    {
        if (m_ReceiveOperation == null)
        {
            m_ReceiveOperation = reqoperationfactory.getInstance().createOperation(1);
        }
    }

    private void initializeSupplierOperation()
    {
        if (m_ChangeSupplierOperation == null)
        {
            m_ChangeSupplierOperation =
                reqoperationfactory.getInstance().createOperation(5);
        }
    }

    private void initializeNotifySupplierOperation()
    {
        if (m_NotifySupplierOperation == null)
        {
            m_NotifySupplierOperation =
                reqoperationfactory.getInstance().createOperation(6);
        }
    }

    private void initializeARTEmailChaseOperation()
    {
        if (m_ARTEmailChaseOperation == null)
        {
            m_ARTEmailChaseOperation =
                reqoperationfactory.getInstance().createOperation(8);
        }
    }

    /**
     * Archives the request after a local hold: it records a cancellation with the "lib_had"
     * reason, saves it and closes the editor, telling the user which record the hold is on.
     */
    private void holdPlaced(RecordID recID)
    {
        cancellationenums c = cancellationenums.getInstance();
        Object value;

        // Without a "lib_had" cancellation value the request cannot be archived, so only an error
        // is shown before the editor closes.
        if ((value = c.getValue("lib_had")) == null)
        {
            milmsgbox mb = new milmsgbox("Error");
            mb.addMessage(milstring.getInstance().format("A hold was placed on %0", recID.toString()));
            mb.addMessage(milstring.getInstance().getString("Request couldn't be properly archived"));
            mb.showDialog(this);
            display(false);

            return;
        }

        m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);
        // Archived as illtype 3 with the removal reason and the server's cancel date, marked stale
        // and saved in the current mode.
        m_Request.setFieldValue("illtype", "3");
        m_Request.setFieldValue("removed", value.toString());
        m_Request.setFieldValue("date_can", new MilDenseTimestamp(datefield.getDateFromServer()).toString());
        m_Request.isStale(true);
        m_Request.save(m_nMode);
        clearChanges();
        milmsgbox mb = new milmsgbox("Hold Placed");
        mb.addMessage(milstring.getInstance().format("A hold was placed on %0", recID.toString()));
        mb.showDialog(this);
        display(false);
    }

    /**
     * Merges a remote bib record into the request; a null overlay result leaves everything as it
     * was. The overlay flag makes isDataChanged true so the next save writes the merge.
     */
    private void overlayZ39Record(WorkRec rec)
    {
        /* This method is used to overlay the imported bib record onto the
         * existing request
         */

        // For many values to be overlayed correctly we need the WorkRec
        // to be a BibRec
        if (! (rec instanceof BibRecord)) return;

        BibRecord brec = (BibRecord) rec;

        milillreq newRequest = null;

        if ((newRequest = m_Request.overlay(brec)) != null)
        {
            m_Request = newRequest;
            m_EditRec.setRecord(illreqtoworkrec.convertToWorkrec(newRequest));
            m_bDataChanged = true;
            m_bExportOverlay = true;
        }
    }

    /**
     * Expects m_Dialog to exist, so it must run before display(false), which sets it to null.
     */
    public void prepareForGc()
    {
        m_Dialog.removeWindowListener(this);
        m_Dialog.dispose();
        this.removeAll();
    }

    /**
     * Only a wizard cancel coming from the record editor is handled; it hides the editor.
     */
    public void recordAction(recordevent e)
    {
        Object ob = e.getSource();

        if (ob instanceof editrec)
        {
            switch (e.getID())
            {
                case recordevent.WIZARD_CANCEL:
                {
                    display(false);
                    break;
                }
            }
        }
    }

    /**
     * Marks the data changed on any state change.
     */
    public void stateChanged(ChangeEvent e)
    {
        m_bDataChanged = true;
    }

    public void changedUpdate(DocumentEvent e)
    {
    }

    public void insertUpdate(DocumentEvent e)
    {
        m_bDataChanged = true;
    }

    public void removeUpdate(DocumentEvent e)
    {
        m_bDataChanged = true;
    }

    /**
     * Routes the generic enable and disable calls through setEditable, so illtype still decides
     * which actions come on.
     */
    public void enableObject()
    {
        setEditable(true);
    }

    public void disableObject()
    {
        setEditable(false);
    }

    /**
     * Every window close runs doClose, so unsaved changes are offered first.
     */
    public void windowClosing(java.awt.event.WindowEvent e)
    {
        doClose();
    }

    public void windowClosed(java.awt.event.WindowEvent e)
    {
    }

    public void windowActivated(java.awt.event.WindowEvent e)
    {
    }

    public void windowDeactivated(java.awt.event.WindowEvent e)
    {
    }

    public void windowIconified(java.awt.event.WindowEvent e)
    {
    }

    public void windowDeiconified(java.awt.event.WindowEvent e)
    {
    }

    /**
     * On first showing, a new request (editor mode 3) gets its automated edit and is flagged so it
     * counts as changed; otherwise a deferred patron update prompt runs.
     */
    public void windowOpened(java.awt.event.WindowEvent e)
    {
        if (m_EditRec == null) return;

        int mode = m_EditRec.getMode();

        if (mode == 3)
        { // new request, post action
            m_EditRec.genericAutomatedEdit(m_EditRec.getRecord(), m_sFixString, m_varSpecs);
            m_bAutomaticSave = true;

            if (AppContext.isWebSkin())
            {
                AppContext.reloadPage();
            }
        }
        else if (m_bShowUpdatePatronInfoDialog)
        {
            testAndUpdatePatronInfo();
        }
    }

    // Print data: the request record followed by the requester's details
    class IllPrintable implements milprintable
    {
        /**
         * Appends the editor's print rows, then two-column label and value rows for the patron
         * when one is loaded.
         */
        public void addPrintData(List prtData)
        {
            if (m_EditRec != null) m_EditRec.getPrintable().addPrintData(prtData);

            if (m_PatronRec != null)
            {
                milstring m = milstring.getInstance();

                Vector rows = new Vector();
                Vector row1 = new Vector(2);
                row1.add(m.getString("Requester Name:"));
                row1.add(m_PatronRec.getName());
                rows.add(row1);

                Vector row2 = new Vector(2);
                row2.add(m.getString("Telephone:"));
                row2.add(m_PatronRec.getTelephone());
                rows.add(row2);
                // address1 is split on "$" into at most five lines, and only the first carries the
                // "Address:" label, so "1 Main St$Springfield" gives two rows.
                iiitok tok = new iiitok(m_PatronRec.getAddress1(), "$");

                for (int i = 0; tok.hasMoreTokens() && (i < 5); i++)
                {
                    Vector row = new Vector(2);
                    row.add(((i != 0) ? " " : m.getString("Address:")));
                    row.add(tok.nextToken());

                    rows.add(row);
                }

                Vector row3 = new Vector(2);
                row3.add(m.getString("Requester ID:"));
                row3.add(m_PatronRec.getRecordID().toString());
                rows.add(row3);

                Vector row4 = new Vector(2);
                row4.add(m.getString("Home Library:"));
                row4.add(m_PatronRec.getLocation().getCode());
                rows.add(row4);

                Vector row5 = new Vector(2);
                row5.add(m.getString("PTYPE:"));
                // Patron type and the three codes are joined with commas.
                row5.add(
                    m_PatronRec.getPtype() + "," + m_PatronRec.getPcode1() + "," + m_PatronRec.getPcode2() + "," +
                    m_PatronRec.getPcode3());
                rows.add(row5);

                prtData.addAll(rows);
            }
        }
    }

    /**
     * Patron tab: entering it shows the patron's formal record name in the state tray, and leaving
     * it restores the request type display; enter() needs m_PatronRec set.
     */
    class reqeditortabpanel extends tabpanel
    {
        reqeditortabpanel()
        {
            super();
        }

        public Name getTabName()
        {
            return tabpanel.EDIT_ILL_REQ_PATRON;
        }

        public boolean enter()
        {
            statusbar statusBar = statusbar.getStatusBar(milillreqeditor.this);
            statusBar.setStateTray(m_PatronRec.getRecordID().getFormalName());

            return true;
        }

        public boolean exit()
        {
            setMtypeDisplay(m_Request);

            return true;
        }
    }

    // Searches remote targets for a record to overlay onto the request
    public class UseZ39RecordAction extends iiiaction implements Z39Handler,recordlistener,WindowListener
    {
        /**
         * Search dialog borrowed from the main panel; null once closed.
         */
        private iiidialog im_Dialog;
        private bibpanel im_BibPanel;
        /**
         * Browse that delivered the record on view; the Export button hands the record back to it.
         */
        private browse im_Browse;
        /**
         * View dialog for a delivered record, created once and reused.
         */
        private iiidialog im_ViewRecDlg;
        /**
         * Export, Print and Close buttons, built once in makePanel.
         */
        private iiipanel im_ButtonPanel;
        private editrecpanel im_ViewRecPanel;

        public UseZ39RecordAction(String id, String name, String shortName)
        {
            super(id, name, shortName);
        }

        /**
         * Sets up a bib panel for remote browsing only, puts it in the main panel's recycled
         * dialog with search defaults drawn from the request, and shows it; after show() returns,
         * the panel's actions are removed and the dialog dropped if the panel exits.
         */
        public void actionPerformed(ActionEvent e)
        {
            milcircmainpanel mp = (milcircmainpanel) getMainPanel();

            if (im_BibPanel == null)
            {
                im_BibPanel = new bibpanel(RecordType.BIB, "");
            }

            im_BibPanel.startPanel();
            im_BibPanel.setNeverEnableNewRecordAction(true);
            im_BibPanel.setEnableNew(false);
            im_BibPanel.setVisibleCloseRecord(false);
            im_BibPanel.clean();
            im_BibPanel.setDisplayRecMode(2);
            im_BibPanel.setBrowseMode(BrowseMode.REMOTE);
            im_BibPanel.setBrowseCanToggleMode(false);

            // The browse search panel is taken out of the title panel.
            if ((im_BibPanel.m_Browse != null) && (im_BibPanel.m_Browse.getBrowseSearchPanel() != null))
            {
                im_BibPanel.m_TitlePanel.remove(im_BibPanel.m_Browse.getBrowseSearchPanel());
            }

            im_Dialog = mp.getRecycledBibDialog(im_BibPanel.m_Browse);
            im_Dialog.getModeLabel().setText(milstring.getInstance().getString("Use Remote Record"));

            // Pending edits are copied into m_Request so the search defaults reflect them; nothing
            // is saved.
            if (isDataChanged() || m_bAutomaticSave)
            {
                m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);
            }

            im_BibPanel.setDefaultBrowseTargets(getDefaultBrowseTargets());
            im_BibPanel.setBrowseZ39Handler(this);
            im_BibPanel.addRecordListener(this);
            im_Dialog.addWindowListener(this);

            // Put panel in dialog
            im_Dialog.setWorkPanel(im_BibPanel);

            iiiactionmanager actionMgr = iiiactionmanager.getManager(im_Dialog);
            im_BibPanel.setupActions(actionMgr);
            im_BibPanel.setEnableNew(false);
            im_Dialog.setTitle(milstring.getInstance().getString("Use Remote Record"));
            im_Dialog.pack();
            im_Dialog.setSize(milillreqeditor.this.getPreferredSize());
            im_Dialog.requestFocus();
            im_Dialog.show();
            im_BibPanel.removeActions(actionMgr);

            if (im_BibPanel.exit())
            {
                if (im_Dialog != null)
                {
                    im_Dialog.setVisible(false);
                    im_Dialog = null;
                }
            }

            forceMenuRepaint();
        }

        /**
         * Use request info to pre-populate the search by author, title
         * string and ISBN and ISSN search boxes.
         * @return A hash table containing the defaults for display in the
         * interlibrary loan z39 window search boxes.
         */
        private Hashtable getDefaultBrowseTargets()
        {
            Hashtable targets = new Hashtable();
            Object o = m_Request.getField("fld_author");

            if (o != null)
            {
                targets.put("a", o.toString());
            }

            if ((o = m_Request.getField("fld_title")) != null)
            {
                targets.put("t", o.toString());
            }

            String[] fields = new String[] {"fld_other1","fld_other2","fld_other3"};
            String s = "";

            for (int i = 0; i < fields.length; i++)
            {
                if ((o = m_Request.getField(fields[i])) != null)
                {
                    s = o.toString();
                }

                // The first of fld_other1 to fld_other3 whose text starts with ISSN or ISBN
                // supplies "i" without those four letters, so "ISBN12345" becomes "12345".
                if (s.startsWith("ISSN") || s.startsWith("ISBN"))
                {
                    targets.put("i", s.substring(4));
                    break;
                }
            }

            return targets;
        }

        /**
         * Detaches this listener and hides and releases the search dialog.
         */
        public void cleanup()
        {
            im_BibPanel.removeRecordListener(this);

            if (im_Dialog != null)
            {
                im_Dialog.removeWindowListener(this);
                im_Dialog.setVisible(false);
                im_Dialog.setWorkPanel(null);
                im_Dialog = null;
            }
        }

        /**
         * Hides and releases the view dialog; the next record builds a new one.
         */
        public void cleanupViewRecDialog()
        {
            if (im_ViewRecDlg != null)
            {
                im_ViewRecDlg.removeWindowListener(this);
                im_ViewRecDlg.setVisible(false);
                im_ViewRecDlg.setWorkPanel(null);
                im_ViewRecDlg = null;
            }
        }

        /**
         * Turns the delivered fields into a WorkRec and shows it read-only in a modal view dialog
         * with Export, Print and Close.
         */
        public void processZ39Record(List fields, browse parent)
        {
            im_Browse = parent;
            // Create workRec from fields
            WorkRec rec = RecordUtils.getWorkRec(this, fields, WorkRec.Op.READ);

            // Display output in an edit rec panel
            if (im_ViewRecPanel == null)
            {
                im_ViewRecPanel = new editrecpanel();
                im_ViewRecPanel.setShowTitle(false);
                im_ViewRecPanel.setEditable(false);
            }

            im_ViewRecPanel.setRecord(rec);
            im_ViewRecPanel.startPanel();

            // The view dialog is owned by the browse's top-level frame or dialog, falling back to
            // the browse's frame when that ancestor is neither or missing.
            if (im_ViewRecDlg == null)
            {
                milstring mStrings = milstring.getInstance();
                String title = mStrings.getString("Remote Record");
                java.awt.Container c = im_Browse.getTopLevelAncestor();

                if (c != null)
                {
                    if (c instanceof java.awt.Frame)
                    {
                        im_ViewRecDlg = new iiidialog(null, (java.awt.Frame) c, title, true);
                    }
                    else if (c instanceof javax.swing.JDialog)
                    {
                        im_ViewRecDlg = new iiidialog((javax.swing.JDialog) c, null, title, true);
                    }
                }

                if (im_ViewRecDlg == null)
                {
                    java.awt.Frame f = im_Browse.getTopLevelFrame();
                    im_ViewRecDlg = new iiidialog(null, f, title, true);
                }
            }

            im_ViewRecDlg.setWorkPanel(makePanel());
            im_ViewRecDlg.addWindowListener(this);
            // Shown at a fixed 700 by 500.
            im_ViewRecDlg.setSize(700, 500);
            im_ViewRecDlg.show();
        }

        private iiipanel makePanel()
        {
            iiipanel p = new iiipanel(new java.awt.GridBagLayout());
            // Button panel for dialog
            javax.swing.JButton button;

            // Buttons are built once; later calls reuse the panel with the same listeners.
            if (im_ButtonPanel == null)
            {
                // Add actions
                im_ButtonPanel = new iiipanel(new java.awt.FlowLayout());
                button = computil.getJButton("&Export");
                button.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Export overlays the shown record onto the request, hands it to the
                        // browse with false, and closes the view.
                        WorkRec rec = im_ViewRecPanel.getRecord();
                        overlayZ39Record(rec);
                        im_Browse.useZ39Record(rec, false);
                        cleanupViewRecDialog();
                    }
                });
                im_ButtonPanel.add(button);
                button = computil.getJButton("&Print");
                button.setToolTipText("Print (Standard Printer)");
                button.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (im_ViewRecPanel != null)
                        {
                            im_ViewRecPanel.print();
                        }
                    }
                });
                im_ButtonPanel.add(button);
                button = computil.getJButton("&Close");
                button.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        cleanupViewRecDialog();
                    }
                });
                im_ButtonPanel.add(button);
            }

            // Row 0 holds the buttons with no vertical weight; row 1 holds the scrolled record,
            // which takes the extra height.
            p.add(im_ButtonPanel, new iiigbc(0, 0, 1, 1, 1.0, 0.0, 10, 0));
            p.add(new javax.swing.JScrollPane(im_ViewRecPanel), new iiigbc(0, 1, 1, 1, 1.0, 1.0, 10, 1));

            return p;
        }

        /**
         * A submit or quit from the bib panel closes the search dialog.
         */
        public void recordAction(recordevent re)
        {
            switch (re.getID())
            {
                case recordevent.SUBMIT:
                case recordevent.QUIT:
                    cleanup();
                    break;
            }
        }

        public void windowClosing(WindowEvent e)
        {
            // Closing the view dialog closes only the view; closing any other watched window
            // closes the whole search.
            Object obj = e.getSource();

            if (obj == im_ViewRecDlg)
            {
                cleanupViewRecDialog();
            }
            else
            {
                cleanup();
            }
        }

        public void windowClosed(WindowEvent e)
        {
        }

        public void windowActivated(WindowEvent e)
        {
        }

        public void windowDeactivated(WindowEvent e)
        {
        }

        public void windowIconified(WindowEvent e)
        {
        }

        public void windowDeiconified(WindowEvent e)
        {
        }

        public void windowOpened(WindowEvent e)
        {
        }

        /**
         * Z39Handler callbacks that this action leaves empty.
         */
        public void setUpdateType(boolean b)
        {
        }

        public void setRecnum(String recnum)
        {
        }

        public void setSuffix(String suffix)
        {
        }

        public void setServerName(String serverName)
        {
        }

        public void setDatabaseName(String dbName)
        {
        }
    }

    /**
     * Searches the local catalog and places a hold for the request's patron; a hold placed this
     * way archives the request through holdPlaced.
     */
    public class PlaceHoldAction extends authorizedaction implements ChangeListener
    {
        private addholdmediator im_Mediator;
        private iiidialog im_Dialog;

        public PlaceHoldAction(String id, String name, String shortName)
        {
            super(id, name, shortName);
        }

        /**
         * Requires authorization function 64, with its name set here.
         */
        protected Set getAuthorizedFunctions()
        {
            authfunc func = authfunc.getFunction(64);
            func.setName("satisfy requests with local items");
            HashSet set = new HashSet(1);
            set.add(func);

            return set;
        }

        /**
         * Checks the patron's hold limits, opens the main panel's recycled bib dialog with a hold
         * mediator for that patron and search defaults from the request, and after the dialog
         * closes removes the actions and the mediator.
         */
        public void doAction(ActionEvent e)
        {
            milcircmainpanel mp = (milcircmainpanel) getMainPanel();
            Object o = m_Request.getField("patron_recnum");

            if (o == null)
            {
                System.err.println("milillreqeditor$PlaceHoldAction: patron record number not found");

                return;
            }

            // The patron ID string is the patron type identifier followed by the record number.
            String sPatron = RecordType.PATRON.getIdentifier() + o.toString();
            int[] maxHolds = milholdqueue.getMaxHolds(milillreqeditor.this, sPatron);

            // Both hold limits must be at least 1, so {0, 5} stops here with no dialog.
            if ((maxHolds[0] < 1) || (maxHolds[1] < 1)) return;

            // Kept in shared circulation state for the hold placement.
            milcircstates.m_MaxHolds = maxHolds;

            im_Dialog = mp.getRecycledBibDialog();
            im_Dialog.getModeLabel().setText(milstring.getInstance().getString("Use Local Record"));
            ILSPanel bibPanel = mp.getBibPanel();

            if (isDataChanged() || m_bAutomaticSave)
            {
                m_Request = illreqtoworkrec.convertToMillreq(m_EditRec.getRecord(), m_Request);
            }

            RecordID patronID = RecordID.getRecordID(sPatron);
            // The mediator reports back through stateChanged once the hold dialog finishes.
            im_Mediator = new addholdmediator(bibPanel, patronID, im_Dialog, true);
            im_Mediator.addChangeListener(this);
            im_Mediator.setPatronID(patronID);
            im_Dialog.setWorkPanel(bibPanel);
            bibPanel.getBrowse().setDefaultTargets(getDefaultBrowseTargets());

            // Set up the bib panel's actions in this dialog
            iiiactionmanager actionMgr = iiiactionmanager.getManager(im_Dialog);
            bibPanel.setupActions(actionMgr);
            im_Dialog.setTitle(milstring.getInstance().getString("Use Local Record"));
            im_Dialog.pack();
            im_Dialog.setSize(milillreqeditor.this.getPreferredSize());
            im_Dialog.requestFocus();

            AppContext.reloadPage();

            im_Dialog.show();
            bibPanel.removeActions(actionMgr);
            // The defaults are cleared so later uses of the shared bib panel start empty.
            bibPanel.getBrowse().setDefaultTargets(null);

            if (bibPanel.quit())
            {
                if (im_Dialog != null)
                {
                    im_Dialog.setVisible(false);
                    im_Dialog = null;
                }
            }

            forceMenuRepaint();
            // Detaches the mediator so it does not report to a finished action.
            im_Mediator.removeChangeListener(this);
            im_Mediator = null;
        }

        /**
         * Called by the mediator when the hold dialog finishes: hides the dialog, then reads the
         * server response.
         */
        public void stateChanged(ChangeEvent e)
        {
            if (im_Dialog != null)
            {
                im_Dialog.setVisible(false);
                im_Dialog = null;
            }

            Hashtable response = im_Mediator.getServerResponse();

            if (response != null)
            {
                // Release the busy patron record
                if ((m_nMode != 1) && (m_nMode != 2))
                {
                    // Applies only outside modes 1 and 2, and only when the response names a
                    // patron.
                    String patron = (String) response.get("_patron");

                    if (patron != null)
                    {
                        milproto mp = milproto.getPermanentConnection();
                        milproto.Request req = new milproto.Request("milrec_unbusy");
                        req.put("recnum", patron);
                        mp.sendGet(req);
                    }
                }

                // If a hold was placed, archive the request
                String record = (String) response.get("_recnum");

                // A "_recnum" in the response means a hold was placed.
                if (record != null)
                {
                    holdPlaced(RecordID.getRecordID(record));
                }
            }
        }

        /**
         * Use request info to pre-populate the search by author, title
         * string and ISBN and ISSN search boxes.
         * @return A hash table containing the defaults for display in the
         * local record search boxes.
         */
        private Hashtable getDefaultBrowseTargets()
        {
            Hashtable targets = new Hashtable();
            Object o = m_Request.getField("fld_author");

            if (o != null)
            {
                targets.put("a", ((milillreqfield) o).toString());
            }

            String sMtype = m_Request.getField("mtype").toString();

            // A request type starting with "j", in either case, takes its title target from
            // fld_pubinfo1 instead of fld_title.
            if (sMtype.toLowerCase().charAt(0) == 'j')
            {
                o = m_Request.getField("fld_pubinfo1");
            }
            else
            {
                o = m_Request.getField("fld_title");
            }

            if (o != null)
            {
                targets.put("t", ((milillreqfield) o).toString());
            }

            String[] fields = new String[] {"fld_other1","fld_other2","fld_other3"};
            String s = "";

            for (int i = 0; i < fields.length; i++)
            {
                if ((o = m_Request.getField(fields[i])) != null)
                {
                    s = ((milillreqfield) o).toString();
                }

                // As in the remote search, the first ISSN or ISBN text gives the "i" target
                // without its four-letter prefix.
                if (s.startsWith("ISSN") || s.startsWith("ISBN"))
                {
                    targets.put("i", s.substring(4));
                    break;
                }
            }

            return targets;
        }
    }
}
