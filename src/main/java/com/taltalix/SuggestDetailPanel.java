/*
 * Shows one patron recommendation for review and drives its purchase. The constructor stores the
 * Suggestion, builds the form with pack and fills five text fields. The Acquire button opens a
 * ShowRecord editor pre-filled with bib and order data plus two extra checkboxes. When the editor
 * creates an order record, WorkrecUpdateHandler passes it on the event thread to
 * handleRecordCreate, which calls submitOrder to place a hold, email the patron and delete the
 * suggestion, then closes the editor. The Print and Close menu actions exist only after
 * setupActions runs, and setListener supplies the listener that Close and Acquire notify.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Implements ActionListener for its own Acquire button and recordlistener so the editor it opens
 * can report record events back to it.
 */
public class SuggestDetailPanel extends iiipanel
  implements ActionListener, recordlistener
{
  //fields
    private final int FIELD_LEN = 40; //length of author and title fields on page
    /**
     * Used by the first and third info fields; each field's pixel width and its typing limit both
     * derive from these counts.
     */
    private final int OTHER_LEN = 60; //length of other text fields on page
    /**
     * Only the second info field uses this longer 100-character limit.
     */
    private final int INFO_LEN = 100; //length of other text fields on page

  //labels
    private final String TITLE_TAG = "";
    static final String PATRON_EMAIL_TAG = "";

  // Translated messages.
    milstring m_String = milstring.getInstance();

  //buttons
    private JButton m_PurchaseBtn = computil.getJButton("&Acquire");

  //text fields
    private iiitextfield m_AuthorTxt   = new iiitextfield();
    private iiitextfield m_TitleTxt    = new iiitextfield();

  //other information fields
    private iiitextfield  m_Info1Txt   = new iiitextfield();
    private iiitextfield  m_Info2Txt   = new iiitextfield();
    private iiitextfield  m_Info3Txt   = new iiitextfield();

  // action listener notified on close and on acquire
    private ActionListener m_Listener  = null;

   /* Action manager used to handle menu and toolbar actions */
    iiiactionmanager m_ActionMgr;
    /**
     * Both actions are created in setupActions and stay null before it runs.
     */
    iiiaction m_PrintActn;
    iiiaction m_CloseActn;

    /**
     * Supplies the initial field text, the header, and the patron record number, fund, location,
     * name and block number used when acquiring.
     */
    private Suggestion m_Suggestion;

    // Components used in confirmation screen.
    private PlaceHoldCheckbox m_PlaceHoldCheckbox;
    /**
     * Both checkboxes are rebuilt on every Acquire click and later read by handleRecordCreate, so
     * they are null until Acquire has been clicked once.
     */
    private NotifyCheckbox    m_NotifyCheckbox;
    /**
     * Reused across Acquire clicks; loadSelector reloads it each time before its hold and notify
     * presets are read.
     */
    private Selector                m_Selector = new Selector();

/**
 * Create our panel object.
 */
    public SuggestDetailPanel( Suggestion sug )
    {
        // Must be set before pack, because pack builds the header from the suggestion's time and
        // terminal.
        m_Suggestion = sug;
        pack();
        // Fields are filled after pack so the text fields are already laid out; a null value from
        // the suggestion leaves that field empty.
        setFields( sug.getAuthor(), sug.getTitle(), sug.getInfo1(), sug.getInfo2(), sug.getInfo3() );
    }

/**
 * Set the text fields in the recommendation display panel.
 */
    public void setFields( String s_author,
                           String s_title,
                           String s_info1,
                           String s_info2,
                           String s_info3
                         )
    {
        // A null argument leaves that field's current text unchanged rather than clearing it, so
        // callers can update only some fields.
        if ( s_author != null )
            m_AuthorTxt.setText( s_author );
        if ( s_title != null )
            m_TitleTxt.setText( s_title );
        if ( s_info1 != null )
            m_Info1Txt.setText( s_info1 );
        if ( s_info2 != null )
            m_Info2Txt.setText( s_info2 );
        if ( s_info3 != null )
            m_Info3Txt.setText( s_info3 );
    }




/**
 * Build the user interface for the recommendation detail screen.
 */
    public void pack()
    {
        setLayout( new BorderLayout() );

      // Create toolbar.
        JPanel toolBar = new JPanel( new iiiflowlayout() );
        toolBar.add( m_PurchaseBtn );
        m_PurchaseBtn.addActionListener(this);

      // Display recommendation fields.
        JPanel fieldsGrid = new JPanel();
        // Nine rows, one per component added below: header, author label and box, title label and
        // box, other-info label, and three info boxes.
        fieldsGrid.setLayout( new GridLayout( 9, 1 ));

        JLabel authorLb      = computil.getJLabel( "Author" );
        JLabel titleLb       = computil.getJLabel( "Title" );
        JLabel otherInfoLb   = computil.getJLabel( "Other Information" );

        // Widths are counted in 'W' character widths; with a 10-pixel 'W' the 40-character author
        // field is 400 pixels wide. Height is one text line plus 5 pixels.
        FontMetrics fm = m_AuthorTxt.getFontMetrics(m_AuthorTxt.getFont());
        m_AuthorTxt.setMaximumSize(
            new Dimension( fm.charWidth('W')*FIELD_LEN, fm.getHeight()+5) );
        // Only the author field also gets a minimum size, so it cannot shrink below its preferred
        // width; the other fields can.
        m_AuthorTxt.setMinimumSize(
            new Dimension( fm.charWidth('W')*FIELD_LEN, fm.getHeight()+5) );
        m_AuthorTxt.setPreferredSize(
            new Dimension( fm.charWidth('W')*FIELD_LEN, fm.getHeight()+5) );
        m_AuthorTxt.setMaxLength(FIELD_LEN);

        m_TitleTxt.setMaximumSize(
            new Dimension( fm.charWidth('W')*FIELD_LEN, fm.getHeight()+5) );
        m_TitleTxt.setPreferredSize(
            new Dimension( fm.charWidth('W')*FIELD_LEN, fm.getHeight()+5) );
        // The title accepts up to 400 characters (40 x 10), ten times the width its box is sized
        // for.
        m_TitleTxt.setMaxLength(FIELD_LEN*10);

        m_Info1Txt.setMaximumSize(
            new Dimension( fm.charWidth('W')*OTHER_LEN, fm.getHeight()+5) );
        m_Info1Txt.setPreferredSize(
            new Dimension( fm.charWidth('W')*OTHER_LEN, fm.getHeight()+5) );
        m_Info1Txt.setMaxLength(OTHER_LEN);

        m_Info2Txt.setMaximumSize(
            new Dimension( fm.charWidth('W')*INFO_LEN, fm.getHeight()+5) );
        m_Info2Txt.setPreferredSize(
            new Dimension( fm.charWidth('W')*INFO_LEN, fm.getHeight()+5) );
        m_Info2Txt.setMaxLength(INFO_LEN);

        m_Info3Txt.setMaximumSize(
            new Dimension( fm.charWidth('W')*OTHER_LEN, fm.getHeight()+5) );
        m_Info3Txt.setPreferredSize(
            new Dimension( fm.charWidth('W')*OTHER_LEN, fm.getHeight()+5) );
        m_Info3Txt.setMaxLength(OTHER_LEN);

        // The header is computed once here; later changes to the suggestion do not refresh it.
        fieldsGrid.add( computil.getJLabel( getHeaderInfo() )); // Display header.

        fieldsGrid.add( authorLb );
        Box authorBox = new Box(BoxLayout.X_AXIS);
        // Glue after each text field absorbs spare row width, so the field keeps its set width at
        // the left instead of stretching.
        Component fillRight = Box.createGlue();
        authorBox.add( m_AuthorTxt );
        authorBox.add( fillRight );
        fieldsGrid.add( authorBox );

        fieldsGrid.add( titleLb );
        Box titleBox = new Box(BoxLayout.X_AXIS);
        fillRight = Box.createGlue();
        titleBox.add( m_TitleTxt );
        titleBox.add( fillRight );
        fieldsGrid.add( titleBox );


        // The three info boxes that follow share this one Other Information label.
        fieldsGrid.add( otherInfoLb );
        Box info1Box = new Box(BoxLayout.X_AXIS);
        fillRight = Box.createGlue();
        info1Box.add( m_Info1Txt );
        info1Box.add( fillRight );
        fieldsGrid.add( info1Box );

        Box info2Box = new Box(BoxLayout.X_AXIS);
        fillRight = Box.createGlue();
        info2Box.add( m_Info2Txt );
        info2Box.add( fillRight );
        fieldsGrid.add( info2Box );

        Box info3Box = new Box(BoxLayout.X_AXIS);
        fillRight = Box.createGlue();
        info3Box.add( m_Info3Txt );
        info3Box.add( fillRight );
        fieldsGrid.add( info3Box );


        add(toolBar, BorderLayout.NORTH);
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new BorderLayout());
        // Putting the grid at NORTH of its own BorderLayout keeps the rows at their preferred
        // height instead of spreading them over the panel.
        fieldsPanel.add(fieldsGrid, BorderLayout.NORTH);

        Box bigBox = new Box(BoxLayout.X_AXIS);
        // A 20-pixel rigid strip indents the form from the left edge; its 300-pixel height also
        // sets a floor on the box height.
        Component fillLeft = Box.createRigidArea(new Dimension(20, 300));
        bigBox.add(fillLeft);
        bigBox.add(fieldsPanel);

        // WEST keeps the form at its preferred width instead of stretching it across the window.
        add(bigBox, BorderLayout.WEST);
    }

