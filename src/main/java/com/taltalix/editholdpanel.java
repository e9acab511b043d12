/*
 * Builds the Swing form for adding or modifying a hold. It covers the pickup location, limit
 * location, not-wanted-before and not-wanted-after dates, a hold note, a pick-up-by date and, for
 * multi-bib holds, a hold count. The constructor only stores the hold's original values, and
 * pack() builds the components once through buildQuestionsPanel. The pickup field is either a
 * LocationEditor or a combobox filled from the holdshelf map fetched when the panel is created.
 * Callers then read the getters and the modify* methods, which compare the current field contents
 * against the stored originals, so pack() has to run before any method that reads a field.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel instance that holds one hold's original values alongside the editing components built from
 * them.
 */
class editholdpanel extends iiipanel
{
    public static milstring m_String = milstring.getInstance();

    // fields are pickup location, limit location
    // bib level, volume level and item level holds.

    public static final int BIB_LEVEL_HOLD = 0;
    /**
     * BIB_LEVEL_HOLD and ITEM_LEVEL_HOLD also serve as the two indexes of m_MaxHolds.
     */
    public static final int ITEM_LEVEL_HOLD = 1;
    public static final int VOLUME_LEVEL_HOLD = 2;
    /**
     * MODIFY_MODE adds the pick-up-by row and enables the fields after building; ADD_MODE allows
     * the hold count field and the default not-wanted-after date.
     */
    public static final int MODIFY_MODE = 0;
    public static final int ADD_MODE = 1;

    // contains pre-allocated dates for screen.
    private Calendar m_NotBeforeCal = null;
    private Calendar m_NotAfterCal = null;
    private Calendar m_PickUpDateCal = null;
    private Calendar m_HoldPlacedCal = null;
    private String m_sDefaultPickupLocation = null;
    private String m_sHoldNote = null;
    private String m_sLimitLocation = null;
    private int m_nHoldLevel = BIB_LEVEL_HOLD;
    private int m_nMode  = ADD_MODE;
    /**
     * Two slots, indexed by BIB_LEVEL_HOLD and ITEM_LEVEL_HOLD; setMaxHolds replaces the whole
     * array.
     */
    private int m_MaxHolds[] = new int[2];
    /**
     * Set only by hidePickupPrompt; for non-item holds it drops the pickup row and makes
     * getPickupLocation return five spaces.
     */
    private boolean	m_bHidePickupPrompt = false;
    private boolean	m_bHomePickup = false;
    /**
     * Set to true in buildQuestionsPanel when the combobox is used for pickup; every pickup read
     * and focus call branches on it.
     */
    private boolean m_bHoldshelfmap = false;
    private boolean m_bPagelist = false;

    /**
     * Created only when the holdshelf map is not used, so it stays null whenever m_bHoldshelfmap
     * is true.
     */
    private LocationEditor	m_PickupLocationCombo = null;
    private LocationEditor	m_LimitLocationCombo = null;

    // pickup location choices taken from the holdshelf map
    private combobox		m_ComboBox = new combobox();
    /**
     * Parallel vectors: the description at index i in m_DescVector maps to the location code at
     * index i here. buildQuestionsPanel replaces both with fresh vectors.
     */
    private Vector		m_CodeVector = new Vector();
    private Vector		m_DescVector = new Vector();

    /**
     * Requested from the server as each panel is constructed; keys are display descriptions and
     * values are lists whose first element is used as the location code.
     */
    private java.util.Map	m_Holdshelfmap = new milproto().sendGet(new milproto.Request("holdshelfmap"));

    // allocating question text fields

    private AnyDatefield	m_NotWantedAfterDate = null;
    private AnyDatefield	m_NotWantedBeforeDate = null;
    private AnyDatefield	m_PickUpDate = null;
    private iiitextfield	m_HoldNote = null;
    private iiinumberfield 	m_HoldNumberField = null;
    private RecordID		m_PatronID = null;
	private RecordID		m_AutoSelectRecID = null;
    private String m_SelectedLocations = "";

