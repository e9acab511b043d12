/*
 * Shows the attributes of one DOM element in a two-column table of name and editable value, backed
 * directly by the element's attribute map, so every edit changes the element at once. Add opens a
 * dialog to pick a name from the possible names, creates the attribute through the element's owner
 * document and puts it into the map. Remove deletes the attribute of the selected row, and Close
 * hides the enclosing window. A selection listener enables Remove only while a row is selected.
 */
package com.taltalix.metadata;

import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * AttributeEditor
 */
public class AttributeEditor extends iiipanel
		implements ListSelectionListener
{
	/**
	 * Has one row per attribute; its model is the AttributeTableModel made in the constructor,
	 * which getTableModel casts back to.
	 */
	private JTable      m_table;
	private Element     m_elem;
	/**
	 * Names offered by the Add dialog; when it is empty, Add shows a notice and adds nothing.
	 */
	private String[]    m_possibleAttrs;

	private Action		m_addAttrActn;
	private Action      m_remAttrActn;
	private Action		m_closeActn;

	/**
	 * Constructor that takes the element whose attributes will be edited, and an array of possible attributes
	 */
	public AttributeEditor(Element elem, String[] possibleAttrs)
	{
		super(new BorderLayout());
		m_elem = elem;
		m_possibleAttrs = possibleAttrs;

		JPanel header = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Attributes for: <"+m_elem.getTagName()+">");
		header.add(label, BorderLayout.WEST);
		header.setBorder(BorderFactory.createEmptyBorder(2,5,5,2));
		add(header, BorderLayout.NORTH);
		m_table = new JTable(new AttributeTableModel(m_elem));
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.getSelectionModel().addListSelectionListener(this);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		
		computil.registerEscape(m_table);
		
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Create the panel containing the window buttons (ADD, REM, CLOSE for now)
	 */
	public Component createButtonPanel()
	{
		JPanel p = new JPanel();
		m_addAttrActn = new AddAttributeAction();
		p.add(new JButton(m_addAttrActn));
		m_remAttrActn = new RemoveAttributeAction();
		// The table already exists here, so its selection can be read; no row is selected yet, so
		// Remove starts disabled.
		m_remAttrActn.setEnabled(m_table.getSelectedRow() != -1);
		p.add(new JButton(m_remAttrActn));
		m_closeActn = new CloseWindowAction();
		p.add(new JButton(m_closeActn));
		return p;
	}

	private AttributeTableModel getTableModel()
	{
		return (AttributeTableModel)m_table.getModel();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Events sent while the selection is still changing are ignored, so the action is updated
		// once per finished change.
		if (e.getValueIsAdjusting())
		{
			return;
		}
		boolean isSelected = m_table.getSelectedRow() != -1;
		m_remAttrActn.setEnabled(isSelected);
	}

	/**
	 * Select an attribute from the given list of possible names
	 */
	private String chooseAttribute()
	{
		// With no names to offer, the user sees a message and null is returned, so addAttribute
		// does nothing.
		if (m_possibleAttrs.length == 0)
		{
			milmsgbox dlg = new milmsgbox("No Attributes Available");
			dlg.addMessage(milstring.getInstance().getString("No attributes available."));
			dlg.showDialog(this);
			return null;
		}

		JComboBox list = new SierraJComboBox(m_possibleAttrs);
		milmsgbox dlg = new milmsgbox("Choose Attribute", milmsgbox.PLAIN_DIALOG);
		dlg.addMessage(milstring.getInstance().getString("Choose attribute to add:") );
		dlg.addObjElement(list);
		dlg.setInitFocusElement(list);
		dlg.setDefaultButton(dlg.addOptButton("&OK"));
		dlg.addOptButton("&Cancel");
		// The buttons were added as OK and then Cancel, so Cancel answers 1 and leads to a null
		// result.
		Integer response = (Integer)dlg.showDialog(this);
		// 0 is the OK button
		if (response.intValue() == 0)
		{
			Object value = list.getSelectedItem();
			// An empty combo box gives a null item, which is treated like Cancel.
			if (value != null)
			{
				return value.toString();
			}
		}
		return null;
	}

	/**
	 * Add the selected attribute
	 */
	private void addAttribute()
	{
		String attrName = chooseAttribute();
		if (attrName != null)
		{
			Document doc = m_elem.getOwnerDocument();
			// The new attribute must come from the element's owner document; without a document
			// nothing is added.
			if (doc != null)
			{
				Attr attr = doc.createAttribute(attrName);
				// Under DOM rules, if an attribute of that name already exists, this new
				// empty-valued one replaces it.
				getTableModel().addAttribute(attr);
			}
		}
	}

	/**
	 * Action to add a selected attribute
	 */
	public class AddAttributeAction extends iiiaction
	{
		public AddAttributeAction()
		{
			super("_add", "&Add");
		}
		public void actionPerformed(ActionEvent e)
		{
			addAttribute();
		}
	}

	/**
	 * Remove the selected attribute
	 */
	private void removeAttribute()
	{
		int row = m_table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, so the model is not called.
		if (row > -1)
		{
			getTableModel().removeAttribute(row);
		}
	}

	/**
	 * Action to remove a selected attribute
	 */
	public class RemoveAttributeAction extends iiiaction
	{
		public RemoveAttributeAction()
		{
			super("_remove", "&Remove");
		}
		public void actionPerformed(ActionEvent e)
		{
			removeAttribute();
		}
	}

	private void closeWindow()
	{
		Window win = SwingUtilities.getWindowAncestor(this);
		if (win != null)
		{
			win.hide();
		}
	}

	public class CloseWindowAction extends iiiaction
	{
		public CloseWindowAction()
		{
			super("_close", "&Close");
		}
		public void actionPerformed(ActionEvent e)
		{
			closeWindow();
		}
	}


	/**
	 * Inner class to display attributes in table format
	 */
	private static class AttributeTableModel extends AbstractTableModel
	{
		/**
		 * Live map from the element, so rows always reflect the element's current attributes,
		 * including changes made elsewhere.
		 */
		private NamedNodeMap im_attrs;

		private AttributeTableModel(Node node)
		{
			im_attrs = node.getAttributes();
		}

		public void addAttribute(Attr attr)
		{
			im_attrs.setNamedItem(attr);
			fireTableDataChanged();
		}

		public void removeAttribute(int row)
		{
			// The row number is used as the map index; DOM does not fix that order, so the whole
			// table is refreshed after each change.
			Node node = im_attrs.item(row);
			// The type is checked before the cast; removal is by name.
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				Attr attr = (Attr)node;
				im_attrs.removeNamedItem(attr.getName());
				fireTableDataChanged();
			}
		}

		public int getRowCount()
		{
			return im_attrs.getLength();
		}
		public int getColumnCount()
		{
			return 2;
		}
		public String getColumnName(int column)
		{
			//@STRING Name @STRING Value
			return column == 0 ?  "Name":
				"Value";
		}
		public boolean isCellEditable (int row, int column)
		{
			// Only values can be edited; a name is fixed once added.
			return column == 1;
		}
		public Object getValueAt(int row, int column)
		{
			// Rows run from 0 to getLength minus 1, so the item here is always an attribute.
			Attr attr = (Attr)im_attrs.item(row);
			if (column == 0)
			{
				return attr.getName();
			}
			else
			{
				return attr.getValue();
			}
		}
		public void setValueAt(Object value, int row, int column)
		{
			if (column == 1)
			{
				Attr attr = (Attr)im_attrs.item(row);
				if (attr != null)
				{
					// A null value is stored as an empty string rather than left unset.
					String s = value != null ? value.toString():"";
					try
					{
						attr.setValue(s);
					}
					catch (DOMException e)
					{
						// If the DOM refuses the value, for example on a read-only node, the error
						// is printed and the old value stays.
						System.err.println("Couldn't set value for "+attr.getName()+" attribute: "+e);
					}
				}
			}
		}
	}

}
