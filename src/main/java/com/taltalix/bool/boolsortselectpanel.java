/*
 * Lets the user browse, create, edit and delete saved sorts. The constructor loads sort summaries
 * from a boolbuildsortinfo into a list and a name-keyed hashtable of full sort infos, and pack()
 * must then be called to build the read-only info panel and the single-selection table over that
 * list. Selecting a row looks its name up in the hashtable and shows the result in the info panel.
 * Edits run in a dialog whose save callback updates the table model and the hashtable together.
 * Deletion goes through mSortInfo.deleteSortInFile before the row is removed, and exit() detaches
 * the listener and drops the shared state.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.emptyqueryexception;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;

public class boolsortselectpanel extends iiipanel
									implements javax.swing.event.ListSelectionListener,
										java.awt.event.WindowListener
{
	/**
	 * Code for the extra check-in entry in the record-type chooser, so it differs from the plain
	 * check-in entry, which is keyed by the record type's identifier.
	 */
	private static final String CHECKIN_CARD_CODE = "cc";
	private boolbuildsortinfo mSortInfo;
	private boolsort selectedSort       = null ;
	/**
	 * Caches the info last resolved for the selected row; getSelectedSortInfo refills it only
	 * while it is null.
	 */
	private	boolsortinfo selectedSortInfo = null ;
	private boolsorttable mBoolSortTable;
	private boolsorttablemodel mBoolSortTableModel;
	private iboolenabledbuttoncommand m_EnabledButtonCommand = null;
	private java.util.Collection mBoolSortInfoList;
	/**
	 * Maps sort names to full boolsortinfo objects and is how a table row is resolved to its info.
	 * getTenSort replaces it, and clearHashtable sets it to null, after which updateTables throws.
	 */
	private Hashtable hSortHashtable = new Hashtable();
	private iiidialog m_UpdateSortDialog;
	private milstring m_Milstring = milstring.getInstance();
	private boolupdatesortpanel m_UpdateSortPanel;
	private boolsortinfopanel m_boolSortInfoPanel;
	private AbstractButton m_editBtn;
	private AbstractButton m_deleteBtn;
	/**
	 * Last level seen by setAuthorization. It starts at 4, so the first call reloads the table
	 * unless the user has full template authorization.
	 */
	private int m_nAuthLevel = 4;

	/**
	 * Save callback handed to the editor: it applies the saved sort to the table and hashtable,
	 * then disposes the dialog.
	 */
	private iboolsavecommand editorSaveCommand = new iboolsavecommand() {
			public void saveAction( String chosenName, boolsortinfo sortInfo )
			{
				updateTables( chosenName, sortInfo );
				closeEditSortDialog();
			}
		};

	private iboolclosecommand editorCloseCommand = new iboolclosecommand() {
			public void closeAction()
			{
				closeEditSortDialog();
			}
		};

	public boolsortselectpanel()
	{
		this( null );
	}
	public boolsortselectpanel( iboolenabledbuttoncommand bcom )
	{
		// With a null bcom, selection changes and deletions enable or disable no outside buttons.
		if( bcom != null )
			m_EnabledButtonCommand = bcom;

		// Data is loaded here, before pack(), because pack() builds the table model over
		// mBoolSortInfoList.
		buildTableData();
		
		if(computil.getDefaultComponentOrientation().isLeftToRight() == true)
			setComponentOrientation( computil.getDefaultComponentOrientation() );
		else
			setComponentOrientation( java.awt.ComponentOrientation.RIGHT_TO_LEFT);
	}

	public void pack()
	{
		// A placeholder info with an empty name and a blank sort lets the info panel exist and
		// show something before any row is selected.
		this.setLayout( new java.awt.BorderLayout() );

		boolsort bs = new boolsort();
		boolsortinfo boolSortInfo = new boolsortinfo( "" );
		boolSortInfo.setSort( bs );
		m_boolSortInfoPanel = new boolsortinfopanel( boolSortInfo, false );
		m_boolSortInfoPanel.startPanel();
		m_boolSortInfoPanel.setEditable( false );
		this.add( m_boolSortInfoPanel, java.awt.BorderLayout.NORTH );

		javax.swing.Box glueVBox = javax.swing.Box.createVerticalBox();
		this.add( glueVBox, java.awt.BorderLayout.CENTER );

		// Leaves a 12-pixel gap between the info panel and the table.
		java.awt.Component strut = javax.swing.Box.createVerticalStrut( 12 );
		glueVBox.add( strut );

		mBoolSortTableModel = new boolsorttablemodel( mBoolSortInfoList );
		mBoolSortTable = new boolsorttable( mBoolSortTableModel );
		javax.swing.JScrollPane boolSortTableScrollPane = new javax.swing.JScrollPane( mBoolSortTable );
		glueVBox.add( boolSortTableScrollPane );

		javax.swing.ListSelectionModel selectionModel = mBoolSortTable.getSelectionModel();
		selectionModel.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION );
		// The default selection is made before the listener is registered, so the first row's info
		// is shown once, by setDefaultSelection, and not again through valueChanged.
		setDefaultSelection();

		selectionModel.addListSelectionListener( this );
	}

	public void setAuthorizedButtons( AbstractButton editBtn,
											AbstractButton deleteBtn )
	{
		m_editBtn = editBtn;
		m_deleteBtn = deleteBtn;
	}

	public boolsortinfo getSelectedSortInfo()
	{
		if( selectedSortInfo == null )
			showSelectedSortInfo();

		return( selectedSortInfo );
	}

	/**
	 * Returns an empty string when no row is selected (getSelectedRow gives -1).
	 */
	public String getSelectedSortName()
	{
		int selectedSortIndex = mBoolSortTable.getSelectedRow();
		if( selectedSortIndex == -1 )
			return( "" );

		boolsortinfo _sortInfo = mBoolSortTableModel.getRowAt( selectedSortIndex );
		String sortName = _sortInfo.getName();
		return( sortName );
	}

	public void editASort()
	{
		String sortName = getSelectedSortName();
		String title = m_Milstring.getString( "Editing Sort: " ) + sortName;
		boolsortinfo sortInfo = getSelectedSortInfo();
		editorDialog( title, sortInfo, sortName );
	}
	public void newASort()
	{
		// When DP2_BOOLSRCH is set, the record-type chooser is skipped and the editor opens
		// directly.
		if(!boolmanagerPanel.DP2_BOOLSRCH)
		{
			// Initiate the PopComboBox
			com.taltalix.core.DefaultPopModel model = new com.taltalix.core.DefaultPopModel();
			java.util.List rectypes = com.taltalix.editoptions.sharedInstance().getPrimaryRecsList();
			int cnt = rectypes.size();
			for (int i = 0; i < cnt; ++i) {
				RecordType rectype = (RecordType)rectypes.get(i);
				// VOLUME is left out of the chooser, and CHECKIN gets a second entry that carries
				// the card code.
				if (rectype == RecordType.VOLUME)
					continue;
				model.add(new RectypeEntry(rectype));
				if (rectype == RecordType.CHECKIN)
					model.add(new RectypeEntry(rectype, CHECKIN_CARD_CODE, com.taltalix.milstring.getInstance().format("%0 AND CARD", rectype.getDisplay())));
			}

			com.taltalix.core.PopComboBox rectypeSelector = new com.taltalix.core.PopComboBox();
			rectypeSelector.setEditable(false);
			rectypeSelector.setDisplayMode(com.taltalix.core.PopModelField.DESC);
			rectypeSelector.setPopModel(model, 0);

			milmsgbox dlg = new milmsgbox("Choose Record Type", milmsgbox.PLAIN_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Choose a record type for the new sort:"));
			dlg.addObjElement(rectypeSelector);
			dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");
			// The response is the index of the pressed option button, so 0 means OK. Cancel or any
			// other answer opens no editor.
			Integer response = (Integer)dlg.showDialog(boolsortselectpanel.this);
			if (response.intValue() == 0) {
				String title = milstring.getInstance().getString("New Sort");
				boolsort sort = new boolsort();
				editorDialog(title, new boolsortinfo("", sort), null);
			}
		}
		else
		{
				String title = milstring.getInstance().getString("New Sort");
				boolsort sort = new boolsort();
				editorDialog(title, new boolsortinfo("", sort), null);
			
		}
	}

	/**
	 * Chooser entry that remembers its record type. The second constructor uses a custom code and
	 * description and marks the entry as allowing card search.
	 */
	private static class RectypeEntry extends com.taltalix.core.DefaultPopModel.Entry {
		private RecordType im_rectype;
		private boolean im_bAllowsCardSearch;

		private RectypeEntry(RecordType rectype) {
			super(rectype.getIdentifier(), rectype.getDisplay());
			im_rectype = rectype;
		}

		private RectypeEntry(RecordType rectype, String code, String desc) {
			super(code, desc);
			im_rectype = rectype;
			im_bAllowsCardSearch = true;
		}
	}

	public void deleteASort()
	{
		int index = mBoolSortTable.getSelectedRow();
		String areYouSure = m_Milstring.getString( "Are you sure you want to delete sort" );
		String errorDeletingSort = m_Milstring.getString( "Error Deleting Sort" );
		String errorRetrievingSortName = m_Milstring.getString( "Error getting the sort name to delete." );
		if( index == -1 )
			return;

		boolsortinfo _sortInfo = mBoolSortTableModel.getRowAt( index );
		String sortName = _sortInfo.getName();
		// A null or empty name is reported as an error and nothing is deleted.
		if( sortName != null && !sortName.equals( "" ) )
		{
			int result = javax.swing.JOptionPane.showConfirmDialog( this,
																		   areYouSure + " '" + sortName + "'?",
																		   m_Milstring.getString( "Deleting Sort" ),
																		   javax.swing.JOptionPane.YES_NO_OPTION );
			if( result != javax.swing.JOptionPane.YES_OPTION )
				return;

			// If the delete fails, the row stays in the table.
			boolean deleted = mSortInfo.deleteSortInFile( sortName );
			if(! deleted )
			{
				showErrorMessage( errorDeletingSort + " '" + sortName + "'.");
				return;
			}
		}
		else
		{
			showErrorMessage( errorRetrievingSortName );
			return;
		}

		// Picks the row to select after removal. Deleting index 2 of 3 selects 1; deleting index 0
		// of 3 keeps 0, which then holds the former second row; deleting the only row gives -1.
		int tableSize = mBoolSortTableModel.getRowCount();
		int selectedIndex = index;
		if( selectedIndex == tableSize-1 )
		{
			selectedIndex--;
		}

		mBoolSortTableModel.removeRowAt( index );
		// No rows remain, so the outside buttons are disabled.
		if( selectedIndex == -1 )
		{
			//the sortPanel should be empty
			if( m_EnabledButtonCommand != null )
				m_EnabledButtonCommand.enabled( false );
		}
		else
		{
			setSortTableSelectionInterval( selectedIndex, selectedIndex );
			showSelectedSortInfo();
		}
	}

	public void firstRowGainFocus()
	{
		mBoolSortTable.requestFocus();
	}
	/**
	 * Empties and drops both the local hashtable and the builder's own. Later lookups then return
	 * null and updateTables throws.
	 */
	public void clearHashtable()
	{
		if( hSortHashtable != null )
		{
			hSortHashtable.clear();
			hSortHashtable = null;
		}

		if(mSortInfo != null)
		{
			mSortInfo.clearHashtable();
			mSortInfo = null;
		}
	}
	public boolean noSortInPanel()
	{
		return( hSortHashtable.isEmpty() );
	}

	public void refreshTable( String name, boolsortinfo newSortInfo )
	{
		updateTables( name, newSortInfo );
	}

	public void setAuthorization()
	{
		int nAuthLevel = getAuthLevel();
		// The table is reloaded only when the authorization level changes, but the buttons are
		// rechecked on every call.
		if (m_nAuthLevel != nAuthLevel)
		{
			m_nAuthLevel = nAuthLevel;
			reloadTable();
		}

		updateButtons();
	}

	/**
	 * Maps full template authorization to 4, full to 3, limited to 1 and none to 0.
	 */
	public int getAuthLevel()
	{
		if( boolmanagerPanel.hasFullTemplateAuthorization() )
				return( 4 );
		else if( boolmanagerPanel.hasFullAuthorization() )
				return( 3 );
		else if( boolmanagerPanel.hasFullAuthorization() )
				return( 2 );
		else if( boolmanagerPanel.hasLimitedAuthorization() )
				return( 1 );
		else
			return( 0 );
	}

	/**
	 * Rebuilds the list and hashtable from scratch, swaps in a new model and selects the first row
	 * again.
	 */
	public void reloadTable()
	{
		buildTableData();
		mBoolSortTableModel = new boolsorttablemodel( mBoolSortInfoList );
		mBoolSortTable.setModel( mBoolSortTableModel );
		setDefaultSelection();
	}
	private void buildTableData()
	{
		mBoolSortInfoList = new Vector();
		mSortInfo = new boolbuildsortinfo( true );
		java.util.List lInfos = mSortInfo.getSortInfos();
		// A null list shows an error and leaves the table empty, with the hashtable keeping its
		// previous contents.
		if( lInfos == null )
		{
			String errorSort = m_Milstring.getString( "Error getting sort names from server, in boolbuildsortinfo" );
			showErrorMessage( errorSort );
			return;
		}

		// An empty list returns before getTenSort, so the hashtable keeps its previous contents,
		// which are empty on first load.
		if( lInfos.isEmpty() )
			return;

		java.util.Iterator iter = lInfos.iterator();
		while( iter.hasNext() )
		{
			mBoolSortInfoList.add( iter.next() );
		}

		try
		{
			// On emptyqueryexception the error is only printed and the previous hashtable is kept.
			hSortHashtable = mSortInfo.getTenSort();
		}
		catch( emptyqueryexception exc )
		{
			System.out.println(exc.toString());
		}
	}
	/**
	 * When the row cannot be resolved, the panel keeps showing the previous info and the buttons
	 * are left as they are.
	 */
	private void showSelectedSortInfo()
	{
		int index = mBoolSortTable.getSelectedRow();
		selectedSortInfo = getSortInfoAt( index );
		if( selectedSortInfo == null )
			return;

		m_boolSortInfoPanel.setInfo( selectedSortInfo, true );

		if( m_EnabledButtonCommand != null )
			m_EnabledButtonCommand.enabled( true );
	}

	private boolsortinfo getSortInfoAt( int index )
	{
		boolsortinfo sortInfo = null;
		// Out-of-range indexes, including -1 for no selection, resolve to null.
		if( index < 0 || index >= mBoolSortTableModel.getRowCount() )
			return( null );

		boolsortinfo _sortInfo = mBoolSortTableModel.getRowAt( index );
		String name = _sortInfo.getName();

		if( name == null )
			return( null );

		if( hSortHashtable == null )
			return( null );

		sortInfo = (boolsortinfo)hSortHashtable.get( name );
		// While the name is missing, getTenSort is fetched again until the name appears, a null
		// table comes back (null result), or emptyqueryexception ends the loop with sortInfo still
		// null.
		while( sortInfo == null )
		{
			try
			{
				hSortHashtable = mSortInfo.getTenSort();
				if( hSortHashtable != null )
					sortInfo = (boolsortinfo)hSortHashtable.get( name );
				else
					return( null );
			}
			catch( emptyqueryexception e )
			{
				System.out.println(e.toString());
				break;
			}
		}
		return( sortInfo );
	}

	private void setDefaultSelection()
	{
		// An empty hashtable means nothing is selected, even if the table has rows.
		if( hSortHashtable.isEmpty() )
			return;
		setSortTableSelectionInterval( 0, 0 );
		showSelectedSortInfo();
	}

	private void editorDialog( String title, boolsortinfo sortInfo, String name )
	{
		// The editor is given boolsortinfo.newInstance(sortInfo); a null name marks a new sort.
		// The table changes only when the save callback passes the result to updateTables.
		BoolSortEditorPanel editor = new BoolSortEditorPanel(boolsortinfo.newInstance( sortInfo ),name,editorSaveCommand,editorCloseCommand);
		editor.startPanel();
		m_UpdateSortDialog = new iiidialog( editor,
												getTopLevelFrame(),
												title,
												true );
		// Closing the dialog from its window frame reaches windowClosing, which disposes it the
		// same way the close callback does.
		m_UpdateSortDialog.addWindowListener( this );
		m_UpdateSortDialog.setSize( 680, 500 );
		m_UpdateSortDialog.show();
	}

	private void updateTables( String chosenName, boolsortinfo sortInfo )
	{
		// A name not yet in the model adds a row; an existing name updates that row in place.
		if( !mBoolSortTableModel.hasBoolSortInfo( chosenName ) )
		{
			boolean added = mBoolSortTableModel.addSortInfo( chosenName, sortInfo );
			if( !added )
			{
				String cannotAddSort = m_Milstring.getString( "Can not put sort" );
				String inTable =  m_Milstring.getString( "in table" );
				showErrorMessage( cannotAddSort + " " + chosenName + " " + inTable );
				return;
			}
		}
		else
			mBoolSortTableModel.updateSortInfo( chosenName, sortInfo );

		if( hSortHashtable == null )
			throw new RuntimeException( "Should not ocuur, hashtable is null" );

		hSortHashtable.put( chosenName, sortInfo );

		// The info panel is refreshed only when the saved sort is the selected row.
		if( chosenName.equals( getSelectedSortName() ) )
			showSelectedSortInfo();
	}

	private void setSortTableSelectionInterval( int startIndex, int endIndex )
	{
		javax.swing.ListSelectionModel selectionModel = mBoolSortTable.getSelectionModel();
		selectionModel.setSelectionInterval( startIndex, endIndex );
	}
	private void closeEditSortDialog()
	{
		if( m_UpdateSortDialog != null )
		{
			// The listener is removed before dispose, and the field is nulled, so repeated calls
			// do nothing.
			m_UpdateSortDialog.removeWindowListener( this );
			m_UpdateSortDialog.dispose();
			m_UpdateSortDialog = null;
		}

		if( m_UpdateSortPanel != null )
		{
			m_UpdateSortPanel.exit();
			m_UpdateSortPanel = null;
		}

	}

	private void showErrorMessage( String mesg )
	{
		javax.swing.JOptionPane.showMessageDialog( this,
											   mesg,
											   m_Milstring.getString( "Error Message" ),
											   javax.swing.JOptionPane.ERROR_MESSAGE );
	}
	/**
	 * Only ever disables. Without full template authorization, an enabled edit or delete button is
	 * turned off when the selected sort is a template, and a disabled one is never re-enabled
	 * here.
	 */
	public void updateButtons()
	{
		if( mBoolSortTable.getSelectedRow() < 0 || getSelectedSortInfo() == null ) return;

		if( m_deleteBtn != null && m_deleteBtn.isEnabled() )
		{
			if( !boolmanagerPanel.hasFullTemplateAuthorization() )
				m_deleteBtn.setEnabled( !getSelectedSortInfo().isTemplate() );
		}

		if( m_editBtn != null && m_editBtn.isEnabled() )
		{
			if( !boolmanagerPanel.hasFullTemplateAuthorization() )
				m_editBtn.setEnabled( !getSelectedSortInfo().isTemplate() );
		}
	}

	// ListSelectionListener
	public void valueChanged( javax.swing.event.ListSelectionEvent e )
	{
		// Intermediate events during a drag are ignored, so the info lookup runs once per final
		// selection.
		if( !e.getValueIsAdjusting() )
		{
			showSelectedSortInfo();
			updateButtons();
		}
	}

	// WindowListener
	public void windowActivated( java.awt.event.WindowEvent e ) {}
	public void windowClosed( java.awt.event.WindowEvent e ) {}
	public void windowClosing( java.awt.event.WindowEvent e )
	{
		// Only the editor dialog is handled, since this panel listens to no other window.
		if( e.getSource()== m_UpdateSortDialog )
			closeEditSortDialog();

	}
	public void windowDeactivated( java.awt.event.WindowEvent e ) {}
	public void windowDeiconified( java.awt.event.WindowEvent e ) {}
	public void windowIconified( java.awt.event.WindowEvent e ) {}
	public void windowOpened( java.awt.event.WindowEvent e ) {}

	/**
	 * Tears down shared state and the selection listener. The table reference is nulled, so
	 * methods that use mBoolSortTable fail afterwards.
	 */
	public boolean exit()
	{
		mSortInfo = null;
		clearHashtable();
		javax.swing.ListSelectionModel LModel = mBoolSortTable.getSelectionModel();
		LModel.removeListSelectionListener( this );
		mBoolSortTable = null;

		m_EnabledButtonCommand = null;
		hSortHashtable = null;
		editorSaveCommand = null;
		return( super.exit() );
	}
}
