/*
 * Shows the vendor statistics error entries in a one-column table and lets the user fetch them or
 * zero them through the milpayprotocol singleton. The get button clears the shared ErrorsData
 * model, disables both buttons and starts a DataThread. That thread requests the entries page by
 * page, appends each page to the model and re-enables the buttons when it stops. pack must be
 * called to build the button row and table, and addPrintData copies the current rows into a
 * caller's list for printing.
 */
package com.taltalix.acq.stat;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class VendorStatErrors extends iiipanel implements milprintable
{
    private JButton m_Zerobtn = computil.getJButton("&Zero Error File"); 
    private JButton m_Getbtn = computil.getJButton("&Get Vendor Errors"); 

    /**
     * Filled from the DataThread background thread, and cleared and read from the UI.
     */
    private ErrorsData m_DataModel = new ErrorsData();
    
    protected VendorStatErrors()
    {
        m_Zerobtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                zeroAllVendors();
            }
        });
        m_Getbtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                getData();
            }
        });
        
    }

    public void pack()
    {
        // Clearing first keeps repeated pack calls from adding the buttons and table twice.
        removeAll();
        setLayout(new BorderLayout());
        
        // Add the buttons
        JPanel top = new JPanel();
        top.setLayout(new GridBagLayout());
        // This empty label takes all the extra width (weightx 1.0), which pushes both buttons to
        // the right edge of the row.
        top.add(new JLabel(""), new GridBagConstraints(0,0,1,1,1.0,0,GridBagConstraints.EAST, 
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        top.add(m_Getbtn, new GridBagConstraints(1,0,1,1,0,0.0,GridBagConstraints.WEST, 
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        top.add(m_Zerobtn, new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.EAST, 
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        add(top, BorderLayout.NORTH); 

        BasicTable table = new BasicTable(m_DataModel);
        JScrollPane scrollPane = new JScrollPane(table);
    
        add(scrollPane, BorderLayout.CENTER);
    }

    public void addPrintData(List prtData)
    {
        m_DataModel.printData(prtData);
    }

    /**
     * Caps model column 0 at a fixed 30-pixel, non-resizable width as each column is added.
     */
    private class VendStatColumnModel extends DefaultTableColumnModel
    {
        public VendStatColumnModel()
        {
        }
        public void addColumn(TableColumn aColumn)
        {
            if(aColumn.getModelIndex() == 0)
            {
                aColumn.setMaxWidth(30);
                aColumn.setPreferredWidth(30);
                aColumn.setResizable(false);
            }
            super.addColumn(aColumn);
        }
    }
    
    private void getData()
    {
        m_DataModel.clear();
        // Both buttons stay disabled until the thread finishes, so a second fetch or a zero cannot
        // start while pages are still arriving.
        m_Zerobtn.setEnabled(false);
        m_Getbtn.setEnabled(false);
        DataThread th = new DataThread();
        th.start();
        
    }

    private void zeroAllVendors()
    {
        // Only the local rows are cleared here; the buttons stay enabled.
        m_DataModel.clear();
        milpayprotocol.getInstance().zeroVendorStatErrors();
    }
    
    private class DataThread extends Thread
    {
        public void run()
        {
        	// Starting at 1 makes the loop run at least once, and the first "ok" reply replaces it
        	// with the reported total.
        	int totalCount = 1;
            int totalReceived = 0;
            int startIndex = 0;
            // Requests go out as (0,50), (50,100), (100,150) and so on; with a total of "120" and
            // full pages, three requests bring totalReceived to 120 and end the loop.
            int increment = 50;

            // Fetch the errors in pages until all reported entries have arrived
        	while (totalReceived < totalCount)
        	{
        		// Waits one second before every request, including the first; an interrupt just
        		// cuts the wait short.
        		try {sleep(1000);} catch (InterruptedException exc){}
                Map results = milpayprotocol.getInstance().getVendorStatErrors(startIndex, startIndex + increment);
                String status = (String)results.get("status");
                System.out.println(results);
                if (status.equals("ok"))
                {
	                // An unparsable total becomes 0, so the loop ends after this page.
	                try {totalCount = Integer.parseInt((String)results.get("total"));}
	                catch (NumberFormatException exc) {totalCount = 0;}
    	            Vector vData = (Vector)results.get("entries");
    	            totalReceived += vData.size();
    	            m_DataModel.addData(vData);
    	            startIndex += increment;
                }
                else
                {
                	// Any status other than "ok" stops the fetch and keeps the rows already
                	// received.
                	System.out.println("Status = " + status);
                	break;
                }
        	}

            // Reached both when all entries have arrived and after a non-ok status.
            m_Getbtn.setEnabled(true);
            m_Zerobtn.setEnabled(true);
        }
    }
    
    private class ErrorsData extends BasicTableModel
    {
        Vector m_Data = new Vector();

        public String getColumnName(int column) {return null;}

		public int getActualRowCount() {return m_Data.size();}
		public int getColumnCount() {return 1; }

		/**
		 * Out-of-range cells give null instead of throwing, and every valid column returns the
		 * whole entry for that row.
		 */
		public Object getActualValueAt(int row, int column)
        {
            if ( (row < m_Data.size()) && (column < getColumnCount()) )
                return m_Data.elementAt(row);
            
            return null;
        }
		
		public void addData(Object value)
		{
		    // A null value is ignored, a Collection adds one row per element, and any other object
		    // adds a single row.
		    if (value == null)
		        return;
		    if (value instanceof Collection)
		        m_Data.addAll((Collection)value);
		    else
		        m_Data.add(value);
		    fireTableDataChanged();
		}

        private void clear()
        {
            m_Data.clear();
            fireTableDataChanged();
        }

        private void printData(List prtData)
        {
            // Appends to prtData without clearing what the caller already put there.
            prtData.addAll(m_Data);
        }

    }
}
