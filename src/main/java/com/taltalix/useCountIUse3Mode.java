/*
 * Runs a count-use scanning mode for the fixed field named by code "74", built on the shared state
 * and helpers in useCountModeImpl. createLoader wraps buildPanel in a SwingWorker that fetches the
 * shared scan panel and caches the main panel. performSpecialOperation then switches the main
 * panel into use-count scanning and builds the Close action, the use-count table and the nested
 * card panels on first entry. It ends in setStartingMode, which makes IUSE3 the protocol's
 * increment field. Change and table events from the table panel keep the items-scanned label and
 * the PrintTable and Close actions in step with the row count, and doQuit restores several entry
 * settings when the mode is left.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class useCountIUse3Mode extends useCountModeImpl
{
   private scanpanel m_ModePanel;
   private usecountpanel m_UseCountPanel;
   private SwingWorker m_IUse3Loader;
   public static final String PANEL = "scan_panel";
   /**
    * Display name of fixed field "74", resolved once when the class loads; it goes into the
    * constructor's action labels and into getName.
    */
   private static java.lang.String FIXFLD_NAME = fixflds.getName( "74" );
   /**
    * Name of the field whose code is IUSE3; setStartingMode only selects an increment field while
    * this is non-null.
    */
   public static final String IUSE3_TEXT = fixflds.getName( IUSE3 );

   public useCountIUse3Mode()
   {
      // Passes the option key and three labels to NavModeImpl; the first label differs from the
      // others only by the & before U.
      super( OptionKey.USECOUNT_IUSE3_MODE,
         "Count &Use - " + FIXFLD_NAME,
         "Count Use - " + FIXFLD_NAME, 
         "Count Use - " + FIXFLD_NAME );
   }

   /**
    * Must run before performSpecialOperation or any other method that uses m_MainPanel, because
    * this is where that field is set from the application context.
    */
   public Object buildPanel()
   {
      m_ModePanel = scanpanel.getInstance();
      m_ModePanel.setAuthorization();
      m_MainPanel = ( milcircmainpanel ) AppContext.getAppContext().getMainPanel();
      return( m_ModePanel ); 
   }

   public void createLoader()
   {
      // The worker's construct result is the scan panel from buildPanel; getLoader returns null
      // until createLoader has run.
      m_IUse3Loader = new SwingWorker()
         {
            public Object construct()
            {
               return( buildPanel() );
            }
         };
   }

   public SwingWorker getLoader()
   {
      return m_IUse3Loader;
   }

   public String getName()
   {
      milstring strings = milstring.getInstance();
      return( strings.getString( "Count Use" ) + " - " + FIXFLD_NAME ); 
   }

   public void setPanel( Object panel )
   {
      // The cast throws ClassCastException if the object handed in is not a scanpanel, such as a
      // wrong loader result.
      m_ModePanel = ( scanpanel ) panel;
   }

   public scanpanel getPanel()
   {
      return( m_ModePanel );
   }

   public String getPanelName()
   {
      return( PANEL );
   }

   public String toString()
   {
      return getName(); 
   }

   public boolean availableInReadOnlyMode()
   {
      return( false );
   }

   /**
    * Entry step for the mode: turns off record creation, editing and the brief patron display, and
    * disables the check pane until setStartingMode enables it again at the end.
    */
   public void performSpecialOperation()
   {
      m_MainPanel.m_Frame.setSearchPanel( m_MainPanel.getCheckPanel() );
      // Clears the shared current patron so no patron carries over into counting.
      milcircstates.m_Patron = null; 
      m_MainPanel.getCheckPanel().setScanMode( 5 );
      m_MainPanel.setCreateRecordAllowed( false );
      m_MainPanel.setEditRecordAllowed( false );
      m_ModePanel.hideBriefPatron();
      milcircmainpanel.m_Protocol.setUseCountMode();
      mccheckpanel cp = m_MainPanel.getCheckPanel();
      cp.validateRecnum( false );
      m_MainPanel.getCheckPanel().enablePane( false );

      // The Close action is built once and reused on later entries; its handler returns to the
      // starting state, its enabled state follows whether the table has rows, and Alt+Q is bound
      // as its accelerator.
      if( m_ClearActn == null )
      {
         new iiiimageloader();
         m_ClearActn = new iiiaction( "Clear",
            "&Close",
            "Close",
            "Close",
            "close_file.png" )
            {
               public void actionPerformed( ActionEvent ae )
               {
                  setStartingMode();
               }
               public boolean isEnabled()
               {
                  return m_UseCountPanel.getRowCount() > 0;
               }
            };
         m_ClearActn.putValue( javax.swing.Action.ACCELERATOR_KEY,
            javax.swing.KeyStroke.getKeyStroke( KeyEvent.VK_Q, KeyEvent.ALT_MASK ));
      }

      // The table panel is built once; this mode listens to its change events for the count label
      // and to its table model for PrintTable and Close enabling.
      if( m_UseCountPanel == null )
      {
         m_UseCountPanel = new usecountpanel();
         m_UseCountPanel.setName( "CountInUsePanelIuse3" );
         m_UseCountPanel.addChangeListener( this );
         m_UseCountPanel.getTableModel().addTableModelListener( this );
         m_UseCountPanel.enablePopupMenu();
         m_UseCountPanel.startPanel();
         // Must come before the label panel below, since updateItemsScannedCount creates
         // m_ItemsScannedLbl when it is null; with 0 the label reads the formatted "ITEMS SCANNED:
         // %0" filled with 0.
         updateItemsScannedCount( 0 );         
         m_LabelPanel = new iiipanel( new BorderLayout() );
         m_LabelPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
         m_LabelPanel.add( m_ItemsScannedLbl, BorderLayout.EAST );
      }

      // Each entry reloads the table in view-only mode; doQuit turns view-only off again.
      m_UseCountPanel.setForceViewOnly( true );
      m_UseCountPanel.loadTable();

      // The card panel and its wrapper are added to the scan panel only once, under the card
      // panel's name; the wrapper forwards setupActions and removeActions to the table panel.
      if( m_CardPanel == null )
      {
         m_CardPanel = new iiipanel( new iiicardlayout() );
         m_CardPanel.setName( "UseCountCardPanelIuse3" );
         m_CardPanel.add( m_UseCountPanel, m_UseCountPanel.getName() );
        
         iiipanel containerPanel = new iiipanel( new BorderLayout() )
         {
            public void setupActions( iiiactionmanager actionMgr )
            {
               m_UseCountPanel.setupActions( actionMgr );
            }
            public void removeActions( iiiactionmanager actionMgr )
            {
               m_UseCountPanel.removeActions( actionMgr );
            }
         };
         containerPanel.add( m_CardPanel, BorderLayout.CENTER );
         containerPanel.add( m_LabelPanel, BorderLayout.SOUTH );
         m_ModePanel.addCard( containerPanel, m_CardPanel.getName() );
      }

      // Two levels of cards: the scan panel shows the wrapper, then showCard switches the inner
      // card layout to the table panel.
      m_ModePanel.showCard( m_CardPanel.getName() );
      showCard( m_UseCountPanel.getName() );
      m_ModePanel.showScanPanel();
      m_ModePanel.hideBriefPatron();
      m_ModePanel.setEnabled( true );
                  
      // The filter list holding "b" and "." is created once and handed to the main panel on each
      // entry; doQuit sets the main panel's filter back to null.
      if( m_IndexLabelFilter == null )
      {
         m_IndexLabelFilter = new ArrayList();
         m_IndexLabelFilter.add( "b" );
         m_IndexLabelFilter.add( "." );
      }
      m_MainPanel.setIndexLabelFilter( m_IndexLabelFilter );
      m_MainPanel.setPatronRecordNotify( false );

      m_MainPanel.revalidate();
      m_MainPanel.repaint();

      // Runs last so the Close action and increment field are set up against panels that now
      // exist.
      setStartingMode();
      
   }

   /**
    * Called from changeUseCountFld as well, so it runs each time the starting mode is set; the
    * null check allows a call before the table panel exists.
    */
   public void clear()
   {
      if( m_UseCountPanel != null )
         m_UseCountPanel.clearTable();
      m_MainPanel.getCheckPanel().setScanMode( 5 );
      updateItemsScannedCount( 0 );
   }

   /**
    * Dispatches by property name: a new item record reloads the table and refocuses, closing a
    * patron record refreshes and restarts, show_card shows the card named by value or the card
    * panel's own card when value is null, select_count restarts, and enable_all_pbtns turns
    * PrintTable on. Other names are ignored, and a null name throws NullPointerException.
    */
   public void updateProperty( String propName, Object value )
   {
      if( propName.equals( "item_record" ) )
      {
         m_UseCountPanel.loadTable();
         requestFocus();
      }
      else if( propName.equals( CLOSE_PATRON_RECORD ) )
      {
         refresh();
         setStartingMode();
      }
      else if( propName.equals( "show_card" ) )
      { 
         if( value == null ) 
            m_ModePanel.showCard( m_CardPanel.getName() );
         else
            m_ModePanel.showCard( ( String ) value );
      } 
      else if( propName.equals( SELECT_COUNT ) )
         setStartingMode();
      else if( propName.equals( "enable_all_pbtns" ) ) 
      {
         iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );  
         actionMgr.setEnabled( "PrintTable", true );
      }
   }

   /**
    * Strips patron-related actions and the Recent Patrons submenu from the main panel's action
    * manager, then removes and re-adds the Close action on the File menu before showing the table
    * card.
    */
   private void setStartingMode()
   {
      iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel ); 
      actionMgr.remove( "ViewPatron" );
      actionMgr.remove( "EditPatron" );
      actionMgr.remove( "CloseRecord" );
      actionMgr.remove( "BackToPatronBrowse" );
	    actionMgr.removeSubMenu( actionMgr.FILE_MENU, "&Recent Patrons" );
      actionMgr.remove( m_ClearActn );
      int nIndx = -1;
      String sText = null;
		actionMgr.add( actionMgr.FILE_MENU, m_ClearActn, true );
		m_UseCountPanel.setShowViewItemButton( true );
      m_ModePanel.showCard( m_CardPanel.getName() );
      // IUSE3_INDX is 2, so setInLibraryUseCountFld below picks IUSE3 as the increment field.
      nIndx = IUSE3_INDX;
      sText = IUSE3_TEXT;
		if( ( nIndx != -1 ) && ( sText != null ) )
      {
         // Clears the table and ends the protocol's use-count mode before the new increment field
         // is set and the check pane re-enabled.
         changeUseCountFld();
         setInLibraryUseCountFld( nIndx );
         m_MainPanel.getCheckPanel().enablePane( true );	
      }
      else
         return;
      requestFocus();
   }

   public void setInLibraryUse()
   {
   }

   /**
    * Focuses the check panel when it exists and is visible, otherwise the scan panel.
    */
   public void requestFocus()
   {
      if( ( m_MainPanel.getCheckPanel() != null ) && m_MainPanel.getCheckPanel().isVisible() )
         m_MainPanel.getCheckPanel().requestFocus();
      else
         m_ModePanel.requestFocus();
   }


   /**
    * Always returns true; ends use-count mode in the protocol, takes Close off the menus, turns
    * record-number validation and patron notification back on, clears the brief patron record and
    * the index filter, and detaches the search panel.
    */
   public boolean doQuit()
   {
      milcircmainpanel.m_Protocol.setUseCountModeDone();
      iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );      
      actionMgr.remove( m_ClearActn ); 
      mccheckpanel cp = m_MainPanel.getCheckPanel();
      cp.validateRecnum( true );
	    m_MainPanel.getBriefPatron().setRecord( null );
	    m_MainPanel.setIndexLabelFilter( null );
      m_MainPanel.setPatronRecordNotify( true );
      m_UseCountPanel.setForceViewOnly( false );
      setDefaultButton( null );
      m_MainPanel.revalidate();
      m_MainPanel.repaint();
		m_MainPanel.m_Frame.setSearchPanel( null );
      return true;
   }

   /**
    * Refreshes the label with the table panel's row count, e.g. 3 rows fills "ITEMS SCANNED: %0"
    * with 3.
    */
   public void stateChanged( ChangeEvent e )
   {
      updateItemsScannedCount( m_UseCountPanel.getRowCount() );
   }

   /**
    * Enables PrintTable and Close only while the model has at least one row; Close is only touched
    * once it has been built.
    */
   public void tableChanged( TableModelEvent e )
   {
      TableModel tm = ( TableModel ) e.getSource();
      boolean b = tm.getRowCount() > 0; 
      iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );
      actionMgr.setEnabled( "PrintTable", b );
      if( m_ClearActn != null )
         m_ClearActn.setEnabled( b );
   }
}
