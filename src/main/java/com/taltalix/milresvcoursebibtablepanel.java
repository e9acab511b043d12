/*
 * Shows reserve-course bib rows in a table and turns user choices into record events: delete the
 * selected articles, open one bib, open its courses, or print the table. Buttons, a right-click
 * popup menu and a File-menu print action all lead to the same on...Action methods, which fire
 * recordevents for listeners to handle. pack must run before the table methods because it creates
 * the controls, and setupActions must run before the popup or table-change handlers because they
 * use the print action. Selection and table-model listeners keep the controls in step: delete
 * works on any selection, view bib and view courses need exactly one row, and view courses also
 * needs a positive count column.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class milresvcoursebibtablepanel extends iiipanel
								  implements popuplistener, PopupMenuListener,
								     ListSelectionListener, TableModelListener {
private iiiimageloader m_ImageLoader = new iiiimageloader();
private milstring m_String = milstring.getInstance();
private JButton m_DelArticlesButton;
private JButton m_ViewBibButton;
private JButton m_ViewCoursesButton;
private miltable m_Table;
private miltablemodel m_TableModel;
private iiipopupmenu m_PopupMenu;
private iiimenuitem m_DelArticlesMenuOpt;
private iiimenuitem m_ViewBibMenuOpt;
private iiimenuitem m_ViewCoursesInfoMenuOpt;
private iiimenuitem m_PrintTableMenuOpt;

private iiidialog m_ViewBibDlg;

private iiiaction m_PrintTableAction;

/**
 * Guards pack so controls and listeners are built only once even if pack is called again.
 */
private boolean m_bPacked = false;

public milresvcoursebibtablepanel(){
	super( new BorderLayout() );
}

 public void pack(){

	if (m_bPacked) return;
	m_bPacked = true;

	m_DelArticlesButton = computil.getJButton("&Delete Articles");
	m_ViewBibButton = computil.getJButton("View &Bib");
	m_ViewCoursesButton = computil.getJButton("View &Courses");
	// Buttons start disabled; valueChanged turns them on once rows are selected.
	enableButtons(false);

	m_Table = new miltable();
	m_TableModel = (miltablemodel)m_Table.getModel();
	JScrollPane sp = new JScrollPane(m_Table);

	JPanel bp = new JPanel(new FlowLayout());
	bp.add(m_DelArticlesButton);
	bp.add(m_ViewBibButton);
	bp.add(m_ViewCoursesButton);

	add(bp, BorderLayout.NORTH);
	add(sp, BorderLayout.CENTER);

	ActionListener listener = new ActionListener(){

		public void actionPerformed(java.awt.event.ActionEvent e){
			onDeleteArticlesAction();
		}
	};
	m_DelArticlesButton.addActionListener(listener);

	// View Bib runs through an authorizedaction whose function set is built on first request and
	// then reused; the view-courses action below does the same with its own set.
	authorizedaction action = new authorizedaction(){

		private Set functions;

		protected Set getAuthorizedFunctions(){

			if (functions==null){
				functions = new HashSet(2);
				functions.add(authfunc.getFunction( 101 ));
				functions.add(authfunc.getFunction( 121 ));
			}
			return functions;
		}

		public void doAction(java.awt.event.ActionEvent e){
			onViewBibAction();
		}
	};
	m_ViewBibButton.addActionListener(action);

	action = new authorizedaction(){

		private Set functions;

		protected Set getAuthorizedFunctions(){

			if	(functions==null){
				functions = new HashSet(1);
				functions.add(authfunc.getFunction( 171 ));
			}
			return functions;
		}

		public void doAction(java.awt.event.ActionEvent e){
			onViewCoursesAction();
		}
	};
	m_ViewCoursesButton.addActionListener(action);

	// Attached only after the table and model exist; these two listeners drive button and
	// print-action state from selection and row count.
	m_Table.getSelectionModel().addListSelectionListener(this);
	m_TableModel.addTableModelListener(this);

	buildPopupMenu();
}

 public void actionPerformed(ActionEvent e){

	Object src = e.getSource();

	if (src==m_DelArticlesButton){
		onDeleteArticlesAction();
	}else if(src==m_ViewBibButton){
		onViewBibAction();
	}else if(src==m_ViewCoursesButton){
		onViewCoursesAction();
	}
}

 private void buildPopupMenu(){

	m_PopupMenu = new iiipopupmenu();

	initPopupMenuItems();

	m_PopupMenu.addPopupComponent(m_Table);
	m_PopupMenu.addPopupListener(this);
	m_PopupMenu.addPopupMenuListener( this );
}

 private void initPopupMenuItems(){
	m_DelArticlesMenuOpt = new iiimenuitem( m_String.getString( "Delete Articles" ), popupevent.DELETE_ARTICLES );
	m_ViewBibMenuOpt = new iiimenuitem( m_String.getString( "View Bib" ), popupevent.VIEW_BIB );
	m_ViewCoursesInfoMenuOpt = new iiimenuitem( m_String.getString( "View Courses" ), popupevent.VIEW_COURSES );
	m_PrintTableMenuOpt = new iiimenuitem( m_String.getString( "Print Table (Standard Printer)" ), 2 );

	m_PopupMenu.addMenuItem( m_DelArticlesMenuOpt );
	m_PopupMenu.addMenuItem( m_ViewBibMenuOpt );
	m_PopupMenu.addMenuItem( m_ViewCoursesInfoMenuOpt );
	m_PopupMenu.addMenuItem( m_PrintTableMenuOpt );
}

 /**
  * Switches all three buttons together; callers then turn off the single-row ones where needed.
  */
 private void enableButtons(boolean b){

	m_DelArticlesButton.setEnabled(b);
	m_ViewBibButton.setEnabled(b);
	m_ViewCoursesButton.setEnabled(b);
}

 private void enablePopupMenuItems(boolean b){

	m_DelArticlesMenuOpt.setEnabled(b);
	m_ViewBibMenuOpt.setEnabled(b);
	m_ViewCoursesInfoMenuOpt.setEnabled(b);
	m_PrintTableMenuOpt.setEnabled(b);
}

