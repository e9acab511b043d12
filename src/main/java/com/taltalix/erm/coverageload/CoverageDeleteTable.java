package com.taltalix.erm.coverageload;

import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.ElectronicHoldings;
import com.taltalix.ProgressDialog;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.erm.Coverage;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.Provider;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * CoverageDeleteTable - Table that lists the resources with partially updated
 * coverage entries from a coverage data load transaction, and lets the user
 * expand them to see the titles and delete the stale entries.
 */
public class CoverageDeleteTable extends JTable
{

    //
    // CONSTANTS
    //
    public static final String VERSION = "$Id: CoverageDeleteTable.java 7260 2007-09-12 19:37:34Z devuser1 $ $Rev$ $Date$";
    private static milstring  m_Milstring = milstring.getInstance();
    /**
     * Rows whose last-update text contains this localized word are treated as deleted.
     * alreadyDeleted, the renderer and the checkbox toggle all test for it with indexOf.
     */
    private static final String DELETED = m_Milstring.getString("deleted");
    public static final int NUMBER_COLUMN = 0;
    public static final int CHECKBOX_COLUMN = 1;
    public static final int RESOURCE_COLUMN = 2;
    public static final int LAST_UPDATE_COLUMN = 3;
    public static final String NO_ISSN = "NO ISSN";
    /**
     * Upper bound on the number of entries that one getNextSelectedEntries call returns.
     */
    public static final int BATCH_FETCH_SIZE = 1000;


    //
    // INSTANCE VARIABLES
    //

    /**
     * Map of expanded rows where the key is the resource name and the value is the list of title rows
     **/
    Map                           m_mExpandableRows = new HashMap();


    /**
     * Array of title rows that are children of an expandable row
     **/
    List                          m_vTitleRows = new ArrayList();


    /**
     * Cell renderer for the number column
     **/
    ToggleButtonCellRenderer      m_ToggleRenderer;


    /**
     * Custom checkbox cell renderer to selectively enable/disable a checkbox
     **/
    CheckBoxTableCellRenderer     m_CheckBoxRenderer;


    /**
     * Reference to the enclosing panel
     **/
    CoverageDeletePanel           m_Panel;


    /**
     * Reference to the LoadResults summary for the current transaction
     **/
    CoverageLoadResults           m_LoadResults;


    /**
     * Reference to the LoadSource
     **/
    CoverageLoadSource            m_LoadSource;


    /**
     * Update time associated with current transaction
     **/
    long                          m_lUpdateTime;
    
    /**
     * Environment variables
     */
    envvariables					  m_env;
    
    /**
     * Filled by expandAllResources with one list per partially updated entry, holding provider
     * name, update Timestamp and display title.
     */
    List 							m_vCoverageData = null;
    
    /**
     * Row at which the next getNextSelectedEntries scan resumes. A value above the row count means
     * the last scan reached the end.
     */
    private int 					m_startFetchIndex = 0;
    
    /**
     * Entries that did not fit into the previous batch. They are handed out first, oldest first,
     * on the next call.
     */
    private ArrayList 				m_alQueryCache = new ArrayList();


    /**
     * Constructor
     * 
     * @param panel Enclosing panel
     * @param model Table model
     * @param loadResults CoverageLoadResults object
     * @param loadSource LoadSource object
     * @param lUpdateTime Update time associated with current transaction
     **/
    public CoverageDeleteTable( CoverageDeletePanel panel, 
                          CoverageDeleteTableModel model,
                          CoverageLoadResults loadResults, 
                          CoverageLoadSource loadSource,
                          long lUpdateTime )
    {
        super( model );
        m_ToggleRenderer = new ToggleButtonCellRenderer();
        m_CheckBoxRenderer = new CheckBoxTableCellRenderer();
        m_CheckBoxRenderer.setManualEnabled( true );
        m_Panel = panel;
        m_LoadResults = loadResults;
        m_lUpdateTime = lUpdateTime;
        m_LoadSource = loadSource;

        // The custom UI replaces the default mouse listener, so clicks expand, collapse or toggle
        // rather than select.
        setUI( new CoverageDeleteTableUI( this ) );
        setRowSelectionAllowed( false );

        // All boolean objects must use custom checkbox renderer
        setDefaultRenderer( boolean.class.getClass(), m_CheckBoxRenderer );
        
        m_env = new envvariables();
    }


