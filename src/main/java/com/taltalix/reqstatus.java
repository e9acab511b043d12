/*
 * Runs a wizard that lets a user change one field of an interlibrary loan request, then applies
 * that change to the request. The field can be the status, the need-to-return-by date, the
 * returned-on date, the follow-up date, or an ISO lost mark. run validates and locks the request
 * and opens the wizard at the branch for the request's illtype. The wizard reports button events
 * through progress, which records the chosen update type and the entered value. run then checks or
 * changes holds through the protocol, saves the request, and for ISO requests moved to filled
 * sends an email to the supplier. Messages gather on a stack that callers read through status().
 * In batch mode the choices made for the first request are reused for later requests until reset
 * is called.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Acts both as the operation run for each request and as the listener that receives the wizard's
 * button events through progress.
 */
public class reqstatus implements reqoperation, reqoperationwizardlistener {
    /**
     * Chosen update kind, one of the UPDATE_ constants, or -1 when a type panel had nothing
     * selected; it persists across runs so batch runs reuse it.
     */
    private int m_nType;
    /**
     * Text of the last field the user confirmed in the wizard; update writes it into the request,
     * and later batch requests reuse it unchanged.
     */
    private String m_sValue;
    /**
     * Reference date used for the date fields' ranges and for the need-to-return-by check;
     * getDefaultDate fills it lazily with the current time.
     */
    private Calendar m_DefaultDate;
    /**
     * Messages for the current run, cleared at the start of run and handed out live by status().
     */
    private Stack m_MsgStack;
    private milillmesgutil m_Mesg;
    private boolean m_bIsBatch = false;
    private boolean m_bIsCancelled = false;
    private boolean m_bIsReset = false;
    private boolean m_bUsingLocallyLoadedPatron = false;
    /**
     * When set, getPatron takes the patron from milcircstates instead of reading it, and flush
     * neither unloads nor closes it.
     */
    private boolean m_bUseCircScannedPatron = false;
    private reqoperationwizard m_Wizard = null;
    private iiitextfield m_ReturnedStatusFld;
    private iiitextfield m_PendingStatusFld;
    private iiitextfield m_FilledStatusFld;
    /**
     * Each is an SWdatefield or a datefield, depending on the skin chosen in the constructor.
     */
    private AnyDatefield m_NeedToRetByFld, m_ReturnedOnFld, m_FollowupOnFld, m_FilledReturnedOnFld, m_FilledNeedToRetByFld;
    /**
     * Cache of the loaded patron keyed by the patron id string; getPatron flushes before adding,
     * so it never holds more than one entry.
     */
    private HashMap m_PatronMap;
    private iiidialog m_Dialog = null;
    /**
     * Set by addBatchDialog and cleared once showBatchDialog has shown the dialog, so the dialog
     * appears at most once per registration.
     */
    private boolean m_bDisplayDialog = false;
    private JLabel m_ISOEmailLostPanel;
    /**
     * ISO email settings fetched from the protocol on the first ISO send and kept for every later
     * run.
     */
    private milillacqdatasource m_DataSource;


    /**
     * These values serve as m_nType, as the radio buttons' action commands, and, for 0 to 2, as
     * the root child indices returned by selectUpdateType.
     */
    public static final int UPDATE_STATUS              = 0;
    public static final int UPDATE_NEED2RETBY          = 1;
    public static final int UPDATE_RETURNEDON          = 2;
    public static final int UPDATE_FOLLOWUPON          = 3;
    public static final int UPDATE_FILLED_RETURNEDON   = 4;
    public static final int UPDATE_FILLED_NEED2RETBY   = 5;
    public static final int UPDATE_ISOEMAIL_LOST       = 6;


    public reqstatus() {
        m_MsgStack = new Stack();
        m_Mesg = milillmesgutil.getInstance();

        m_ReturnedStatusFld = new iiitextfield();
        m_PendingStatusFld = new iiitextfield();
        m_FilledStatusFld = new iiitextfield();
        // The web skin uses SWdatefield with the short date format; otherwise plain datefields
        // sized to 10 columns are used.
        if (AppContext.isWebSkin()) {
            m_NeedToRetByFld = new SWdatefield(DateFormat.SHORT);
            m_ReturnedOnFld = new SWdatefield(DateFormat.SHORT);
            m_FollowupOnFld = new SWdatefield(DateFormat.SHORT);
            m_FilledReturnedOnFld = new SWdatefield(DateFormat.SHORT);
            m_FilledNeedToRetByFld = new SWdatefield(DateFormat.SHORT);
        } else {
            m_NeedToRetByFld = new datefield();
            m_ReturnedOnFld = new datefield();
            m_FollowupOnFld = new datefield();
            m_FilledReturnedOnFld = new datefield();
            m_FilledNeedToRetByFld = new datefield();
            ((datefield)m_NeedToRetByFld).setColumns(10);
            ((datefield)m_ReturnedOnFld).setColumns(10);
            ((datefield)m_FollowupOnFld).setColumns(10);
            ((datefield)m_FilledReturnedOnFld).setColumns(10);
            ((datefield)m_FilledNeedToRetByFld).setColumns(10);
        }

        m_ReturnedStatusFld.setColumns(25);
        m_PendingStatusFld.setColumns(25);
        m_FilledStatusFld.setColumns(25);
        //only display the ISO email lost panel if that item is available
        if (milillacqitems.getInstance().isAvailable(UPDATE_ISOEMAIL_LOST)) {
            // The label exists only when the ISO lost item is available; it also decides later
            // whether the ISO lost wizard node is built.
            m_ISOEmailLostPanel = computil.getJLabel("Mark the selected request materials as LOST");
        }

        m_PatronMap = new HashMap();
    }

