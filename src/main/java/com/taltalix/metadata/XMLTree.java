/*
 * A JTree over an XMLEditorModel that shows DOM nodes by tag name or text and registers itself as
 * the model's listener, so the model can ask it to select and reveal a node.
 */
package com.taltalix.metadata;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLTree
	extends JTree
	implements XMLEditorModel.Listener
{
	public XMLTree() {
	}

	public XMLTree(XMLEditorModel model) {
		super(model);
	}

	public void setModel(TreeModel newModel) {
		TreeModel oldModel = getModel();
		// Moves the listener registration to the new model so only the current model can drive
		// selection; JTree's constructors also call setModel, so this runs from construction
		// onward.
		if (oldModel instanceof XMLEditorModel) {
			((XMLEditorModel)oldModel).removeXMLEditorListener(this);
		}

		super.setModel(newModel);

		if (newModel instanceof XMLEditorModel) {
			((XMLEditorModel)newModel).addXMLEditorListener(this);
		}
	}

	public String convertValueToText(
							Object value, boolean selected, boolean expanded,
							boolean leaf, int row, boolean hasFocus) {
		if (value instanceof Node) {
			Node node = (Node)value;
			// Elements show their tag, text nodes their data; any other node type, and any value
			// that is not a Node, shows as blank.
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				return ((Element)node).getTagName();
			case Node.TEXT_NODE:
				return ((Text)node).getData();
			}
		}
		return "";
	}

	/**
	  *	Selects the node identified by the specified path and returns true if
	  *	the editor model is correct and false otherwise.
	  */
	public boolean selectNode(XMLEditorModel model, TreePath path) {
		// A request from a model this tree no longer shows is ignored.
		if (model != getModel()) {
			return false;
		}

		setSelectionPath(path);
		scrollPathToVisible(path);
		return true;
	}
}
