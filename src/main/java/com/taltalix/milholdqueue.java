/*
 * Handles holds on one record, which may be a title (bib), item or volume record, through a shared
 * instance: placing holds, checking dates, pickup, limit locations and hold counts, modifying
 * holds one at a time or in a batch, cancelling, reordering and transferring them. getInstance
 * resets the per-operation state and binds the record ID that every milstdprotocol call uses.
 * addHold either goes straight to the hold dialog or first opens a patron search dialog whose
 * recordAction callback calls addHold again with the chosen patron. The hold dialog is an
 * EditHoldPanelDialog that checks its input on OK, and doPlaceHold then sends the request. Results
 * such as the modified fields, the error message and the last reply are kept in instance fields
 * and read back through the getters, and HoldChanges carries batch override values into repeated
 * modifyHold calls.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.HoldField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Utility class for handling the hold queue of a record.
 * Use getInstance() to obtain the shared instance of this class.
 */

class milholdqueue implements recordlistener
{
    /**
     * Shared message source: every user-facing text here goes through its getString or format,
     * where %0 and %1 mark the argument positions.
     */
    public static milstring m_String =  milstring.getInstance();

    /**
     * Modes passed to addHold. The value 0 also stands for a title-level hold type in
     * getHoldTypeByHoldRecID, which uses bare 1 for item and 2 for volume.
     */
    public static final int HOLD_UNKNOWN = -1;
    public static final int HOLD_BY_TITLE = 0;
    public static final int HOLD_BY_PATRON = 1;

    /**
     * Results returned by addHold, editHoldChanges and modifyHold; ACTION_NOT_MODIFIED tells the
     * caller that nothing was sent to the server.
     */
    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_DONE = 0;
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_FAILED = 2;
    public static final int ACTION_NOT_MODIFIED = 3;

    /**
     * Fixed once by the static block below; read through isMultiBibhold.
     */
    private static boolean m_bMultiBibhold = false;
    private static boolean m_bBibpage = false;
    /**
     * Read once at class load; when true, addHold skips all dialogs and only reports the
     * patronCanHold answer.
     */
    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    /**
     * When false, editHoldChanges returns ACTION_NOT_MODIFIED at once, so callers modify each hold
     * individually.
     */
    private static boolean m_bBatchModify = EOFactory.getEOBoolean( "dp_batchmodify", false);
    /**
     * Set by addHold and read by recordAction when it calls addHold again, and by doPlaceHold to
     * send the title-hold flag.
     */
    private int nHoldMode;
    /**
     * Locations of the record's items, used by isLimitValid; null turns that check off.
     */
    private Vector m_vItemLocs;

    static {
	// Runs once at class load, so isMultiBibhold and isBibpage never see later option changes.
	// Multi-bib holds need multi_bibhold on and an empty fixflds_for_region: for example,
	// multi_bibhold true with any non-empty fixflds_for_region gives false.
	boolean bMultiBibhold = EOFactory.getEOBoolean( "multi_bibhold", false);
	String sResult = EOFactory.getEOString( "fixflds_for_region", "");
	m_bMultiBibhold = (bMultiBibhold && (sResult.length() == 0));
	
	// Bib paging needs both pagelist on and a positive page_hour_limit; pagelist on with a limit
	// of 0 gives false.
	boolean bPagelist = EOFactory.getEOBoolean( "pagelist", false);
        int nPageHourLimit = EOFactory.getEOInt( "page_hour_limit", 0);
        m_bBibpage = (bPagelist && (nPageHourLimit > 0));
    }
    // boilerplate code for singleton design pattern
    private static milholdqueue m_Instance = null;
    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private milholdqueue() {}
    /**
     * Every call resets the shared instance and binds it to holdRecID, so a caller still holding
     * an earlier reference sees the new record. The browse dialog, browse panel, item locations,
     * apply-to-all flag and last held record ID are not touched by clean and carry over.
     */
    public static milholdqueue getInstance(RecordID holdRecID)
    {
        if (m_Instance == null)
        {
            m_Instance = new milholdqueue();
        }
        m_Instance.clean();
        m_Instance.setRecordID(holdRecID);
        return m_Instance;
    }

    /**
     * Reused across addHold calls with the same parent; addHold builds a new dialog when the
     * parent changes.
     */
    private iiidialog m_PatronBrowseDlg = null;
    private iiipanel parent;
    private iiipanel app = AppContext.getAppContext().getMainPanel();
    /**
     * Results of the last modifyHold, read back through getPickup, getNotNeededBeforeDate and the
     * other getters.
     */
    private String m_sPickup, m_sNote, m_sLimLoc, m_sNnb, m_sNna, m_sPickUpDate, m_sErrMsg;
    /**
     * True when the pickup_home option applies to this hold type; it hides the pickup prompt and
     * makes doPlaceHold send the limit location as the pickup.
     */
    private boolean m_bPickupHome;
    /**
     * Set by the last getDefaultPickup reply; when true, rapid-hold data takes the patron's
     * default pickup instead of its stored one.
     */
    private boolean m_bHomePickup = false;
    /**
     * Read through getApplyToAll; clean leaves it alone, but the individual modifyHold path resets
     * it to false before showing its dialog.
     */
    private boolean m_bApplyToAll = false;
    /**
     * Whole reply of the last successful placeHold in doPlaceHold, read through
     * getAddHoldHashValue.
     */
    private Hashtable m_hData;
    private patronbrowsepanel m_pBrowsePanel = null;
    /**
     * Written by recordAction while the patron browse dialog is open and returned by addHold once
     * the dialog closes.
     */
    private int m_nPlaceHoldResult = -1;

    /**
     * Clears the state of the previous operation; the main panel is fetched again so the current
     * one is used.
     */
    private void clean()
    {
        nHoldMode = HOLD_UNKNOWN;
        parent = null;
      app = AppContext.getAppContext().getMainPanel();
        m_sPickup = null;           // pickup location
        m_sNote = null;             // note
        m_sLimLoc = null;           // limit location
        m_sNnb = null;              // not needed before date
        m_sNna = null;              // not needed after date
        m_sPickUpDate = null;       // pickup date
        m_sErrMsg = null;           // error message
        m_bPickupHome = false;
        m_hData = null;
	m_bHomePickup = false;
        m_HomePickupOnlyItemLocs = null;
    }

	/**
	 * Record that holds are placed on, modified, cancelled, reordered or transferred from; every
	 * protocol call in this class sends it.
	 */
	private RecordID holdRecID;

    public void setRecordID(RecordID recID)
    {
        holdRecID = recID;
    }

    /**
     * Marker passed to setSelectedLocations when the user chooses to page at all locations.
     */
    private static final String ALL_LOCS = "all locs";