    /**
     * Guards pack() so the components are built only once.
     */
    private boolean m_bPacked = false;
    /**
     * Set by setEditable; while true, getPickupLocation returns the stored default instead of the
     * combobox selection.
     */
    private boolean m_bPUDateEditable = false;

    /**
     * Limit passed to the hold note field's setMaxLength.
     */
    private static final int MAX_HOLDNOTE_LEN = 127;
    private String m_sPatronName = null;
    /**
     * Read once per panel; together with an existing pick-up-by date, it decides whether that date
     * can be edited.
     */
    private boolean pickup_extend = EOFactory.getEOBoolean("pickup_extend", false);

    private List<String> m_HomePickupOnlyItemLocs = null;

    /**
     * Convenience form for a new hold: the placed date, the three other dates, the note and the
     * limit location are all null.
     */
    public editholdpanel(
        String sPickupLocation,
        int nHoldLevel, int nMode,
        boolean bItemHomePickup,
        List<String> homePickupOnlyItemLocs)
    {
        this(sPickupLocation, null, null, null, null, null, null, nHoldLevel,
                nMode, bItemHomePickup, homePickupOnlyItemLocs);
    }

    /**
     * Only records the original values and reads the pagelist option; no component exists until
     * pack() is called.
     */
    public editholdpanel(
        String sPickupLocation, Calendar holdPlacedDate,
        Calendar notBeforedate, Calendar notAfterdate,Calendar PickUpDate,
        String sHoldNote, String sLimitLocation,
        int nHoldLevel, int nMode,
        boolean bHomePickup,
        List<String> homePickupOnlyItemLocs
    )
    {
        m_sDefaultPickupLocation = sPickupLocation;
        m_HoldPlacedCal = holdPlacedDate;
        m_NotBeforeCal = notBeforedate;
        m_NotAfterCal = notAfterdate;
        m_PickUpDateCal = PickUpDate;
        m_sHoldNote = sHoldNote;
		m_sLimitLocation = sLimitLocation;
        m_nHoldLevel = nHoldLevel;
        m_nMode  = nMode;
        // Both hold limits start at zero until setMaxHolds supplies real values.
        m_MaxHolds[BIB_LEVEL_HOLD] = 0;
        m_MaxHolds[ITEM_LEVEL_HOLD] = 0;
		m_bHomePickup = bHomePickup;
        m_bPagelist = EOFactory.getEOBoolean("pagelist", false);
        m_HomePickupOnlyItemLocs = homePickupOnlyItemLocs;
    }


    /**
     * Non-item holds with a hidden prompt yield five spaces. With the holdshelf map, the selected
     * description is turned back into its code, unless the pick-up-by date is editable, in which
     * case the stored default comes back unchanged. Otherwise the LocationEditor supplies the
     * code.
     */
    public String getPickupLocation()
    {

        if(	(m_nHoldLevel != ITEM_LEVEL_HOLD) && m_bHidePickupPrompt)
            return "     ";

        if (m_bHoldshelfmap)
        {
            if (m_bPUDateEditable)
                return(m_sDefaultPickupLocation);
            String selection = (String)m_ComboBox.getSelectedItem();
            return getPickupLocationCode(selection);
        }
        return m_PickupLocationCombo.getLocationCode();
    }

    /**
     * Looks up the description's index in m_DescVector and returns the code at that same index; a
     * description not in the vector gives five spaces.
     */
    private String getPickupLocationCode(String pickupLocation)
    {
        int index = m_DescVector.indexOf(pickupLocation);
        if (index < 0)
            return "     ";
        return (String)m_CodeVector.get(index);
    }

    /**
     * All date getters read components made in buildQuestionsPanel, so they require pack() to have
     * run.
     */
    public Calendar getNotBeforeDate()
    {
        return m_NotWantedBeforeDate.getDate();
    }

    public Calendar getNotAfterDate()
    {
        return m_NotWantedAfterDate.getDate();
    }

    public Calendar getPickUpDate()
    {
        return m_PickUpDate.getDate();
    }

