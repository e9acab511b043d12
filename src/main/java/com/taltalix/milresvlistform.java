package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Form for selecting a range of course records, their status and the
 * dates used to change the status of course records.
 */
class milresvlistform
    extends iiipanel
    implements ActionListener {

    /**
     * The localized string resource object.
     */

    public static milstring m_String = milstring.getInstance();

    /**
     * The dispatch.
     */

    private static milproto m_Milproto = new milproto(0);


    /**
     * Panels: Summary, Left, Middle, Right
     */

    private static JPanel m_SummaryPanel;

    private static JPanel m_LblPanel;
    private static JPanel m_FldPanel;
    private static JLabel m_RangeLbl;
    private static JLabel m_SortLbl;
    private static JLabel m_StatusLbl;
    private static JLabel m_AfterLbl;
    private static JLabel m_BeforeLbl;
    private static JLabel m_RangeDataLbl;
    private static JLabel m_SortDataLbl;
    private static JLabel m_StatusDataLbl;
    private static JLabel m_AfterDataLbl;
    private static JLabel m_BeforeDataLbl;

    private JRadioButton m_RangeRBtn; // Selection of course records criteria

    private JRadioButton m_ReviewRBtn;

    private JRadioButton m_ActiveRBtn; // Select active course records

    private JRadioButton m_InActiveRBtn; // Select inactive course records

    private recidfield m_StartRecField; // starting course record number

    private recidfield m_EndRecField; // ending course record number

    private AnyDatefield m_AfterDate;

    private AnyDatefield m_BeforeDate;

    private milresvreviewfilecombo m_ReviewFileList;


    private boolean m_bPacked = false;


    /**
     * Constructs the course record list form.
     */
    public  milresvlistform() {
        // Escape and Enter are delivered to actionPerformed with this form as the source.
        // actionPerformed acts only on the two range radio buttons.
        registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                            WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                            WHEN_IN_FOCUSED_WINDOW);
        // The form is complete after construction, so any later pack() call only resets it.
        pack();
    }

    /**
     * Get the current range.
     * @return Range string or null if the range was not valid.
     */
    public String getRange() {

        // The range string is the start record's type identifier, then its number, '-' and the end
        // number. For example, start 1000 and end 1050 give the identifier followed by
        // "1000-1050". If either field holds no valid record ID, the result is null.
        if ( m_RangeRBtn.isSelected() ) {

            // The range of course records

            RecordID start;
            if ((start = m_StartRecField.getRecordID()) == null) {
                return null;
            }

            RecordID end;
            if ((end = m_EndRecField.getRecordID()) == null) {
                return null;
            }

            StringBuffer buf = new StringBuffer();
            // Only the start record's type is written. Both fields accept course records only.
            buf.append(start.getRecordType().getIdentifier());
            buf.append(start.getRecordNumber());
            buf.append('-');
            buf.append(end.getRecordNumber());

            return buf.toString();

        } else {

            // A review file containing the course record numbers.

            return m_ReviewFileList.getSelectedFilename();

        }

    }

    /**
     * Get the name of the current range.
     * @return The current range name.
     */
    public String getRangeName() {

        if ( m_RangeRBtn.isSelected() ) {

            // The range of course records

            RecordID start;
            if ((start = m_StartRecField.getRecordID()) == null) {
                return null;
            }

            RecordID end;
            if ((end = m_EndRecField.getRecordID()) == null) {
                return null;
            }

            StringBuffer buf = new StringBuffer();
            // Unlike getRange, this joins the two records' display names.
            buf.append(start.getName());
            buf.append('-');
            buf.append(end.getName());

            return buf.toString();

        } else {

            // A review file containing the course record numbers.

            return m_ReviewFileList.getSelectedFilename();

        }

    }

    /**
     * Get the status of the current selection.
     * This method returns an identifier for the current
     * status. It does not get the literal string you see on the form.
     * @return The status as an 'a' for active or an 'i' for inactive.
     */
    public String getStatus() {
        // Any state other than Active reports "i". The two buttons share a group, and reset()
        // always selects one of them.
        return m_ActiveRBtn.isSelected() ? "a" : "i";
    }


    /**
     * Get the date entered on the date field.
     * @return The date in dense datetime format.
     */
    public String getAfterDate() {
        return datefield.calendarToMilDenseTime( m_AfterDate.getDate() );
    }

    /**
     * Get the date entered on the date field.
     * @return The date in dense datetime format.
     */
    public String getBeforeDate() {
        return datefield.calendarToMilDenseTime( m_BeforeDate.getDate() );
    }

    private String getDateFmtString( AnyDatefield df ) {

        String sDate = null;
        Calendar c = df.getDate();
        // A date field with no date gives an empty string, which means no date.
        if ( c == null ) {
            sDate = ""; // Blank means no date
        } else {
            sDate = datefield.calendarToFmtString( c );
        }
        return sDate;

    }

    /**
     * Get the date entered on the After field as a formatted string.
     * @return A MIL-formated date.
     */
    public String getAfterDateFmtString() {
        return getDateFmtString( m_AfterDate );
    }

    /**
     * Get the date entered on the Before field as a formatted string.
     * @return A MIL-formated date.
     */
    public String getBeforeDateFmtString() {
        return getDateFmtString( m_BeforeDate );
    }

    /**
     * Builds the form's contents, or resets the form if already built.
     */
    public void pack()
    {
        // Once built, pack() restores the defaults instead of adding components again.
        if ( m_bPacked ) {
            reset();
            return;
        };

        m_bPacked = true;

        //
        // Left panel for the start/end IDs
        //

        JPanel leftPanel = new JPanel( new GridBagLayout() );

        // One constraints object is reused for every add. GridBagLayout stores a copy, so later
        // changes do not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;

        // REMAINDER ends a row, RELATIVE takes the next-to-last cell, and 1 takes a single cell.
        // Each record row is label, field, then a spacer that closes the row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 10, 10, 0, 30 );

        m_RangeRBtn = computil.getJRadioButton("Range of course record numbers");
        leftPanel.add( m_RangeRBtn, c );

        //
        // Starting record ID
        //

        c.gridwidth = 1;
        c.insets = new Insets( 0, 30, 0, 0 );
        m_StartRecField
            = new recidfield(RecordType.COURSE);

        JLabel label
            = computil.getJLabelFor("Starting record #:", m_StartRecField);
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        leftPanel.add( label, c );

        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 0, 10, 0, 0 );
        leftPanel.add( m_StartRecField, c );

        // Add a little bit of space after the start record # field

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 0, 0, 60 );
        // The blank label ends the row and adds 60 pixels of space on the right.
        leftPanel.add( new JLabel( " " ), c );

        //
        // Ending record ID
        //

        c.gridwidth = 1;
        c.insets = new Insets( 0, 30, 0, 0 );
        m_EndRecField
            = new recidfield(RecordType.COURSE);

        label = computil.getJLabelFor("Ending record #:", m_EndRecField);
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        leftPanel.add( label, c );

        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 0, 10, 0, 0 );
        leftPanel.add( m_EndRecField, c );

        // Add a little bit of space after the end record # field

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 0, 0, 60 );
        leftPanel.add( new JLabel( " " ), c );

        //
        // Boolean review file
        //

        c.gridheight = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 10, 10, 0, 60 );
        m_ReviewRBtn = computil.getJRadioButton("Boolean Review File");
        leftPanel.add( m_ReviewRBtn, c );

        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 30, 10, 60 );
        m_ReviewFileList
            = new milresvreviewfilecombo(RecordType.COURSE);

        leftPanel.add( m_ReviewFileList, c );

        //
        // Item Status Panel
        //

        JPanel itemStatusPanel = new JPanel( new GridBagLayout() );

        // Item Status Group

        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridheight = GridBagConstraints.REMAINDER;
          c.insets = new Insets( 0, 0, 0, 0 );
          // "Item status:" label
        label = computil.getJLabel("Current item status:");
          itemStatusPanel.add( label, c );

        // Active Radio Button

          c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 0, 10, 0, 0 );
        m_ActiveRBtn = computil.getJRadioButton("Active");
        itemStatusPanel.add( m_ActiveRBtn, c );

        // Inactive Radio Button

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 0, 0, 0, 0 );
        m_InActiveRBtn = computil.getJRadioButton("Inactive");
        itemStatusPanel.add( m_InActiveRBtn, c );

        //
        // Right Panel
        //

        JPanel rightPanel = new JPanel( new GridBagLayout() );

        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 10, 0, 0, 10 );
        rightPanel.add( itemStatusPanel, c );

        // Now for the date panel

        c.gridheight = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 10, 0, 0, 10 );
        label
            = computil.getJLabel("Records whose status should change...");
        rightPanel.add( label, c );

        // After:

        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 10, 0, 0, 10 );
        c.fill = GridBagConstraints.BOTH;
        m_AfterDate = datefield.getInstance();
        // The date field is passed as its concrete class, SWdatefield or datefield, so a component
        // reaches the label and the layout. Any other kind of AnyDatefield throws
        // ClassCastException at the datefield cast.
        label
            = computil.getJLabelFor
            ("After:",
             ( (m_AfterDate instanceof SWdatefield)
               ? (SWdatefield)m_AfterDate
               : (datefield)m_AfterDate) );
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        rightPanel.add( label, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.insets = new Insets( 10, 0, 0, 10 );
        c.fill = GridBagConstraints.VERTICAL;
        rightPanel.add((m_AfterDate instanceof SWdatefield)
                        ? (SWdatefield)m_AfterDate
                        : (datefield)m_AfterDate, c );

        // Before:

        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets = new Insets( 10, 0, 0, 10 );
        c.fill = GridBagConstraints.BOTH;
        m_BeforeDate = datefield.getInstance();
        label
            = computil.getJLabelFor
            ("Before:",
             ( (m_BeforeDate instanceof SWdatefield)
               ? (SWdatefield)m_BeforeDate
               : (datefield)m_BeforeDate) );
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        rightPanel.add( label, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets( 10, 0, 0, 10 );
        rightPanel.add((m_BeforeDate instanceof SWdatefield)
                        ? (SWdatefield)m_BeforeDate
                        : (datefield)m_BeforeDate, c );

        //
        // Add the left and right panels to the form.
        //

        setLayout( new GridBagLayout() );
        // Fresh constraints keep the inner panels' settings out of the outer layout.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        add( leftPanel, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        add( rightPanel, c );

        //
        // Create the group of items used to get the range and status.
        //

        // Range Group

        ButtonGroup rangeGroup = new ButtonGroup();
        // Grouping makes range and review mode exclusive.
        rangeGroup.add( m_RangeRBtn );
        rangeGroup.add( m_ReviewRBtn );

        // Item Status Group

        ButtonGroup itemStatusGroup = new ButtonGroup();
        itemStatusGroup.add( m_ActiveRBtn );
        itemStatusGroup.add( m_InActiveRBtn );

        //
        // Add some listeners.
        //

        m_RangeRBtn.addActionListener( this );
        // These listeners are added before reset() runs. Its doClick on the range button then sets
        // which inputs are enabled.
        m_ReviewRBtn.addActionListener( this );

        //
        // Initialize with defaults
        //

        reset();

    }

    /**
     * Resets the form to the defaults.
     */
    public void reset() {

        // Range group
        // Default to range of record numbers

        m_RangeRBtn.doClick();

        // Item status group
        // Default to active item

        m_ActiveRBtn.doClick();

        // Range defaults

        RecordID[] range = RecordID.Utils.getValidRange(
        null, RecordType.COURSE );
        // getValidRange returns the start ID at index 0 and the end ID at index 1 for course
        // records.
        m_StartRecField.setRecordID( range[0] );
        m_EndRecField.setRecordID( range[1] );

        // Date defaults: the server's current date

        Calendar cal = datefield.getDateFromServer();
        // Both date fields default to the one server date fetched above.
        m_AfterDate.setDate( cal );
        m_BeforeDate.setDate( cal );

    }

    public void requestFocus() {
        m_StartRecField.requestFocus();
        // The record number is selected, so typing replaces it.
        m_StartRecField.selectRecnum();
    }

    // Action listener methods

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        if ( source == m_RangeRBtn ) {
            // Range mode uses the two record fields. The review list is disabled so only one
            // source of records is active.
            m_StartRecField.setEnabled(true);
            m_EndRecField.setEnabled(true);
            m_ReviewFileList.setEnabled(false);
            return;

        }

        else if ( source == m_ReviewRBtn ) {

            // Fall back to the record range when there are no review files
            m_ReviewFileList.reload();
            // The review file list is reloaded each time review mode is chosen. With no files,
            // clicking the range button re-enters this method and returns the form to range mode,
            // so review mode is never left selected with an empty list.
            if ( !m_ReviewFileList.isEmpty() ) {
                m_StartRecField.setEnabled(false);
                m_EndRecField.setEnabled(false);
                m_ReviewFileList.setEnabled(true);
            } else {
                m_RangeRBtn.doClick();
            }
            return;

        }

    }

}
