/*
 * Shows a modal dialog with a week-wide booking availability table for one or more records, a
 * strip calendar on the right for picking the week, and a button that opens a colour legend.
 * showDialog creates the dialog, calls startPanel, registers the close action and then blocks
 * until the dialog is hidden. pack builds the layout only on its first call, and reads a location
 * from the record when exactly one record is given. A date picked in the strip calendar reaches
 * actionPerformed, which keeps a full week inside one year of the start date before passing it to
 * the table. Every close path sets the flag that wasCanceled reports.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 
 * Panel to display a calendar of media booking dates and time available
 * 
 */
public class BookingCalendarPanel extends iiipanel implements ActionListener
{
    private static final milstring m_String = milstring.getInstance();

    /**
     * Non-null only while showDialog runs, from creation until disposal; the close actions and the
     * legend dialog's owner read it.
     */
    private iiidialog m_Dialog;
    
	private JButton m_LegendButton;
	
	private BookingCalendarTable m_BookingCalendarTable;
	private StripCalendarPanel m_StripCalendarPanel;
	
	/**
	 * Guards pack, so the layout is built and listeners are attached just once.
	 */
	private boolean m_bPacked = false;
	/**
	 * Only ever set to true, by the close action or the window-closing handler, so it stays true
	 * after the first cancel.
	 */
	private boolean m_bCanceled = false;
	
	private RecordID[]	m_RecIDs;
	private Calendar m_StartDate;
	private Calendar m_InitDateToShow;
	
	public BookingCalendarPanel( RecordID id )
	{
	    // Wraps the single id in a one-element array, so pack will look up that record's location.
	    this( new RecordID[]{id} );
	}
	
    public BookingCalendarPanel( RecordID[] ids )
    {
        setRecordIDs( ids );
        // Defaults the first shown day to the server's current date; setStartDate can replace it
        // before pack builds the table and strip calendar.
        setStartDate( datefield.getDateFromServer() );
        m_LegendButton = computil.getJButton("Show calendar &legend");
    }
    
    /**
     * Puts the CloseWindow action alone on the dialog toolbar and in the File menu; m_Dialog must
     * already exist.
     */
    private void setupToolbar()
    {
        iiiactionmanager actionMgr = iiiactionmanager.getManager( m_Dialog );
        // set up a toolbar
        Vector toolbarOrder = new Vector( 5 );
        toolbarOrder.add( "CloseWindow" );
        m_Dialog.getToolbar().setOrder( toolbarOrder );
        
        Vector fileOrder = new Vector( 4 );
        fileOrder.add( "CloseWindow" );
        actionMgr.createMenu( iiiactionmanager.FILE_MENU, fileOrder );
        actionMgr.add( iiiactionmanager.FILE_MENU, new iiiaction( "CloseWindow",
            "&Close", "Close", "Close", "close_file.png" )
        {
            public void actionPerformed( ActionEvent e )
            {
                m_bCanceled = true;
                m_Dialog.setVisible( false );
            }
        }, true );
    }
                
    /**
     * The close action hides the modal dialog, which makes setVisible(true) in showDialog return
     * and lets it clean up.
     */
    public void setupActions( iiiactionmanager actionMgr )
    {
        actionMgr.add( iiiactionmanager.FILE_MENU, new iiiaction( "CloseWindow",
                "&Close", "Close", "Close", "close_file.png" )
        {
            public void actionPerformed( ActionEvent e )
            {
                m_bCanceled = true;
                m_Dialog.setVisible( false );
            }
        }, true );
    }
    
    /**
     * Removes by the same "CloseWindow" name that setupActions registered.
     */
    public void removeActions( iiiactionmanager actionMgr )
    {
        actionMgr.remove( "CloseWindow" );
    }
    