    public Calendar getHoldPlacedDate()
    {
        return m_HoldPlacedCal;
    }

    /**
     * The field's text is returned only for multi-bib holds whose field was built; every other
     * case reports one hold as "1".
     */
    public String getHoldNumber()
    {
        if (checkMultiBibhold() && m_HoldNumberField != null)
            return m_HoldNumberField.getText();
        else
            return "1";
    }
    /**
     * Requires the hold number field, which exists only if checkMultiBibhold was true when the
     * panel was built.
     */
    public void setHoldNumber(String sHoldNumber)
    {
        m_HoldNumberField.setText(sHoldNumber);
    }

    public boolean isWantedBeforeDateBlank()
    {
        return m_NotWantedBeforeDate.isDateBlank();
    }
    public boolean isWantedAfterDateBlank()
    {
        return m_NotWantedAfterDate.isDateBlank();
    }
    public boolean isPickUpDateBlank()
    {
        return m_PickUpDate.isDateBlank();
    }

    /**
     * Newlines become spaces, so the note is returned as a single line; modifyHoldNote compares
     * against this flattened text.
     */
    public String getHoldNote()
    {
        return m_HoldNote.getText().replace('\n', ' ');
    }

    /**
     * Item-level holds never build the limit combo, so the exception stands in for a missing
     * field.
     */
    public String getLimitLocation() throws NoSuchFieldException
    {
        if(m_nHoldLevel == ITEM_LEVEL_HOLD)
            throw new NoSuchFieldException("No limit location for item level holds");
        return m_LimitLocationCombo.getLocationCode();
    }

	public void setAutoSelectRecID(RecordID id)
	{
		m_AutoSelectRecID = id;
	}

	public RecordID getAutoSelectRecID()
	{      
		return m_AutoSelectRecID;
	}

    /**
     * Both null means no change. When both exist, the trimmed values are compared, so trailing
     * spaces alone do not count as a change; for example, "abc  " against "abc" is unchanged
     * unless the combobox code differs. With only one side present, a change is reported when the
     * current value is non-blank.
     */
    public boolean modifyPickupLocation()
    {
        if(m_sDefaultPickupLocation == null && getPickupLocation() == null)
            return false;
        else if(m_sDefaultPickupLocation != null && getPickupLocation() != null)
        {
            String trimmedDefaultPickupLocation = m_sDefaultPickupLocation.trim();
            // Reports a change when the trimmed stored location differs from either the returned
            // location or, with the holdshelf map, the code of the combo box's current selection.
            return (!trimmedDefaultPickupLocation.equals(getPickupLocation().trim()) ||
				    (m_bHoldshelfmap && !trimmedDefaultPickupLocation.equals(
				        getPickupLocationCode((String)m_ComboBox.getSelectedItem()).trim())));
        }

        return (getPickupLocation() != null && getPickupLocation().trim().length() > 0);
    }

    /**
     * An item-level hold turns the exception into an empty string. With a null original that gives
     * false, while a non-blank original compared against "" gives true. A null current value with
     * a stored original returns false.
     */
    public boolean modifyLimitLocation()
    {
        String sLimLoc;

        try
        {
            sLimLoc= getLimitLocation();
        }
        catch (NoSuchFieldException e)
        {
            sLimLoc="";
        }

        if(m_sLimitLocation == null && sLimLoc == null)
            return false;
        else if(m_sLimitLocation != null && sLimLoc != null)
            return !(m_sLimitLocation.trim().equals(sLimLoc.trim()));
        else if(sLimLoc != null)
            return sLimLoc.trim().length() > 0;

        return false;
    }

    /**
     * A missing or blank field counts as a change only if an original date existed. An original of
     * null with a date entered is a change. Otherwise the field's formattedDateMatches decides,
     * rather than Calendar.equals.
     */
    public boolean modifyNotBeforeDate()
    {
        if(m_NotWantedBeforeDate == null || m_NotWantedBeforeDate.getDate() == null)
            return (m_NotBeforeCal != null);
        else if(m_NotBeforeCal == null)
            return true;
        return !m_NotWantedBeforeDate.formattedDateMatches(m_NotBeforeCal);
    }

