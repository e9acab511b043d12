/*
 * Adapts a MessagesDocument's JDOM element hierarchy to the Swing TreeModel interface so a tree
 * view can show it. The root is an ElementNode wrapping the document's app element, and each node
 * builds its child nodes lazily on first request, wrapping only MessagesDocument.Elem children.
 * The TreeModel methods cast their arguments to TreeNode and delegate to that node. Listeners are
 * kept in an EventListenerList and notified through the fire methods, which take paths such as
 * those built by getPathToRoot. Edits passed to valueForPathChanged are ignored.
 */
package com.taltalix.messages;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
The model used by {@link MessagesTree}.

 */

class MessagesTreeModel implements TreeModel
{
    /**
    The root element of the message model tree.
     */
    private ElementNode m_root;

    /**
    The listeners to model changes that may affect the tree being
    observed.
    */
    private EventListenerList m_listenerList;

    /**
    Create a tree model for the explicitly specified messages.

    @param doc
    the document whose elements will be mapped to a tree for presentation
    to a user
     */
    MessagesTreeModel(MessagesDocument doc)
    {
        // The root has no parent, so getPathToRoot stops at it and getParent returns null for it.
        m_root = new ElementNode(null, doc.getAppElement());
        m_listenerList = new EventListenerList();
    }

    // ========================================================================
    // Tree model methods
    // ========================================================================

    public Object getRoot()
    { return m_root; }

    public Object getChild(Object parent, int index)
    { return ((TreeNode)parent).getChildAt(index); }

    public int getChildCount(Object parent)
    { return ((TreeNode)parent).getChildCount(); }

    public int getIndexOfChild(Object parent, Object child)
    {
        // Null arguments give -1, the TreeModel value for "not a child", instead of a
        // ClassCastException or NullPointerException.
        if (parent == null || child == null)
            return -1;

        return ((TreeNode)parent).getIndex((TreeNode)child);
    }

    public boolean isLeaf(Object node)
    { return ((TreeNode)node).isLeaf(); }

    public void valueForPathChanged(TreePath path, Object newValue)
    { }

    // ========================================================================
    // Listeners
    // ========================================================================

    public void addTreeModelListener(TreeModelListener l)
    {
        // The listener class is looked up on first use and cached in the static field, then used
        // as the key that pairs with each listener in the list.
        m_listenerList.add(treeModelListenerClass == null ? (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) : treeModelListenerClass, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        m_listenerList.remove(treeModelListenerClass == null ? (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) : treeModelListenerClass, l);
    }

    // ========================================================================
    // Utility methods
    // ========================================================================

    public TreeNode[] getPathToRoot(TreeNode node)
    { return getPathToRoot(node, 0); }

    /**
     * Recurses up through getParent, counting depth on the way up; the array is allocated once the
     * root is reached and filled on the way back. For a node two levels below the root, the root
     * call allocates length 3 and stores the root at 0, then the parent at 3-2=1 and the node at
     * 3-1=2. If the chain ends at null before reaching m_root, the array starts at the topmost
     * ancestor instead; a null node at depth 0 returns null.
     */
    protected TreeNode[] getPathToRoot(TreeNode node, int depth)
    {
        TreeNode[] nodes;
        if (node == null)
        {
            if (depth == 0)
                nodes = null;
            else
                nodes = new TreeNode[depth];
        }
        else
        {
            ++depth;
            if (node == m_root)
                nodes = new TreeNode[depth];
            else
                nodes = getPathToRoot(node.getParent(), depth);
            nodes[nodes.length - depth] = node;
        }

        return nodes;
    }

    protected void fireTreeNodesInserted(
        Object source, Object[] path, int[] childIndices, Object[] children)
    {
        // The listener array holds class/listener pairs, so the loop steps by two from the end and
        // notifies the most recently added listener first.
        Object[] listeners = m_listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
            if (listeners[i] == (treeModelListenerClass == null ? (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) : treeModelListenerClass))
            {
                // One event is built only when a matching listener exists and is then shared by
                // every listener.
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeNodesInserted(e);
            }
        }
    }

    protected void fireTreeStructureChanged(Object source, Object[] path)
    {
        Object[] listeners = m_listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
            if (listeners[i] == (treeModelListenerClass == null ? (treeModelListenerClass = loadClass("javax.swing.event.TreeModelListener")) : treeModelListenerClass))
            {
                if (e == null)
                    e = new TreeModelEvent(source, path, null, null);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }
        }
    }
    static java.lang.Class treeModelListenerClass;

    /**
     * A failed lookup is rethrown as NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String x0) { try { return Class.forName(x0); } catch (ClassNotFoundException x1) { throw new NoClassDefFoundError(x1.getMessage()); } }

    static class ElementNode implements TreeNode
    {
        protected ElementNode(ElementNode parent, Element elem)
        {
            im_parent = parent;
            im_elem = elem;
        }

        final Element getElement()
        { return im_elem; }


        public String
        toDisplay()
        {
            Element elem = getElement();
            // Recognised elements format themselves; any other element shows as its name in angle
            // brackets.
            if (elem instanceof MessagesDocument.Elem)
                return ((MessagesDocument.Elem)elem).toDisplay();
            else
                return "<" + elem.getName() + ">";
        }

        public Enumeration children()
        {
            return getChildren().elements();
        }

        public boolean getAllowsChildren()
        {
            Element elem = getElement();
            // Leaf status follows from this element-type test alone, so isLeaf needs no child
            // lookup.
            return elem instanceof MessagesDocument.Messages
                || elem instanceof MessagesDocument.App
                || elem instanceof MessagesDocument.Page;
        }

        public TreeNode getChildAt(int index)
        {
            return (TreeNode)getChildren().get(index);
        }

        public int getChildCount()
        {
            return getChildren().size();
        }

        public int getIndex(TreeNode node)
        {
            // Brute force approach
            List children = getChildren();
            int cnt = children.size();
            for (int i = 0; i < cnt; ++i)
            {
                // Matches by identity, which works because getChildren builds the child nodes once
                // and returns the same instances on later calls.
                if (children.get(i) == node)
                    return i;
            }

            return -1;
        }

        public TreeNode getParent()
        {
            return im_parent;
        }

        public boolean isLeaf()
        {
            return !getAllowsChildren();
        }

        private Vector getChildren()
        {
            // Children are built on the first query and cached, so later calls reuse the same
            // vector.
            if (im_children == null)
                im_children = loadChildren();

            return im_children;
        }

        private synchronized Vector loadChildren()
        {
            Vector v = new Vector();
            Element elem = getElement();

            // Process lists, but not message content.
            if (elem instanceof MessagesDocument.Elem
                && !(elem instanceof MessagesDocument.Message))
            {
                List children = elem.getChildren();
                for (Iterator i = children.iterator(); i.hasNext(); )
                {
                    Element child = (Element)i.next();

                    // Ignore unrecognized node types.
                    if (child instanceof MessagesDocument.Elem)
                        v.add(new ElementNode(this, child));
                }
            }

            return v;
        }

        private ElementNode im_parent;

        private Element im_elem;

        private Vector im_children;
    }
}
