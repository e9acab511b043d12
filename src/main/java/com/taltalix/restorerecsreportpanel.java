/*
 * Shows the result of restoring deleted records: summary labels with the main and attached record
 * counts sit above a tabbed pane holding a success table and an error table. The constructor
 * builds the labels, table models and tabs. pack, reached through startPanel, lays them out, so it
 * must run after construction. setupActions puts Print, Close and an always-disabled Restore
 * action on the File menu, and removeActions takes the same three out again. Close hides the
 * dialog passed to setParentDialog, so that dialog must be set before Close is used.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class restorerecsreportpanel extends iiipanel implements milprintable {
	public static final milstring m_string = milstring.getInstance();
	/**
	 * Each message has one %0 slot that the constructor fills with a count, e.g. 3 main records
	 * gives "3 records were successfully restored to your database.".
	 */
	public static final String RESTORED_MAIN_RECS 		= "%0 records were successfully restored to your database.";
	public static final String RESTORED_ATTACHED_RECS 	= "%0 attached records were successfully restored to your database.";
	/**
	 * Column type keys: both table models give RECNUM_TYPE weight 0.20, and the other column in
	 * each table weight 0.80.
	 */
	public static final String RECNUM_TYPE	= "recnum_type";
	public static final String ERROR_TYPE	= "error_type";
	public static final String ATTACHED_TYPE= "attached_type";
    private static final String PROCESS_SUMMARY = milstring.getInstance().getString("Process Summary");
    /**
     * Returned by each tab's getTabName, while the visible tab titles are the localized strings
     * passed to m_TabbedPane.add.
     */
    public static final tabpanel.Name SUCCESS_TABNAME =
        new tabpanel.Name("Restored Deletions");
    public static final tabpanel.Name ERROR_TABNAME =
        new tabpanel.Name("Errors");

    /**
     * Assigned only in setupActions; removeActions hands these same objects back to the action
     * manager.
     */
    private NamedAction m_CloseActn;
    private NamedAction m_PrintActn;
    private NamedAction m_RetoreActn;

    private JLabel m_MainRecsLabel  		= null;
    private JLabel m_AttachedRecsLabel  	= null;
    private JLabel m_ErrorRecsLabel  		= null;
    private miltable m_ErrorTable;
    private miltablemodel m_ErrorTableModel;
    private miltable m_SuccessTable;
    private miltablemodel m_SuccessTableModel;
    private Vector m_vErrorColumnNames;
    private Vector m_vErrorColumnTypes;
    private Vector m_vSuccessColumnNames;
    private Vector m_vSuccessColumnTypes;
    private iiidialog m_ParentDialog;
    private iiidialog m_dialog;
    private iiitabbedpane m_TabbedPane;
    public restorerecsreportpanel(Vector	vErrors,
						 Vector vSuccesses,
						 int nMainRecsRestored,
						 int nAttachedRecsRestored){

		// The count is turned into a String by concatenation with "" so it can fill the %0 slot.
		m_MainRecsLabel 	= new JLabel(m_string.format(RESTORED_MAIN_RECS, "" + nMainRecsRestored));
		m_AttachedRecsLabel = new JLabel(m_string.format(RESTORED_ATTACHED_RECS, "" + nAttachedRecsRestored));
		// The table models must exist before the miltable instances, because each table is built
		// from its model.
		createErrorTableModel(vErrors);
        m_ErrorTable = new miltable(m_ErrorTableModel);
        createSuccessTableModel(vSuccesses);
        m_SuccessTable = new miltable(m_SuccessTableModel);

        m_TabbedPane = new iiitabbedpane();
        m_TabbedPane.setPreferredSize(new Dimension(600, 600));

		tabpanel successTab = new tabpanel() {
            public Name getTabName() {
                return SUCCESS_TABNAME;
            }
            public boolean enter() {return true;}
            public boolean exit() {return true;}
        };
        successTab.setLayout(new BorderLayout());
		successTab.add(new JScrollPane(m_SuccessTable), BorderLayout.CENTER);
		m_TabbedPane.add(m_string.getString("Restored Deletions"), successTab);

		tabpanel errorTab = new tabpanel() {
            public Name getTabName() {
                return ERROR_TABNAME;
            }
            public boolean enter() {return true;}
            public boolean exit() {return true;}
        };
        errorTab.setLayout(new BorderLayout());
		errorTab.add(new JScrollPane(m_ErrorTable), BorderLayout.CENTER);
		// Tabs are added in a fixed order, success first (index 0) and errors second (index 1).
		// The tab selection below and the table chosen in addPrintData both rely on these indexes;
		// with no main records restored, the Errors tab opens first.
		m_TabbedPane.add(m_string.getString("Errors"), errorTab);

		//select the appropriate tab
		if (nMainRecsRestored == 0)
			m_TabbedPane.setSelectedIndex(1);
		else
			m_TabbedPane.setSelectedIndex(0);
    }
    /*
        This method performs the panel initialization.
    */
    public void startPanel() {
        // pack adds a new layout and components on each call.
        pack();
    }
    /*
        This method performs all layout and component initialization.
    */
    public void pack() {
        //layout the panel
        setLayout(new BorderLayout());
        // The two grid rows are filled by the main and attached labels, both always created by the
        // constructor.
        JPanel summaryPanel = new JPanel(new GridLayout(2, 1));
        summaryPanel.add(m_MainRecsLabel);
        if (m_AttachedRecsLabel != null)
			summaryPanel.add(m_AttachedRecsLabel);
        if (m_ErrorRecsLabel != null)
			summaryPanel.add(m_ErrorRecsLabel);
        // summary above, tabbed tables below
        iiisplitpane sp = new iiisplitpane(0, summaryPanel, m_TabbedPane);
        // The summary panel is passed first and the tabbed pane second, and the split gets a
        // resize weight of 0.1.
        sp.setResizeWeight(0.1);
		add(sp, BorderLayout.CENTER);
    }
    /*
        Allows all data to be added to the list to which this method is
        called.
    */
    public void addPrintData(List prtData) {
        // Each printed line is a one-element Vector: the title, then the main count text, then the
        // attached count text.
        Vector tablename = new Vector();
        tablename.add(m_string.getString("Restore Records Report"));
      	prtData.add(tablename);

		Vector summaryMain = new Vector();
		summaryMain.add(m_MainRecsLabel.getText());
		prtData.add(summaryMain);

        if (m_AttachedRecsLabel != null){
			Vector summaryAtt = new Vector();
			summaryAtt.add(m_AttachedRecsLabel.getText());
			prtData.add(summaryAtt);
		}
		// Only the table on the visible tab is printed, so the printout changes with the user's
		// tab choice.
		if (m_TabbedPane.getSelectedIndex() == 0)
	        m_SuccessTable.addPrintData(prtData);
		else
	        m_ErrorTable.addPrintData(prtData);
	}
    /*
        This method allows the panel to set the focus.
    */
    public void requestFocus() {}
    /*
        The following methods perform all of the menu related processing for
        the panel.
    */
    public void setupActions(iiiactionmanager actionMgr) {

        // The boolean returned by doPrint is ignored here.
        m_PrintActn = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        };
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);

        // Dereferences m_ParentDialog, so setParentDialog must have been called before this action
        // fires.
        m_CloseActn = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png"){
            public void actionPerformed(ActionEvent e) {
   	            m_ParentDialog.setVisible(false);
            }
        };
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);

        m_RetoreActn = new iiiaction("RestoreDeleted", "&Restore", "Restore", "Restore", "add_record.png"){
            public void actionPerformed(ActionEvent e) {
            }
    		// The Restore entry always reports itself as disabled, so its empty actionPerformed
    		// has nothing to run.
    		public boolean isEnabled(){
    			return false;
    		}

        };
        actionMgr.add(iiiactionmanager.FILE_MENU, m_RetoreActn, true);
    }

    /**
     * Must follow setupActions, since it passes the three action fields that setupActions assigns.
     */
    public void removeActions(iiiactionmanager actionMgr){
		actionMgr.remove(m_CloseActn);
		actionMgr.remove(m_PrintActn);
		actionMgr.remove(m_RetoreActn);
	}

	public void setParentDialog(iiidialog parentDialog){
		m_ParentDialog = parentDialog;
	}
    /*
        This method builds the table model for the panel.
    */
	private void createSuccessTableModel(Vector vData) {

		// Names and types are parallel vectors, matched by index: column 0 holds the record number
		// and column 1 the attached records.
		m_vSuccessColumnNames = new Vector();
        m_vSuccessColumnTypes = new Vector();
        m_SuccessTableModel = new miltablemodel();
		m_vSuccessColumnNames.add(milstring.getInstance().getString("Record Number"));
		m_vSuccessColumnNames.add(milstring.getInstance().getString("Attached Records"));
        m_vSuccessColumnTypes.add(RECNUM_TYPE);
        m_vSuccessColumnTypes.add(ATTACHED_TYPE);
        m_SuccessTableModel.setColumnTypeWeight(RECNUM_TYPE,0.20f);
        m_SuccessTableModel.setColumnTypeWeight(ATTACHED_TYPE,0.80f);
		// vData supplies the rows, while the column names and their type keys come from the
		// parallel vectors built above.
		m_SuccessTableModel.setDataVector(vData, m_vSuccessColumnNames, m_vSuccessColumnTypes);
	}
	private void createErrorTableModel(Vector vData) {

		m_vErrorColumnNames = new Vector();
        m_vErrorColumnTypes = new Vector();
        m_ErrorTableModel = new miltablemodel();
		m_vErrorColumnNames.add(milstring.getInstance().getString("Record Number"));
		m_vErrorColumnNames.add(milstring.getInstance().getString("Error"));
        m_vErrorColumnTypes.add(RECNUM_TYPE);
        m_vErrorColumnTypes.add(ERROR_TYPE);
        m_ErrorTableModel.setColumnTypeWeight(RECNUM_TYPE,0.20f);
        m_ErrorTableModel.setColumnTypeWeight(ERROR_TYPE,0.80f);
		m_ErrorTableModel.setDataVector(vData, m_vErrorColumnNames, m_vErrorColumnTypes);
		
	}
	/**
	 * Sets this panel as the printer's parent, then prints a PrintDoc wrapping this panel and
	 * returns the printer's result.
	 */
	private boolean doPrint() {
	        milprinter printer = milprinter.getStandardPrinter();
	        printer.setParent(this);
	        return printer.print(new PrintDoc(this));
	    }
}
