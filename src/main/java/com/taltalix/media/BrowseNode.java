/*
 * Tree node that carries a browse panel with its user object and never reports itself as a leaf.
 */
package com.taltalix.media;

import javax.swing.tree.DefaultMutableTreeNode;

class BrowseNode extends DefaultMutableTreeNode
    {

	private final DigiManagerPanel.I_BrowsePanel browsePanel;


	BrowseNode(DigiManagerPanel.I_BrowsePanel browsePanel, Object userObject)
		{
		super(userObject);
		this.browsePanel=browsePanel;
		}

	/**
	 * Returning false lets a tree show this node as expandable before it has any children.
	 */
	public boolean isLeaf()
		{
		return false;
		}
	
    }
