package com.taltalix.symposia.vocab;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeModel over a Vocabulary. Each node loads its children lazily from the vocabulary.
 */
class VocabTreeModel
implements TreeModel
{
	// Private properties
	private TermNode m_root;
	private EventListenerList m_listenerList;

	VocabTreeModel(Vocabulary vocabulary)
	{
		m_root = new TermNode(null, vocabulary.createRootTerm());
		m_listenerList = new EventListenerList();
	}
	// TreeModel interface

	public Object	getRoot		()												{ return m_root; }
	/**
	 * Every node handled here must be a TreeNode, or the cast fails.
	 */
	public Object	getChild	(Object parent, int index)						{ return ((TreeNode)parent).getChildAt(index); }
	public int		getChildCount(Object parent)								{ return ((TreeNode)parent).getChildCount(); }
	public int		getIndexOfChild(Object parent, Object child)
	{
		// Null arguments give -1, as TreeModel requires.
		return ((parent == null) || (child == null)) ? -1 : ((TreeNode)parent).getIndex((TreeNode)child);
	}
	public boolean	isLeaf(Object node)											{ return ((TreeNode)node).isLeaf(); }
	
	// Nodes are not edited in place, so there is nothing to do here.
	public void		valueForPathChanged(TreePath path, Object newValue)			{}
	
	public void		addTreeModelListener(TreeModelListener l)
	{
		m_listenerList.add((treeModelListenerClass == null)
			? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass,
			l);
	}
	public void		removeTreeModelListener(TreeModelListener l)
	{
		m_listenerList.remove((treeModelListenerClass == null)
			? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass,
			l);
	}
	public TreeNode[]	getPathToRoot(TreeNode node) { return getPathToRoot(node, 0); }

	// Protected methods

	protected TreeNode[] getPathToRoot(TreeNode node, int depth)
	{
		TreeNode[] nodes;

		if (node == null)
		{
			// A null node passed in directly yields null rather than an empty array.
			if (depth == 0) return null;
			nodes = new TreeNode[depth];
		}
		else
		{
			depth++;
			if (node == m_root)
			{
				nodes = new TreeNode[depth];
			}
			else
			{
				nodes = getPathToRoot(node.getParent(), depth);
			}
			nodes[nodes.length - depth] = node;
		}
		return nodes;
	}

	
	/** Notifies all listeners that have registered interest for
	  * notification on this event type.  The event instance 
	  * is lazily created using the parameters passed into 
	  * the fire method.
	  * @see EventListenerList
	  */
	protected void fireTreeNodesInserted(Object source, Object[] path, int[] indexes, Object[] children)
	{
		Object[] listeners = m_listenerList.getListenerList();
		TreeModelEvent e = null;
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == ((treeModelListenerClass == null)
				? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass))
			{
				// One event instance is shared by all listeners and created only if at least one
				// exists.
				if (e == null) e = new TreeModelEvent(source, path, indexes, children);
				((TreeModelListener)listeners[i+1]).treeNodesInserted(e);
			}
		}
	}

	/** Notifies all listeners that have registered interest for
	  * notification on this event type.  The event instance 
	  * is lazily created using the parameters passed into 
	  * the fire method.
	  * @see EventListenerList
	  */
	protected void fireTreeStructureChanged(Object source, Object[] path)
	{
		Object[] listeners = m_listenerList.getListenerList();
		TreeModelEvent e = null;
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == ((treeModelListenerClass == null)
				? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass))
			{
				if (e == null) e = new TreeModelEvent(source, path, null, null);
				((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
			}
		}
	}
	
	// Package methods

	void reloadPath(TreePath path)
	{
		if (path != null)
		{
			Object node = path.getLastPathComponent();
			if (node instanceof TermNode)
			{
				TermNode termNode = ((TermNode)node);
				termNode.reload();
				// A structure change from this node makes views drop the state they hold for its
				// old descendants.
				fireTreeStructureChanged(this, getPathToRoot(termNode));
			}
		}
	}

	void appendTerm(TermNode parentNode, String code, String name, String desc)
	throws Vocabulary.Exception
	{
		TermNode termNode = parentNode.addTerm(code, name, desc);
		if (termNode != null)
		{
			int index = getIndexOfChild(parentNode, termNode);
			// An index of -1 means the parent does not hold the node, so nothing is announced.
			if (index < 0) return;
			fireTreeNodesInserted(this, getPathToRoot(parentNode),
				new int[]{index},
				new Object[]{termNode});
		}
	}

	TreePath findPathByTermName(String name)
	throws Vocabulary.Exception
	{
		// Get the vocabulary and find that path
		TermNode root = (TermNode)getRoot();
		Vocabulary vocabulary = root.getVocabulary();

		// Find the term IDs along the path
		int[] termIDs = vocabulary.findTermPathByName(name);
		// The path always starts at the root. The first ID is looked up among the root's children,
		// and an empty ID array yields a path holding just the root.
		Vector nodes = new Vector(termIDs.length+1);
		nodes.add(root);
		TermNode curNode = root;
		TermNode child;

		for (int i = 0; i < termIDs.length; i++)
		{
			child = curNode.findChildByID(termIDs[i]);
			// Each step loads that node's children if needed. A missing ID aborts the whole
			// lookup.
			if (child == null)
				throw new Vocabulary.Exception("Couldn't find child "+termIDs[i]+" in "+curNode.getID());
			nodes.add(child);
			curNode = child;
		}
		Object[] values = new Object[nodes.size()];
		nodes.copyInto(values);
		return new TreePath(values);
	}

	// Cached listener class
	static Class treeModelListenerClass;

	// Utility methods
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

