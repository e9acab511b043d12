package com.taltalix;

import com.taltalix.util.MilDenseTimestamp;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * A JSpinner subclass that is compatible with the <CODE>
 * MipsCompositeTimestampType</CODE> class. The purpose of this subclass is
 * to expose several <CODE>DateEditor</CODE> features.
 * This component allows the user to completely clear the contents of a
 * <CODE>MipsCompositeTimestampType</CODE> including the date value.
 * In addition nulls are handled when formatting date values.
 * <p>
 * The defaults format etc are as follows:  </p>
 * <p>
 * <TABLE BORDER CELLPADDING=3 CELLSPACING=1 WIDTH="80%">
 * <TR>
 *   <TD ALIGN = CENTER BGCOLOR="#FFD700">DEFAULT_DATE_TIME_FORMAT
 *   <TD>=  MM-dd-yyyy hh:mm a
 * <TR>
 *   <TD ALIGN= CENTER BGCOLOR="#FFD700">DEFAULT_DATE_FORMAT
 *   <TD>= MM-dd-yyyy
 * <TR>
 *   <TD ALIGN=CENTER BGCOLOR="#FFD700">DEFAULT_DIALOG_TITLE
 *   <TD>= "Select Date"
 * </TABLE>
 */
class DateTimeSpinner extends JSpinner
{
    /**
     * The pattern uses hh and a, a 12-hour clock with a meridiem marker, which is why the a and p
     * keys exist.
     */
    public static final String DEFAULT_DATE_TIME_FORMAT     = "MM-dd-yyyy hh:mm a";
    public static final String DEFAULT_DATE_FORMAT          = "MM-dd-yyyy";

    /**
     * Passed through milstring.getInstance().getString before display, so it works as a lookup key
     * as well as text.
     */
    public static final String DEFAULT_DIALOG_TITLE = "Select Date";
    public static final String DEFAULT_NOT_SET      = "Not set";

    /**
     * Never null after construction, since setDialogTitle replaces null with the default.
     */
    private String      dialogTitle     = null;
    /**
     * Kept in step with the model's start and end bounds by the setters, and handed to the date
     * dialog.
     */
    private Calendar    minValidDate    = null;
    private Calendar    maxValidDate    = null;

    /**
     * Selects what SetDateAction does to the value.
     */
    private enum SetDateCode
    {
        CLEAR_ALL, CLEAR_TIME, NOW
    }

    public DateTimeSpinner()
    {
        this(DEFAULT_DIALOG_TITLE);
    }

    public DateTimeSpinner(String dialogTitle)
    {
        // The model starts empty, so getValue returns null until a date is set. A SpinnerDateModel
        // gets a JSpinner.DateEditor by default, which getDateEditor casts to.
        super(new DateTimeSpinnerModel());

        // set the initial dialog title
        this.setDialogTitle(dialogTitle);
        // The keys listed here take effect only after installAdapters has run.
        this.setToolTipText("[a = AM, p = PM, <space> = clear time, t = today, b = clear all, c = show calendar]");
    }

    private DateTimeSpinnerModel getDateTimeSpinnerModel()
    {
        return (DateTimeSpinnerModel)this.getModel();
    }

    private JSpinner.DateEditor getDateEditor()
    {
        // Throws ClassCastException if an editor other than a JSpinner.DateEditor was set;
        // NullDateEditor qualifies.
        return (JSpinner.DateEditor)this.getEditor();
    }

    private JTextField getTextField()
    {
        return this.getDateEditor().getTextField();
    }

    /**
     * Modify the key bindings of the text field to allow the user to enter
     * characters for controlling the spinner.
     */
    private void installKeyBindings()
    {
        // these keystrokes are set to be the same as those defined
        // in the super class
        Keymap keyMap = this.getTextField().getKeymap();
        // An unnamed keymap whose parent is the field's current one, so keys not bound here keep
        // their previous behavior.
        Keymap myKeyMap = JTextComponent.addKeymap(null, keyMap);

        // associate these actions in response to the user's keystrokes
        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
                new SetDateAction(this, SetDateCode.CLEAR_TIME));