    /**
     * Converts string to int, returns 0 if error occurred.
     * @param s
     *
     * @return
     */
    private static int parseInt(String s)
    {
        try
        {
            // Integer.parseInt also throws NumberFormatException for null, so null, "" and "abc"
            // all give 0, while "12" gives 12.
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Item locations that allow only home pickup, as the last getDefaultPickup read them; null
     * unless home pickup was reported.
     */
    private List<String> m_HomePickupOnlyItemLocs;

    /**
     * Gets maximum holds allowed for a patron for a bib record.
     */
    public static int[] getMaxHolds(JPanel parent, String sPatronRecId)
    {
        //get maxholds stats
        int[] maxHolds = new int[2];
        // Index 0 holds the loan-rule maximum and index 1 the system maximum. Both stay 0 when the
        // reply has no status, reports an error or lacks the field, and recordAction treats a 0 as
        // no holds allowed.
        maxHolds[0]= 0;
        maxHolds[1]=0;

        // calls milstdprotocol.checkMaxHolds to get maxholds stats
        Hashtable ht = milstdprotocol.checkMaxHolds(sPatronRecId);
        // An "error" status shows the server message if there is one; any other status besides
        // "ok" leaves both values at 0 without a dialog.
        String status = (String) ht.get("status");

        if (status != null)
        {
            if (status.equals("ok"))
            {
                String sLoanRuleMax = (String) ht.get("loan_rule_max");
                if (sLoanRuleMax != null)
                    maxHolds[0] = parseInt(sLoanRuleMax);

                String sSystemMax = (String) ht.get("system_max");
                if (sSystemMax != null)
                    maxHolds[1] = parseInt(sSystemMax);
            }
            else if (status.equals("error"))
            {
                String msg = (String) ht.get("message");
                if (msg != null)
                {
                    milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
                    dlg.addMessage(msg);
                    dlg.showDialog(parent);
                }
            }
        }
        return maxHolds;
    }

		/**
	 * Utility method for checking dates
	 */
	private String getDateValidityError(
		String notBeforeDate, String notAfterDate, String extendPickUpDate,
		Calendar holdPlacedDate, boolean notBeforeDateChanged, boolean notAfterDateChanged
		)
	{
		// Each date arrives as a dense timestamp string. Null or empty leaves the calendar null,
		// and so does an entry that MilDenseTimestamp cannot turn into a calendar, which the blank
		// flags below tell apart.
		Calendar calnnb = null;
		if ((notBeforeDate!=null) && (notBeforeDate.length()>0))
			// null or empty means no date set.
			 calnnb = MilDenseTimestamp.milDenseTimestampToCalendar(notBeforeDate);

		Calendar calnna = null;
		if ((notAfterDate!=null)&&(notAfterDate.length()>0))
			// null or empty means no date set.
			calnna = MilDenseTimestamp.milDenseTimestampToCalendar(notAfterDate);

		Calendar calpud = null;
		if ((extendPickUpDate!=null)&&(extendPickUpDate.length()>0))
			// null or empty means no date set.
			calpud = MilDenseTimestamp.milDenseTimestampToCalendar(extendPickUpDate);

		// Set frozen date to the date 255 days after holdPlacedDate
		Calendar frozenDate = null;
		// The frozen date is the placement date plus 255 days; for example, a hold placed on day
		// 10 of a year has its frozen date on day 265.
		if (holdPlacedDate!=null) {
			frozenDate = new GregorianCalendar();
			frozenDate.setTime(holdPlacedDate.getTime());
			frozenDate.add(GregorianCalendar.DAY_OF_YEAR, 255);
		}

		// If the NNB date equals the frozen date, then the hold is frozen.
		boolean holdFrozen = false;
		// A hold counts as frozen only when its placement date is known and its not-wanted-before
		// date falls on exactly that frozen date.
		if (frozenDate != null) {
			if (calnnb != null) {
			 if (datefield.compareCalendars(frozenDate, calnnb) == 0) // 0 means they're equal.
				 holdFrozen = true;
		 }
		}

		// These flags separate a missing entry from one that did not parse: a non-blank string
		// whose calendar is null gets the "not a valid date" message in the overload below.
		boolean wantedBeforeDateIsBlank = (notBeforeDate == null) || notBeforeDate.equals("");
		boolean wantedAfterDateIsBlank = (notAfterDate == null) || notAfterDate.equals("");

		return getDateValidityError(calnnb,	calnna,	calpud,	holdPlacedDate,	wantedBeforeDateIsBlank,
		wantedAfterDateIsBlank,	holdFrozen, notBeforeDateChanged, notAfterDateChanged);
	}

	/**
	 * Runs the checks in a fixed order and returns the first failing message, or null when every
	 * check passes. Not-wanted-before and not-wanted-after are checked only when their changed
	 * flag is set, while the pick-up-by date is always checked.
	 */
	private String getDateValidityError(
		Calendar notBeforeDate, Calendar notAfterDate, Calendar extendPickUpDate,
		Calendar holdPlacedDate, // May be null
		boolean wantedBeforeDateIsBlank, boolean wantedAfterDateIsBlank,
		boolean holdIsFrozen, boolean notBeforeDateChanged, boolean notAfterDateChanged
		)
	{
		// Today is taken from the server's date, so the comparisons do not depend on the
		// workstation clock.
		Calendar currentDate = datefield.getDateFromServer();
		Calendar sixMonthsAfterDatePlaced = new GregorianCalendar();
		if (holdPlacedDate!=null) {
				sixMonthsAfterDatePlaced.setTime(holdPlacedDate.getTime());
		} else {
				sixMonthsAfterDatePlaced.setTime(currentDate.getTime());
		}
		// The upper limit for not-wanted-before is 180 days after placement, counted from today
		// when the placement date is unknown: a hold placed on day 10 allows dates up to day 190.
		sixMonthsAfterDatePlaced.add(java.util.Calendar.DAY_OF_YEAR,180);
		if (notBeforeDateChanged) {
			if ((notBeforeDate == null)&&(!wantedBeforeDateIsBlank)) {
				return "The Not Wanted Before entry is not a valid date.";
			}

			// A not-wanted-before date of today passes because only a result below zero fails; an
			// earlier date fails, and so does a date past the 180-day limit unless the hold is
			// frozen.
			if (
				(notBeforeDate!=null)&&
				((datefield.compareCalendars(notBeforeDate,currentDate)<0)||
				((!holdIsFrozen)&&(datefield.compareCalendars(sixMonthsAfterDatePlaced,notBeforeDate)<0)))
			) {
				return "Invalid Not Wanted Before date entered.";
			}
		}

		if (notAfterDateChanged) {
			if ((notAfterDate == null)&&(!wantedAfterDateIsBlank))
				return "The Not Wanted After entry is not a valid date.";

			// Not-wanted-after must be strictly later than today; a date equal to today fails
			// because the test is at most zero.
			if ((notAfterDate!=null)&& datefield.compareCalendars(notAfterDate,currentDate)<=0)
				return "The Not Wanted After date must be later than today's date.";
		}

		// The pick-up-by date also has to be strictly later than today.
		if (
			(extendPickUpDate!=null)&&
			(datefield.compareCalendars(extendPickUpDate,currentDate)<=0)
		) {
			return "The Pick Up By date must be later than today's date.";
		}

		// The two dates are compared only when one of them changed; equal dates fail because
		// not-wanted-after must come strictly later.
		if (
			((notBeforeDateChanged)||(notAfterDateChanged))&&
			(notBeforeDate!=null)&&(notAfterDate!=null)&&
			(datefield.compareCalendars(notAfterDate,notBeforeDate) <=0)
		) {
			return "The Not Wanted After date must be later than the Not Wanted Before date.";
		}
		return null;
	}

	/**
	 * Show dialog box with the specified validation error message.
	 * @param frame
	 * @param msg
	 */
	private void showValidationErrorDialog(Frame frame, String msg)
	{
		// The message is passed through m_String before it is shown.
		milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
		dlg.addMessage(m_String.getString(msg));
		dlg.showDialog(frame);

	}

	private boolean checkDateValidityForEditPanel(editholdpanel ehp) {

		// Applies the same rules as the batch path, and passing true for both changed flags means
		// every date on the panel is checked.
		String validationError = getDateValidityError(
			ehp.getNotBeforeDate(),
			ehp.getNotAfterDate(),
			ehp.getPickUpDate(),
			ehp.getHoldPlacedDate(),
			ehp.isWantedBeforeDateBlank(),
			ehp.isWantedAfterDateBlank(),
			ehp.isHoldFrozen(),
			true,		// always check not-wanted-before-date
			true		// always check not-wanted-after-date
		);
		// null means OK
		if (validationError!=null) {
			showValidationErrorDialog(ehp.getTopLevelFrame(), validationError);
			return false;
		}
		return true;
	}



    /**
     * Validates the date fields
     */
    private boolean checkDateValidity(editholdpanel ehp)
    {
        // Applies the same rules as getDateValidityError but keeps going after a failure and shows
        // a warning for each one, so a single OK can raise several dialogs; it returns false if
        // any check failed. The date-order check here runs whether or not the dates changed.
        boolean retVal = true;
        Calendar notBeforeDate = ehp.getNotBeforeDate();
        Calendar notAfterDate = ehp.getNotAfterDate();
        Calendar extendPickUpDate = ehp.getPickUpDate();

	Calendar currentDate = datefield.getDateFromServer();

	Calendar sixMonthsAfterDatePlaced = new GregorianCalendar();
	if (ehp.getHoldPlacedDate()!=null) {
		sixMonthsAfterDatePlaced.setTime(ehp.getHoldPlacedDate().getTime());
	} else {
		sixMonthsAfterDatePlaced.setTime(currentDate.getTime());
	}
	// Same 180-day limit as in getDateValidityError, counted from the placement date, or from
	// today when the panel has none.
	sixMonthsAfterDatePlaced.add(java.util.Calendar.DAY_OF_YEAR,180);
        if ((notBeforeDate == null) && (!ehp.isWantedBeforeDateBlank())) {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The Not Wanted Before entry is not a valid date."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }
	    if (
			    (notBeforeDate!=null)&&
			    ((datefield.compareCalendars(notBeforeDate,currentDate)<0)||
					((!ehp.isHoldFrozen())&&(datefield.compareCalendars(sixMonthsAfterDatePlaced,notBeforeDate)<0)))
	    )  {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("Invalid Not Wanted Before date entered."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }
        if ((notAfterDate == null)&&(!ehp.isWantedAfterDateBlank()))
        {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The Not Wanted After entry is not a valid date."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }
        if ((notAfterDate!=null)&&datefield.compareCalendars(notAfterDate,currentDate)<=0)
        {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The Not Wanted After date must be later than today's date."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }
        if ((extendPickUpDate !=null) &&
	   (datefield.compareCalendars(extendPickUpDate,currentDate)<=0))
        {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The Pick Up By date must be later than today's date."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }
        if ((notBeforeDate!=null)&&(notAfterDate!=null)&&
             (datefield.compareCalendars(notAfterDate, notBeforeDate )<=0))
        {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The Not Wanted After date must be later than the Not Wanted Before date."));
            dlg.showDialog(ehp.getTopLevelFrame());
                retVal = false;
        }

        return retVal;
    }

    /**
     * Validates the pickup location - if the location is empty,
     * then display a message saying no location specified.
     * @param ehp the editholdpanel
     * @return boolean
     */
    private boolean checkPickupLocationValidity(editholdpanel ehp)
    {
        // Skipped entirely when the pickup prompt is hidden or the patron has home pickup. A null
        // pickup also passes; only a blank one or "none" is rejected.
        if ((!m_bPickupHome) && (!m_bHomePickup))
        {
            boolean retVal = true;
            String sPickupLocation = ehp.getPickupLocation();
            if (sPickupLocation != null)
            {
                if (sPickupLocation.trim().length() == 0)
                {
                    milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
                    dlg.addMessage(m_String.getString("No pickup location has been selected.  Please enter a pickup location."));
                    dlg.showDialog(ehp.getTopLevelFrame());
                    retVal = false;
                }
                else
                {
                    // Both sides are trimmed, so "none", "none " and " none" are all rejected.
                    String sNonePickupLocation = "none ";
                    if (sPickupLocation.trim().equals(sNonePickupLocation.trim()))
                    {
                        milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
                        dlg.addMessage(m_String.getString("No pickup location has been selected.  Please enter a pickup location."));
                        dlg.showDialog(ehp.getTopLevelFrame());
                        retVal = false;
                    }
                }
            }
            return retVal;
        }
        else
            return true;
    }

    /**
     * Validates the selected number of holds against the max allowed
     */
    private boolean checkMaxHolds(editholdpanel ehp)
    {
        // Index 0 is the loan-rule limit and index 1 the system limit, as getMaxHolds builds them.
        int[] maxHolds=ehp.getMaxHolds();
        int nHoldNumber;
        try
        {
            nHoldNumber = Integer.parseInt(ehp.getHoldNumber());
        }
        catch (NumberFormatException e)
        {
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(m_String.getString("The number of holds entered is not a valid number."));
            dlg.showDialog(ehp.getTopLevelFrame());
            return false;
        }
        // The system limit cannot be overridden: with limits {3, 5}, asking for 6 holds shows the
        // message and sets the count to 5.
        if (nHoldNumber>maxHolds[1])
        {
            String sMaxHolds=String.valueOf(maxHolds[1]);
            String sMessage = m_String.format("Patron is only allowed %0 more holds before exceeding system maximum.", sMaxHolds);
            milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
            dlg.addMessage(sMessage);
            dlg.showDialog(ehp.getTopLevelFrame());
            ehp.setHoldNumber(sMaxHolds);
            return false;
        }
        // Above the loan-rule limit the user may override at the pblock_passwd_lvl level: with
        // limits {3, 5}, asking for 4 prompts for an override, and if it is refused the count is
        // set to 3.
        if (nHoldNumber>maxHolds[0])
        {
            String sMaxHolds=String.valueOf(maxHolds[0]);
            String sMessage = m_String.format(
                "Patron is only allowed %0 more holds", sMaxHolds);
            int nLevel = EOFactory.getEOInt("pblock_passwd_lvl", 0);
            user u = user.getCurrentUser();
            Vector v = new Vector(1);
            v.addElement(sMessage);
            u = u.forceOverride(nLevel, v, null, ehp.getTopLevelFrame());
            // A non-null user from forceOverride means the override was granted and the count is
            // accepted.
            if (u != null)
                return true;
            ehp.setHoldNumber(sMaxHolds);
            return false;
        }
        return true;
    }

    /**
     *
     * Check if we need to choose between all the locations or let user choose.
     *
     * @param ehp
     *
     * @return false if the user cancels or no paging locations were chosen
     */
    private boolean choosePagingOption(editholdpanel ehp)
    {
      boolean retValue = false;
      Frame f;
      // Without a parent panel a new Frame serves as the dialog owner.
      if (parent != null)
      {
        f = parent.getTopLevelFrame();
      }
      else
      {
        f = new Frame();
      }
        milmsgbox msgbox = new milmsgbox("Title Paging Options", milmsgbox.MENU_DIALOG);
        boolean bEoPagelist = EOFactory.getEOBoolean("pagelist", false);
        // The menu indices depend on pagelist. With it off, 0 pages at all locations, 1 lets the
        // user choose locations and 2 does not page; with it on, 0 pages and 1 does not page. The
        // dialog returns -1 on cancel.
        if (! bEoPagelist)
        {
            msgbox.addMenuItem("&Page for title; all locations");
            msgbox.addMenuItem("Page for title; &selected locations");
        }
        else
        {
            msgbox.addMenuItem("&Page for title");
        }
        msgbox.addMenuItem("Do &NOT page");
        Integer in = (Integer) msgbox.showDialog(f);
        int nReturn = in.intValue();
        // Only cancel returns false; choosing not to page still returns true, so the hold is
        // placed.
        if (nReturn == -1)       // cancel
        {
            retValue = false;
        }
        else if (nReturn == 0)   //  Page for title all locations
        {
            ehp.setSelectedLocations(ALL_LOCS);
            retValue = true;
        }
        else if ((nReturn == 1) && (! bEoPagelist))
        {
            retValue = choosePagingLocations(ehp, f);
        }
      else if (nReturn == 1)
        retValue = true;
        else        //  do not page, but still place the hold
        {
            retValue = true;
        }

      return retValue;
    }

        /**
	 *
	 * @param patronID
     * @param pickupLoc
	 *
	 * @return
	 */
    private boolean checkAvailableItems(RecordID patronID, String pickupLoc)
    {
        // True only when the reply status is "ok" and availableitems is the string "true"; every
        // other reply, including a missing field, gives false.
        Hashtable ht = milstdprotocol.checkAvailableItems(patronID.toString(), holdRecID.toString(), pickupLoc);
        String status = (String)ht.get("status");
        
        if (status != null && status.equals("ok"))
        {
          String result = (String)ht.get("availableitems");
          if (result != null && result.equals("true"))
            return true;
        }
      
        return false;
    }

    /**
     *
     * @param ehp
     * @param f
     *
     * @return
     */
    private boolean choosePagingLocations(editholdpanel ehp, Frame f)
    {     
      boolean retValue = false;
        // A modal table dialog listing the locations where the title can be paged for this patron
        // and pickup location.
        miltabledialog portlocaDialog = new miltabledialog(f, m_String.getString("Choose Paging Locations"), true);

        // calls milstdprotocol.getAvailableLocations to get locations table
        Hashtable ht = milstdprotocol.getAvailableLocations(ehp.getPatronID().toString(), holdRecID.toString(),
            ehp.getPickupLocation());
        String status = (String)ht.get("status");
        // When the status is not "ok" the table stays empty, but the dialog is still shown.
        if (status != null && status.equals("ok"))
        {
            portlocaDialog.getTable().updateModel(ht);
        }
        portlocaDialog.setSize(300, 300);
        portlocaDialog.show();
        int result = portlocaDialog.getValue();
        // A value of 0 means OK; any other value leaves the selected locations unset and returns
        // false.
        if (result == 0)    //ok
        {
            String selectedLocations = getSelectedLocations(portlocaDialog.getTable());
            ehp.setSelectedLocations(selectedLocations);
            retValue = true;
        }
        portlocaDialog.dispose();      

        return retValue;
    }

    /**
     *
     * @param portlocaTable
     *
     * @return
     */
    private String getSelectedLocations(miltable portlocaTable)
    {
        // Joins the _portloca values of the selected rows with commas: rows holding "ab" and "cd"
        // give "ab,cd", and no selected rows give "".
        miltablemodel tm = portlocaTable.getTableModel();
        int portlocaCol = tm.findColumn("_portloca");
        int[] selRows =  portlocaTable.getSelectedRows();
        String selectedLocations = "";
        boolean firstPass = true;
        if (selRows != null)
        {
            for (int i = 0; i < selRows.length; i++)
            {
                int row = selRows[i];
                String portloca = (String)tm.getValueAt(row, portlocaCol);
                if (firstPass)
                {
                    selectedLocations = portloca;
                    firstPass = false;
                }
                else
                {
                    selectedLocations += "," + portloca;
                }
            }
        }
        return selectedLocations;
    }

	/**
	 *
	 * @param sPatronRecId
	 * @param sItemRecId
	 * @param parent
	 *
	 * @return
	 */
    public static boolean patronCanHold(String sPatronRecId, String sItemRecId, iiipanel parent)
    {
        // True only for an "ok" status. Any other status shows the server message as a warning
        // when one is present; with no message it returns false without a dialog.
        Hashtable ht = milstdprotocol.patronCanHold(sPatronRecId, sItemRecId);
        String status = (String) ht.get("status");
        if (status == null)
            return false;
        if (status.equals("ok"))
            return true;
        String msg = (String) ht.get("message");
        if (msg == null)
            return false;
        milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
        mb.addMessage(msg);
        mb.showDialog(parent);
        return false;
    }

    /**
     * Adds a hold.
     *
     * @param parent
     * @param mode HOLD_BY_TITLE or HOLD_BY_PATRON
     * @return ACTION_DONE, ACTION_CANCEL, or ACTION_FAILED
     */
    public int addHold(iiipanel parent, int mode)
    {
        // With no patron given, this path always opens the patron search, and recordAction
        // computes the real limits then, so these zero limits are only placeholders.
        int[] maxHolds=new int[2];
        maxHolds[0]=0;
        maxHolds[1]=0;
		return addHold(parent, mode, null, maxHolds);
	}

    /**
     * Adds a hold.
     *
     * @parent
     * @mode  HOLD_BY_TITLE or HOLD_BY_PATRON
     * @return ACTION_DONE, ACTION_CANCEL, or ACTION_FAILED
     */
	public int addHold(iiipanel parent, int mode, RecordID patronID, int[] maxHolds)
	{
		return addHold(parent, mode, patronID, maxHolds, null);
	}

    /**
     * Adds a hold.
     *
     * @parent
     * @mode  HOLD_BY_TITLE or HOLD_BY_PATRON
     * @patronID the patron requesting the hold
     * @autoSelectID the item to automatically select
     * @return ACTION_DONE, ACTION_CANCEL, or ACTION_FAILED
     */
	public int addHold(iiipanel parent, int mode, RecordID patronID, int[] maxHolds, RecordID autoSelectID)
	{
		return addHold(parent, mode, patronID, maxHolds, autoSelectID, null);
	}

    /**
     * Adds a hold.
     *
     * @parent
     * @mode  HOLD_BY_TITLE or HOLD_BY_PATRON
     * @patronID the patron requesting the hold
     * @autoSelectID the item to automatically select
     * @vItemLocs list of item locations
     * @return ACTION_DONE, ACTION_CANCEL, or ACTION_FAILED
     */
    public int addHold(iiipanel parent, int mode, RecordID patronID, int[] maxHolds, RecordID autoSelectID, Vector vItemLocs)
	{
                // only recreate dialog when new parent is passed in
                boolean bNewParent = (parent !=  this.parent);
		this.parent = parent;
		nHoldMode = mode;
        m_vItemLocs = vItemLocs;
        
    if (m_bIsDCB)
    {
      // In this mode no dialog is shown and nothing is placed here; the result is only whether
      // patronCanHold accepts the fixed patron value for this record.
      return (patronCanHold("p1", holdRecID.toString(), parent) ? ACTION_DONE : ACTION_FAILED);
    }
    
		if (nHoldMode==HOLD_UNKNOWN)
		{
                return ACTION_CANCEL;
        }

        // A title hold without a patron first opens a modal patron search; the hold itself is
        // placed from recordAction, which calls this method again with the chosen patron.
        if ((nHoldMode==HOLD_BY_TITLE)&&(patronID==null))
		{
            // show Find Patron Dialog
            if (m_PatronBrowseDlg != null && ! bNewParent)
            {
                m_PatronBrowseDlg.setTitle(m_String.getString("Search For Patron"));
            }
            else
            {

                m_PatronBrowseDlg = new iiidialog(parent.getTopLevelFrame(), m_String.getString("Search For Patron"), true);
                // Listeners of the browse panel for showing/closing the browse
                // dialog will listen to m_PatronBrowseDlg.
                if (m_pBrowsePanel != null)
                {
                     m_pBrowsePanel.setParent(m_PatronBrowseDlg);
                }
            }

            // patron dlg keeps std browse panel
            if (m_pBrowsePanel == null)
            {
                m_pBrowsePanel = new patronbrowsepanel(m_PatronBrowseDlg, RecordType.PATRON, "");
            }

            // This instance listens for the patron choice; the listener is added on each pass and
            // removed after the dialog closes.
            m_pBrowsePanel.addRecordListener(this);
            m_pBrowsePanel.startPanel();
            m_pBrowsePanel.unbusyCursor();

            m_PatronBrowseDlg.setWorkPanel(m_pBrowsePanel);
            iiiactionmanager actionMgr =
            iiiactionmanager.getManager(m_pBrowsePanel);
            m_pBrowsePanel.setupActions(actionMgr);
            m_PatronBrowseDlg.addWindowListener(m_pBrowsePanel);
            // The recent-search and recent-record submenus are taken off the browse panel's File
            // menu while the dialog is open and put back after it closes.
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
            WindowUtils.placePopup(m_PatronBrowseDlg,
                parent,
                new java.awt.Dimension(750, 550));
			m_pBrowsePanel.requestFocus();

            // Reset before showing, so closing the dialog without a submit or quit event returns
            // -1, which equals ACTION_UNKNOWN.
            m_nPlaceHoldResult = -1;
            // recordAction runs while this call is blocked, and its nested addHold stores the
            // outcome in m_nPlaceHoldResult.
            m_PatronBrowseDlg.show();  //blocks here until user closes window
            m_pBrowsePanel.removeActions(actionMgr);
            m_pBrowsePanel.removeRecordListener(this);
            m_PatronBrowseDlg.removeWindowListener(m_pBrowsePanel);
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
            return m_nPlaceHoldResult;
		}

		// From here on a patron is known: the server must allow the hold, then the dialog collects
		// the details, and doPlaceHold sends them.
		if (!patronCanHold(patronID.toString(), holdRecID.toString(), parent)) return ACTION_FAILED;
        editholdpanel p = getPlaceHoldInfo(mode, patronID, maxHolds);
				if (p!=null)
				{
                    p.setAutoSelectRecID(autoSelectID);
					if (doPlaceHold(p, patronID))
                    {
                        // Rapid-hold data is saved only after a successful by-patron hold, so the
                        // next hold for the same patron starts with these values.
                        if (isRapidHold(mode))
                            setRapidHoldData(p, patronID);
                        return ACTION_DONE;
                    }
					else
						return ACTION_FAILED;
				}
				return ACTION_CANCEL;
	}

	private boolean isRapidHold(int mode)
	{
		// Rapid holds apply only to holds placed by patron.
		if (mode != HOLD_BY_PATRON)
			return false;
        // milcircstates.m_sRapidHoldData is a shared cache: null means not yet read, empty means
        // rapid holds are off, and any other value means on.
        if (milcircstates.m_sRapidHoldData != null)
            return (milcircstates.m_sRapidHoldData.length() != 0);
		// On the first call the rapid_hold option is read once and the cache is seeded, so later
		// calls skip the option lookup.
		boolean v = EOFactory.getEOBoolean("rapid_hold", false);
        initRapidHoldData(v);
		return v;
	}

	/**
	 *
	 * @param bRapidHoldEO
	 */
	private void initRapidHoldData(boolean bRapidHoldEO)
	{
		// When the option is on, empty values are stored, which gives "|| | ", a non-empty string,
		// so later calls still see rapid holds as on.
		if (bRapidHoldEO)
			setRapidHoldData("", "", "", "");
		else
			milcircstates.m_sRapidHoldData = "";
	}

	/**
	 *
	 * @param p
	 * @param patronID
	 */
    private void setRapidHoldData(editholdpanel p, RecordID patronID)
    {
        // Missing dates are stored as empty strings and become single spaces in the overload
        // below.
        String nna = "";
        String nnb = "";
		Calendar cnnb = p.getNotBeforeDate();
		if (cnnb != null)
			nnb = MilDenseTimestamp.calendarToMilDenseTimestamp(cnnb);
		Calendar cnna = p.getNotAfterDate();
		if (cnna != null)
			nna = MilDenseTimestamp.calendarToMilDenseTimestamp(cnna);
		String pickup = p.getPickupLocation();
        setRapidHoldData(patronID.toString(), pickup, nnb, nna);
    }

    /**
     *
     * @param patron
     * @param pickup
     * @param nnb
     * @param nna
     */
    private void setRapidHoldData(String patron, String pickup, String nnb, String nna)
    {
        // A single space keeps each empty date slot as a separate token, since StringTokenizer
        // skips empty tokens: "123|abc| | " reads back as 123, abc and two blank dates.
        if (nna.length() == 0) nna = " ";
        if (nnb.length() == 0) nnb = " ";
		milcircstates.m_sRapidHoldData = patron + "|" + pickup + "|" +
								nnb + "|" + nna;
    }

	/**
	 *
	 * @param holdType
	 * @return
	 */
	private boolean isPickupHome(int holdType)
	{
		// True only for title-level holds when the pickup_home option is on.
		return (holdType == HOLD_BY_TITLE &&
				EOFactory.getEOBoolean("pickup_home", false));
	}

	/**
	 * Multiple bib holds are allowed so long as no fixed fields
	 * for the region are configured.
	 *
	 * @return
	 */
	public static boolean isMultiBibhold()
	{
		// Fixed at class load by the static block.
		return m_bMultiBibhold;
	}

	/**
	 * Returns true if bib paging is possible.
	 * @return
	 */
	public static boolean isBibpage()
	{
            // Fixed at class load by the static block.
            return m_bBibpage;
        }

	/**
	 *
	 * @param patronID
	 * @param holdType
	 * @return
	 */
	private editholdpanel getRapidHoldData(RecordID patronID, int holdType)
	{
		
		// Rebuilds a prefilled hold panel from "patron|pickup|nnb|nna", optionally followed by a
		// pick-up-by date, and returns null when no data is stored.
		if (milcircstates.m_sRapidHoldData==null)
			return null;

        
		StringTokenizer tokens =
            new StringTokenizer(milcircstates.m_sRapidHoldData, "|");
		if (tokens.countTokens() <= 0)
			return null;

		String patron = (String)tokens.nextElement();
		// Data saved for another patron yields null, and getPlaceHoldInfo then builds a panel with
		// the default pickup instead.
		if (!patron.equals(patronID.toString()))
			return null;

		String pickup = "";
		if (tokens.hasMoreTokens())
			pickup = (String)tokens.nextElement();

		Calendar cnnb = null;
        String nnb = null;
        if (tokens.hasMoreTokens())
			nnb = (String)tokens.nextElement();
        if (nnb != null && nnb != " ")
			cnnb = MilDenseTimestamp.milDenseTimestampToCalendar(nnb);

		Calendar cnna = null;
        String nna = null;
        if (tokens.hasMoreTokens())
			nna = (String)tokens.nextElement();
        if (nna != null && nna != " ")
			cnna = MilDenseTimestamp.milDenseTimestampToCalendar(nna);

		Calendar cdpu = null;
        String dpu = null;
        if (tokens.hasMoreTokens())
			dpu = (String)tokens.nextElement();
        if (dpu != null && dpu != " ")
			cdpu = MilDenseTimestamp.milDenseTimestampToCalendar(dpu);

        // Called even when its answer is not used, because it refreshes m_bHomePickup and the
        // home-pickup-only locations that the panel receives.
        String sHomepickuploc = getDefaultPickup(patronID);
        if (m_bHomePickup)
        {
          pickup = sHomepickuploc;
        }
        

		// The 1 passed here puts the panel in add mode.
		return new editholdpanel(
                pickup, null, cnnb, cnna, cdpu, "", "", holdType, 1 /* add mode */, m_bHomePickup, m_HomePickupOnlyItemLocs);
	}

        /**
         * Creates a 'dialog' to place a hold.
         * Interacts with the patronID record and the holdRecID record.
	 * The patronID record ID is also set.
	 *
	 * Returns null if user hit cancel.
	 *
         * @param mode
         * @param patronID
         * @param maxHolds
         * @return
         */
        private editholdpanel getPlaceHoldInfo(int mode, RecordID patronID, int[] maxHolds)
    {
	// With no HoldField this takes the rapid-hold or default path.
	return getPlaceHoldInfo(mode, patronID, holdRecID, maxHolds, null);
    }

    /**
     * The kind of hold placed on this record: 0 = title (bib), 1 = item, 2 = volume.
     */
    public int getHoldTypeByHoldRecID(RecordID holdRecID)
    {
        // Any record type other than BIB or VOLUME, including ITEM, gives 1.
        RecordType rectype = holdRecID.getRecordType();
        // 0 = title, 1 = item, 2 = volume
        return (rectype == RecordType.BIB) ? HOLD_BY_TITLE :
            ((rectype == RecordType.VOLUME) ? 2 : 1);
    }

    /**
     * True when the last getDefaultPickup found that holds go to the patron's home pickup location.
     */
    public boolean isHomePickup()
    {
        return m_bHomePickup;
    }

    /**
     * The item locations that allow only home pickup, as the last getDefaultPickup read them.
     */
    public List<String> getHomePickupOnlyItemLocs()
    {
        return m_HomePickupOnlyItemLocs;
    }

	private editholdpanel getPlaceHoldInfo(int mode, RecordID patronID,
		RecordID holdRecID, int[] maxHolds, HoldField h)
	{
        // The panel is filled in one of three ways: from a HoldField in a batch, from rapid-hold
        // data, or with the patron's default pickup.
        int holdtype = getHoldTypeByHoldRecID(holdRecID);
    // if the pickup_home option is set, the pickup prompt is hidden
		m_bPickupHome = isPickupHome(holdtype);

        editholdpanel p;
		if (h != null)
		{
			// place holds from a batch of fields
			Calendar placed = Calendar.getInstance();
			// The HoldField dates are seconds, multiplied by 1000L so the product is computed as a
			// long. For example, a placement of "86400" with not-needed-before days "3" gives a
			// not-needed-before date four days after the epoch.
			placed.setTime(new Date(1000L *
									Integer.parseInt(h.getPlacedDate())));
			Calendar nnb = (Calendar)placed.clone();
			nnb.add(Calendar.DATE,
					Integer.parseInt(h.getNotNeededBeforeDays()));
			Calendar nna = Calendar.getInstance();
			nna.setTime(new Date(1000L *
								 Integer.parseInt(h.getNotNeededAfterDate())));
			// Called only to refresh the home-pickup-only locations; the pickup location comes
			// from the HoldField.
			getDefaultPickup(patronID);
                        p = new editholdpanel(
                                h.getPickupLocation(), 
                                placed, 
                                nnb, 
                                nna, 
                                null, 
                                h.getNote(), 
                                h.getLimitLocation(), 
                                holdtype, 
                                1 /* add mode */,
                                false, 
                                m_HomePickupOnlyItemLocs);
		}
        else if (! isRapidHold(mode)
				 || (((p = getRapidHoldData(patronID, holdtype)) == null)))
		{
                // When the pickup prompt is hidden, getDefaultPickup is skipped, and m_bHomePickup
                // keeps the value left by clean or by an earlier call.
                String sDefaultPickup = "     ";
                if (!m_bPickupHome)
                    sDefaultPickup = getDefaultPickup(patronID);
			    p = new editholdpanel(sDefaultPickup, holdtype,
                  1 /* add mode */,
                  m_bHomePickup,
                  m_HomePickupOnlyItemLocs);
            }
            // Common setup for all three paths; the panel needs the patron ID before it can show
            // the patron name line.
            p.setMaxHolds(maxHolds);
            p.setPatronID(patronID);
            p.setPatronNameLine();

		if (m_bPickupHome)
			p.hidePickupPrompt();

		p.setDoubleBuffered(false);
		p.startPanel();

		String sDlgTitle = "";
		switch(holdtype)
		{
			case HOLD_BY_TITLE:
				sDlgTitle = "Place a Title-level Hold";
				break;
			case 1:
				sDlgTitle = "Place an Item-level Hold";
				break;
			case 2:
				sDlgTitle = "Place a Volume-level Hold";
				break;
			default:
				break;
		}

		// create inner class for date validation
		milmsgbox mb = new EditHoldPanelDialog(sDlgTitle);
        
		mb.addObjElement(p);
		mb.addOptButton("&OK");
		mb.addOptButton("&Cancel");
		Frame f;
		if (parent != null)
    {
			f = parent.getTopLevelFrame();
    }
		else
    {
			f = new Frame();
    }
    
        // Index 0 is OK; cancel or a closed dialog returns null.
        Integer result = (Integer) mb.showDialog(f);
        if (result.intValue() == 0)
        {
            // ok
            return p;
        }
        return null;
    }
    /**
     * Check the limit location against the item locations.
     *
     * Make sure that at least one item has the location.
     *
     * If no limit just return true.
     *
     * @param sLimitLoc
     *
     * @return
     */
    boolean isLimitValid(String sLimitLoc)
    {
        
        // A null or empty limit, or no known item locations, needs no check.
        if (m_vItemLocs == null || sLimitLoc == null || sLimitLoc.length() == 0)
            return true;


        for (int i = 0; i < m_vItemLocs.size(); i++)
        {
            // Matches on trimmed values, so "ab " equals "ab".
            if (((String)m_vItemLocs.elementAt(i)).trim().equals(sLimitLoc.trim()))
                return true;
        }
        // With no matching item the user confirms the chosen location; a message is added only for
        // BIB and VOLUME records.
        milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        if (holdRecID.getRecordType() == RecordType.BIB)
            mb.addMessage(m_String.format(
                "There is no item for this title with the location %0.  Do you want to use the location you selected?",
                sLimitLoc.trim()));
        else if (holdRecID.getRecordType() == RecordType.VOLUME)
            mb.addMessage(m_String.format(
                "There is no item for this volume with the location %0.  Do you want to use the location you selected?",
                sLimitLoc.trim()));
        Object response = mb.showDialog(AppContext.getAppContext().getMainPanel());
        // Only YES keeps the chosen location; any other answer fails the check and the hold dialog
        // stays open.
        return (response == milmsgbox.YES_INT);
    }

    /**
     * Deletes a hold on this record which has not yet been satisfied.
     * @param sDatePlaced  the date the hold was placed
     * @param messages
     * @return the protocol response
     */
    public Hashtable deleteHold(String sDatePlaced, Vector messages)
    {
		return milstdprotocol.cancelHold(
			holdRecID.toString(), sDatePlaced, messages);
	}

    /**
     * Deletes a patron's hold on this record which has not yet been satisfied.
     * @param patron the patron
     * @param sDatePlaced  the date the hold was placed
     * @param sRerequest
     * @param messages
     * @param bTitleHoldsMode - true if this is a title request
     * @return the protocol response
     */
    public Hashtable deleteHold(String patron, String sDatePlaced, String sRerequest, Vector messages, boolean bTitleHoldsMode)
    {
		// The last argument is true when the held record is outside the current scope.
		return milstdprotocol.cancelHold(
          holdRecID.toString(),
          patron,
          sDatePlaced,
          sRerequest,
          messages,
          bTitleHoldsMode,
          !holdRecID.isWithinScope());
	}

    public int  changeOrder(iiipanel parent, int rows, int nOld)
    {
        // Lets the user pick a new queue position from 1 to rows. It returns the new position only
        // when the server answers "ok", and -1 on cancel, on an unchanged position or on any other
        // reply.
        milmsgbox msgbox = new milmsgbox("Change Hold Priority", milmsgbox.PLAIN_DIALOG);
        JPanel p = new JPanel();
        p.setDoubleBuffered(false);
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("New Priority")));
        JComboBox choice = new SierraJComboBox();
       
        for (int i = 0; i < rows; i++)
        {
            // Entries are padded with spaces, which are trimmed before parsing: with rows 4 and
            // nOld 2, choices "1" to "4" are offered, "2" is preselected, and choosing "3" sends a
            // change from 2 to 3 and returns 3.
            choice.addItem(new Integer(i+1).toString()+"      ");
            if (nOld == i + 1)
            {
                choice.setSelectedIndex(i);
            }
        }
        p.add(choice);
        
        msgbox.addObjElement(p);
       
        msgbox.addOptButton("&OK");
        msgbox.addOptButton("&Cancel");
    
        Object value = msgbox.showDialog(parent);
        int nRetVal = ((Integer) value).intValue();
        if (nRetVal == 0)
        {
            int nNew = 0;
            try{
                // strip the padding spaces added to the items
                String sNew = (String)choice.getSelectedItem();
                Integer iNew = new Integer(sNew.trim()); // make it an int
                nNew = iNew.intValue() ;
            }catch (java.lang.NumberFormatException e)
            {
                
            }
            if (nOld != nNew)
            {
                Hashtable ht = milstdprotocol.changeHoldOrder(holdRecID.toString(), nOld, nNew);
                if (ht != null)
                {
                    String sStatus = (String)ht.get("status");
                    if (sStatus != null && sStatus.equals("ok"))
                        return nNew;
                }
            }
        }
        return -1;
    }

    /**
     * Handle user edits to 2 or more holds.  Return ACTION_NOT_MODIFIED if user doesn't want to batch modify.
     * Otherwise, modifyHold should be called for each hold to be modified.
     */
    public int editHoldChanges(Component parent, HoldChanges holdChanges, boolean singleHoldType)
    {
        // When batch modify is off, no dialog is shown and the caller goes on to modify the holds
        // one at a time.
        if (m_bBatchModify)
        {
        milmsgbox dialog = new milmsgbox("Modify Hold", milmsgbox.PLAIN_DIALOG);
        dialog.addObjElement(new JLabel(m_String.getString("How do you want to modify the selected holds?")));
        dialog.addOptButton("Batch Modify");
        dialog.addOptButton("Individually Modify");
        dialog.setResizable(false);
        // Any button on the first dialog reloads the page.
        dialog.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AppContext.reloadPage();
                }
            });

        Integer value = (Integer)dialog.showDialog(parent);
        // 0 is Batch Modify and -1 is cancel; Individually Modify falls through to
        // ACTION_NOT_MODIFIED, so the caller calls modifyHold for each hold.
        if (value.intValue() == 0)
            {
                // calculate hide_pickup_location_field
                boolean hidePickupLocation = false;
                // The pickup field is hidden only when all selected holds share one type, the
                // record is a bib and pickup_home is on.
                if (singleHoldType)
                    hidePickupLocation = holdRecID.getRecordType() == RecordType.BIB
                        && EOFactory.getEOBoolean("pickup_home", false);
                // batch modify
                final ChangeHoldFieldsPanel changesPanel = holdChanges.makeChangesPanel(hidePickupLocation);
                JPanel dialogPanel = new JPanel();
                dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.PAGE_AXIS));
                dialogPanel.add(changesPanel);

                // On OK, a validation error from the changes panel is shown and the dialog stays
                // open; any other button closes it as usual.
                dialog = new milmsgbox("Batch Modify Holds", milmsgbox.PLAIN_DIALOG)
                    {
                            public void actionPerformed(ActionEvent e)
                            {
                                if (e.getActionCommand().equals("OK"))
                                {
                                    String validationError = changesPanel.getValidationError();
                                    if (validationError!=null)
                                    {
                                        milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
                                        dlg.addMessage(m_String.getString(validationError));
                                        dlg.showDialog(changesPanel.getTopLevelFrame());
                                    }
                                    else
                                    {
                                            super.actionPerformed(e);
                                    }
                                }
                                else
                                {
                                    super.actionPerformed(e);
                                }
                            }
                    };
                dialog.addObjElement(dialogPanel);
                dialog.addOptButton("&OK");
                dialog.addOptButton("&Cancel");
                dialog.setResizable(false);
                value = (Integer)dialog.showDialog(parent);
                if (value.intValue() == 0)
                {
                    // Copies the entered values into holdChanges, which later modifyHold calls
                    // merge into each hold.
                    holdChanges.saveHoldChanges(changesPanel);
                    return ACTION_DONE;
                }
                return ACTION_CANCEL;
            }
        else if (value.intValue() == -1)
            return ACTION_CANCEL;
        }
        return ACTION_NOT_MODIFIED;
    }

