/*
 * Use-count mode that records scanned items through the shared scan panel, with the check panel in
 * scan mode 5 and only the IUSE2 count in use. performSpecialOperation configures the main panel
 * and builds the Close action, the use-count table, its count label and a card container, each
 * only once. It then reloads the table as view-only and finishes with setStartingMode. This object
 * listens to the use-count panel: change events refresh the scanned-items count, and table events
 * enable PrintTable and Close only while rows exist. doQuit undoes the entry settings, and
 * updateProperty routes reloads, card switches and count resets.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class useCountCopyUseMode extends useCountModeImpl
{
   private scanpanel m_ModePanel;
	private usecountpanel m_UseCountPanel;

   private SwingWorker m_CopyUseLoader;

   public final static String PANEL = "scan_panel";

   /**
    * Resolved once when the class loads, then reused in the constructor labels and in getName.
    */
   private static String FIXFLD_NAME = fixflds.getName( "94" );
   /**
    * Label text that setStartingMode uses to confirm the IUSE2 count field.
    */
   public final static String IUSE2_TEXT = fixflds.getName( useCountCopyUseMode.IUSE2 );

   public useCountCopyUseMode()
	{
      super( OptionKey.USECOUNT_COPY_USE_MODE, "&Count Use - " + FIXFLD_NAME, "Count Use - " + FIXFLD_NAME, "Count Use - " + FIXFLD_NAME );
   }

	public Object buildPanel()
	{
		m_ModePanel = scanpanel.getInstance();
      m_ModePanel.setAuthorization();
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		return( m_ModePanel );
	}

   public void createLoader()
   {
      m_CopyUseLoader = new SwingWorker()
		{
			public Object construct() 
			{
				return( buildPanel() );
			}
		};
   }

   public SwingWorker getLoader()
   {
      return( m_CopyUseLoader );
   }

   public String getName()
   {
      // Only the Count Use part is localized; the field name is appended as resolved, and toString
      // returns the same text.
      return( milstring.getInstance().getString( "Count Use" ) + " - " + FIXFLD_NAME );
   }

   public void setPanel( Object obj )
   {
      m_ModePanel = (scanpanel)obj;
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
		return( getName() );
	}

   public boolean availableInReadOnlyMode()
   {
      return( false );
   }

	public void performSpecialOperation()
	{
      m_MainPanel.m_Frame.setSearchPanel( m_MainPanel.getCheckPanel() );

      // Clears the shared static patron on every entry into this mode.
      milcircstates.m_Patron = null;

      m_MainPanel.getCheckPanel().setScanMode( 5 );
      m_MainPanel.setCreateRecordAllowed( false );
      m_MainPanel.setEditRecordAllowed( false );
		m_ModePanel.hideBriefPatron();
      milcircmainpanel.m_Protocol.setUseCountMode();
		mccheckpanel cp = m_MainPanel.getCheckPanel();
      // Record number validation is turned off here and turned back on in doQuit.
      cp.validateRecnum( false );

      // The check pane stays disabled during setup, and setStartingMode enables it again at the
      // end.
      m_MainPanel.getCheckPanel().enablePane( false );

      if( m_ClearActn == null )
      {
         new iiiimageloader();

         // Built once and kept. Its isEnabled is computed from the use-count panel's current row
         // count, and choosing Close only resets the mode to its starting state instead of leaving
         // it.
         m_ClearActn = new iiiaction( "Clear", "&Close", "Close", "Close", "close_file.png" )
         {
   				public void actionPerformed( ActionEvent e )
   				{
                  setStartingMode();
   				}

               public boolean isEnabled()
				   {
				      return( m_UseCountPanel.getRowCount() > 0 );
				   }
   			};
   			m_ClearActn.putValue( "AcceleratorKey", KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.ALT_MASK ) );
      }

		// Built on the first entry only. Registering this object as change listener and table
		// listener is what drives stateChanged and tableChanged below.
		if( m_UseCountPanel == null )
		{
			m_UseCountPanel = new usecountpanel();
			m_UseCountPanel.setName( "CountInUsePanelCopyUse" );
			m_UseCountPanel.addChangeListener( this );
			m_UseCountPanel.getTableModel().addTableModelListener( this );
			m_UseCountPanel.enablePopupMenu();
			m_UseCountPanel.startPanel();

         // Set this up once the panel is ready!
			updateItemsScannedCount( 0 );

			m_LabelPanel = new iiipanel( new BorderLayout() );
			m_LabelPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
			m_LabelPanel.add( m_ItemsScannedLbl, BorderLayout.EAST );
		}

      // Forced to view-only on each entry and set back to editable in doQuit.
      m_UseCountPanel.setForceViewOnly( true );

      // This will make sure we have
      //  the latest values set...
      m_UseCountPanel.loadTable();

		// Built once. The container forwards setupActions and removeActions to the use-count panel
		// and is added under the card panel's name, which later showCard calls use as the key.
		if( m_CardPanel == null )
		{
			m_CardPanel = new iiipanel( new iiicardlayout() );
			m_CardPanel.setName( "UseCountCardPanelCopyUse" );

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

		m_ModePanel.showCard( m_CardPanel.getName() );
		// After the outer card is shown, this selects the use-count panel inside the card panel.
		showCard( m_UseCountPanel.getName() );
      m_ModePanel.showScanPanel();
      m_ModePanel.hideBriefPatron();
      m_ModePanel.setEnabled( true );

      // The filter list is created once and handed to the main panel; doQuit passes null to remove
      // it.
      if( m_IndexLabelFilter == null )
      {
         m_IndexLabelFilter = new ArrayList<String>();
         m_IndexLabelFilter.add( "b" );
         m_IndexLabelFilter.add( "." );
      }

		m_MainPanel.setIndexLabelFilter( m_IndexLabelFilter );
		m_MainPanel.setPatronRecordNotify( false );
		m_MainPanel.revalidate();
		m_MainPanel.repaint();

      // Needs m_ClearActn, m_UseCountPanel and m_CardPanel, all of which exist by this point.
      setStartingMode();
	}

   public void clear()
   {
      // The panel may not have been created yet.
      if( m_UseCountPanel != null )
      {
         m_UseCountPanel.clearTable();
      }

      // The scan mode and the count label are reset even when the panel has not been built yet.
      m_MainPanel.getCheckPanel().setScanMode( 5 );
		updateItemsScannedCount( 0 );
   }

   /**
    * Handled names: item_record reloads the table and refocuses, and show_card shows the named
    * card, or the container when the value is null. select_count reruns setStartingMode and
    * enable_all_pbtns enables PrintTable; any other name does nothing.
    */
   public void updateProperty( String propName, Object o )
   {
      if( propName.equals( "item_record" ) )
      {
         m_UseCountPanel.loadTable();
         requestFocus();
      }
      else if( propName.equals( "show_card" ) )
      {
         if( o == null )
         {
            m_ModePanel.showCard( m_CardPanel.getName() );
         }
         else
         {
            m_ModePanel.showCard( (String)o );
         }
      }
      else if( propName.equals( "select_count" ) )
      {
         setStartingMode();
      }
      else if( propName.equals( "enable_all_pbtns" ) )
      {
         iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );
         actionMgr.setEnabled( "PrintTable", true );
      }
   }

   /**
    * Removes the patron-related actions and the Recent Patrons submenu, then puts Close back on
    * the File menu and shows the use-count card.
    */
   private void setStartingMode()
   {
      iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );
      actionMgr.remove( "ViewPatron" );
      actionMgr.remove( "EditPatron" );
      actionMgr.remove( "CloseRecord" );
      actionMgr.remove( "BackToPatronBrowse" );
      actionMgr.removeSubMenu( iiiactionmanager.FILE_MENU, "&Recent Patrons" );

      actionMgr.remove( m_ClearActn );

      // Both values are overwritten to 1 and IUSE2_TEXT below, so the check further down passes
      // unless IUSE2_TEXT is null.
      int nIndx = -1;
      String sText = null;
      
      actionMgr.add( iiiactionmanager.FILE_MENU, m_ClearActn, true ); 

      m_UseCountPanel.setShowViewItemButton( true );
		m_ModePanel.showCard( m_CardPanel.getName() );

      // Only the IUSE2 count is used in this mode.
      nIndx = 1;            
      sText = IUSE2_TEXT;
      
      if( (nIndx != -1) && (sText != null) )
      {
         changeUseCountFld();
         setInLibraryUseCountFld( nIndx );
         m_MainPanel.getCheckPanel().enablePane( true );
         requestFocus();
      }
   }

   public void setInLibraryUse()
   {
      // This is a no-op
   }

   /**
    * Focus goes to the check panel when it exists and is visible, and to the scan panel otherwise.
    */
   public void requestFocus()
   {
      if( (m_MainPanel.getCheckPanel() != null) && m_MainPanel.getCheckPanel().isVisible() )
		{
		  m_MainPanel.getCheckPanel().requestFocus();
		}
		else
		{
		   m_ModePanel.requestFocus();
		}
   }

	/**
	 * Reverses the entry setup. It ends use-count mode, removes Close, and restores record
	 * validation, patron notification and editability. It also clears the index filter, the
	 * default button and the search panel.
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

		return( true );
	}

   /**
    * Invoked when the target of the listener has changed its state.
    *	@param e  a ChangeEvent object
    */
   public void stateChanged( ChangeEvent e )
   {
	   // Passes the panel's current row count, so a table with 4 rows passes 4.
	   updateItemsScannedCount( m_UseCountPanel.getRowCount() );
   }

   /**
    * This interface defines the method required by any  object
    * that might be interested in changes to a TableModel.
    * @param e the TableModelEvent that has occurred.
    */
   public void tableChanged( TableModelEvent e )
   {
	   // first, get the event's source as a TableModel
	   TableModel tm = (TableModel)e.getSource();

	   // Are there any rows?
	   boolean b = (tm.getRowCount() > 0);

	   // PrintTable and Close follow whether the table has rows; Close is checked for null because
	   // it is built lazily.
	   iiiactionmanager actionMgr = iiiactionmanager.getManager( m_MainPanel );
	   actionMgr.setEnabled( "PrintTable", b );

		if( m_ClearActn != null )
		{
         m_ClearActn.setEnabled( b );
		}
   }
}
