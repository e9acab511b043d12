/*
 * Tree model that adds nothing to the standard default tree model.
 */
package com.taltalix;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class holdingstreemodel extends DefaultTreeModel {
    public holdingstreemodel(TreeNode root) {
	super(root);
    }
};
