/*
 * Builds and drives a Swing booking panel, usually shown in a modal dialog, for creating, viewing
 * and editing item bookings and event bookings. A constructor fixes the mode, init creates every
 * control and reads two site options once per class, and then booking data is loaded from a
 * BookingRecord or from a settings Hashtable. pack lays out only the controls that the mode and
 * the display flags call for, and the display setters stop taking effect once it has run. OK runs
 * validateFields before closing, while Cancel or closing the window marks the panel canceled.
 * Callers read the results back through getAllModifiableSettings or updateBookingRecord. A static
 * dialog reference and static option flags are shared by every instance.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AnyDateTimeField;
import com.taltalix.AppContext;
import com.taltalix.BookingComboBoxEditor;
import com.taltalix.BookingEventListEntry;
import com.taltalix.DateTimeField;
import com.taltalix.EOFactory;
import com.taltalix.LibrarySchedule;
import com.taltalix.LocationEditor;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.fixflds;
import com.taltalix.iiidialog;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.varflds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BookingParametersPanel consists of a panel for modifying booking parameters.
 */
public class BookingParametersPanel
extends iiipanel
implements ActionListener, ItemListener, ChangeListener, FocusListener 
{
	/**
	 * Each booking parameters panel must be used with a mode.
	 * These are the modes currently supported.
	 */
	public static final BookingMode	MODE_BOOK_SELECTED_ITEM	= new BookingMode("book_selected_item" );
	/**
	 * In this mode the left panel drops the barcode and item location rows, adds a Limit by
	 * Location field, and the settings map gains LIMITLOCA.
	 */
	public static final BookingMode	MODE_BOOK_AVAILABLE_ITEM	= new BookingMode("book_available_item" );
	/**
	 * Opens read-only with Modify, Print and item calendar buttons and a hidden OK button; Modify
	 * can make the panel editable after an authorization check.
	 */
	public static final BookingMode	MODE_VIEW_BOOKING		= new BookingMode("view_booking");
	/**
	 * Read-only, with no Modify or Print button; OK stays hidden, and if it fires anyway it closes
	 * the dialog as a cancel.
	 */
	public static final BookingMode	MODE_VIEW_ONLY_BOOKING		= new BookingMode("view_only_booking");
	/**
	 * Set by the constructor that takes a parent panel; the layout has no borders or button row,
	 * and the small repeat panel is built with that parent.
	 */
	public static final BookingMode	MODE_ADD_EVENT			= new BookingMode("add_event");
	/**
	 * Used with an array of bookings; only the event name and the wanted from/to fields are laid
	 * out, with OK, event calendar and Cancel buttons.
	 */
	public static final BookingMode	MODE_MODIFY_EVENT		= new BookingMode("modify_event");
	/**
	 * Shows only the right-side controls without the booking note, plus OK and Cancel; OK closes
	 * without validation.
	 */
	public static final BookingMode	MODE_MODIFY_PICKUP		= new BookingMode("modify_pickup");

	/**
	 * Passed as the maximum length of the note field and also used by getBookingNote to cut longer
	 * text.
	 */
	public static final int MAX_BOOKING_NOTE_LENGTH = 128;
	/**
	 * Maximum number of characters the delivery location field accepts.
	 */
	public static final int MAX_DELIVERY_LOCATION_LENGTH = 20;

	/**
	 * Delivery codes, used both as values under BOOKPICKUPTYPE and as input to setDeliveryType;
	 * patron pickup maps to radio button 00 and to 0 in getDeliveryTypeInt.
	 */
	public static final String PATRON_PICKUP_STR = "p";
	public static final String DELIVER_TO_STR = "d";
	public static final String DELIVER_PICKUP_STR = "dp";

	/**
	 * Values stored under BOOKTYPE; weekly and daily also carry their count under BOOKFREQ.
	 */
	public static final String WEEKLY_ID = "weekly";
	public static final String DAILY_ID = "daily";
	public static final String ORDINARY_ID = "ordinary";
	
	/**
	 * Keys of the settings Hashtable that setAllModifiableSettings reads and
	 * getAllModifiableSettings writes. BOOKFROM and BOOKTO hold MilDenseTimestamp values,
	 * BOOKREPEATS holds a list of timestamp strings, and the rest hold strings.
	 */
	public static final String EVENTNAME = "eventname";
	/**
	 * Written only in MODE_BOOK_AVAILABLE_ITEM, as an empty string when no limit is chosen.
	 */
	public static final String LIMITLOCA = "limitloca";
	public static final String BOOKFROM = "bookfrom";
	public static final String BOOKTO = "bookto";
	public static final String BOOKNOTE = "booknote";
	public static final String BOOKTYPE = "booktype";
	public static final String BOOKFREQ = "bookfreq";
	public static final String BOOKPICKUP = "bookpickup";
	public static final String BOOKPICKUPTYPE = "bookpickuptype";
	public static final String BOOKLOCATION = "booklocation";
	/**
	 * Written only when the calendar-improvement option is on and the repeat panel yields at least
	 * one start date.
	 */
	public static final String BOOKREPEATS = "bookrepeats";

	/**
	 * A string instance used for string translation.
	 */
	private static final milstring m_String		= milstring.getInstance();

	/**
	 * Used to get location open times.
	 */
	private static final LibrarySchedule m_LibrarySched = LibrarySchedule.getInstance();

	/**
	 * Static, so the latest createDialog call on any instance replaces it; OK, Cancel and window
	 * close dispose it and set it back to null.
	 */
	private static iiidialog m_Dialog;
	/**
	 * Option cache shared by all instances: init reads the two site options only while this is
	 * false, so later panels reuse the first values.
	 */
	private static boolean	m_bEoValuesQueried		= false;
	private static boolean	m_bEoDp2Calimprov		= false;
	/**
	 * True when the prep_bookings option is absent or its first token is not "true"; it selects
	 * the delivery-type controls instead of the prep-time and pickup-location controls.
	 */
	private static boolean	m_bPromptPatronPick	= false;
	/**
	 * True only when prep bookings are on and the option text after the '|' equals "on"; it turns
	 * on the pickup location control.
	 */
	private static boolean	m_bPromptPickupLoc		= false;
	private boolean m_bEditable;
	private boolean m_bDisplayPrebookingControls;
	private boolean	m_bDisplayPickupLocationControl;
	private boolean m_DisplaySelfBookingControl;
	/**
	 * Set true by Cancel, by window close and by OK in view-only mode, and set false by OK
	 * otherwise; read through wasCanceled.
	 */
	private boolean m_bWasCanceled = false;
	private FixedSizeComboBox		m_EventNameComboBox;
	private BookingTextField			m_TitleField;
	private BookingTextField			m_CallNoField;
	private BookingTextField			m_BarcodeField;
	private BookingTextField m_ItemLocField;
	private LocationEditor		m_LimitLocationComboBox;
	private AnyDateTimeField			m_PrepTimeField;
	private AnyDateTimeField			m_TimeBookFromField;
	private AnyDateTimeField			m_TimeBookToField;
	private AnyDateTimeField			m_TimeAvailableField;
	private AnyDateTimeField			m_DateBookedField;
	private JCheckBox m_WeeklyBookingCheckBox;
	private JLabel m_WeeklyBookingLabel;
	private iiinumberfield m_WeeklyBookingNumberField;
	private JCheckBox m_DailyBookingCheckBox;
	private JLabel m_DailyBookingLabel;
	private iiinumberfield m_DailyBookingNumberField;
	private JCheckBox m_SelfBookingCheckBox;
	private JLabel m_BookingNoteLabel;
	private BookingTextField m_BookingNoteField;
	private LocationEditor m_PickupLocComboBox;
	private JRadioButton m_DeliveryType00Button;
	private JRadioButton m_DeliveryType01Button;
	private JRadioButton m_DeliveryType02Button;
	private JLabel m_DeliveryLocLabel;
	private BookingTextField m_DeliveryLocTextField;
	private RecordID m_ItemRecId;
	/**
	 * Filled only by the MODE_MODIFY_EVENT constructor, from each booking's item number; the event
	 * calendar button uses it.
	 */
	private RecordID[] m_ItemRecIdArray;
	private RecordID m_PatronRecId;
	/**
	 * Event calendar title, built on first use and then reused, so later changes to the event name
	 * do not alter it.
	 */
	private String m_ShowEventCalTitle;
	/**
	 * Set only by the single-record constructor; the Print button prints it and does nothing while
	 * it is null.
	 */
	private BookingRecord m_BookingRecord;
	private JButton m_ModifyButton;
	private JButton m_PrintButton;
	private JButton m_OkButton;
	private JButton m_CancelButton;
	private JButton m_ShowItemCalendarButton;
	private JButton m_ShowEventCalendarButton;
	private BookingMode m_mode;
	/**
	 * Stays null unless the left panel is built with the calendar option on in a mode other than
	 * MODE_VIEW_BOOKING; validateFields and getAllModifiableSettings check for null.
	 */
	private RepeatPanel m_repeatPanel;// Used if DP2 enhancements are on.
	private RepeatSmallPanel m_repeatSmallPanel;// Used if DP2 enhancements are on.
	// And if we're adding an event.
	private iiipanel m_iiipanelParent; // Parent passed to m_repeatSmallPanel.
	
    /**
     * Set by the first pack call; later pack calls return at once and the three setDisplay methods
     * stop changing their flags.
     */
    private boolean m_bPacked = false;

	/**
	 * Constructor
	 */
	public BookingParametersPanel(BookingRecord bookingData)
	{
		// Defaults to view mode, so the panel opens read-only until Modify is used.
		this(MODE_VIEW_BOOKING, bookingData);
	}

	/**
	 * Constructor
	 */
	public BookingParametersPanel(BookingMode mode, BookingRecord bookingData)
	{
		// Only the view, view-only and modify-pickup modes may be built from a single record;
		// other modes throw before any control is created.
		if ((mode != MODE_VIEW_BOOKING)
			&& (mode != MODE_VIEW_ONLY_BOOKING)
			&& (mode != MODE_MODIFY_PICKUP))
		{
			throw new IllegalArgumentException("Constructor can only be used for MODE_VIEW_BOOKING or MODE_VIEW_ONLY_BOOKING or MODE_MODIFY_PICKUP");
		}

		m_mode = mode;
		
		// The patron ID is formed from the letter p plus the record number; init must run first
		// because fillProperties writes into the controls init creates.
		init( RecordID.getRecordID( "p" + bookingData.get_iPatronRecNum() ) );
		fillProperties( bookingData );
		
		// Kept for the Print button.
		m_BookingRecord = bookingData;
	}


	public BookingParametersPanel(BookingMode mode, BookingRecord[] bookingData)
	{
		BookingRecord br = null;
		int irecnum = 0;
		RecordID recId = null;
		RecordID[] recIdArray = new RecordID[bookingData.length];

		// Only MODE_MODIFY_EVENT is accepted here.
		if (mode != MODE_MODIFY_EVENT)
		{
			throw new IllegalArgumentException("Constructor can only be used for MODE_MODIFY_EVENT");
		}

		m_mode = mode;
		
		// The array needs at least one record: the first supplies the patron and every displayed
		// value, while the loop below takes only the item number of each record.
		init( RecordID.getRecordID( "p" + bookingData[0].get_iPatronRecNum() ) );
		fillProperties( bookingData[0] );

		for( int i = 0; i < bookingData.length; i = i + 1 )
		{
			br = bookingData[i];
			irecnum = br.get_iItemRecNum();
			recId = new RecordID( RecordType.ITEM, irecnum );
			recIdArray[i] = recId;
		}
		
		// For example, bookings on items 5 and 9 give an array of two item RecordIDs, which the
		// event calendar button later uses.
		setItemRecordIDArray( recIdArray );
	}

	
	/**
	 * Constructor
	 */
	public BookingParametersPanel(BookingMode mode, RecordID patronRecordID, Hashtable settings)
	{
		// Only the two booking modes are accepted; the settings, which may be null, prefill the
		// fields after init.
		if ((mode != MODE_BOOK_SELECTED_ITEM)
			&& (mode != MODE_BOOK_AVAILABLE_ITEM))
		{
			throw new IllegalArgumentException("Constructor can only be used" +
				"for MODE_BOOK_SELECTED_ITEM or MODE_BOOK_SELECTED_ITEM modes");
		}

		m_mode = mode;
		
		init(patronRecordID);
		setAllModifiableSettings(settings);
	}

	
	/**
	 * Constructor
	 */
	public BookingParametersPanel( RecordID patronRecordID, iiipanel iiipanelParent )
	{
		// Stored for layout time, when buildLeftSidePanel hands it to the small repeat panel in
		// this mode.
		m_iiipanelParent = iiipanelParent;
		m_mode = MODE_ADD_EVENT;
		
		// No settings are applied, so the fields keep the defaults set in init.
		init(patronRecordID);
	}


	/**
	 * Specific initialization needed by all constructors.
	 */
	private void init( RecordID patronRecordID )
	{
		Vector eventList;
		
		/*
		 * Initialize the event names. Blank entry must be first.
		 */
		eventList = BookingManager.getEventNamesForPatron(patronRecordID);
		// The leading blank entry makes an empty name the first choice; itemStateChanged ignores
		// it because it is not a BookingEventListEntry.
		eventList.add(0, "");

		/*
		 * Check to see if we're using dp2 bookings, or dp2 calimprov, 
		 * since that effects the use of the controls.
		 */
		if (!m_bEoValuesQueried)
		{
			String value = null;
			
			// The option text is split at the first '|': the part before it decides prep bookings,
			// and the part after it decides the pickup-location prompt. For example, "true|on"
			// gives m_bPromptPatronPick false and m_bPromptPickupLoc true, while "false" gives
			// m_bPromptPatronPick true.
			value = EOFactory.getEOString("prep_bookings", "false");

			if (value == null)
			{
				m_bPromptPatronPick	= true;
				m_bPromptPickupLoc		= false;
			}
			else
			{
				int index = value.indexOf('|');
				String token;
				
				if (index < 0)
				{
					token = value;
				}
				else
				{
					token = value.substring(0, index);
				}
				
				m_bPromptPatronPick = !token.equals("true");
				
				if (!m_bPromptPatronPick)
				{
					if ((index < 0)
						&& (index >= (value.length() - 1)))
					{
						m_bPromptPickupLoc = false;
					}
					else
					{
						// substring(index + 1) takes everything after the '|'; with no '|' the
						// index is -1, so the whole value is compared, and "true" alone does not
						// equal "on".
						m_bPromptPickupLoc =
							value.substring(index + 1).equals("on");
					}
				}
				else
				{
					m_bPromptPickupLoc = false;
				}
			}

			// Read once under the same cache flag; when on, repeat panels replace the weekly and
			// daily controls and BOOKREPEATS replaces BOOKTYPE and BOOKFREQ.
			m_bEoDp2Calimprov = EOFactory.getEOBoolean("dp2_calimprov", false);
			m_bEoValuesQueried = true;
		}

		
		/*
		 * Set the patron record id.
		 */
		setPatronRecordID(patronRecordID);

		
		/*
		 * Create the event name editor.
		 */
		m_EventNameComboBox = new FixedSizeComboBox(eventList.toArray(), 200);
		// The list is held at 200 pixels wide by FixedSizeComboBox whatever the length of the
		// event names, and the editor set here is what getSelectedEventName reads.
		m_EventNameComboBox.setEditor(new BookingComboBoxEditor());
		
		
		/*
		 * Initialize the Dialog's Field values.
		 */
		m_TitleField = new BookingTextField(16);
		m_CallNoField = new BookingTextField(16);
		m_BarcodeField = new BookingTextField(16);
		m_ItemLocField = new BookingTextField(16);
		m_LimitLocationComboBox = new LocationEditor( RecordType.BIB, false, true, true  );
		// Each date-time field comes from DateTimeField.getInstance and is placed in layouts
		// through asComponent.
		m_PrepTimeField = DateTimeField.getInstance();
		m_TimeBookFromField = DateTimeField.getInstance();
		m_TimeBookToField = DateTimeField.getInstance();
		m_TimeAvailableField = DateTimeField.getInstance();
		m_DateBookedField = DateTimeField.getInstance();
		m_WeeklyBookingCheckBox = computil.getJCheckbox("&Weekly", 0);
		m_WeeklyBookingLabel = computil.getJLabel("&Number of Weeks", 0);
		m_WeeklyBookingNumberField = new iiinumberfield(52L, 5);
		m_DailyBookingCheckBox = computil.getJCheckbox("&Daily", 0);
		m_DailyBookingLabel = computil.getJLabel("N&umber of Days", 0);
		m_DailyBookingNumberField = new iiinumberfield(182L, 5);
		m_SelfBookingCheckBox = new SierraJCheckBox();
		m_BookingNoteLabel = computil.getJLabel("&Booking Note:");
		m_BookingNoteField = new BookingTextField( 0, MAX_BOOKING_NOTE_LENGTH  );
		m_PickupLocComboBox = new LocationEditor( RecordType.BIB, true, true, false );
		m_DeliveryType00Button = computil.getJRadioButton("P&atron will pick up");
		m_DeliveryType01Button = computil.getJRadioButton("Delive&r to");
		m_DeliveryType02Button = computil.getJRadioButton("Deliver to and pick &up from");
		m_DeliveryLocLabel = computil.getJLabel("&Location:");
		m_DeliveryLocTextField = new BookingTextField( 0, MAX_DELIVERY_LOCATION_LENGTH );
		
		m_ModifyButton = computil.getJButton("&Modify", null, 2);
		
		m_PrintButton = computil.getJButton("&Print", null, 2);
		
		m_OkButton = computil.getJButton("&OK", null, 2);
		
		m_CancelButton = computil.getJButton("&Cancel", null, 2);

		m_ShowItemCalendarButton = computil.getJButton("S&how item calendar");
	
		m_ShowEventCalendarButton = computil.getJButton("S&how event calendar");

		// The display flags must be set before pack: prep controls show when prep bookings are on,
		// and the pickup location control shows only when the option also asks for it. Self
		// booking is hidden by default.
		setDisplayPrepBookingControls( !m_bPromptPatronPick );
		setDisplayPickupLocationControl(!m_bPromptPatronPick && m_bPromptPickupLoc);
		// Only the two view modes start read-only; MODE_VIEW_BOOKING can become editable later
		// through Modify.
		boolean bEditable = (getMode() != MODE_VIEW_BOOKING)
			&& (getMode() != MODE_VIEW_ONLY_BOOKING);
		setEditable(bEditable);
		setDisplaySelfBookingControl(false);
		
		m_DeliveryLocLabel.setHorizontalAlignment(JLabel.RIGHT);

		m_PickupLocComboBox.startPanel();
		m_LimitLocationComboBox.startPanel();
		
		if (!bEditable)
		{
			// In read-only modes the cancel button is replaced by a Close button; this has to
			// happen before the listeners are attached below, or the new button would get no
			// action listener.
			m_CancelButton = computil.getJButton("&Close");
		}

		/*
		 * Set the max dates for BookFrom and BookTo dates.
		 */
		Calendar today = datefield.getDateFromServer();
		// Both date fields are limited to today through one day short of a year ahead; if today is
		// the 10th, the last allowed date is the 9th of the same month next year.
		Calendar yearLater = (Calendar) today.clone();
		yearLater.add(Calendar.YEAR, 1);
		yearLater.add(Calendar.DATE, -1);
		m_TimeBookFromField.setDateRange(today, yearLater);
		m_TimeBookToField.setDateRange(today, yearLater);

		
		/*
		 * Initialize the Dialog's Listeners.
		 */
		m_TimeBookFromField.addChangeListener(this);
		m_TimeBookFromField.addFocusListener(this);
		m_DeliveryType00Button.addActionListener(this);
		m_DeliveryType01Button.addActionListener(this);
		m_DeliveryType02Button.addActionListener(this);
		m_ModifyButton.addActionListener(this);
		m_PrintButton.addActionListener(this);
		m_OkButton.addActionListener(this);
		m_CancelButton.addActionListener(this);
		m_ShowItemCalendarButton.addActionListener(this);
		m_ShowEventCalendarButton.addActionListener(this);
		// The weekly and daily boxes share one change handler, which keeps them mutually
		// exclusive.
		m_WeeklyBookingCheckBox.addChangeListener(this);
		m_DailyBookingCheckBox.addChangeListener(this);
		// Picking a saved event entry loads its stored settings into the form.
		m_EventNameComboBox.addItemListener(this);

		
		/*
		 * Group the Radio buttons.
		 */
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_DeliveryType00Button);
		bg.add(m_DeliveryType01Button);
		bg.add(m_DeliveryType02Button);
		// Runs after setEditable, so in editable modes doClick fires actionPerformed, which
		// disables and clears the delivery location field; in read-only modes the button is only
		// selected.
		setDeliveryType(PATRON_PICKUP_STR);

		
		/*
		 * Intialize any customizations you need to add
		 * to the form fields.
		 */
		m_TitleField.setEditable(false);
		m_CallNoField.setEditable(false);
		m_BarcodeField.setEditable(false);
		m_ItemLocField.setEditable(false);
		m_PrepTimeField.setEditable(false);
		m_TimeAvailableField.setEditable(false);
		m_DateBookedField.setEditable(false);
		m_SelfBookingCheckBox.setEnabled(false);
		m_WeeklyBookingNumberField.setEditable(false);
		m_DailyBookingNumberField.setEditable(false);
		// Empty borders make the read-only item fields look like plain labels.
		m_TitleField.setBorder(BorderFactory.createEmptyBorder());
		m_CallNoField.setBorder(BorderFactory.createEmptyBorder());
		m_BarcodeField.setBorder(BorderFactory.createEmptyBorder());
		m_ItemLocField.setBorder(BorderFactory.createEmptyBorder());
		
		// With the web skin, every focus listener is removed from the title field, so it no longer
		// reacts to focus changes.
		if (AppContext.isWebSkin())
		{
			FocusListener[] list;
			
			list = m_TitleField.getFocusListeners();

			for (FocusListener l: list)
			{
				m_TitleField.removeFocusListener(l);
			}
		}
	}


	/**
	 * Sets all fields using a BookingRecord
	 */
	private void fillProperties(BookingRecord data)
	{
		// Record IDs are rebuilt from numbers with an i or p prefix; this also overwrites the
		// patron ID that init stored.
		setItemRecordID( RecordID.getRecordID( "i" + data.get_iItemRecNum() ) );
		setPatronRecordID( RecordID.getRecordID( "p" + data.get_iPatronRecNum() ) );
		setSelectedEventName(data.get_sEventName());
		setTitle(data.get_sTitle());
		setCallNumber(data.get_sCallNumber());
		setBarcode(data.get_sBarcode());
		setDateBooked(data.get_mdtBookingMade());
		// Prep and available times are loaded only with prep bookings on; a null timestamp leaves
		// its field unchanged because the setters skip null.
		if (!m_bPromptPatronPick)
		{
			setPrepTime(data.get_mdtPreppedFrom());
			setTimeAvailable(data.get_mdtPreppedTo());
		}
		setTimeBookedFrom(data.get_mdtBookingFrom());
		setTimeBookedTo(data.get_mdtBookingTo());
		setBookingNote(data.get_sBookingNote());
		
		// Delivery fields are loaded only when prep bookings are off, matching the controls pack
		// will show; any delivery code other than 1 or 2 becomes patron pickup.
		if (m_bPromptPatronPick)
		{
			// 1 = deliver to, 2 = deliver to and pick up from
			switch (data.get_eDeliveryType())
			{
				case 1:
					setDeliveryType(DELIVER_TO_STR);
					break;
	
				case 2:
					setDeliveryType(DELIVER_PICKUP_STR);
					break;

				default:
					setDeliveryType(PATRON_PICKUP_STR);
					break;
			}
			
			setDeliveryLocation(data.get_sDeliveryLoc());
			setItemLocation(data.get_sItemLocation());
		}
		else
		{
			// The pickup location is loaded only when that control is displayed.
			if (m_bPromptPickupLoc)
			{
				setPickUpLocation(data.get_sPickupLocation());
			}
	
			setItemLocation(data.get_sItemLocation());
		}
		
		// A booking type of 1 checks the self booking box.
		setSelfBooking(data.get_eBookingType() == 1);

		// Any nonzero status disables the item calendar button.
		if (data.get_eStatus() != 0)
		{
			m_ShowItemCalendarButton.setEnabled(false);
		}

	}


	/**
	 * Creates the dialog to hold the panel.
	 */
	public iiidialog createDialog(Component parent, String title)
	{
		// Modal dialog owned by the parent's frame; its reference goes into the static m_Dialog
		// that the close and OK handlers use.
		m_Dialog = new iiidialog( JOptionPane.getFrameForComponent( parent ), title, true );
		m_Dialog.setIiipanel( this );
		startPanel();
		m_Dialog.pack();
		// The size is fixed at the packed preferred size, and resizing is turned off below.
		m_Dialog.setSize( m_Dialog.getPreferredSize() );
		computil.centerWindow(m_Dialog);

		/*
		 * Intialize the Dialog's Listeners.
		 */
		m_Dialog.addWindowListener(new WindowAdapter()
		{
			// Each activation sends focus to the event name when editable, otherwise to the cancel
			// or close button.
			public void windowActivated(WindowEvent e)
			{
				requestFocus();
			}

			// Closing from the title bar is handled the same way as Cancel.
			public void windowClosing(WindowEvent e)
			{
				onCloseButton();
			}
		});

		m_Dialog.setResizable(false);

		return m_Dialog;
	}

	
	/**
	 * Builds a panel for the left side of the main booking panel.
	 * 
	 * @return Panel containing the left side booking parameters.
	 */
	private JPanel buildLeftSidePanel()
	{
		// Rows follow one GridBag pattern: a label with gridwidth RELATIVE, then its field with
		// REMAINDER to end the row; gridheight RELATIVE marks the next-to-last row and REMAINDER
		// the last.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = c.NORTHWEST;
		c.gridwidth = c.RELATIVE;
		c.gridheight = 1;
		c.fill = c.HORIZONTAL;
		c.insets.top = 5;
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.bottom = 0;

		// Item rows are left out in MODE_ADD_EVENT; available-item mode shows only title and call
		// number, and the item location row appears only when prep bookings are off.
		if (getMode() != MODE_ADD_EVENT)
		{
			/*
			 * Add title.
			 */
			JLabel label = new JLabel(
				varflds.getName(RecordType.BIB, 't') + ":", JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			panel.add(m_TitleField, c);

			/*
			 * Add Call Number.
			 */
			c.gridwidth = c.RELATIVE;
			label = new JLabel(
				varflds.getName(RecordType.ITEM, 'c') + ":", JLabel.RIGHT);
			c.insets.top = 2;
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			panel.add(m_CallNoField, c);

			if (getMode() != MODE_BOOK_AVAILABLE_ITEM)
			{
				c.gridwidth = c.RELATIVE;
				label = new JLabel(
					varflds.getName(RecordType.ITEM, 'b') + ":", JLabel.RIGHT);
				panel.add(label, c);

				c.gridwidth = c.REMAINDER;
				panel.add(m_BarcodeField, c);

				if (m_bPromptPatronPick)
				{
					c.gridwidth = c.RELATIVE;
					label = new JLabel(
						fixflds.getName("79") + ":", JLabel.RIGHT);
					panel.add(label, c);
	
					c.gridwidth = c.REMAINDER;
					panel.add(m_ItemLocField, c);
				}
			}

			// A larger top gap separates the item rows from the event name.
			c.insets.top = 20;
		}


		/*
		 *  Add Event Name field.
		 */
		c.gridwidth = c.RELATIVE;
		c.insets.left = 5;
		c.insets.right = 5;

		JLabel label = computil.getJLabel("Even&t Name:", (float) 0);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLabelFor((Component) m_EventNameComboBox.getEditor());
		panel.add(label, c);

		c.gridwidth = c.REMAINDER;
		panel.add(m_EventNameComboBox, c);

		
		/*
		 * Add limit Location if necessary.
		 */
		if (getMode() == MODE_BOOK_AVAILABLE_ITEM)
		{
			c.gridwidth = c.RELATIVE;
			c.insets.top = 20;

			label = computil.getJLabel("L&imit by Location:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			panel.add(m_LimitLocationComboBox, c);
		}


		/*
		 * Add Prep Time and Wanted From and To fields.
		 */
		c.gridwidth = c.RELATIVE;
		c.insets.top = 20;

		// The prep time and time available rows appear only in MODE_VIEW_BOOKING with prep
		// bookings on.
		if ((getMode() == MODE_VIEW_BOOKING)
			&& getDisplayPrepBookingControls())
		{
			label = computil.getJLabel("Prep Time:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			panel.add(m_PrepTimeField.asComponent(), c);

			c.insets.top = 2;
		}

		
		c.gridwidth = c.RELATIVE;
		label = computil.getJLabel("Wanted Fro&m:", (float) 0);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLabelFor( m_TimeBookFromField.asComponent() );
		panel.add(label, c);

		c.gridwidth = c.REMAINDER;
		panel.add(m_TimeBookFromField.asComponent(), c);


		/*
		 * BookTo field.
		 */
		c.gridwidth = c.RELATIVE;
		c.insets.top = 5;
		label = computil.getJLabel("Want&ed To:", (float) 0);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLabelFor( m_TimeBookToField.asComponent() );
		panel.add(label, c);

		c.gridwidth = c.REMAINDER;

		// With no prep rows following and the self booking row shown, the to field is marked as
		// the next-to-last row.
		if (!getDisplayPrepBookingControls()
			&& getDisplaySelfBookingControl())
		{
			c.gridheight = c.RELATIVE;
		}

		panel.add(m_TimeBookToField.asComponent(), c);

		/*
		 * Add time readonly field 'time available' if necessary.
		 */
		if ((getMode() == MODE_VIEW_BOOKING)
			&& getDisplayPrepBookingControls())
		{
			c.gridwidth = c.RELATIVE;
			label = computil.getJLabel("Time Available:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;

			if (getDisplaySelfBookingControl())
			{
				c.gridheight = c.RELATIVE;
			}

			panel.add(m_TimeAvailableField.asComponent(), c);
		}

		/*
		 * Add weekly/daily booking controls.
		 */
		if (getMode() != MODE_VIEW_BOOKING)
		{
			// Repeat controls appear in every mode except MODE_VIEW_BOOKING: without the calendar
			// option as weekly and daily checkboxes, each with a count field; with it as a repeat
			// panel that fills the rest of the column.
			JPanel temp;
			GridBagConstraints tc;

			if (m_bEoDp2Calimprov == false)
			{
				temp = new JPanel(new GridBagLayout());
				tc = new GridBagConstraints();

				tc.anchor = tc.NORTHWEST;
				tc.gridwidth = 1;
				tc.gridheight = c.RELATIVE;
				tc.fill = tc.BOTH;
				tc.insets.top = 5;
				tc.insets.left = 5;
				tc.insets.bottom = 5;
				tc.insets.right = 5;
				tc.weightx = 1;

				temp.add(m_WeeklyBookingCheckBox, tc);

				tc.gridwidth = c.RELATIVE;
				m_WeeklyBookingLabel.setHorizontalAlignment(JLabel.RIGHT);
				m_WeeklyBookingLabel
					.setLabelFor(m_WeeklyBookingNumberField);
				temp.add(m_WeeklyBookingLabel, tc);

				tc.gridwidth = c.REMAINDER;
				tc.fill = c.HORIZONTAL;
				temp.add(m_WeeklyBookingNumberField, tc);

				tc.gridwidth = 1;
				tc.gridheight = GridBagConstraints.REMAINDER;
				tc.fill = c.BOTH;
				tc.insets.top = 0;
				temp.add(m_DailyBookingCheckBox, tc);

				tc.gridwidth = c.RELATIVE;
				m_DailyBookingLabel.setHorizontalAlignment(JLabel.RIGHT);
				m_DailyBookingLabel
					.setLabelFor(m_DailyBookingNumberField);
				temp.add(m_DailyBookingLabel, tc);

				tc.gridwidth = c.REMAINDER;
				tc.fill = c.HORIZONTAL;
				temp.add(m_DailyBookingNumberField, tc);

				panel.add(temp, c);
			}
			else
			{
				// Repeat options for the dp2 calendar improvements.
				c.gridwidth = c.REMAINDER;
				c.gridheight = GridBagConstraints.REMAINDER;
				c.insets.top = 25;
				c.weighty = 1;

				// In MODE_ADD_EVENT the repeat panel is taken from a small wrapper built with the
				// parent panel; either way m_repeatPanel ends up set for validation and for the
				// settings map.
				if (m_mode == MODE_ADD_EVENT)
				{
					m_repeatSmallPanel = new RepeatSmallPanel( m_iiipanelParent, "Repeat Bookings" );
					panel.add(m_repeatSmallPanel, c);
					m_repeatPanel = m_repeatSmallPanel.getRepeatPanel();
				}
				else
				{
					m_repeatPanel = new RepeatPanel(true, "Repeat Bookings");
					panel.add(m_repeatPanel, c);
				}
			}
		}


		/*
		 * Add self booking controls if necessary.
		 */
		c.gridwidth = c.RELATIVE;
		// The date booked row shows only in MODE_VIEW_BOOKING; with the self booking row also
		// shown it is the next-to-last row, otherwise the last.
		c.insets.top = 10;

		if (getDisplaySelfBookingControl()
			&& (getMode() == MODE_VIEW_BOOKING))
		{
			c.gridheight = c.RELATIVE;
			c.insets.bottom = 0;
		}
		else
		{
			c.gridheight = GridBagConstraints.REMAINDER;
			c.insets.bottom = 10;
		}

		if (getMode() == MODE_VIEW_BOOKING)
		{
			label = computil.getJLabel("Date Booked:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			c.gridheight = c.RELATIVE;
			panel.add(m_DateBookedField.asComponent(), c);
		}

		// When shown, the self booking row closes the grid and takes the spare vertical space.
		if (getDisplaySelfBookingControl())
		{
			c.gridwidth = c.RELATIVE;
			c.insets.top = 10;
			c.insets.bottom = 10;

			label = computil.getJLabel("Self Booking:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, c);

			c.gridwidth = c.REMAINDER;
			c.gridheight = GridBagConstraints.REMAINDER;
			c.weighty = 1;
			panel.add(m_SelfBookingCheckBox, c);
		}

		return panel;
	}


	/**
	 * Helper routine
	 */
	private GridBagConstraints prepareConstraints() {
		// Starts each right-side row at full width; with prep bookings on and no pickup control,
		// the note label is the next-to-last row, otherwise a normal row.
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.anchor = constraints.NORTHWEST;
		constraints.fill = constraints.HORIZONTAL;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.insets.bottom = 5;
		constraints.insets.right = 5;
		constraints.gridwidth = constraints.REMAINDER;

		if (getDisplayPrepBookingControls()
			&& !getDisplayPickupLocationControl())
		{
			constraints.gridheight = constraints.RELATIVE;
		}
		else
		{
			constraints.gridheight = 1;
		}

		return constraints;
	}


	/**
	 * Builds a panel for the right side of the main booking panel.
	 * 
	 * @return Panel containing the right side booking parameters.
	 */
	public JPanel buildRightSidePanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = prepareConstraints();
		JLabel label;
		Insets saved;
		JPanel locPanel;
		
		/*
		 * Add Booking Note label and field.
		 */
		m_BookingNoteLabel.setLabelFor(m_BookingNoteField);
		// The booking note label and field are left out in MODE_MODIFY_PICKUP, so only the pickup
		// or delivery controls remain.
		if( m_mode != MODE_MODIFY_PICKUP )
		{
			panel.add(m_BookingNoteLabel, c);
		}

		// With prep bookings on, the note field is next-to-last when the pickup row follows,
		// otherwise it is last and gets the spare height.
		if (getDisplayPrepBookingControls())
		{
			if (getDisplayPickupLocationControl())
			{
				c.gridheight = c.RELATIVE;
			}
			else {
				c.gridheight = GridBagConstraints.REMAINDER;
				c.weighty = 1;
			}
		}
		
		if( m_mode != MODE_MODIFY_PICKUP )
		{
			panel.add(m_BookingNoteField, c);
		}


		/*
		 * Show pick up location or delivery options if necessary.
		 */
		if (getDisplayPrepBookingControls())
		{
			// Prep bookings show a pickup location row only when that control is turned on; the
			// location editor takes the spare height.
			if (getDisplayPickupLocationControl())
			{
				c.gridwidth = c.RELATIVE;
				c.gridheight = GridBagConstraints.REMAINDER;
				c.insets.top = 20;

				label = computil.getJLabel("&Pickup Location:");
				label.setLabelFor(m_PickupLocComboBox);
				panel.add(label, c);

				c.gridwidth = c.REMAINDER;
				c.weighty = 1;

				panel.add(m_PickupLocComboBox, c);
			}
		}
		else
		{
			// Without prep bookings, a Delivery heading, three radio buttons and a location field
			// are shown instead.
			c.gridwidth = c.REMAINDER;
			label = computil.getJLabel("Delivery");
			panel.add(label, c);

			// Insets are saved so the extra left indent of the radio buttons does not carry into
			// the location row.
			saved = (Insets) c.insets.clone();

			// Adding an event puts all three buttons on one row; other modes stack them one per
			// row.
			if( getMode() == MODE_ADD_EVENT )
			{
				c.gridwidth = 1;
				c.gridheight = c.RELATIVE;
				c.insets.left += 10;
		
				panel.add(m_DeliveryType00Button, c);

				c.gridwidth = c.RELATIVE;
				c.insets.left = 5;

				panel.add(m_DeliveryType01Button, c);

				c.gridwidth = c.REMAINDER;
				
				panel.add(m_DeliveryType02Button, c);
			}
			else
			{
				c.insets.left += 10;
				
				panel.add(m_DeliveryType00Button, c);
				panel.add(m_DeliveryType01Button, c);
				
				c.gridheight = c.RELATIVE;
				panel.add(m_DeliveryType02Button, c);
			}
			
			c.insets = saved;

			locPanel = new JPanel();
			locPanel.setLayout(new BoxLayout(locPanel, BoxLayout.X_AXIS));

			c.gridwidth = c.REMAINDER;
			c.gridheight = GridBagConstraints.REMAINDER;
			c.insets = saved;
			c.weighty = 1;
			
			m_DeliveryLocLabel.setLabelFor(m_DeliveryLocTextField);
			locPanel.add(m_DeliveryLocLabel);
			locPanel.add(m_DeliveryLocTextField);
			
			panel.add(locPanel, c);
		}

		return panel;
	}
	

	/**
	 * Arranges the various components of the panel.
	 * 
	 * <ul>
	 * 
	 * <li>If this is a dialog for modifying pick up locations alone,
	 * just the Right Side Panel is displayed.
	 * 
	 * <li>If this is a booking for event, the form displays only
	 * event name and/or wanted to/from options.
	 * 
	 * <li> If this is a booking for any other type of operation,
	 * the full booking panel is displayed with all options.
	 * 
	 * </ul>
	 */
	public void pack()
	{
		// The layout is built only once, and the flag also locks the display settings.
		if( m_bPacked )
		{
			return;
		}
		
		m_bPacked = true;
		
		// Branches by mode: modify-pickup shows only the right side, modify-event shows a short
		// event form, and all other modes show the left and right panels, with a button row unless
		// an event is being added.
		if( m_mode == MODE_MODIFY_PICKUP )
		{ 	// Only used for displaying pickup modifications.
			setLayout( new BorderLayout() );
			
			JPanel pickupPanel = buildRightSidePanel();
			
			JPanel panel = new JPanel(new FlowLayout());
			
			panel.add(m_OkButton);
			panel.add(m_CancelButton);
			
			add(pickupPanel, "Center");
			add(panel, "South");
		}
		else if( m_mode == MODE_MODIFY_EVENT )
		{
			JLabel label;
			
			setLayout( new GridBagLayout() );
			GridBagConstraints c = new GridBagConstraints();
			
			/*
			 * Add Event Name field.
			 */
			c.gridwidth = c.RELATIVE;
			c.gridheight = 1;
			c.insets.left = 5;
			c.insets.right = 5;
			c.insets.top = 5;
			c.fill = c.BOTH;
			c.weightx = 1;
			c.weighty = 1;

			label = computil.getJLabel("&Event Name:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLabelFor((Component) m_EventNameComboBox.getEditor());
			add(label, c);

			c.gridwidth = c.REMAINDER;
			add(m_EventNameComboBox, c);


			/*
			 * Add wantedFrom field.
			 */
			c.gridwidth = c.RELATIVE;
			c.insets.top = 20;

			label = computil.getJLabel("Wanted &From:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLabelFor(m_TimeBookFromField.asComponent());
			add(label, c);

			c.gridwidth = c.REMAINDER;
			add(m_TimeBookFromField.asComponent(), c);


			/*
			 * BookTo field.
			 */
			c.gridwidth = c.RELATIVE;
			c.gridheight = c.RELATIVE;
			c.insets.top = 5;
			c.insets.bottom = 10;

			label = computil.getJLabel("Wanted &To:", (float) 0);
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLabelFor( m_TimeBookToField.asComponent() );
			add(label, c);

			c.gridwidth = c.REMAINDER;

			if (!getDisplayPrepBookingControls()
				&& getDisplaySelfBookingControl())
			{
				c.gridheight = c.RELATIVE;
			}

			add(m_TimeBookToField.asComponent(), c);

			
			/*
			 * Add buttons.
			 */
			JPanel panel;
			
			c.gridheight = GridBagConstraints.REMAINDER;
			c.insets.bottom = 5;
			panel = new JPanel(new FlowLayout());

			panel.add(m_OkButton);
			panel.add(m_ShowEventCalendarButton);
			panel.add(m_CancelButton);
			add(panel, c);
		}
		else
		{
			GridBagConstraints c;
			JPanel panel;
			
			setLayout( new BorderLayout( 2, 2 ) );
			
			c = new GridBagConstraints();
			c.anchor = c.NORTHWEST;
			c.gridwidth = c.REMAINDER;
			c.gridheight = GridBagConstraints.REMAINDER;
			c.fill = c.NONE;
			c.weightx = 1;
			c.weighty = 1;

			panel = new JPanel(new GridBagLayout());

			// Borders are dropped in MODE_ADD_EVENT.
			if (getMode() != MODE_ADD_EVENT)
			{
				panel.setBorder(new LineBorder(Color.black));
			}
			
			panel.add(buildLeftSidePanel(), c);
			add(panel, "West");

			panel = new JPanel(new GridBagLayout());
			
			if (getMode() != MODE_ADD_EVENT)
			{
				panel.setBorder(new LineBorder(Color.black));
			}
			
			panel.add(buildRightSidePanel(), c);
			add(panel, "East");

			
			/*
			 * If not adding an event, add the buttons.
			 */
			if( getMode() != MODE_ADD_EVENT )
			{
				// Buttons by mode: Modify and Print only in MODE_VIEW_BOOKING, the item calendar
				// button in all modes but MODE_BOOK_AVAILABLE_ITEM, and OK and Cancel or Close in
				// each.
				panel = new JPanel(new FlowLayout());

				if (getMode() == MODE_VIEW_BOOKING)
				{
					panel.add(m_ModifyButton);
				}
				
				panel.add(m_OkButton);
				
				if (getMode() != MODE_BOOK_AVAILABLE_ITEM)
				{
					panel.add(m_ShowItemCalendarButton);
				}
				
				if (getMode() == MODE_VIEW_BOOKING)
				{
					panel.add(m_PrintButton);
				}

				panel.add(m_CancelButton);
				
				add(panel, "South");
			}
		}
		
		
		/*
		 * If in view-only mode, turn off the OK button.
		 */
		{
			// OK starts hidden in MODE_VIEW_BOOKING until Modify shows it, and stays hidden in
			// MODE_VIEW_ONLY_BOOKING.
			m_OkButton.setVisible(getMode() != MODE_VIEW_BOOKING);

			if (getMode() == MODE_VIEW_ONLY_BOOKING)
			{
				m_OkButton.setVisible(false);
			}
		}
	}


	/**
	 * Invoked to request focus to this panel. Focus goes to the event
	 * name when editable, otherwise to the cancel button.
	 */
	public void requestFocus()
	{
		if (isEditable())
		{
			m_EventNameComboBox.requestFocus();
		}
		else
		{
			m_CancelButton.requestFocus();
		}
	}


	/**
	 * Used to determine whether the BookingParametersPanel should be
	 * displayed to allow modifications or if it is
	 * for view only mode.
	 */
	public BookingMode getMode()
	{
		return m_mode;
	}


	/**
	 * Sets the editable state of the BookingParameters fields in the panel.
	 */
	public void setEditable(boolean editable)
	{
		// Only the user-editable controls change here; item details and computed times keep the
		// read-only state set in init.
		m_bEditable = editable;
		
		m_EventNameComboBox.setEditable(editable);
		m_EventNameComboBox.setEnabled(editable);

		m_TimeBookFromField.setEditable(editable);
		m_TimeBookToField.setEditable(editable);

		m_BookingNoteField.setEditable(editable);
		m_DeliveryType00Button.setEnabled(editable);
		m_DeliveryType01Button.setEnabled(editable);
		m_DeliveryType02Button.setEnabled(editable);
		m_DeliveryLocTextField.setEnabled(editable);

		m_PickupLocComboBox.setEnabled(editable);

		m_LimitLocationComboBox.setEnabled(editable);

		m_DailyBookingCheckBox.setEnabled(editable);

		m_WeeklyBookingCheckBox.setEnabled(editable);

		// Label texts are reapplied through the translation instance on each call.
		m_BookingNoteLabel.setText( m_String.getString("Booking Note:"));
		m_DeliveryLocLabel.setText( m_String.getString("Location:"));
		
		// Invalidate and repaint show the changed states at once, for example after Modify.
		invalidate();
		repaint();
	}


	/**
	 * Returns the editable state of the BookingParameters fields in the panel.
	 */
	public boolean isEditable()
	{
		return m_bEditable;
	}

	
	/**
	 * Sets the display state of the prebooking controls.
	 */
	public void setDisplayPrepBookingControls(boolean displayPrebookingControls)
	{
		// Ignored after pack, because the layout was already built from the old value.
		if( !m_bPacked )
		{
			m_bDisplayPrebookingControls = displayPrebookingControls;
		}
	}


	/**
	 * Returns the display state of the prebooking controls.
	 */
	public boolean getDisplayPrepBookingControls()
	{
		return m_bDisplayPrebookingControls;
	}


	/**
	 * Sets the display state of the pick up location field and delivery controls.
	 */
	public void setDisplayPickupLocationControl(boolean displayPickupLocationControl)
	{
		// Also ignored after pack.
		if( !m_bPacked )
		{
			m_bDisplayPickupLocationControl = displayPickupLocationControl;
		}
	}


	/**
	 * Returns the display state of the pick up location field and delivery controls.
	 */
	public boolean getDisplayPickupLocationControl()
	{
		return m_bDisplayPickupLocationControl;
	}


	/**
	 * Sets the display state of the self booking control.
	 */
	public void setDisplaySelfBookingControl(boolean displaySelfBookingControl)
	{
		// Also ignored after pack.
		if( !m_bPacked )
		{
			m_DisplaySelfBookingControl = displaySelfBookingControl;
		}
	}


	/**
	 * Returns the display state of the self booking control.
	 */
	public boolean getDisplaySelfBookingControl()
	{
		return m_DisplaySelfBookingControl;
	}


	/**
	 * Sets the selected event name.
	 */
	public void setSelectedEventName(String eventName)
	{
		// Both are set because getSelectedEventName reads the editor rather than the selection.
		m_EventNameComboBox.getEditor().setItem(eventName);
		m_EventNameComboBox.setSelectedItem(eventName);
	}


	/**
	 * Returns the selected event name.
	 */
	public String getSelectedEventName()
	{
		Object item;
		
		// Reads the editor, so typed names that are not in the list are returned; null becomes an
		// empty string.
		item = m_EventNameComboBox.getEditor().getItem();
		
		if (item == null)
		{
			return "";
		}
		else
		{
			return item.toString();
		}
	}


	/**
	 * Sets the Limit Location.
	 */
	public void setSelectedLocationLimit( String limitLoca )
	{
		// Null or blank input is stored as the "none " code with its trailing space;
		// getSelectedLocationLimit turns that back into an empty string, so setting "" and reading
		// back gives "".
		if( limitLoca == null  ||  limitLoca.trim().length() == 0  )
		{
			limitLoca = "none ";
		}
		
		m_LimitLocationComboBox.setLocationCode( limitLoca );
	}


	/**
	 * Returns the Limit Location.
	 */
	public String getSelectedLocationLimit()
	{
		String code = m_LimitLocationComboBox.getLocationCode();
		
		if( code == null  ||  code.equals( "none " ) )
		{
			code = "";
		}
		
		return code;
	}


	/**
	 * Sets the title.
	 */
	public void setTitle(String title)
	{
		// BookingTextField.setText moves the caret to the start, so a long title shows its
		// beginning.
		m_TitleField.setText(title);
	}


	/**
	 * Returns the title.
	 */
	public String getTitle()
	{
		return m_TitleField.getText();
	}


	/**
	 * Sets the call number.
	 */
	public void setCallNumber(String callNo)
	{
		m_CallNoField.setText(callNo);
	}


	/**
	 * Returns the call number.
	 */
	public String getCallNumber()
	{
		return m_CallNoField.getText();
	}


	/**
	 * Sets the barcode.
	 */
	public void setBarcode(String barcode)
	{
		m_BarcodeField.setText(barcode);
	}
	
	
	/**
	 * Returns the barcode.
	 */
	public String getBarcode()
	{
		return m_BarcodeField.getText();
	}


	/**
	 * Sets the item location.
	 */
	public void setItemLocation(String itemLoc)
	{
		m_ItemLocField.setText(itemLoc);
	}


	/**
	 * Returns the item location.
	 */
	public String getItemLocation()
	{
		return m_ItemLocField.getText();
	}


	/**
	 * Sets the Prep Time time stamp.
	 */
	public void setPrepTime(MilDenseTimestamp prepTime)
	{
		// A null timestamp is ignored and the field keeps its earlier value; the other timestamp
		// setters below behave the same way.
		if( prepTime != null )
		{
			m_PrepTimeField.setTimestamp( prepTime.toCalendar() );
		}
	}


	/**
	 * Returns the prep time time stamp.
	 */
	public MilDenseTimestamp getPrepTime()
	{
		return m_PrepTimeField.getTimestamp();
	}


	/**
	 * Sets the time booked from time stamp.
	 */
	public void setTimeBookedFrom(MilDenseTimestamp timeBookedFrom)
	{
		if( timeBookedFrom != null )
		{
			m_TimeBookFromField.setTimestamp(timeBookedFrom.toCalendar());
		}
	}
	
	
	/**
	 * Returns the time booked from time stamp.
	 */
	public MilDenseTimestamp getTimeBookedFrom()
	{
		return m_TimeBookFromField.getTimestamp();
	}
	
	
	/**
	 * Sets the time booked to time stamp.
	 */
	public void setTimeBookedTo(MilDenseTimestamp timeBookedTo)
	{
		if( timeBookedTo != null )
		{
			m_TimeBookToField.setTimestamp(timeBookedTo.toCalendar());
		}
	}
	
	
	/**
	 * Returns the time booked to time stamp.
	 */
	public MilDenseTimestamp getTimeBookedTo()
	{
		return m_TimeBookToField.getTimestamp();
	}

	
	/**
	 * Sets the time available time stamp.
	 */
	public void setTimeAvailable(MilDenseTimestamp availableDate)
	{
		if( availableDate != null )
		{
			m_TimeAvailableField.setTimestamp( availableDate.toCalendar());
		}
	}
	
	
	/**
	 * Returns the time available time stamp.
	 */
	public MilDenseTimestamp getTimeAvailable()
	{
		return m_TimeAvailableField.getTimestamp();
	}


	/**
	 * Sets the date booked time stamp.
	 */
	public void setDateBooked(MilDenseTimestamp dateBooked)
	{
		if( dateBooked != null )
		{
			m_DateBookedField.setTimestamp(dateBooked.toCalendar());
		}
	}

	
	/**
	 * Returns the date booked time stamp.
	 */
	public MilDenseTimestamp getDateBooked()
	{
		return m_DateBookedField.getTimestamp();
	}


	/**
	 * Sets the self booking status.
	 */
	public void setSelfBooking(boolean selfBooking)
	{
		m_SelfBookingCheckBox.setSelected(selfBooking);
	}
	
	
	/**
	 * Returns the Self booking status.
	 */
	public boolean getSelfBooking()
	{
		return m_SelfBookingCheckBox.isSelected();
	}


	/**
	 * Sets the booking notes.
	 */
	public void setBookingNote(String bookingNote)
	{
		// Null leaves the current note unchanged.
		if (bookingNote != null)
		{
			m_BookingNoteField.setText(bookingNote);
		}
	}	

	
	/**
	 * Sets the pick up location code.
	 */
	public void setPickUpLocation(String pickUpLoc)
	{
		m_PickupLocComboBox.setLocationCode( pickUpLoc );
	}
	
	
	/**
	 * Returns the pick up location code, or an empty string if none.
	 */
	public String getPickUpLocation()
	{
		String loc = m_PickupLocComboBox.getLocationCode();
		return( loc == null ? "" : loc );
	}
	
	
	/**
	 * Returns the booking note.
	 */
	public String getBookingNote()
	{
		String s;
		
		s = m_BookingNoteField.getText();

		// Longer text is cut to the limit; a 130-character note returns its first 128 characters.
		if (s.length() > MAX_BOOKING_NOTE_LENGTH)
		{
			s = s.substring(0, MAX_BOOKING_NOTE_LENGTH);
		}
		
		return s;
	}
	
	
	/**
	 * Sets the delivery type.
	 */
	public void setDeliveryType(String deliveryType)
	{
		// Null, blank or "p" all select patron pickup; an unknown code changes nothing.
		if ((deliveryType == null) || (deliveryType.trim().length() == 0)
			|| deliveryType.equals(PATRON_PICKUP_STR))
		{
			// A disabled button ignores doClick, so setSelected is used instead; doClick on an
			// enabled button also runs actionPerformed, which updates the delivery location field.
			if (m_DeliveryType00Button.isEnabled())
			{
				m_DeliveryType00Button.doClick();
			}
			else
			{
				m_DeliveryType00Button.setSelected(true);
			}
		}
		else if (deliveryType.equals(DELIVER_TO_STR))
		{
			if (m_DeliveryType01Button.isEnabled())
			{
				m_DeliveryType01Button.doClick();
			}
			else
			{
				m_DeliveryType01Button.setSelected(true);
			}
		}
		else if (deliveryType.equals(DELIVER_PICKUP_STR))
		{
			if (m_DeliveryType02Button.isEnabled())
			{
				m_DeliveryType02Button.doClick();
			}
			else
			{
				m_DeliveryType02Button.setSelected(true);
			}
		}
	}
	
	
	/**
	 * Returns the delivery type.
	 */
	public String getDeliveryType()
	{
		// Falls back to patron pickup when no button is selected.
		if( m_DeliveryType00Button.isSelected() )
		{
			return PATRON_PICKUP_STR;
		}
		else if( m_DeliveryType01Button.isSelected() )
		{
			return DELIVER_TO_STR;
		}
		else if( m_DeliveryType02Button.isSelected() )
		{
			return DELIVER_PICKUP_STR;
		}
		else
		{
			return PATRON_PICKUP_STR;
		}
	}
	
	
	/**
	 * Returns the delivery type: 0 = patron pick up, 1 = deliver to,
	 * 2 = deliver to and pick up from.
	 */
	public int getDeliveryTypeInt()
	{
		if( m_DeliveryType00Button.isSelected() )
		{
			return 0;
		}
		else if( m_DeliveryType01Button.isSelected() )
		{
			return 1;
		}
		else if( m_DeliveryType02Button.isSelected() )
		{
			return 2;
		}
		else
		{
			return 0;
		}
	}
	
	
	/**
	 * Sets the delivery location.
	 */
	public void setDeliveryLocation(String deliveryLoc)
	{
		m_DeliveryLocTextField.setText( deliveryLoc );
	}
	
	
	/**
	 * Return the delivery location.
	 */
	public String getDeliveryLocation()
	{
		return m_DeliveryLocTextField.getText();
	}
	
	
	/**
	 * Sets the Item Record ID array.
	 */
	public void setItemRecordIDArray(RecordID[] recId)
	{
		// Stores the given array reference itself.
		m_ItemRecIdArray = recId;
	}
	
	
	/**
	 * Returns the Item Record ID array.
	 */
	public RecordID[] getItemRecordIDArray()
	{
		return	m_ItemRecIdArray;
	}
	
	
	/**
	 * Sets the item record number.
	 */
	public void setItemRecordID( RecordID recId )
	{
		m_ItemRecId = recId;
	}
	
	
	/**
	 * Returns the Item Record Number.
	 */
	public RecordID getItemRecordID()
	{
		return	m_ItemRecId;
	}

	
	/**
	 * Sets the patron record number.
	 */
	public void setPatronRecordID( RecordID recid )
	{
		m_PatronRecId = recid;
	}
	
	
	/**
	 * Returns the Patron Record Number.
	 */
	public RecordID getPatronRecordID()
	{
		return m_PatronRecId;
	}
	
	
	/**
	 * Sets all modifiable settings in the panel. The corresponding Hashtable
	 * keys for the Hashtable must be <code>BOOKFROM</code>,
	 * <code>BOOKTO</code>, <code>BOOKNOTE</code>, <code>BOOKPICKUP</code>,
	 * or <code>BOOKTYPE</code> and <code>BOOKFREQ</code>.
	 */
	public void setAllModifiableSettings(Hashtable ht)
	{
		// A null table leaves the panel unchanged; only non-null values are applied, so missing
		// keys keep the current field contents.
		if (ht == null)
		{
			return;
		}
		else
		{
			String eventName;
			MilDenseTimestamp bookFrom;
			MilDenseTimestamp bookTo;
			String bookNote;
			String bookType;
			String bookFreq = null;
			String bookPickup = null;
			String bookPickupType = null;
			String bookLocation = null;

			eventName = (String) ht.get( EVENTNAME );

			bookFrom = (MilDenseTimestamp) ht.get( BOOKFROM );

			bookTo = (MilDenseTimestamp) ht.get( BOOKTO );

			bookNote = (String) ht.get( BOOKNOTE );

			bookType = (String) ht.get( BOOKTYPE );

			// Which pickup keys are read depends on the display flags: BOOKPICKUP only with the
			// pickup control, BOOKPICKUPTYPE only without prep bookings, and BOOKLOCATION only
			// when that type is not patron pickup.
			if( getDisplayPrepBookingControls() )
			{
				if( getDisplayPickupLocationControl() )
				{
					bookPickup = (String) ht.get( BOOKPICKUP );
				}
			}
			else
			{
				bookPickupType = (String) ht.get( BOOKPICKUPTYPE );

				if( !bookPickupType.equals( PATRON_PICKUP_STR ) )
				{
					bookLocation = (String) ht.get( BOOKLOCATION );
				}
			}
			
			if( eventName != null )
			{
				setSelectedEventName(eventName);
			}
			
			if( bookFrom != null )
			{
				setTimeBookedFrom(bookFrom);
			}
			
			if( bookTo != null )
			{
				setTimeBookedTo(bookTo);
			}
			
			if( bookNote != null )
			{
				setBookingNote(bookNote);
			}
			
			if( bookPickup != null )
			{
				setPickUpLocation(bookPickup);
			}
			
			if( bookPickupType != null )
			{
				setDeliveryType(bookPickupType);
			}
			
			if( bookLocation != null )
			{
				setDeliveryLocation(bookLocation);
			}
			
			// BOOKFREQ is read only for the weekly or daily types, so an ordinary type leaves both
			// checkboxes as they are.
			if( bookType != null  &&  ( bookType.equals( WEEKLY_ID ) || bookType.equals( DAILY_ID ) ) )
			{
				bookFreq = (String) ht.get( BOOKFREQ );
			}
			
			if( bookType != null  &&  bookFreq != null )
			{
				if( bookType.equals( WEEKLY_ID ) ) // Weekly booking selected
				{
					// When the box is enabled, clearing and then clicking leaves it selected and
					// fires its change events, which deselect the other box and clear both count
					// fields; the count is set afterwards so that it is not erased.
					m_WeeklyBookingCheckBox.setSelected(false);
					m_WeeklyBookingCheckBox.doClick();
					m_WeeklyBookingNumberField.setText(bookFreq);
				}
				else if( bookType.equals( DAILY_ID ) ) // Daily booking selected
				{
					m_DailyBookingCheckBox.setSelected(false);
					m_DailyBookingCheckBox.doClick();
					m_DailyBookingNumberField.setText(bookFreq);
				}
				else
				{
					m_WeeklyBookingCheckBox.setSelected(false);
					m_WeeklyBookingCheckBox.doClick();
					
					m_DailyBookingCheckBox.setSelected(false);
					m_DailyBookingCheckBox.doClick();
				}
			}
		}
	}


	/**
	 * Returns the Hashtable containing all the modifiable
	 * settings of the panel. The corresponding Hashtable
	 * keys are <code>BOOKFROM</code>, <code>BOOKTO</code>,
	 * <code>BOOKNOTE</code>, <code>BOOKPICKUP</code>,
	 * or <code>BOOKTYPE</code> and <code>BOOKFREQ</code>.
	 */
	public Hashtable getAllModifiableSettings(Hashtable ht)
	{
		// A supplied table is filled in place and returned, so keys it already holds that are not
		// written this time stay in it; null gets a new table.
		if( ht == null )
		{
			ht = new Hashtable();
		}

		ht.put(EVENTNAME, getSelectedEventName());
		ht.put(BOOKFROM, getTimeBookedFrom());
		ht.put(BOOKTO, getTimeBookedTo());
		ht.put(BOOKNOTE, getBookingNote());
		
		// With the calendar option, repeats replace BOOKTYPE and BOOKFREQ: the repeat panel turns
		// the from time into start dates, stored as strings under BOOKREPEATS only when there is
		// at least one.
		if( m_bEoDp2Calimprov == true )
		{
			if( m_repeatPanel != null )
			{
				Vector v = m_repeatPanel.getStartDates( getTimeBookedFrom() );

				List<String> repeatsList =
					new ArrayList( v.size() );
				
				for( int i = 0; i < v.size(); i = i + 1 )
				{
					String s =
						((MilDenseTimestamp) v.elementAt( i )).toString();
					
					repeatsList.add( s );
				}
				
				if( repeatsList.size() > 0 )
				{
					ht.put( BOOKREPEATS, repeatsList );
				}
			}
		}
		else if( m_WeeklyBookingCheckBox.isSelected() )
		{
			// Otherwise the checked box decides the type, weekly first, and its count field text
			// goes under BOOKFREQ unparsed; with neither box checked the type is ORDINARY_ID.
			ht.put(BOOKTYPE, WEEKLY_ID);
			ht.put(BOOKFREQ, m_WeeklyBookingNumberField.getText());
		}
		else if (m_DailyBookingCheckBox.isSelected())
		{
			ht.put(BOOKTYPE, DAILY_ID);
			ht.put(BOOKFREQ, m_DailyBookingNumberField.getText());
		}
		else
		{
			ht.put(BOOKTYPE, ORDINARY_ID);
		}

		// The pickup keys mirror setAllModifiableSettings: BOOKPICKUP with the pickup control,
		// otherwise BOOKPICKUPTYPE plus BOOKLOCATION when the type is not patron pickup.
		if (getDisplayPrepBookingControls())
		{
			if (getDisplayPickupLocationControl())
			{
				ht.put(BOOKPICKUP, getPickUpLocation());
			}
		}
		else
		{
			ht.put(BOOKPICKUPTYPE, getDeliveryType());
			
			if( !getDeliveryType().equals(PATRON_PICKUP_STR ) )
			{
				ht.put(BOOKLOCATION, getDeliveryLocation());
			}
		}

		if( getMode() == BookingParametersPanel.MODE_BOOK_AVAILABLE_ITEM )
		{
			ht.put(LIMITLOCA, getSelectedLocationLimit());
		}
		
		return	ht;
	}


	/**
	 * Updates the BookingRecord with modifiable settings in the panel.
	 */
	public void updateBookingRecord(BookingRecord oBR)
	{
		// Copies the same editable values as the settings map into the record, but no repeat,
		// weekly or daily data; the delivery location is left untouched for patron pickup.
		oBR.set_sEventName(getSelectedEventName());
		oBR.set_mdtBookingFrom(getTimeBookedFrom());
		oBR.set_mdtBookingTo(getTimeBookedTo());
		oBR.set_sBookingNote(getBookingNote());
		
		if (getDisplayPrepBookingControls())
		{
			if (getDisplayPickupLocationControl())
			{
				oBR.set_sPickupLocation(getPickUpLocation());
			}
		}
		else
		{
			oBR.set_eDeliveryType( getDeliveryTypeInt() );
			
			if (!getDeliveryType().equals(PATRON_PICKUP_STR ))
			{
				oBR.set_sDeliveryLoc(getDeliveryLocation());
			}
		}
	}


	/**
	 * Returns the Hashtable containing all the modifiable
	 * settings of the panel.
	 */
	public Hashtable getAllModifiableSettings()
	{
		return	getAllModifiableSettings( null );
	}

	
	/**
	 * Returns true if the dialog was canceled.
	 */
	public boolean wasCanceled()
	{
		return	m_bWasCanceled;
	}


	private void onPrintButton()
	{
		// Only a panel built from a single record has one to print; the slip goes as a one-element
		// list to the receipt printer.
		if (m_BookingRecord == null)
		{
			return;
		}
		
		BookingRecord[] list;
		
		list = new BookingRecord[1];
		list[0] = m_BookingRecord;
		BookingManager.printSlips(list, milprinter.getReceiptPrinter());
	}


	private void onCloseButton()
	{
		// Marks the panel canceled and drops the location and date field references, then hides
		// and disposes the shared dialog; after this, focusLost skips its work because the from
		// field is null.
		m_bWasCanceled = true;
		m_LimitLocationComboBox = null;
		m_PrepTimeField = null;
		m_TimeBookFromField = null;
		m_TimeBookToField = null;
		m_TimeAvailableField = null;
		m_DateBookedField = null;
		
		m_Dialog.setVisible(false);
		m_Dialog.dispose();
		m_Dialog = null;
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing a warning and returning
	 * false; the closed-library and missing-pickup prompts let the user go on by answering yes.
	 * The argument is a fallback location used when the item location field is blank, and OK
	 * passes null.
	 */
	public boolean validateFields( String sEventItemLocation )
	{
		MilDenseTimestamp bookFrom = null;
		MilDenseTimestamp bookTo = null;
		milmsgbox dlg;
		
		bookFrom = m_TimeBookFromField.getTimestamp();
		bookTo = m_TimeBookToField.getTimestamp();
		if( bookFrom == null  ||  bookTo == null )
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("Please specify \"wanted from\" and \"wanted to\" dates."));
			dlg.showDialog(this);
			return	false;
		}

		Calendar bookFromCal = bookFrom.toCalendar();
		if( bookFromCal == null )
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"wanted from\" date is invalid."));
			dlg.showDialog(this);
			return	false;
		}

		Calendar bookToCal = bookTo.toCalendar();
		if( bookToCal == null )
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"wanted to\" date is invalid."));
			dlg.showDialog(this);
			return	false;
		}

		// Seconds are zeroed so that times differing only in seconds compare by minute.
		bookFromCal.set( Calendar.SECOND, 0 );
		bookToCal.set( Calendar.SECOND, 0 );

		/*
		 * The booking from value must be before the booking to value.
		 */
		if ( bookToCal.before(bookFromCal) || bookFromCal.equals(bookToCal))
		{
			// Equal from and to times are rejected here too.
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"wanted from\" date must be before the \"wanted to\" date."));
			dlg.showDialog( this );
			return	false;
		}

		/*
		 * Don't allow from value in the past.
		 */
		Calendar now = datefield.getDateFromServer();
		// The current time comes from datefield.getDateFromServer, with seconds zeroed like the
		// booking times.
		now.set(Calendar.SECOND, 0);

		/*
		 * A from time of 4:00 AM is treated as a whole-day booking, so compare
		 * it against 4:00 AM of the current day rather than the current time.
		 */
		if (bookFromCal.get(Calendar.HOUR) == 4)
		{
			// Calendar.HOUR is the 12-hour field, so AM_PM is checked as well; with now at 10:15
			// AM and a from time of 4:00 AM today, now becomes 4:00 AM, the times are equal and
			// the check passes.
			if (bookFromCal.get(Calendar.MINUTE) == 0)
			{
				if (bookFromCal.get(Calendar.AM_PM) == Calendar.AM)
				{
					now.set(Calendar.HOUR, 4);
					now.set(Calendar.MINUTE, 0);
					now.set(Calendar.AM_PM, Calendar.AM);
				}
			}
		}

		// An equal time is allowed, while a from time even one minute before now is rejected.
		if (now.after(bookFromCal) && !now.equals(bookFromCal))
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"book from\" date is before the current date."));
			dlg.showDialog(this);
			return	false;
		}

		/*
		 * Don't allow booking more than one year in the future
		 */
		now = (Calendar) now.clone();
		now.add(Calendar.YEAR, 1);
		
		if (bookFromCal.after(now) || bookFromCal.equals(now))
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"book from\" date is more than one year from today."));
			dlg.showDialog( this );
			return	false;
		}

		if (bookToCal.after(now) || bookToCal.equals(now))
		{
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("The \"book to\" date is more than one year from today."));
			dlg.showDialog( this );
			return	false;
		}

		/*
		 * Delivery Location validation.
		 */
		if (!getDisplayPrepBookingControls()
			&& (m_DeliveryType00Button.isSelected() == false)
				&& (getDeliveryLocation().trim().length() <= 0))
		{
			// Reached only without prep bookings, when a delivery option is chosen and the
			// location is blank or only spaces.
			dlg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			dlg.addMessage(m_String.getString("You must specify a delivery location."));
			dlg.showDialog(this);
			return	false;
		}

		// The item location field comes first; the argument is used only when that field is blank,
		// and with neither one the library-hours checks are skipped.
		String location = getItemLocation();

		if( location == null  ||  location.trim().length() < 1 )
		{
			location = sEventItemLocation;
		}
		
		if( location != null  &&  location.trim().length() > 0 )
		{
			// A closed library only asks for confirmation: a result of 0 continues, and anything
			// else returns false.
			if (m_LibrarySched.isOpenAt(location, bookFromCal) == false)
			{
				dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
				dlg.addMessage(m_String.getString("The library is closed during this \"wanted from\" date.  Book anyway?"));
				
				Integer result = (Integer) dlg.showDialog(this);
				
				if (result.intValue() != 0)
				{
					return false;
				}
			}

			// The to time is checked with the BOOK_TO_TIMESTAMP flag of LibrarySchedule.
			if (m_LibrarySched.isOpenAt(location, bookToCal, LibrarySchedule.BOOK_TO_TIMESTAMP) == false)
			{
				dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
				dlg.addMessage(m_String.getString("The library is closed during this \"wanted to\" date.  Book anyway?"));
				
				Integer result = (Integer) dlg.showDialog(this);
				
				if (result.intValue() != 0)
				{
					return false;
				}
			}
		}

		
		/*
		 * Check that the repeating calendar entry selections generates dates.
		 */
		if (this.m_repeatPanel != null)
		{
			// If the user selected to use repeating options
			if( this.m_repeatPanel.getComboBoxIndex() > 0 )
			{
				// A repeat choice past index 0 that yields no start dates asks
				// RepeatPanel.warnNoRepeats whether to go on.
				Vector v = this.m_repeatPanel.getStartDates(bookFrom);	// Get list of start dates.

				if( v.size() == 0 )	// Warn user that no repeats were generated.
				{
					if (!RepeatPanel.warnNoRepeats(this))
					{
						return( false );
					}
				}
			}
		}
		
		if( getDisplayPrepBookingControls()  &&  getDisplayPickupLocationControl() )
		{
			// An empty pickup location, which getPickUpLocation returns when none is set, also
			// asks for confirmation.
			if( getPickUpLocation().length() == 0 )
			{
				dlg = new milmsgbox( milmsgbox.YESORNO_DIALOG );
				dlg.addMessage(m_String.getString("No pickup location has been selected.  Book anyway?"));
				Integer result = (Integer) dlg.showDialog( this );
				
				if( result.intValue() != 0 )
				{
					return false;
				}
			}
		}
		
		return	true;
	}
	
	
	private void onOkButton()
	{
		// OK counts as not canceled, except in view-only mode below.
		m_bWasCanceled = false;
		
		// Pickup changes close without validation.
		if (m_mode == MODE_MODIFY_PICKUP)
		{
			m_Dialog.setVisible(false);
			m_Dialog.dispose();
			m_Dialog = null;
			return;
		}
		
		if (m_mode == MODE_VIEW_ONLY_BOOKING)
		{
			m_Dialog.setVisible(false);
			m_Dialog.dispose();
			m_Dialog = null;
			
			m_bWasCanceled = true;
			return;
		}

		/*
		 * Final validation before terminating dialog.
		 */
		if (validateFields(null))
		{
	 		// On failure the dialog stays open so the user can correct the fields.
	 		m_Dialog.setVisible(false);
	 		m_Dialog.dispose();
	 		m_Dialog = null;
	 	}
	}


	private void onShowItemCalendarButton()
	{
		// Does nothing without an item record; the item ID's string form is passed as the calendar
		// title.
		if (getItemRecordID() == null)
		{
			return;
		}
		
		BookingManager.showItemCalendar( this, getItemRecordID(), getItemRecordID().toString() );
	}


	private void onShowEventCalendarButton()
	{
		RecordID[] recID;
		recID = getItemRecordIDArray();
		
		// The title is built once as the event name followed by the item IDs in parentheses; for
		// event "Fair" with items A and B it is "Fair (A,B)", since the trailing comma is deleted
		// before the closing parenthesis.
		if( m_ShowEventCalTitle == null )
		{
			StringBuffer title = new StringBuffer( getSelectedEventName() );
			StringBuffer paren = new StringBuffer( " (" );
			for( int i = 0; i < recID.length; i = i + 1 )
			{
				paren.append( recID[i].toString() );
				paren.append( "," );
			}
			
			paren.delete( paren.length() - 1, paren.length() );
			paren.append( ")" );
			title.append( paren );
			m_ShowEventCalTitle = title.toString();
		}

		BookingManager.showEventCalendar( this, recID, m_ShowEventCalTitle );
	}


	private void onModifyButton()
	{
		// Asks the current user for authorization 391; a null result leaves the panel read-only.
		if (user.getCurrentUser().getAuthorization( 391,
			this)
			== null)
		{
			return;
		}
		
		// Swaps Modify for OK and unlocks the fields, then retitles whichever Frame or Dialog
		// holds the panel with the booking title.
		m_ModifyButton.setVisible(false);
		m_OkButton.setVisible(true);
		setEditable(true);

		String title;
		
		title = milstring.getInstance().format("Modify booking for %0", getTitle());

		Component obj = milmsgbox.getWindowForComponent(this);
		
		if (obj instanceof Frame)
		{
			Frame window;
			
			window = (Frame) obj;
			window.setTitle(title);
		}
		else if (obj instanceof Dialog)
		{
			Dialog window;
			
			window = (Dialog) obj;
			window.setTitle(title);
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		// Dispatches by comparing the event source with each control.
		Object src = e.getSource();

		if( (src == m_DeliveryType00Button)
			|| (src == m_DeliveryType01Button)
				|| (src == m_DeliveryType02Button  ) )
		{
			// Patron pickup disables and clears the delivery location, while either delivery
			// option enables it and moves focus there.
			boolean enable = !src.equals(m_DeliveryType00Button);
			
			m_DeliveryLocTextField.setEnabled(enable);

			if( src == m_DeliveryType00Button )
			{
				m_DeliveryLocTextField.setText("");
			}
			else
			{
				m_DeliveryLocTextField.requestFocus();
			}
		}
		else if (src == m_PrintButton)
		{
			onPrintButton();
		}
		else if (src == m_CancelButton)
		{
			onCloseButton();
		}
		else if (src == m_OkButton)
		{
			onOkButton();
		}
		else if (src == m_ShowItemCalendarButton)
		{
			onShowItemCalendarButton();
		}
		else if (src == m_ShowEventCalendarButton)
		{
			onShowEventCalendarButton();
		}
		else if (src == m_ModifyButton)
		{
			onModifyButton();
		}
	}


	public void itemStateChanged(ItemEvent e)
	{
		// Only selections matter; deselect events and plain strings such as the blank first entry
		// are ignored.
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

		Object item;
		
		item = e.getItem();
		
		if (!(item instanceof BookingEventListEntry))
		{
			return;
		}

		BookingEventListEntry entry;
		
		entry = (BookingEventListEntry) item;
		setAllModifiableSettings(entry.getSettings());

	}


	/**
	 * Both count fields are cleared on every change event from either box; selecting one box
	 * deselects and locks the other, and only the selected box's count becomes editable.
	 */
	private void onDailyOrWeeklyBookingStateChanged(ChangeEvent e)
	{
		m_DailyBookingNumberField.setText("");
		m_WeeklyBookingNumberField.setText("");
		
		Object source;
		
		source = e.getSource();
		
		if (source == m_DailyBookingCheckBox)
		{
			if( m_DailyBookingCheckBox.isSelected() )
			{
				m_WeeklyBookingCheckBox.setSelected(false);
				m_WeeklyBookingLabel.setEnabled(false);

				m_WeeklyBookingNumberField.setEditable(false);
				m_DailyBookingLabel.setEnabled(true);
				m_DailyBookingNumberField.setEditable(true);
				m_DailyBookingNumberField.requestFocus();
			}
			else
			{
				m_DailyBookingLabel.setEnabled(false);
				m_DailyBookingNumberField.setEditable(false);
			}
		}
		else if (source == m_WeeklyBookingCheckBox)
		{
			if (m_WeeklyBookingCheckBox.isSelected())
			{
				m_DailyBookingCheckBox.setSelected(false);
				m_DailyBookingLabel.setEnabled(false);
				m_DailyBookingNumberField.setEditable(false);
				m_WeeklyBookingLabel.setEnabled(true);
				m_WeeklyBookingNumberField.setEditable(true);
				m_WeeklyBookingNumberField.requestFocus();
			}
			else
			{
				m_WeeklyBookingLabel.setEnabled(false);
				m_WeeklyBookingNumberField.setEditable(false);
			}
		}
	}


 	private void computeRecommendedBookToTimestamp()
	{
		// Needs a from time and set patron and item IDs; these go as strings to
		// milstdprotocol.getDefaultBookToDate, and the to field changes only when the reply has
		// status "ok" and a bookto value.
		MilDenseTimestamp bookFrom = getTimeBookedFrom();
		if( bookFrom == null )
		{
			return;
		}
		
		Map ht;

		ht = milstdprotocol.getDefaultBookToDate(getPatronRecordID().toString(),
			getItemRecordID().toString(), bookFrom.toString());
		
		if( ht == null )
		{
			return;
		}
	 
		String status = (String) ht.get("status");
		if( status == null  ||  !status.equals("ok") )
		{
			return;
		}
	 
		String bookTo = (String) ht.get("bookto");
		if (bookTo != null)
		{
			setTimeBookedTo(new MilDenseTimestamp(bookTo));
		}
	}
	
	 

	/**
	 * Only MODE_BOOK_SELECTED_ITEM with both record IDs known recomputes the to time.
	 */
	private void onTimeBookFromFieldStateChange()
	{
		if (getMode() != MODE_BOOK_SELECTED_ITEM)
		{
			return;
		}

		if ((getItemRecordID() == null)
			|| (getPatronRecordID() == null))
		{
			return;
		}

		// The lookup waits until the field no longer has focus, so it does not run on every edit
		// while typing; focusLost covers the moment focus leaves.
		if ((!m_TimeBookFromField.hasFocus())
			&& (m_TimeBookFromField.getTimestamp() != null))
		{
			computeRecommendedBookToTimestamp();
		}
	}


	/**
	 * Routes change events by source; events from the from field may recompute the recommended to
	 * time.
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object source;
		
		source = e.getSource();
		
		if (source == m_DailyBookingCheckBox)
		{
			onDailyOrWeeklyBookingStateChanged(e);
		}
		else if (source == m_WeeklyBookingCheckBox) 
		{
			onDailyOrWeeklyBookingStateChanged(e);
		}
		else if (source == m_TimeBookFromField)
		{
			// This is for handling the case where the
			// person entered a new BookFromTime
			onTimeBookFromFieldStateChange();
		}
	}


	public void focusGained(FocusEvent e)
	{

	}


	/**
	 * Acts only in MODE_BOOK_SELECTED_ITEM and only for the from field; the null check skips it
	 * after onCloseButton has cleared the field, and only a valid timestamp triggers the lookup.
	 */
	public void focusLost(FocusEvent e)
	{
		if (getMode() != MODE_BOOK_SELECTED_ITEM)
		{
			return;
		}

		if ((m_TimeBookFromField != null)
			&& (e.getSource() == m_TimeBookFromField))
		{
			MilDenseTimestamp timestamp;
			
			timestamp = m_TimeBookFromField.getTimestamp();
			
			if (timestamp != null && timestamp.isValid())
			{
				computeRecommendedBookToTimestamp();
			}
		}
	}


	/**
	 * Mode token compared by identity: the string only feeds toString, and two instances built
	 * with the same string are still different modes.
	 */
	public static class BookingMode
	{
		private String value;


		public BookingMode(String s)
		{
			value = s;
		}
		

		public String toString()
		{
			return	value;
		}
	}


	/**
	 * Text field used for every text input here; it keeps the caret at the start after setText and
	 * cuts inserted text at the first line break.
	 */
	private class BookingTextField
		extends iiitextfield
	{
		public BookingTextField(int columns)
		{
			super(columns);
		}


		/**
		 * Also caps the number of characters through setMaxLength.
		 */
		public BookingTextField(int columns, int maxChars)
		{
			super(columns);
			setMaxLength(maxChars);
		}


		public void setText(String text)
		{
			super.setText(text);
			// Moving the caret to 0 makes long values show from their beginning.
			setCaretPosition(0);
		}
		

		/**
		 * Don't allow a paste to add CRs or LFs; the text is cut at
		 * the first line break.
		 */
		public void replaceSelection(String s)
		{
			// Null input is ignored.
			if (s == null) {
				return;
			}
	
			int crindex = s.indexOf('\r');
			int lfindex = s.indexOf('\n');
	
			// Text without a CR or LF passes through unchanged.
			if (crindex < 0 && lfindex < 0) {
				super.replaceSelection(s);
				return;
			}
	
			// "ab\r\ncd" becomes "ab". Text from the first CR or LF, whichever comes first, is
			// dropped.
			if (crindex < 0 || (lfindex >= 0 && lfindex < crindex)) {
				s = s.substring(0, lfindex);
			} else {
				s = s.substring(0, crindex);
			}
	
			super.replaceSelection(s);
		}
	}


	/**
	 * Combo box whose minimum, preferred and maximum widths all equal the given width, while the
	 * heights come from the superclass; with width 200, a preferred size of 350 by 22 becomes 200
	 * by 22.
	 */
	private static class FixedSizeComboBox
		extends SierraJComboBox
	{
		private int mi_iMaxWidth = 0;


		public FixedSizeComboBox(int width)
		{
			super();

			mi_iMaxWidth = width;
		}
		

		public FixedSizeComboBox(Object[] obj,	int width)
		{
			super(obj);

			mi_iMaxWidth = width;
		}
		

		public Dimension getMinimumSize()
		{
			Dimension d;
			
			d = super.getMinimumSize();
			
			return new Dimension(mi_iMaxWidth, d.height);
		}


		public Dimension getPreferredSize()
		{
			Dimension d;
			
			d = super.getPreferredSize();
			
			return new Dimension(mi_iMaxWidth, d.height);
		}


		public Dimension getMaximumSize()
		{
			Dimension d;
			
			d = super.getMaximumSize();
			
			return new Dimension(mi_iMaxWidth, d.height);
		}
		
	}
}
