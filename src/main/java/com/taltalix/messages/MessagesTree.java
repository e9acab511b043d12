package com.taltalix.messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**A {@link javax.swing.JTree} that notifies registered ActionListeners
when Enter is pressed on a node.
 */

class MessagesTree extends javax.swing.JTree
{
    /**
    Instantiates a new tree for editing message files.  We do
    everything that the superclass does, but in addition we:
    <ol><li>Prevent the root node from appearing</li>
    <li>Assign a new renderer to improve displays</li>
    <li>Add an Enter listener that fires an action event</li></ol>
     */
    MessagesTree(TreeModel model)
    {
        super(model);

        // Prevent the root node from appearing
        setRootVisible(false);
        // With the root hidden, handles keep the top-level nodes expandable.
        setShowsRootHandles(true);

        // Assign a new renderer to improve displays.
        setCellRenderer(new MessagesRenderer());

        // Create a Enter listener.
        InputMap inputMap = getInputMap();
        if (inputMap != null)
        {
            Action action =
                new AbstractAction()
                    { public void actionPerformed(ActionEvent e) { fireActionPerformed(); } };

            // getInputMap() is the map used while the tree has focus, so Enter fires the action
            // only then. MessagesEditor receives it as an action event and refreshes the view.
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "processNode");

            // This Process Node command is mapped to the enter key for each element in
            //  the tree.  By first defining the action above then adding these keyboard
            //  mappings we enable a command to conducted whenever Enter is pushed on any
            //  Node in this tree.
            ActionMap actionMap = getActionMap();
            if (actionMap != null)
                actionMap.put("processNode", action);
        }
    }

    public String convertValueToText(
        Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // DefaultTreeCellRenderer takes each node's text from this method, so element nodes show
        // their toDisplay text.
        if (value instanceof MessagesTreeModel.ElementNode)
            return ((MessagesTreeModel.ElementNode)value).toDisplay();
        else
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }

    public void addActionListener(ActionListener l)
    {
        // Listeners live in JTree's listenerList keyed by class. The class object, equal to
        // ActionListener.class, is looked up once and then cached.
        listenerList.add(actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass, l);
    }

    protected void fireActionPerformed()
    {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        // The list holds alternating class and listener entries, so stepping back by two notifies
        // the newest listener first. One event is built lazily and shared by all listeners.
        for (int i = listeners.length-2; i >= 0; i -= 2)
        {
            if (listeners[i] == (actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass))
            {
                if (e == null)
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    static java.lang.Class actionListenerClass;

    static Class loadClass(String x0) { try { return Class.forName(x0); } catch (ClassNotFoundException x1) { throw new NoClassDefFoundError(x1.getMessage()); } }

    // ========================================================================
    // Inner classes
    // ========================================================================

    /**
    The renderer that describes messages bundle elements.  The way items
    are displayed is specified by the corresponding node's {@link
    MessagesTreeModel.ElementNode#toDisplay}.  All other presentation
    characteristics are inherited from the superclass, except that no
    icons are shown.
     */
    private static class MessagesRenderer extends DefaultTreeCellRenderer
    {
        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
        {
            // Icons are cleared on every call, so no node shows an icon whatever its state.
            setLeafIcon(null);
            setOpenIcon(null);
            setClosedIcon(null);

            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
    }
}
