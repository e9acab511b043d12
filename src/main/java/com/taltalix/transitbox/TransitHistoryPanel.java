/*
 * Shows a modal dialog with a two-column table of location and arrival time for one transit box.
 * Callers set the barcode and description before showDialog, which reads them into the title. init
 * builds the table model with no rows, so the table opens empty.
 */
package com.taltalix.transitbox;

import com.taltalix.iiidialog;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TransitHistoryPanel extends iiipanel {
	
	private JScrollPane m_scrollpane = null;
	private DefaultTableModel m_tableModel = null;
	private JTable m_table = null;
	private Frame m_parent = null;
	private iiidialog m_dialog = null;
	private String m_barcode = null;
	private String m_desc = null;
	
	
	public TransitHistoryPanel() {
		super(new BorderLayout());
	}

	public void showDialog(Frame parentFrame)
	{
		init();
		// If a setter was not called, string concatenation puts the text null in its place, e.g.
		// "History for null / null".
		String title = "History for " + m_barcode + " / " + m_desc;
		m_dialog = new iiidialog(this, parentFrame, title, true);
		m_dialog.setSize(500, 500);
		m_dialog.show();
	}
	
	public void init()
	{
		Vector columnNames = new Vector(2);
		columnNames.add("Location");
		columnNames.add("Arrival Time");
		
		Vector data = new Vector();
		
		m_tableModel = new DefaultTableModel(data, columnNames);
		m_table = new JTable(m_tableModel);
		m_scrollpane = new JScrollPane(m_table);
		pack();
	}
	
	public void pack()
	{
		add(m_scrollpane, BorderLayout.CENTER);
	}
	
	public void setTransitBoxBarcode(String barcode)
	{
		m_barcode = barcode;
	}
	
	public void setTransitBoxDescription(String desc)
	{
		m_desc = desc;
	}
	
	
}
