/*
 * Shows one record in a brief display at the top of a vertical split, with a card area below whose
 * first card is a browse list; other panels can be added as named cards. pack() builds the
 * components once, and many methods use m_Browse, m_DisplayRec or m_CardPanel without a null
 * check, so they need pack() to have run. Record events from the browse and the display arrive at
 * recordAction, which updates the brief display through setDisplayRecRecord and fires events again
 * with this panel as the source. showPanel switches cards and sets the edit, new and browse
 * actions. setupActions and removeActions register menu actions with an action manager, and
 * prepareForGc takes the panel apart.
 */
package com.taltalix;

import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.Z39Handler;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
  Display a single brief view on top and a list of matches below.
  */
class bibpanel extends iiipanel implements recordlistener, scriptable, WindowListener, enableable, traversable
{
   /**
    * Card name of the browse list in m_CardPanel; showPanel compares against it to pick which
    * actions to enable.
    */
   public static final String BROWSE_PANEL = "browse";
   /**
    * pack creates a browse only when this is still null, so a caller can assign one before
    * packing.
    */
   public browse m_Browse = null;
   protected JPanel m_CardPanel = null;
   /**
    * Last added panel shown by showPanel; runCommand forwards script commands to it while the
    * browse is not active.
    */
   private JComponent m_CurrentComponent = null;
   protected JPanel m_BriefPanel;
   protected JPanel m_TitlePanel;
   protected iiisplitpane m_SplitPane;
   protected JLabel m_TitleLabel  = null;
   /**
    * Set as the root pane's default button on every record event in recordAction; no listener is
    * attached to it here.
    */
   private JButton m_HiddenBtn = new JButton();
   /**
    * Stays null until setTitle; getTitle turns null into an empty string.
    */
   private String m_sPanelTitle = null;

   /* search string used for the initial browse */
   private String m_sSearchString;

   /**
    * Blank record of the current type, built lazily by getDefaultRecord(RecordType) and rebuilt by
    * setDefaultRecord(RecordType). updateBibDisplay(WorkRec) replaces it with the record it shows,
    * so setDefaults returns to that record.
    */
   private WorkRec m_DefaultRecord;
   /**
    * Guards pack so the component tree is built only once; prepareForGc does not reset it, so a
    * torn-down panel is not rebuilt.
    */
   protected boolean m_bPacked      = false;
   private boolean m_bEnabled     = true;
   private boolean m_bIsDemoMode  = false;

   /**
    * Read only by setupActions, so setVisibleUseRecord and setVisibleCloseRecord must be called
    * before it to take effect.
    */
   private boolean m_bSetVisibleUseRecord = false;
   private boolean m_bSetVisibleCloseRecord = true;
   /**
    * Set by showPanel; requestFocus and runCommand use it to choose between the browse and the
    * current card.
    */
   private boolean m_bIsBrowseActive  = false;
   /**
    * Kept so pack can pass it to a browse that does not exist yet; when false, pack also packs the
    * browse.
    */
   protected boolean m_bBrowseCanToggleMode = true;
   /**
    * When true, setEnableNew(true) returns at once and showPanel skips enabling new records.
    */
   private boolean m_bNeverEnableNewRecordAction = false;

   private RecordID  m_DirectHitRecID = null;
   public displayrec m_DisplayRec = null;
   protected RecordType m_Rectype = RecordType.BIB;
   /**
    * Maps each panel name given to addPanel to its panel; showPanel looks names up here to focus a
    * card, and removeAllPanels empties it. Hashtable rejects null keys, so added panels need a
    * name.
    */
   private Hashtable m_Panels = null;
   /**
    * Kept in step with the display: every setDisplayRecRecord overload stores the record the
    * display actually holds. After setModel, later updates go to the new model.
    */
   private RecordModel m_Model;
   /**
    * Holds which record types may be created; pack turns creation off for four types and
    * setEnableNew turns it back on for the displayed type.
    */
   protected ILSModel m_ILSModel = new ILSModel();
   private iiiaction m_PrintActn;
   private iiiaction m_BrowseActn;
   private iiiaction m_CloseRecordActn;
   private iiiaction m_UseRecordActn;


   public bibpanel() {

      // Passes an empty string, not null, so initialBrowse later takes the doBrowse(String) branch
      // with an empty key.
      this("");
   }


   public bibpanel( String sSearchString ) {

      this( RecordType.BIB, sSearchString );
   }


   public bibpanel( RecordType rectype, String sSearchString ) {

      // Stores settings only; no components exist until pack.
      m_sPanelName = "bibpanel";
      m_Rectype   = rectype;
      m_sSearchString = sSearchString;
      m_Panels = new Hashtable();
      m_Model = new RecordModel();
   }

   public RecordModel getModel() {
      return m_Model;
   }

   public void setModel( RecordModel model ) {
      m_Model = model;
   }

  /**
      Set the displayrec record and update the model.
   */
   protected void setDisplayRecRecord( WorkRec rec ) {
      // The model gets m_DisplayRec.getRecord() rather than rec, so it mirrors whatever record the
      // display kept. This fails before pack, when m_DisplayRec is null.
      m_DisplayRec.setRecord(rec);
      m_Model.setRecord( m_DisplayRec.getRecord() );
   }


