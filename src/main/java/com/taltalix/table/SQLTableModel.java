/*
 * Holds JDBC result set rows as lists of strings for a table, with column names and optional
 * column classes taken from the result set's column labels. A label of the form display:classname
 * gives the column a class. Labels whose display part starts with HIDDEN are left out of the names
 * and of every row. setResults clears and reloads, appendResults adds rows at the end, and
 * updateResults puts each row at its result set position. All three read the metadata only when no
 * columns are known yet, and close the result set when done.
 */
package com.taltalix.table;

import com.taltalix.BasicTableModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLTableModel extends BasicTableModel {
	/**
	 * One Entry per row. A row whose values could not be read is stored as null and shows "" in
	 * every column.
	 */
	private List m_lData;
	private List m_lColumnNames;
    /**
     * Maps the visible column index (an Integer) to the Class given in the column label.
     */
    private Map m_hColumnClass;
    /**
     * Indexed by the 1-based JDBC column number, not the visible index, and sized for 100 entries.
     */
    private boolean[] m_aHidden;
    /**
     * A single empty Entry shared by every padded gap that updateResults creates. Its size is 0,
     * so each of its cells reads as "".
     */
    private final Entry BLANK = new Entry();
    
	public SQLTableModel() {
		m_lData = new ArrayList();
		m_lColumnNames = new ArrayList();
        m_hColumnClass = new HashMap();
        m_aHidden = new boolean[100];
	}
	
	public SQLTableModel(ResultSet set) {
		this();
		setResults(set);
	}
	
	public void clear() {
		m_lData.clear();
		m_lColumnNames.clear();
        m_hColumnClass.clear();
        Arrays.fill(m_aHidden, false);
		fireTableDataChanged();
	}

	public List getColumns() {
		return m_lColumnNames;
	}

	public int getColumnCount() {
		return m_lColumnNames.size();
	}

	public String getColumnName(int i) {
		return (String)m_lColumnNames.get(i);
	}
    
    /**
     * Columns without a class from their label fall back to the superclass's column class.
     */
    public Class getColumnClass(int nCol) {
        Class classObj = (Class)m_hColumnClass.get(new Integer(nCol));
        
        if (classObj == null) {
            return super.getColumnClass(nCol);
        }
        
        return classObj;
    }
    
    public int getActualRowCount() {
        return m_lData.size();
    }

    /**
     * Returns "" for a row past the end of the data, for a null entry, or for a column beyond the
     * entry's length.
     */
    public Object getActualValueAt(int row, int col) {
        Entry entry = getEntry(row);
        
        if (entry == null) {
            return "";
        }
        
        if (col >= entry.size()) {
            return "";
        }
        
		return entry.get(col);
    }
    
    public Entry getEntry(int nRow) {
		if (nRow >= m_lData.size()) {
            return null;
        }
        
        return (Entry)m_lData.get(nRow);
    }
    
    /**
     * Example: "Amount:java.lang.Double" adds the name "Amount" and maps Double to the next
     * visible index, which is the names list size before the add. "HIDDENid:java.lang.Integer"
     * adds no name and no class and sets the hidden flag for that JDBC column. An unknown class
     * name only skips the mapping.
     */
    protected void updateMetaData(ResultSetMetaData metaData) {
        System.out.println("updating columns");
        try {
            int nColumnCount = metaData.getColumnCount();
            String sDisplay;
            
            for (int i = 1; i <= nColumnCount; i++) {
                String sLabel = metaData.getColumnLabel(i);
                int nIndex = sLabel.indexOf(":");
                
                if (nIndex > 0) {
                    String sClass;
                    
                    sDisplay = sLabel.substring(0, nIndex);
                    sClass = sLabel.substring(nIndex + 1);

                    try {
                        if (!sDisplay.startsWith("HIDDEN")) {
                            m_hColumnClass.put(new Integer(m_lColumnNames.size()),
                                Class.forName(sClass));
                        }
                    } catch (ClassNotFoundException cnfe) {
                        System.out.println("Using invalid class name");
                    }
                } else {
                    sDisplay = sLabel;
                }
                
                if (sDisplay.startsWith("HIDDEN")) {
                    m_aHidden[i] = true;
                } else {
                    m_lColumnNames.add(sDisplay);
                }
            }
            
            System.out.println("m_lColumnNames = " + m_lColumnNames);

			// Fired so the table rebuilds its columns from the new names.
			fireTableStructureChanged();
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
    }
    
    public void setResults(ResultSet rSet) {
    	clear();
        updateResults(rSet);
    }
    
    public void appendResults(ResultSet rSet) {
        try {
            // ResultSet.first() needs a scrollable result set. A forward-only one throws
            // SQLException, which is printed, and the set is still closed. An empty set adds
            // nothing but still fires a data change.
            boolean bFirst = rSet.first();
            
            if (bFirst) {
                if (getColumns().size() == 0) {
                    updateMetaData(rSet.getMetaData());
                }
                // do-while because first() has already moved to the first row.
                do {
                    m_lData.add(createEntry(rSet));
                } while (rSet.next());
            }
            
            fireTableDataChanged();
        } catch (SQLException sqle) {
            System.out.println(sqle);
        } finally {
            try {
                rSet.close();
            } catch (SQLException sqle) {
                System.out.println(sqle);
            }
        }
    }

    /**
     * Stores the rows of the result set at their row positions in the model.
     */
    public void updateResults(ResultSet rSet) {
        System.out.println("updating results");
        try {
            boolean bFirst = rSet.first();
            int nRow;
            
            if (bFirst) {
                // JDBC row numbers start at 1, model rows at 0.
                nRow = rSet.getRow() - 1;
                if (getColumns().size() == 0) {
                    updateMetaData(rSet.getMetaData());
                }
                do {
                    nRow = rSet.getRow() - 1;
                    // Example: with 2 rows stored and result row 5 (index 4), BLANK is added at
                    // indexes 2 and 3, and then the new entry is added at index 4.
                    while (nRow > m_lData.size()) {
                        m_lData.add(BLANK);
                    }
                    
                    // A position that already exists is replaced, so reloading updates rows in
                    // place.
                    if (nRow < m_lData.size()) {
                        m_lData.set(nRow, createEntry(rSet));
                    } else {
                        m_lData.add(createEntry(rSet));
                    }
                } while (rSet.next());
            }
            
            fireTableDataChanged();
        } catch (SQLException sqle) {
            System.out.println(sqle);
        } finally {
            try {
                rSet.close();
            } catch (SQLException sqle) {
                System.out.println(sqle);
            }
        }
    }
    
    /**
     * A read failure becomes a null entry instead of stopping the load.
     */
    protected Entry createEntry(ResultSet rSet) {
        try {
            return new Entry(rSet);
        } catch (SQLException sqe) {
            return null;
        }
    }

    /**
     * Inner (non-static) class, so it can read the enclosing model's hidden flags. It holds
     * getString values, so each cell is a String or null.
     */
    public class Entry extends ArrayList {
        public Entry() {
            super();
        }
        
        public Entry(ResultSet rSet) throws SQLException {
            super();
            
            // skip the hidden columns
            
			int nCols = rSet.getMetaData().getColumnCount();

			for (int i = 1; i <= nCols; i++) {
                if (!m_aHidden[i]) {
					// Hidden columns are skipped here, which keeps each entry's positions aligned
					// with the visible column names.
					add(rSet.getString(i));
                }
			}
        }
    }
}