    public void showDialog( Component parent, String title )
    {
        // Modal dialog owned by the frame that contains the parent component.
        m_Dialog = new iiidialog( JOptionPane.getFrameForComponent( parent ), 
                title, true );
        startPanel();
        setupActions( iiiactionmanager.getManager( m_Dialog ) );
        m_Dialog.setWorkPanel( this );
        m_Dialog.setResizable( false );
        m_Dialog.setSize(750,550);
        computil.centerWindow( m_Dialog );
        m_Dialog.addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent e )
            {
                m_bCanceled = true;
                m_Dialog.setVisible( false );
            }
        });
        // Blocks here because the dialog is modal, until the close action or the window-closing
        // handler hides it; after that the action is removed and the dialog is disposed and
        // cleared.
        m_Dialog.setVisible( true );
        removeActions( iiiactionmanager.getManager( m_Dialog ) );
        m_Dialog.dispose();
        m_Dialog = null;
    }
    
    public boolean wasCanceled()
    {
        return m_bCanceled;
    }
    
    /**
     * Opens the record for reading, loads it and returns the trimmed content of fixed field "79",
     * or null when the record has no such field; the finally block closes the record even if load
     * throws.
     */
    private String extractLocationFromRecord( RecordID irecid )
    {
        WorkRec irec = WorkRec.getRecord( this, irecid, WorkRec.Op.READ );
        try
        {
            irec.load();
            FieldSpec.Fix spec = FieldSpecFactory.getFix( "79" );
            FixField fld = FieldUtils.getFixField( irec, spec );
            String location = fld != null ? fld.getContent().trim() : null;
            return location;
        }
        finally
        {
            irec.close();
        }
    }
    
    public void pack()
    {
        if ( m_bPacked )
            return;
        
        m_bPacked = true;
        setLayout( new BorderLayout() );
        JPanel panel = new JPanel( new FlowLayout() );
        panel.add( m_LegendButton );
        add( panel, BorderLayout.NORTH );
        String location = null;
        // With several records no location is read, so the strip calendar and the table both get
        // null.
        if ( m_RecIDs.length == 1 )
        {
        	location = extractLocationFromRecord( m_RecIDs[0] );
        }
        m_StripCalendarPanel = new StripCalendarPanel( location, m_StartDate );
        m_BookingCalendarTable = new BookingCalendarTable( m_StartDate, location, m_RecIDs );
        add( new JScrollPane( m_BookingCalendarTable ), BorderLayout.CENTER );
        add( new JScrollPane( m_StripCalendarPanel ), BorderLayout.EAST );
        m_LegendButton.addActionListener( this );
        m_StripCalendarPanel.addActionListener( this );
        // Starts the strip calendar on the table's first bookable date, or on the start date when
        // the table has none.
        Calendar selectedDate = m_BookingCalendarTable.getFirstBookFrom();
        if ( selectedDate != null )
        	m_StripCalendarPanel.setSelectedDate( selectedDate );
        else
	        m_StripCalendarPanel.setSelectedDate( m_StartDate );
    }
    
    public void setStartDate( Calendar startDate )
    {
        m_StartDate = startDate;
    }
    
    private void setRecordIDs( RecordID[] recids )
    {
    	m_RecIDs = recids;
    }
    
    public void setInitialDateToShow( Calendar initDateToShow )
    {
    	m_InitDateToShow = initDateToShow;
    }
    
    public Calendar getInitialDateToShow()
    {
    	return m_InitDateToShow;
    }
    
    private void showLegend()
    {
        JPanel panel = new JPanel ( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 5, 5, 5, 5 );
        // Each legend row pairs a bordered renderer box, sized to a square of twice the label
        // font's height, with its label; REMAINDER width ends the row.
        CalendarCellRenderer box = new CalendarCellRenderer( 1 );
        box.setBorder( BorderFactory.createLineBorder( Color.black ) );
        JLabel label = computil.getJLabel( "Available" );
        FontMetrics fm = getFontMetrics( label.getFont() );
        int height = fm.getHeight() * 2;
        box.setSize( height, height );
        panel.add( box, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( label, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        box = new CalendarCellRenderer( 2 );
        box.setBorder( BorderFactory.createLineBorder( Color.black ) );
        label = computil.getJLabel( "Not available" );
        box.setSize( height, height );
        panel.add( box, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( label, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.RELATIVE;
        box = new CalendarCellRenderer( 4 );
        box.setBorder( BorderFactory.createLineBorder( Color.black ) );
        label = computil.getJLabel( "Library closed" );
        box.setSize( height, height );
        panel.add( box, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( label, c );
        // REMAINDER height makes the OK button row the last row of the grid.
        c.gridheight = GridBagConstraints.REMAINDER;
        JPanel bp = new JPanel( new FlowLayout() );
        JButton okButton = computil.getJButton( "&OK" );
        bp.add( okButton );
        panel.add( bp, c );
        // Modal, so showLegend blocks until OK hides the legend dialog.
        final JDialog dlg = new JDialog( m_Dialog, m_String.getString( "Legend" ), true );
        dlg.getContentPane().add( panel );
        dlg.setResizable( false );
        dlg.pack();
        dlg.setSize( dlg.getPreferredSize() );
        okButton.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
              dlg.setVisible( false );
          }
        });
        computil.centerWindow( dlg );
        dlg.setVisible( true );
    }
    
    /**
     * Tells the two registered sources apart by identity.
     */
    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        if ( source == m_LegendButton )
        {
            showLegend();
        }
        else if ( source == m_StripCalendarPanel )
        {
            onStripCalendarPanel();
        }
    }
    
    public void onStripCalendarPanel()
    {
    	Calendar selectedDate = m_StripCalendarPanel.getSelectedDate();
    	// keep a full week of the table within one year of the start date
    	Calendar lastLegalDate = (Calendar) m_StartDate.clone();
    	// Example: for a start on day D of year Y, the limit is day D of year Y+1; a pick five
    	// days before the limit plus seven lands two days past it, so the pick is replaced by the
    	// limit minus seven days.
    	lastLegalDate.set( Calendar.YEAR, m_StartDate.get( Calendar.YEAR ) + 1 );
    	Calendar adjustedSelectedDate = (Calendar) selectedDate.clone();
    	adjustedSelectedDate.add( Calendar.DATE, 7 ); // go forward
    	if ( after( adjustedSelectedDate, lastLegalDate ) )
    	{
    		// lastLegalDate is a fresh clone, so moving it back seven days changes neither
    		// m_StartDate nor the strip calendar's date.
    		selectedDate = lastLegalDate;
    		selectedDate.add( Calendar.DATE, -7 ); // go backward
    	}
    	
        m_BookingCalendarTable.updateTable( selectedDate );
    }
    
    /**
     * Compares only year, month and day and ignores the time of day; equal days give false, so a
     * week that ends exactly on the limit is allowed.
     */
    private boolean after( Calendar a, Calendar b )
    {
    	int aYear = a.get( Calendar.YEAR );
    	int bYear = b.get( Calendar.YEAR );
    	if ( aYear > bYear )
    		return true;
    	if ( aYear < bYear )
    		return false;
    	int aMonth = a.get( Calendar.MONTH );
    	int bMonth = b.get( Calendar.MONTH );
    	if ( aMonth > bMonth )
    		return true;
    	if ( aMonth < bMonth )
    		return false;
    	int aDate = a.get( Calendar.DATE );
    	return aDate > b.get( Calendar.DATE );
    }

}