    /**
     * Clean up those data structures we no longer need once an individual report
     * has been run.
     **/
    public void clear()
    {
        m_mExpandableRows.clear();
    }


    /**
     * Set width params for specific columns and header for entire table
     **/
    public void setColumnParams()
    {
        JTableHeader tableHeader = getTableHeader();
        tableHeader.setReorderingAllowed( false );

        TableColumnModel tcm = getColumnModel();
        // The columns exist only once the model reports them. The resource column is left unsized
        // so it takes the remaining width.
        if ( tcm.getColumnCount() > 0 )
        {
            TableColumn tc = tcm.getColumn( NUMBER_COLUMN );
            tc.setMaxWidth( 50 );
            tc.setMinWidth( 50 );

            tc = tcm.getColumn( CHECKBOX_COLUMN );
            tc.setMaxWidth( 80 );
            tc.setMinWidth( 80 );

            tc = tcm.getColumn( LAST_UPDATE_COLUMN );
            tc.setMaxWidth( 160 );
            tc.setMinWidth( 160 );
        }
    }


    /**
     * Helper method to return row at the specified index
     * 
     * @param iRow Index of desired row
     * 
     * @return Vector object
     **/
    private Vector getRowAt( int iRow )
    {
        CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();

        return model.getRowAt( iRow );
    }


    /**
     * Return appropriate cell renderer based on the column header and row data
     * 
     * @param row Row index
     * @param column Column index
     * 
     * @return TableCellRenderer object
     **/
    public TableCellRenderer getCellRenderer( int row, int column )
    {
        String columnName = getColumnName( column );

        // This literal matches CoverageDeleteTableModel.NUMBER_COLUMN_HEADER.
        if( "#".equals( columnName ) )
        {
            return m_ToggleRenderer;
        }
        else if( CoverageDeleteTableModel.SELECT_COLUMN_HEADER.equals( columnName ) )
        {
            CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
            Object o = model.getValueAt( row, column );
            // Title rows hold the blank string from addExpandedRow in this column, and resource
            // rows hold a Boolean.
            if( o instanceof String )
            {
                // If the object type is a string then this must be a title row
                // we can ignore so just return the default renderer
                return super.getCellRenderer( row, column );
            }

            String sEntryCount = (String) getValueAt( row, CoverageDeleteTable.LAST_UPDATE_COLUMN );
            if( sEntryCount.indexOf( DELETED ) >= 0 )
            {
                // The entries of this resource are already deleted so its checkbox must be disabled
                m_CheckBoxRenderer.setOpaque( true );
                m_CheckBoxRenderer.setEnabled( false );
            }
            else
            {
                m_CheckBoxRenderer.setEnabled( true );
            }

            return m_CheckBoxRenderer;
        }
        else
        {
            return super.getCellRenderer( row, column );
        }
    }


    /**
     * Helper function to toggle the value of a table cell from true to false (or vice versa)
     * 
     * @param row 
     * @param col
     **/
    private void toggleCheckBox( int row, int col )
    {
        Object o = getValueAt( row, col );
        // Title rows hold a String here and are left unchanged.
        if( !( o instanceof Boolean ) )
        {
            return;
        }
        Boolean b = (Boolean) o;
        Boolean b2 = new Boolean( !b.booleanValue() );
        setValueAt( b2, row, col );
    }


    /**
     * Returns true if the checkbox in this row is selected or false if it is not selected
     * 
     * @param iRow Row to check
     * 
     * @return Boolean state of the checkbox
     **/
    private boolean isCheckBoxSelected( int iRow )
    {
        // Callers must exclude title rows first, because those hold a String here and the cast
        // would fail.
        Boolean b = (Boolean) getValueAt( iRow, CoverageDeleteTable.CHECKBOX_COLUMN );

        return b.booleanValue();
    }