  /**
   Set the displayrec record and update the model.
   */
   private void setDisplayRecRecord( WorkRec rec, boolean forceRedraw ) {
      // Same as the overload above, but passes forceRedraw to the display.
      m_DisplayRec.setRecord(rec,forceRedraw);
      m_Model.setRecord( m_DisplayRec.getRecord() );
   }


  /**
     Set the displayrec record and update the model.
  */
   private void setDisplayRecRecord( RecordID recID) {
      // By record ID; clear passes a null ID here to blank the display.
      m_DisplayRec.setRecord(recID);
      m_Model.setRecord( m_DisplayRec.getRecord() );
   }

  /**
      Set the displayrec record and update the model.
   */
   private void setDisplayRecRecord( RecordID recID, boolean forceRedraw ) {
      m_DisplayRec.setRecord(recID, forceRedraw);
      m_Model.setRecord( m_DisplayRec.getRecord() );
   }


  /**
      Set the record type and search string, and reset the brief display
      and browse record types.
  */
  public void setSearch( RecordType rectype, String sSearchString ) {

      // The type is stored even before pack, and pack uses it. After pack, the display's type
      // changes, a fresh blank default record is built for it (unlike
      // getDefaultRecord(RecordType), which reuses an existing one), and that record is shown.
      m_Rectype   = rectype;
      if ( m_DisplayRec != null ) {
         m_DisplayRec.setRecordType(m_Rectype);
         setDefaultRecord(rectype);
          // update the Brief Display
         setDisplayRecRecord( getDefaultRecord());
      }

      // The string is only stored for the next initialBrowse; no browse starts here. For BIB the
      // browse searches BIB and ITEM together, as in pack.
      m_sSearchString = sSearchString;
      if (m_Browse != null && m_Rectype == RecordType.BIB) {
      	m_Browse.setRectypes(new RecordType[] {m_Rectype, RecordType.ITEM});
      } else if (m_Browse != null) {
      	m_Browse.setRectypes(m_Rectype);
      }
   }


  /**
      Set the tags used as a Navigational Label.
      @param tags List of Strings representing the tags.
   */
   public void setIndexLabelFilter(List tags)
   {
      // Like the browse setters below, this forwards only when a browse exists; a call made before
      // pack is dropped, not stored.
      if (m_Browse != null)
      {
         m_Browse.setIndexLabelFilter(tags);
      }
   }


  /**
      Set whether the new record Action should never be enabled
   */
   public void setNeverEnableNewRecordAction( boolean b ) {
      m_bNeverEnableNewRecordAction = b;
   }


   /**
      Set the mode that will be used for all browses.
      @param mode The browse mode.
   */
   public void setBrowseMode(BrowseMode mode)
   {
      if (m_Browse != null)
      {
         m_Browse.setMode(mode);
      }
   }


   /**
      Set whether the browse panel should be able to toggle the mode.
   */
   public void setBrowseCanToggleMode(boolean canToggle)
   {
      // Stored as well as forwarded, so a value set before pack is applied when pack creates the
      // browse.
      m_bBrowseCanToggleMode = canToggle;

      if (m_Browse != null)
      {
         m_Browse.setCanToggleMode(canToggle);
      }
   }


  /**
      Set the default targets that will be used by the browse.
   */
   public void setDefaultBrowseTargets(Map targets)
   {
      if (m_Browse != null)
      {
         m_Browse.setDefaultTargets(targets);
      }
   }


   /**
      Set the Z39Handler that will be used for z39 browses.
   */
   public void setBrowseZ39Handler(Z39Handler handler)
   {
      if (m_Browse != null)
      {
         m_Browse.setZ39Handler(handler);
      }
   }


   /**
      Set whether the record type should be validated for browse search results.
   */
   public void setBrowseValidateRectype(boolean bValidateRectype)
   {
      if (m_Browse != null)
      {
         m_Browse.setValidateRectype(bValidateRectype);
      }
   }


   /**
      Get the barcode of the item, if any, which is selected in the browse.
   */
   public String getBrowseSelectedBarcode()
   {
      // Returns null when no browse exists yet.
      return m_Browse == null ? null : m_Browse.getBarcodeSelected();
   }


  /**
      Clean the panel and switch to the Browse view.
   */
   public void clean()
   {
      clean(true);
   }


  /**
      Clean the panel.
      @param bSwitchPanel If true will switch to Browse view, otherwise not.
   */
   public void clean(boolean bSwitchPanel)
   {
      // clear(false) blanks the display and browse data without starting a browse. The cards are
      // then reset, and setSearch with an empty string both shows a fresh blank record of the
      // current type and makes later initial browses use an empty key.
      clear(false);

   	  //clear the search key and the search text.
   	  m_Browse.setSearchKey("");
   	  m_Browse.m_Text.setText("");

   	  m_TitleLabel.setText("");

   	  //remove all panels, if open.
   	  removeAllPanels();
   	  setSearch(m_DisplayRec.getRecordType(), "");

   	  /* Force a toggle from record detail to browse panel. */
   	  if ( bSwitchPanel )
   	  {
   	     // Goes through showPanel rather than the card layout directly, so the browse, edit, new
   	     // and close actions are updated along with the card.
   	     showPanel(BROWSE_PANEL);
   	  }
   }


