package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Defines columns and column behavior for Requests that appear in the 
 * selection table.
 */
public class milillreqtablecolumnmodel extends DefaultTableColumnModel
{
    /**
     * Preferred width for field columns other than title, mtype and req_msg.
     */
    private final static int DEFAULT_COL_WIDTH = 75;

    public final static int ASCENDING = 0;
    public final static int DESCENDING = 1;

    // sort = blank
    public final static int BLANK = 2;

    // List containing the table columns as set by the user
    private List m_Columns;

    private milillquery m_Query;
    private ToggleCellRenderer m_ToggleRenderer;

    // The current sort column and it's direction.
    private int m_nCurrentSortColumn = -1;
    private boolean m_bIsAscending = true;

    /**
     * With no column list, field columns get the default width and getColumnFieldId returns null.
     */
    public milillreqtablecolumnmodel()
    {
        this(null);
    }

    public milillreqtablecolumnmodel(List columns)
    {
        if(columns != null) {
            createColumns(columns);
        }
    }

    public void createColumns(List columns)
    {
        // A null list keeps the previous one. The list is held by reference, so toggleColumn
        // writes into the caller's list.
        if(columns != null) {
            m_Columns = columns;
        }
    }

    public void setQuery(milillquery query)
    {
        m_Query = query;
    }

    /**
        return the list of columns defined by this table column model as
        localized display text. NOT field numbers.
    */
    public List getTableColumns()
    {
        List displayText = new ArrayList();

        if(m_Columns != null) {
            // Display text comes out in the same order as the stored field ids.
            mililloptions illoptions = mililloptions.getInstance();
            Iterator iter = m_Columns.iterator();
            while(iter.hasNext()) {
                displayText.add(illoptions.getColumnDisplayText((String)iter.next()));
            }
        }

        return displayText;
    }
    

    /**
        Get the field string list for the table column index
        nIndex
    */
    public  List getToggleColumnList(int nIndex)
    {
        // setQuery must be called before this or any other toggle method.
        return m_Query.getToggleFieldList(nIndex);
    }

    /**
        Toggle a field. nIndex identifies which toggle field column
        should be replaced, and sFieldId is the field id to replace it.
    */
    public void toggleColumn(int nIndex, String sFieldId)
    {
        // nIndex is used both as the m_Columns position and as the column model position passed to
        // getColumn. An id not in the toggle list leaves both unchanged.
        List list = m_Query.getToggleFieldList(nIndex);

        // make sure this column has this field in it's list
        if( list.contains(sFieldId) ) {

            // set the table column list - this value will be used when the 
            // column is created 
            m_Columns.set(nIndex, sFieldId);

            // get the table column
            TableColumn column = getColumn(nIndex);

            // remove the column from the table column model
            removeColumn(column);
        }
    }

    /**
        Create a single instance of the toggle renderer
    */
    private ToggleCellRenderer getHeaderRenderer()
    {
        // One renderer is shared by every header, which is why each render call resets the toggle
        // icon and the sort arrow.
        if(m_ToggleRenderer == null) {
            m_ToggleRenderer = new ToggleCellRenderer();
        }

        return m_ToggleRenderer;
    }

    /**
        Adds a column to the table. In addition, the column is set
        with preferred and max widths and the header renderer.
    */
    public void addColumn(TableColumn aColumn)
    {
        // Columns are sized by model index. For indexes from 3 up, m_Columns is read at the same
        // index, so the list must reserve positions 0 to 2 for the fixed columns, matching the +3
        // offset in milillquery.addToggleField.
        int nIndex = aColumn.getModelIndex();
        // A column that already has a renderer of this type keeps its own.
        if(!(aColumn.getHeaderRenderer() instanceof ToggleCellRenderer)) {
            aColumn.setHeaderRenderer(getHeaderRenderer());
        }

        // The selection state column
        if(nIndex==0) {
            aColumn.setMaxWidth(100);
            aColumn.setPreferredWidth(60);
            aColumn.setResizable(true);
            super.addColumn(aColumn);

        // The new or "unviewed" state column
        } else if(nIndex==1 || nIndex==2 ) {
            aColumn.setMaxWidth(10);
            aColumn.setPreferredWidth(10);
            aColumn.setResizable(false);
            super.addColumn(aColumn);

        // The rest of the table fields
        } else {
            
            String sFieldId = "";
            if(m_Columns != null) {
                sFieldId = (String)m_Columns.get(nIndex);
            }

            if (sFieldId.equals("fld_title")) {
                aColumn.setPreferredWidth(200);
            } else if (sFieldId.equals("mtype")) {
                aColumn.setPreferredWidth(70);
            } else if (sFieldId.equals("req_msg")) {
                aColumn.setMaxWidth(10);
                aColumn.setPreferredWidth(10);
                aColumn.setResizable(false);
            } else {
                aColumn.setPreferredWidth(DEFAULT_COL_WIDTH);
            }
          
            super.addColumn(aColumn);
        }
    }

    /**
        Get the field id of the column at the passed in index
        @return null is returned if the index is out of range.
    */
    public String getColumnFieldId(int nColumn)
    {
        // Also null when no column list has been set.
        String sFieldId = null;
    
        if(m_Columns != null) {
            if(nColumn >= 0 && nColumn < m_Columns.size()) {
                sFieldId = (String)m_Columns.get(nColumn);
            } 
        }

        return sFieldId;
    }

    /**
        Remove all columns from the table
    */
    public void clear()
    {
        Enumeration enumer = Collections.enumeration(Collections.list(getColumns()));
        while(enumer.hasMoreElements()) {
            removeColumn((TableColumn)enumer.nextElement());
        }
    }

