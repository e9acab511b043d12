/*
 * Drives one patron's registration into a program section from a desktop client, using one shared
 * instance that getInstance resets for each section. add either opens a patron search dialog,
 * whose SUBMIT event reaches recordAction, or goes straight to confirmRegistration.
 * confirmRegistration runs the section status, optional patron block, eligibility, seat count and
 * confirmation checks before submitRegistration sends the request through MilProgRegProtocol. A
 * successful submit fills parallel lists of registered dates and waitlist positions from the
 * server reply, which getRegDeskHashtable and getRegWaitList then read by entry index. It also
 * builds receipt lines that printReceipt prints later. cancel, transfer and changeOrder act on the
 * section and patron IDs currently held, and a single ChangeListener is told when a registration
 * goes through.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraJComboBox;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.patronbrowsepanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.SectionRecord;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.text.VarField;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Registration implements recordlistener
{
    /**
     * Column header keys. Each is passed through milstring.getString before use, so the localized
     * text, not this literal, becomes the key in the desk hashtable and an item in the "names"
     * list.
     */
    public static final String INDEX = "#";
    public static final String CHECKBOX = "All";
    public static final String PROGRAM_NAME = "Program Name";
    public static final String DATE_TIME = "Start Date";
    public static final String LOCATION = "Location";
    public static final String INSTRUCTOR = "Instructor";
    public static final String NOTE = "Registration Note";
    public static final String WAITLIST_POSITION = "Waitlist Position";
    public static final String HIDDEN_RECNUM = "Hidden Recnum";
    public static final String HIDDEN_DATE = "Hidden Date";
    /**
     * Maximum length of each note text field in the confirmation dialog.
     */
    public static final int NOTE_FIELD_MAX = 100;
    
    /**
     * Values of the "print_receipt" setting read by formatReceiptData and printReceipt; ASK_PRINT
     * is also the default when the setting is absent. ALWAYS_PRINT is not compared against, so any
     * value other than 1 or 3 prints without asking.
     */
    private static final int NEVER_PRINT = 1;
  	private static final int ALWAYS_PRINT = 2;
  	private static final int ASK_PRINT = 3;
    
    /**
     * The one shared instance. The first getInstance(parent, id) call creates it, so the parent
     * panel and patron search dialog from that first call are kept for all later uses.
     */
    private static Registration m_Instance = null; 
    private SectionRecord m_SectionRecord;
    private RecordID m_SectionRecID;
    private MilDenseTimestamp m_RegisteredDate;
    /**
     * Holds either one note shared by all seats or one note per seat in seat order. getInstance
     * clears it, and confirmationPrompt or setNote fill it.
     */
    private Vector m_Notes;
    /**
     * Requested seat count, reset to 1 by getInstance and set by promptForSeats.
     */
    private int m_nSeats;
    /**
     * Counts of entries the server reported as "Registered" and as anything else in the last
     * successful submit; formatReceiptData uses these to split the receipt into its two blocks.
     */
    private int m_nRegistered;
    private int m_nWaitlisted;
    private boolean m_bSeparateNote;
    /**
     * When false, getInstance keeps the previous patron ID, so add skips the patron search and
     * goes straight to the checks for that same patron.
     */
    private boolean m_bPatronResetOkay = true;
    private milstring m_String;
    private patronbrowsepanel m_pBrowsePanel = null;
    private iiidialog m_PatronBrowseDlg = null;
    private iiipanel m_Parent;
    private boolean m_bSuccessful;
    /**
     * Row data for the registration desk table, rebuilt by setRegDeskHashtable and patched per
     * entry by getRegDeskHashtable.
     */
    private Hashtable m_Hashtable;
    /**
     * Eight positional patron values written by setRegWaitList and patched per entry by
     * getRegWaitList.
     */
    private List m_RegWaitList;
    /**
     * Parallel lists from the server reply, one element per submitted seat: the registered date
     * string and either "Registered" or a waitlist position. Index i in one list matches index i
     * in the other.
     */
    private Vector m_RegisteredDateList;
    private Vector m_WaitlistPositionList;
    /**
     * Callers set this to force a waitlist entry on submit. cancel also sends it to the server
     * together with the registered date to pick the entry to remove.
     */
    private boolean m_bWaitlist;
    private RecordID m_PatronRecID;
    /**
     * Receipt title and date lines, plus one Vector per body line; formatReceiptData builds them
     * and printReceipt reads them.
     */
    private Vector m_ReceiptHeader;
    private LinkedList m_ReceiptData;
    /**
     * Per-registration payment rows from the edit panel, or null when none were collected.
     * formatReceiptData reads columns 0 to 2 of each row.
     */
    private ArrayList<ArrayList<String>> m_paymentInfo;
    /**
     * Holds at most one listener; see addChangeListener.
     */
    protected ChangeListener changeListener = null;
    protected transient ChangeEvent changeEvent = null;
    
    private Registration(iiipanel parent)
    {
        m_String   = milstring.getInstance();
        m_Parent = parent;
        
        // The search dialog is owned by the first parent's top-level frame and built once for the
        // life of the shared instance.
        m_PatronBrowseDlg = new iiidialog(parent.getTopLevelFrame(),
                                          m_String.getString("Search For Patron"),
                                          true);
        // In a new instance this field still holds its null initializer, so a new browse panel is
        // created here.
        if(m_pBrowsePanel == null)
            m_pBrowsePanel = new patronbrowsepanel (m_PatronBrowseDlg, RecordType.PATRON, "");
        else
            m_pBrowsePanel.setParent(m_PatronBrowseDlg);

        m_pBrowsePanel.startPanel();

        m_PatronBrowseDlg.setWorkPanel(m_pBrowsePanel);
        // The browse panel is placed in the dialog before it is sized, and add later shows this
        // same dialog for every patron search.
        m_PatronBrowseDlg.setSize(750, 550);
        
        m_Hashtable = new Hashtable();
        m_RegWaitList = new Vector();
        m_RegisteredDateList = new Vector();
        m_WaitlistPositionList = new Vector();
    }

    /**
     * Returns the shared instance, creating it on the first call, and clears all per-registration
     * state. That covers the success flag, desk row, patron list, date and position lists,
     * waitlist flag and notes, and the seat count goes back to 1. The parent argument has no
     * effect after the first call, and the patron ID is cleared only when patron reset is allowed.
     */
    public static Registration getInstance(iiipanel parent, RecordID sectionRecID) 
    {
        if(m_Instance == null)
        {
            m_Instance = new Registration(parent);
            m_Instance.m_Notes = new Vector();
        }
        
        // Set before any registration step, because submit, cancel, transfer and changeOrder read
        // the section ID from here rather than from the record passed to add.
        m_Instance.setSectionRecordID(sectionRecID);
        m_Instance.m_bSuccessful = false;
        m_Instance.m_Hashtable.clear();
        m_Instance.m_RegWaitList.clear();
        m_Instance.m_RegisteredDateList.clear();
        m_Instance.m_WaitlistPositionList.clear();
        m_Instance.m_bWaitlist = false;
        m_Instance.m_nSeats = 1;
        m_Instance.m_Notes.clear();
        if(m_Instance.m_bPatronResetOkay)
            m_Instance.m_PatronRecID = null;
        return m_Instance;
    }

    /**
     * Returns the shared instance without resetting it, or null if the two-argument form has never
     * been called.
     */
    public static Registration getInstance() 
    {
        return m_Instance;
    }

    public void setSectionRecordID(RecordID recID) 
    {
        m_SectionRecID = recID;
    }    

    public RecordID getSectionRecordID() 
    {
        return m_SectionRecID;
    }    

    public void setPatronRecordID(RecordID recID) 
    {
        m_PatronRecID = recID;
    }    

    public RecordID getPatronRecordID() 
    {
        return m_PatronRecID;
    }    

    public void setPatronResetOkay(boolean patronResetOkay) 
    {
        m_bPatronResetOkay = patronResetOkay;
    }    

    public boolean getPatronResetOkay() 
    {
        return m_bPatronResetOkay;
    }    

    /**
     * Parses the string into a timestamp. cancel and transfer send this value to the server to
     * pick the registration entry to act on.
     */
    public void setRegisteredDate(String date) 
    {
        m_RegisteredDate = new MilDenseTimestamp(date);
    }    

    public MilDenseTimestamp getRegisteredDate() 
    {
        return m_RegisteredDate;
    }    
    
    public void setWaitlist(boolean bWaitlist)    
    {
        m_bWaitlist = bWaitlist;
    }
    
     public boolean getWaitlist()
    {
        return m_bWaitlist;
    }

    /**
     * Replaces all notes with this single note.
     */
    public void setNote(String note)    
    {
        m_Notes.clear();
        m_Notes.add(note);
    }
 
    /**
     * Returns the first note; with separate notes, this is the note of the first seat.
     */
    public String getNote() 
    {
        return (String)m_Notes.get(0);
    }    
 
    public void setSeats(int seats)    
    {
        m_nSeats = seats;
    }
    
    public int getSeats()
    {
        return m_nSeats;
    }
    
    public void setSeparateNote(boolean bSeparateNote)
    {
        m_bSeparateNote = bSeparateNote;
    }

    public boolean getSeparateNote() 
    {
        return m_bSeparateNote;
    }

    /**
     * Shows the override prompt for the given block list at the given password level. Returns true
     * unless forceOverride returns null.
     */
    private boolean promptBlockOverride(Vector blocks, String sRetryMesg, int nPassLevel)
    {
        user u = user.getCurrentUser();
        Vector retryMessageVector = new Vector(1);
        retryMessageVector.add(sRetryMesg);
        
        if((u.forceOverride(nPassLevel, blocks, retryMessageVector, m_Parent)) == null)
            return false;
        else
            return true;
    }

    /**
     * Asks the server for the patron's blocks and decides whether registration may go on. A reply
     * whose status is missing or not "ok" fails at once and shows the server's message if there is
     * one. Otherwise automatic and manual blocks are each offered for override at their own
     * password level, read from "pblock_passwd_lvl" and "mblock_passwd_lvl" with 0 as the default.
     * With both kinds present both overrides must succeed, and with none the result is true.
     */
    private boolean checkPatronBlock()
    {
        boolean bSuccess = true;
        Hashtable ht = MilProgRegProtocol.checkPatronBlock(m_PatronRecID);
        
        String sStatus = (String)ht.get("status");
        
        if((sStatus == null) || (sStatus.compareTo("ok") != 0))
        {
            bSuccess = false;
            
            String error = (String)ht.get("message");
            if(error != null)
            {
                milmsgbox WarningDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.WARNING_DIALOG);
                WarningDialog.addMessage(error);
                WarningDialog.showDialog(m_Parent);
            }
        }
        else
        {
            int nLevel = 0;
            Vector vBlocked = (Vector)ht.get("blocked");
            // An absent or empty list counts as no block of that kind, so no prompt is shown for
            // it.
            boolean bBlocked = (vBlocked != null) && (vBlocked.size() > 0);
            Vector vManualBlocked = (Vector)ht.get("manual_blocked");
            boolean bManualBlocked = (vManualBlocked != null) && (vManualBlocked.size() > 0);
            String sRetryMesg = null;
            if(bBlocked)
            {
                nLevel = EOFactory.getEOInt("pblock_passwd_lvl", 0);
                
                sRetryMesg = m_String.getString("You are not authorized to override patron blocks.");
                bSuccess = promptBlockOverride(vBlocked, sRetryMesg, nLevel);
            }
            if(bManualBlocked)
            {
                nLevel = EOFactory.getEOInt("mblock_passwd_lvl", 0);

                sRetryMesg = m_String.getString("You are not authorized to override manual blocks.");
                // a failed patron block override must not be cleared by this one
                bSuccess = promptBlockOverride(vManualBlocked, sRetryMesg, nLevel) && bSuccess;
            }
        }
        
        return bSuccess;
    }
    
    /**
     * Passes only when the server reports the section as OPEN. Any other status shows an override
     * prompt at authorization level 777, with a message matching CLOSED, PENDING or INACTIVE, and
     * the section then passes only if that override succeeds.
     */
    private boolean isSectionActive(SectionRecord sectionRec)
    {
        boolean bSuccess = false;

        SectionStatus sectionStatus = MilProgRegProtocol.getSectionActiveOpen(sectionRec.getRecordID());
        
        if(sectionStatus == SectionStatus.OPEN)
        {
            bSuccess = true;
        }
        
        if(!bSuccess)
        {
            // For a status other than the three named ones, the message stays null and is passed
            // to the prompt as is.
            String message = null;
            if(sectionStatus == SectionStatus.CLOSED)
                message = m_String.getString("Registration is closed for this section.");
            else if(sectionStatus == SectionStatus.PENDING)
                message = m_String.getString("Registration is not yet open for this section.");
            else if(sectionStatus == SectionStatus.INACTIVE)
                message = m_String.getString("This section's status is \"inactive\"");
            String retry = m_String.getString("You are not authorized to override registration blocks.");
            
            if(!promptForOverride(777, message, retry))
                bSuccess = false;
            else
                bSuccess = true;
       }

       return bSuccess;
    }
  
    /**
     * Shows patron, program, start date, location, cost and seat count in a two-column grid, with
     * labels in column 0 and values in column 1. The note fields follow: one per seat when several
     * seats use separate notes, otherwise a single field at row 6. On Confirm the note texts are
     * appended to m_Notes in field order and true is returned. Cancel returns false and leaves
     * m_Notes untouched.
     */
    private boolean confirmationPrompt(ProgramRecord programRec, SectionRecord sectionRec, PatronRecord patronRec)
    {
        milmsgbox confirmationDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.PLAIN_DIALOG);
        JPanel panel = new JPanel(new GridBagLayout());
        int index;
        
        JLabel patronLabel = computil.getJLabel("PATRON: ");
        panel.add(patronLabel, new iiigbc(0, 0, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        JLabel patronName = new JLabel(patronRec.getName());
        panel.add(patronName, new iiigbc(1, 0, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        JLabel programLabel = computil.getJLabel("PROGRAM: ");
        panel.add(programLabel, new iiigbc(0, 1, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        JLabel programName = new JLabel(programRec.getName());
        panel.add(programName, new iiigbc(1, 1, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        JLabel dateLabel = computil.getJLabel("START DATE: ");
        panel.add(dateLabel, new iiigbc(0, 2, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        Calendar startDate = sectionRec.getSessionStartDate();
        // A section without a start date shows an empty value rather than a formatted date.
        JLabel date = new JLabel(startDate != null ? datefield.format(startDate, true): "");
        panel.add(date, new iiigbc(1, 2, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        JLabel locationLabel = computil.getJLabel("LOCATION: ");
        panel.add(locationLabel, new iiigbc(0, 3, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        JLabel location = new JLabel(sectionRec.getSectionLocation());
        panel.add(location, new iiigbc(1, 3, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        JLabel costLabel = computil.getJLabel("COST PER REGISTRANT: ");
        panel.add(costLabel, new iiigbc(0, 4, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        money amount = new money(programRec.getCost());
        JLabel cost = new JLabel(amount.toString());
        panel.add(cost, new iiigbc(1, 4, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        JLabel multipleLabel = computil.getJLabel("REGISTRATION(S): ");
        panel.add(multipleLabel, new iiigbc(0, 5, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
        JLabel multiple = new JLabel(m_nSeats +"");
        panel.add(multiple, new iiigbc(1, 5, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

        // Seat notes start at row 6; with 3 separate notes they fill rows 6, 7 and 8, labelled
        // "NOTE (1)" to "NOTE (3)".
        Vector NoteVector = new Vector(m_nSeats); //vector of textfields
        if((m_nSeats != 1) && (getSeparateNote()))
        {
            for(index = 0; index < m_nSeats; index++)
            {
                JLabel noteLabel = computil.getJLabelNoI18N(m_String.format("NOTE (%0): ", (index+1) +""));
                panel.add(noteLabel, new iiigbc(0, 6 + index, 1, 1,
                                                0.0, 0.0,GridBagConstraints.WEST,
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 10),0,0));
                iiitextfield noteField = new iiitextfield(20);
                noteField.setMaxLength(NOTE_FIELD_MAX);
                // The pipe character cannot be typed into notes; it is the same character that
                // separates the "names" and "coltypes" lists in the desk hashtable.
                noteField.setExcludeKeys("|");
                panel.add(noteField, new iiigbc(1, 6 + index, 1, 1,
                                                0.0, 0.0,GridBagConstraints.WEST,
                                                GridBagConstraints.NONE));
                NoteVector.add(noteField);
            }
        }
        else
        {
            JLabel noteLabel = computil.getJLabel("NOTE: ");
            panel.add(noteLabel, new iiigbc(0, 6, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(0, 0, 0, 10),0,0));
            iiitextfield noteField = new iiitextfield(20);
            noteField.setMaxLength(NOTE_FIELD_MAX);
            noteField.setExcludeKeys("|");
            panel.add(noteField, new iiigbc(1, 6, 1, 1,
                                    0.0, 0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE));

            NoteVector.add(noteField);
        }

        confirmationDialog.addObjElement(panel);

        confirmationDialog.addOptButton("Confir&m");
        confirmationDialog.addOptButton("&Cancel");

        // The result is the index of the pressed option in the order the buttons were added, so 0
        // is Confirm and 1 is Cancel.
        int result = ((Integer)confirmationDialog.showDialog(m_Parent)).intValue();

        if(result == 0) // "Confirm" was selected
        {
            if((m_nSeats != 1) && (getSeparateNote()))
            {
                for(index = 0; index < m_nSeats; index++)
                {
                    iiitextfield noteField = (iiitextfield)NoteVector.get(index);
                    // Appending relies on getInstance having cleared m_Notes, so index i ends up
                    // holding the note for seat i+1.
                    m_Notes.add(noteField.getText());
                }
            }
            else
            {
                iiitextfield noteField = (iiitextfield)NoteVector.get(0);
                m_Notes.add(noteField.getText());
            }

            return true;
        }
        
        return false;
    }
  
    /**
     * Runs the registration checks in a fixed order and stops at the first that fails: section
     * status, then patron blocks when the "pr_pblocks" setting is on, then program eligibility,
     * seat count and the confirmation dialog. Only after all of them pass does it wait for the
     * section record and submit. The patron and program records are opened for reading at the
     * start and closed at the end on every path, including early failures.
     */
    private void confirmRegistration()
    {
        PatronRecord patronRec = 
            (PatronRecord)RecordManager.Utils.openRecord(
                 this, m_PatronRecID, RecordOp.READ);
        ProgramRecord programRec = 
            (ProgramRecord)RecordManager.Utils.openRecord(
                 this, m_SectionRecord.getParentID(), RecordOp.READ);
        
        boolean bBlockCheckSuccess = true;
 
        bBlockCheckSuccess = isSectionActive(m_SectionRecord);
        
        // Patron blocks are checked only after the section check passed, so a refused section
        // override never leads to a block prompt.
        if(bBlockCheckSuccess && EOFactory.getEOBoolean("pr_pblocks", false))
        {
           bBlockCheckSuccess = checkPatronBlock();
        }
 
        if(bBlockCheckSuccess)
        {
            EligibilityRecord er = new EligibilityRecord(programRec.getEligibility(), m_Parent);
            
            if(er.patronIsEligible(patronRec))
            {
                if(promptForSeats(programRec, m_SectionRecord, patronRec))
                {
                    if(confirmationPrompt(programRec, m_SectionRecord, patronRec))
                    {
                        // Up to four attempts. The loop ends as soon as busy() returns true;
                        // otherwise it unloads the record with its current busy state and waits
                        // one second. If all four calls return false, the counter reaches 4 and
                        // only the "Section record is busy" warning is shown, with nothing
                        // submitted.
                        int sectionRecBusyTry = 0;
                        while(sectionRecBusyTry <= 3)
                        {
                            if(m_SectionRecord.busy())
                                break;
                            sectionRecBusyTry++;
                            m_SectionRecord.unload(m_SectionRecord.getBusyState());
                            try{Thread.sleep(1000);}catch (InterruptedException ie){}
                        }
                        if(sectionRecBusyTry > 3)
                            milmsgbox.doWarning(m_Parent, m_String.getString("Busy Record"),
                            m_String.getString("Section record is busy."));
                        else
                        {
                            // The receipt lines and the change notification follow only an
                            // accepted request. They still run when reconfirmReg cancelled the
                            // paid registrations, in which case isSuccessful reports false.
                            if(submitRegistration(programRec, m_SectionRecord, patronRec))
                            {
                                formatReceiptData(patronRec, programRec, m_SectionRecord);
                                fireStateChanged();
                            }
                        }
                    }
                }
            }
        }
            
        programRec.close();
        patronRec.close();
    }
    
    /**
     * Sends the request and, on an "ok" reply, records the per-seat results. The request goes to
     * the waitlist when forced or when the section already holds as many registrations as it has
     * seats: with 20 seats and 20 existing registrations, every new seat is waitlisted. Payment is
     * flagged only for a program with a cost that is not being waitlisted. A null reply returns
     * false with no message, and any "err_msg" in the reply is shown whether or not the status was
     * "ok".
     */
    private boolean submitRegistration(ProgramRecord programRec, SectionRecord sectionRec, PatronRecord patronRec)
    {
        int nMaxSeats = (new Integer(sectionRec.getMaxNumberOfSeats())).intValue();
        int nRegistrations = sectionRec.getRegistrationFields().size();
        boolean bProgramHasCost = programRec.hasCost();
        boolean bWaitlist = m_bWaitlist || (nRegistrations >= nMaxSeats);
        
        // The notes list is sent as collected, holding either one shared note or one note per
        // seat.
        Hashtable ht = MilProgRegProtocol.addRegistration(m_SectionRecID, m_PatronRecID, m_nSeats, m_Notes, bWaitlist, (bProgramHasCost && !bWaitlist));

        if(ht == null)
            return false;

        boolean retval = false;
        
        String sStatus = (String)ht.get("status");
        if(sStatus.compareTo("ok") == 0)
        {
            m_bSuccessful = true;
            m_RegisteredDateList = (Vector)ht.get("registered_date");
            m_WaitlistPositionList = (Vector)ht.get("waitlist_position");
            m_nRegistered = 0;
            m_nWaitlisted = 0;
            // An entry equal to "Registered" counts as registered and anything else as waitlisted,
            // so a reply of "Registered", "Registered", "3" gives 2 registered and 1 waitlisted.
            for(int i=0; i<m_WaitlistPositionList.size(); i++)
            {
                if(((String)m_WaitlistPositionList.get(i)).equals("Registered"))
                    m_nRegistered++;
                else
                    m_nWaitlisted++;
            }
            /*
            if registration fee is required, call reconfirmReg (to get registration note, payment method and payment status)
            */
            if(m_nRegistered > 0 && bProgramHasCost)
            {
                // Cleared first so formatReceiptData prints no payment lines if the edit panel is
                // cancelled; only the confirm path sets it again.
                m_paymentInfo = null;
                reconfirmReg(programRec, sectionRec, patronRec);
            }
            // The desk row and patron list are seeded from the first entry, and
            // getRegDeskHashtable and getRegWaitList swap in other entries' values by index.
            setRegisteredDate((String)m_RegisteredDateList.get(0));
            setRegDeskHashtable(programRec.getName(), (new MilDenseTimestamp(sectionRec.getSessionStartDate())).toString(),
                                sectionRec.getSectionLocation(), sectionRec.getInstructor(), (String)m_Notes.get(0), 
                                (String)m_WaitlistPositionList.get(0), sectionRec.getRecordID().toString(), m_nSeats, (String)m_RegisteredDateList.get(0));
            setRegWaitList(patronRec);

            retval = true;
        }
        
        String sErr = (String)ht.get("err_msg");
        if(sErr != null && sErr.length() > 0)
        {
            milmsgbox WarningDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.WARNING_DIALOG);
            
            WarningDialog.addMessage(sErr);
            WarningDialog.showDialog(m_Parent);
        }
        
        return retval;
    }
    
    //this method is to pull out notes and payment information from PRRegWaitEditPanel.java
    //if cancel is clicked, cancel these registrations.
    private void reconfirmReg(ProgramRecord programRec, SectionRecord sectionRec, PatronRecord patronRec)
    {
        // On Cancel in the panel, every entry just created is cancelled from last to first. Before
        // each cancel(true) call, the registered date and waitlist flag are switched to that
        // entry's values, because cancel sends those two fields; m_bSuccessful becomes false. On
        // confirm, the confirmation email is requested with the registered and waitlisted counts
        // and the panel's notes and payment status, and the payment rows are kept for the receipt.
        // The panel is cleaned up on both paths.
        PRRegWaitEditPanel editPanel = new PRRegWaitEditPanel();
        editPanel.setData(sectionRec.getRecordID(), patronRec.getRecordID(), patronRec.getName(),
                              programRec.getCost(), m_WaitlistPositionList, m_RegisteredDateList, m_Notes);
        if(!editPanel.prompt(m_Parent))
        {
            m_bSuccessful = false;   //set this flag to false to let user knows that reg did not go through

            for(int i=m_WaitlistPositionList.size()-1; i>=0; i--)
            {
                setRegisteredDate((String)m_RegisteredDateList.get(i));
                
                if(((String)m_WaitlistPositionList.get(i)).equals("Registered"))
                    setWaitlist(false);
                else
                    setWaitlist(true);

                cancel(true);   //cancel registration without sending email
            }
        }
        else
        {
            // Counts the "Registered" entries the same way submitRegistration does; the rest of
            // the list is the waitlisted count.
            int RegistrationCnt = 0;
            for(int i=m_WaitlistPositionList.size()-1; i>=0; i--)
            {
                if(((String)m_WaitlistPositionList.get(i)).equals("Registered"))
                        RegistrationCnt++;
            }
            int WaitlistCnt = m_WaitlistPositionList.size() - RegistrationCnt;

            Map response = MilProgRegProtocol.sendRegConfirmEmail(m_SectionRecID, m_PatronRecID, RegistrationCnt, WaitlistCnt,
                                                                                editPanel.getRegNotes(), editPanel.getRegPaymentStatus());
            String sErr = (String)response.get("err_msg");
            if((sErr != null) && (sErr.length() > 0))
            {
                milmsgbox WarningDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.WARNING_DIALOG);

                WarningDialog.addMessage(sErr);
                WarningDialog.showDialog(m_Parent);
            }

            // Kept only on this confirm path; formatReceiptData prints payment lines from it when
            // the program has a cost.
            m_paymentInfo = editPanel.getRegPaymentInfo();
        }

        editPanel.cleanup();

    }

    /**
     * Builds the receipt as one header Vector holding the title and the server date, plus a list
     * of one-element Vectors, one per printed line. The lines run: name, program, start date,
     * location, the program and section public notes when non-empty, cost, a blank line, then the
     * registered block and the waitlisted block.
     */
    private void formatReceiptData(PatronRecord patronRec, ProgramRecord programRec, SectionRecord sectionRec)
    {
    	// Read again in printReceipt, so with printing set to never the receipt is neither built
    	// here nor printed there.
    	int nPrintReceipt = EOFactory.getEOInt("print_receipt", ASK_PRINT);
    	
    	if(nPrintReceipt == NEVER_PRINT)
    		return;
    	
        m_ReceiptHeader = new Vector(2);
        m_ReceiptHeader.add(m_String.getString("Registration Receipt")); //Title
        String dateStr = datefield.calendarToFmtString(
            datefield.getDateFromServer(), true, true);
        m_ReceiptHeader.add(dateStr);;
    
        m_ReceiptData = new LinkedList();
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add(m_String.getString("Name:") + 
                                              "  " + patronRec.getName());
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add(m_String.getString("Program:") + 
                                              "  " + programRec.getName());
        Calendar startDate = sectionRec.getSessionStartDate();
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add(m_String.getString("Start Date:") + 
                                              "  " + (startDate != null ?
                datefield.format(startDate, true): ""));
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add(
                m_String.getString("Location:") + "  " + 
                sectionRec.getSectionLocation());
        
        String progPublicNote = programRec.getPublicfNote(); 
        if(progPublicNote.length() > 0)
        {
            m_ReceiptData.add(new Vector());
            ((Vector)m_ReceiptData.getLast()).add(m_String.getString("Note:") +
                    "  " + progPublicNote);
        }
        
        // When both notes are present, the section note is aligned under the program note. It is
        // padded with as many spaces as the localized "Note:" label has characters, plus the usual
        // two; for "Note:" that gives 7 spaces.
        String sectPublicNote = sectionRec.getPublicNote(); 
        if(sectPublicNote.length() > 0)
        {
        	m_ReceiptData.add(new Vector());
            // Add section public_note to the receipt output now,
            // indent more if already printing program public_note
            if(progPublicNote.length() > 0)
            {
                int labelLeng = (m_String.getString("Note:")).length();
                String indent = "";
                for(int i=0; i<labelLeng; i++)
                    indent += " ";
                ((Vector)m_ReceiptData.getLast()).add(indent + "  " +
                                                      sectPublicNote);
            }
            else
            {
                ((Vector)m_ReceiptData.getLast()).add(
                    				m_String.getString("Note:") + "  " + sectPublicNote);
            }
        }
        
        money amount = new money(programRec.getCost());
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add(m_String.getString("Cost Per Registrant:") + "  " + amount);

        //This part of receipt lists each registration/wait, along with registration note and payment information.
        //If both registration and wait list exist, registration info is printed first, followed by wait info.
        
        m_ReceiptData.add(new Vector());
        ((Vector)m_ReceiptData.getLast()).add("");
        // Entries are numbered across both blocks. Registered ones take indexes 0 to
        // m_nRegistered-1 and waitlisted ones continue from m_nRegistered, so with 2 registered
        // and 1 waitlisted the waitlist note is labelled (3) and read from index 2.
        if(m_nRegistered > 0)
        {
            m_ReceiptData.add(new Vector());
            ((Vector)m_ReceiptData.getLast()).add(m_nRegistered + " " + m_String.getString("Registration(s):"));

            for(int index = 0; index < m_nRegistered; index++)
            {
                // When payment rows are present, a spacer line separates each registration's note
                // and payment lines from the previous registration's.
                if(programRec.hasCost() && m_paymentInfo != null)
                {
                    if(index > 0)
                    {
                        m_ReceiptData.add(new Vector());
                        ((Vector)m_ReceiptData.getLast()).add(" ");
                    }
                }

                // With a single shared note, m_Notes has one element, so every entry falls back to
                // note 0; with separate notes, each entry reads its own.
                String note = ((index < m_Notes.size()) ? (String)m_Notes.get(index) : (String)m_Notes.get(0));
                m_ReceiptData.add(new Vector());
                ((Vector)m_ReceiptData.getLast()).add("   " + m_String.format("Registration Note (%0):", ((index+1)+"")) + "  " + note);
                if(programRec.hasCost() && m_paymentInfo != null)
                {
                    m_ReceiptData.add(new Vector());
                    // Payment rows are read by registration index, so the panel's list needs a row
                    // for each registered entry. Column 2 holds the payment method code, and a
                    // value equal to ECOMM_NOT_PAID[0] prints the not-paid text instead of the
                    // amount line.
                    ArrayList<String> oneRegRow = m_paymentInfo.get(index);
                    if(oneRegRow.get(2).equals(MilProgUtil.ECOMM_NOT_PAID[0]))
                        ((Vector)m_ReceiptData.getLast()).add("   " + MilProgUtil.ECOMM_NOT_PAID[1]);
                    else
                        ((Vector)m_ReceiptData.getLast()).add("   " +
                                    m_String.getString("Amount Paid:") + " " + oneRegRow.get(0) +
                                    ", " + oneRegRow.get(1) + ", " + PRRegWaitEditPanel.getPaymentMethodDesc(oneRegRow.get(2)));
                }
            }
            m_ReceiptData.add(new Vector());
            ((Vector)m_ReceiptData.getLast()).add("");
        }

        if(m_nWaitlisted > 0)
        {
            m_ReceiptData.add(new Vector());
            ((Vector)m_ReceiptData.getLast()).add(m_nWaitlisted + " " + m_String.getString("Waitlist(s):"));

            for(int index = m_nRegistered; index < m_nRegistered + m_nWaitlisted; index++)
            {
                String note = ((index < m_Notes.size()) ? (String)m_Notes.get(index) : (String)m_Notes.get(0));
                m_ReceiptData.add(new Vector());
                ((Vector)m_ReceiptData.getLast()).add("   " + m_String.format("note (%0):", ((index+1)+"")) + "  " + note);
            }
        }
    }
    
    /**
     * Prints the receipt that formatReceiptData built, so it must follow a registration that
     * reached that step. NEVER_PRINT returns at once, ASK_PRINT asks first, and any other value
     * prints straight away. For a local printer the operator picks the printer; cancelling that
     * choice prints nothing, and the chosen printer is saved as the preference for its logical
     * type.
     */
    public void printReceipt()
    {
    	int nPrintReceipt = EOFactory.getEOInt("print_receipt", ASK_PRINT);
    	if(nPrintReceipt == NEVER_PRINT)
    		return;
    		
    	if(nPrintReceipt == ASK_PRINT)
    	{
            milmsgbox receiptDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.YESORNO_DIALOG);    
            receiptDialog.addMessage(m_String.getString("Print receipt?"));
            int result = ((Integer)receiptDialog.showDialog(m_Parent)).intValue();
 
            // Yes is the first button, index 0; any other result returns without printing.
            if(result != 0) // Not Yes
                return;
        }    
    
        milprinter prt = milprinter.getReceiptPrinter();
        if(prt.isLocalPrinter())
        {
        		if(!prt.getPrinter().select(prt, null, true))
                return;
            // Save printer selection, in case changed.
            PrinterPrefs.saveCurrentPrinter(
                prt.getLocalPrinter().getLogicalType(),
                prt.getLocalPrinter());
        }
        // SimplePrintable receives the header Vector and the body lines as an array of one-element
        // Vectors.
        PrintDoc doc = new PrintDoc(new SimplePrintable(m_ReceiptHeader, m_ReceiptData.toArray()));
        doc.setCharacterMargin(1);
        prt.print(doc, false);
    }
    
    /**
     * Same override flow as promptBlockOverride, but for a single message at a fixed authorization
     * level; returns true unless forceOverride returns null.
     */
    private boolean promptForOverride(int authorization, String message, String retryMessage)
    {
        user u = user.getCurrentUser();
        Vector messageVector = new Vector(1);
        messageVector.addElement(message);
        Vector retryMessageVector = new Vector(1);
        retryMessageVector.addElement(retryMessage);
        
        if((u.forceOverride(authorization, messageVector, retryMessageVector, m_Parent)) == null)
            return false;
        else
            return true;
    }

    /**
     * Asks how many seats to register and checks the count against the server's limits. The reply
     * lists limit types and values in parallel, and the first value is the number of seats
     * allowed. A count above it lists each limit it exceeds and needs an override at level 777.
     * Cancel, an empty field or a refused override returns false; on success the seat count and
     * separate-note choice are stored for confirmationPrompt.
     */
    private boolean promptForSeats(ProgramRecord programRec, SectionRecord sectionRec, final PatronRecord patronRec)
    {
        Hashtable response = MilProgRegProtocol.getMaxMultiRegInfo(programRec.getRecordID(), sectionRec.getRecordID(), patronRec.getRecordID());
        List limitTypesList = (List)response.get("limittypes");
        List limitValuesList = (List)response.get("limitvalues");
        String[] limitTypes = new String[limitTypesList.size()];
        int[] limitValues = new int[limitValuesList.size()];

        for(int i=0; i<limitTypesList.size(); i++)
        {
            limitTypes[i] = (String)limitTypesList.get(i);
            // A value that fails to parse stays 0 in the array, so that limit counts as exceeded
            // by any request of one seat or more.
            try{limitValues[i] = Integer.parseInt((String)limitValuesList.get(i));}
            catch(NumberFormatException e)
             {System.err.println("Error parsing limit value in Registration.promptForSeats");}
        }

        //first limit value is the max seats allowed
        int nSeatsAllowed = 0;
        // An empty limit list leaves the allowed count at 0, so any request leads to the override
        // prompt.
        if(limitValues != null && limitValues.length > 0)
            nSeatsAllowed = limitValues[0];
        String retry = m_String.getString("You are not authorized to override registration blocks.");

        milmsgbox seatsDialog = new milmsgbox(m_String.getString("Registration"), milmsgbox.PLAIN_DIALOG);
        final JButton okButton = new JButton(m_String.getString("OK"));
        JButton cancelButton = new JButton(m_String.getString("Cancel"));
        seatsDialog.addOptButton(okButton);
        seatsDialog.addOptButton(cancelButton);
        seatsDialog.addMessage(m_String.getString("How many registrations for this patron?"));

        final iiinumberfield seats = new iiinumberfield(false, 999l);
        seats.setText("1");

        // OK is only enabled for a non-empty, non-zero count
        seats.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				String text = seats.getText();
				if (text.length() == 0 || Integer.parseInt(text) == 0) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				String text = seats.getText();
				if (text.length() == 0 || Integer.parseInt(text) == 0) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				String text = seats.getText();
				if (text.length() == 0 || Integer.parseInt(text) == 0) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});

        seatsDialog.addObjElement(seats);

        JCheckBox separateNote = computil.getJCheckbox("Separate note for each registration");
        // Separate notes default to on, but a single seat turns them off whatever the box shows.
        separateNote.setSelected(true);
        seatsDialog.addObjElement(separateNote);

        seatsDialog.addMessage(m_String.format("Maximum registrations: %0", new Integer(nSeatsAllowed)));
        
        AppContext.hideBlackElement(".iiinumberfield div");
        seatsDialog.addActionListener(new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent e){
        		AppContext.reloadPage();
        	}
		});
        // Result 1 is Cancel, the second button added; the OK index is not checked, so any other
        // result goes on to read the count.
        int result = ((Integer)seatsDialog.showDialog(m_Parent)).intValue();

        if(result == 1) //"Cancel"
            return false;

        int numOfSeats = 0;
        if(seats.getText() != null && seats.getText().length() > 0)
            numOfSeats = Integer.parseInt(seats.getText());
        else
            return false;

        // Example: with limits 2 and 5 and 3 seats requested, only the first limit is exceeded and
        // listed before the override prompt; requesting 6 lists both.
        if(numOfSeats > nSeatsAllowed)
        {
            String message = m_String.getString("Patron cannot register for this section because request exceeds the following thresholds:");
            message += "\n\n";

            for(int i = 0; i < limitValues.length; i++)
            {
                if(numOfSeats > limitValues[i])
                {
                    if(limitTypes[i].equals("pblocks"))
                    {
                        message += m_String.format("%0 additional registration(s) for this patron (Max Programs)", String.valueOf(limitValues[i]));
                    }
                    else if(limitTypes[i].equals("multireg_section"))
                    {
                        message += m_String.format("%0 additional seat(s) for this patron in this section (Multiple Registrations)", String.valueOf(limitValues[i]));
                    }
                    else if(limitTypes[i].equals("multireg_program"))
                    {
                        message += m_String.format("%0 additional seat(s) for this patron in this program (Multiple Registrations)", String.valueOf(limitValues[i]));
                    }
                    else if(limitTypes[i].equals("max_waitlist"))
                    {
                        message += m_String.format("%0 available seat(s) in this section (Maximum Waitlists)", String.valueOf(limitValues[i]));
                    }

                    message += "\n\n";
                }
            }

            if(!promptForOverride(777, message, retry))
                return false;
        }

        setSeats(numOfSeats);
        // Separate notes only matter for more than one seat, so a single seat always uses the
        // single-note layout.
        if(numOfSeats == 1)
            setSeparateNote(false);
        else
            setSeparateNote(separateNote.isSelected());

        return true;
    }
    
    /**
     * Starts a registration for the given section and stamps the registered date with the server's
     * current date. Without a patron ID it shows the patron search. The record listener, window
     * listener and actions are attached only while the dialog is shown and detached once show()
     * returns, and a SUBMIT in between reaches recordAction, which continues the registration.
     * With a patron ID already set, it goes straight to the checks.
     */
    public void add(SectionRecord sectionRec)
    {
        m_SectionRecord = sectionRec;
        m_RegisteredDate = new MilDenseTimestamp(datefield.getDateFromServer());
        
        if(m_PatronRecID == null)
        {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(m_pBrowsePanel);
            m_pBrowsePanel.setupActions(actionMgr);
            m_PatronBrowseDlg.addWindowListener(m_pBrowsePanel);
            m_pBrowsePanel.addRecordListener(this);
            m_pBrowsePanel.setSearchPanel();
            m_pBrowsePanel.requestFocus();
            m_PatronBrowseDlg.show();
            m_pBrowsePanel.removeActions(actionMgr);
            m_pBrowsePanel.removeRecordListener(this);
            m_PatronBrowseDlg.removeWindowListener(m_pBrowsePanel);
        }
        else
        {
            confirmRegistration();
        }   
    } 
    
    /**
     * Cancels the current entry with the email flag set to false.
     */
    public boolean cancel()
    {
        return cancel( false );
    }

    /**
     * Cancels the entry picked by the held section ID, patron ID, waitlist flag and registered
     * date, so callers set these first, as reconfirmReg does for each entry. Returns true only
     * when the reply status is "ok". Any server messages are shown in one warning dialog, each
     * followed by a newline, even on success. A null reply returns false with no message.
     */
    public boolean cancel(boolean bNotToSendEmail)
    {
        boolean bReturnValue = false;
        
        Hashtable ht = MilProgRegProtocol.cancelRegistration(m_SectionRecID, m_PatronRecID, m_bWaitlist, m_RegisteredDate, bNotToSendEmail);
        
        if(ht != null)
        {
            String sStatus = (String)ht.get("status");
            List messages = (List)ht.get("messages");
            
            if(sStatus.compareTo("ok") == 0)
            {
                bReturnValue = true;
            }
            
            if((messages != null) && (messages.size() != 0))
            {
                milmsgbox WarningDialog = new milmsgbox(m_String.getString("Cancellation"), milmsgbox.WARNING_DIALOG);
                
                for(int i=0; i<messages.size(); i++)
                {
                    WarningDialog.addMessage((String)messages.get(i));
                    WarningDialog.addMessage("\n");
                }
                
                WarningDialog.showDialog(m_Parent);
            }
        }
        
        return bReturnValue;
    }

    /**
     * False until a submit succeeds, and set back to false when the payment panel is cancelled;
     * getInstance resets it.
     */
    public boolean isSuccessful()
    {
        return m_bSuccessful;
    }
    
    /**
     * Fills the desk hashtable with pipe-joined localized column names and pipe-joined column
     * types in the same order, plus one value per column keyed by its localized name. The "#"
     * index column gets a name and a type but no value, and the checkbox value starts as "false".
     */
    public void setRegDeskHashtable(String program, String date, String location, String instructor, String note, String waitlist, String recnum, int seats, String registered_dates)
    {
        m_Hashtable.put("names", 
          m_String.getString(CHECKBOX) 
        + "|" + m_String.getString(INDEX) 
        + "|" + m_String.getString(PROGRAM_NAME) 
        + "|" + m_String.getString(DATE_TIME) 
        + "|" + m_String.getString(LOCATION) 
        + "|" + m_String.getString(INSTRUCTOR) 
        + "|" + m_String.getString(NOTE)
        + "|" + m_String.getString(WAITLIST_POSITION) 
        + "|" + m_String.getString(HIDDEN_RECNUM) 
        + "|" + m_String.getString(HIDDEN_DATE));

        m_Hashtable.put("coltypes", "checkbox|index|program_name|calendar|location|instructor|note|waitlist|_recnum|_date");
      
        m_Hashtable.put(m_String.getString(CHECKBOX), "false");
        m_Hashtable.put(m_String.getString(PROGRAM_NAME), program);
        m_Hashtable.put(m_String.getString(DATE_TIME), date);
        m_Hashtable.put(m_String.getString(LOCATION), location);
        m_Hashtable.put(m_String.getString(INSTRUCTOR), instructor);
        m_Hashtable.put(m_String.getString(NOTE), note);
        m_Hashtable.put(m_String.getString(WAITLIST_POSITION), waitlist);
        m_Hashtable.put(m_String.getString(HIDDEN_RECNUM), recnum);
        m_Hashtable.put(m_String.getString(HIDDEN_DATE), registered_dates);
    }
    
    /**
     * Swaps in the waitlist position, registered date and note of entry nIndex, and returns the
     * same Hashtable object every time, so a caller that keeps rows must copy it before the next
     * call. The note index is nIndex only with separate notes, otherwise 0.
     */
    public Hashtable getRegDeskHashtable(int nIndex)
    {
        m_Hashtable.put(m_String.getString(WAITLIST_POSITION), m_WaitlistPositionList.elementAt(nIndex));
        m_Hashtable.put(m_String.getString(HIDDEN_DATE), m_RegisteredDateList.elementAt(nIndex));
        m_Hashtable.put(m_String.getString(NOTE), m_Notes.elementAt(m_bSeparateNote?nIndex:0));
    
        return m_Hashtable;
    }
    
    /**
     * Appends eight patron values at fixed slots: name, barcode, email, telephone, first note, the
     * registered date formatted with MilProgUtil.getIIIDateFmt(), patron record ID and the raw
     * registered date. A missing barcode or email field becomes an empty string. The fixed indexes
     * assume an empty list, which getInstance provides.
     */
    public void setRegWaitList(PatronRecord patronRec)
    {
        String sBarcode = "";
        VarField field = patronRec.getBarcodeField();
        if(field != null)
            sBarcode = field.getContent();
        
        String sEmail = "";
        field = patronRec.getEmailField();
        if(field != null)
            sEmail = field.getContent();
        
        m_RegWaitList.add(0, patronRec.getName());
        m_RegWaitList.add(1, sBarcode);
        m_RegWaitList.add(2, sEmail);
        m_RegWaitList.add(3, patronRec.getTelephone());
        m_RegWaitList.add(4, m_Notes.elementAt(0));
        m_RegWaitList.add(5, m_RegisteredDate.toIIIFormat(MilProgUtil.getIIIDateFmt()));
        m_RegWaitList.add(6, patronRec.getRecordID().toString());
        m_RegWaitList.add(7, m_RegisteredDate.toString());
    }
    
    /**
     * Replaces slots 4 and 7 with the note and registered date of entry nIndex; removing and
     * adding at the same index keeps the other slots in place. The same list object is returned on
     * every call.
     */
    public List getRegWaitList(int nIndex)
    {
        m_RegWaitList.remove(4);
        m_RegWaitList.add(4, m_Notes.elementAt(m_bSeparateNote?nIndex:0));
        m_RegWaitList.remove(7);
        m_RegWaitList.add(7, m_RegisteredDateList.elementAt(nIndex));
        
        return m_RegWaitList;
    }

    /**
     * Lets the operator pick a new waitlist position from 1 to rows, with the current one
     * preselected. Returns the new position only when it differs from nOld and the server accepts
     * the change. Cancel, an unchanged choice or a refused change returns -1.
     */
    public int changeOrder(int rows, int nOld)
    {
        milmsgbox msgbox = new milmsgbox("Change Waitlist Position", milmsgbox.PLAIN_DIALOG);

        JPanel p = new JPanel();
        p.setDoubleBuffered(false);
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("New Position")));
        JComboBox choice = new SierraJComboBox();

        for(int i=0; i<rows; i++)
        {
            // Items carry trailing spaces for display and are trimmed before parsing. Example:
            // rows 4 and nOld 2 preselects index 1, and picking "3      " yields 3.
            choice.addItem((new Integer(i+1)).toString() + "      ");

            if(nOld == (i+1))
                choice.setSelectedIndex(i);
        }

        p.add(choice);
        msgbox.addObjElement(p);

        msgbox.addOptButton("&OK");
        msgbox.addOptButton("&Cancel");

        Object value = msgbox.showDialog(m_Parent);
        int nRetVal = ((Integer)value).intValue();
        if(nRetVal == 0)  //OK
        {
            int nNew = 0;

            // A parse failure leaves nNew at 0.
            try
            {
                String sNew = (String)choice.getSelectedItem();
                Integer iNew = new Integer(sNew.trim());
                nNew = iNew.intValue();
            }
            catch(NumberFormatException e)
            {}

            if(nOld != nNew)
            {
                if(MilProgRegProtocol.changeOrder(m_SectionRecID, nOld, nNew))
                    return nNew;
            }
        }
        
        return -1;
    }
    
    /**
     * Moves the current patron's entry, picked by the held section ID and registered date, to
     * another section. The target section is opened for writing, busy() is called on it before the
     * request, and it is closed afterwards. Returns true only for an "ok" reply, and server
     * messages are shown as in cancel.
     */
    public boolean transfer(RecordID newSectionRecID, boolean bWaitlist)
    {
        boolean bReturnValue = false;
        SectionRecord newSectionRec = 
            (SectionRecord)RecordManager.Utils.openRecord(
                    this, newSectionRecID, RecordOp.WRITE);
        newSectionRec.busy(); 

        Hashtable ht = MilProgRegProtocol.transferRegistration(m_SectionRecID, newSectionRecID, m_PatronRecID, m_RegisteredDate, bWaitlist);
        
        if(ht != null)
        {
            String sStatus = (String)ht.get("status");
            List messages = (List)ht.get("messages");
            
            if(sStatus.compareTo("ok") == 0)
            {
                bReturnValue = true;
            }
            
            if((messages != null) && (messages.size() != 0))
            {
                milmsgbox WarningDialog = new milmsgbox(m_String.getString("Transfer Registration"), milmsgbox.WARNING_DIALOG);
                
                for(int i=0; i<messages.size(); i++)
                {
                    WarningDialog.addMessage((String)messages.get(i));
                    WarningDialog.addMessage("\n");
                }
                
                WarningDialog.showDialog(m_Parent);
            }
        }
        
        newSectionRec.close();
        return bReturnValue;
    }

    /**
     * Called by the patron browse panel while the search dialog is open. The dialog is hidden and
     * this listener detached first, so the registration checks run with the search closed; add
     * detaches the listener again after show() returns.
     */
    public void recordAction(recordevent e)
    {
        m_PatronBrowseDlg.setVisible(false);
        m_pBrowsePanel.removeRecordListener(this);
        switch(e.getID())
        {
            // Only a SUBMIT event takes the record as the patron and goes on to registration; other
            // IDs just close the dialog.
            case recordevent.SUBMIT:
                // The selected record becomes the patron, and it stays set for later getInstance
                // calls while patron reset is off.
                m_PatronRecID = e.getRecordID();
                confirmRegistration();
                break;
        }
    } 

    /**
     * Keeps at most one listener; adding one replaces any previous listener.
     */
    public void addChangeListener(ChangeListener listener) {
        if (changeListener != null)
            removeChangeListener(changeListener);
        changeListener = listener;
    }

    /**
     * Removes the listener only if it is the current one; any other argument is ignored.
     */
    public void removeChangeListener(ChangeListener listener) {
        if (listener == changeListener)
            changeListener = null;
    }

    /**
     * The ChangeEvent is created on first use and reused for later notifications; nothing happens
     * when no listener is set.
     */
    protected void fireStateChanged() {
        if (changeListener != null) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            changeListener.stateChanged(changeEvent);
        }
    }
  
}