   /**
      Initiates a browse.
   */
   public void doBrowse()
   {
      initialBrowse();
   }


   public void pack() {
      if (!m_bPacked) {
         // Set before building, so pack cannot run twice.
         m_bPacked = true;
         // Connect the sub-objects.
         setLayout( new BorderLayout() );
         {
			// getTitle maps a null title to "", so the label never gets null text here.
			m_TitleLabel = new JLabel (getTitle());
			m_TitleLabel.setFont( new Font( m_TitleLabel.getFont().getName(), Font.BOLD, 18 ) );

            m_TitlePanel = new JPanel( new BorderLayout() );
            m_TitlePanel.add( m_TitleLabel, BorderLayout.NORTH );

         }
         m_BriefPanel = new JPanel( new BorderLayout() );

         // The display takes the panel's record type; getDefaultRecord builds a blank record only
         // when none exists, so a default record made earlier is shown instead.
         m_DisplayRec = new displayrec( m_Rectype );

         // Registers this panel so the display's events reach recordAction.
         m_DisplayRec.addRecordListener( this );

        // set the intial display to a Blank Single Record of the expected record type
         setDisplayRecRecord( getDefaultRecord(m_Rectype) );

         //condense the bib display for the panel
         m_DisplayRec.startPanel();

         m_BriefPanel.add( m_DisplayRec, BorderLayout.CENTER );
         m_BriefPanel.setBackground( SierraColor.BRIEF_RECORD_PANE_BACKGROUND );

         // COURSE browses course records only, BIB browses BIB and ITEM together, and every other
         // type uses the no-argument browse.
         if(m_Browse == null){
            if (m_Rectype == RecordType.COURSE)
            {
               m_Browse = new browse( m_Rectype );
            }
            else if (m_Rectype == RecordType.BIB)
            {
            	m_Browse = new browse(new RecordType[] {m_Rectype, RecordType.ITEM});
            }
            else
            {
               m_Browse = new browse();
            }
         }

         m_Browse.addRecordListener( this );
         m_Browse.setCanToggleMode(m_bBrowseCanToggleMode);

         //disallow creating these record types for now.
         m_ILSModel.setAllowCreateRectype(new RecordType[] { RecordType.BIB, RecordType.AUTHORITY, RecordType.COURSE, RecordType.PATRON }, false);
         //pass the new ILSModel with above action set to false.
         m_Browse.setILSModel(m_ILSModel);

         // The browse is the first card. A resize weight of .4 gives the top brief panel 40% of
         // any extra height and the card area 60%.
         m_CardPanel = new JPanel( new iiicardlayout() );
         m_CardPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
         m_CardPanel.add( BROWSE_PANEL,m_Browse );
         m_SplitPane = new iiisplitpane( JSplitPane.VERTICAL_SPLIT,m_BriefPanel,m_CardPanel );
         m_SplitPane.setResizeWeight( .4 );
         // The browse's search panel sits under the title label outside the split, so it stays
         // visible whichever card is shown.
         m_TitlePanel.add(m_Browse.getBrowseSearchPanel(), BorderLayout.SOUTH );

         add(m_TitlePanel, BorderLayout.NORTH);

		 add( m_SplitPane, BorderLayout.CENTER );
         //only if we see the browse panel do we pack it
         if (!m_bBrowseCanToggleMode) {
            m_Browse.pack();
         }
      }
   }


  /**
      Limit the preferred width to 800 pixels.
  */
   public Dimension getPreferredSize()
   {
      // Only the width is capped: a preferred 1000x600 becomes 800x600, while 700x600 is returned
      // unchanged.
      Dimension d = super.getPreferredSize();

      if (d.width > 800)
      {
         d.width = 800;
      }

      return d;
   }


   public void setDisplayRecBrowse(boolean b)
   {
      // Enables or disables the Back to Browse action; does nothing before setupActions has
      // created it.
      if (m_BrowseActn != null)
      {
         m_BrowseActn.setEnabled(b);
      }
   }


  /**
   Delegates to displayrec.setMode(int)
   */
   public void setDisplayRecMode(int mode)
   {
      if (m_DisplayRec != null)
      {
         m_DisplayRec.setMode(mode);
      }
   }


  /**
     Delegates to displayrec.getMode()
  */
   public int getDisplayRecMode()
   {
      if (m_DisplayRec == null)
      {
         // -1 means no display exists yet, because pack has not run.
         return -1;
      }

      return m_DisplayRec.getMode();
   }


   public boolean isDisplayRecBrowseEnabled()
   {
      return (m_BrowseActn != null) && (m_BrowseActn.isEnabled());
   }


  public void autoSearch(String sSearchString, char cIndex) {
     // Focus is requested before the search is delegated; this needs pack because m_Browse is used
     // without a check.
     requestFocus();
     m_Browse.autoSearch(sSearchString, cIndex);
  }