/**
 * Marshal resources into the GUI. Manage the file menu.
 *
 * @param actionMgr - object managing our actions
 */
    public void setupActions( iiiactionmanager actionMgr )
    {
     // Connect images and register the actions that will be tied to menu selections.
        new iiiimageloader();

        // Saved so the no-argument removeActions can later remove the print action without being
        // passed the manager.
        m_ActionMgr = actionMgr;

        m_PrintActn = new iiiaction(
                "Standard Printer",
                "&Print (Standard Printer)",
                "Print",
                "Print (Standard Printer)",
                "print.png")
        {
            public void actionPerformed( ActionEvent ev )
            {
                // Goes through the panel's print method, which temporarily reparents the shared
                // standard printer.
                SuggestDetailPanel.this.print();
            }
        };
        m_PrintActn.putValue( Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));
        actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintActn, true );
        // Disables an action registered under the name PrintTable, which this panel does not
        // create itself.
        actionMgr.setEnabled("PrintTable", false);

        m_CloseActn = new iiiaction(
                "CloseRecord",
                "&Close",
                "Close",
                "Close",
                "close_file.png")
        {
            public void actionPerformed( ActionEvent ev )
            {
                // Close only forwards the event to the listener given to setListener; the panel
                // does not close anything itself.
                m_Listener.actionPerformed( ev );
            }
        };
        // Alt+Q triggers Close, just as Alt+P triggers Print above.
        m_CloseActn.putValue( Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
        actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseActn, true );
        m_ActionMgr.setEnabled("CloseRecord", true);

    }

    public
    void removeActions( iiiactionmanager actionMgr )
    {
      // Removes only the print action from the given manager, and m_ActionMgr stays set.
      actionMgr.remove( m_PrintActn );
    }


