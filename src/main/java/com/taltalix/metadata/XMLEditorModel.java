package com.taltalix.metadata;

import com.taltalix.security.authfunc;
import com.taltalix.user;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The model of an XML (metadata) document being edited. It is the tree model of the document's
 * DOM nodes, and all edits go through it: each one is reported to the tree model listeners and,
 * as a change of the document, to the change listeners. Selecting a node asks the listeners
 * (the views of the model) to show it. The editable state follows the record's lock and the
 * user's permission.
 */
public abstract class XMLEditorModel implements TreeModel
{
	/**
	 * A view of the model that can show a node.
	 */
	public interface Listener extends EventListener
	{
		/**
		 * Shows the node at the end of the path; returns false if the view does not show this
		 * model.
		 */
		boolean selectNode(XMLEditorModel model, TreePath path);
	}

	/**
	 * The model could not be created.
	 */
	public static class CreateException extends Exception
	{
		public CreateException(String message)
		{
			super(message);
		}

		public CreateException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}

	private final XMLEditorKit m_editorKit;
	private final EventListenerList m_listeners = new EventListenerList();
	private final PropertyChangeSupport m_propertySupport = new PropertyChangeSupport(this);
	private final Map m_properties = new HashMap();
	private boolean m_bEditable = false;
	private authfunc m_permission = null;

	protected XMLEditorModel(XMLEditorKit editorKit) throws CreateException
	{
		if (editorKit == null)
			throw new CreateException("No editor kit");
		m_editorKit = editorKit;
	}

	public XMLEditorKit getEditorKit()
	{
		return m_editorKit;
	}

	// content ---------------------------------------------------------------

	/** Returns true if the document is kept on disk rather than as an editable tree. */
	public abstract boolean isLarge();

	/** Writes the document (without XML declaration and document type). */
	public abstract void write(Writer writer) throws IOException;

	/** Returns the document transformed by the given source, or null if no source is given. */
	public abstract Reader applyTransform(Source source) throws TransformerException;

	/** Returns the document's root element, or null if it has no tree in memory. */
	public abstract Object getRoot();

	/**
	 * Writes the document type statement of the editor kit, on a line of its own.
	 */
	public void writeDocumentType(Writer writer) throws IOException
	{
		String sDoctype = m_editorKit.getDocumentType();
		if (sDoctype != null)
		{
			writer.write(sDoctype);
			writer.write('\n');
		}
	}

	/** Returns the node to show first: the editor kit's choice in the document. */
	public Node getInitialNode()
	{
		Object root = getRoot();
		return (root instanceof Node) ? m_editorKit.getInitialNode((Node) root) : null;
	}

	public String[] getPossibleChildren(Element elem)
	{
		return m_editorKit.getPossibleChildren(elem);
	}

	public String[] getPossibleAttrNames(Element elem)
	{
		return m_editorKit.getPossibleAttrNames(elem);
	}

	public XMLElementEditor createEditor(Element elem)
	{
		return m_editorKit.createEditor(elem, this);
	}

	public void putProperty(Object key, Object value)
	{
		m_properties.put(key, value);
	}

	public Object getProperty(Object key)
	{
		return m_properties.get(key);
	}

	// editable state ---------------------------------------------------------

	/** Sets the function a user needs to edit the document; null for none. */
	public void setPermission(authfunc permission)
	{
		m_permission = permission;
	}

	/**
	 * Makes the document editable, if b is true and the user has the permission, or read-only.
	 * Listeners of the "editable" property hear of a change.
	 */
	public void setEditable(boolean b, user u)
	{
		boolean oldValue = m_bEditable;
		m_bEditable = b && isPermitted(u);
		m_propertySupport.firePropertyChange("editable", oldValue, m_bEditable);
	}

	public boolean isEditable()
	{
		return m_bEditable;
	}

	public boolean isEditable(user u)
	{
		return m_bEditable && isPermitted(u);
	}

	private boolean isPermitted(user u)
	{
		return m_permission == null || (u != null && u.hasAuthorization(m_permission));
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		m_propertySupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		m_propertySupport.removePropertyChangeListener(l);
	}

	// editing ----------------------------------------------------------------

	public void insertNodeBefore(Node before, Node newNode)
	{
		insertNode(before.getParentNode(), newNode, before);
	}

	public void insertNodeAfter(Node after, Node newNode)
	{
		insertNode(after.getParentNode(), newNode, after.getNextSibling());
	}

