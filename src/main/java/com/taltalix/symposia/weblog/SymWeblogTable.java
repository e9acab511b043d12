/*
 * Displays weblog report tables whose cells hold tagged strings: a leading tag character (S, P, R
 * or B), then text, often with a '|' before an ID. Renderers are registered by column class and
 * turn each cell into a readable label. Labels come from loadDisplay and lookupDisplay, which
 * fetch record titles, blob filenames or index labels and cache them in the static im_hMap shared
 * by every table. addPrintData builds the same labels as rows of strings for printing. Nested
 * listeners keep linked buttons and an ancestry panel in step with the selection, and open SQL
 * popup tables when a non-zero count cell is pressed.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.RangeProxy;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.indexlabelinfo;
import com.taltalix.milprintable;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.symposia.DigitalItemBlob;
import com.taltalix.symposia.DigitalItemRecord;
import com.taltalix.symposia.SymposiaAncestry;
import com.taltalix.table.SQLTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SymWeblogTable extends JTable
	implements milprintable
{
	/**
	 * A null model makes JTable create its own default model, so this table starts with no
	 * renderer-class columns.
	 */
	public SymWeblogTable()
	{
		this(null);
	}

	/**
	 * Default renderers are keyed by column class, so a model only gets WeblogRenderer or
	 * ClickRenderer if getColumnClass returns those classes. The Class objects are loaded once
	 * through loadClass and kept in the static cache fields.
	 */
	public SymWeblogTable( TableModel model)
	{
		super(model);
		setDefaultRenderer((cachedWeblogRenderer == null) ?
			(cachedWeblogRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$WeblogRenderer")) :
			cachedWeblogRenderer,
			new WeblogRenderer());
		setDefaultRenderer((cachedClickRenderer == null) ?
			(cachedClickRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer")) :
			cachedClickRenderer,	
			new ClickRenderer());	
	}

	/**
	 * Only this constructor registers a SuffixRenderer, bound to the given database, for columns
	 * whose class is SuffixRenderer.
	 */
	public SymWeblogTable( TableModel model, SymWeblogDatabaseMySQL database)
	{
		super(model);
		setDefaultRenderer((cachedWeblogRenderer == null) ?
			(cachedWeblogRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$WeblogRenderer")) :
			cachedWeblogRenderer,
			new WeblogRenderer());
		setDefaultRenderer((cachedClickRenderer == null) ?
			(cachedClickRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$ClickRenderer")) :
			cachedClickRenderer,	
			new ClickRenderer());	
		setDefaultRenderer((cachedSuffixRenderer == null) ?
			(cachedSuffixRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$SuffixRenderer")) :
			cachedSuffixRenderer,	
			new SuffixRenderer(database));	
	}
	
	/**
	 * Appends one header list, then one list of strings per view row, to prtData. Only column 0 is
	 * translated into a display label; every other column uses toString. With zero columns nothing
	 * is appended.
	 */
	public void addPrintData( List prtData)
	{
		int nCols = getColumnCount();
		if (nCols == 0)
			return;

		WeblogRenderer editor = new WeblogRenderer();
			
		// If no SuffixRenderer was registered, JTable walks up the class chain and returns the
		// Object renderer, so the instanceof test below fails and column 0 falls back to
		// lookupDisplay.
		TableCellRenderer tableEditor = getDefaultRenderer(
				(cachedSuffixRenderer == null) ?
				(cachedSuffixRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$SuffixRenderer")) :
				cachedSuffixRenderer);
						
		// first row is column headings
		List l = new ArrayList(nCols);
		for (int i = 0; i < nCols; ++i)
			l.add(getColumnName(i));
		prtData.add(l);
		
		int nRows = getRowCount();
		for (int i = 0; i < nRows; ++i)
		{
			l = new ArrayList(nCols);
			
			for (int j = 0; j < nCols; ++j)
			{
				Object value = getValueAt(i,j);
				if (j == 0)
				{
					Class colClass = getColumnClass(j);

					String sDisplay = null;
									
					// For a SuffixRenderer column, a value such as "12|site" is resolved to the
					// domain name for 12. Any other column 0 value is decoded as a tagged string.
					if (colClass.equals((cachedSuffixRenderer == null) ?
															(cachedSuffixRenderer = loadClass("com.taltalix.symposia.weblog.SymWeblogTable$SuffixRenderer")) :
															cachedSuffixRenderer)
						&& (tableEditor instanceof SuffixRenderer) )
							sDisplay = ((SuffixRenderer)tableEditor).getDisplay(value.toString());
					else
						sDisplay = lookupDisplay(value);
					
					l.add(sDisplay);
				}
				else
					l.add(value.toString());
			}
			
			prtData.add( l);
		}
	}
	
	// column 0 of the model holds the record ID after a '|'
	public String getRecID( int nRow)
	{
		// assumes table is not sorted - so that model row == table row
		
		String sValue = getModel().getValueAt( nRow, 0).toString();
		// For a value such as "Rfoo|42" the result is "42"; a value with no '|' gives "".
		int n = sValue.indexOf('|');
		if (n < 0)
			return "";
		return sValue.substring( n+1);
	}

	/**
	 * JTable receives selection events from its own selection model. After the normal handling,
	 * each linked button is enabled when at least one row is selected and disabled when none is.
	 */
	public void valueChanged( ListSelectionEvent e)
	{
		super.valueChanged( e);
		
		boolean bEnable = (getSelectedRowCount() > 0);
	
		if (getLinkedButtons() == null)
				return;
				
		// Each entry is cast to JButton, as added through addLinkedButton.
		Iterator iter = getLinkedButtons().iterator();
		while( iter.hasNext())
			((JButton)iter.next()).setEnabled( bEnable);	
	}
	
	/**
	 * The button's enabled state is first set on the next selection change, not when it is added.
	 */
	public void addLinkedButton( JButton button)
	{
		m_linkedButtons.add( button);
	}
	
	public List getLinkedButtons()
	{
		return m_linkedButtons;
	}
	
	/**
	 * Expects a value whose string form is non-empty. The first character picks the decoding, and
	 * the rest is the payload. Only R and B results are stored in im_hMap, so S and P values are
	 * decoded again on every call. An unknown tag returns the payload with only the tag removed.
	 */
	public static String loadDisplay( Object value)
	{
		
		String sValue = value.toString();
		char cTag = sValue.charAt(0);
		sValue = sValue.substring(1);
		
		int n = sValue.indexOf('|');		
		switch(cTag)
		{
		case 'S':
		{
			// S keeps the text before '|'. The first character of that text is an index tag, and
			// the rest is shown after the label.
			if (n >= 0)
				sValue = sValue.substring(0, n);
			if (sValue == null || sValue.length() == 0)
				return "";
			String sTag = sValue.substring( 0, 1);
			
			indexlabelinfo indexLabels = new indexlabelinfo();
			String sLabel = null;
						
			// The tag is tried against community, collection, digital item and member labels in
			// that order, and the first non-null label wins.
			sLabel = indexLabels.tagToSingular(RecordType.COMMUNITY, sTag);
			if (sLabel == null)
			{
				sLabel = indexLabels.tagToSingular(RecordType.COLLECTION, sTag);
				if (sLabel == null)
				{
					sLabel = indexLabels.tagToSingular(RecordType.DIGITEM, sTag);
					if (sLabel == null)
					{
						sLabel = indexLabels.tagToSingular(RecordType.MEMBER, sTag);
						if (sLabel == null)
						{
							sLabel = "UNKNOWN";
						}
					}	
				}	
			}
							
			// For example, "SXabc|9" gives the label for X across those types, then ": abc"; if no
			// type knows X, the result is "UNKNOWN: abc".
			return sLabel + ": " + sValue.substring(1);	
		}
		
		case 'P':
			if (n >= 0)
				sValue = sValue.substring(0, n);
			return sValue;
	
		case 'R':
		{
			// R takes the text after '|' as the record ID; with no '|', the whole payload is used.
			if (n >= 0)
				sValue = sValue.substring(n+1);

			String sTitle = getTitle( sValue);
			if (sTitle == null)
				sTitle = "<none>";
			System.out.println("adding title for " + value);
			// The key is the full tagged value, not the extracted ID, so lookupDisplay finds it on
			// the next render of the same cell value.
			im_hMap.put( value, sTitle);
			return sTitle;
		}
		case 'B':
		{
			// B takes the text before '|' as the blob ID.
			if (n >= 0)
				sValue = sValue.substring(0, n);					
			String sBlobTitle = getBlobTitle( sValue);
			if (sBlobTitle == null)
				sBlobTitle = "<none>";
			im_hMap.put( value, sBlobTitle);
			return sBlobTitle;
		}
		default:
			return sValue;
		}
	}
	
	/**
	 * Checks the shared cache first, which also answers the seeded placeholder keys such as "_na"
	 * without decoding, and otherwise decodes through loadDisplay.
	 */
	public static String lookupDisplay( Object sID)
	{
		String sValue = (String)im_hMap.get( sID);
		if (sValue != null)
			return sValue;		
		return loadDisplay( sID);
	}
	
	/**
	 * Parses the ID, opens the record for reading with this class as owner, and takes the content
	 * of the first field found with tag 't'. The record is closed before returning. Static
	 * synchronization serializes all title and blob lookups on this class.
	 */
	public static synchronized String getTitle( String sRecordID)
	{
		RecordID recordID;
		try {
			recordID = RecordID.Utils.createID( ApplicationContext.Registry.lookup(), sRecordID);
			Record rec = RecordManager.Utils.openRecord(
				(cachedSymWeblogTable == null) ?
				(cachedSymWeblogTable = loadClass("com.taltalix.symposia.weblog.SymWeblogTable")) :
				cachedSymWeblogTable, recordID, RecordOp.READ);

			FieldFinder ffind = FieldFinder.createFinder( 't');
			FieldSpec spec = ffind.findField( rec.getData());
			
			String sTitle = null;
			if (spec != null)
				sTitle = spec.getContent();
					
			rec.close();
			
			return sTitle;			
		}
		catch ( RecordID.ParseException pe)
		{
		}
		System.out.println("trying to get id for " + sRecordID);
		return "UNKNOWN";
	}
		
	/**
	 * Fetches the record IDs in range "Ib" plus the blob ID; for example, ID 42 gives range
	 * "Ib42". Non-digital-item records are skipped. The first digital item found is opened, and
	 * its blobs are scanned for a matching ID.
	 */
	public static synchronized String getBlobTitle( String sBlobID)
	{
		RangeProxy proxy = new RangeProxy();
		proxy.setAppContext( ApplicationContext.Registry.lookup());
		
		proxy.setRange( "Ib" + sBlobID);
		
		System.out.println("looking for blob " + sBlobID);
		List lRecords = RangeProxy.Utils.getRecordIDs( proxy);
		Iterator iter = lRecords.iterator();
		while( iter.hasNext())
		{
			RecordID recID = (RecordID)iter.next();
			System.out.println("searching  " + recID);
			if (recID.getRecordType() != RecordType.DIGITEM)
				continue;				
			
			DigitalItemRecord rec = (DigitalItemRecord)RecordManager.Utils.openRecord(
					(cachedSymWeblogTable == null) ?
					(cachedSymWeblogTable = loadClass("com.taltalix.symposia.weblog.SymWeblogTable")) :
					cachedSymWeblogTable,
					recID, RecordOp.READ);
							
			int nCount = rec.getBlobCount();
			String sTitle = "";
			for( int i = 0; i < nCount; ++i)
			{
				DigitalItemBlob blob = rec.getBlobAt(i);
				if (sBlobID.equals( blob.getBlobID()))
				{
					sTitle = blob.getFilename();
					break;
				}
			}
			rec.close();
			// The method returns after the first digital item: its matching blob's filename, or ""
			// if none of its blobs match. Later records in the range are not examined.
			return sTitle;
		}
		// When the range holds no digital item, the blob ID itself is used as the title.
		return sBlobID;		
	}
	
	/**
	 * Converts the checked ClassNotFoundException into an Error, so the inline class-caching
	 * expressions need no try block.
	 */
	static Class loadClass( String className)
	{
		try
		{
			return Class.forName( className);
		}catch( ClassNotFoundException e)
		{
			throw new NoClassDefFoundError( e.getMessage());
		}
	}
	
	/**
	 * Renders tagged cells through the shared display cache. For R cells it also adds an icon
	 * chosen by record type.
	 */
	public static class WeblogRenderer extends DefaultTableCellRenderer
	{
		public synchronized Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			String sValue = value.toString();
			if (sValue == null || sValue.length() == 0)
				return this;
				
			char cTag = sValue.charAt(0);
			sValue = sValue.substring(1);
			int n = sValue.indexOf('|');		

			// The superclass receives the value with the tag removed, so colours and selection
			// come from DefaultTableCellRenderer. An unknown tag shows only that remainder.
			JLabel comp = (JLabel) super.getTableCellRendererComponent( table, sValue, isSelected, hasFocus, row, column);
			
			switch(cTag)
			{		
			case 'S':
				{
				String sDisplay = lookupDisplay( value);
				comp.setText( sDisplay);
				// One renderer instance paints many cells, so the icon is cleared to drop one left
				// by an earlier R cell.
				comp.setIcon( null);
				return comp;
				}
				
			case 'P':
				{
				String sDisplay = lookupDisplay( value);
				comp.setText( sDisplay);
				comp.setIcon(null);
				return comp;
				}
			
			case 'R':
			{
				if (n >= 0)
					sValue = sValue.substring(n+1);
				
				// The record type is read from the ID after '|' only to pick the icon; the text
				// still comes from the cache keyed by the full value.
				RecordID recID = RecordID.Utils.createID( ApplicationContext.Registry.lookup(), sValue);
			
				RecordType rectype = recID.getRecordType();

				String sDisplay = lookupDisplay( value);
			
				comp.setText( sDisplay);
				comp.setIcon( SymWeblogHierarchy.HierarchyRenderer.getIcon( rectype));
			
				return comp;
			}
			case 'B':				
			{
				String sDisplay = lookupDisplay( value);
				comp.setText( sDisplay);
				comp.setIcon( null);								
				return comp;
			}					
			}			
			return comp;
		}
	}
	
	/**
	 * Makes non-zero counts look like links by wrapping the label text in an HTML anchor. The text
	 * "0" stays plain, matching the zero checks in MouseClickable.
	 */
	public static class ClickRenderer extends DefaultTableCellRenderer
	{
		public synchronized Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel comp = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);

			if (getText().equals("0"))
				return comp;
			
			comp.setText( "<HTML><A HREF>" + getText() + "</A></HTML>");			
			return comp;
		}
	}

	/**
	 * Renders "domainID|name" values as domain names taken from the database, with the text after
	 * '|' as fallback.
	 */
	public static class SuffixRenderer extends DefaultTableCellRenderer
	{		
		private SymWeblogDatabaseMySQL im_database;
		
		/**
		 * Static, so the cache is keyed only by domain ID and shared by every instance and
		 * database until reset is called.
		 */
		private static HashMap im_lookup = new HashMap();
		
		public SuffixRenderer( SymWeblogDatabaseMySQL database)
		{
			im_database = database;
		}
		
		public static void reset()
		{
			im_lookup.clear();
		}
		
		/**
		 * The value needs a '|' preceded by an integer. For example, for "12|site", if the
		 * database has no name for 12, "site" is returned and cached. Later calls for 12 then skip
		 * the database.
		 */
		public String getDisplay( String sValue)
		{
			int nDelim = sValue.indexOf("|");
			int nDomainID = Integer.parseInt( sValue.substring( 0, nDelim));
			Integer iDomainID = new Integer( nDomainID);
			
			if (im_lookup.containsKey( iDomainID))
				return (String)im_lookup.get( iDomainID);
			
			String sName = im_database.getDomainName( nDomainID);
			
			// if unknown, use the supplied name
			if (sName == null)
				sName = sValue.substring( nDelim+1);									

			im_lookup.put( iDomainID, sName);
			
			return sName;			
		}
		
		/**
		 * An empty value keeps the superclass text; any other value is replaced by its domain
		 * name.
		 */
		public synchronized Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel comp = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);		
			String sValue = value.toString();			
			if (sValue == null || sValue.length() == 0)
				return comp;
									
			comp.setText( getDisplay( sValue));			
			return comp;
		}
	}

	/**
	 * Mirrors the selected row's record into an ancestry panel. An empty selection or an
	 * unparsable ID clears the panel, and a cell without '|' leaves the panel unchanged.
	 */
	public static class AncestryUpdater implements ListSelectionListener
	{
		private int im_nCol;
		private SymposiaAncestry im_ancestryPanel;
		private JTable im_table;
		
		/**
		 * Registers on the table's selection model; the returned updater can later be removed from
		 * it.
		 */
		public static AncestryUpdater install( JTable table, SymposiaAncestry ancestry, int nCol)
		{
			AncestryUpdater updater = new AncestryUpdater( table, ancestry, nCol);
			table.getSelectionModel().addListSelectionListener( updater);
			return updater;
		}
		
		public AncestryUpdater( JTable table, SymposiaAncestry ancestryPanel, int nCol)
		{
			im_ancestryPanel = ancestryPanel;
			im_table = table;
			im_nCol = nCol;
		}
				
		public void valueChanged( ListSelectionEvent e)
		{
			int nRow = im_table.getSelectedRow();
			if (nRow < 0)
			{
				im_ancestryPanel.setRecord( null);
				return;
			}
			
			// Reads through the table, so the row and column are in view coordinates and im_nCol
			// is a view column.
			String sNode = im_table.getValueAt( im_table.getSelectedRow(), im_nCol).toString();				
			int n = sNode.indexOf('|');
			if (n < 0)
				return;
			String sRecID = sNode.substring( n+1);
				
			try
			{
				RecordID recID = RecordID.Utils.createID( ApplicationContext.Registry.lookup(), sRecID);
				System.out.println("setting ancestry to " + recID);
				
				Record rec = RecordManager.Utils.openRecord( this, recID, RecordOp.READ);
				im_ancestryPanel.setRecord( rec);
				// setRecord gets the record while it is open, and it is closed right after.
				rec.close();
			}
			catch( RecordID.ParseException pe)
			{
				im_ancestryPanel.setRecord( null);
			}			
		}
	}
	
	/**
	 * Supplies, for each cell, the table, the popup title and the SQL query, and for each row the
	 * popup's secondary limit. A null query means the cell opens nothing.
	 */
	protected interface Clickable
	{
		JTable getTable();
		String getTitle( int r, int c);
		String getQuery( int r, int c);
		SymWeblogPopupTablePanel.SecondaryLimit getSecondaryLimit( int r);
	}
	
	/**
	 * Acts on mousePressed, not mouseClicked. It runs the cell's query on the report database and
	 * shows the result in the report panel's shared popup, with the row's secondary limit. The
	 * same listener updates the hand cursor as the mouse moves.
	 */
	public static class MouseClickable implements MouseListener, MouseMotionListener
	{
		protected Clickable im_clickable;
		protected SymWeblogPanel.ReportInterface im_reportTab;
		
		public static MouseClickable install( Clickable clickable, SymWeblogPanel.ReportInterface reportTab)
		{
			MouseClickable mouseClickable = new MouseClickable( clickable, reportTab);
			clickable.getTable().addMouseListener( mouseClickable);
			clickable.getTable().addMouseMotionListener( mouseClickable);
			return mouseClickable;
		}

		public MouseClickable( Clickable clickable, SymWeblogPanel.ReportInterface reportTab)
		{
			im_clickable = clickable;
			im_reportTab = reportTab;
		}
				
		public void mouseClicked( MouseEvent e) {}
		
		public void mousePressed( MouseEvent e)
		{		
			if (e.isPopupTrigger())
				return;

			JTable table = (JTable)e.getComponent();
			int nRow = table.rowAtPoint( e.getPoint());
			int nCol = table.columnAtPoint( e.getPoint());
			if (nRow < 0 || nCol < 0)
				return;

			// Only a Long 0 matches this check. Another zero type, such as Integer, still opens a
			// popup.
			if (table.getValueAt( nRow, nCol).equals( new Long( 0)))
				return;
			
			String sTitle = im_clickable.getTitle( nRow, nCol);
			
			SymWeblogDatabaseMySQL database = im_reportTab.getReportPanel().getDatabase();
			if (database == null)
				return;
			
			String sQuery = im_clickable.getQuery( nRow, nCol);
			if (sQuery == null)
				return;
			
			// The query runs synchronously inside the mouse handler.
			SQLTableModel model = new SQLTableModel( database.doQuery( sQuery));
			
			SymWeblogPopupTablePanel popPanel = im_reportTab.getReportPanel().getPopupPanel();
			popPanel.setSecondaryLimit( im_clickable.getSecondaryLimit( nRow));
			popPanel.showTable( im_reportTab.getReportPanel(), im_reportTab.getReportPanel(), sTitle, model);								
		}
		
		public void mouseEntered( MouseEvent e)
		{
			updateCursor( e.getPoint());
		}
		
		public void mouseExited( MouseEvent e)
		{
			updateCursor( null);
		}
		
		public void mouseReleased( MouseEvent e)
		{
			// Popup-trigger releases are consumed, and pressed popup triggers are ignored above.
			if (e.isPopupTrigger())
				e.consume();
		}
		
		public void mouseDragged( MouseEvent e) {}
		
		public void mouseMoved( MouseEvent e)
		{	
			updateCursor( e.getPoint());
		}
		
		/**
		 * Shows a hand cursor on the report tab over a ClickRenderer cell whose value is not Long
		 * 0, and the default cursor otherwise. A point outside any cell leaves the cursor
		 * unchanged; a null point from mouseExited resets it.
		 */
		private void updateCursor( Point p)
		{
			if (p != null)
			{
				JTable table = im_clickable.getTable();
				int nRow = table.rowAtPoint( p);
				int nCol = table.columnAtPoint( p);
				if (nRow < 0 || nCol < 0)
					return;
				// getCellRenderer resolves through column-class defaults, so only columns whose
				// class is ClickRenderer qualify.
				TableCellRenderer cellRenderer = table.getCellRenderer( nRow, nCol);
				
				if (cellRenderer instanceof ClickRenderer
					&& !(new Long("0")).equals( table.getValueAt( nRow, nCol)))
				{
					im_reportTab.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
					return;
				}
			}

			im_reportTab.setCursor( Cursor.getDefaultCursor());			
		}
	}
	
	/**
	 * Handles presses like MouseClickable, but shows each result in a new popup panel with no
	 * secondary limit instead of the report panel's shared one.
	 */
	public static class MouseClickableLevelTwo extends MouseClickable
	{
		public MouseClickableLevelTwo( Clickable clickable, SymWeblogPanel.ReportInterface reportTab)
		{
			super( clickable, reportTab);
		}
					
		/**
		 * The static method hides the parent's install, so it must be called through this class to
		 * attach this subclass.
		 */
		public static MouseClickable install( Clickable clickable, SymWeblogPanel.ReportInterface reportTab)
		{
			MouseClickableLevelTwo mouseClickable = new MouseClickableLevelTwo( clickable, reportTab);
			clickable.getTable().addMouseListener( mouseClickable);
			clickable.getTable().addMouseMotionListener( mouseClickable);
			return mouseClickable;
		}
		
		public void mousePressed( MouseEvent e)
		{		
			if (e.isPopupTrigger())
				return;

			JTable table = (JTable)e.getComponent();
			int nRow = table.rowAtPoint( e.getPoint());
			int nCol = table.columnAtPoint( e.getPoint());
			if (nRow < 0 || nCol < 0)
				return;

			if (table.getValueAt( nRow, nCol).equals( new Long( 0)))
				return;
			
			String sTitle = im_clickable.getTitle( nRow, nCol);
			
			SymWeblogDatabaseMySQL database = im_reportTab.getReportPanel().getDatabase();
			if (database == null)
				return;
			
			String sQuery = im_clickable.getQuery( nRow, nCol);
			if (sQuery == null)
				return;
			
			SQLTableModel model = new SQLTableModel( database.doQuery( sQuery));
			
			
			System.out.println( "level two click");
			SymWeblogPopupTablePanel popPanel = new SymWeblogPopupTablePanel();
						
			popPanel.showTable( im_reportTab.getReportPanel(), im_reportTab.getReportPanel(), sTitle, model);								
		}		
	}
	
							
	 /**
	  * Holds the buttons that valueChanged toggles for this table instance.
	  */
	 private List m_linkedButtons = new LinkedList();
	/**
	 * A display cache shared by all tables, keyed by the full tagged cell value. Nothing in this
	 * class removes entries from it.
	 */
	private static HashMap im_hMap = new HashMap();
	
	/**
	 * Seeds three placeholder keys whose labels are returned directly by lookupDisplay.
	 */
	static
	{
		im_hMap.put( "_ukn", "<Unknown>");
		im_hMap.put( "_int", "<Internal>");
		im_hMap.put( "_na", "<Not Available>");
	}
	
	/**
	 * The Class objects are filled lazily by loadClass on first use and serve as the column-class
	 * keys for default renderers.
	 */
	static Class cachedWeblogRenderer = null;

	static Class cachedClickRenderer = null;
	
	static Class cachedSuffixRenderer = null;
	
	static Class cachedSymWeblogTable = null;	
}