  public void getBibFromAttachedRec( RecordID id ) {
     // Resolves the bib that owns an attached record. It returns silently, with the display
     // unchanged, when no bib ID is found or the bib cannot be read.
     RecordID bibID = RecordUtils.getBibID( id );
     if ( bibID == null ) {
        return;
     }
     WorkRec brec = WorkRec.getRecord(this, bibID, WorkRec.Op.READ);
     if ( brec == null ) {
        return;
     }
     brec.load();
     // The bib is loaded before it is shown so the display gets its contents.
     setRecord( brec );

     // re-broadcast display record event to listeners
     fireRecordEvent( new recordevent( this, 0, bibID ) );

  }


  public WorkRec getRecord() {

     return m_DisplayRec.getRecord();
  }


  public void setRecord(RecordID recID) {

     // Resets the divider to the preferred sizes so the brief pane fits the new record.
     if ( m_SplitPane != null ) {
        m_SplitPane.resetToPreferredSizes();
     }

     setDisplayRecRecord( recID );
  }


  public void setRecord( WorkRec rec ) {

     if ( m_SplitPane != null ) {
        m_SplitPane.resetToPreferredSizes();
     }

     setDisplayRecRecord( rec );
  }


  /**
      Set the display record to its default value.
  */
   public void setDefaults(){

      if ( m_SplitPane != null ) {
         m_SplitPane.resetToPreferredSizes();
      }
      // Shows the default record again by its ID; needs m_DefaultRecord, which pack or setSearch
      // creates.
      setDisplayRecRecord( m_DefaultRecord.getRecordID() );
   }


  public void addPanel(iiipanel aPanel)
  {

      if ( m_SplitPane != null ) {
         m_SplitPane.resetToPreferredSizes();
      }

      // The panel's name is both its card name and its m_Panels key, and showPanel uses that name
      // to show it. A later panel with the same name replaces the earlier one in m_Panels.
      m_CardPanel.add(aPanel.getName(),aPanel);

      m_Panels.put(aPanel.getName(),aPanel);
  }


  /**
      Remove all panels from the iii card layout.
  */
   private void removeAllPanels()
   {
      //If there is a action manager remove the panels' actions.
      if ( iiiactionmanager.hasManager(this) && m_Panels != null)
      {
         iiipanel p;
         Enumeration keys;
         // Each added panel removes its own actions from the manager first, so the menus do not
         // keep actions of panels that are gone.
         iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

         keys = m_Panels.keys();

         while (keys.hasMoreElements())
         {
            p = (iiipanel) m_Panels.get(keys.nextElement());
            p.removeActions(actionMgr);
         }
      }

      // removeAll also drops the browse card, so the browse is added back to remain the only card.
      m_CardPanel.removeAll();
      m_CardPanel.add(BROWSE_PANEL, m_Browse);

      m_Panels.clear();
   }


   public void showPanel(String sPanelname)
   {
      // Showing the browse marks it active, disables editing and enables creation unless that is
      // blocked. The Close action is enabled only while the display holds a record, and is added
      // to the File menu again.
      if (sPanelname.equals(BROWSE_PANEL))
      {
         //tell the system that the browse panel is active
         setBrowseIsActive(true);
         setEnableEdit(false);

         if (!m_bNeverEnableNewRecordAction)
         {
            setEnableNew(true);
         }

         if ((m_CloseRecordActn != null) && iiiactionmanager.hasManager(this))
         {
            m_CloseRecordActn.setEnabled(m_DisplayRec.getRecord() != null);
            iiiactionmanager.getManager(this).add(iiiactionmanager.FILE_MENU, m_CloseRecordActn, true);
         }
      }
      else
      {
         // Any other card turns browse tracking off and enables editing. setEnableNew only acts on
         // true, so m_ILSModel is not changed here.
         setBrowseIsActive(false);
         setEnableEdit(true);
         setEnableNew(false);
      }

      if (m_BrowseActn != null)
      {
         // Back to Browse is enabled only away from the browse: "browse" gives false, and any
         // added panel's name gives true.
         m_BrowseActn.setEnabled(!BROWSE_PANEL.equals(sPanelname));
      }

      iiicardlayout layout;

      layout = (iiicardlayout) m_CardPanel.getLayout();
      layout.show(m_CardPanel, sPanelname);

      // An added panel becomes m_CurrentComponent and gets focus; while a test script runs, its
      // current command is replayed to that panel if it is scriptable. The browse, or an unknown
      // name, sends focus to the browse.
      if (m_Panels.containsKey(sPanelname))
      {
         JComponent aComponent = (JComponent) m_Panels.get(sPanelname);

         if (aComponent == null)
         {
            return;
         }

         m_CurrentComponent = aComponent;
         m_CurrentComponent.requestFocus();

         if (testscript.isRunning() && (m_CurrentComponent instanceof scriptable))
         {
            testcommand cmd = testscript.getCurrentCommand();
            ((scriptable) m_CurrentComponent).runCommand(cmd);
         }
      }
      else
      {
      	m_Browse.requestFocus();
      }
   }

  /*
      Hack to let the app know whether or not the browse is currently
      Active for traversal purposes...
   */
  private void setBrowseIsActive( boolean bIsActive)
  {
     // Only showPanel sets this flag; requestFocus and runCommand read it.
     m_bIsBrowseActive = bIsActive;
  }
  private boolean isBrowseActive()
  {
     return m_bIsBrowseActive;
  }