        /**
	 * Modifies a hold on this record.
     * Displays a modify dialog box unless holdChanges is given.
	 *
	 * If holdChanges is not null, then this modifyHold call will not display dialog boxes.
	 * It will be used as part of a Batch Modify change request.  The method getErrorMessage()
	 * can be used to get information about errors (failure to modify or invalid dates)
	 * @param parent
	 * @param patron the patron
	 * @param holdPlacedDate is the date the hold was placed in MilDense format
	 * @param nnb is the not needed before date in MilDense format
	 * @param nna is the not needed after date in MilDense format
	 * @param limloc is the limited location
	 * @param note is the user note
	 * @param holdChanges can be null if only 1 record is modified
	 * @param multiple should be true if this modifyHold is being called multiple times
	 * @param bTitleHoldsMode - true if this is a title request
	 *
	 * @return ACTION_DONE, ACTION_CANCEL, ACTION_FAILED or ACTION_NOT_MODIFIED
	 */
	public int modifyHold(iiipanel parent,
                              String patron,
                              String pickup,
                              String holdPlacedDate,
                              String nnb, String nna, String limloc,
                              String note,
                              HoldChanges holdChanges,
                              boolean multiple,
                              boolean bTitleHoldsMode,
                              boolean firstInList,
                              boolean lastInList)
	{
        // Passes no pick-up-by date.
        return modifyHold(parent, patron, pickup, holdPlacedDate, nnb, nna, null, limloc, note, holdChanges, multiple, bTitleHoldsMode, firstInList, lastInList);
    }