    /**
     * Same rules as modifyNotBeforeDate, applied to the not-wanted-after field and its original.
     */
    public boolean modifyNotAfterDate()
    {
        if(m_NotWantedAfterDate == null || m_NotWantedAfterDate.getDate() == null)
            return (m_NotAfterCal != null);
        else if(m_NotAfterCal == null)
            return true;
        return !m_NotWantedAfterDate.formattedDateMatches(m_NotAfterCal);
    }

    /**
     * With no original date, entering one counts as an extension, and clearing an existing one
     * also reports true. Otherwise the new date must differ from the original and lie after the
     * current moment; for example, moving day 10 to day 12 while today is day 11 returns true.
     */
    public boolean extendPickUpDate()
    {
        Calendar cal = getPickUpDate();
        Calendar today = new GregorianCalendar();
        if(m_PickUpDateCal == null || m_PickUpDate==null)
            return (cal != null);
        else if(cal == null)
            return true;
        return (!m_PickUpDateCal.equals(cal) && cal.after(today));
    }

    /**
     * Before the note field is built, nothing can have changed. A null original counts as changed
     * once any text is entered.
     */
    public boolean modifyHoldNote()
    {
        if(m_HoldNote== null)
            return false;
        String temp = getHoldNote();

        if(m_sHoldNote == null)
            return temp.length() != 0;

        return !(m_sHoldNote.equals(temp));
    }

    //
    // Hides the pickup location prompt for non item level holds
    //
    public void hidePickupPrompt()
    {
        m_bHidePickupPrompt = true;
    }

    /**
     * The first call builds the question panel into the centre of a BorderLayout; later calls
     * return at once, so the components are never rebuilt.
     */
    public void pack()
    {
        if(m_bPacked)
            return;

        m_bPacked = true;
        setLayout(new BorderLayout());
        add(buildQuestionsPanel(), BorderLayout.CENTER);
    }

    /**
     * True only for bib or volume holds being added while milholdqueue reports multi-bib holds as
     * enabled; this decides whether the hold count field is built, placed and read.
     */
    public boolean checkMultiBibhold()
    {
		return	(	(m_nHoldLevel == BIB_LEVEL_HOLD || m_nHoldLevel == VOLUME_LEVEL_HOLD) &&
					m_nMode	== ADD_MODE &&
					(	milholdqueue.isMultiBibhold()
					)
			    );
    }