    /**
     * Maps the update type to the request field that update writes. The filled variants share the
     * need2retby and returnedon fields, ISO lost yields null because it writes no field, and an
     * unknown type yields an empty id.
     */
    private String getUpdateFieldForType() {
        String sFieldId;
        switch (m_nType) {
            case UPDATE_STATUS:
                sFieldId = "fld_status";
                break;
            case UPDATE_NEED2RETBY:
            case UPDATE_FILLED_NEED2RETBY:
                sFieldId = "need2retby";
                break;
            case UPDATE_RETURNEDON:
            case UPDATE_FILLED_RETURNEDON:
                sFieldId = "returnedon";
                break;
            case UPDATE_FOLLOWUPON:
                sFieldId = "followupon";
                break;
            case UPDATE_ISOEMAIL_LOST:
                sFieldId = null;
                break;
            default:
                sFieldId = "";
                break;
        }
        return sFieldId;
    }

    /**
     * Only a returned-on update from the returned branch and an ISO lost mark move the request to
     * filled. UPDATE_FILLED_RETURNEDON is excluded because selectUpdateType only opens the filled
     * branch for requests whose illtype is already 0.
     */
    private boolean moveToFilled() {
        if (m_nType == UPDATE_RETURNEDON || m_nType ==UPDATE_ISOEMAIL_LOST)
            return true;
        return false;
    }

    /**
     * Writes the value into the field, optionally moves the request to filled, and saves. It
     * returns the save result, or false for a null request or for an ISO lost update on a request
     * whose method is not "s".
     */
    private boolean update(milillreq request, String sFieldId, String sValue, boolean bMoveToFilled) {
        if (request != null) {
            //marking as ISO lost only applies to ISO requests
            if (m_nType == UPDATE_ISOEMAIL_LOST && !request.getFieldValue("method").equals("s")) {
                setStatus(m_Mesg.getNotAnISORequestMesg());
                return false;
            }
            // A null value skips the field write, but the request is still saved.
            if (sValue != null)
                request.setFieldValue(sFieldId, sValue);
            if (bMoveToFilled) {
                // Setting illtype to 0 makes selectUpdateType open the filled branch next time.
                // For example, a returned-on update on an illtype 2 request turns it into illtype
                // 0.
                request.setFieldValue("illtype", "0");
                request.isStale(true);
            }
            return request.save(0);
        }
        return false;
    }

    /**
     * Decides whether the update may proceed. Only need-to-return-by and returned-on in the
     * returned branch consult the protocol; the other known types pass, and an unknown type fails.
     */
    private boolean checkHolds(milillreq request) {
        switch (m_nType) {
            case UPDATE_STATUS:
            case UPDATE_FOLLOWUPON:
            case UPDATE_FILLED_RETURNEDON:
            case UPDATE_FILLED_NEED2RETBY:
            case UPDATE_ISOEMAIL_LOST:
                return true;
            case UPDATE_NEED2RETBY:
                return processNeed2RetBy(request);
            case UPDATE_RETURNEDON:
                return processReturnedOn(request);
            default:
                return false;
        }
    }

    /**
     * Validates the chosen date, then updates the hold's need-to-return-by date through the
     * protocol for the request's patron and hold record. It returns true only when the protocol
     * answers status "ok".
     */
    private boolean processNeed2RetBy(milillreq request) {
        PatronRecord prec = null;
        String sHRecId = milillreq.getHRecId(request);
        RecordID patronID = milillreq.getPatronID(request);
        milstring m = milstring.getInstance();
        if (m_NeedToRetByFld.isDateBlank()) {
            setStatus(m_Mesg.getOpFailedMesg(m.getString("The date field must be non-zero.")));
            return false;
        } else {
            // run resets the default date just before this check, so the date is compared with the
            // current time. A date earlier than now fails, although the field itself was already
            // limited to one day after the reference date by getNextNode.
            Calendar date = getDefaultDate();
            Calendar date2 = m_NeedToRetByFld.getDate();
            if (date2.before(date)) {
                setStatus(m_Mesg.getOpFailedMesg(m.getString("The date must be greater than today.")));
                return false;
            }
        }
        // Both the hold record id and the patron id must be present; otherwise the request is
        // reported as incomplete.
        if (sHRecId != null && patronID != null) {
            milillprotocol mproto = milillprotocol.getInstance();
            prec = getPatron(request);
            if (prec != null) {
                // Sends the field's text as the new date; a null map, a missing status, or any
                // status other than "ok" counts as failure.
                Map t = mproto.updateHolds(patronID, sHRecId, "", 0, m_NeedToRetByFld.getText(), "", true);
                if (t == null || t.get("status") == null || !t.get("status").toString().equals("ok")) {
                    setStatus(new reqoperationmesg("Failed", "There is no hold field to update."));
                    return false;
                }
                return true;
            }
            // Reached only when getPatron returned null, meaning the patron record could not be
            // held busy.
            setStatus(m_Mesg.getPatronBusyMesg(prec, true));
            return false;
        }
        setStatus(m_Mesg.getReqNotCompleteMesg(request));
        return false;
    }