  public void setEnableSearch( boolean b )
  {
     // Enables or disables both the search text field and the index list together.
     m_Browse.setEnableText( b );
     m_Browse.setEnableIndexList( b );
  }

  /* Allows creating records of the displayed record type */
  public void setEnableNew(boolean bEnabledNew) {

     // Only true, with the flag clear, changes m_ILSModel: creation is turned on for BIB, COURSE
     // or PATRON when that is the displayed type. Other types stay as they are.
     if (bEnabledNew && m_bNeverEnableNewRecordAction) {
        return;
     }

     if (bEnabledNew)
     {
     	final RecordType rectype = m_DisplayRec.getRecordType();

     	if (rectype == RecordType.BIB)
     	{
        	m_ILSModel.setAllowCreateRectype(RecordType.BIB, true);
     	}
     	else if (rectype == RecordType.COURSE)
     	{
        	m_ILSModel.setAllowCreateRectype(RecordType.COURSE, true);
     	}
     	else if (rectype == RecordType.PATRON)
     	{
        	m_ILSModel.setAllowCreateRectype(RecordType.PATRON, true);
     	}
     }
  }


  public void setEnableEdit( boolean bEnableEdit ) {

     // Enable/Disable the Edit operation
     m_DisplayRec.setEnableEdit( bEnableEdit );
  }


  /**
      Set that the browse module should not display authority records.
  */
  public void setSuppressAuthority( boolean bSetSuppressAuthority ) {
     // Forwards straight to the browse, so it needs pack.
     m_Browse.setSuppressAuthority( bSetSuppressAuthority );
  }


  /**
      Clear the displayed records.
  */
  public void clear()
  {
     // Unlike clean(), this starts an initial browse with the stored search string after clearing.
     clear(true);
  }


  /**
      Clear data.
      @param bBrowse Whether to browse after clearing.
  */
  public void clear(boolean bBrowse)
  {
      // reset the display with a blank record

      setDisplayRecRecord( (RecordID)null );

      // The search key, the text field and the browse's data are all cleared, so the browse starts
      // empty.
      m_Browse.setSearchKey("");
      m_Browse.m_Text.setText("");

      m_Browse.clearData();

   	if (bBrowse)
   	{
		// The initial browse uses m_sSearchString, which setSearch or clean may have changed since
		// construction.
		initialBrowse();
	}
  }


  /**
      Return the Browse index.
      @return String containing search term.
   */
   public String getSearchTagType()
   {
       return m_Browse.getSearchTagType();
   }


  /**
    Return the Browse text box.
     @return String containing search term.
   */
   public String getSearchKey()
   {
      return m_Browse.getSearchKey();
   }

 public void setSearchKey( String key ) {
     m_Browse.setSearchKey( key );
  }

  private void updateBibDisplay(WorkRec rec)
  {
    // check record for null, or way to determine the type set the record for DisplayRec

     RecordID recID = null;

     // A null record, or one without an ID, blanks the display and leaves m_DefaultRecord as it
     // was.
     if (( rec != null ) && (( recID = rec.getRecordID()) != null ) )
     {
     	//If it is attached to a bib, then display the related bib
     	if (isLinkedToBib(recID.getRecordType()))
     	{
     		// Item, check-in and order records show their parent bib with a forced redraw; if no
     		// bib is found the display is not changed.
     		RecordID bibID = RecordUtils.getBibID(recID);

     		if (bibID != null)
     		{
     			setDisplayRecRecord(bibID, true);
     		}
     	}
     	else
     	{
        	setDisplayRecRecord(rec, true);
        }

     	// Runs after either branch, so the default record becomes whatever the display now holds,
     	// which may still be the earlier record when no bib was found.
     	m_DefaultRecord = m_DisplayRec.getRecord();
     }
     else
     {
     	setDisplayRecRecord( (WorkRec)null );
     }
  }


  public void updateBibDisplay(RecordID recID)
  {
     // Unlike the WorkRec overload, this never changes m_DefaultRecord and never forces a redraw.
     if (recID == null)
     {
        setDisplayRecRecord( (WorkRec) null );
     }
     else if ((!RecordUtils.recordExists(recID)) && (!RecordUtils.isNewRecord(recID)))
     {
        setDisplayRecRecord( (WorkRec) null );
     }
     else if (isLinkedToBib(recID.getRecordType()))
     {
     	final RecordID bibID = RecordUtils.getBibID(recID);

     	//nothing is displayed if the bibID could not be found.
     	if (bibID != null)
     	{
     		setDisplayRecRecord(bibID);
     	}

     	// Returns whether or not a bib was found; with no bib the earlier record stays on screen.
     	return;
     }
     else
     {
    	setDisplayRecRecord(recID);
     }
  }


   private boolean isLinkedToBib(RecordType rectype)
   {
      // Item, check-in and order records are shown through their bib; every other type is shown
      // itself.
      return ((rectype == RecordType.ITEM) ||
              (rectype == RecordType.CHECKIN) ||
              (rectype == RecordType.ORDER));
   }


