/*
 * Panel for claiming one box or every selected box of a checkin card. getInstance hands out one
 * shared panel. setMode supplies the box model, cardlet model and box table and loads the order
 * record ID shown on the view-order button; startPanel then caps the note at 80 characters for
 * e-claim vendors or 21 otherwise. OK or Enter posts a milser_claim_box request through the shared
 * protocol handler and, on an ok status, bumps each box's claim count and date. The view-order
 * button opens a record display whose chosen order comes back through recordAction, and outcomes
 * reach ActionListeners as SUBMIT, QUIT or ESCAPE actions.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

//
// Allow the user to claim 1 or more boxes.
//
class claimbox extends iiipanel implements ActionListener, recordlistener
{
  private static final String SMALL_BULLET = "\u00B7";

  /**
   * Titles are looked up through milstring once, when the class loads.
   */
  private static milstring m_String      = milstring.getInstance();
  public static final String CLAIM_BOX_TITLE = m_String.getString("Claim Box");
  public static final String CLAIM_ALL_TITLE = m_String.getString("Claim All Selected Boxes");

// Mode constants
//
  public static final int    CLAIM_BOX_MODE = 0;
  /**
   * Chosen by setMode: claim the single m_Model box, or every selected cell of m_BoxTable.
   */
  public static final int    CLAIM_ALL_MODE = 1;

  /**
   * Note limits in characters, 21 for print vendors and 80 for vendors flagged for e-claims;
   * getMaxNotefieldLength picks one of them.
   */
  public static final int    PRINTVENDOR_NOTE_LENGTH =   21;
  public static final int    EVENDOR_NOTE_LENGTH     =   80;