	public int modifyHold(iiipanel parent,
                              String patron,
                              String pickup,
                              String holdPlacedDate,
                              String nnb, String nna, String pud, String limloc,
                              String note,
                              HoldChanges holdChanges,
                              boolean multiple,
                              boolean firstInList,
                              boolean lastInList)
	{
        // Passes false for title-holds mode.
        return modifyHold(parent, patron, pickup, holdPlacedDate, nnb, nna, pud, limloc, note, holdChanges, multiple, false, firstInList, lastInList);
    }

	public int modifyHold(iiipanel parent,
                              String patron,
                              String pickup,
                              String holdPlacedDate,
                              String nnb,
                              String nna,
                              String pud,
                              String limloc,
                              String note,
                              HoldChanges holdChanges,
                              boolean multiple,
                              boolean bTitleHoldsMode,
                              boolean firstInList,
                              boolean lastInList)
	{
		boolean skipDialogs = false;
		Calendar calHoldPlacedDate = null;
		// The placement date is parsed only for a single modification; otherwise it stays null,
		// and the 180-day limit for not-wanted-before counts from today.
		if (multiple == false) {
			if ((holdPlacedDate != null) && (holdPlacedDate.length()>0)) {
				calHoldPlacedDate = MilDenseTimestamp.milDenseTimestampToCalendar(holdPlacedDate);
			}
		}
        // Cleared first, so after this call m_sErrMsg holds only messages from this call.
        m_sErrMsg = null;

		// Individual path: the user edits this one hold in a dialog. The result fields are
		// cleared, and the pick-up-by date starts as the current one so that it survives when it
		// is not edited.
		if (holdChanges == null)
		{
			m_sPickup = null;
			m_sNnb = null;
			m_sNna = null;
            m_sPickUpDate = pud;
			m_sLimLoc = null;
			m_sNote = null;
            m_bApplyToAll = false;
			// Only ITEM records get item type 1; VOLUME records are shown here with the title
			// type.
			int holdtype = HOLD_BY_TITLE;
			if (holdRecID.getRecordType() == RecordType.ITEM)
			{
				holdtype = 1; // item
			}
			Calendar calnnb = null;
			if ((nnb != null)&&(nnb.length()>0)) {
			 calnnb = MilDenseTimestamp.milDenseTimestampToCalendar(nnb);
			}
			Calendar calnna = null;
			if ((nna != null)&&(nna.length()>0)) {
			 calnna = MilDenseTimestamp.milDenseTimestampToCalendar(nna);
		}
			Calendar calpud = null;
			if ((pud != null)&&(pud.length()>0)) {
			 calpud = MilDenseTimestamp.milDenseTimestampToCalendar(pud);
		}
        // Refreshes the home-pickup-only locations that the panel receives.
        getDefaultPickup(RecordID.Utils.createID(null, patron));
			editholdpanel p = new editholdpanel(pickup, calHoldPlacedDate, calnnb, calnna, calpud,
                    note, limloc, holdtype, 0 /* edit mode */,
                                            false, m_HomePickupOnlyItemLocs);

			m_bPickupHome = isPickupHome(holdtype);
			if ( m_bPickupHome )
				p.hidePickupPrompt();
			p.setDoubleBuffered(false);
			p.startPanel();

			// Every button reloads the page. On OK the dialog closes only when checkDateValidity
			// passes for the panel, while toggling the checkbox leaves it open.
			milmsgbox d = new milmsgbox("Individually Modify Holds", milmsgbox.PLAIN_DIALOG)
                {
                        public void actionPerformed(ActionEvent e)
                        {
                            AppContext.reloadPage();
                            if (e.getActionCommand().equals("OK"))
                            {
					  for (Enumeration objs = objElements.elements(); objs.hasMoreElements();)
					  {
						Object obj = objs.nextElement();
						if (obj instanceof JPanel)
						{
							JPanel wrapperPanel = (JPanel) obj;
							// The panel is the wrapper's first component because it is added
							// before the separator.
							editholdpanel ehp = (editholdpanel) wrapperPanel.getComponent(0);
							if (checkDateValidity(ehp))
							{	
								super.actionPerformed(e);
                                    }
							// Only the first JPanel element is checked.
							break;
                                    }
                                    }
                            }
                            else if (e.getActionCommand().equals("applyToAll"))
                            {
                                // checkbox toggles do not close the dialog
                            }
                            else
                            {
                                super.actionPerformed(e);
					}     

				}
			};

            JPanel dialogPanel = new JPanel();
            dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.PAGE_AXIS));
            dialogPanel.add(p);
            dialogPanel.add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL));
            d.addObjElement(dialogPanel);
            // The checkbox is kept hidden with zero size, so m_bApplyToAll reads back the value
            // that was reset to false above.
            String checkboxText = "Apply to remaining";
            if (firstInList)
                checkboxText = "Apply to all";
            JCheckBox applyToAllCheckBox =
                d.addOptCheckBox(checkboxText, "applyToAll", m_bApplyToAll);
            applyToAllCheckBox.setVisible(false);
            applyToAllCheckBox.setPreferredSize(new Dimension(0,0));

			d.addOptButton("&OK");
			d.addOptButton("&Cancel");

                d.setResizable( false);

			Integer value = (Integer) d.showDialog(parent);
			// Only a result of 1 continues; every other value returns ACTION_CANCEL.
			if (value.intValue() != 1)
			{
				return ACTION_CANCEL;
            }
                m_bApplyToAll = applyToAllCheckBox.isSelected();
			boolean dataModified = false;
			// The edited values are copied only when the panel reports a change; a cleared date is
			// stored as "".
			if (p.modifyPickupLocation() || p.modifyNotBeforeDate() ||
			    p.modifyNotAfterDate() || p.modifyHoldNote() ||
			    p.extendPickUpDate() || p.modifyLimitLocation())
			{
				dataModified = true;
				m_sPickup = p.getPickupLocation();
				Calendar calNnb = p.getNotBeforeDate();
				if (calNnb != null)
				{
					m_sNnb = MilDenseTimestamp.calendarToMilDenseTimestamp(calNnb);
				}
				else
					m_sNnb = "";
				Calendar calNna = p.getNotAfterDate();
				if (calNna != null)
				{
					m_sNna = MilDenseTimestamp.calendarToMilDenseTimestamp(calNna);
				}
				else
					m_sNna = "";
				Calendar calPud = p.getPickUpDate();
				if (calPud != null)
				{
					m_sPickUpDate = datefield.calendarToMilDenseTime(calPud);
				}
				else
					m_sPickUpDate = "";
				m_sNote = p.getHoldNote();
				try
				{
					// "No limit" or a blank limit becomes ""; if the panel has no limit field the
					// limit is also "".
					m_sLimLoc = replaceNoLimitLocation(p.getLimitLocation());
				}
				catch (NoSuchFieldException e)
				{
					m_sLimLoc = "";
				}
			}
			// Nothing edited means no server call; a warning is shown and m_sErrMsg is set.
			if (dataModified == false)
			{
				d = new milmsgbox(milmsgbox.WARNING_DIALOG);
				d.addMessage(m_String.getString("None of the hold information was edited."));
				d.addMessage(m_String.getString("The hold will not be modified."));
				d.showDialog(parent);
				m_sErrMsg = "No change requested.";
                    return ACTION_NOT_MODIFIED;
			}

		}
		else
		{
			// Batch path: values come from holdChanges and no dialogs are shown.
			skipDialogs = true;
			// Don't allow null changes or errors in modification dates inconsistent with today's date
                if (holdChanges.hasChanges(
                                           pickup, nnb, nna, pud, limloc, note) == false)
			{
				m_sErrMsg = "No change requested.";
				return ACTION_NOT_MODIFIED;
			}
			// A not-wanted-before date earlier than the batch's current date is dropped to "".
			// This only matters when the batch does not override it, since an override takes
			// precedence in the merge below.
			Calendar calnnb = null;
			if ((nnb != null)&&(nnb.length()>0)) {
				calnnb = MilDenseTimestamp.milDenseTimestampToCalendar(nnb);
				Calendar currentDate = holdChanges.getCurrentDate();
				if (calnnb!=null && (datefield.compareCalendars(calnnb, currentDate) < 0))
					nnb = "";
			}
			// Each value is the batch override when one was set, otherwise the hold's own value.
			m_sPickup = holdChanges.getPickup(pickup);
                m_sNnb = holdChanges.getNnb(nnb);
                m_sNna = holdChanges.getNna(nna);
                m_sPickUpDate = holdChanges.getPud(pud);
                m_sLimLoc = holdChanges.getLimloc(limloc);
                m_sNote = holdChanges.getNote(note);

                // A date counts as changed when the batch sets an override for it, because
                // getNnb(null) and getNna(null) return null only when there is none.
                String validationError = getDateValidityError(
                    m_sNnb,
                    m_sNna,
                    m_sPickUpDate,
                    calHoldPlacedDate,
                    holdChanges.getNnb(null) != null,
                    holdChanges.getNna(null) != null);
                // null means OK
                if (validationError != null) {
                    m_sErrMsg = validationError;
                    return ACTION_FAILED;
                }
		}
		
        // A pick-up-by date can be set only on a hold that already has one: a blank original with
        // a non-blank new value fails.
        if (((pud == null)||(pud.equals("")))&&(m_sPickUpDate!=null)&&!(m_sPickUpDate.equals("")))
		{
			m_sErrMsg = "Cannot extend pickup date.";
			if (!skipDialogs) {
				milmsgbox d = new milmsgbox(milmsgbox.WARNING_DIALOG);
				d.addMessage(m_String.getString(m_sErrMsg));
				d.addMessage(m_String.getString("The hold will not be modified."));
				d.showDialog(parent);
			}
			return ACTION_FAILED;
		}
		
		// skipDialogs is passed on for batch changes.
		Hashtable ht = milstdprotocol.modifyHold(
				holdRecID.toString(), patron, m_sPickup,
        holdPlacedDate,
				m_sNnb, m_sNna, m_sPickUpDate,
				replaceNoLimitLocation(m_sLimLoc),
        m_sNote,
        bTitleHoldsMode,
        !holdRecID.isWithinScope(),
        skipDialogs);
		// Comparing with "ok".equals also handles a reply with no status.
		if ((ht != null) && "ok".equals(ht.get("status")) )
		{
				return ACTION_DONE;
		}
		// The server message, or null when there was no reply, is read back through
		// getErrorMessage.
		m_sErrMsg = (ht != null) ? (String) ht.get("message") : null;

		return ACTION_FAILED;
	}

    /**
     * These getters return the values computed by the last modifyHold; they stay null after clean
     * until modifyHold sets them.
     */
    public String getPickup()
    {
        return m_sPickup;
    }

    public String getNotNeededBeforeDate()
    {
        return m_sNnb;
    }

    public String getNotNeededAfterDate()
    {
        return m_sNna;
    }

    public String getPickUpDate()
    {
        return m_sPickUpDate;
    }
    public String getLimitLocation()
    {
        return m_sLimLoc;
    }
    public String replaceNoLimitLocation(String loc)
    {
          // Null stays null. Exactly "No limit" or a blank string becomes "", and any other value
          // is returned untrimmed, so " ab " stays " ab ".
          if (loc == null)
              return loc;
          if ((loc.compareTo("No limit") == 0)||(loc.trim().length() == 0))
       {
            return "";
       }
        return loc;
    }

    public String getHoldNote()
    {
        return m_sNote;
    }

    public String getErrorMessage()
    {
        return m_sErrMsg;
    }

    public boolean getApplyToAll()
    {
        return m_bApplyToAll;
    }
    /**
     * Builds a dialog from which the user chooses a hold target.  The relevant holds are transferred to this selected target.
     * Accepts a list of holds that can be the receiving target of a transfer.
     * Returns null if user hits Cancel.
     *
     * After call, use RecordUtils.freeRecord(returnCode), where returnCode=transferHolds(...)
     */
    public WorkRec transferHolds(iiipanel parent, int nHoldCnt, LinkedList<RecordID> ids, List<String> holds)
        {
                int nIndex;
                int selectedIndex = 0;
		int nRetVal = 0;
		milmsgbox msgbox = new milmsgbox("Transfer Holds", milmsgbox.PLAIN_DIALOG);
		JPanel p = new JPanel();
		p.setDoubleBuffered(false);
		// The border reads "1 Hold" or "n Holds", followed by the source record's name.
		if (nHoldCnt == 1)
		{
			p.setBorder(BorderFactory.createTitledBorder(m_String.format("Transfer 1 Hold From %0 To", holdRecID.getName())));
		}
		else
		{
			p.setBorder(BorderFactory.createTitledBorder(m_String.format("Transfer %0 Holds From %1 To", new Integer(nHoldCnt), holdRecID.getName())));
		}

		JComboBox combolinks = new SierraJComboBox();
		// The names are padded with spaces. The list must not be empty, since
		// JComboBox.setSelectedIndex(0) throws IllegalArgumentException on an empty box.
		int choiceCnt = ids.size();
                for (nIndex = 0; nIndex < choiceCnt; nIndex++)
                {
			combolinks.addItem(ids.get(nIndex).getName()+"     ");
                }
		combolinks.setSelectedIndex(0);
		p.add(combolinks);
		msgbox.addObjElement(p);

		msgbox.addOptButton("&OK");
                msgbox.addOptButton("&Cancel");

                Object value = msgbox.showDialog(parent);
		nRetVal = ((Integer) value).intValue();
		if (nRetVal == 0)
		{
			selectedIndex = combolinks.getSelectedIndex();
                }

                WorkRec destRecord = null;
                if (nRetVal == 0)
                {
                    // The destination is opened for writing and marked busy before the transfer,
                    // and the caller frees it after use as the javadoc says.
                    destRecord = WorkRec.getRecord(this, ids.get(selectedIndex), WorkRec.Op.WRITE);
                    destRecord.busy();
                    Hashtable ht = milstdprotocol.transferHolds(
                        holdRecID.toString(),
                        destRecord.getRecordID().toString(),
                        holds);
                    if (ht != null)
                    {
                        String sStatus = (String)ht.get("status");
                        if (sStatus != null)
                    {
                            // Any reply with a status sets m_sErrMsg from its message. Only an
                            // "error" status frees the record and returns null; any other status
                            // returns the open record.
                            m_sErrMsg = (String)ht.get("message");
                            if (sStatus.equals("error"))
                            {
                                RecordUtils.freeRecord(destRecord);
                                destRecord.close();
                                destRecord = null;
                    }
                    }
                        else
                    {
                        // A reply without a status, or no reply at all, also frees and closes the
                        // destination and returns null.
                        RecordUtils.freeRecord(destRecord);
                            destRecord.close();
                            destRecord = null;
                        }
                        }
                    else
                    {
                        if (destRecord instanceof BibRecord)
                        {
                            FieldSpecFactory.getVar("8");
                        }
                        RecordUtils.freeRecord(destRecord);
                        destRecord.close();
                        destRecord = null;
                        }
                }
                return destRecord;
            }

        public WorkRec transferHolds(iiipanel parent, int nHoldCnt, LinkedList<RecordID> ids)
        {
            return transferHolds(parent, nHoldCnt, ids, null);
        }

    /**
     * Place a hold on this record.
     * @param patronID
     * @param bibID
     * @return
     */
    public Hashtable placeBibHold(RecordID patronID, RecordID bibID)
    {
		// Places one hold with the patron's default pickup, no dates, a blank limit and a note
		// with the current user's initials; unlike doPlaceHold it leaves m_hData untouched.
		String number = "1";
		String pickup = getDefaultPickup(patronID);
		String limit = "     ";
		String note = new String(
			m_String.getString("Placed by Acquisitions Initials ") +
			((user.getCurrentUser())).getInitials());

		return milstdprotocol.placeHold(
                    bibID.toString(),
                    pickup, "", "",
                    limit, note,
                    patronID.toString(),  number, "", "", true);
	}

        /**
     * Place a hold on this record.  Uses data in p.
         * @param p a fully initialized hold panel
     * @param patronID
     * @return true on success
         */
	private boolean doPlaceHold(editholdpanel p, RecordID patronID)
    {
			// A null patron fails before anything is sent.
			if (patronID == null)
				return false;

			String number = p.getHoldNumber();
			String pickup = p.getPickupLocation();
			Calendar cnnb = p.getNotBeforeDate();
			Calendar cnna = p.getNotAfterDate();
			String note = p.getHoldNote();
			String limit = "     ";
            String autoSelect = "";
            if (p.getAutoSelectRecID() != null)
                autoSelect = p.getAutoSelectRecID().toString();
            String selectedLocations = p.getSelectedLocations();

			// The five-space default stays when the panel has no limit field, and a null limit is
			// put back to that default.
			try
			{
				limit = replaceNoLimitLocation(p.getLimitLocation());
			}catch (NoSuchFieldException e){}
			if (limit == null)
				limit = "     ";

			// Special limit field if the pickup_home option is true
			// needs to be set so we don't get no pick up location error.
			if (m_bPickupHome)
				if (limit.length() > 0)
					pickup = limit;
				else
					pickup = "     ";
			String snnb = MilDenseTimestamp.calendarToMilDenseTimestamp(cnnb);
			String snna = MilDenseTimestamp.calendarToMilDenseTimestamp(cnna);


			// The title-hold flag comes from the hold mode, not from the record type, and the last
			// argument is true for records outside the current scope.
			Hashtable ht = milstdprotocol.placeHold(
					holdRecID.toString(),
					pickup, snnb, snna,
					limit, note,
          patronID.toString(),
          number,
                selectedLocations,
                autoSelect,
                nHoldMode == HOLD_BY_TITLE,
          !holdRecID.isWithinScope());

			if (ht != null)
			{
				String sStatus = (String) ht.get("status");
				if (sStatus != null && sStatus.equals("ok"))
				{
					// On success the reply and the held record ID are kept; with no recid_held the
					// last held record becomes null.
					m_hData = ht;
                    String heldRecID = (String)ht.get("recid_held");
                    if (heldRecID == null)
                        m_LastHeldRecID = null;
                    else
                        m_LastHeldRecID = RecordID.getRecordID(heldRecID);
                            return true;
				}
			}
			return false;
		}

        private RecordID m_LastHeldRecID = null;
        public RecordID getLastHeldRecordID()
        {
            return m_LastHeldRecID;
        }

	public Hashtable getAddHoldHashValue()
	{
		return m_hData;
	}

    String getDefaultPickup(RecordID patronID)
    {
        // Reset on every call, so any reply other than "ok" leaves home pickup off and returns
        // null, while the earlier home-pickup-only locations stay as they were.
        m_bHomePickup = false;
        Hashtable ht = milstdprotocol.getDefaultPickup(patronID.toString(), holdRecID.toString());
        if (ht != null)
        {
            String sStatus = (String) ht.get("status");
            if (sStatus != null && sStatus.equals("ok"))
            {
                // Boolean.valueOf is true only for "true", in any case, so a missing homepickup
                // field counts as false.
                m_bHomePickup = Boolean.valueOf(((String)ht.get("homepickup"))).booleanValue();
                m_HomePickupOnlyItemLocs = null;
                if (m_bHomePickup)
                {
                    m_HomePickupOnlyItemLocs = (List)ht.get("bib_or_vol_homepickupLocs");
                }
                return  (String)ht.get("location");
            }
        }

        return null;
    }

    public void recordAction(recordevent e)
    {
        // Hiding the modal dialog lets the blocked show call in addHold return once this handler
        // finishes.
        m_PatronBrowseDlg.setVisible(false);
        switch (e.getID())
        {
            case recordevent.SUBMIT:    // patron record opened
            {
                int[] maxHolds = getMaxHolds(this.parent,  e.getRecordID().toString());
                // Either limit below 1 cancels: limits {0, 5} give ACTION_CANCEL without opening
                // the hold dialog.
                if (maxHolds[0]<1 || maxHolds[1]<1)
                {
                    // Max holds is 0.
                    m_nPlaceHoldResult = ACTION_CANCEL;
                    return;
    }
                // The record's item locations are loaded so that isLimitValid can check a chosen
                // limit location.
                List l = milstdprotocol.getItemLocations(holdRecID.toString());
                m_vItemLocs = new Vector(l);
                // patron id in hand bypass dialog asking for patron
				m_nPlaceHoldResult = addHold(this.parent, nHoldMode, e.getRecordID(), maxHolds, null, m_vItemLocs);
				break;
            }
            case recordevent.QUIT:    // patron search cancelled
            {
                m_nPlaceHoldResult = ACTION_CANCEL;
                break;
            }
            default :
                break;
        }
    }

    /**
     * Holds data from an initial entry and a subsequent override.
     * If an override is null, the original data is used instead.
     */
    public static class HoldChanges
    {
        /**
         * A null field means no override, so the hold keeps its own value for that field.
         */
        private String pickup;
        private String nnb;
        private String nna;
        private String pud;
        private String limloc;
        private String note;
        private Calendar currentDate;

        public HoldChanges(String pickup, String nnb, String nna,
                                        String pud, String limloc, String note)
        {
            this.pickup = pickup;
            this.nnb = nnb;
            this.nna = nna;
            this.pud = pud;
            this.limloc = limloc;
            this.note = note;
            // Today is fixed from the server when the batch is created and is used to drop past
            // not-wanted-before dates.
            currentDate = datefield.getDateFromServer();
        }

        public ChangeHoldFieldsPanel makeChangesPanel(boolean hidePickupLocation)
        {
            // Builds a new panel each time, passing null instead of this object's values.
            return new ChangeHoldFieldsPanel(null, hidePickupLocation);
        }

        public void saveHoldChanges(ChangeHoldFieldsPanel changesPanel)
        {
            // All six fields are replaced, so any field the panel returns as null becomes no
            // override.
            limloc = changesPanel.getLimloc();
            nna = changesPanel.getNna();
            nnb = changesPanel.getNnb();
            note = changesPanel.getNote();
            pickup = changesPanel.getPickup();
            pud = changesPanel.getPud();
        }

        @Override
        public String toString()
        {
            return String.format("limloc=%s\nnna=%s\nnnb=%s\nnote=%s\npickup=%s\npud=%s\n",
                                            limloc, nna, nnb, note, pickup, pud);
        }

        /**
         * If pickup is null, return defaultValue.
         * @param defaultValue
         * @return
         */
        public String getPickup(String defaultValue)
        {
            if (pickup == null)
                return defaultValue;
            return pickup;
        }
        public String getNnb(String defaultValue)
        {
            if (nnb == null)
                return defaultValue;
            return nnb;
        }
        public String getNna(String defaultValue)
        {
            if (nna == null)
                return defaultValue;
            return nna;
        }
        public String getPud(String defaultValue)
        {
            if (pud == null)
                return defaultValue;
            return pud;
        }
        public String getLimloc(String defaultValue)
        {
            if (limloc == null)
                return defaultValue;
            return limloc;
        }
        public String getNote(String defaultValue)
        {
            if (note == null)
                return defaultValue;
            return note;
        }

        /**
         * True as soon as any override differs from the hold's value after trimming. With no
         * original value, only a non-blank override counts: pickup "ab" against original " ab " is
         * no change, and note "x" against a null original is a change.
         */
        public boolean hasChanges(String origPickup,
                               String origNnb,
                               String origNna,
                               String origPud,
                               String origLimloc,
                               String origNote)
        {
            if (pickup != null)
            {
                if (origPickup != null && !origPickup.trim().equals(pickup.trim()))
                    return true;
                if (origPickup == null && pickup.trim().length() > 0)
                    return true;
            }
            if (nnb != null)
            {
                if (origNnb != null && !origNnb.trim().equals(nnb.trim()))
                    return true;
                if (origNnb == null && nnb.trim().length() > 0)
                    return true;
            }
            if (nna != null)
            {
                if (origNna != null && !origNna.trim().equals(nna.trim()))
                    return true;
                if (origNna == null && nna.trim().length() > 0)
                    return true;
            }
            if (pud != null)
            {
                if (origPud != null && !origPud.trim().equals(pud.trim()))
                    return true;
                if (origPud == null && pud.trim().length() > 0)
                    return true;
            }
            if (limloc != null)
            {
                if (origLimloc != null && !origLimloc.trim().equals(limloc.trim()))
                    return true;
                if (origLimloc == null && limloc.trim().length() > 0)
                    return true;
            }
            if (note != null)
            {
                if (origNote != null && !origNote.trim().equals(note.trim()))
                    return true;
                if (origNote == null && note.trim().length() > 0)
                    return true;
            }
            return false;
        }

        public Calendar getCurrentDate()
        {
            return currentDate;
        }
    }

    /**
     * Hold entry dialog whose OK runs the outer instance's checks before closing; it reads
     * holdRecID and m_vItemLocs from that instance.
     */
    private class EditHoldPanelDialog extends milmsgbox
    {
        public EditHoldPanelDialog(String title)
        {
            super(title, 5);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            String actionCmd = e.getActionCommand();
            // OK is recognised with or without the mnemonic marker; any other button goes straight
            // to the normal handling.
            boolean gotOK = actionCmd.equals(m_String.getString("OK"));
            gotOK = gotOK || actionCmd.equals(m_String.getString("&OK"));
            if (!gotOK)
            {
                super.actionPerformed(e);
                return;
            }

            // Only the first hold panel in the dialog is checked.
            for (Object obj : objElements)
            {
                if (!(obj instanceof editholdpanel))
                    continue;
                editholdpanel ehp = (editholdpanel) obj;
                String sLimLoc;
                try
                {
                    sLimLoc = replaceNoLimitLocation(ehp.getLimitLocation());
                }
                catch (NoSuchFieldException nsfe)
                {
                    sLimLoc = "";
                }
                // The checks short-circuit, so after the first failure no further warnings appear;
                // the hold count is checked only when the panel asks for the multi-bib check.
                if (isLimitValid(sLimLoc) && checkDateValidity(ehp) && checkPickupLocationValidity(ehp)
                    && (!ehp.checkMultiBibhold()||checkMaxHolds(ehp)))
                {
                    // With all checks passed, the dialog closes at once unless bib paging is on
                    // for a non-item record with no limit location and items that can be paged; in
                    // that case it closes only if the user does not cancel the paging choice.
                    if (!isBibpage())
                    {
                        // Bib paging is not active.
                        super.actionPerformed(e);
                    }
                    else if (holdRecID.getRecordType() == RecordType.ITEM)
                    {
                        // Item-level holds are not paged.
                        super.actionPerformed(e);
                    }
                    else if (sLimLoc != null && sLimLoc.length() > 0)
                    {
                        // User has already selected the limit locations.
                        super.actionPerformed(e);
                    }
                    else if (! checkAvailableItems(ehp.getPatronID(), ehp.getPickupLocation()))
                    {
                        // Nothing can be paged.
                        super.actionPerformed(e);
                    }
                    else
                    {
                        // Choose the paging location
                        if (choosePagingOption(ehp))
                        {
                            super.actionPerformed(e);
                        }
                    }
                }
                break;
            }
        }
    }
}