    /**
     * Creates every editing component, seeds it from the stored originals and lays the rows out.
     * The pickup editor is chosen first because the pickup enabling, focus and getters depend on
     * m_bHoldshelfmap.
     */
    private JPanel buildQuestionsPanel()
    {
        JPanel p = new JPanel(new GridBagLayout());
        // Date ranges are based on the server's date, not the local clock; tomorrow becomes the
        // earliest allowed not-after and pick-up-by date.
        Calendar currentDate = datefield.getDateFromServer();
        Calendar tomorrow = new GregorianCalendar();
        tomorrow.setTime(currentDate.getTime());
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The upper bound for not-wanted-before is 180 days after the placed date, or after today
        // for a new hold; for example, a hold placed on day 0 allows up to day 180.
        Calendar sixMonthsAfterDatePlaced = new GregorianCalendar();

        if (getHoldPlacedDate() != null)
            sixMonthsAfterDatePlaced.setTime(getHoldPlacedDate().getTime());
        else
            sixMonthsAfterDatePlaced.setTime(currentDate.getTime());

        sixMonthsAfterDatePlaced.add(Calendar.DAY_OF_YEAR, 180);
        p.setDoubleBuffered(false);

        JLabel patronLabel          = computil.getJLabel("Patron:");

        JLabel pickupLabel = computil.getJLabel("Pickup Location:");
        JLabel notBeforeLabel       = computil.getJLabel("Not Wanted Before:");
        JLabel notAfterLabel        = computil.getJLabel("Not Wanted After:");
        JLabel holdNoteLabel        = computil.getJLabel("Hold Note:");
        JLabel PickUpDateLabel      = computil.getJLabel("Pick Up By:");
        JLabel limitLocationLabel   = computil.getJLabel("Limit to Location:");
        JLabel holdNumberLabel      = computil.getJLabel("No. of Holds (1-99):");
        Object key;
        Object value;

        loginOptions opt = optionscache.getInstance();
        // marks pickup locations permitted by home pickup
        String homepickupIndicatorPrefix = "* ";

        // The free LocationEditor is used unless options restrict pickup to the holdshelf map or
        // the pagelist option is on.
        if (!opt.getBooleanValue(OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP) &&
            !m_bPagelist
        ){
            m_PickupLocationCombo = new LocationEditor(RecordType.BIB, true, true, false);
            m_PickupLocationCombo.startPanel();
            m_PickupLocationCombo.setDoubleBuffered(false);
            if (m_sDefaultPickupLocation != null)
                m_PickupLocationCombo.setLocationCode(m_sDefaultPickupLocation);
            pickupLabel.setLabelFor(m_PickupLocationCombo);
        }
        else
        {
            m_bHoldshelfmap = true;
            // load up the holdshelf map into the combo box

            m_DescVector = new Vector();
            m_CodeVector = new Vector();

            String defaultCode = null;

            // Each map entry with a non-empty list becomes one description and the list's first
            // element becomes its code. Entries whose value is not a List, or whose list is empty,
            // are skipped.
            for (Iterator keys = m_Holdshelfmap.keySet().iterator(); keys.hasNext(); )
            {
                key = keys.next();
                value = m_Holdshelfmap .get(key);
                if (value instanceof List)
                {
                    List list = (List)value;
                    if (list != null && list.size() > 0)
                    {
                        boolean isHomePickupLoc = false;

                        // The list is scanned only when there is a default location to find or a
                        // home-pickup-only list to mark against.
                        if (m_sDefaultPickupLocation != null
                            || m_HomePickupOnlyItemLocs != null) {

                            for (int i = 0; i < list.size(); i++)
                            {
                                String loc = (String) list.get(i);

                                // Once any location in the list is home-pickup-only, the flag
                                // stays set for the rest of that entry.
                                if (m_HomePickupOnlyItemLocs != null && m_HomePickupOnlyItemLocs.contains(loc))
                                    isHomePickupLoc = true;

                                // The startsWith check keeps the prefix from being added more than
                                // once, since key is reassigned inside this loop.
                                if (isHomePickupLoc && !((String)key).startsWith(homepickupIndicatorPrefix))
                                    key = homepickupIndicatorPrefix + (String)key;
                                // The default code is the first code of the list that contains the
                                // stored pickup location; a later matching entry overwrites an
                                // earlier one.
                                if (loc.equals(m_sDefaultPickupLocation))
                                    defaultCode = (String)list.get(0);
                            }
                        }

                        m_DescVector.add(key);
                        m_CodeVector.add(list.get(0));
                    }
                }
            }
            // Entries sort by description while ignoring the "* " prefix, so marked locations stay
            // in their alphabetical place.
            m_ComboBox.setSortKey(combobox.SORT_BY_DESCRIPTION);
            m_ComboBox.setPrefixToIgnoreInSorts(homepickupIndicatorPrefix);

            m_ComboBox.setCodeVector(m_CodeVector, false); // don't sort
            m_ComboBox.setDescVector(m_DescVector);

            // Nothing is preselected when the stored pickup location appears in no list.
            if (m_sDefaultPickupLocation != null && defaultCode != null) {
                m_ComboBox.setSelectedItem(defaultCode);

            }

            pickupLabel.setLabelFor(m_ComboBox);
        }

        // Pickup can be changed except for item-level holds with home pickup, where the editor is
        // built disabled.
        boolean bJustBibhold = (!m_bHomePickup || m_nHoldLevel != ITEM_LEVEL_HOLD);

        if (m_bHoldshelfmap)
            m_ComboBox.setEnabled(bJustBibhold);
        else
            m_PickupLocationCombo.setEnabled(bJustBibhold);

        // Accepts dates from the server's today up to the 180-day bound computed above.
        m_NotWantedBeforeDate = datefield.getInstance();
        m_NotWantedBeforeDate.setDateRange(currentDate, sixMonthsAfterDatePlaced);
        m_NotWantedBeforeDate.asComponent().setDoubleBuffered(false);
        // Only show the stored not wanted before date if it is not in the past,
        // or if it is the date that marks a frozen hold (255 days after the
        // hold was placed).
        if (m_NotBeforeCal != null
           && ((datefield.compareCalendars(m_NotBeforeCal, currentDate) >= 0)
               || (datefield.compareCalendars(m_NotBeforeCal, getExpectedFrozenDate()) == 0)))
        {
            m_NotWantedBeforeDate.setDate(m_NotBeforeCal);
        }

        notBeforeLabel.setLabelFor(m_NotWantedBeforeDate.asComponent());

        m_NotWantedAfterDate = datefield.getInstance();
        m_NotWantedAfterDate.setDateRange(tomorrow, null);
        m_NotWantedAfterDate.asComponent().setDoubleBuffered(false);

        int kk;
        // Only for a new hold without a stored date, and only when the DEFAULT_NNA option is
        // non-zero: that many days are added to the server date. For example, 30 gives a
        // not-wanted-after date 30 days out.
        if (m_NotAfterCal == null && m_nMode == ADD_MODE && (kk = opt.getIntValue(OptionKey.DEFAULT_NNA, 0)) != 0)
        {
            m_NotAfterCal = (Calendar) datefield.getDateFromServer().clone();
            m_NotAfterCal.add(Calendar.DAY_OF_YEAR, kk);
        }

        if (m_NotAfterCal != null)
            m_NotWantedAfterDate.setDate(m_NotAfterCal);

        notAfterLabel.setLabelFor(m_NotWantedAfterDate.asComponent());

        m_HoldNote = new iiitextfield(20);
        m_HoldNote.setMaxLength(MAX_HOLDNOTE_LEN);
        m_HoldNote.setAutoSelectAll(false);
        if (m_sHoldNote != null)
            m_HoldNote.setText(m_sHoldNote);
        holdNoteLabel.setLabelFor(m_HoldNote);

        // Wrapped as date-only; like not-wanted-after, it accepts nothing earlier than tomorrow.
        m_PickUpDate = AnyDatefieldDateOnlyWrapper.wrap(datefield.getInstance());
        m_PickUpDate.setDateRange(tomorrow, null);
        m_PickUpDate.asComponent().setDoubleBuffered(false);
        if (m_PickUpDateCal != null)
            m_PickUpDate.setDate(m_PickUpDateCal);

        PickUpDateLabel.setLabelFor(m_PickUpDate.asComponent());

        // The limit editor is built only for bib and volume holds, which is why getLimitLocation
        // rejects item-level holds.
        if (m_nHoldLevel == BIB_LEVEL_HOLD || m_nHoldLevel == VOLUME_LEVEL_HOLD)
        {
            m_LimitLocationCombo = new LocationEditor(RecordType.BIB, false, true, true);
            m_LimitLocationCombo.startPanel();
            m_LimitLocationCombo.setDoubleBuffered(false);
            if (m_sLimitLocation != null)
                m_LimitLocationCombo.setLocationCode(m_sLimitLocation);

            limitLocationLabel.setLabelFor(m_LimitLocationCombo);
        }

        if (checkMultiBibhold())
        {
            // Created with 99 and an initial "1", matching the 1-99 range shown in its label.
            m_HoldNumberField = new iiinumberfield(false, 99L, "1", 2);
            holdNumberLabel.setLabelFor(m_HoldNumberField);
        }

        // Labels go in column 0 and fields in column 1, with no extra width given to the labels;
        // the order of the add calls below sets the order of the rows.
        iiigbc labelgbc = new iiigbc
        (
          0, iiigbc.RELATIVE,
          1, 1,
          0.0, 0.0,
          GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE,
          new Insets(0, 0, 10, 5), // space below rows and right of labels
          0, 0
        );
        iiigbc fieldgbc = new iiigbc
        (
          1, iiigbc.RELATIVE,
          1, 1,
          1.0, 1.0,
          GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 10, 0), // space between rows of arguments
          0, 0
        );