/**
 * Removes our actions from the saved action manager and forgets it.
 */
    public
    void removeActions()
    {
        // After the first call the manager is forgotten, so repeated calls do nothing.
        if( m_ActionMgr != null ){
            m_ActionMgr.remove( m_PrintActn );
            m_ActionMgr = null;
        }
    }

/**
 *  Assigns the ActionListener in this component to a new caller so that
 *  we can fire action commands.
 *
 *  @param l The caller to set this to.
 */
    public void setListener( ActionListener l )
    {
        // The listener is told when Close is chosen, and twice around the Acquire editor dialog.
        m_Listener = l;
    }


/*
* See if this patron has an email address.
*/
    private
    boolean hasSelsugEmail( RecordID patronID )
    {
    // Uses the same lookup as sendNotification, so Notify can be enabled only when a later send
    // would find an address.
    VarField emailFld = PatronRecord.getEmailField_chkBoth(patronID);
    return (emailFld != null);
}

/**
 * Called when a button was hit. The Acquire button opens the record editor
 * pre-filled with the data of this recommendation.
 *
 * @param e - event
 */
  public void actionPerformed( ActionEvent e )
  {
    Object src = e.getSource();
    if( src == m_PurchaseBtn )
    {
      //display edit record for this suggestion
        ShowRecord sr = new ShowRecord();
      // Add "Place Hold" checkbox. The logic of when it is enabled and disabled
      // is kept in the component definition.
        m_PlaceHoldCheckbox = new PlaceHoldCheckbox();

        // Loads the selector for the suggestion's record number. The boolean result sets the hold
        // checkbox's selector flag and decides whether the fund code is copied below.
        boolean isSelector = m_Selector.loadSelector( m_Suggestion.getRecnum(), 0);
        m_PlaceHoldCheckbox.setHasSelector( isSelector );
        m_PlaceHoldCheckbox.setPlaceHold( m_Selector.getPlaceHold() );

        sr.addEditRecComponent( m_PlaceHoldCheckbox );

      // Add "Notify" checkbox.
        m_NotifyCheckbox = new NotifyCheckbox();

        // The patron record is addressed by the suggestion's record number, the same number
        // submitOrder later uses for the hold and the email.
        RecordID patronID = new RecordID(RecordType.PATRON, m_Suggestion.getRecnum());
        boolean hasEmail   = hasSelsugEmail( patronID );

        m_NotifyCheckbox.setHasEmail( hasEmail );
        // Notify starts checked only when the patron has an email and the selector preset asks for
        // it. For example, a preset of true with no email leaves it unchecked.
        m_NotifyCheckbox.setNotify( hasEmail && m_Selector.getNotify() );

        // This handler brings the created order back: its createSucceeded posts handleRecordCreate
        // to the event thread.
        sr.getILSModel().setWorkrecUpdateHandler( new WorkrecUpdateHandler( sr ) );

        sr.addEditRecComponent( m_NotifyCheckbox );

        // Record events from the editor arrive in recordAction, which only logs them.
        sr.addRecordListener( this );
        sr.enableSuggestionMode( true );
        sr.enableAutoCreateNewrecs( true );
        sr.setAllowBrowse( true );

        // Browsing starts from the current title text, which the user may have edited after the
        // panel was filled.
        sr.setBrowseSearch("", getTitle());
        sr.setAllowDuplicate( true );

        sr.setPrimaryLinkType(RecordType.ORDER);

    // Add data from suggestion into bibliographic record.
        sr.addVarFlds( RecordType.BIB, FieldSpecFactory.getVar( 'a', getAuthor() ), true );
        // Author, title and the first info field go into the bib record as variable fields a, t
        // and p. They are read from the text fields as edited, not from the suggestion.
        sr.addVarFlds( RecordType.BIB, FieldSpecFactory.getVar( 't', getTitle() ), true );
        sr.addVarFlds( RecordType.BIB, FieldSpecFactory.getVar( 'p', getInfo1() ), true );

    // Add data from suggestion into order record.
        String fundCode = m_Suggestion.getFund();
        // The fund is copied into fixed field 12 only when it is non-empty and loadSelector
        // returned true. The location goes into fixed field 02 whenever it is non-empty.
        if( fundCode != null && fundCode.length() > 0 && isSelector )
            sr.addFixFlds( RecordType.ORDER, FieldSpecFactory.getFix("12", fundCode ), true );

        String location = m_Suggestion.getLocation();
        if( location != null && location.length() > 0 )
            sr.addFixFlds( RecordType.ORDER, FieldSpecFactory.getFix("02", location ), true );

        // The tag letter for the suggester's name comes from the selector_tag setting, and only
        // its first character is used. If the setting is null or empty, no name field is added.
        String tag = EOFactory.getEOString("selector_tag", "");
        if( tag != null && tag.length() > 0)
        {
            char cTag = tag.charAt( 0 );
            sr.addVarFlds( RecordType.ORDER, FieldSpecFactory.getVar( cTag , m_Suggestion.getName() ), false );
        }

        sr.setSelectMode( false );
        // The listener gets the same button event before showDialog is called and again after it
        // returns.
        if ( m_Listener != null )
            m_Listener.actionPerformed( e );
        sr.showDialog( this, "Approve and Acquire Recommendations" );
        if ( m_Listener != null )
            m_Listener.actionPerformed( e );
    }
 }

