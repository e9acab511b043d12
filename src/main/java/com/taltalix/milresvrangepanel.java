/*
 * Lets the user pick which bib records to search, either a start-to-end range of record numbers or
 * a saved review file, and on Search fires a record event carrying that choice as range text. Its
 * widgets are built lazily by pack, which must run before reset, initializeFields or
 * getRangeString touch them. The two radio buttons switch which inputs are enabled, and choosing
 * the review file falls back to the range when no review file exists.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public
class
      milresvrangepanel
      extends iiipanel
      implements ActionListener
{
private static final milstring m_String	= milstring.getInstance();

private JRadioButton	m_RangeButton;
private JRadioButton	m_ReviewButton;
private JLabel			m_StartLabel;
private JLabel			m_StopLabel;
private recidfield		m_StartField;
private recidfield		m_StopField;
private milresvreviewfilecombo m_ReviewComboBox;
private JButton			m_SearchButton;
private JButton			m_ResetButton;

/**
 * Guards pack so the widgets are created and laid out only once.
 */
private boolean			m_bInitialized = false;

public milresvrangepanel()
{
	setLayout( new BorderLayout() );
}

/**
 * Fills the start and stop fields with the first two entries of the valid bib range.
 */
public void initializeFields()
{
	RecordID	range[] = RecordID.Utils.getValidRange( null, RecordType.BIB );

	m_StartField.setText( range[0].toString() );
	m_StopField.setText( range[1].toString() );
}

public void reset()
{
	initializeFields();
	m_ReviewButton.doClick();
}

public void pack()
{
	if( m_bInitialized )
		return;

	m_bInitialized = true;
	m_RangeButton = computil.getJRadioButton("Range of bib record numbers");
	m_ReviewButton = computil.getJRadioButton("Boolean review file");
	m_StartLabel = computil.getJLabel("Starting record #:");
	m_StopLabel = computil.getJLabel("Ending record #:");
	m_StartField = new recidfield(RecordType.BIB);
	m_StopField = new recidfield(RecordType.BIB);
	m_StartLabel.setLabelFor(m_StartField);
	m_StopLabel.setLabelFor(m_StopField);
	m_ReviewComboBox = new milresvreviewfilecombo(RecordType.BIB);
	m_SearchButton = computil.getJButton("&Search");
	m_ResetButton = computil.getJButton("&Reset");
	initializeFields();
	m_RangeButton.addActionListener( this );
	m_ReviewButton.addActionListener( this );
	m_SearchButton.addActionListener( this );

	ButtonGroup	bg = new ButtonGroup();
	bg.add( m_RangeButton );
	bg.add( m_ReviewButton );

	JPanel	topPanel = new JPanel( new GridBagLayout() );
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.NORTHWEST;
	// RELATIVE puts a widget second-to-last in its row and REMAINDER ends the row, giving rows of
	// the two radio buttons, then start label, field and combo box, then stop label, field and a
	// blank spacer.
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.gridheight = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets( 5, 5, 0, 30 );
	topPanel.add( m_RangeButton, c );
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets( 5, 0, 0, 5 );
	topPanel.add( m_ReviewButton, c );
	c.gridwidth = 1;
	c.insets = new Insets( 10, 5, 0, 5 );
	topPanel.add( m_StartLabel, c );
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.insets = new Insets( 10, 0, 0, 30 );
	topPanel.add( m_StartField, c );
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets( 10, 0, 0, 5 );
	topPanel.add( m_ReviewComboBox, c );
	c.gridwidth = 1;
	// REMAINDER makes this the last row.
	c.gridheight = GridBagConstraints.REMAINDER;
	c.insets = new Insets( 3, 5, 0, 5 );
	topPanel.add( m_StopLabel, c );
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.insets = new Insets( 3, 0, 0, 30 );
	topPanel.add( m_StopField, c );
	c.gridwidth = GridBagConstraints.REMAINDER;

	JPanel	p = new JPanel( new FlowLayout() );
	p.add( new JLabel(" ") );
	c.insets = new Insets( 5, 0, 0, 5 );
	topPanel.add( p, c );

	JPanel	bottomPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 5 ) );
	bottomPanel.add( m_SearchButton, c );

	add( topPanel, BorderLayout.CENTER );
	add( bottomPanel, BorderLayout.SOUTH );

	// Starts in review-file mode, which switches itself to range mode when no review file exists.
	m_ReviewButton.doClick();
}

/**
 * true enables the range inputs and disables the combo box; false does the reverse.
 */
private void toggleSelectionComponents( boolean b )
{
	m_StartLabel.setEnabled( b );
	m_StartField.setEnabled( b );
	m_StopLabel.setEnabled( b );
	m_StopField.setEnabled( b );
	m_ReviewComboBox.setEnabled( !b );
}

/**
 * In review mode the result is R followed by the chosen file name, which is just R when the box is
 * empty.
 */
public String getRangeString()
{
	String		range;

	if( m_RangeButton.isSelected() )
	{
		// Each field's lowercased text loses its first and last character before use.
		String	start = m_StartField.getText().toLowerCase();

		start = start.substring( 1, start.length() - 1 );

		String	stop = m_StopField.getText().toLowerCase();

		stop = stop.substring( 1, stop.length() - 1 );
		// The end goes without its type letter, as the server reads a range: "b100-120".
		range = start + "-" + stop.substring(1);
	}
	else
		range = "R" + m_ReviewComboBox.getSelectedFilename();

	return	range;
}

private void onSearchButtonClick()
{
	String	range = getRangeString();
	milmsgbox	dlg = new milmsgbox( milmsgbox.YESORNO_DIALOG );
	dlg.addMessage( m_String.getString("Searching the database may take a long time.  Do you still want to perform the search?") );
	dlg.changeOptButton( computil.getJButton("&OK"), 0 );
	dlg.changeOptButton( computil.getJButton("&Cancel"), 1 );

	// Option 0 is the OK button set above; any other value, such as Cancel, stops the search.
	Integer	retval = (Integer)dlg.showDialog(this);

	if( retval.intValue() != 0 )
		return;

	// Repaints the panel at once so it is redrawn before the record event's listeners run.
	paintImmediately( getBounds() );
	fireRecordEvent( new recordevent(this, 0, (WorkRec)null, range) );
}

private void onRangeButtonClick()
{
	toggleSelectionComponents( true );
}

private void onReviewButtonClick()
{
	// With no review file to choose, the range button is clicked instead, so one usable input is
	// always enabled.
	if( m_ReviewComboBox.isEmpty() )
		m_RangeButton.doClick();
	else
		toggleSelectionComponents( false );
}

private void onResetButtonClick()
{
	initializeFields();
}

public void actionPerformed( ActionEvent event )
{
	Object	source = event.getSource();

	if( source == m_RangeButton )
		onRangeButtonClick();
	else if( source == m_ReviewButton )
		onReviewButtonClick();
	else if( source == m_SearchButton )
		onSearchButtonClick();
	else if( source == m_ResetButton )
		onResetButtonClick();
}
}