    /**
     * Add a record to the data model containing information about a title record that has 
     * been partially updated
     * 
     * @param iRow Parent row number
     * @param sTitle Title name
     * @param sUpdateTime Formatted update time of the title
     * 
     * @return Vector containing title data
     **/
    private Vector addExpandedRow( int iRow, String sTitle, String sUpdateTime )
    {
        // The two leading blank cells mark a title row: isTitleRow and getCellRenderer detect it
        // by the String in the checkbox column.
        Vector v = new Vector( 4 );
        

        // Column 1 and 2 is blank in the expanded title row
        v.add( "" );
        v.add( "" );
        v.add( "    " + sTitle );
        v.add( "        " + sUpdateTime );

        CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
        // The title row is inserted directly below iRow. The caller advances iRow each time, so
        // titles keep their list order.
        model.addRow( iRow + 1, v );

        return v;
    }


    /**
     * Expand a collapsed provider row to show all partially updated title records
     * 
     * @param iRow Row number
     **/
    private void expandRow( int iRow )
    {
        int iFirstRow = iRow;
        
        // First look up the Provider's record
        String sResource = (String) getValueAt( iRow, CoverageDeleteTable.RESOURCE_COLUMN );

        // The provider gets this transaction's update time before its partially updated data is
        // read.
        Provider p = m_Panel.getProvider( sResource );
        p.setUpdateTime( m_lUpdateTime );

        List vCovRows = p.getPartiallyUpdatedCoverageData();
        
        ListIterator iter = vCovRows.listIterator();
        
        List vTitleRows = new ArrayList();
        
        while(iter.hasNext())
        {
        	Coverage c = (Coverage) iter.next();
        	
        	String sTitle = c.getDisplayTitle();
        	MilDenseTimestamp mdt = new MilDenseTimestamp("" + c.getUpdateTime());
        	
        	String format = m_env.getDateFmt();
        	
        	String sUpdateTime = mdt.toIIIFormat(format);

            // Post-increment: expanding row 3 with two titles inserts them at rows 4 and 5 and
            // leaves iRow at 5.
            Vector vTitleRow = addExpandedRow( iRow++, sTitle, sUpdateTime );

            vTitleRows.add( vTitleRow );
        }
        
        CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
        
        // The range runs from the first to the last inserted row, e.g. 4..5 in the example
        // above.
        if( iRow > iFirstRow )
        {
            model.fireTableRowsInserted(iFirstRow + 1, iRow);
        }

        // Only resources that produced title rows are recorded, so a resource without titles still
        // reads as not expanded.
        if( vTitleRows.size() > 0 )
        {
            m_mExpandableRows.put( sResource, vTitleRows );
        }

        if( allRowsExpanded() )
        {
            m_Panel.toggleExpandButton( false );
        }
    }


    /**
     * Helper method to collapse a row
     * 
     * @param iRow Row number
     **/
    private void collapseRow( int iRow )
    {
        // Title rows have no children to remove.
        if( isTitleRow( iRow ) )
        {
            return;
        }

        String sResource = (String) getValueAt( iRow, CoverageDeleteTable.RESOURCE_COLUMN );
        // Null means this resource is not currently expanded.
        List vTitleRows = (List) m_mExpandableRows.get( sResource );
        if( vTitleRows == null )
        {
            return;
        }

        int iLastRow = vTitleRows.size();

        iRow++;

        iLastRow += iRow;
        
        CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
        
        // For row 3 with two titles this removes rows 4 and 5. deleteRows treats the end index as
        // exclusive.
        model.deleteRows(iRow, iLastRow);
        
        model.fireTableRowsDeleted(iRow, iLastRow - 1);

        // Removing the key lets the row be expanded again and counts toward allRowsCollapsed.
        m_mExpandableRows.remove( sResource );

        if( allRowsCollapsed() )
        {
            m_Panel.toggleExpandButton( true );
        }
    }


    /**
     * Returns true if the row has already been expanded
     * 
     * @param iRow Row number
     * 
     * @return boolean true if the row has been expanded or false if it hasn't
     **/
    private boolean alreadyExpanded( int iRow )
    {
        String sResource = (String) getValueAt( iRow, CoverageDeleteTable.RESOURCE_COLUMN );
        // Expansion state is keyed by resource name, so rows with the same name share it.
        boolean bAlreadyExpanded = m_mExpandableRows.containsKey( sResource );

        return bAlreadyExpanded;
    }