/**
 * Returns the title text.
 */
  public String getTitle()
  {
      return m_TitleTxt.getText();
  }

/**
 * Returns the author text.
 */
  public String getAuthor()
  {
      return  m_AuthorTxt.getText();
  }

/**
 * Returns the first other-information text.
 */
  public String getInfo1()
  {
      return m_Info1Txt.getText();
  }

/**
 * Returns the second other-information text.
 */
  public String getInfo2()
  {
      return m_Info2Txt.getText();
  }

/**
 * Returns the third other-information text.
 */
  public String getInfo3()
  {
      return m_Info3Txt.getText();
  }

  /**
   * Standalone launch that shows the panel for a Suggestion built right here, in a 600 by 600
   * frame.
   */
  public static void main( String args[]) {
      mildebug.iiistart(args);
      Suggestion sug = new Suggestion( "" );
      SuggestDetailPanel suggPanel = new SuggestDetailPanel( sug );
      JFrame frame = new JFrame();
      frame.getContentPane().add( suggPanel );
      frame.setSize(600, 600);
      frame.show();
  }




/**
 * Called to set enabled or disabled all the recommendation text fields
 * as a group.
 * @param b boolean to enable fields
 */
    public
    void setEnabled( boolean b )
    {
        // Does not call super, so only the five text fields change state; the panel and its
        // Acquire button stay as they were.
        m_AuthorTxt.setEnabled(b);
        m_TitleTxt.setEnabled(b);

        m_Info1Txt.setEnabled(b);
        m_Info2Txt.setEnabled(b);
        m_Info3Txt.setEnabled(b);
    }

