/*
 * Builds a read-only two-column table of the digital items given for a subject term, showing each
 * item's record ID as text and its title under a label naming the term. The constructor only
 * stores the term and the list. pack builds the content and can be called again, because it first
 * removes what an earlier call added.
 */
package com.taltalix.symposia.vocab;

import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the digital items that use a subject term: each item's record number and title.
 */
public class VocabItemSummary extends iiipanel
{
	private final VocabTerm m_term;
	private final List /*<RecordID>*/ m_items;

	public VocabItemSummary(VocabTerm term, List /*<RecordID>*/ items)
	{
		super(new BorderLayout(0, 5));
		m_term = term;
		m_items = items;
	}

	/**
	 * Reads each item's title (its 't' field) and lays out the list.
	 */
	public void pack()
	{
		removeAll();
		milstring ms = milstring.getInstance();

		DefaultTableModel model = new DefaultTableModel(
			new Object[] { ms.getString("Record"), ms.getString("Title") }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		for (int i = 0; i < m_items.size(); i++)
		{
			RecordID id = (RecordID) m_items.get(i);
			// Each row costs one record open and close to read the title, done while the table is
			// built.
			model.addRow(new Object[] { id.toString(), getTitle(id) });
		}

		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(350);
		JScrollPane scroll = new JScrollPane(table);
		// The scroll pane's preferred size, not the table's, sets how large the list appears.
		scroll.setPreferredSize(new Dimension(460, 250));

		add(new JLabel(ms.format("Items with the subject \"%0\":", new Object[] { m_term.getName() })),
			BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
	}

	private String getTitle(RecordID id)
	{
		Record rec = RecordManager.Utils.openRead(this, id);
		try
		{
			// A record that cannot be opened, or that has no data, gives an empty title instead of
			// an error.
			if (rec == null || rec.getData() == null)
				return "";
			FieldSpec.Var field = FieldFinder.createFinder('t').findField(rec.getData());
			return (field != null) ? field.getContent() : "";
		}
		finally
		{
			// The record is closed on every path, including the early empty-title return.
			if (rec != null)
				rec.close();
		}
	}
}
