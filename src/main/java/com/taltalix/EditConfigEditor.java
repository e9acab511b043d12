/*
 * Loads RecordEditConfig.xml from the server into an editable XML model and shows it in a modal
 * dialog, with a tree on the left and a form for the selected element on the right. Selecting a
 * tree node moves the form to that element. If the form refuses to stop editing, the old selection
 * is restored. Add and Delete act on the form's current element. Save serializes the model and
 * prints it, and Cancel hides the shared static dialog. m_hDisplay decides which child or
 * attribute labels each tree node.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class EditConfigEditor extends iiipanel
						   implements ActionListener, TreeSelectionListener
{

	private JButton m_saveBtn;
	private JButton m_cancelBtn;
	private JButton m_addBtn;
	private JButton m_deleteBtn;
	/**
	 * Shared by all instances. show assigns it before the dialog opens and the Cancel button hides
	 * it. It is cleared once the modal dialog returns.
	 */
	private static iiidialog m_dialog;
	private XMLEditorModel m_model;
	private FormXMLEditor m_editor;
	private XMLTree m_tree;
	private JScrollPane m_editorScroll;
	/**
	 * Maps a tag name to the child element or attribute whose value is added to that node's label.
	 * For example, "Record" uses RecordType, and an unlisted tag such as "Field" falls back to the
	 * "*" entry, Name.
	 */
	private static HashMap m_hDisplay;

	static
	{
		m_hDisplay = new HashMap();
		m_hDisplay.put("Record", "RecordType");
		m_hDisplay.put("EditConfig", "");
		m_hDisplay.put("*", "Name");
	}

	public EditConfigEditor()
		throws MetaData.ParseException, XMLEditorModel.CreateException
	{
		m_addBtn = computil.getJButton("&Add");
		m_deleteBtn = computil.getJButton("&Delete");

		ApplicationContext con = ApplicationContext.Registry.lookup();
		String file = getFileFromServer(con, "RecordEditConfig.xml");

		XMLEditorKit editorKit = XMLEditorKit.getEditorKitByType("editconfig");
		// A failed fetch returns null, which is replaced by an empty string so the kit still gets
		// a reader.
		m_model = editorKit.createModel(new InputSource(new StringReader(file != null ? file : "")));
		m_model.setEditable(true, user.getCurrentUser());
		m_editor = new FormXMLEditor(null, m_model);
		m_editor.setDisplayMap(m_hDisplay);

		m_tree = new EditConfigXMLTree();
		m_tree.setModel(m_model);
		m_tree.addTreeSelectionListener(this);

		m_addBtn.addActionListener(this);
		m_deleteBtn.addActionListener(this);

		m_saveBtn = computil.getJButton("&Save");
		m_cancelBtn = computil.getJButton("&Cancel");
		m_saveBtn.addActionListener(this);
		m_cancelBtn.addActionListener(this);

		// pack lays out the panel and selects the first row, so the model, editor and tree must
		// already exist.
		pack();
	}

	public void pack()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		JPanel actionPanel = new JPanel();
		actionPanel.add(m_addBtn);
		actionPanel.add(m_deleteBtn);
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(new JScrollPane(m_tree));
		westPanel.add(actionPanel, BorderLayout.SOUTH);
		
		m_editorScroll = new JScrollPane(m_editor);
		iiisplitpane splitPane =
			new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT, true, westPanel, m_editorScroll);
		splitPane.setDividerSize(5);
		splitPane.setDividerLocation(200);
		splitPane.setResizeWeight(0.3);

		add(splitPane);

		JPanel panel = new JPanel();
		panel.add(m_saveBtn);
		panel.add(m_cancelBtn);

		add(panel, BorderLayout.SOUTH);
		
		// Selecting a row fires valueChanged, which revalidates m_editorScroll, so this must come
		// after the scroll pane is created. Because the root is hidden, row 0 is the root's first
		// child.
		m_tree.setSelectionRow(0);

	}

	/**
	 * Returns the element at the end of the selection path. A non-element node, such as a text
	 * node, is walked up to its nearest element ancestor. Returns null when nothing is selected or
	 * no ancestor is an element.
	 */
	private Element getSelectedElement()
	{
		Element elem = null;
		TreePath path = m_tree.getSelectionPath();
		if (path != null)
		{
			Object o = path.getLastPathComponent();
			if (o instanceof Element)
			{
				elem = (Element)o;
			}
			else if (o instanceof Node)
			{
				Node node = (Node)o;
				do
				{
					if (node instanceof Element)
					{
						elem = (Element)node;
						break;
					}
				} while ((node = node.getParentNode()) != null);
			}
		}
		return elem;
	}

	public void actionPerformed(ActionEvent e)
	{
		System.out.println("Setting config");
		Object source = e.getSource();
		if (source.equals(m_saveBtn))
		{
			System.out.println("writing file");
			StringWriter writer = new StringWriter();
			try
			{
				m_model.write(writer);
			}
			catch (IOException ioe)
			{
				System.out.println("failed write");
			}
			System.out.println(writer.toString());
		}
		else if (source.equals(m_cancelBtn))
		{
			m_dialog.hide();
		}
		else if (source.equals(m_addBtn))
		{
			m_editor.newChild();
		}
		else if (source.equals(m_deleteBtn))
		{
			m_editor.delete();
		}
	}

	/**
	 * If the newly selected element is already in the form, nothing happens. If stopEditing fails,
	 * the old path is re-selected, which calls this method again; that call returns early because
	 * the element is unchanged. A cleared selection passes null to setElement.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		Element elem = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null)
		{
			elem = getSelectedElement();
		}
		if (elem == m_editor.getElement())
			return;
		if (!m_editor.stopEditing())
		{
			Object source = e.getSource();
			if (source instanceof JTree)
			{
				TreePath oldPath = e.getOldLeadSelectionPath();
				((JTree)source).setSelectionPath(oldPath);
			}
			return;
		}
		m_editor.setElement(elem, m_model);
		m_editorScroll.revalidate();
	}

	/**
	 * Shows a fresh editor in a modal 650x500 dialog. Once show returns, the dialog is disposed
	 * and the static reference is cleared. If loading fails, the exception is printed and no
	 * dialog appears.
	 */
	public static void show(Component parent)
	{
		try
		{
			EditConfigEditor editor = new EditConfigEditor();
			m_dialog = iiidialog.createDialog( editor, parent, "Edit Record Config", true);

			m_dialog.setSize(new Dimension(650, 500));
			m_dialog.show();

			m_dialog.dispose();
			m_dialog = null;
		}
		catch (MetaData.ParseException pe)
		{
			System.out.println("parse exception " + pe);
		}
		catch (XMLEditorModel.CreateException ce)
		{
			System.out.println("create exception " + ce);
		}
	}

	/**
	 * Sends a "get_file" request for the file in "datadir". The open_status and end_status lists
	 * hold "ok" or a failure status first, then an optional message. Returns the "textfile"
	 * strings joined with no separator added. Returns null if open_status is missing or either
	 * status is not "ok".
	 */
	private String getFileFromServer(ApplicationContext con, String filename)
	{
		Request req = new Request("get_file");
		req.put("server_filename", filename);
		req.put("server_dirname", "datadir");			

		Response response = con.sendRequest(req);
		List status = (List)response.get("open_status");

		if (status == null)
			return null;

		String status_string = null;
		if (status.size() > 0)
			status_string = (String)status.get(0);
		
		if (status_string == null || !status_string.equals("ok"))
		{
			String message = null;
			if (status.size() > 1)
				message = (String)status.get(1);
			System.out.println("open failed for " + filename + ": " + message);
			return null;
		}

		List file = (List)response.get("textfile");

		status = (List)response.get("end_status");
		if (status.size() > 0)
			status_string = (String)status.get(0);

		if (status_string == null || !status_string.equals("ok"))
		{
			String message = null;
			if (status.size() > 1)
				message = (String)status.get(1);
			return null;			
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < file.size(); i++)
		{
			sb.append((String)file.get(i));
		}
		return sb.toString();
	}

	/**
	 * Tree that hides its root and labels each node using m_hDisplay.
	 */
	public static class EditConfigXMLTree extends XMLTree
	{
		public boolean isRootVisible()
		{
			return false;
		}

		public String getDisplay(String sName)
		{
			String sDisplay = (String)m_hDisplay.get(sName);
			if (sDisplay == null)
				sDisplay = (String)m_hDisplay.get("*");
			return sDisplay;
		}

		/**
		 * An element is shown as its tag name plus "(text)" from the child chosen by getDisplay.
		 * If there is no such child, it uses "(value)" from the attribute of that name, when
		 * non-empty. For example, <Record RecordType="bib"/> shows as "Record(bib)". Text nodes
		 * show their data, and any other node shows "".
		 */
		public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			if (value instanceof Node)
			{
				Node node = (Node)value;
				switch (node.getNodeType())
				{
					case Node.ELEMENT_NODE:
						Element elem = (Element)node;
						String sValue;
						sValue = elem.getTagName();
						String sDisplay = getDisplay(sValue);

						Element nameElement = FormXMLEditor.getNameElement(node, sDisplay, true);
						if (nameElement == null)
						{
							String sAttrib = elem.getAttribute(sDisplay);
							if (!sAttrib.equals(""))
							{
								sValue += "(" + sAttrib + ")";
							}
						}

						Text nameText = FormXMLEditor.getTextNode(nameElement);

						if (nameText != null)
						{
							sValue += "(" + nameText.getNodeValue() + ")";
						}
						return sValue;

					case Node.TEXT_NODE:
						return ((Text)node).getData();
				}
			}
			return "";
		}
	}
}