    /**
     * Checks supplier holds, asks for an override when the check does not answer "ok", refuses
     * items that already have a due date, and then deletes the hold records. It returns true only
     * when the delete succeeds.
     */
    private boolean processReturnedOn(milillreq request) {
        PatronRecord prec = null;
        String sHRecId = milillreq.getHRecId(request);
        RecordID patronID = milillreq.getPatronID(request);
        if (sHRecId != null && patronID != null) {
            milillprotocol mproto = milillprotocol.getInstance();
            prec = getPatron(request);
            if (prec != null) {
                boolean bOverride = false;
                // A reply other than "ok" means a hold is present, so the user decides; declining
                // ends the update as cancelled.
                Map t = mproto.checkSupHolds(patronID, sHRecId);
                if (t == null || t.get("status") == null || !t.get("status").toString().equals("ok")) {
                    bOverride = override();
                    if (bOverride == false) {
                        setStatus(m_Mesg.getCancelledMesg());
                        return false;
                    }
                }
                // The due-date test runs only without an override. has_duedate equal to 1 means
                // the item is checked out, which stops the update.
                if (bOverride == false) {
                    int nHasDueDate = mproto.getIntValue("has_duedate", t);
                    if (nHasDueDate == 1) {
                        milstring m = milstring.getInstance();
                        reqoperationmesg opMsg = m_Mesg.getOpFailedMesg(m.getString("This item is already checked out."));
                        setStatus(opMsg);
                        return false;
                    }
                }

                // The records are deleted whether or not the user overrode, and a failed delete
                // stops the update.
                t = mproto.deleteRecords(patronID, sHRecId);
                if (t == null || t.get("status") == null || !t.get("status").toString().equals("ok")) {
                    setStatus(m_Mesg.getReqDeleteMesg());
                    return false;
                }
                return true;
            }
            setStatus(m_Mesg.getPatronBusyMesg(prec, true));
            return false;
        }
        setStatus(m_Mesg.getReqNotCompleteMesg(request));
        return false;
    }

    /**
     * Shows a yes/no box over the top window and returns true when the answer is index 0, the
     * first choice.
     */
    private boolean override() {
        Component c = windowstack.getInstance().getTopComponent();
        milstring m = milstring.getInstance();
        milmsgbox mb = new milmsgbox("Override?", milmsgbox.YESORNO_DIALOG);
        mb.addMessage(m.getString("A hold has been placed on this request."));
        mb.addMessage(m.getString("Would you like to update it anyway?"));
        int ret = ((Integer) mb.showDialog(c)).intValue();
        return ret == 0;
    }

    /**
     * Returns the request's patron held busy, reusing the cached one when the id matches. On a
     * miss it first flushes the previous patron, so only one patron is held at a time. It returns
     * null when the record could not be held busy.
     */
    private PatronRecord getPatron(milillreq request) { 
        PatronRecord prec = null;
        RecordID patronID = milillreq.getPatronID(request);
        if (m_PatronMap.containsKey(patronID.toString()) == false) {
            flush();
            // The circ patron is used only if present; a null circ patron falls back to reading
            // the record.
            if (useCircScannedPatron())
               prec = milcircstates.m_Patron;
            if (prec == null) {
                prec = (PatronRecord)WorkRec.getRecord(this, patronID, WorkRec.Op.READ);
                prec.load();
            }
            // Only a patron held busy is cached and returned; otherwise callers get null and
            // report the patron as busy.
            if (RecordUtils.busyRecord(prec))
                m_PatronMap.put(patronID.toString(), prec);
            else
                prec = null;
        } else
            prec = (PatronRecord)m_PatronMap.get(patronID.toString()); 
        return prec;
    }

    /**
     * Releases the cached patron. Because the map holds at most one entry, removing the first key
     * empties it. A failed unload only adds a message; the record is still closed and removed.
     */
    public void flush() {
        if (m_PatronMap.size() > 0) {
            Iterator iter = m_PatronMap.keySet().iterator();
            Object key = iter.next();
            PatronRecord prec = (PatronRecord)m_PatronMap.get(key);
            if (!useCircScannedPatron()) { //only unload and close if not using the circ patron
                if (RecordUtils.unloadRecord(prec, null) == false)
                    setStatus(m_Mesg.getPatronBusyMesg(prec, false));
                prec.close();
            }
            m_PatronMap.remove(key);
        }
    }