    /**
     * Helper method to return true if this row is a title row.
     * Title rows are indented and hold a String instead of a Boolean in the checkbox column
     * 
     * @param iRow Row number
     * 
     * @return True if this is a title row
     **/
    private boolean isTitleRow( int iRow )
    {
        Object o = getValueAt( iRow, CoverageDeleteTable.CHECKBOX_COLUMN );
        if( o instanceof String )
        {
            return true;
        }
        return false;
    }


    /**
     * Returns true if the partially updated entries of this resource have already been deleted.
     * The last update column of this row will reflect this condition.
     * 
     * @param iRow Row number
     * 
     * @return True if the entries have been deleted or false otherwise
     **/
    private boolean alreadyDeleted( int iRow )
    {
        String sResourceColumn = (String) getValueAt( iRow, CoverageDeleteTable.LAST_UPDATE_COLUMN );
        if( sResourceColumn.indexOf( DELETED ) >= 0 )
        {
            return true;
        }
        return false;
    }


    /**
     * Returns true if the row indicated can be expanded, i.e. it is a resource row
     * that is neither already expanded nor already deleted.
     * 
     * @param iRow Row number
     * @param iColumn Column number; clicks in the select column never expand.
     * 
     * @return True if the row can be expanded
     **/
    private boolean isExpandable( int iRow, int iColumn )
    {
        String sColumn = getColumnName( iColumn );
        // Clicks in the select column toggle the checkbox and never expand the row.
        if( sColumn.equals( CoverageDeleteTableModel.SELECT_COLUMN_HEADER ) )
        {
            return false;
        }
        if( isTitleRow( iRow ) )
        {
            return false;
        }
        if( alreadyExpanded( iRow ) )
        {
            return false;
        }
        if( alreadyDeleted( iRow ) )
        {
            return false;
        }
        return true;
    }


    /**
     * Returns true if all resources have already been deleted.
     * 
     * @return True if are all have been deleted, or false otherwise
     **/
    public boolean allResourcesDeleted()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            // An expanded resource counts as not deleted. An empty table yields true.
            if( alreadyExpanded( i ) || !alreadyDeleted( i ) )
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true if all rows are already expanded
     * 
     * @return True if all rows are expanded or false if they are not
     **/
    public boolean allRowsExpanded()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            // Title rows and deleted rows are skipped. An empty table yields true.
            if( !isTitleRow( i ) && !alreadyDeleted( i ) && !alreadyExpanded( i ) )
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true if all rows are already collapsed
     * 
     * @return True if all rows are already collapsed
     **/
    public boolean allRowsCollapsed()
    {
        // Only resources that have at least one title row appear in the map.
        return ( m_mExpandableRows.size() == 0 );
    }


    /**
     * Set the value of all checkboxes of resource rows that are not yet deleted
     * 
     * @param bSelected True to check the checkboxes and false to uncheck them
     **/
    public void setAllCheckBoxes( boolean bSelected )
    {
        int nRowCount = getRowCount();

        for( int i = 0; i < nRowCount; ++i )
        {
            // Title rows have no checkbox, and deleted rows keep their cleared box.
            if( !isTitleRow( i ) && !alreadyDeleted( i ) )
            {
                setValueAt( new Boolean( bSelected ), i, CoverageDeleteTable.CHECKBOX_COLUMN );
            }
        }

        CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
        // A full refresh is fired because many cells may have changed.
        model.fireTableDataChanged();
    }


