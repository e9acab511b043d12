/*
 * Shows a dialog listing the code and description of each verification code that matches a marc
 * type, closed by its OK button. The constructor sets up the table, its scroll pane and the button
 * once, and every call to show reuses them. Each show fetches the matching entries from the
 * Verificationcodes singleton, copies them into the inner table model, and wraps the same scroll
 * pane in a new panel and dialog. In the web skin, show also listens for width changes on each
 * column and then recomputes every row's height from the wrapped text of the resized column.
 */
package com.taltalix;

import com.taltalix.table.MultilineTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog that shows verification codes for specified marc type.
 */
public class VerificationcodesDialog implements ActionListener
{
    private final String TITLE = "Verification Codes";

    private iiidialog m_Dialog;

    private JButton m_OKButton;

    private JScrollPane m_ScrollPane;

    /**
     * One table for the dialog's lifetime; each show only replaces its model data.
     */
    private JTable m_Table = new JTable();

    /**
     * Standard constructor.
     */
    public VerificationcodesDialog()
    {
        m_Table.setModel(new VerificationcodesTableModel());
        // This renderer is used for both columns, since the model reports String for every column.
        m_Table.setDefaultRenderer(String.class, new MultilineTableCellRenderer());
        m_Table.setShowGrid(false);
        m_Table.setRowSelectionAllowed(false);
        m_Table.setCellSelectionEnabled(false);
        m_Table.setColumnSelectionAllowed(false);
        
        if (!AppContext.isWebSkin())
            m_Table.setRowMargin(20);
        
        // Column 0 holds the short codes, so it is capped at 40 pixels and starts at 30; the
        // description column takes the rest.
        m_Table.getColumnModel().getColumn(0).setMaxWidth(40);
        m_Table.getColumnModel().getColumn(0).setPreferredWidth(30);
        m_Table.getColumnModel().setColumnMargin(10);
        
        m_Table.setTableHeader(null);
        m_ScrollPane = new JScrollPane(m_Table);
        m_ScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        m_ScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        m_OKButton = computil.getJButton("&OK");
        m_OKButton.addActionListener(this);
    }


    /**
     * Shows dialog using data that matches passed-in marc type.
     *
     * @param parent Parent component.
     * @param cMarcType Marc type to match.
     */
    public void show(Component parent, char cMarcType)
    {
        // getEntries returns the singleton's cached Vector for this marc type; setData copies it.
        Vector entries =
         Verificationcodes.getInstance().getEntries(cMarcType);
        ((VerificationcodesTableModel)m_Table.getModel()).setData(entries);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_OKButton);
        
        iiipanel panel = new iiipanel(); 
        panel.setLayout(new BorderLayout(10,10));
        panel.setBorder(BorderFactory.createEmptyBorder(30,10,10,10));
        panel.add(m_ScrollPane, BorderLayout.CENTER); 
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
    	// A new dialog is built on every show call and replaces the previous reference.
    	m_Dialog =
            iiidialog.createDialog(panel,
                parent, milstring.getInstance().getString(TITLE), false);
    	
        m_Dialog.setSize(new Dimension(370, 400));
        
        MilActions.addCloseDialogAction(m_Table, m_Dialog);
        
		if (AppContext.isWebSkin()){
			for (int column = 0; column < m_Table.getColumnCount(); column++) {
	            // The loop index is copied to a local that is never reassigned, so the anonymous
	            // listener can capture it.
	            int changeColumn = column;
		        m_Table.getColumnModel().getColumn(column).addPropertyChangeListener(new PropertyChangeListener(){
	
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
		                String property = evt.getPropertyName();
		                if (property.equals("width")){
		                	int width = (Integer) evt.getNewValue();
		                	int columnMargin = m_Table.getColumnModel().getColumnMargin();
		                	System.out.println("Width is " + evt.getNewValue());
		                	// recompute each row's height for the new column width
		                	for (int row=0; row < m_Table.getRowCount();row++){
		                	    int rowHeight=0;
		                	    // The cast relies on the String renderer handing back a JTextArea
		                	    // for this cell.
		                	    JTextArea comp = (JTextArea) m_Table.prepareRenderer(m_Table.getCellRenderer(row, changeColumn), row, changeColumn);             
		                	    // Packing the text area in a frame at the column's inner width
		                	    // makes its preferred height reflect the wrapped text; for
		                	    // example, width 300 and margin 10 give 290 pixels, and a
		                	    // preferred height of 48 becomes 48 + 5 + 15 = 68.
		                	    JFrame f = new JFrame();
		                	    f.getContentPane().add(comp);
		                	    f.setPreferredSize(new Dimension(width - columnMargin,200));
		                	    f.pack();
		                	    rowHeight = Math.max(rowHeight, comp.getPreferredSize().height+5);             
		                	    rowHeight = rowHeight + 15;
		                	    m_Table.setRowHeight(row, rowHeight);
		               	}
		                }
					}
	
	        });
			}
        }
        m_Dialog.show();
    }


    /**
     * Closes this dialog.
     */
    private void closeDialog()
    {
        m_Dialog.dispose();
    }


    /**
     * Listens for events and perform appropriate action.
     *
     * @param e The event to be processed.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only the OK button is handled; any other source is ignored.
        if (e.getSource() == m_OKButton)
        {
            closeDialog();
        }
    }


    /**
     * Retains data for verification codes table model.
     *
     */
    private class VerificationcodesTableModel extends AbstractTableModel
    {
        /**
         * Null until setData or the Vector constructor runs; getValueAt allows for that, but
         * getRowCount needs it set.
         */
        private Vector m_Data;

        // NOTE: skipping marc type
        private final static int COLUMN_NUM = 2;
        private final static int CODE_COL = 0;
        private final static int DESC_COL = 1;

        /**
         * Standard constructor.
         */
        public VerificationcodesTableModel()
        {
            // Intentionally blank.
        }


        /**
         * Constructor.
         */
        public VerificationcodesTableModel(Vector v)
        {
            m_Data = v;
        }


        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount()
        {
            return m_Data.size();
        }


        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return COLUMN_NUM;
        }
        
        
        public boolean isCellSelected(int row, int column)
        {
        	return false;
        }


        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int column)
        {
            // Rows past the end, or no data at all, show as blank cells.
            if (m_Data == null || row >= m_Data.size())
                return "";

            Verificationcodes.Entry entry =
             (Verificationcodes.Entry)m_Data.get(row);
            // Both the code and the description go through the milstring lookup before display.
            if (column == CODE_COL)
                return milstring.getInstance().getString(entry.getCode());
            else if (column == DESC_COL)
                return milstring.getInstance().getString(entry.getDesc());

            return "";
        }


        /**
         * Use to indicate certain types of column (e.g. numeric).
         */
        public Class getColumnClass(int columnIndex)
        {
            return String.class;
        }

        /**
         * Set new data for models.
         * 
         * @param v Data to be set for this model
         */
        public void setData(Vector v)
        {
            // Only this model's own copy from the previous call is emptied, so the cached list
            // behind it keeps its entries.
            if (m_Data != null)
                m_Data.removeAllElements();
            // a copy, so clearing it on the next call leaves the shared cached list whole
            m_Data = new Vector(v);
        }
    }

}