/**
 * The print action is created on the first call only, so later calls re-add the same instance; it
 * starts disabled until tableChanged sees rows.
 */
public void setupActions( iiiactionmanager actionMgr ) {
 	if( m_PrintTableAction == null ){
		m_PrintTableAction = new iiiaction( "PrintTable", "&Print Table", "Print", null, "print.png" ){
			public void actionPerformed( ActionEvent e ) { onPrintTableAction(); }
		};
	}
	actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintTableAction, true );
	m_PrintTableAction.setEnabled(false);
}

public void removeActions( iiiactionmanager actionMgr ) {
	actionMgr.remove( "PrintTable" );
}

/**
 * setDataVector replaces the rows, and revalidate plus repaint make the table show the new size
 * and contents.
 */
public void loadTable(Hashtable ht) {
	m_TableModel.setDataVector(ht);
	m_Table.revalidate();
	m_Table.repaint();
}

public void clearTable() {
	m_TableModel.updateDataVector( new Vector() );
	m_Table.revalidate();
	m_Table.repaint();
}

public miltable getTable() {
	return m_Table;
}

/**
 * Collects column 1 (bib record numbers, cast to String) from every selected row in table order
 * and sends them as one array, so an empty selection sends an empty array.
 */
private void onDeleteArticlesAction()
{
	Vector v = new Vector();

	int rowCount = m_TableModel.getRowCount();
	for( int i = 0; i < rowCount; i++ ){
		if( m_Table.isRowSelected(i) ) v.addElement( m_TableModel.getValueAt(i, 1) );
	}

	String[] bibRecnumList = new String[v.size()];
	for( int i = 0; i < bibRecnumList.length; i++ ) bibRecnumList[i] = (String)v.elementAt(i);

	// 11: delete articles
	fireRecordEvent( new recordevent( this, 11, (RecordID) null, bibRecnumList ) );
}

private void onViewBibAction()
{
	// Uses the first selected row; the button and menu item that lead here are enabled only when
	// exactly one row is selected.
	String bib_recnum = (String)m_TableModel.getValueAt(m_Table.getSelectedRow(), 1);
	// 6: open record in a new window
	fireRecordEvent( new recordevent( this, 6, RecordID.getRecordID( bib_recnum ) ) );
}