    /**
     * Returns true if any enabled checkboxes are checked.
     * 
     * @return True if enabled checkboxes are checked
     **/
    public boolean checkBoxesSelected()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            if( !isTitleRow( i ) && isCheckBoxSelected( i ) )
            {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Returns true if every checkbox of a resource row that is not yet deleted is checked.
     **/
    public boolean allCheckBoxesSelected()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            if( !isTitleRow( i ) && !alreadyDeleted( i ) && !isCheckBoxSelected( i ) )
            {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Returns the next batch of at most BATCH_FETCH_SIZE partially updated entries of the
     * selected resources, or null once all batches have been returned.
     **/
    public List getNextSelectedEntries()
    {
    	int iRowCount = getRowCount();
    	
    	List sLines = new ArrayList();
    	
    	int iCurCount = 0;
    	
    	// The cache is drained before any new rows are scanned.
    	while(m_alQueryCache.size() > 0 && iCurCount < BATCH_FETCH_SIZE)
    	{
    		sLines.add(m_alQueryCache.get(0));
    		
    		m_alQueryCache.remove(0);
    		
    		iCurCount++;
    	}
    	
    	// A batch filled entirely from the cache leaves the scan position untouched.
    	if(iCurCount == BATCH_FETCH_SIZE)
    	{
    		return sLines;
    	}
    	
    	// The previous call scanned to the end. The position is reset for the next run, and null
    	// marks completion once the cache is empty. A first call with nothing selected returns an
    	// empty list, and only the next call returns null.
    	if(m_startFetchIndex > iRowCount)
    	{
    		m_startFetchIndex = 0;
    		
    		return sLines.size() > 0 ? sLines : null;
    	}
    	
    	int i = m_startFetchIndex;
    	
        for( ; i < iRowCount; ++i )
        {
            if( !isTitleRow( i ) && isCheckBoxSelected( i ) )
            {
            	String sResource = (String) getValueAt( i, CoverageDeleteTable.RESOURCE_COLUMN );
                
        		// All entries of a resource are fetched at once. The part beyond the batch size
        		// goes to the cache. For example, with 1500 and 300 entries the calls return 1000,
        		// then 500 + 300 = 800, then null.
        		List vEntries = m_LoadResults.getPartiallyUpdatedEntries(m_LoadSource, sResource, 
                																m_lUpdateTime);
        		
        		ListIterator iter = vEntries.listIterator();
                
        		while(iter.hasNext()) 
                {
                	String sValue = (String) iter.next();
                	
                	if(iCurCount < BATCH_FETCH_SIZE)
                	{
                		sLines.add(sValue);
                		
                		iCurCount++;
                	}
                	else // We fetched BATCH_FETCH_SIZE, so store excess in cache
                	{
                		m_alQueryCache.add(sValue);
                	}
                }
        		if(iCurCount >= BATCH_FETCH_SIZE)
        		{
        			break;
        		}
            }
        }
        
        // After a break, i is the resource whose entries were just consumed, so the scan resumes
        // after it. After a full pass, i equals the row count, which makes the index exceed it.
        m_startFetchIndex = i + 1;
        
        return sLines;
    }


    /**
     * Delete those selected records
     **/
    public void deleteSelectedEntries()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            if( !isTitleRow( i ) && isCheckBoxSelected( i ) )
            {
                String sResource = (String) getValueAt( i, CoverageDeleteTable.RESOURCE_COLUMN );

                // The stale entries are removed before the row is collapsed, and both happen
                // before its counts are read.
                m_LoadResults.removeStaleEntries( sResource, m_lUpdateTime );
                collapseRow( i );

                // We need to change the partially updated [x/total count] field to reflect
                // the number of records deleted for this resource
                Provider p = m_Panel.getProvider( sResource );

                int nPartiallyUpdatedCount = p.getPartiallyUpdatedEntryCount();
                int nTotalCount = p.getTotalCoverageCount();
                // For 40 partially updated entries and a total of 160, the message reads "  40 of
                // 200" followed by the deleted marker.
                int nPreviousTotalCount = nPartiallyUpdatedCount + nTotalCount;

                String sOf = m_Milstring.getString( "of" );
                String sMessage = "  " + nPartiallyUpdatedCount + " " + 
                                    sOf + " " + 
                                    nPreviousTotalCount + " " + 
                                    DELETED;

                // This marker text later disables the row's checkbox and blocks expanding or
                // toggling it.
                setValueAt( sMessage, i, CoverageDeleteTable.LAST_UPDATE_COLUMN );

                p.setPartiallyUpdatedEntryCount( 0 );

                // The box is cleared before the recursive call, so the row is not picked again.
                // collapseRow has shifted the row indices, which is why the scan restarts from the
                // top.
                setValueAt( new Boolean( false ), i, CoverageDeleteTable.CHECKBOX_COLUMN );
                
                // Recursive call
                deleteSelectedEntries();
            }
        }
    }