    /**
     * Sets the reference date to dt or the current time. For follow-up updates, a non-empty
     * followupon field on the request takes precedence and is parsed into the date.
     */
    private void setDefaultDate(milillreq request, Calendar dt) {
        Calendar date = dt;
        if (date == null)
            date = Calendar.getInstance();
        if (m_nType == UPDATE_FOLLOWUPON) {
            String sFollowUpDate = request.getFieldValue("followupon");
            if (sFollowUpDate.length() > 0)
                date = datefield.fmtStringToCalendar(sFollowUpDate);
        }
        m_DefaultDate = date;
    }

    /**
     * Returns the shared Calendar itself, not a copy, so a caller that changes it also changes
     * m_DefaultDate.
     */
    private Calendar getDefaultDate() {
        if (m_DefaultDate == null)
            m_DefaultDate = Calendar.getInstance();
        return m_DefaultDate;
    }

    /**
     * Pushes the message rather than replacing it, so one run can report several messages in
     * order.
     */
    private void setStatus(reqoperationmesg mesg) {
        m_MsgStack.add(mesg);
    }

    /**
     * Picks the root branch from the request's illtype: "2" goes to returned (index 0), "1" to
     * pending (1), "0" to filled (2), and anything else to -1, which leaves the wizard at its
     * root.
     */
    private int selectUpdateType(milillreq request) {
        String sIlltype = request.getFieldValue("illtype");
        if (sIlltype.equals("2"))
            return reqstatus.UPDATE_STATUS;
        if (sIlltype.equals("1"))
            return reqstatus.UPDATE_NEED2RETBY;
        if (sIlltype.equals("0"))
            return reqstatus.UPDATE_RETURNEDON;
        return -1;
    }

    /**
     * Returns the child index of the field node under the current type panel and prepares that
     * date field's range and value. For example, UPDATE_FOLLOWUPON returns 1 because follow-up is
     * the second child of the pending panel.
     */
    private int getNextNode(int nType) {
        switch (nType) {
            case UPDATE_STATUS:
                return 0;
            case UPDATE_NEED2RETBY: {
                    // Adding a day changes m_DefaultDate itself, so the field's earliest allowed
                    // date is one day after the reference date.
                    Calendar date = getDefaultDate();
                    date.add(Calendar.DATE, 1);
                    m_NeedToRetByFld.setDateRange(date, null);
                    return 1;
                }
            case UPDATE_RETURNEDON: {
                    Calendar date = getDefaultDate();
                    // A returned-on date may not be later than the reference date, and the field
                    // starts at that date.
                    m_ReturnedOnFld.setDateRange(null, date);
                    m_ReturnedOnFld.setDate(date);
                    return 2;
                }
            case UPDATE_FOLLOWUPON: {
                    Calendar date = getDefaultDate();
                    // A follow-up date may not be earlier than the reference date, which
                    // setDefaultDate may have taken from the request's own followupon field.
                    m_FollowupOnFld.setDateRange(date, null);
                    m_FollowupOnFld.setDate(date);
                    return 1;
                }
            case UPDATE_FILLED_RETURNEDON: {
                    Calendar date = getDefaultDate();
                    m_FilledReturnedOnFld.setDateRange(null, date);
                    m_FilledReturnedOnFld.setDate(date);
                    return 2;
                }
            // The filled need-to-return-by field has no range or preset date.
            case UPDATE_FILLED_NEED2RETBY: 
                return 1;
            case UPDATE_ISOEMAIL_LOST:
                //the ISO lost node is added at index 3, which differs from the type value
                return 3;
        }
        return -1;
    }

