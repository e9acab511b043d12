/*
 * Shows a drill-down table of weblog statistics in a modal dialog, with an ancestry panel below it
 * in a vertical split pane. Callers call setDatabase first so the suffix renderer has a database,
 * optionally setSecondaryLimit, then showTable, which sets the model and opens the dialog through
 * show. A row click, wired by MouseClickableLevelTwo, asks PopupSymWeblogTable.getQuery for SQL
 * that Utils builds from the row's ID and the panel's SecondaryLimit. The Close and Print actions
 * are installed only while the modal dialog is open, and printing reads the dialog title that show
 * creates.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiimageloader;
import com.taltalix.iiipanel;
import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.IconProxy;
import com.taltalix.symposia.SymposiaAncestry;
import com.taltalix.table.SQLTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SymWeblogPopupTablePanel extends iiipanel implements milprintable, SymWeblogPanel.ReportInterface
	{
	/**
	 * The table keeps a back-reference to this panel so that getQuery can read m_secondaryLimit
	 * when a row is drilled.
	 */
	private PopupSymWeblogTable m_table = new PopupSymWeblogTable(this);	
	private SymposiaAncestry m_ancestryPanel = new SymposiaAncestry();	
	private iiidialog m_dialog;
	private iiiaction m_closeActn = new CloseAction(this);
	private iiiaction m_printActn = new PrintAction(this);
	private JSplitPane m_pane;	
	private SymWeblogDatabaseMySQL m_database = null;
	private SymWeblogPanel m_reportPanel;	
	/**
	 * Null means no restriction. It is read only when a query is built, so it must be set before
	 * the user drills a row.
	 */
	private SecondaryLimit m_secondaryLimit; //used to limit secondary table
	private static final String CLOSE = "$close";
	
	public SymWeblogPopupTablePanel()
		{
		//used for popup table within a panel
		setLayout(new BorderLayout());
		
		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.add(new JScrollPane(m_table), BorderLayout.CENTER);
		
		JPanel lowerPanel = new JPanel(new BorderLayout());
		m_ancestryPanel.pack();		
		lowerPanel.add(m_ancestryPanel);
		
		m_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, lowerPanel);
		// 210 pixels is the same divider position that setShowAncestry(true) restores.
		m_pane.setDividerLocation(210);
		m_pane.setOneTouchExpandable(true);
	
		//install listener that will update ancestry panel when selected item changes
		SymWeblogTable.AncestryUpdater.install(m_table, m_ancestryPanel, 0);
		
		add(m_pane);		
				
		// The binding fires while the table or a component inside it has focus. It maps ESCAPE to
		// the CLOSE key, which the next line ties to the action that hides the dialog.
		m_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), CLOSE);
		m_table.getActionMap().put(CLOSE, m_closeActn);
				
		//attach the second level table click listener
		SymWeblogTable.MouseClickableLevelTwo.install(m_table, this);
		}
		
    /**
     * Restrictions below first table (like a suffix and domain if suffix clicked).
    */
	public void setSecondaryLimit(SecondaryLimit secondaryLimit)
		{
		m_secondaryLimit = secondaryLimit;
		}
	
	/**instance of reporting panel that is holding information*/
	public SymWeblogPanel getReportPanel()
		{
		return(m_reportPanel);
		}
	
	/**
	 * Caller needs to set up before show table; installs the suffix renderer for the database.
    */
	public void setDatabase(SymWeblogDatabaseMySQL database)
		{
		m_database = database;
		// The renderer is keyed by column class, so it only affects columns whose model reports
		// SuffixRenderer.class as their class.
		m_table.setDefaultRenderer(SymWeblogTable.SuffixRenderer.class, new SymWeblogTable.SuffixRenderer(m_database));
		}
	
	public void setupActions(iiiactionmanager actionMgr)
		{
		// Both actions go under the File menu, and removeActions must undo each add once the
		// dialog closes.
		actionMgr.add("&File", m_closeActn, true);	
		actionMgr.add("&File", m_printActn, true);	
		}
		
	public void removeActions(iiiactionmanager actionMgr)
		{
		actionMgr.remove(m_closeActn);
		actionMgr.remove(m_printActn);
		}
		
	public void addPrintData(List prtData)
		{
		milprinter.addCenteredLine(milstring.getInstance().getString("Symposia Web Statistics") + " - " + iiiutils.getTodaysDate(), prtData);
		milprinter.addLeftJustifiedLine("", prtData);
		// m_dialog exists only after show has run, so this is reached through the open dialog's
		// Print action.
		milprinter.addCenteredLine(m_dialog.getFullTitle(), prtData);
	
		m_table.addPrintData(prtData);		
		}
	
	/**
	 * Under some circumstances the second panel is not pertinent -- hide at times.
	*/
	public void setShowAncestry(boolean b)
		{
		if (b == false)
			{
			// 1600 puts the divider past the bottom of the 600x400 dialog, collapsing the ancestry
			// panel; the one-touch arrows can still bring it back.
			m_pane.setDividerLocation(1600);
			}
		else
			{
			m_pane.setDividerLocation(210);
			}
		}
		
	public Component getDefaultFocusComponent()
		{
		return m_table;
		}
	
	public boolean showTable(Component comp, SymWeblogPanel reportPanel, String sTitle, SQLTableModel model)
		{
		m_reportPanel = reportPanel;
		m_table.setModel(model);
	
		// A model with no columns opens no dialog and returns false.
		if (m_table.getColumnModel().getColumnCount() > 0)
			{
	      // Set the width -- guess at width of each so is nicely seen
			if(model.getColumnCount() == 2)
				m_table.getColumnModel().getColumn(0).setPreferredWidth(500);
			else // must be showing the third level table
				setShowAncestry(false);
		
			// Selecting row 0 triggers the ancestry updater for the first entry, and the zero
			// rectangle scrolls the view back to the top.
			if (m_table.getRowCount() > 0)
				m_table.setRowSelectionInterval(0, 0);
			m_table.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
			return show(comp, sTitle);
			}
		else
			{
			return false;
			}
		}
		
	public boolean show(Component comp, String sTitle)
		{
		// The dialog is modal, so show() blocks here until CloseAction hides it. Only then does
		// removeActions run, and the method returns true on every path.
		m_dialog = iiidialog.createDialog(this, comp, sTitle, true);
		m_dialog.setSize(600, 400);
		setupActions(iiiactionmanager.getManager(m_dialog));
		m_dialog.show();
		removeActions(iiiactionmanager.getManager(m_dialog));
		return true;
		}
	
	public static class SecondaryLimit
		{
		public static class Type
			{
			public static final Type SUFFIX = new Type(); //could have more types
			}
			
		/**
		 * A null type means getData is appended raw, with no extra join.
		 */
		private Type im_type;
		private String im_sID;
		private String im_sData;
		
		public SecondaryLimit(String sData)
			{
			this(null, null, sData);
			}
			
		public SecondaryLimit(Type type, String sID, String sData)
			{
			im_type = type;
			im_sID = sID;
			im_sData = sData;
			}
		
		public Type getType()
			{
			return im_type;
			}
		public String getID()
			{
			return im_sID;
			}
		public String getData()
			{
			return im_sData;
			}
		}
		
	/**
	 * This is a table that does not report to a parent.
	 * It's purpose is to show a table within the standard statistics panel for the weblog.
	*/
	public static class PopupSymWeblogTable extends SymWeblogTable implements SymWeblogTable.Clickable
		{
		private final SymWeblogPopupTablePanel panel;
		
		public PopupSymWeblogTable(SymWeblogPopupTablePanel panel)
			{
			this.panel = panel;
			}
			
	    public SecondaryLimit getSecondaryLimit(int nRow)
            {
            // This table never supplies its own limit; limits come from the panel's field instead.
            return null;
            }
		
	    public String getTitle(int nRow, int nCol)
            {
			String sID = getTable().getValueAt(nRow, 0).toString();
			return lookupDisplay(sID);
            }

        public JTable getTable()
            {
            return this;
            }
			
	    public String getQuery(int nRow, int nCol)
            {
			// Clicks on the ID column return null, so no further drill happens.
			if(nCol == 0) return null; //don't drill on a drill!	
					
			String sQuery = Utils.getQueryLevelTwo(getTable().getValueAt(nRow, 0).toString(), panel.m_secondaryLimit);
			System.out.println("query2 = " + sQuery);
				
			return sQuery;
	            
            }
		}
		
	public static class Utils
		{
		public static String getQueryLevelTwo(String sID, SecondaryLimit secondaryLimit) 
			{
			if(secondaryLimit == null)
				{
				//no restrictions -- can do the whole shabang
				String sMatchPoint = getMatchPoint(sID);
				String sQuery = new StringBuffer().append("SELECT log_table.sDate as Date, source_table.sHostIp as IP, source_table.sHostName as Hostname FROM log_table,type_table,source_table"
											+ " WHERE type_table.nTypeID = log_table.nTypeID AND log_table.nSourceID = source_table.nSourceID AND " + sMatchPoint + " ORDER BY Date").toString();
				return sQuery;
				}
			else if(secondaryLimit.getType() == null)
				{
				//no type -- the limit data is appended as is
				String sMatchPoint = getMatchPoint(sID);
				String sQuery = new StringBuffer().append("SELECT log_table.sDate as Date, source_table.sHostIp as IP, source_table.sHostName as Hostname FROM log_table,type_table,source_table"
											+ " WHERE type_table.nTypeID = log_table.nTypeID AND log_table.nSourceID = source_table.nSourceID AND " + sMatchPoint + secondaryLimit.getData() + " ORDER BY Date").toString();
				return sQuery;
				}
			else if(secondaryLimit.getType().equals(SecondaryLimit.Type.SUFFIX))
				{
				String sMatchPoint = getMatchPoint(sID);
				// The suffix variant also joins domain_table and restricts rows to the escaped
				// domain ID taken from getID.
				String sQuery = new StringBuffer().append("SELECT log_table.sDate as Date, source_table.sHostIp as IP, source_table.sHostName as Hostname FROM log_table,type_table,source_table,domain_table"
											+ " WHERE type_table.nTypeID = log_table.nTypeID AND domain_table.nDomainID = source_table.nDomainID"
											+ " AND log_table.nSourceID = source_table.nSourceID AND source_table.nDomainID = '" + escapeSql(secondaryLimit.getID()) + "'"
											+ (" AND " + sMatchPoint) + secondaryLimit.getData()
											+ " ORDER BY Date").toString();
				return sQuery;
				}
			else
				{
				// An unrecognised type yields an empty string rather than a query.
				return "";
				}
			}
		
		public static String getMatchPoint(String sID) 
			{
			System.out.println(new StringBuffer().append("match on ").append(sID).toString());
				
			//This is the match row query
			if(sID.charAt(0) == 'R')
				{
				//format is Rcccccc or Rcccccc|Xcccccc
				int nEnd = sID.indexOf('|');
				// For "R123|X456", nEnd is 4, giving sRecID "X456". For "R123", nEnd is -1, giving
				// "123". For "R|X9", nEnd is 1, so sRecID keeps the bar: "|X9".
				String sRecID = nEnd > 1 ? sID.substring(nEnd + 1) : sID.substring(1);	
				
				// The type is always the literal 'R' here, so only the record ID needs escaping.
				return (new StringBuffer().append("type_table.sType = '").append(sID.charAt(0)).append("' and ").append("type_table.sRecID = '").append(escapeSql(sRecID)).append("' ")).toString();
				}
			else
				{
				//here the format is Ycccccccccc, optionally followed by |...
				int nEnd = sID.indexOf('|');
				// Unlike the R branch, the text before the bar is kept. For "Yabc|def", nEnd is 4
				// and sData is "abc". Without a bar, everything after the first character is used.
				String sData = (nEnd > 1) ? sID.substring(1, sID.indexOf('|')) : sID.substring(1);	
			
				// Both the type character and the data are escaped, because either can come from
				// arbitrary table text.
				return (new StringBuffer().append("type_table.sType = '").append(escapeSql(String.valueOf(sID.charAt(0)))).append("' and ").append("type_table.sData = '").append(escapeSql(sData)).append("' ")).toString();
				}	
			}
		
		/** Escapes backslashes and single quotes for use inside a quoted SQL literal. */
		private static String escapeSql(String sValue)
			{
			if(sValue == null) return null;
			// For example, a\b'c becomes a\\b''c: backslashes are doubled and single quotes are
			// doubled.
			return sValue.replace("\\", "\\\\").replace("'", "''");
			}
			
		} 		
	
	
	public static class PrintAction extends iiiaction
		{
		private final SymWeblogPopupTablePanel panel;
		public PrintAction(SymWeblogPopupTablePanel panel)
			{
			super("PrintTable", "&Print", "Print", "Print", IconProxy.getProxy("tbprint.gif"));
			this.panel = panel;
			// Ctrl+P triggers printing once the action is installed in the dialog.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
			}

		public void actionPerformed(ActionEvent e)
		   {
		   // PrintDoc receives the panel as a milprintable, so the printed lines come from
		   // addPrintData.
		   PrintDoc doc = new PrintDoc(panel);
		   milprinter.getStandardPrinter().print(doc);
		   }
		}
	
	public static class CloseAction extends iiiaction
		{
		private final SymWeblogPopupTablePanel panel;
		public CloseAction(SymWeblogPopupTablePanel panel)
			{
			super("CloseRecord", "&Close", "Close", "Close", iiiimageloader.getInstance().getDefaultImage("tbclosefolder.gif"));
			this.panel = panel;
			// The Alt+Q accelerator works alongside the ESCAPE binding set up in the constructor.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('Q', ActionEvent.ALT_MASK));
			}

		public void actionPerformed(ActionEvent e)
		   {
			// Hiding the dialog ends the blocking modal show, which lets show() go on to remove
			// the actions.
			panel.m_dialog.hide();
		   }
		}		
	}