	public void insertFirstChild(Node parent, Node child)
	{
		insertNode(parent, child, parent.getFirstChild());
	}

	public void insertLastChild(Node parent, Node child)
	{
		insertNode(parent, child, null);
	}

	/**
	 * Inserts a node into parent before the reference node (at the end for null). A node that
	 * sits elsewhere in the tree is moved.
	 */
	private void insertNode(Node parent, Node newNode, Node refNode)
	{
		if (newNode == refNode)
			return;
		if (newNode.getParentNode() != null)
			removeNode(newNode);
		parent.insertBefore(newNode, refNode);
		fireTreeEvent(0, parent, getIndexOfChild(parent, newNode), newNode);
		fireStateChanged();
	}

	public void removeNode(Node node)
	{
		Node parent = node.getParentNode();
		if (parent == null)
			return;
		int index = getIndexOfChild(parent, node);
		parent.removeChild(node);
		fireTreeEvent(1, parent, index, node);
		fireStateChanged();
	}

	/**
	 * The subtree of a node was replaced or rebuilt.
	 */
	public void reloadNode(Node node)
	{
		fireTreeEvent(2, node, -1, null);
		fireStateChanged();
	}

	/**
	 * The content of an element is being changed by its editor.
	 */
	public void elementUpdated(Element elem)
	{
		Node parent = elem.getParentNode();
		if (parent != null)
			fireTreeEvent(3, parent, getIndexOfChild(parent, elem), elem);
		fireStateChanged();
	}

	/**
	 * Asks the views of this model to show the node.
	 */
	public void selectNode(Node node)
	{
		TreePath path = getPath(node);
		if (path == null)
			return;
		Object[] listeners = m_listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).selectNode(this, path);
		}
	}

	/**
	 * The path from the root to a node, or null if the node is not in this model's tree.
	 */
	private TreePath getPath(Node node)
	{
		Object root = getRoot();
		List nodes = new ArrayList();
		for (Node n = node; n != null; n = n.getParentNode())
		{
			nodes.add(0, n);
			if (n == root)
				return new TreePath(nodes.toArray());
		}
		return null;
	}

	public void addXMLEditorListener(Listener l)
	{
		m_listeners.add(Listener.class, l);
	}

	public void removeXMLEditorListener(Listener l)
	{
		m_listeners.remove(Listener.class, l);
	}

	public void addChangeListener(ChangeListener l)
	{
		m_listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		m_listeners.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		Object[] listeners = m_listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
				((ChangeListener) listeners[i + 1]).stateChanged(event);
		}
	}

	/**
	 * kind: 0 inserted, 1 removed, 2 structure changed, 3 changed.
	 */
	private void fireTreeEvent(int kind, Node parent, int index, Node child)
	{
		TreePath path = getPath(parent);
		if (path == null)
			return;
		TreeModelEvent event = (child == null)
			? new TreeModelEvent(this, path)
			: new TreeModelEvent(this, path, new int[] { index }, new Object[] { child });
		Object[] listeners = m_listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] != TreeModelListener.class)
				continue;
			TreeModelListener l = (TreeModelListener) listeners[i + 1];
			switch (kind)
			{
				case 0: l.treeNodesInserted(event); break;
				case 1: l.treeNodesRemoved(event); break;
				case 2: l.treeStructureChanged(event); break;
				default: l.treeNodesChanged(event); break;
			}
		}
	}

	// TreeModel ---------------------------------------------------------------

	public Object getChild(Object parent, int index)
	{
		return ((Node) parent).getChildNodes().item(index);
	}

	public int getChildCount(Object parent)
	{
		return ((Node) parent).getChildNodes().getLength();
	}

	public boolean isLeaf(Object node)
	{
		return !((Node) node).hasChildNodes();
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent == null || child == null)
			return -1;
		int i = 0;
		for (Node n = ((Node) parent).getFirstChild(); n != null; n = n.getNextSibling(), i++)
		{
			if (n == child)
				return i;
		}
		return -1;
	}

	/**
	 * Text nodes edited in the tree take the new value as their data.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		Object last = path.getLastPathComponent();
		if (last instanceof org.w3c.dom.Text && newValue != null)
		{
			((org.w3c.dom.Text) last).setData(newValue.toString());
			Node parent = ((Node) last).getParentNode();
			if (parent != null)
				fireTreeEvent(3, parent, getIndexOfChild(parent, last), (Node) last);
			fireStateChanged();
		}
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		m_listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		m_listeners.remove(TreeModelListener.class, l);
	}
}