  /**  Perform the initial browse of the search string if set.
       Otherwise just browse. */

   public void initialBrowse() {
       // Uses the string given to the constructor or to setSearch.
       initialBrowse( m_sSearchString );
   }


  /**
      Initiate an initial browse.
  */
   private void initialBrowse( String searchString )
   {
      String sKey = searchString;

      // Null browses without a key; any other string, including the empty one, is passed as the
      // key. The browse is enabled in both cases.
      if ( searchString == null )
      {
         m_Browse.doBrowse();
         m_Browse.setEnabled(true);
      }
      else
      {
         m_Browse.doBrowse(sKey);
         m_Browse.setEnabled(true);
      }
   }


   public String getTitle() {

      // Stores "" in place of null, so later calls return the same empty string.
      if ( m_sPanelTitle == null )
         m_sPanelTitle = "";
      return m_sPanelTitle;
   }


   public void updateTitle() {

       // setTitle1 gets m_sPanelTitle as stored, which may still be null if getTitle has not run.
       setTitle1(m_sPanelTitle);

       if ( m_DisplayRec != null )
           m_DisplayRec.updateTitle();

       // Panel title shown at the top in bold font.

       if ( m_TitleLabel != null ) {

           String title = "";

           // The demo flag is tested but has no effect on the title.
           if ( m_bIsDemoMode == true ) {
           }

           title = m_sPanelTitle;
           m_TitleLabel.setText(title);
        }
   }


   /* Set the panel title */
   public void setTitle( String sTitle )
   {
       m_sPanelTitle = sTitle;
       // Updates the label and the display title at once when they exist; before pack only the
       // value is stored.
       updateTitle ();
   }


   /**
      Set the iii demo version mode.
    */
   public void setDemoTitleMode( boolean bIsDemoMode ) {

      m_bIsDemoMode = bIsDemoMode;

   }

   protected WorkRec getDefaultRecord(RecordType rectype)
   {
      // Built only once: after that, rectype is ignored and the same record is returned for any
      // type. The fields come from the shared edit options for the brief display of that type.
      if (m_DefaultRecord == null)
      {
         m_DefaultRecord = WorkRec.getRecord( this, rectype);

         final editoptions opt = editoptions.sharedInstance();

         FieldUtils.insertFields(m_DefaultRecord, opt.getBriefVarDisplay(rectype));
      }
       return m_DefaultRecord;
   }

   public WorkRec getDefaultRecord() {

      // Can be null before pack or setSearch has created a default record.
      return m_DefaultRecord;
   }

	/**
		Create a new default record for the given record type.
	*/
	private void setDefaultRecord(RecordType rectype)
	{
		// Always replaces the current default, unlike the lazy getter.
		m_DefaultRecord = WorkRec.getRecord( this, rectype);
		final editoptions opt = editoptions.sharedInstance();
		FieldUtils.insertFields(m_DefaultRecord, opt.getBriefVarDisplay(rectype));
	}

	public void setDefaultRecord(boolean bForceRedraw)
	{
		// Shows the current default record again, passing the redraw flag on to the display.
		setDisplayRecRecord(getDefaultRecord(), bForceRedraw);
	}

   public void setVisibleUseRecord( boolean value ) {
      m_bSetVisibleUseRecord = value;
   }

   public void setVisibleCloseRecord( boolean value ) {
      m_bSetVisibleCloseRecord = value;
   }

   public void setVisibleViewRecord( boolean value ) {
      // Needs pack, because m_DisplayRec is used without a null check.
      m_DisplayRec.setVisibleViewRecord(value);
   }


  public boolean print() {
      // Printing is delegated to the visible card when it is an iiipanel; otherwise, or before
      // pack, it returns false.
      if ( m_CardPanel != null ) {
         iiicardlayout layout = (iiicardlayout) m_CardPanel.getLayout();
         final Component c = layout.getCurrentCard();
         if ( c instanceof iiipanel ) {
            return ((iiipanel)c).print();
         }
      }
      return false;
  }