        // Each stroke is a key press with no modifiers, so Shift+A or Ctrl+T do not match these
        // bindings.
        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0),
                new SetMeridiemAction(this, Calendar.AM));

        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0),
                new SetMeridiemAction(this, Calendar.PM));

        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0),
                new SetDateAction(this, SetDateCode.NOW));

        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0),
                new SetDateAction(this, SetDateCode.CLEAR_ALL));
        
        myKeyMap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0),
                new ShowCalendarAction(this));

        // finally set the key map of the text field to match ours
        this.getTextField().setKeymap(myKeyMap);
        // remove typed characters other than digits, '-' and ':' from the entry
        this.getTextField().addKeyListener(
        new KeyAdapter()
            {
                // Keymap actions run on the key press. This listener then drops the typed
                // character that follows, so a, p, t, b, c and space never reach the text. Other
                // letters are rejected too, including an AM/PM marker typed by hand.
                public void keyTyped(KeyEvent e)
                {
                    // find character
                    char  typedChar = e.getKeyChar();

                    // check for non-numeric keystroke
                    if (!(Character.isDigit(typedChar)) &&
                        !(typedChar == '-') &&
                        !(typedChar == ':'))
                    {
                        // consume and exit
                        e.consume();
                    }//end if
                }//end keyTyped(KeyEvent)
            }//end KeyAdapter
        );//end addKeyListener
    }

    /**
     * Show a dialog for selecting a date. The dialog title is
     * looked up through <CODE>milstring</CODE> using the current dialog title.
     **/
    private void showDateDialog()
    {
        // commit all pending edits before showing the dialog
        try
        {
            // A parse failure redraws the field from the model's last value and drops the
            // unparsable text.
            this.commitEdit();
        }
        catch(ParseException PE)
        {
            this.fireStateChanged();
        }//end catch

        // The dialog gets the same bounds as the model.
        mildatedialog dateDialog =
            new mildatedialog(milstring.getInstance().getString(dialogTitle),
                              minValidDate, maxValidDate);
        // An empty spinner opens the dialog with no preselected date.
        if(this.getCalendar() != null)
        {
            dateDialog.setDateSelected(this.getCalendar());
        }//end if
        Container parent = this.getTopLevelAncestor();
        // The owner is the enclosing window, or the spinner itself when it is not yet in one.
        Object value = dateDialog.showDialog((parent != null) ? parent : this);
        // Any other result, including null, leaves the value unchanged.
        if(value instanceof Calendar)
        {
            // update only the date values, keeping the current time of day
            this.getDateTimeSpinnerModel().setDateOnly(((Calendar)value).getTime());
        }//end if
    }

    /**
     * Attaches to the current editor's text field, so it must run again after setEditor. Calling
     * it twice on the same field adds a second key and mouse listener.
     */
    public void installAdapters()
    {
        // install the alternative key bindings
        this.installKeyBindings();

        // finally install a mouse listener that will popup the
        // date dialog when the user double clicks on the component
        this.getTextField().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A disabled spinner or a read-only field ignores double clicks, and single clicks
                // pass through.
                if((DateTimeSpinner.this.isEnabled()) &&
                   (DateTimeSpinner.this.getTextField().isEditable()) &&
                   (e.getClickCount() > 1))
                {
                    e.consume();
                    DateTimeSpinner.this.showDateDialog();
                }
                else
                {
                    super.mousePressed(e);
                }//end else
            }//end mousePressed(MouseEvent)
        });//end addMouseListener
    }

    /**
     * The minimum valid date that may be selected using the date spinner
     *
     * @return Value of property minValidDate.
     */
    public Calendar getMinValidDate()
    {
        return minValidDate;
    }//end getMinValidDate()

    /**
     * The minimum valid date that may be selected using the date spinner
     *
     * @param minValidDate
     *        the new value
     */
    public void setMinValidDate(Calendar minValidDate)
    {
        // the bound is kept on the spinner model as well
        this.getDateTimeSpinnerModel().setStart((minValidDate != null) ? minValidDate.getTime() : null);

        // The reference is stored as given. The model got a Date snapshot from getTime, so later
        // changes to this Calendar show in getMinValidDate but not in the model's start. Null
        // removes the lower bound.
        this.minValidDate = minValidDate;
    }//end setMinValidDate(Calendar)

    /**
     * The maximum valid date that may be selected using the date spinner
     *
     * @return Value of property maxValidDate.
     */
    public Calendar getMaxValidDate()
    {
        return maxValidDate;
    }//end getMaxValidDate()

    /**
     * The maximum valid date that may be selected using the date spinner
     *
     * @param maxValidDate
     *        the new value
     */
    public void setMaxValidDate(Calendar maxValidDate)
    {
        // the bound is kept on the spinner model as well
        this.getDateTimeSpinnerModel().setEnd((maxValidDate != null) ? maxValidDate.getTime() : null);

        // Same rule as the minimum: later changes to the Calendar do not reach the model's end,
        // and null removes the upper bound.
        this.maxValidDate = maxValidDate;
    }//end setMaxValidDate(Calendar)

    /**
     * @param title
     *        The title of the dialog that will be displayed when the user
     *        activates the calendar popup window. The window can be activated by a
     *        mouse double click or pressing the "C" (for calendar) key in the date editor
     *        field.
     */
    public void setDialogTitle(String title)
    {
        if(title != null)
        {
            this.dialogTitle = title;
        }
        else
        {
            this.dialogTitle = DEFAULT_DIALOG_TITLE;
        }//end else
    }//end setDialogTitle

    /**
     * @return
     *        The title of the dialog that will be displayed when the user
     *        activates the calendar popup window.
     */
    public String getDialogTitle()
    {
        return this.dialogTitle;
    }//end getDialogTitle

    /**
     * Specify a document for the spinner field. This method delegates the
     * document assignment to the <CODE>JTextField</CODE> of the editor.
     *
     * @param doc
     *        the document to use for the editor text field.
     **/
    public void setDocument(Document doc)
    {
        this.getTextField().setDocument(doc);
    }//end setDocument(Document)

    /**
     * Delegates the editable state to the underlying text field.
     */
    public void setEditable(boolean editable)
    {
        // Only the text field changes. The arrow buttons can still change the value, but the
        // double-click dialog is blocked.
        this.getTextField().setEditable(editable);
    }

    /**
     * @return the current value as a <CODE>MilDenseTimestamp</CODE> string,
     *         or <CODE>null</CODE> if no date is set
     */
    public String getMilDenseTimestamp()
    {
        Calendar c = this.getCalendar();
        if (c == null)
        {
            return null;
        }//end if
        // Null when empty, never a formatted empty value.
        return new MilDenseTimestamp(c).toString();
    }
    
    public Calendar getCalendar()
    {
        Calendar returnValue = null;
        Date d = this.getDateTimeSpinnerModel().getDate();
        if (d == null)
        {
            return null;
        }
        // A new Calendar on every call, so callers may change it without touching the model.
        returnValue = Calendar.getInstance();
        returnValue.setTime(d);
        return returnValue;
    }

    /**
     * Sets the <code>editor</code> property
     *
     * @param editor the new editor
     * @see #getEditor
     */
    public void setEditor(JSpinner.DateEditor editor)
    {
        super.setEditor(editor);
        // set the default tool tip text if we are using our null date editor class
        if((editor instanceof NullDateEditor) &&
           (((NullDateEditor)editor).getFormat().toPattern().equalsIgnoreCase(DateTimeSpinner.DEFAULT_DATE_FORMAT)))
        {
            // A date-only pattern shows no time, so the tooltip leaves out the time keys. The a, p
            // and space bindings stay in place.
            this.setToolTipText("[t = today, b = clear all, c = show calendar]");
        }//end if
    }//end setEditor(DateEditor)
    
    /**
     * Class of <CODE>TextAction</CODE> that provides a general basis for all our
     * actions in this class.
     */
    private abstract class DateTimeSpinnerAction extends TextAction
    {
        /**
         * The spinner this action reads and updates, set once in the constructor.
         */
        protected DateTimeSpinner   dateTimeSpinner = null;

        /**
         * Default constructor. Creates an action with a reference to
         * a <CODE>DateTimeSpinner</CODE>.
         *
         * @param dateTimeSpinner   the date time spinner to associate with
         *                          this instance.
         * @param name              the name of the action
         */
        public DateTimeSpinnerAction(DateTimeSpinner dateTimeSpinner, String name)
        {
            super(name);
            this.dateTimeSpinner = dateTimeSpinner;
        }//end DateTimeSpinnerAction(DateTimeSpinner, String)
    }//end class DateTimeSpinnerAction

    /**
     * Action class for clearing the date or time, or setting it to the current time.
     */
    private class SetDateAction extends DateTimeSpinnerAction
    {
        private final SetDateCode   code;

        /**
         * Default constructor. Creates an action with a reference to
         * a <CODE>DateTimeSpinner</CODE>.
         *
         * @param dateTimeSpinner   the date time spinner to associate with
         *                          this instance.
         * @param dateCode          the date code that determines whether
         *                          the date will be cleared or set to the current
         *                          time.
         */
        public SetDateAction(DateTimeSpinner dateTimeSpinner, SetDateCode dateCode)
        {
            super(dateTimeSpinner, "set-date-action");
            this.code = dateCode;
        }//end SetDateAction(DateTimeSpinner, SetDateCode)

        public void actionPerformed(ActionEvent e)
        {
           switch(this.code)
           {
                case CLEAR_ALL:
                    // The model treats null as the empty state and fires its own change event, so
                    // the editor shows the not-set text.
                    DateTimeSpinner.this.setValue(null);
                    break;
                case CLEAR_TIME:
                    Calendar current;

                    try
                    {
                        // Commits the typed text first, so the time is cleared on what the user
                        // sees. If the commit fails, the field is redrawn from the model value.
                        dateTimeSpinner.commitEdit();
                    }
                    catch(ParseException PE)
                    {
                        dateTimeSpinner.fireStateChanged();
                    }//end catch

    	            // An empty spinner stays empty.
    	            current = DateTimeSpinner.this.getCalendar();
	                if(current != null)
                	{
	                    // reset the time to 4:00 AM
                	    current.set(Calendar.HOUR, 4);
        				// HOUR and AM_PM set after the calendar was filled take precedence over
        				// HOUR_OF_DAY, so 3:30 PM becomes 4:00 AM the same day. AM_PM 0 is
        				// Calendar.AM; seconds and milliseconds are kept.
        				current.set(Calendar.MINUTE, 0);
		                current.set(Calendar.AM_PM, 0);
                        
                        // meridiem must be set to AM before fireing change event. 
                        DateTimeSpinner.this.setValue(current.getTime());
                }//end if
                    break;
                case NOW:
                    // Date and time both become the present moment.
                    DateTimeSpinner.this.setValue(Calendar.getInstance().getTime());
                    break;
                default:
                    break;
           }//end switch
        }//end actionPerformed(ActionEvent)
    }//end class SetDateAction

    /**
     * Action class specifically for changing the meridiem of the date to the AM or PM.
     */
    private class SetMeridiemAction extends DateTimeSpinnerAction
    {
        /**
         * Calendar.AM or Calendar.PM.
         */
        private final int   meridiem;

        /**
         * Default constructor. Creates an action with a reference to
         * a <CODE>DateTimeSpinner</CODE>.
         *
         * @param dateTimeSpinner   the date time spinner to associate with
         *                          this instance.
         * @param meridiem          the meridiem that determines whether the
         *                          date will be set to AM or PM.
         */
        public SetMeridiemAction(DateTimeSpinner dateTimeSpinner, int meridiem)
        {
            super(dateTimeSpinner, "set-meridiem-action");
            this.meridiem = meridiem;
        }//end SetMeridiemAction(DateTimeSpinner, int)

        public void actionPerformed(ActionEvent e)
        {
            // set the meridiem
            try
            {
                // Unlike the other actions, a parse failure is ignored here and the last committed
                // value is used.
                dateTimeSpinner.commitEdit();
            }
            catch(ParseException PE)
            {
            }//end catch

            Calendar c = dateTimeSpinner.getCalendar();
            if(c == null)
            {
                // An empty spinner takes today at the current time, then the chosen meridiem.
                c = Calendar.getInstance();
            }//end if
            // AM_PM set after the fields were computed overrides HOUR_OF_DAY, so 9:15 AM with p
            // becomes 9:15 PM the same day. Choosing the meridiem the value already has changes
            // nothing.
            c.set(Calendar.AM_PM, this.meridiem);
            DateTimeSpinner.this.setValue(c.getTime());
        }//end actionPerformed(ActionEvent)
    }//end class SetMeridiemAction

    /**
     * Action class for showing the calendar dialog.
     */
    private class ShowCalendarAction extends DateTimeSpinnerAction
    {
        /**
         * Default constructor. Creates an action with a reference to
         * a <CODE>DateTimeSpinner</CODE>.
         *
         * @param dateTimeSpinner   the date time spinner to associate with
         *                          this instance.
         */
        public ShowCalendarAction(DateTimeSpinner dateTimeSpinner)
        {
            super(dateTimeSpinner, "show-calendar-action");
        }//end ShowCalendarAction(DateTimeSpinner)

        public void actionPerformed(ActionEvent e)
        {
            // Shared by the c key and a double click on the field.
            dateTimeSpinner.showDateDialog();
        }//end actionPerformed(ActionEvent)
    }//end class ShowCalendarAction
	
	/**
	 * Utility formatter to format a <CODE>SimpleDateFormatter</CODE>
	 * with a <I>null state</I>. This class detects any null values
	 * and maintain a corresponding text string, which may also be
	 * configured on construction. This format class is meant to be
	 * used in conjunction with <CODE>null</CODE> values as opposed
	 * to <I>0</I> original format of the <CODE>DateFormatter</CODE>
	 * classes.
	 */
	private static class NullDateFormatter
									extends JFormattedTextField.AbstractFormatter
	{
		private SimpleDateFormat   	format;
		private String				notSetString;
		
		/**
		 * Constructor.
		 *
		 * @param format	the date-time format to be used to format and parse
		 * 					date-time data in the <CODE>JFormattedTextField</CODE>.
		 * @param notSetString	the text shown for the <I>null state</I>
		 *
		 * @see JFormattedTextField.AbstractFormatter
		 * @see java.text.SimpleDateFormat
		 */
		public NullDateFormatter(String format, String notSetString)
		{
			super();
			this.format = new SimpleDateFormat(format);
			this.notSetString = notSetString;
		}// end NullDateFormatter(String, String)
		
		/**
		 * Return the simple date format
		 *
		 * @return the underlying simple date format
		 */
		public SimpleDateFormat getFormat()
		{
			return this.format;
		}//end getFormat()
		
		/**
		 * Convert the given text to a value. The real work here is done by the
		 * contained <CODE>DateFormat.parse</CODE>.
		 *
		 * @param text	the string containing the formatted text
		 *
		 * @return the <CODE>Object</CODE> corresponding to the given text
		 */
		public Object stringToValue(String text) throws ParseException
		{
			// Empty text, or exactly the not-set text, parses to null so the model goes empty. The
			// comparison is case-sensitive.
			if ((text == null) || (text.length() == 0) || (text.equals(this.notSetString)))
			{
				return null;
			}//end if
			// DateFormat.parse(String) throws ParseException when the start of the text does not
			// match, and ignores text after a match.
			return this.format.parse(text);
		}//end stringToValue(String)
		
		public String valueToString(Object value) throws ParseException
		{
			if (value == null)
			{
				return this.notSetString;
			}//end if
			// The value must be a Date or Number, or DateFormat.format throws
			// IllegalArgumentException.
			return this.format.format(value);
		}//end valueToString(Object)
	}//end class NullDateFormatter
	
	/**
	 * Date editor that has a <I>null state</I> to match the corrisponding
	 * definitions of the <CODE>MipsCompositeTimestampType</CODE>.
	 *
	 * @see JSpinner.DateEditor
	 */
	public static class NullDateEditor extends JSpinner.DateEditor
	{
		private String				notSetString;
		private NullDateFormatter 	formatter;
		/**
		 * Construct a <CODE>JSpinner</CODE> editor that supports displaying and editing 
		 * the values of a <CODE>SpinnerDateModel</CODE>. DateEditor uses a 
		 * <CODE>SimpleDateFormat</CODE> and a <CODE>DateFormatter</CODE> to 
		 * format and parse the text in the value of the editor's <CODE>JTextField</CODE>.
		 * Most applications will create a NullDateEditor with a date format string Call 
		 * JSpinner.setEditor to change the editor. For example, the code below creates
		 * a <CODE>JSpinner</CODE> with a DateEditor that only allows "YYYY YEAR"
		 * to be displayed and edited.
		 * <pre>
		 * SpinnerDateModel model = new SpinnerDateModel();
		 * JSpinner spinner = new JSpinner(model);
		 * JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, "yyyy 'YEAR'");
		 * spinner.setEditor(editor);
		 * </pre>
		 *
		 * @param spinner	a <code>DateTimeSpinner</code>
		 * @param dateFormatPattern	the initial date format String
		 * @param notSetString		the string representation of the <I>null state</I>
		 *							of this model
		 *
		 * @see SpinnerDateModel
		 * @see JSpinner#setEditor
		 * @see SimpleDateFormat
		 */
		public NullDateEditor(DateTimeSpinner spinner, String dateFormatPattern,
							  String notSetString)
		{
			// The base editor installs its own formatter and registers itself as a change listener
			// on the spinner. The formatter is replaced below, while that listener dispatches to
			// stateChanged here.
			super(spinner, dateFormatPattern);
			
			this.notSetString = notSetString;
			
			// create a 'null-able' date formatter
			this.formatter = new NullDateFormatter(dateFormatPattern, notSetString);
			// The factory returns this formatter for every state, so both display and editing
			// understand the not-set text.
			DefaultFormatterFactory factory = new DefaultFormatterFactory(this.formatter);
			this.getTextField().setFormatterFactory(factory);
		}//end NullDateEditor(DateTimeSpinner, String, String)
		
		/**
	 	 * Return the <code>SimpleDateFormat</code> object used to parse and format 
	 	 * the text value of the JFormattedTextField child of the spinner's editor.
	 	 * @return the format of the null-able date formatter
	 	 * @see #getTextField
	 	 */
		public SimpleDateFormat getFormat()
		{
			return this.formatter.getFormat();
		}//end getFormat()
		
		/**
		 * This method is called each time a new <CODE>Spinner.setValue(Object)</CODE>
		 * operation has succeeded. It updates to text field if there is a valid string
		 * value.
		 */
		public void stateChanged(ChangeEvent e)
		{
			Object value = this.getSpinner().getValue();
			// Anything that is not a Date, null included, shows the not-set text instead of being
			// formatted.
			if((value != null) && (value instanceof Date))
			{
				getTextField().setValue(value);
			}
			else
			{
				// setText leaves the field's committed value alone. stringToValue maps this text
				// back to null on the next commit.
				getTextField().setText(this.notSetString);
			}//end else
		}//end stateChanged(ChangeEvent)
	}//end class NullDateEditor
}//end class DateTimeSpinner