// fields
//
  private int                  m_nMode;            // Claim Box or Claim All
  private boxmodel             m_Model;
  private JButton              m_OK;
  private JButton              m_Cancel;
  private JButton              m_ViewOrder;
  private JButton              m_ChangeOrder;
  private JPanel               m_Toolbar;
  private JPanel               m_Fields;
  private JPanel               m_Notes;

  /**
   * Holds the order record shown on m_ViewOrder; updateModel copies its record ID into the card
   * model after a successful claim.
   */
  private recordfield          m_RecordField;
  private filtertextarea       m_Note;

  private cardletmodel         m_CardletModel;
  private JTable               m_BoxTable;

  /**
   * Order record for the claim; setOrderRecordID never stores null, so this is null only before
   * the first setMode.
   */
  private RecordID             m_OrderID;

  private static milserconst   m_Const  = new milserconst();

  /**
   * Last event built by fireActionEvent.
   */
  private transient ActionEvent   actionEvent = null;

  public static final String ESCAPE_ACTION = "ESCAPE_ACTION";
  public static final String QUIT_ACTION   = "QUIT_ACTION";
  public static final String SUBMIT_ACTION = "SUBMIT_ACTION";

  /**
   * One protocol handler is shared by all claim posts and is created when the class loads.
   */
  private static milproto    m_Milproto;        // the protocol handler

  static { m_Milproto = new milproto(1); }
          
  /**
   * Shared panel returned by getInstance.
   */
  private static claimbox m_Claimbox;
  
  //==============================================================
  // claimbox CTOR
  //==============================================================
  // pack() is not called here; the dialog caller calls it.
  //==============================================================
  //
  claimbox()
  {
    m_OK     =  addButton( "&OK" ) ;
    m_Cancel = addButton("&Cancel");
    m_RecordField = new recordfield( RecordType.ORDER );
    // The label is filled in by updateView with the order record number.
    m_ViewOrder = addButton("");
    m_ChangeOrder = addButton("Change Order");
    // The note starts at the print-vendor limit until startPanel applies the vendor-specific
    // limit.
    m_Note = new filtertextarea(PRINTVENDOR_NOTE_LENGTH);
    m_Note.setLineWrap(true);
    m_Note.setAcceptTab(false);

    // Both keys act anywhere in the focused window, Escape on press and Enter on release;
    // actionPerformed treats the Enter command like the OK button.
    registerKeyboardAction (this, ESCAPE_ACTION,
                            KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0, false),
                            JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction (this, SUBMIT_ACTION,
                            KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, true),
                            JComponent.WHEN_IN_FOCUSED_WINDOW);
  }
  
  public static claimbox getInstance()
  {
    // Created on the first call; every later call returns the same panel, so its note text and
    // mode persist between claims.
    if (m_Claimbox == null)
    {
        m_Claimbox = new claimbox();
    }
    
    return m_Claimbox;
  }

  //============================================================
  // getMaxNotefieldLength():
  //============================================================
  // Allow 80 chars for e-claim vendors, 21 otherwise.
  //============================================================
  // NOTE: The CheckinRecord used here is the one held by
  // cardletmodel.
  //============================================================
  //
  private int getMaxNotefieldLength() 
  {
    // Get Checkin "Vendor Code" (field 42)
    //-----------------------------------------
    CheckinRecord checkin_rec = m_CardletModel.getRecord();
    // Any missing link in the chain falls back to the 21-character print limit: no checkin record,
    // no vendor code in field 42, or no vendor record.
    if (checkin_rec == null)
    {
      return PRINTVENDOR_NOTE_LENGTH;
    }
    String sVendorCode = FieldUtils.getContent(checkin_rec, "42");
    if (sVendorCode == null)
    {
      return PRINTVENDOR_NOTE_LENGTH;
    }
    VendorRecord vendor_rec = VendorRecord.getVendorRecord(this, sVendorCode);
    if (vendor_rec == null)
    {
      return PRINTVENDOR_NOTE_LENGTH;
    }
    // The vendor record is closed on both branches once its e-claim flag has been read.
    if (vendor_rec.isEClaimVendor())
    {
      sVendorCode = null;
      vendor_rec.close();
      return EVENDOR_NOTE_LENGTH;
    }
    else
    {
      sVendorCode = null;
      vendor_rec.close();
      return PRINTVENDOR_NOTE_LENGTH;
    }
  }

  //============================================================
  // setMode()
  //============================================================
  // This method takes a Mode for how many Boxes we're claiming,
  // a boxmodel (which could be one box), a cardlet model, and
  // a JTable.
  //============================================================
  //
  public void setMode( int nmode, boxmodel m, cardletmodel c, JTable t )
  {
      // The cardletmodel c must be non-null, since its card model supplies the order ID below.
      m_nMode      = nmode;
      m_Model      = m;
      m_CardletModel = c;
      m_BoxTable      = t;
  
      RecordID orderID = m_CardletModel.getCardModel().getOrderRecordID();
      // A null order ID becomes an ORDER record ID of 0, which updateView then shows on the
      // button.
      setOrderRecordID(orderID);
      updateView();  
      enableAllButtons();
  }

// paint the panel
//
  public void startPanel()
  {
    // Computed from the current cardlet model, so setMode has to run first.
    int maxNoteLength = getMaxNotefieldLength();
    
    loginOptions opts = optionscache.getInstance();
    // True is passed as the fallback for COPY_CLAIM_NOTE.
    boolean copy_note = opts.getBooleanValue(OptionKey.COPY_CLAIM_NOTE, true);
    
    if (copy_note == false)
    {
      //we don't carry note from the previous claim
        m_Note.setText("");
    }
    else
    {
      //we carry note from previous claim; but we may have to truncate our
      //note, depending on the target vendor, i.e., maxNoteLength==PRINTVENDOR_NOTE_LENGTH
      //--------------------------------------------------------------
      int noteTextLength;
      String noteText = m_Note.getText();
      // Example: a carried 30-character note going to a print vendor is cut to its first 21
      // characters; the same note is kept whole for an e-claim vendor.
      if ((noteTextLength = noteText.length()) > maxNoteLength)
      {
        m_Note.setText(noteText.substring(0, maxNoteLength));
      }
    }
    
    // The limit is applied after any truncation, so later typing is held to the same length.
    m_Note.setMaxLen(maxNoteLength);

    super.startPanel();
  }


