/*
 * Edits the child nodes of one XML element as a two-column table of tag name and text content,
 * with Insert, Append and Remove buttons. pack() takes a snapshot of the element's child nodes
 * into a table model, wraps it in a table and adds the buttons. Each edit goes through the editor
 * model and also updates that snapshot, then fires a table event, so rows stay in step with the
 * DOM. A double-click on an element row hands that element to editChild. pack() must run before
 * any action or the mouse handler, since they use m_table and m_listModel, which it assigns.
 */
package com.taltalix.metadata;

import com.taltalix.SierraJComboBox;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListEditor extends XMLElementEditorPanel {

	//////////////////////////////////////////////////////////////////////
	//	instance members
	//////////////////////////////////////////////////////////////////////

	private JTable m_table;
	/**
	 * Assigned by pack(); the actions and mouse handler all read rows and nodes through it.
	 */
	private ElementListModel m_listModel;

	private Action m_insertActn;
	private Action m_appendActn;
	private Action m_removeActn;

	private MouseListener m_tableMouseHandler;

	//////////////////////////////////////////////////////////////////////
	//	construction
	//////////////////////////////////////////////////////////////////////

	public ListEditor(Element elem, XMLEditorModel model) {
		super(elem, model);
    }

	/**
	 * Hook that subclasses can override to supply another model; pack() calls it once per build.
	 */
	protected ElementListModel createListModel() {
		return new ElementListModel(getElement());
	}

	//////////////////////////////////////////////////////////////////////
	//	XMLElementEditor implementation
	//////////////////////////////////////////////////////////////////////

	public void pack() {
		// Clears earlier components so a repeated pack() replaces the table and buttons instead of
		// stacking them.
		removeAll();

		m_listModel = createListModel();
		m_table = new ElementListTable(m_listModel);
		m_tableMouseHandler = new TableMouseHandler();

		m_table.addMouseListener(m_tableMouseHandler);
		
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected Component createButtonPanel() {
		JPanel p = new JPanel();

		m_insertActn = new InsertAction();
		p.add(new JButton(m_insertActn));

		m_appendActn = new AppendAction();
		p.add(new JButton(m_appendActn));

		m_removeActn = new RemoveAction();
		p.add(new JButton(m_removeActn));

		return p;
	}

	//////////////////////////////////////////////////////////////////////
	//	hook and convenience methods
	//////////////////////////////////////////////////////////////////////

	protected String[] getPossibleChildren() {
		return getEditorModel().getPossibleChildren(getElement());
	}

	/**
	 * Collects every child node type, not just elements, so text and comment nodes also become
	 * rows.
	 */
	protected Vector getChildren() {
		NodeList children = getElement().getChildNodes();
		int len = children.getLength();
		Vector v = new Vector(len);

		for (int i=0; i<len; i++)
			v.add(children.item(i));

		return v;
	}

	/**
	 * Used by appendNode when the list is empty and there is no last node to insert after.
	 */
	protected void addFirstChild(Element child) {
		getEditorModel().insertFirstChild(getElement(), child);
	}

	//////////////////////////////////////////////////////////////////////
	//	widget classes
	//////////////////////////////////////////////////////////////////////

	private class ElementListTable extends JTable {

		private ElementListTable(TableModel model) {
			super(model);
			JTableHeader header = getTableHeader();

			// Column order is fixed because doLayout sizes columns by position.
			if (header != null)
				header.setReorderingAllowed(false);
		}

		/**
		 * While the user drags a header border, the default layout applies. Otherwise column 0
		 * gets its preferred width and column 1 the rest: width 400 and preference 75 give 75 and
		 * 325. If the preference does not fit, each column gets half: width 101 gives 50 and 50.
		 */
		public void doLayout() {
			JTableHeader header = getTableHeader();

			if (header != null && header.getResizingColumn() != null) {
				super.doLayout();
			} else {
				// no resizing column -- set our own widths

				int totalWidth = getWidth();
				TableColumnModel columnModel = getColumnModel();
				TableColumn column = columnModel.getColumn(0);
				int pref = column.getPreferredWidth();

				if (pref < totalWidth) {
					column.setWidth(pref);
					column = columnModel.getColumn(1);
					column.setWidth(totalWidth - pref);
				} else {
					int width = totalWidth / 2;
					column.setWidth(width);
					column = columnModel.getColumn(1);
					column.setWidth(width);
				}
			}
		}
	}

	public class ElementListModel extends AbstractTableModel {
		/**
		 * Reused for every Content cell and reset before each use, so each call builds a fresh
		 * string.
		 */
		protected StringBuffer im_sharedBuf = new StringBuffer();
		private Vector im_children;

		/**
		 * Rows come from getChildren() once; DOM changes made elsewhere appear only after pack()
		 * builds a new model.
		 */
		protected ElementListModel(Element elem) {
			im_children = getChildren();
		}

		public int getRowCount() {
			return im_children.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Element";

				case 1:
					return "Content";
			}

			return null;
		}

		public Object getValueAt(int row, int column) {
			Node node = getNode(row);

			if (node == null)
				return null;

			// Non-element rows, such as text nodes, show null in both columns.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;

				switch (column) {
					case 0:
						return elem.getTagName();

					case 1:
						im_sharedBuf.setLength(0);
						XMLUtils.getText(elem, im_sharedBuf, 128);
						return im_sharedBuf.toString();
				}
			}

			return null;
		}

		/**
		 * Returns null for negative rows, which getSelectedRow gives when nothing is selected, and
		 * for rows past the end, so callers treat null as nothing to do.
		 */
		protected Node getNode(int row) {
			if (row < 0)
				return null;

			return row < im_children.size()
				? (Node) im_children.get(row) : null;
		}

		/**
		 * The new element goes before the node at row and takes its index: inserting at row 2
		 * moves the old row 2 to row 3.
		 */
		private void insertNode(int row, String tagName) {
			Node after = getNode(row);

			if (after == null)
				return;

			Document doc = after.getOwnerDocument();
			Node child = doc.createElement(tagName);

			if (child != null) {
				getEditorModel().insertNodeBefore(after, child);
				im_children.insertElementAt(child, row);
				m_listModel.fireTableRowsInserted(row, row);
			}
		}

		private void appendNode(String tagName) {
			Element parent = getElement();
			Document doc = parent.getOwnerDocument();
			Element child = doc.createElement(tagName);

			if (child != null) {
				// With 3 rows, lastRow is 2, the element goes after node 2 and row 3 is announced;
				// with no rows, lastRow is -1 and row 0 is announced.
				int lastRow = getRowCount() - 1;

				if (lastRow > -1) {
					Node last = getNode(lastRow);
					getEditorModel().insertNodeAfter(last, child);
				} else {
					addFirstChild(child);
				}

				im_children.add(child);
				fireTableRowsInserted(lastRow + 1, lastRow + 1);
			}
		}

		/**
		 * A row of -1 or past the end gives a null node, so nothing is removed.
		 */
		private void removeNode(int row) {
			Node node = getNode(row);

			if (node != null) {
				getEditorModel().removeNode(node);
				im_children.remove(row);
				fireTableRowsDeleted(row, row);
			}
		}
	}

	/**
	 * Returns null when no tags exist, when the dialog is cancelled, or when the combo box has no
	 * selection.
	 */
	private String chooseTag() {
		String[] tags = getPossibleChildren();

		if (tags.length == 0) {
			milmsgbox dlg = new milmsgbox("No Tags Available");
			dlg.addMessage(milstring.getInstance().getString("No tags available."));
			dlg.showDialog(this);
			return null;
		}

		JComboBox list = new SierraJComboBox(tags);
		milmsgbox dlg = new milmsgbox("Choose Tag", milmsgbox.PLAIN_DIALOG);

		dlg.addMessage(milstring.getInstance().getString("Choose tag to insert:"));
		dlg.addObjElement(list);
		dlg.setInitFocusElement(list);

		dlg.setDefaultButton(dlg.addOptButton("&OK"));
		dlg.addOptButton("&Cancel");

		Integer response = (Integer) dlg.showDialog(this);

		// Response 0 is the first option button added, OK.
		if (response.intValue() == 0) {
			Object value = list.getSelectedItem();
			if (value != null)
				return value.toString();
		}

		return null;
	}

	public class InsertAction extends AbstractAction {
		public InsertAction() {
			super("Insert");
		}

		/**
		 * Computed from isEditable() on each query rather than stored.
		 */
		public boolean isEnabled() {
			return isEditable();
		}

		public void actionPerformed(ActionEvent e) {
			int row = m_table.getSelectedRow();
			String tag = chooseTag();

			// With no selected row, Insert behaves like Append.
			if (tag != null) {
				if (row > -1)
					m_listModel.insertNode(row, tag);
				else
					m_listModel.appendNode(tag);
			}
		}
	}

	public class AppendAction extends AbstractAction {
		public AppendAction() {
			super("Append");
		}

		public boolean isEnabled() {
			return isEditable();
		}

		public void actionPerformed(ActionEvent e) {
			String tag = chooseTag();

			if (tag != null)
				m_listModel.appendNode(tag);
		}
	}

	public class RemoveAction extends AbstractAction {
		public RemoveAction() {
			super("Remove");
		}

		public boolean isEnabled() {
			return isEditable();
		}

		public void actionPerformed(ActionEvent e) {
			// With no selection the row is -1, which removeNode ignores.
			m_listModel.removeNode(m_table.getSelectedRow());
		}
	}

	public class TableMouseHandler extends MouseAdapter {
	
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() >= 2) {
				Node node = m_listModel.getNode(m_table.getSelectedRow());

				// no node for the selected row -- ignore the click
				if (node == null)
					return;
				
				// Only element rows open a child editor; double-clicks on text or other node rows
				// do nothing.
				if (node.getNodeType() == Node.ELEMENT_NODE)
					editChild((Element) node);
			}
		}
	}
}