    /**
     * Builds the returned branch: a type panel at root index 0 with status, need-to-return-by and
     * returned-on nodes at 0 to 2, plus the ISO lost node at 3 when the label exists. Each field
     * node uses its field as the user object and a centered panel as its display.
     */
    private void addUpdateReturnedStatusNodes(reqoperationwizardnode root) {
        iiigbc gbc = new iiigbc(0, 0, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        iiipanel p1 = new iiipanel(new GridBagLayout());
        p1.add(m_ReturnedStatusFld, gbc);
        iiipanel p2 = new iiipanel(new GridBagLayout());
        p2.add(m_NeedToRetByFld.asComponent(), gbc);
        iiipanel p3 = new iiipanel(new GridBagLayout());
        p3.add(m_ReturnedOnFld.asComponent(), gbc);
        iiipanel p4 = null;
        if (m_ISOEmailLostPanel != null) {
            p4 = new iiipanel(new GridBagLayout());
            p4.add(m_ISOEmailLostPanel);
        }
        
        milstring m = milstring.getInstance();
        reqoperationwizardnode retTypes = new reqoperationwizardnode(new ReturnedTypesPanel());
        retTypes.setMessage(m.getString("Select the field you would like to update"));
        // Each type panel is the first step of its branch, so there is nothing to go back to.
        retTypes.setPrevCapable(false);
        reqoperationwizardnode retstatus = new reqoperationwizardnode(m_ReturnedStatusFld);
        retstatus.setMessage(m.getString("Status?"));
        retstatus.setDisplay(p1);
        reqoperationwizardnode need2retby = new reqoperationwizardnode(m_NeedToRetByFld);
        need2retby.setMessage(m.getString("Need to return to supplier by?"));
        need2retby.setDisplay(p2);
        reqoperationwizardnode reton = new reqoperationwizardnode(m_ReturnedOnFld);
        reton.setMessage(m.getString("Returned on?"));
        reton.setDisplay(p3);
        reqoperationwizardnode isolost = null;
        if (m_ISOEmailLostPanel != null) {
            isolost = new reqoperationwizardnode(m_ISOEmailLostPanel);
            isolost.setMessage(m.getString("ISO Lost"));
            isolost.setDisplay(p4);
        }
        // Index 0 matches what selectUpdateType returns for illtype "2".
        root.add(retTypes, 0);
        retTypes.add(retstatus, 0);
        retTypes.add(need2retby, 1);
        retTypes.add(reton, 2);
        if (m_ISOEmailLostPanel != null)
            retTypes.add(isolost, 3);
    }

    /**
     * Builds the filled branch at root index 2. Its child indices 0 to 2 match the status, filled
     * need-to-return-by and filled returned-on values that getNextNode returns.
     */
    private void addUpdateFilledStatusNodes(reqoperationwizardnode root) {
        iiigbc gbc = new iiigbc(0, 0, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        iiipanel p1 = new iiipanel(new GridBagLayout());
        p1.add(m_FilledStatusFld, gbc);
        iiipanel p2 = new iiipanel(new GridBagLayout());
        p2.add(m_FilledNeedToRetByFld.asComponent(), gbc);
        iiipanel p3 = new iiipanel(new GridBagLayout());
        p3.add(m_FilledReturnedOnFld.asComponent(), gbc);

        milstring m = milstring.getInstance();
        reqoperationwizardnode retTypes = new reqoperationwizardnode(new FilledTypesPanel());
        retTypes.setMessage(m.getString("Select the field you would like to update"));
        retTypes.setPrevCapable(false);
        reqoperationwizardnode retstatus = new reqoperationwizardnode(m_FilledStatusFld);
        retstatus.setMessage(m.getString("Status?"));
        retstatus.setDisplay(p1);
        reqoperationwizardnode need2retby = new reqoperationwizardnode(m_FilledNeedToRetByFld);
        need2retby.setMessage(m.getString("Need to return to supplier by?"));
        need2retby.setDisplay(p2);
        reqoperationwizardnode reton = new reqoperationwizardnode(m_FilledReturnedOnFld);
        reton.setMessage(m.getString("Returned on?"));
        reton.setDisplay(p3);
        // Index 2 matches illtype "0" in selectUpdateType.
        root.add(retTypes, 2);
        retTypes.add(retstatus, 0);
        retTypes.add(need2retby, 1);
        retTypes.add(reton, 2);
    }

    /**
     * Builds the pending branch at root index 1 with status at 0 and follow-up at 1, matching
     * getNextNode.
     */
    private void addUpdatePendingStatusNodes(reqoperationwizardnode root) {
        iiigbc gbc = new iiigbc(0, 0, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        iiipanel p1 = new iiipanel(new GridBagLayout());
        p1.add(m_PendingStatusFld, gbc);
        iiipanel p2 = new iiipanel(new GridBagLayout());
        p2.add(m_FollowupOnFld.asComponent(), gbc);

        milstring m = milstring.getInstance();
        reqoperationwizardnode pendTypes = new reqoperationwizardnode(new PendingTypesPanel());
        pendTypes.setMessage(m.getString("Select the field you would like to update"));
        pendTypes.setPrevCapable(false);
        reqoperationwizardnode pendstatus = new reqoperationwizardnode(m_PendingStatusFld);
        pendstatus.setMessage(m.getString("Status?"));
        pendstatus.setDisplay(p1);
        reqoperationwizardnode followup = new reqoperationwizardnode(m_FollowupOnFld);
        followup.setMessage(m.getString("Follow-up on?"));
        followup.setDisplay(p2);
        root.add(pendTypes, 1);
        pendTypes.add(pendstatus, 0);
        pendTypes.add(followup, 1);
    }

    /**
     * Builds the node tree and wizard only on the first call and keeps them afterward. Each call
     * then steps into the branch for this request's illtype.
     */
    private void initializeWizard(milillreq request) {
        if (m_Wizard == null) {
            reqoperationwizardnode root = new reqoperationwizardnode(new JPanel());
            addUpdateReturnedStatusNodes(root);
            addUpdatePendingStatusNodes(root);
            addUpdateFilledStatusNodes(root);
            m_Wizard = new reqoperationwizard();
            m_Wizard.setRoot(root);
        }
        int firstNode = selectUpdateType(request);
        if (firstNode >= 0) 
            m_Wizard.next(firstNode);
    }

    /**
     * Handles a forward step. On a type panel it records the selected update type and moves to
     * that field's node. On a field node it stores the entered value. A returned-on field or the
     * ISO lost prompt closes the wizard.
     */
    private void processWizardPanel() {
        Object userObject = m_Wizard.getCurrentNode().getUserObject();
        if (userObject instanceof ReturnedTypesPanel) {
            m_nType = ((ReturnedTypesPanel)userObject).getSelection();
            if (m_nType >= 0)
                m_Wizard.next(getNextNode(m_nType));
        } else if (userObject instanceof PendingTypesPanel) {
            m_nType = ((PendingTypesPanel)userObject).getSelection();
            if (m_nType >= 0)
                m_Wizard.next(getNextNode(m_nType));
        } else if (userObject instanceof FilledTypesPanel) {
            m_nType = ((FilledTypesPanel)userObject).getSelection();
            if (m_nType >= 0)
                m_Wizard.next(getNextNode(m_nType));
        }
        else if (userObject instanceof iiitextfield || userObject instanceof AnyDatefield) {
            saveFieldValue(userObject);
            // Only the returned-on field closes the wizard here; other fields stay open until an
            // event with ID 3, which processes and then closes.
            if (userObject == m_ReturnedOnFld)
                m_Wizard.display(false);
        } else if (userObject == m_ISOEmailLostPanel) {
            //the ISO lost prompt has been confirmed, close the wizard
            m_Wizard.display(false);
        }
    }
    
    /**
     * Copies the confirmed field's text into m_sValue; the three date fields with ranges also
     * store their chosen date as the reference date.
     */
    private void saveFieldValue(Object userObject) {
        if (userObject == m_ReturnedStatusFld)
            m_sValue = m_ReturnedStatusFld.getText();
        else if (userObject == m_PendingStatusFld)
            m_sValue = m_PendingStatusFld.getText();
        else if (userObject == m_FilledStatusFld)
            m_sValue = m_FilledStatusFld.getText();
        else if (userObject == m_NeedToRetByFld)
            m_sValue = m_NeedToRetByFld.getText();
        else if (userObject == m_FilledNeedToRetByFld)
            m_sValue = m_FilledNeedToRetByFld.getText();
        else if (userObject == m_ReturnedOnFld) {
            m_sValue = m_ReturnedOnFld.getText();
            m_DefaultDate = m_ReturnedOnFld.getDate();
        } else if (userObject == m_FilledReturnedOnFld) {
            m_sValue = m_FilledReturnedOnFld.getText();
            m_DefaultDate = m_FilledReturnedOnFld.getDate();
        } else if (userObject == m_FollowupOnFld) {
            m_sValue = m_FollowupOnFld.getText();
            m_DefaultDate = m_FollowupOnFld.getDate();
        }
    }

    /**
     * Shows the dialog registered by addBatchDialog once and clears the flag.
     */
    private void showBatchDialog() {
        if (m_bDisplayDialog  == true) {
            // addBatchDialog sets the dialog and the flag together, and reset clears both
            // together, so this loop normally ends at once.
            while (m_Dialog == null)
                Thread.yield();
            if (m_Dialog != null) {
                m_Dialog.setVisible(true);
                m_bDisplayDialog = false;
            }
        }
    }

    /**
     * Runs the update on one request and returns true only when it was saved. Invalid or
     * unlockable requests fail before the wizard. A cancelled wizard fails with a cancelled
     * message. Otherwise the recorded type and value pass through checkHolds and update.
     */
    public boolean run(milillreq request) {
        m_bIsCancelled = false;
        m_MsgStack.clear();
        // Requests the status manager rejects are refused before any lock is taken.
        if (reqstatusmanager.getInstance().isValid(request) == false) {
            setStatus(m_Mesg.getInvalidModeMessage(request));
            if (!isBatch())
                showBatchDialog();
            return false;
        }
        // An already locked request is used as is; only an unlocked one must be locked
        // successfully.
        if (!request.isLocked() && request.lock() == false) { 
            setStatus(m_Mesg.getReqLockMesg(request));
            if (!isBatch())
                showBatchDialog();
            return false;
        } 
        // The wizard is shown on the first run, after reset, and on every run outside batch mode.
        // Later batch runs skip it and reuse m_nType and m_sValue.
        if (m_Wizard == null || m_bIsReset == true || !isBatch()) {
            m_bIsReset = false;
            initializeWizard(request);
	    // The listener is attached only while the wizard is displayed, so progress handles events
	    // just during this run.
	    m_Wizard.addReqOperationWizardListener(this);
	    m_Wizard.display(true);
	    m_Wizard.removeReqOperationWizardListener(this);
            showBatchDialog();
        }
        if (m_bIsCancelled == true) {
            setStatus(m_Mesg.getOpCancelledMesg());
            // In batch mode the request is unlocked here; outside batch mode it stays locked.
            if (isBatch())
                request.unlock();
            return false;
        }

        boolean 
            bUpdated = false;
        if (m_nType != -1) {
            // This replaces any date that saveFieldValue stored, using the current time, or for
            // follow-up the request's followupon value.
            setDefaultDate(request, null);
            if (checkHolds(request) == true) {
                boolean bMove = moveToFilled();
                boolean bSaved = update(request, getUpdateFieldForType(), m_sValue, bMove); 

                if (bSaved == true) {
                    if (bMove) {
                        //for ISO requests, send off email to supplier
                        if (request.getFieldValue("method").equals("s")) {
                            boolean bISOEmailSent = true;
                            milillprotocol mproto = milillprotocol.getInstance();
                            // The settings are fetched only while none are cached; a failed fetch
                            // skips sending and reports failure for this run.
                            if (m_DataSource == null) {
                                Map t = milillprotocol.getInstance().getISOEmailAcqData(0);
                                if (t != null && t.containsKey("status") && t.get("status").toString().equals("ok")) {
                                    m_DataSource = new milillacqdatasource();
                                    m_DataSource.put("isoemail_addr", (String)t.get("isoemail_addr"));
                                    m_DataSource.put("isoemail_requester", (String)t.get("isoemail_requester"));
                                    m_DataSource.put("isoemail_responder", (String)t.get("isoemail_responder"));
                                    m_DataSource.put("isoemail_name", (String)t.get("isoemail_name"));
                                } else
                                    bISOEmailSent = false;
                            }
                            if (bISOEmailSent) {
                                // Passes 15 for the lost case and 10 otherwise; the same code
                                // chooses the success or failure message below.
                                Map t = mproto.sendISOEmail(m_nType == UPDATE_ISOEMAIL_LOST ? 
                                                                15 : 10, 
                                                                request, m_DataSource);
                                if (t == null || !t.containsKey("status") || !t.get("status").toString().equals("ok"))
                                    bISOEmailSent = false;
                                //apply the request status returned by the protocol, if any
                                Object obj = t != null ? t.get("request_status") : null;
                                if (obj != null)
                                    request.setFieldValue("fld_status", obj.toString());
                            }
                            reqoperationmesg mesg = null;
                            if (bISOEmailSent)
                                mesg = m_Mesg.getISOSuccesMesg(m_nType == UPDATE_ISOEMAIL_LOST ? 
                                                               15 : 10);
                            else
                                mesg =  m_Mesg.getISOFailureMesg(m_nType == UPDATE_ISOEMAIL_LOST ? 
                                                                 15 : 10);
                            setStatus(mesg);
                        }
                        // After a move to filled, the request is marked stale and flagged invalid
                        // with the status manager.
                        request.isStale(true);
                        reqstatusmanager.getInstance().setInvalid(request);
                    }
                    bUpdated = true;                        
                }
            }
        }
        // Outside batch mode the request is left locked after the update.
        if (isBatch())
            request.unlock();
        if (bUpdated)
            setStatus(m_Mesg.getOpCompleteMesg(milstring.getInstance().getString("The request was successfully updated")));
        return bUpdated;
    }

    /**
     * Forces the next run to show the wizard even in batch mode, drops the batch dialog, resets
     * the wizard, and releases the cached patron.
     */
    public void reset() {
        m_bIsReset = true;
        if (m_Dialog != null)
            m_Dialog = null;
        m_bDisplayDialog = false;
        if (m_Wizard != null)
            m_Wizard.reset();
        flush();
    }

    public boolean isCancelled() {
        return m_bIsCancelled;
    }

    /**
     * Registers a dialog for showBatchDialog to show once, from the next run or from run's early
     * failure paths outside batch mode.
     */
    public void addBatchDialog(iiidialog dialog) {
        m_Dialog = dialog;
        m_bDisplayDialog = true;
    }

    public void isBatch(boolean bIsBatch) {
        m_bIsBatch = bIsBatch;
    }

    public boolean isBatch() {
        return m_bIsBatch;
    }

    public void useCircScannedPatron(boolean bUseCircScannedPatron) {
        m_bUseCircScannedPatron = bUseCircScannedPatron;
    }

    public boolean useCircScannedPatron() {
        return m_bUseCircScannedPatron;
    }

    /**
     * Returns the live stack, which the next run clears.
     */
    public Stack status() {
        return m_MsgStack;
    }

    /**
     * Event 0 steps back, 1 processes the current node, 2 cancels and closes, and 3 processes the
     * current node and then closes.
     */
    public void progress(reqoperationwizardevent e) {
        switch (e.getID()) {
            case 0:
                m_Wizard.prev();
                break;
            case 1:
                processWizardPanel();
                break;
            case 2:
                m_bIsCancelled = true;
                m_Wizard.display(false);
                break;
            case 3:
                processWizardPanel();
                m_Wizard.display(false);
                break;
        }
    }
    
    /**
     * Type chooser for the returned branch. Each radio button's action command is its UPDATE_
     * constant, which getSelection parses back into m_nType.
     */
    class ReturnedTypesPanel extends iiipanel {
        private ButtonGroup im_ButtonGroup;

        public ReturnedTypesPanel() {
            JRadioButton statusRBtn = computil.getJRadioButton("Status");
            JRadioButton returnByRBtn = computil.getJRadioButton("Need to return to supplier by");
            JRadioButton returnOnRBtn = computil.getJRadioButton("Returned on");
            statusRBtn.setActionCommand(String.valueOf(UPDATE_STATUS));
            returnByRBtn.setActionCommand(String.valueOf(UPDATE_NEED2RETBY));
            returnOnRBtn.setActionCommand(String.valueOf(UPDATE_RETURNEDON));
            JRadioButton ISOEmailLostBtn = null;
            // Uses the same availability check as the constructor, so the radio button appears
            // only when the ISO lost node at index 3 exists.
            if (milillacqitems.getInstance().isAvailable(UPDATE_ISOEMAIL_LOST)) {
                ISOEmailLostBtn = computil.getJRadioButton("Lost ISO item");
                ISOEmailLostBtn.setActionCommand(String.valueOf(UPDATE_ISOEMAIL_LOST));
            }
            im_ButtonGroup = new ButtonGroup();
            im_ButtonGroup.add(statusRBtn);
            im_ButtonGroup.add(returnByRBtn);
            im_ButtonGroup.add(returnOnRBtn);
            if (ISOEmailLostBtn != null)
                im_ButtonGroup.add(ISOEmailLostBtn);
            // Status is preselected, so a selection normally exists and -1 arises only if none is
            // selected.
            im_ButtonGroup.setSelected(statusRBtn.getModel(), true);

            Box b = Box.createVerticalBox();
            b.add(statusRBtn);
            b.add(returnByRBtn);
            b.add(returnOnRBtn);
            if (ISOEmailLostBtn != null)
                b.add(ISOEmailLostBtn);
            setLayout(new BorderLayout());
            add(Box.createVerticalStrut(20), "North");
            add(b, "Center");
        }

        /**
         * Parses the selected button's action command back to its constant, or returns -1 when
         * nothing is selected.
         */
        public int getSelection() {
            ButtonModel m = im_ButtonGroup.getSelection();
            if (m != null) {
                String choice = m.getActionCommand();
                return Integer.parseInt(choice);
            }
            return -1;
        }
    }

    /**
     * Type chooser for the pending branch, offering status and follow-up; it reports the selection
     * the same way as ReturnedTypesPanel.
     */
    class PendingTypesPanel extends iiipanel {
        private ButtonGroup im_ButtonGroup;

        public PendingTypesPanel() {
            JRadioButton statusRBtn = computil.getJRadioButton("Status");
            JRadioButton followupRBtn = computil.getJRadioButton("Follow-up on");
            statusRBtn.setActionCommand(String.valueOf(UPDATE_STATUS));
            followupRBtn.setActionCommand(String.valueOf(UPDATE_FOLLOWUPON));
            im_ButtonGroup = new ButtonGroup();
            im_ButtonGroup.add(statusRBtn);
            im_ButtonGroup.add(followupRBtn);
            im_ButtonGroup.setSelected(statusRBtn.getModel(), true);

            Box b = Box.createVerticalBox();
            b.add(statusRBtn);
            b.add(followupRBtn);
            setLayout(new BorderLayout());
            add(Box.createVerticalStrut(20), "North");
            add(b, "Center");
        }

        public int getSelection() {
            ButtonModel m = im_ButtonGroup.getSelection();
            if (m != null) {
                String choice = m.getActionCommand();
                return Integer.parseInt(choice);
            }
            return -1;
        }
    }


    /**
     * Type chooser for the filled branch. It uses the filled constants for the date fields so that
     * update does not move the request and checkHolds skips the protocol.
     */
    class FilledTypesPanel extends iiipanel {
        private ButtonGroup im_ButtonGroup;

        public FilledTypesPanel() {
            JRadioButton statusRBtn = computil.getJRadioButton("Status");
            JRadioButton returnByRBtn = computil.getJRadioButton("Need to return to supplier by");
            JRadioButton returnOnRBtn = computil.getJRadioButton("Returned on");
            statusRBtn.setActionCommand(String.valueOf(UPDATE_STATUS));
            returnByRBtn.setActionCommand(String.valueOf(UPDATE_FILLED_NEED2RETBY));
            returnOnRBtn.setActionCommand(String.valueOf(UPDATE_FILLED_RETURNEDON));
            im_ButtonGroup = new ButtonGroup();
            im_ButtonGroup.add(statusRBtn);
            im_ButtonGroup.add(returnByRBtn);
            im_ButtonGroup.add(returnOnRBtn);
            im_ButtonGroup.setSelected(statusRBtn.getModel(), true);

            Box b = Box.createVerticalBox();
            b.add(statusRBtn);
            b.add(returnByRBtn);
            b.add(returnOnRBtn);
            setLayout(new BorderLayout());
            add(Box.createVerticalStrut(20), "North");
            add(b, "Center");
        }

        public int getSelection() {
            ButtonModel m = im_ButtonGroup.getSelection();
            if (m != null) {
                String choice = m.getActionCommand();
                return Integer.parseInt(choice);
            }
            return -1;
        }
    }
}