//----------------------------------------------------------------------
//  enableAllButtons() ...in case they're not enabled already, set them
//----------------------------------------------------------------------
  public void enableAllButtons()
  {
    // Each button found disabled is logged and turned back on.
    if (!m_OK.isEnabled()) {iiilog.sysprint(this, "m_OK had been disabled"); m_OK.setEnabled(true); }
    if (!m_Cancel.isEnabled()) {iiilog.sysprint(this, "m_Cancel had been disabled"); m_Cancel.setEnabled(true); }
    if (!m_ViewOrder.isEnabled()) {iiilog.sysprint(this, "m_ViewOrder had been disabled"); m_ViewOrder.setEnabled(true); }
    if (!m_ChangeOrder.isEnabled()) {iiilog.sysprint(this, "m_ChangeOrder had been disabled"); m_ChangeOrder.setEnabled(true); }
  }

//==============
// getMode()
//==============
  public int getMode() { return m_nMode; }


//================================
// setOrderRecordID( RecordID r )
//================================
 public void setOrderRecordID( RecordID r )
 {
   if( r == null )
   {
     // Replacing null with an ORDER record ID of 0 keeps m_OrderID non-null for updateView.
     r = new RecordID( RecordType.ORDER, 0 );
   }

   m_OrderID  = r;
 }

//===============================================
// addButton()
//===============================================
// Convenience method to create a button that reports to this panel
//===============================================
//
  private JButton addButton( String n )
  {
    // Every button created here reports to actionPerformed, which tells them apart by event
    // source.
    JButton b = computil.getJButton( n );
    b.addActionListener( this );
    return b;
  }



//===============================================
// packToolbar()
//===============================================
  private void packToolbar()
  {
    m_Toolbar = new JPanel();
    m_Toolbar.add( m_OK );
    m_Toolbar.add( m_Cancel );
  }

