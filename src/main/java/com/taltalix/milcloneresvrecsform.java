/*
 * Collects the settings for cloning course records. The user picks either a range of course record
 * numbers or a review file, and fills in begin and end dates, three code selectors and a year. The
 * constructor calls pack, which builds two side-by-side GridBag panels, links the two radio
 * buttons, and ends with reset to load the defaults. actionPerformed enables the fields that
 * belong to the chosen radio button. Callers read the choices through the getters, which turn them
 * into range strings, formatted dates, selected codes and the chosen year.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Form panel which retrieves the parameters for cloning
 * course reserve records from the user.
 */
 class milcloneresvrecsform extends iiipanel implements ActionListener {

    /**
     * used to get localization strings
     */
     public static milstring m_String = milstring.getInstance();

	/**
	 * Each of these codes builds one FixcodeSelector in pack and is passed to fixflds.getName to
	 * produce that selector's label.
	 */
	public static String CCODE1 = "115";	// course
	public static String CCODE2 = "116";	// course
	public static String CCODE3 = "117";	// course

    private static JPanel m_SummaryPanel;
    
    private static JPanel m_LblPanel;
    
    private static JPanel m_FldPanel;
    
    
    /** Select a range of record numbers */
     private JRadioButton m_RangeRBtn;

    /** Use the entire contents of a review file */
     private JRadioButton m_ReviewRBtn;
    
    /** Field used to select the the first record in a range */
     private recidfield m_StartRecField;

    /** Field used to select the last record in a range */
     private recidfield m_EndRecField;

    /** ending date of range */
     private datefield m_EndDate;
    
    /** beginning date of range */
     private datefield m_BeginDate;
    
	/* combo box containing available Review file entries */
     private milresvreviewfilecombo m_ReviewFileList;

    /** flag indicating whether form has been packed yet */
     private boolean m_bPacked = false;

	private FixcodeSelector      m_Ccode1;
	private FixcodeSelector      m_Ccode2;
	private FixcodeSelector      m_Ccode3;

	private JComboBox			m_cbyear;

	public milcloneresvrecsform()
	{
		// Escape and Enter, pressed anywhere in the focused window, are delivered to this form's
		// actionPerformed.
		registerKeyboardAction( 
			this, 
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false ),
			JComponent.WHEN_IN_FOCUSED_WINDOW );
		registerKeyboardAction( 
			this, 
			KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ),
			JComponent.WHEN_IN_FOCUSED_WINDOW );
		// Builds the whole form at construction time, so every field below exists before any
		// getter is called.
		pack();
	}

	/**
	 * Formats the date of the given field, or returns an empty
	 * string if no date is set.
	 */
     private String getDateFmtString( datefield df )
	{
		Calendar c = df.getDate();
		// An unset date field gives an empty string instead of a formatted date.
		if ( c == null ) return "";

		return datefield.calendarToFmtString( c );
	}

	private boolean isGaelicSite() 
	{
		// Reads the "clone_resv_rec" option, which defaults to false. When it is true, reset
		// leaves both record fields empty instead of filling in the full valid range.
		return EOFactory.getEOBoolean( "clone_resv_rec", false );
	}

	/**
	 * Set up the range of selectable years.
	 *
	 * @return the current server year and the two years after it
	 */
     public Vector initThreeYearList()
	{
		// The server's date is used, not the local clock. If the server year is Y, the list holds
		// "Y", "Y+1" and "Y+2" as strings, and reset selects Y.
		Calendar cal  = datefield.getDateFromServer();
		int      year = cal.get(Calendar.YEAR);

		Vector		vYears = new Vector(3);
		vYears.add(Integer.toString(year));
		vYears.add(Integer.toString(year+1));
		vYears.add(Integer.toString(year+2));

		return vYears;
	}

	 public String getRange()
	 {
		// Range mode gives the record type identifier of the start field followed by "start-end".
		// For example, identifier X with records 100 and 150 gives "X100-150". Review mode gives
		// "R" followed by the file name.
		if ( m_RangeRBtn.isSelected() )
		{
			RecordID start;
			// If either record field is empty, the method returns null instead of a partial range.
			if ( ( start = m_StartRecField.getRecordID() ) == null ) return null;
			RecordID end;
			if ( ( end = m_EndRecField.getRecordID() ) == null ) return null;

			StringBuffer buf = new StringBuffer();
			// Only the start record's type is written, because both fields were built for
			// RecordType.COURSE.
			buf.append( start.getRecordType().getIdentifier() );
			buf.append( start.getRecordNumber() );
			buf.append( '-' );
			buf.append( end.getRecordNumber() );
			return buf.toString();
		}
		else
		{
			return "R" + m_ReviewFileList.getSelectedFilename();
		}
	}

	/**
	 * Readable name of the selected range or review file
	 */
	 public String getRangeName()
	 {
		// Same choice as getRange, but it joins the record names, or returns the bare file name
		// without the "R" prefix.
		if ( m_RangeRBtn.isSelected() )
		{
			RecordID    start;
			if ( ( start = m_StartRecField.getRecordID() ) == null ) return null;
			RecordID    end;
			if ( ( end   = m_EndRecField.getRecordID() )   == null ) return null;

			StringBuffer    buf = new StringBuffer();
			buf.append( start.getName() );
			buf.append( '-' );
			buf.append( end.getName() );
			return buf.toString();
		}
		else
		{
			return m_ReviewFileList.getSelectedFilename();
		}
	 }

      public String getEndDate(){
          return datefield.calendarToMilDenseTime(m_EndDate.getDate());
      }

      public String getBeginDate(){
          return datefield.calendarToMilDenseTime(m_BeginDate.getDate());
      }

	 public String getCcode1()
	 {
		return m_Ccode1.getSelectedCode();
	 }

	 public String getCcode2()
	 {
		return m_Ccode2.getSelectedCode();
	 }

	 public String getCcode3()
	 {
		return m_Ccode3.getSelectedCode();
	 }

	 public String getYear()
	 {
		// The cast holds because the year combo is filled only with the strings from
		// initThreeYearList.
		return (String) m_cbyear.getSelectedItem();
	 }

	 /**
	  * Reads the begin date field. The before variant reads the end date field.
	  */
	 public String getAfterDateFmtString()
	 {
		return getDateFmtString( m_BeginDate );
	 }

	 public String getBeforeDateFmtString()
	 {
		return getDateFmtString( m_EndDate );
	 }

	 public void pack()
	{
		// Calling pack again does not rebuild anything. It only restores the defaults.
		if ( m_bPacked )
		{
			reset();
			return;
		}
		
		// The flag is set before building, so a second call can never add a second set of
		// components.
		m_bPacked = true;
		GridBagConstraints c;

        JPanel leftPanel =  new JPanel(new GridBagLayout());

		c = new GridBagConstraints();

		c.anchor     = GridBagConstraints.NORTHWEST;
		// REMAINDER ends the grid row, so the radio button takes a full row. RELATIVE below makes
		// the record field the next-to-last cell, and a blank label fills the rest of the row.
		c.gridwidth  = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.fill       = GridBagConstraints.BOTH;
        c.insets     = new Insets(10, 10, 0, 30);

        m_RangeRBtn = computil.getJRadioButton("Range of course record numbers");
		leftPanel.add(m_RangeRBtn, c);

        c.gridwidth  = 1;
        c.insets     = new Insets(0, 30, 0, 0);

        m_StartRecField = new recidfield( RecordType.COURSE );

        JLabel label = computil.getJLabelFor("Starting record #:", m_StartRecField);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        leftPanel.add(label, c);

        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets(0, 10, 0, 0);
		leftPanel.add(m_StartRecField, c);

        c.gridwidth  = GridBagConstraints.REMAINDER;
        c.insets     = new Insets(0, 0, 0, 60);
        leftPanel.add(new JLabel(" "), c);


        c.gridwidth  = 1;
        c.insets     = new Insets(0, 30, 0, 0);

        m_EndRecField = new recidfield( RecordType.COURSE );

        label = computil.getJLabelFor( "Ending record #:", m_EndRecField);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        leftPanel.add(label, c);

        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets(0, 10, 0, 0);
		leftPanel.add(m_EndRecField, c);

        c.gridwidth  = GridBagConstraints.REMAINDER;
        c.insets     = new Insets(0, 0, 0, 60);
        leftPanel.add(new JLabel(" "), c);

          // The review radio button and its file combo are the last two rows of the left panel.
          // They use RELATIVE and then REMAINDER heights to close off the grid vertically.
          c.gridheight = GridBagConstraints.RELATIVE;
          c.insets     = new Insets(10, 10, 0, 60);
        m_ReviewRBtn = computil.getJRadioButton("Boolean Review File");
		leftPanel.add(m_ReviewRBtn, c);

          c.gridheight = GridBagConstraints.REMAINDER;
          c.insets     = new Insets(0, 30, 10, 60);
        m_ReviewFileList = new milresvreviewfilecombo( RecordType.COURSE );
		leftPanel.add(m_ReviewFileList, c);


		JPanel rightPanel =  new JPanel(new GridBagLayout());

	// The right panel holds label/field pairs, one pair per row: the label is RELATIVE and the
	// field is REMAINDER. Each field's fill and insets are then set back before the next label.
	c.gridwidth  = GridBagConstraints.RELATIVE;
        c.gridheight = 1;
        c.insets     = new Insets( 2, 0, 0, 2 );
        c.fill       = GridBagConstraints.BOTH;
        m_BeginDate = new datefield();
         label = computil.getJLabelFor("Begin Date:", m_BeginDate );
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          c.insets     = new Insets( 2, 4, 0, 2);
          c.fill       = GridBagConstraints.BOTH;
        rightPanel.add( m_BeginDate, c );

          c.fill       = GridBagConstraints.BOTH;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets( 2, 0, 0, 2 );
        m_EndDate = new datefield();
         label = computil.getJLabelFor("End Date:", m_EndDate );
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          // Each control after the begin date stretches only vertically, so it keeps its preferred
          // width.
          c.fill       = GridBagConstraints.VERTICAL;
          c.insets     = new Insets( 2, 4, 0, 2);
        rightPanel.add( m_EndDate, c );

          c.fill       = GridBagConstraints.BOTH;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets( 2, 0, 0, 2 );
		m_Ccode1 = new FixcodeSelector( CCODE1 );
        label = computil.getJLabelFor(fixflds.getName(CCODE1) + ":", m_Ccode1 );
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          c.fill       = GridBagConstraints.VERTICAL;
          c.insets     = new Insets( 2, 4, 0, 2);
   		rightPanel.add( m_Ccode1, c );

          c.fill       = GridBagConstraints.BOTH;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets( 2, 0, 0, 2 );
		m_Ccode2 = new FixcodeSelector( CCODE2 );
        label = computil.getJLabelFor(fixflds.getName(CCODE2) + ":", m_Ccode2 );
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          c.fill       = GridBagConstraints.VERTICAL;
          c.insets     = new Insets( 2, 4, 0, 2);
   		rightPanel.add( m_Ccode2, c );

          c.fill       = GridBagConstraints.BOTH;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets( 2, 0, 0, 2 );
		m_Ccode3 = new FixcodeSelector( CCODE3 );
        label = computil.getJLabelFor(fixflds.getName(CCODE3) + ":", m_Ccode3 );
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          c.fill       = GridBagConstraints.VERTICAL;
          c.insets     = new Insets( 2, 4, 0, 2);
   		rightPanel.add( m_Ccode3, c );

          c.fill       = GridBagConstraints.BOTH;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.insets     = new Insets( 2, 0, 0, 2 );
		// The year combo is filled from the server's current year and the two years after it.
		m_cbyear = new SierraJComboBox( initThreeYearList() );
        label = computil.getJLabelFor("Year: ", m_cbyear);
         label.setHorizontalAlignment(SwingConstants.LEFT);
        rightPanel.add( label, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
          c.fill       = GridBagConstraints.VERTICAL;
          c.insets     = new Insets( 2, 4, 0, 2);
   		rightPanel.add( m_cbyear, c );

		// On the outer grid, the left panel takes the next-to-last column and the right panel
		// takes the rest of the same row.
		setLayout( new GridBagLayout() );
		c = new GridBagConstraints();

          c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth  = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
	    this.add( leftPanel, c );
        c.gridwidth  = GridBagConstraints.REMAINDER;
	    this.add( rightPanel, c );

        // The ButtonGroup lets only one of the two choices be selected at a time.
        ButtonGroup rangeGroup = new ButtonGroup();
		rangeGroup.add( m_RangeRBtn );
		rangeGroup.add( m_ReviewRBtn );

		// The listeners must be added before reset runs. Otherwise reset's doClick would select
		// the range button without enabling the record fields or disabling the review combo.
		m_RangeRBtn.addActionListener( this );
		m_ReviewRBtn.addActionListener( this );

		reset();
	}

	 public void reset()
	{
		// select a range of records by default
		m_RangeRBtn.doClick();

		// clear the range on Gaelic sites, otherwise use the full valid range

        if (isGaelicSite()) {
			m_StartRecField.setRecordID( null );
			m_EndRecField.setRecordID( null );
        } else {
	        // The first element becomes the start of the range and the second becomes the end.
	        RecordID[] range = RecordID.Utils.getValidRange( null, RecordType.COURSE );
	        m_StartRecField.setRecordID( range[ 0 ] );
	        m_EndRecField.setRecordID( range[ 1 ] );
        }

		// Both dates start at the server's current date, so the default period covers only that
		// day.
		Calendar cal = datefield.getDateFromServer();

		m_BeginDate.setDate( cal );
		m_EndDate.setDate( cal );
		// Index 0 selects the first entry of each selector and, for the year, the server's current
		// year.
		m_Ccode1.setSelectedIndex( 0 );
		m_Ccode2.setSelectedIndex( 0 );
		m_Ccode3.setSelectedIndex( 0 );
		m_cbyear.setSelectedIndex( 0 );
	}

	 public void requestFocus()
	{
		// Also selects the record number text, so typing replaces it.
		m_StartRecField.requestFocus();
		m_StartRecField.selectRecnum();
	}

    /**
     * Handles the radio buttons, enabling the fields that
     * belong to the selected choice.
     */
     public void actionPerformed( ActionEvent e )
	{
		Object o = e.getSource();
		if ( o == m_RangeRBtn )
		{
			m_StartRecField.setEnabled( true );
			m_EndRecField.setEnabled( true );
			m_ReviewFileList.setEnabled( false );
			return;
		}
		else if ( o == m_ReviewRBtn )
		{
			// check on the status of the list of files
			m_ReviewFileList.reload();
			if ( m_ReviewFileList.isEmpty() == false )
			{
				m_StartRecField.setEnabled( false );
				m_EndRecField.setEnabled( false );
				m_ReviewFileList.setEnabled( true );
			}
			else
			{
				// With no review files, the choice falls back to a record range. This click runs
				// actionPerformed again, which re-enables the record fields.
				m_RangeRBtn.doClick();
			}
			return;
		}
		
	}

}
