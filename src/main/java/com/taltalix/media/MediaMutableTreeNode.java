/*
 * Swing tree node that always reports itself as a branch, even when empty, and returns its
 * children as MutableTreeNode.
 */
package com.taltalix.media;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
* Tree node that never reports itself as a leaf.
**/

class MediaMutableTreeNode extends DefaultMutableTreeNode
{
    MediaMutableTreeNode(Object value)
    {
        super(value);
    }


    public boolean isLeaf()
    {
        return false;
    }


    public MutableTreeNode getChildAt(int index)
    {
        // Before any child is added there is no children vector, so every index fails with this
        // exception.
        if (children == null)
            throw new ArrayIndexOutOfBoundsException("node has no children");
        return (MutableTreeNode) children.elementAt(index);
    }
}