//===============================================
// packFields()
//===============================================
// Pack the view of the Order Record we're
// claiming for.  Also pack the Note value.
//===============================================
//
  private void packFields()
  {
    m_Fields = new JPanel();
    int y = 0;
    int x = 0;

    m_Fields.setLayout( new GridBagLayout() ) ;
    m_Fields.setBorder( BorderFactory.createTitledBorder(m_String.getString("Order for Claim")) );

    // Grid rows run top to bottom: row 0 is a blank spacer, row 1 is the Record Number label
    // beside the order button, and row 2 is another spacer.
    m_Fields.add( new JLabel(" "),
                  new iiigbc( 0, y++, 1, 1, 0, 0, GridBagConstraints.WEST,
                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );
    
    m_Fields.add( new JLabel( m_String.getString("Record Number") ), new iiigbc( x++, y, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE ) );
    m_Fields.add( m_ViewOrder, new iiigbc( x, y++, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH ) );
 
    m_Fields.add( new JLabel(" "),
    new iiigbc( 0, y++, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );

    m_Notes = new JPanel();

    m_Notes.setLayout( new GridBagLayout() ) ;

    x = 0;
    y = 0;
    // With the web skin, the label and the scrolling note share one BorderLayout panel placed in a
    // single grid cell; otherwise they take two adjacent cells.
    if (AppContext.isWebSkin())
    {
        JPanel notePanel = new JPanel( new BorderLayout(2, 0));
        JPanel labelPanel = new JPanel( new FlowLayout( FlowLayout.LEADING, 0, 0));
        labelPanel.add( new JLabel(m_String.getString( "Note") ));
        notePanel.add( labelPanel, BorderLayout.BEFORE_LINE_BEGINS);
        notePanel.add( new JScrollPane(m_Note));
        m_Notes.add( notePanel, new iiigbc( x++, y, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH ));
    }
    else
    {
        m_Notes.add( new JLabel(m_String.getString( "Note") ), new iiigbc( x++, y, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE ));
        m_Notes.add( new JScrollPane(m_Note), new iiigbc( x, y, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH ));
    }
  }

//===============================================
// claimbox pack()
//===============================================
//
  public void pack()
  {
    int y = 0;
    int x = 0;

    // Clearing first lets pack run again without adding the toolbar, fields and notes a second
    // time.
    removeAll();

    packToolbar();
    packFields();

    setBorder( BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(),
                                                   BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );
    setLayout( new BorderLayout() );

    JPanel p = new JPanel();
    p.setLayout( new GridBagLayout() );

    // The fields sit above the notes in the centre, and the OK/Cancel toolbar runs along the
    // bottom.
    p.add( m_Fields, new iiigbc( x, y++, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL )) ;
    p.add( m_Notes, new iiigbc( x, y++, 3, 1, 2.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH )) ;
    add( p, BorderLayout.CENTER );
    add( m_Toolbar, BorderLayout.SOUTH );
    
    repaint();
  }

//===============================================
// updateModel()
//===============================================
// Meant to update the contained model.
//===============================================
//
  public void updateModel( boxmodel boxModel )
  {
    // The local count is raised by exactly one, matching the claim number submitClaim sent: a box
    // with 2 claims is posted as 3 and then stored as 3.
    boxModel.setClaims( boxModel.getClaims() + 1 );
    boxModel.setTransDate( datefield.getDateFromServer() );
    
    // The order held in the record field also becomes the card's order record.
    m_CardletModel.getCardModel()
    .setOrderRecordID( m_RecordField.getRecordID() );
  }
//
// updateModels
//
  public void updateModels( Vector vBoxModel )
  {
    // Applies updateModel to each box model in vector order; an empty vector changes nothing.
    for( int i=0; i<vBoxModel.size(); i++ )
    {
      boxmodel boxModel = (boxmodel)vBoxModel.elementAt( i );
      updateModel( boxModel );
    }
  }
//===============================================
// updateView()
//===============================================
// Meant to update the contained view
//===============================================
//
  public void updateView()
  {
    if( m_OrderID == null )
    {
      // With no order, the field is given -1; either way, the button then copies the field's text
      // in upper case.
      m_RecordField.setText( -1 );
    }
    else
    {
      m_RecordField.setText( m_OrderID );
    }
    
    m_ViewOrder.setText(m_RecordField.getText().toUpperCase());
  }

  public JButton getSubmitButton() {
      return m_OK;
  }

//===============================================
// submitClaim()
//===============================================
//
// Given a vector of boxmodels, build and
// post a protocol command to Post a Claim.
// Returns 0 on success, -1 otherwise.
//===============================================
  //
  private int submitClaim( Vector vBoxModel )
  {
    Frame parent = getTopLevelFrame();

    // The checkin record is written back through RecordUtils before the claim request is built.
    CheckinRecord rec = m_CardletModel.getRecord();
    
    RecordUtils.updateRecord( rec, WorkRec.BusyState.LEAVEBUSY, parent );

    milproto.Request req = new milproto.Request( "milser_claim_box" );

    // recnum is the checkin record's ID and card is the cardlet's link value.
    req.put( "recnum", m_CardletModel.getRecord().getRecordID().toString() );
    req.put( "card", String.valueOf( m_CardletModel.getLink()) );

    // Build the box collection and claim collection from the boxmodels
    //======================================================================
    Vector vBox = new Vector();
    Vector vClaims = new Vector();

    // vBox and vClaims are parallel: entry i holds box i's sequence and its next claim number
    // (current claims plus one), both as strings.
    for( int i=0; i<vBoxModel.size(); i++ )
    {
      boxmodel boxModel = (boxmodel)vBoxModel.elementAt( i );
      vBox.addElement( "" + boxModel.getSequence() );
      vClaims.addElement( "" + (boxModel.getClaims() + 1) );
    }
    req.put( "box", vBox );
    req.put( "claim", vClaims );
    
    loginOptions opt = optionscache.getInstance();
    
    //based on option USE_FIRST_ORDER, determines using the first Order record
    //linked to the item record, or using user's selected order record.
    if (opt.getBooleanValue(OptionKey.USE_FIRST_ORDER))
    {
      if (m_RecordField.getRecordID() != null)
      {
        req.put( "order_recnum", m_RecordField.getRecordID().toString() );
      }
    }
    else
    {
      RecordID id = m_CardletModel.getCardModel().getOrderRecordID(true);
      
      if( id != null )
      {
        req.put( "order_recnum", id.toString() );
      }
    }
    
    String note;
    note = m_Note.getText();
    int index;
    
    // Remove the first new line char from the note
    if ((index = note.indexOf( '\n' )) != -1) 
    {
      if (index+1 < note.length())    
      {
        note =  note.substring(0, index) + 
                note.substring(index+1);
      }
      else
      {
        note =  note.substring(0, index);
      }
      m_Note.setText(note);
    }
    
    req.put( "note", m_Note.getText() );

    // The post returns the server's reply as a map, which is read for status and message.
    Map response = m_Milproto.sendPost(req);

    String sStatus = (String)response.get( "status" );
    
    // Only a status of exactly ok counts as success. A missing or other status shows a warning
    // with any non-empty server message and returns -1, so callers leave the box models unchanged.
    if (sStatus != null && sStatus.compareTo("ok") == 0)
    {
    System.out.println("Finished milser_claim_box");
    return 0;
    }
    
    String sMessage = (String)response.get( "message" );
    milmsgbox msgbox = new milmsgbox( "WARNING: Claim not posted", milmsgbox.WARNING_DIALOG );
    msgbox.addMessage( "Warning: Your record" );
    msgbox.addMessage( "could not be updated." );
    
    if (sMessage != null && sMessage.length() > 0)
    {    
      msgbox.addMessage( sMessage );
    }
    
    msgbox.showDialog( parent );
    return -1;
  }
//
// Collect the boxmodels of all selected cells in the box table
//
  private Vector getSelectedBoxModels()
  {
    Vector v = new Vector();

    // Cells are scanned row by row, left to right, so boxes are claimed in table order; empty
    // cells are skipped, and an empty selection yields an empty vector.
    for( int i=0; i<m_BoxTable.getRowCount(); i++ )
    {
      for( int j=0; j<m_BoxTable.getColumnCount(); j++ )
      {
        // Only handle selected items
        //===========================
        //
        if( m_BoxTable.isCellSelected(i,j))
        {
          Object m = m_BoxTable.getValueAt(i,j);

          if( m == null )
          {
            continue;
          }

          v.addElement( m );
        }
      }
    }

    return v;
  }
//
// claimOne
//
  private void claimOne( boxmodel boxModel )
  {
    Vector v = new Vector();
    v.addElement( boxModel );

    // The box model is updated only after the server accepts the claim.
    if( submitClaim( v ) == 0 )
    {
      updateModels( v );
    }
  }


//===============================================
// claimAll()
//===============================================
// Claim every selected box in the box table;
// a null table means nothing is claimed.
//===============================================
//
  private void claimAll()
  {
    // A null table means nothing is gathered and nothing is posted.
    if( m_BoxTable == null )
    {
      return;
    }

    Vector v = getSelectedBoxModels();

    if( submitClaim( v ) == 0 )
    {
      updateModels( v );
    }
  }

///////////////////////////////////////////////////////////////
//
// showBibOrder()
//
///////////////////////////////////////////////////////////////
// Show the Bib specified for claiming.
///////////////////////////////////////////////////////////////
//
  private void showBibOrder()
  {
    // The parent dialog is made non-modal while the record display is open and is set modal again
    // afterwards.
    iiidialog d = iiidialog.getIiipanelParent( this );
    d.setModal( false );


    RecordID id = m_CardletModel
          .getCardModel().getOrderRecordID();

    // When the card has no order ID, or its ID is neither an existing nor a new record, the first
    // BIB linked to the checkin record is shown instead.
    if( id == null ||
        ( RecordUtils.recordExists( id ) == false &&
          RecordUtils.isNewRecord( id ) == false
        )
    )
    {
      CheckinRecord crec = m_CardletModel.getRecord();

      id = LinkUtils.getLink( crec, 0,
              RecordType.BIB );
    }

    WorkRec rec = WorkRec.getRecord( this, id,
                            RecordOp.READ );
    rec.load();

    ShowRecord sr = new ShowRecord();
    // The display is set up for claiming: browsing is off, only order records can be selected, and
    // order is the primary link type.
    sr.getILSModel().setDefaultFunction( tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CLAIM );
    
    sr.setSearchString("");
    sr.setAllowBrowse(false);
    sr.getILSModel().setAllowSelectRectype(RecordType.ORDER);
    sr.setPrimaryLinkType(RecordType.ORDER);
    // Registering this panel lets recordAction receive the chosen order; it is removed once
    // showDialog returns, and then the loaded record is closed.
    sr.addRecordListener( this );
    sr.showDialog( this, rec,
        "Select Order Record for Claiming" );

    sr.removeRecordListener( this );
    sr = null;
    rec.close();
    d = iiidialog.getIiipanelParent( this );
    d.setModal( true );
  }


///////////////////////////////////////////////////////////////
//
// recordAction( recordevent e )
//
///////////////////////////////////////////////////////////////
// ShowRecord sends back the selected order record
///////////////////////////////////////////////////////////////
//
  public void recordAction( recordevent e )
  {
    // Only events with ID 13 that carry a record ID are handled: the chosen order replaces
    // m_OrderID, the button is refreshed and the display is closed.
    if( e.getID() == 13 &&
        e.getRecordID() != null )
    {
      m_OrderID    = e.getRecordID();
      updateView();

      // Bring the dialog down...
      //=========================
      ( (ShowRecord)e.getSource() ).closeDialog();
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    String action = e.getActionCommand();
    // The OK button and the Enter key both submit. SUBMIT_ACTION is fired after the claim attempt
    // whether or not the post succeeded, and a mode other than the two constants claims nothing.
    if( source == m_OK || action.equals(SUBMIT_ACTION) )
    {
      if( m_nMode == CLAIM_BOX_MODE )
      {
        claimOne( m_Model );
      }
      else if ( m_nMode == CLAIM_ALL_MODE )
      {
        claimAll();
      }

      fireActionEvent( SUBMIT_ACTION );
    }
    else if( source == m_Cancel )
    {
      // Cancel is reported as QUIT, whereas the Escape key is reported as ESCAPE.
      fireActionEvent( QUIT_ACTION );
    }
    else if (action.equals(ESCAPE_ACTION)) {
      fireActionEvent( ESCAPE_ACTION );
    }
    else if( source == m_ViewOrder )
    {
      showBibOrder();
    }
  }
  
    protected void fireActionEvent( String sAction)
    {
      actionEvent = new ActionEvent(this , ActionEvent.ACTION_PERFORMED, sAction);
      Object[] listeners = listenerList.getListenerList();

    // Process the listeners last to first, notifying
    // those that are interested in this event.
      for (int i = listeners.length-2; i>=0; i-=2)
      {
        // Entries alternate class and listener, so index i is tested for ActionListener and index
        // i+1 holds the listener itself.
        if (listeners[i]==ActionListener.class) {
          ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
        }
      }
    }
    
    /**
     * Listeners registered here receive the SUBMIT, QUIT and ESCAPE events sent by
     * fireActionEvent.
     */
    public void addActionListener(ActionListener l) {
      listenerList.add(ActionListener.class, l);
    }
    public void removeActionListener(ActionListener l) {
      listenerList.remove(ActionListener.class, l);
    }
    
    /**
     * Nothing is released here.
     */
    public void prepareForGc()
    {
    }
}