private void onViewCoursesAction()
{
	// Column 3 of the row holds the Vector of course record ids that is passed along with the
	// event.
	Vector courseRecidList = (Vector)m_TableModel.getValueAt(m_Table.getSelectedRow(), 3);
	// 6: open records in a new window
	fireRecordEvent( new recordevent( this, 6, (RecordID) null, courseRecidList ) );
}

private void onPrintTableAction() {
	 // 9: print table
	 fireRecordEvent( new recordevent(this, 9, (RecordID) null, m_Table));
}

public void popupAction(popupevent e){
	switch(e.getID()){
		case popupevent.DELETE_ARTICLES: onDeleteArticlesAction(); break;
		case popupevent.VIEW_BIB: onViewBibAction(); break;
		case popupevent.VIEW_COURSES: onViewCoursesAction(); break;
		case popupevent.PRINT_TABLE: onPrintTableAction(); break;
	}
}

/**
 * Recomputes item state each time the menu opens: with no selection every item, including print,
 * is off, and with several rows the two view items are off. With one row, view courses also needs
 * a count above zero, and an unparsable count is treated as 0, so "abc" or "0" disable it while
 * "2" leaves it on.
 */
public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	int nbrRowsSelected = m_Table.getSelectedRowCount();

	if(nbrRowsSelected==0)  {

		enablePopupMenuItems(false);
	}else{
		enablePopupMenuItems(true);

		// Needs setupActions to have run first, since m_PrintTableAction is created there.
		m_PrintTableAction.setEnabled(m_TableModel.getRowCount() > 0);

		if(nbrRowsSelected>1){
			m_ViewBibMenuOpt.setEnabled(false);
			m_ViewCoursesInfoMenuOpt.setEnabled(false);
		}else{
			// Only one row selected.
			miltablemodel tm = (miltablemodel)m_Table.getModel();
			int col=tm.findColumn("count");
			if(col>=0){
				String countStr = (String)tm.getValueAt(m_Table.getSelectedRow(),col);
				int count=0;
				try{
					count=Integer.parseInt(countStr);
				}catch(NumberFormatException f){
					//do nothing - let count=0 stand.
				}
				if(count<=0){
					m_ViewCoursesInfoMenuOpt.setEnabled(false);
				}
			}
		}
	}
}

public void popupMenuCanceled(PopupMenuEvent e) {}
public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

public void valueChanged(ListSelectionEvent e){

	// Skips intermediate events while the selection is still being dragged, so buttons are updated
	// once for the final selection.
	if(e.getValueIsAdjusting()) return;

	// An empty table turns off all buttons whatever the selection model reports.
	if(m_Table.getRowCount()<=0){
		enableButtons(false);
		return;
	}

	int nbrRowsSelected = m_Table.getSelectedRowCount();

	if(nbrRowsSelected==0)  {

		enableButtons(false);

	}else{
		enableButtons(true);

		if(nbrRowsSelected>1){

			m_ViewBibButton.setEnabled(false);
			m_ViewCoursesButton.setEnabled(false);
		}else{ //only one row selected

			miltablemodel tm = (miltablemodel)m_Table.getModel();
			// findColumn returns -1 when no column is named "count", in which case view courses
			// stays enabled for a single row.
			int col=tm.findColumn("count");

			if(col>=0){
				String countStr = (String)tm.getValueAt(m_Table.getSelectedRow(),col);
				int count=0;
				try{
					count=Integer.parseInt(countStr);
				}catch(NumberFormatException f){
				}
				if(count<=0) {

					m_ViewCoursesButton.setEnabled(false);

				}//end_of_if.
			}
		}//end_of_else (only one row selected)
	}
}

/**
 * The print action follows the row count, and when the table empties the buttons are turned off
 * here as well.
 */
public void tableChanged( TableModelEvent e ) {
	boolean enable = m_TableModel.getRowCount() > 0;
	m_PrintTableAction.setEnabled(enable);
	if (!enable) enableButtons(false);
}

}