    /**
     * Helper method to expand all rows
     **/
    private void helperExpandAllResources()
    {
        int nRowCount = getRowCount();

        for( int i = 0; i < nRowCount; ++i )
        {
            // Each expansion inserts rows and shifts indices, so the scan restarts through
            // expandAllResources. That call queries the load results again.
            if( !isTitleRow( i ) && !alreadyExpanded( i ) && !alreadyDeleted( i ))
            {
                expandRow( i );
                if( alreadyExpanded( i ) )
                    expandAllResources();
            }
        }
    }


    /**
     * Expand all rows that contain partially updated title records
     **/
    public void expandAllResources()
    {

    	m_vCoverageData = m_LoadResults.getAllPartiallyUpdatedEntries(m_LoadSource, m_lUpdateTime);
    	
    	// The entries are expected grouped by provider. A provider that appears again after
    	// another one starts a new list, and that list replaces the earlier one.
    	if(m_vCoverageData != null && m_vCoverageData.size() > 0 )
    	{
    		int i = 0;
    		
    		String sLastProvider = null;
    		Provider provider = null;
    		List vRows = null;
    		while(i < m_vCoverageData.size())
    		{
	    		List vInfo = (List) m_vCoverageData.get(i++);
	    		
	    		String sProvider = (String) vInfo.get(0);
	    		
	    		// sLastProvider starts as null, so the first entry always opens a group.
	    		if(!sProvider.equals(sLastProvider))
	    		{
	    			provider = m_Panel.getProvider( sProvider );
	    			
	    			vRows = new ArrayList();
	    			
	    			sLastProvider = sProvider;
	    		}
	    		
	           // Entries whose provider is not found are skipped.
	           if( provider != null )
	           {
	        	   Coverage c = new Coverage(provider);
	        	   
	        	   c.addValue(CoverageColumn.UPDATE_TIME, (Timestamp)vInfo.get(1));
	        	   c.addValue(CoverageColumn.DISPLAY_TITLE, (String)vInfo.get(2));
	        	   
	        	   vRows.add(c);
	        	   
	        	   // The same growing list is set again after every entry of the group.
	        	   provider.setPartiallyUpdatedCoverageData( vRows );
	           }
    		}
    	}
    	
    	helperExpandAllResources();
    }


    /**
     * Collapse all rows that contain partially updated title records
     **/
    public void collapseAllResources()
    {
        for( int i = 0; i < getRowCount(); ++i )
        {
            // Collapsing removes rows, so the scan restarts from the top after each one.
            if( !isTitleRow( i ) && alreadyExpanded( i ) )
            {
                collapseRow( i );
                collapseAllResources();
            }
        }
    }


    /**
     * Helper method returns a Vector of Provider rows plus expanded titles 
     * suitable for printing or saving
     * 
     * @param vReportData Rows are added to this parameter
     **/
    public void getReportData( List vReportData )
    {
        // The blank second header stands for the checkbox column.
        Vector vColumns = new Vector();
        vColumns.add( CoverageDeleteTableModel.NUMBER_COLUMN_HEADER );
        vColumns.add( "" );
        vColumns.add( CoverageDeleteTableModel.RESOURCE_COLUMN_HEADER );
        vColumns.add( CoverageDeleteTableModel.LAST_UPDATED_COLUMN_HEADER );
        vReportData.add( vColumns );

        // Add underline beneath the column headers
        vReportData.add( ElectronicHoldings.buildColumnUnderlineList( vColumns ) );

        for( int i = 0; i < getRowCount(); ++i )
        {
            // The model's own row Vectors are added, not copies.
            Vector v = getRowAt( i );
            vReportData.add( v );
        }
        // A blank line ends the report block.
        vReportData.add( "" );
    }


    //
    // INNER CLASSES
    //
    /**
     * CoverageDeleteTableUI
     */
    private class CoverageDeleteTableUI extends BasicTableUI
    {
        //
        // INSTANCE VARIABLE
        //
        CoverageDeleteTable m_Table;


        //
        // CONSTRUCTOR(S)
        //
        public CoverageDeleteTableUI( CoverageDeleteTable table )
        {
            m_Table = table;
        }


        //
        // OTHER METHODS
        //
        public void installUI( JComponent comp )
        {
            table = (JTable) comp;

            super.installUI( comp );
        }


        public void uninstallUI( JComponent comp )
        {
            super.uninstallUI( comp );
            table = null;
        }