    /*
     *
     * ********** Toggle Cell Renderer **********
     *
    */
    class ToggleCellRenderer extends SierraDefaultTableCellRenderer
    {
        // Icons to represent sort direction
        private iiiarrowicon im_UpIcon;
        private iiiarrowicon im_DownIcon;
        // Intermediate panel to add space to the side of the toggle
        private JPanel im_CellPanel;
        // Label holding the header text
        private JLabel im_CellLabel = new JLabel("",JLabel.CENTER);
        // Toggle icon - show to indicate column is a toggle
        private JLabel im_ToggleLabel;
        // Label showing the sort direction icon
        private JLabel im_SortLabel;

        public ToggleCellRenderer()
        {
            // Set label border style
            setBorder(getBorderStyle());
            setHorizontalAlignment(JLabel.CENTER);
            setBackground(im_CellLabel.getBackground());
            setForeground(im_CellLabel.getForeground());

            resourceutil util = resourceutil.getInstance();
            ImageIcon toggleImage = new ImageIcon(
                SierraImage.getInstance().getImage(0,"toggle5.gif"));
            // The toggle image is scaled to 25 by 25 pixels before use.
            toggleImage.setImage(
                util.scaleImage(toggleImage.getImage(), 25, 25));
            im_ToggleLabel = new JLabel(toggleImage);
            im_SortLabel = new JLabel();
            im_UpIcon = new iiiarrowicon(0, true, false);
            im_DownIcon = new iiiarrowicon(1, true, false);


            // Put sort icon and label in the center panel
            JPanel p = new JPanel(new GridBagLayout());
            GridBagLayout layout = (GridBagLayout)p.getLayout();
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;

            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 0, 3);
            layout.setConstraints(im_CellLabel, c);
            p.add(im_CellLabel);

            c.gridx = 1;
            c.gridy = 0;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(im_SortLabel, c);
            p.add(im_SortLabel);

            JPanel p2 = new JPanel();
            p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
            p2.add(Box.createHorizontalGlue());
            p2.add(im_ToggleLabel);
            im_CellPanel = new JPanel(new BorderLayout());
            im_CellPanel.setBorder(getBorderStyle());
            im_CellPanel.add(p, BorderLayout.CENTER);
            im_CellPanel.add(p2, BorderLayout.EAST);

            // Hidden until a render call finds a toggle column.
            setToggleVisible(false);
        }

        private Border getBorderStyle()
        {
            return BorderFactory.createBevelBorder(BevelBorder.RAISED);
        }

        // Sets the label text to the localized version of the text string
        // passed in
        private void setLabelText(String sText)
        {
            im_CellLabel.setText(milstring.getInstance().getString(sText));
        }

        // Sets the label icon. Any text is cleared when an icon is set
        private void setLabelIcon(ImageIcon icon)
        {
            if(icon != null) {
                im_CellLabel.setText("");
            }
            im_CellLabel.setIcon(icon);
        }

        public void setToggleVisible(boolean bIsVisible)
        {
            im_ToggleLabel.setVisible(bIsVisible);
        }

        public JPanel getPanel()
        {
            return im_CellPanel;
        }

        public Component getTableCellRendererComponent(JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column)
        {
            table.getColumnModel();
            
            // The toggle check uses the model index, since toggle columns are registered by model
            // index. The fixed columns and the sort column below are matched by view index, so
            // after a column move the two can differ.
            int columnIndex = table.convertColumnIndexToModel(column);

            // Determine if this column is a toggle column and set the label
            // visibility accordingly. In order to further improve performance, 
            // this toggle check could be performed when the column is added
            // to the table column model. However, caching of this result
            // requires that the cached value be invalidated when a column moves
            // or is removed. Therefore, calling this method isn't so bad.
            setToggleVisible(m_Query.isToggleColumn(columnIndex));
       
            // Columns 0 to 2 return this label with fixed text. Every other column returns the
            // composite panel with header text, sort arrow and toggle icon.
            if(column == 0) {
                setValue("#");
                setLabelText("");
                setForeground(im_CellLabel.getForeground());

            // Draw an 'N' for milill records that are in a "New" state
            } else if(column == 1) {
                setValue("N");
                setLabelText("");
                setForeground(Color.red);
   
            // Draw an 'X' for milill records that are are selected
            } else if(column == 2) {
                setValue("X");
                setLabelText("");
                setForeground(Color.blue);
           
            // Make sure there is a value in the target table's cell

            } else {

                setValue(value);
                // The header value is passed to milstring as a string key, so it must be a String
                // or null.
                setLabelText((String)value);
                
                // m_nCurrentSortColumn holds a view index, as passed to isAscendingSortAt.
                if(column == m_nCurrentSortColumn) {
                    im_SortLabel.setIcon((m_bIsAscending) ? im_UpIcon : im_DownIcon);
                } else {
                    im_SortLabel.setIcon(null);
                }

                return im_CellPanel;
            }

            return this;
        }
    }

    /**
        Toggles the sort direction if nCol is already the sort column,
        otherwise makes it the sort column in ascending order.
        @return true if the sort at nCol is now ascending.
    */
    public boolean isAscendingSortAt(int nCol)
    {
        // Example: two calls with column 5 give true, then false. A following call with column 6
        // gives true again.
        if(nCol == m_nCurrentSortColumn) {
            m_bIsAscending = !m_bIsAscending;

        } else {
            m_bIsAscending = true;

            // the current sort column is now the passed in column number.
            m_nCurrentSortColumn = nCol;
        }

        return m_bIsAscending;
    }

    public void resetSortColumn()
    {
        // -1 matches no column, so no header shows a sort arrow and the next isAscendingSortAt
        // call starts ascending.
        m_nCurrentSortColumn = -1;
    }
}
