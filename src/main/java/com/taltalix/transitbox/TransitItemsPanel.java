/*
 * Shows a modal dialog listing the barcode and title of each item associated with one transit box.
 * showDialog calls init, which finds the transitBoxManager bean, looks up the box by the barcode
 * given to setTransitBoxBarcode, fetches its associated items and loads one row per item into a
 * new table model, then adds the table in a scroll pane. The barcode must therefore be set before
 * showDialog; the description only affects the title.
 */
package com.taltalix.transitbox;

import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.transitbox.client.ClientTransitBoxManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TransitItemsPanel extends iiipanel {
	
	private JScrollPane m_scrollpane = null;
	private DefaultTableModel m_tableModel = null;
	private JTable m_table = null;
	private Frame m_parent = null;
	private iiidialog m_dialog = null;
	private String m_barcode = null;
	private String m_desc = null;
	
	
	public TransitItemsPanel() {
		super(new BorderLayout());
	}

	public void showDialog(Frame parentFrame)
	{
		init();
		String title = "Items in box " + m_barcode + " / " + m_desc;
		m_dialog = new iiidialog(this, parentFrame, title, true);
		m_dialog.setSize(500, 500);
		m_dialog.show();
	}
	
	public void init()
	{
		Vector columnNames = new Vector(2);
		columnNames.add("Item Barcode");
		columnNames.add("Title");
		
		Vector data = new Vector();
		RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
		ClientTransitBoxManager mgr = (ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");

		// traverse the list of transit items and add them to the table data
		TransitBoxInfo tbInfo = mgr.getTransitBoxInfoByBarcode(m_barcode);
		// The item lookup needs the box's record key, not its barcode, because getAssociatedItems
		// takes a RecordKey.
		RecordKey key = tbInfo.getTransitBoxRecord().getRecordKey();
		
		List<TransitBoxItem> tbItems = mgr.getAssociatedItems(key);
		Iterator it = tbItems.iterator();
		while (it.hasNext())
		{
			TransitBoxItem item = (TransitBoxItem)it.next();
			// Each row holds barcode then title, in the same order as the column names, since
			// DefaultTableModel maps vector positions to columns.
			Vector v = new Vector(2);
			v.add(item.getBarcode());
			v.add(item.getTitle());
			data.add(v);
		}
		
		
		// The model is created only after all rows are gathered, so the table opens already
		// filled.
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