  /**
    Set up the actions
  */
   public void setupActions(iiiactionmanager actionMgr)
   {
      // The print action is created once and added disabled.
      actionMgr.add(iiiactionmanager.FILE_MENU, createPrintAction(), true );

      if (m_bSetVisibleCloseRecord)
      {
         // Created once and reused on later setupActions calls. Its action disables it and then
         // calls clear(), which blanks the display and starts the initial browse again. Alt+Q is
         // its shortcut.
         if (m_CloseRecordActn == null)
         {
            m_CloseRecordActn = new iiiaction("CloseBibRecord", "&Close", "Close", "Close", "close_file.png")
            {
               public void actionPerformed(ActionEvent e)
               {
                  m_CloseRecordActn.setEnabled(false);
                  clear();
               }
            };
            m_CloseRecordActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke('Q', InputEvent.ALT_MASK));
         }

         // Added disabled; browse event 3 and showPanel enable it once a record is displayed.
         m_CloseRecordActn.setEnabled(false);
         actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseRecordActn, true);
      }

      if (m_bSetVisibleUseRecord)
      {
         if (m_UseRecordActn == null)
         {
         	// Fires event 13 so listeners take the displayed record; browse event 0 enables it and
         	// Back to Browse disables it.
         	m_UseRecordActn = new iiiaction("UseRecord", "Use Record", "Use", "Use This Record", "add_record.png")
         	{
            	public void actionPerformed(ActionEvent e)
            	{
               		//Tell the app that we want to use the current record.
                  	fireRecordEvent(new recordevent(bibpanel.this, 13));
               	}
            };
         }

         m_UseRecordActn.setEnabled(false);

         actionMgr.add(iiiactionmanager.FILE_MENU, m_UseRecordActn, true);
      }

      if (m_DisplayRec != null)
      {
         m_DisplayRec.setupActions(actionMgr);
      }

   	if (m_BrowseActn == null)
   	{
   		// Fires event 10 first; a listener that consumes it keeps the current card in place,
   		// otherwise the browse is shown.
   		m_BrowseActn = new iiiaction("BackToBrowse", "&Browse", "Browse", "Back to Browse", "back.png")
   		{
            public void actionPerformed(ActionEvent e)
            {
               final recordevent browseEvent =
                  new recordevent(bibpanel.this, 10);

               fireRecordEvent(browseEvent);

               if (m_UseRecordActn != null)
               {
                  m_UseRecordActn.setEnabled(false);
               }

               if (!browseEvent.isConsumed())
               {
                  showPanel(BROWSE_PANEL);
               }
            }
         };
      }

      m_BrowseActn.setEnabled(false);
      actionMgr.add(iiiactionmanager.GO_MENU, m_BrowseActn, true);

      // The visible card's actions are registered too, so the menus match the card on screen.
      if ( m_CardPanel != null ) {
         iiicardlayout layout = (iiicardlayout) m_CardPanel.getLayout();
         final Component c = layout.getCurrentCard();
         if ( c instanceof iiipanel ) {
            ((iiipanel)c).setupActions(actionMgr);
         }
      }
   }


   public void removeActions(iiiactionmanager actionMgr)
   {

	  // Removes the display's and the current card's actions first, then this panel's own four
	  // actions.
	  if ( m_DisplayRec != null ) {
	  	m_DisplayRec.removeActions( actionMgr );
	  }

        if ( m_CardPanel != null ) {
         iiicardlayout layout = (iiicardlayout) m_CardPanel.getLayout();
         final Component c = layout.getCurrentCard();

          if ( c instanceof iiipanel ) {
             ((iiipanel)c).removeActions(actionMgr);
          }
        }

        actionMgr.remove( m_BrowseActn, true );
        actionMgr.remove( m_PrintActn, true );
        actionMgr.remove( m_CloseRecordActn );
        actionMgr.remove( m_UseRecordActn );
  }


   private iiiaction createPrintAction() {
      // Created lazily, so setupActions and removeActions refer to the same action instance.
      if (m_PrintActn == null) {
         m_PrintActn = new iiiaction("PrintTable", "&Print Table (Standard Printer)", "Print","Print Table (Standard Printer)","print.png") {
            public void actionPerformed(ActionEvent e) {
               print();
            }
         };
         m_PrintActn.setEnabled(false);
      }
      return  m_PrintActn;
   }

  /*
      Handles record events coming from the browse.
  */

   protected void browseRecordAction( recordevent e ) {

      // Event 0 (selection) shows the record, enables Use and Back to Browse, and fires event 0
      // again. Event 3 refreshes the brief display, preferring the event's record object over its
      // ID, and enables Close. Event 4 is fired again without data. Event 12 clears without
      // browsing, but only when it comes from m_Browse. Other IDs are ignored here.
      final Object s = e.getSource();
      switch ( e.getID() ) {

        case 0:
           final RecordID id = e.getRecordID();
           updateBibDisplay( id );
           if (m_UseRecordActn != null)
           {
               m_UseRecordActn.setEnabled(true);
           }

           setDisplayRecBrowse(true);

         // re-broadcast display record event to listeners
          fireRecordEvent( new recordevent( this, 0, id ) );
          break;

        case 3:
        //Refresh the brief display with the record from the event.
           if (e.getRecord() != null)
           {
              updateBibDisplay( e.getRecord() );
           }
           else
           {
              updateBibDisplay( e.getRecordID() );
           }

           if ((m_CloseRecordActn != null))
           {
              m_CloseRecordActn.setEnabled(true);
           }

           break;
       case 4:

          fireRecordEvent(new recordevent(this, 4));
          break;
       case 12:
          if ( s == m_Browse ) {
            clear(false);
          }
          break;
      }
    }

    public void recordAction(recordevent e) {

      final Object s = e.getSource();
      // Runs on every record event before it is handled, so Enter in the window goes to the hidden
      // button.
      if ( getRootPane() != null ) {
         getRootPane().setDefaultButton( m_HiddenBtn );
      }

      // Events from any browse instance are handled; event 7 is then redirected to this panel's
      // listeners. From the display, only events 0, 7 and 11 are fired again, each with the record
      // and this panel as the source.
      if ( s instanceof browse ) {
         browseRecordAction(e);
         if ( e.getID() == 7  ) {
            fireRecordEvent(recordevent.redirect(e,this));
         }
      } else if ( s == m_DisplayRec ) {
            if ( e.getID() ==  0 ) {
            fireRecordEvent(new recordevent(this, e.getID(), e.getRecord()));
            }
            if (e.getID() == 7) {
                fireRecordEvent(new recordevent(this, e.getID(), e.getRecord()));
            } else if ( e.getID() == 11 ) {
                fireRecordEvent(new recordevent(this, e.getID(), e.getRecord()));
            }
        }
    }

    public void requestFocus() {
        // Before pack, with the browse not marked active, m_CardPanel is null and nothing gets
        // focus.
        if (isBrowseActive()) {
            m_Browse.requestFocus();
        } else if (m_CardPanel != null) {
          iiicardlayout layout = (iiicardlayout) m_CardPanel.getLayout();
          layout.getCurrentCard().requestFocus();
       }
    }


  //-----------------------Enableable Stuff-----------

  public void enableObject()
  {
      // m_bEnabled is only stored; the display and browse are switched directly, and m_Browse must
      // exist.
      m_bEnabled = true;
      if (m_DisplayRec != null) {
          m_DisplayRec.setEnabled(true);
      }
      m_Browse.setEnabled(true);
  }

  public void disableObject()
  {
      m_bEnabled = false;
      if (m_DisplayRec != null) {
          m_DisplayRec.setEnabled(false);
      }
      m_Browse.setEnabled(false);
  }

  //-----------------------Windows Stuff-----------

  public void addWindowListener(WindowListener listener)
  {
      // Listeners are kept in the component's own listener list, not added to a window; only
      // fireWindowClosingEvent calls them.
      listenerList.add(WindowListener.class, listener);
  }

  public void removeWindowListener(WindowListener listener)
  {
      listenerList.remove(WindowListener.class, listener);
  }

  public void fireWindowClosingEvent(WindowEvent e)
  {
      WindowListener listenerObj;
      Object[] listeners;
      int i = 0;

      listenerObj = null;
      listeners = listenerList.getListenerList();

      // The list stores class and listener in pairs, so the loop steps by two and goes backwards,
      // calling the most recently added listener first.
      for (i = listeners.length - 2; i >= 0; i -= 2)
      {
          if (listeners[i] == WindowListener.class)
          {
              listenerObj = (WindowListener) listeners[(i + 1)];
              listenerObj.windowClosing(e);
          }
      }
  }

  public void windowActivated( WindowEvent e ) {}

  public void windowClosed( WindowEvent e ) {}

  /**
   * Relays a closing event from a window to this panel's own window listeners; the other window
   * events are ignored.
   */
  public void windowClosing(WindowEvent e) {
      fireWindowClosingEvent(e);
  }

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {}

   public boolean enter()
   {
      // Entering this panel never needs a check.
      return true;
   }


   public boolean exit()
   {
      // Needs pack. Leaving is allowed unless the visible card is traversable and refuses to exit.
      final iiicardlayout layout = (iiicardlayout) m_CardPanel.getLayout();
      final Component currentCard = layout.getCurrentCard();

      if ((currentCard != null) && (currentCard instanceof traversable))
      {
         return ((traversable) currentCard).exit();
      }

      return true;
   }


   public void runCommand(testcommand cmd){
      // Commands go to the browse while it is active, otherwise to the last added panel shown, if
      // it is scriptable.
      if (isBrowseActive()) {
         m_Browse.runCommand(cmd);
      } else if ( m_CurrentComponent instanceof scriptable ) {
         ((scriptable)m_CurrentComponent).runCommand(cmd);
      }
   }


   private void removeIncomingListeners()
   {
      Object[] listeners;
      int i = 0;

      listeners = listenerList.getListenerList();

      // Iterates over an array taken before any removal; each removal builds a new internal array,
      // so this loop is not affected.
      for (i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == recordlistener.class)
         {
            removeRecordListener((recordlistener) listeners[(i + 1)]);
         }

         if (listeners[i] == WindowListener.class)
         {
            removeWindowListener((WindowListener) listeners[(i + 1)]);
         }
      }
   }


   public void prepareForGc()
   {
      // Incoming listeners are removed first; the containers are then emptied and nulled, and the
      // display and browse are detached from this panel. Afterwards most methods throw, and pack
      // will not rebuild because m_bPacked stays true.
      removeIncomingListeners();

      if (m_CardPanel != null)
      {
         m_CardPanel.removeAll();
         m_CardPanel = null;
      }
      if (m_SplitPane != null)
      {
         m_SplitPane.removeAll();
         m_SplitPane = null;
      }
      if (m_BriefPanel != null)
      {
         m_BriefPanel.removeAll();
         m_BriefPanel = null;
      }
      if (m_TitlePanel != null)
      {
         m_TitlePanel.removeAll();
         m_TitlePanel = null;
      }

      if (m_DisplayRec != null)
      {
         m_DisplayRec.removeRecordListener(this);
         m_DisplayRec.prepareForGc();
      }

      if (m_Browse != null)
      {
         m_Browse.removeRecordListener(this);
         m_Browse = null;
      }
   }
}