        // The name is set only by setPatronNameLine, so that call must come before pack() for the
        // patron row to appear.
        if(m_sPatronName != null)
        {
          p.add(patronLabel, labelgbc) ;
          p.add(new JLabel(m_sPatronName), fieldgbc);
        }

        if(checkMultiBibhold()){
            p.add(holdNumberLabel, labelgbc) ;
            // The count field keeps its natural width. fill is restored straight after because
            // fieldgbc is reused for the later rows, and GridBagLayout keeps its own copy of the
            // constraints already added.
            fieldgbc.fill = GridBagConstraints.NONE;
            p.add(m_HoldNumberField, fieldgbc);
            fieldgbc.fill = GridBagConstraints.HORIZONTAL;
        }

        // Mirrors getPickupLocation: the pickup row is shown for item-level holds, or whenever the
        // prompt was not hidden.
        if ((m_nHoldLevel == ITEM_LEVEL_HOLD || !m_bHidePickupPrompt))
        {
            // The explanation spans both columns and appears only when the combobox may contain
            // asterisk-marked entries.
            if (m_bHoldshelfmap && m_HomePickupOnlyItemLocs != null) {
                iiigbc messagegbc = new iiigbc(
                    0, iiigbc.RELATIVE,
                    2, 1,
                    1.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 10, 0),
                    0, 0
                );
                p.add(
                    computil.getJLabel("Asterisks indicate locations permitted by Home Pickup for borrower."),
                    messagegbc);
            }
            p.add(pickupLabel, labelgbc);