/**
 * Print out page values on the standard printer.
 * @return True if we printed successfully, false otherwise
 */
    public boolean print()
    {
        milprinter printer = milprinter.getStandardPrinter();

        // The standard printer is shared, so its parent is switched to this panel for the print
        // and then restored.
        Component savedParent = printer.getParent();
        printer.setParent(this);
        boolean result = printer.print(new SuggestDetailPrintable(this), true);
        printer.setParent(savedParent);

        return result;
    }

    /**
     * Reads the current text-field contents through the outer panel's getters, so edits not yet
     * acted on appear on paper.
     */
    public class SuggestDetailPrintable implements milprintable {
        SuggestDetailPanel m_SuggestPanel;

        SuggestDetailPrintable( SuggestDetailPanel panel ) {
                m_SuggestPanel = panel;
        }

        public void addPrintData(java.util.List prtData)
        {
            // Two centered lines, the heading and today's date, come before the field rows.
            milprinter.addCenteredLine(m_String.getString("Recommendation for Approval and Acquisition"), prtData);
            milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);

            // Display values from text fields.
            java.util.Vector dataV = new java.util.Vector();

            // Each row is a two-element Vector holding a label and its value.
            dataV.addElement(m_String.getString("Author" )+ ": ");
            dataV.addElement(getAuthor());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Title" )+ ": ");
            dataV.addElement(getTitle());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Info" ) + " 1: ");
            dataV.addElement(getInfo1());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Info") + " 2: ");
            dataV.addElement(getInfo2());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Info" ) + " 3: ");
            dataV.addElement(getInfo3());
            prtData.add(dataV);

        }
    }

    public void setButtonsVisible(boolean bVisible)
    {
        if (m_PurchaseBtn != null)
            m_PurchaseBtn.setVisible( bVisible );
    }

    // Display date/time and terminal from which suggestion was entered.
    private String getHeaderInfo()
    {
        String sHeaderInfo = "";
        // Date and time appear only when the suggestion time string is longer than one character;
        // the terminal is appended in every case.
        if ( m_Suggestion.getSuggestTime().length() > 1 )
        {
            sHeaderInfo = m_String.getString("Date") + ": ";
            sHeaderInfo += datefield.formatDisplay( m_Suggestion.getSuggestTime(), false );
            // Show the time of day unless it is exactly on the hour between 3 and 5
            Calendar cal = datefield.milDenseTimeToCalendar( m_Suggestion.getSuggestTime() );
            if ( cal != null )
            {
                // Calendar.HOUR is the 12-hour value 0 to 11, so midnight and noon both read 0 and
                // are printed as 12 below.
                int nHour = cal.get(Calendar.HOUR);
                int nMinute = cal.get(Calendar.MINUTE);
                // Time is left out only at exactly 3:00, 4:00 or 5:00 in either half of the day.
                // For example, 16:00 gives hour 4 and minute 0 and is omitted, while 16:05 prints
                // 4:05.
                if ( nHour < 3 || nHour > 5 || nMinute != 0 )
                {
                    sHeaderInfo += "    " + m_String.getString("Time") + ": ";
                    sHeaderInfo += (nHour == 0 ? "12" : String.valueOf(nHour));
                    sHeaderInfo += ":" ;
                    // Pads single-digit minutes, so minute 7 is shown as 07.
                    if (nMinute < 10)
                        sHeaderInfo += "0" ;
                    sHeaderInfo += nMinute;
                    sHeaderInfo += ( cal.get(Calendar.AM_PM) == Calendar.AM ? m_String.getString("") : m_String.getString("") );
                }
            }
            // Separates the date part from the terminal part that follows.
            sHeaderInfo += "    " ;
        }
        sHeaderInfo += m_String.getString("Terminal") + ": ";
        sHeaderInfo += m_Suggestion.getTerminal();
        return sHeaderInfo;
    }


    private
    void sendNotification( RecordID patronID )
    {
        VarField emailFld = PatronRecord.getEmailField_chkBoth(patronID);
        // With no email field, the send is only logged to the console and skipped; submitOrder
        // still goes on to delete the suggestion.
        if (emailFld == null) {
            System.out.println("No email found for patron " +
                                                     patronID.getRecordNumber());

                        return;
        }
        // The address is the text of the field's subfields.
        String email = emailFld.getSubfields().getText();

        milprinter.Email mailPrinter =
            milprinter.getEmailPrinter();

        // Switches the shared email printer to email output and sets the recipient before the
        // message body is printed.
        mailPrinter.setPrinterToEmail();
        mailPrinter.setEmailAddress( email );

        mailPrinter.print(new SuggestApproveAcquirePrintable(), false);

    }

    // Body of the e-mail sent to the patron when the recommendation is acquired.
    public class SuggestApproveAcquirePrintable implements milprintable
    {
        /**
         * Unlike the detail printout, every value here comes from the stored suggestion, so edits
         * made in the panel's text fields do not appear in the email.
         */
        public void addPrintData(java.util.List prtData)
        {
            java.util.Vector dataV = new java.util.Vector();
        dataV.addElement(m_String.getString("The following recommendation has been approved and ordered by the library:"));
        prtData.add(dataV);

            dataV = new java.util.Vector();
            // An empty row separates the opening sentence from the details.
            dataV.addElement("");
        prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Name" )+ ": ");
        dataV.addElement(m_Suggestion.getName());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Title")+ ": ");
        dataV.addElement(m_Suggestion.getTitle());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Author")+ ": ");
        dataV.addElement(m_Suggestion.getAuthor());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Location" )+ ": ");
        dataV.addElement(m_Suggestion.getLocation());
            prtData.add(dataV);

            dataV = new java.util.Vector();
            dataV.addElement(m_String.getString("Fund" )+ ": ");
        dataV.addElement(m_Suggestion.getFund());
        prtData.add(dataV);
        }
    }

  /**
   * Runs after the editor creates an order. It places a bib hold for the suggesting patron if
   * asked, emails them if asked, and in every case removes the suggestion by its block number.
   */
  private void submitOrder( OrderRecord orec, boolean bPlaceHold, boolean bNotify ){

      System.out.println( "submitOrder order="+orec+",bPlaceHold="+bPlaceHold+",bNotify="+bNotify );

    // The patron who made the suggestion.
        RecordID patronID = new RecordID(RecordType.PATRON, m_Suggestion.getRecnum());

    // Place hold.
        if( bPlaceHold )
        {
            boolean loadedhere = false;
            // An unloaded order is opened for reading here and closed afterwards; an order that
            // arrived loaded is left open for its owner.
            if ( ! orec.isLoaded() ) {
                orec = (OrderRecord)RecordManager.Utils.openRecord(this, orec.getRecordID(), RecordOp.READ);
                loadedhere = true;
            }
            // The hold goes on the BIB link at index 0 of the order.
            RecordID id = LinkUtils.getLink( orec, 0, RecordType.BIB );

            milholdqueue milhold = milholdqueue.getInstance( id );
            milhold.placeBibHold( patronID, id );

            if ( loadedhere )
                orec.close();
        }

    // Send notification to patron.
        if( bNotify )
            sendNotification( patronID );

    // Delete the suggestion.
        java.util.Vector v = new java.util.Vector();
        // removeSuggestions takes a Vector of block numbers as strings; here it holds a single
        // element.
        v.add( String.valueOf(m_Suggestion.getBlocknum()) );
        milpayprotocol.getInstance().removeSuggestions( v );
  }

    /**
     * Handle record events by logging them.
     *
     * @param e - recordevent object
     */
    public void recordAction(recordevent e) {
        // Events are only printed; no state changes.
        System.out.println("SuggestDetailPanel  get recordevent " + e);
    }


  /**
   * Extra checkbox added to the record editor. The editor drives its visibility, enabling and
   * selection through EditRecComponent, and handleRecordCreate reads its state.
   */
  class PlaceHoldCheckbox implements EditRecComponent
  {
      public JCheckBox m_PlaceHoldChbx;

      public WorkRec m_Record;

      private boolean m_bHasSelector = false;
      private boolean m_bPlaceHold   = false;

      PlaceHoldCheckbox()
      {
          m_PlaceHoldChbx = new SierraJCheckBox( m_String.getString("Place Hold"), false );
      }

      public void setHasSelector( boolean b )
      {
          m_bHasSelector = b;
      }

      public void setPlaceHold( boolean b )
      {
          m_bPlaceHold = b;
          // Stores the preset and checks the box at once, before the editor has assigned a record.
          m_PlaceHoldChbx.setSelected( b );
      }

      public Component getComponent()
      {
          return m_PlaceHoldChbx;
      }

      /**
       * The record argument is ignored; the answer is the checkbox state alone.
       */
      public boolean isSelected(WorkRec rec) {
      return m_PlaceHoldChbx.isSelected();
      }

      public void setRecord( WorkRec rec )
      {
          m_Record = rec;
      }

      public void setVisible( boolean bVisible )
      {
          // Can be shown only while editing a new order record; for any other record, or before
          // setRecord, the box is hidden.
          if (m_Record != null
              && m_Record.getRecordType() == RecordType.ORDER
              && RecordUtils.isNewRecord( m_Record ) )
      {
          boolean bPlaceHoldChbx = false;

        // Shown only when bib holds without items and holds on one-item bibs are both allowed.
        loginOptions opt = optionscache.getInstance();
        if ( opt.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS) &&
             opt.getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB) )
            bPlaceHoldChbx = true;

        m_PlaceHoldChbx.setVisible( bPlaceHoldChbx );
        // A hidden checkbox places no hold, whatever the selector's preset.
        if ( !bPlaceHoldChbx )
            m_PlaceHoldChbx.setSelected( false );
          } else {
              m_PlaceHoldChbx.setVisible( false );
          }
      }

      public void setEnabled(boolean bEnabled)
      {
          // Without a record, the box is forced to disabled whatever is requested.
          if (m_Record != null )
              m_PlaceHoldChbx.setEnabled( bEnabled );
          else
              m_PlaceHoldChbx.setEnabled( false );
      }

      public void setSelected( boolean bSelected )
      {
          // Without a record, the box is forced to unchecked whatever is requested.
          if (m_Record != null )
              m_PlaceHoldChbx.setSelected( bSelected );
          else
              m_PlaceHoldChbx.setSelected( false );
      }
  }

  /**
   * Same contract as PlaceHoldCheckbox, but on new orders it follows the editor's requested
   * visibility, and enabling also needs a patron email.
   */
  class NotifyCheckbox implements EditRecComponent
  {
      public JCheckBox m_NotifyChbx;
      public WorkRec m_Record;

      private boolean m_bHasEmail = false;
      private boolean m_bNotify   = false;

      NotifyCheckbox()
      {
        m_NotifyChbx = new SierraJCheckBox( m_String.getString("Notify"), false );
      }

      public void setHasEmail( boolean b )
      {
          m_bHasEmail = b;
      }

      public void setNotify( boolean b )
      {
          m_bNotify = b;
          m_NotifyChbx.setSelected( b );
      }

      public boolean isSelected( WorkRec rec ) {
        return m_NotifyChbx.isSelected();
      }

      public Component getComponent()
      {
          return m_NotifyChbx;
      }

      public void setRecord( WorkRec rec )
      {
          m_Record = rec;
      }

      public void setVisible(boolean bVisible)
      {
          if (m_Record != null
          && m_Record.getRecordType() == RecordType.ORDER
          && RecordUtils.isNewRecord( m_Record )) {
          // Unlike the hold box, the visibility the editor asks for is used directly, with no
          // options check.
          m_NotifyChbx.setVisible( bVisible );
          } else {
              m_NotifyChbx.setVisible( false );
          }
      }

      public void setEnabled( boolean bEnabled )
      {
          // Enabled only when requested and m_bHasEmail is true. For example, a request of true
          // with no email leaves it disabled.
          if (m_Record != null )
              m_NotifyChbx.setEnabled( bEnabled && m_bHasEmail );
          else
              m_NotifyChbx.setEnabled( false );
      }

      public void setSelected( boolean bEnabled )
      {
          if (m_Record != null )
              m_NotifyChbx.setSelected( bEnabled );
          else
              m_NotifyChbx.setSelected( false );
      }


  }

  /**
   * Update handler set on the editor's model. It hands the editor's bib panel to the default
   * handler and catches the creation of order records.
   */
  private class WorkrecUpdateHandler extends RecordUtils.DefaultUpdateHandler implements Runnable
  {
      private ShowRecord im_ShowRecord;

      /**
       * Holds the created order between createSucceeded and run on the event thread.
       */
      private OrderRecord m_Workrec = null;

      public WorkrecUpdateHandler( ShowRecord parent )
    {
        super( parent.getBibPanel() );
        im_ShowRecord = parent;
    }

    protected ShowRecord getShowRecord()
    {
          return im_ShowRecord;
    }

    public void createSucceeded( WorkRec rec )
    { // Hand a newly created order record back to the panel on the event thread.
        // Records that are not OrderRecord instances are ignored, so only order creation triggers
        // submission.
        if ( rec instanceof OrderRecord )
        {
            m_Workrec = (OrderRecord)rec;
            // invokeLater defers handling to the Swing event thread, so the dialog and record work
            // in handleRecordCreate runs there after createSucceeded returns.
            SwingUtilities.invokeLater( this );
        }
    }

    public void run()
    {
        handleRecordCreate( this, m_Workrec );
    }
  }

  protected void handleRecordCreate( WorkrecUpdateHandler handle,
                                     OrderRecord rec )
  {
    System.out.println("we are handling record creation");
    // Checkbox states are read before the dialog closes. Both checkboxes exist because the same
    // Acquire click that installed this handler built them.
    submitOrder( rec, m_PlaceHoldCheckbox.isSelected( rec ),
                      m_NotifyCheckbox.isSelected( rec ) );

    // Detach the handler, close the dialog and announce the new record.
    handle.getShowRecord().getILSModel().setWorkrecUpdateHandler(null);
    handle.getShowRecord().closeDialog();
        // Listeners of this panel learn of the new order through a SAVE_NEW_RECORD event that
        // carries it.
        fireRecordEvent(new recordevent(this, recordevent.SAVE_NEW_RECORD, rec));


  }
}