        protected MouseInputListener createMouseInputListener()
        {
            // BasicTableUI installs the listener returned here in place of its default mouse
            // handler.
            return new CustomMouseInputHandler( m_Table );
        }
    }


    /**
     * CustomMouseInputHandler
     */
    private class CustomMouseInputHandler extends MouseInputAdapter
    {
        //
        // INSTANCE VARIABLES
        //
        CoverageDeleteTable m_Table;


        //
        // CONSTRUCTOR(S)
        //
        public CustomMouseInputHandler( CoverageDeleteTable table )
        {
            m_Table = table;
        }


        //
        // OTHER METHODS
        //
        public void mouseClicked( MouseEvent e )
        {
            final Point p = e.getPoint();
            final int nRow = m_Table.rowAtPoint( p );
            final int nColumn = m_Table.columnAtPoint( p );
            String sColumnName = m_Table.getColumnName( nColumn );

            // Focus is taken explicitly because the default handler that would take it has been
            // replaced.
            if( !m_Table.hasFocus() )
            {
                m_Table.grabFocus();
            }

            // Clicking on a checkbox doesn't require the Progress Dialog
            if( sColumnName.equals( CoverageDeleteTableModel.SELECT_COLUMN_HEADER ) )
            {
                toggleSelectCheckbox( nRow, nColumn );

                // The delete button follows whether any checkbox is still checked after the
                // toggle.
                m_Panel.enableDeleteButton( checkBoxesSelected() );

                return;
            }

            ProgressDialog.Task task = new ProgressDialog.Task()
            {
                @Override
                public int getMaximumValue()
                {
                    return 10;
                }


                @Override
                public Component getComponent()
                {
                    // isExpandable is tested before alreadyExpanded in both methods, so the label
                    // always matches the action that doTask performs. Title rows and deleted rows
                    // get "Working..." and nothing is done for them.
                    if( isExpandable( nRow, nColumn ) )
                    {
                        return computil.getJLabel( "Expanding row..." );
                    }
                    else if( alreadyExpanded( nRow ) )
                    {
                        return computil.getJLabel( "Collapsing row..." );
                    }
                    return computil.getJLabel( "Working..." );
                }


                @Override
                public void doTask()
                {
                    if( isExpandable( nRow, nColumn ) )
                    {
                        m_Table.expandRow( nRow );
                    }
                    else if( alreadyExpanded( nRow ) )
                    {
                        m_Table.collapseRow( nRow );
                    }
                }
            };

            ProgressDialog dialog = new ProgressDialog( m_Panel.getTopLevelFrame(), "Processing", true );
            dialog.setTask( task );
            dialog.setIndeterminate( true );
            dialog.pack();
            dialog.getValue();
        }


        private void handleRightClick( int row, int x, int y )
        {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            if( lsm.isSelectedIndex( row ) )
            {
                lsm.addSelectionInterval( row, row );
            }
            else if( lsm.isSelectionEmpty() )
            {
                lsm.addSelectionInterval( row, row );
            }
            else
            {
                m_Table.clearSelection();
                lsm.addSelectionInterval( row, row );
            }
        }


        private void handleRowSelection( int row )
        {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            lsm.clearSelection();
            lsm.addSelectionInterval( row, row );
        }


        private void handleRowSelectionWhileShiftDown( int row )
        {
            m_Table.getSelectionModel();
        }


        private void handleRowSelectionWhileCtrlDown( int row )
        {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            if( lsm.isSelectedIndex( row ) )
            {
                lsm.removeSelectionInterval( row, row );
            }
            else
            {
                lsm.addSelectionInterval( row, row );
            }
        }


        private void toggleSelectCheckbox( int row, int column )
        {
            // Title rows pass this test, and toggleCheckBox then ignores them because their cell
            // is a String.
            String sEntryCount = (String) m_Table.getValueAt( row, CoverageDeleteTable.LAST_UPDATE_COLUMN );
            if( sEntryCount.indexOf( DELETED ) >= 0 )
            {
                // Do nothing since this resource has already been deleted
                return;
            }

            m_Table.toggleCheckBox( row, column );

            CoverageDeleteTableModel model = (CoverageDeleteTableModel) getModel();
            model.fireTableDataChanged();
        }
    }
}
