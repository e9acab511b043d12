/*
 * Shows vocabulary terms in a tree without node icons, labelling each TermNode with its display
 * text. Pressing ENTER fires an ActionEvent to the listeners registered with addActionListener.
 * Collapsing a node asks a VocabTreeModel to reload that node's children. The listener class key
 * is looked up once and cached in a static field.
 */
package com.taltalix.symposia.vocab;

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
import javax.swing.tree.TreePath;

class VocabTree
extends JTree
{
	// Constructors

	VocabTree(TreeModel model)
	{
		super(model);
		setCellRenderer(new VocabRenderer());

		// Add the binding for ENTER:
		InputMap inputMap = getInputMap();
		if (inputMap != null)
		{
			// Forwards the ENTER binding to fireActionPerformed.
			Action action = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					fireActionPerformed();
				}
			};
	
			// Let the tree handle the ENTER keystroke
			inputMap.put(KeyStroke.getKeyStroke("ENTER"), "processNode");
	
			// Add to the action map
			ActionMap actionMap = getActionMap();
			if (actionMap != null)
			{
				actionMap.put("processNode", action);
			}
		}
	}

	// Public overrides

	public String	convertValueToText	(Object value, boolean selected, boolean expanded,
										boolean leaf, int row, boolean hasFocus)
	{
		// TermNode values show their display text, and any other value falls back to the default
		// text.
		if (value instanceof VocabTreeModel.TermNode)
			return ((VocabTreeModel.TermNode)value).getDisplay();
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	// Reload the children of a collapsed node.
	public void	collapsePath	(TreePath path)
	{
		// The node is collapsed first and then reloaded, so the structure-change event arrives for
		// a collapsed node. The reload only happens when the model is a VocabTreeModel.
		super.collapsePath(path);
		TreeModel model = getModel();
		if (model instanceof VocabTreeModel)
			((VocabTreeModel)model).reloadPath(path);
	}

	// Public

	public void addActionListener(ActionListener l)
	{
		// Listeners are stored in the inherited listener list under the ActionListener class key,
		// which is the same key fireActionPerformed matches.
		listenerList.add((actionListenerClass == null)
			? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass,
			l);
	}
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove((actionListenerClass == null)
			? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass,
			l);
	}
	
	// Protected methods
	
	protected void fireActionPerformed()
	{
		Object[] listeners = listenerList.getListenerList();
		// The command string is null, and every listener receives this same event object.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
	
		// Last entry is always the class, so skip it
		for (int i = listeners.length-2; i >= 0; i -= 2)
		{
			// Entries are matched on the identity of the class key, so the most recently added
			// listener is called first.
			if (listeners[i] == ((actionListenerClass == null)
				? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass))
			{
				((ActionListener)listeners[i+1]).actionPerformed(e);
			}
		}
	}

	// Renderer that shows no node icons
	private static class VocabRenderer
	extends DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Icons are cleared on every call, before the default renderer builds the cell.
			setLeafIcon(null);
			setOpenIcon(null);
			setClosedIcon(null);
			return super.getTreeCellRendererComponent(
				tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}

	// Cached listener class
	static Class actionListenerClass;
	
	// Utility methods
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