// Nested classes
//------------------------------------------------------------------------------------------------

	// A class to contain the term and related methods
	static class TermNode
	implements TreeNode, VocabTerm
	{
		// Private properties
		private TermNode im_parent;
		private VocabTerm im_term;
		private Vector im_children;

		/**
		 * Wraps a VocabTerm and delegates the term accessors to it. A null parent marks the root.
		 */
		private TermNode(TermNode parent, VocabTerm term)
		{
			im_parent = parent;
			im_term = term;
		}

		// VocabTerm interface

		private	VocabTerm	getTerm			()	{ return im_term; }
		public	int			getID			()	{ return getTerm().getID(); }
		public	String		getCode			()	{ return getTerm().getCode(); }
		public	String		getName			()	{ return getTerm().getName(); }
		public	String		getDesc			()	{ return getTerm().getDesc(); }
		public	Vocabulary	getVocabulary	()	{ return getTerm().getVocabulary(); }

		// Local methods
		
		public String getDisplay()									{ return getName(); }

		private TermNode addTerm(String code, String name, String desc)
		throws Vocabulary.Exception
		{
			TermNode termNode = null;
			// The children are loaded before the term is added, or they would hold it twice.
			Vector children = getChildren();
			VocabTerm newTerm = getVocabulary().addTerm(getTerm(), code, name, desc);
			if (newTerm != null)
			{
				// Create a new node
				termNode = new TermNode(this, newTerm);
				// Save the new node
				children.add(termNode);
			}
			return termNode;
		}

		
		// TreeNode interface

		public Enumeration			children			()							{ return getChildren().elements(); }
		public boolean				getAllowsChildren	()							{ return true; }
		public TreeNode				getChildAt			(int index)					{ return (TreeNode)getChildren().get(index); }
		public int					getChildCount		()							{ return getChildren().size(); }
		/**
		 * Matches by identity, not equals.
		 */
		public int					getIndex			(TreeNode node)
		{
			List children = getChildren();
			int cnt = children.size();
			for (int i = 0; i < cnt; i++)
				if (children.get(i) == node) return i;
			return -1;
		}
		public TreeNode				getParent			()							{ return im_parent; }
		/**
		 * No node reports itself a leaf, so every node gets an expander until its children are
		 * loaded on demand.
		 */
		public boolean				isLeaf				()	{ return false; }

		// Internal private methods

		private Vector getChildren()
		{
			// Loaded on first access and cached until reload clears it. A failed load is not
			// cached, so the next access tries again.
			if (im_children != null) return im_children;
			Vector v = loadChildren();
			if (v == null) return new Vector();
			im_children = v;
			return im_children;
		}
		private synchronized Vector loadChildren()
		{
			Vector v = new Vector();
			try
			{
				// Get the sub-terms for this node
				List subterms = getVocabulary().findSubterms(getTerm());

				// Load those into our vector as sub-terms
				for (int i = 0, cnt = subterms.size(); i < cnt; i++)
				{
					v.add(new TermNode(this, (VocabTerm)subterms.get(i)));
				}
			}
			catch (Vocabulary.Exception e)
			{
				// A failed lookup is printed and reported as null, so it is not cached.
				System.out.println("Couldn't find children for "+getID());
				System.out.println(e);
				return null;
			}
			return v;
		}
		private void reload()
		{
			// The cache is cleared and the children are loaded immediately, so they are current
			// before listeners are notified.
			im_children = null;
			getChildren();
		}

		private TermNode findChildByID(int childID)
		{
			// Get the children
			Vector children = getChildren();
			TermNode termNode;

			for (int i = 0, cnt = children.size(); i < cnt; i++)
			{
				termNode = (TermNode)children.get(i);
				if (termNode.getID() == childID) return termNode;
			}
			return null;
		}
	}
}