            if(m_bHoldshelfmap)
                p.add(m_ComboBox, fieldgbc);
            else
                p.add(m_PickupLocationCombo, fieldgbc);
        }
        if (m_nHoldLevel == BIB_LEVEL_HOLD || m_nHoldLevel == VOLUME_LEVEL_HOLD)
        {
            p.add(limitLocationLabel, labelgbc);
            p.add(m_LimitLocationCombo, fieldgbc);
        }
        p.add(notBeforeLabel, labelgbc) ;
        p.add(m_NotWantedBeforeDate.asComponent(), fieldgbc);
        p.add(notAfterLabel, labelgbc);
        p.add(m_NotWantedAfterDate.asComponent(), fieldgbc);
        p.add(holdNoteLabel, labelgbc);
        p.add(m_HoldNote, fieldgbc);
        // The pick-up-by row appears only when an existing hold is being modified.
        if (m_nMode == MODIFY_MODE)
        {
            p.add(PickUpDateLabel, labelgbc);
            p.add(m_PickUpDate.asComponent(), fieldgbc);
        }

        // enable the fields when modifying an existing hold
        if (m_nMode == MODIFY_MODE)
            setEditable(true);

        return  p;
    }

    public void focusGained(FocusEvent e)
    {
        this.requestFocus();
    }

    /**
     * Focus goes to whichever pickup editor buildQuestionsPanel created, so this needs pack() to
     * have run.
     */
    public void requestFocus()
    {
        if (m_bHoldshelfmap)
            m_ComboBox.requestFocus();
        else
            m_PickupLocationCombo.requestFocus();
    }
    public void setMaxHolds(int MaxHolds[])
    {
        m_MaxHolds = MaxHolds;
    }
    public int[] getMaxHolds()
    {
        return m_MaxHolds;
    }

    public void setPatronID(RecordID PatronID)
    {
        m_PatronID = PatronID;
    }

    public RecordID getPatronID()
    {
        return m_PatronID;
    }

    public void setSelectedLocations(String SelectedLocations)
    {
      m_SelectedLocations = SelectedLocations;
    }

    public String getSelectedLocations()
    {
      return m_SelectedLocations;
    }

    /**
     * The holdshelf combobox is enabled in every case here, while the other fields follow
     * isEditable. The pick-up-by date needs pickup_extend and an original date, and
     * not-wanted-before stays disabled while the hold is frozen. m_bPUDateEditable is updated in
     * the same pass, which changes what getPickupLocation returns.
     */
    public void setEditable(boolean isEditable)
    {
        if(m_HoldNumberField != null)
            m_HoldNumberField.setEnabled(isEditable);
        if (m_bHoldshelfmap)
            m_ComboBox.setEnabled(true);
        else
            m_PickupLocationCombo.setEnabled(isEditable);
        if (m_LimitLocationCombo != null)
            m_LimitLocationCombo.setEnabled(isEditable);
        if (pickup_extend && m_PickUpDateCal != null && isEditable) {
              m_bPUDateEditable = true;
        } else {
            m_bPUDateEditable = false;
        }
        m_NotWantedBeforeDate.setEnabled(isEditable && !isHoldFrozen());
        m_NotWantedAfterDate.setEnabled(isEditable);
        m_PickUpDate.setEnabled(pickup_extend && m_PickUpDateCal != null ? isEditable : false);
        m_HoldNote.setEnabled(isEditable);
    }

    /**
     * Without a patron ID, no name is stored. The patron_dialog_disp option "p" shows the ID's
     * name and "n" shows the looked-up name; any other value shows both, separated by three
     * spaces.
     */
    public void setPatronNameLine()
    {
        if(m_PatronID == null)
            return;

        String sName = getPatronName(this, new Integer(m_PatronID.getRecordNumber()).toString());

        String sPatron_dialog_disp = EOFactory.getEO ("patron_dialog_disp", "c", "b");
        if(sPatron_dialog_disp.equals("p"))
            m_sPatronName = m_PatronID.getName();
        else if(sPatron_dialog_disp.equals("n"))
            m_sPatronName = sName;
        else
            m_sPatronName = sName + "   " + m_PatronID.getName();
    }

    /**
     * Reads the patron record with a READ operation and returns its name. A null number string or
     * a failed record read returns null, and a parse failure is only printed.
     */
    public static String getPatronName(Object oCreator, String sRecNum)
    {
        int iRecNum = 0;

        if(sRecNum == null)
            return null;

        try
        {
            iRecNum = Integer.parseInt(sRecNum);
        }
        catch(NumberFormatException e)
        {
            System.out.println("editholdpanel: getPatronName: NumberFormatException");
        }

        com.taltalix.record.RecordID recordID = new RecordID(RecordType.PATRON, iRecNum);

        if (recordID == null)
        {
            System.out.println("editholdpanel: got null recordID error");
            return (null);
        }

        com.taltalix.record.PatronRecord patronRec =
            (com.taltalix.record.PatronRecord)WorkRec.getRecord
            (oCreator, recordID, WorkRec.Op.READ);

        if (patronRec == null)
        {
            System.out.println("editholdpanel: error retrieving patron record");
            return(null);
        }

        return(patronRec.getName());

    }

    /**
     * Needs a non-null hold placed date; isHoldFrozen checks this first, and buildQuestionsPanel
     * only reaches this call when the not-wanted-before date is already in the past.
     */
    private Calendar getExpectedFrozenDate()
    {
        // freeze is 255 days after datePlaced
        Calendar frozenDate = new GregorianCalendar();
        frozenDate.setTime(getHoldPlacedDate().getTime());
        frozenDate.add(Calendar.DAY_OF_YEAR, 255);
        return frozenDate;
    }

    /**
     * A hold counts as frozen only when its not-wanted-before date is set, non-blank, and falls
     * exactly on the expected frozen date; for example, a hold placed on day 0 with not-before on
     * day 255 is frozen.
     */
    public boolean isHoldFrozen()
    {
        if (getHoldPlacedDate() != null
            && getNotBeforeDate() != null
            && !isWantedBeforeDateBlank())
        {
            return (datefield.compareCalendars(getExpectedFrozenDate(), getNotBeforeDate()) == 0);
        }
        return false;
    }
}
