/*
 * Base class for nodes of a tree in which each node carries a boolean operator, AND as A or OR as
 * O with OR by default, and a link to its parent node. Subclasses keep their leaf nodes in
 * m_AllLeafs and supply clone. Changing the operator of a leftmost child also changes its
 * parent's, and sibling insertion goes through the parent's child list.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class treenode implements Cloneable {
	// instance vars
	private String m_BooleanOperator;
	private parentnode m_ParentNode;

	// collection
	protected List m_AllLeafs;

	// constant
	public static final String AND = "A";
	public static final String OR = "O";

	public treenode() {
		this(OR);
	}
	
	public treenode(String bop) {
		this(bop, null);
	}
	
	public treenode(String bop, parentnode pn){
		m_BooleanOperator = bop;
		m_ParentNode = pn;
		m_AllLeafs = new ArrayList();
	}

	public void removeFromMyParent(){
		if(!isRoot())
			getParentNode().removeChild(this);
	}
	/**
	 * Recursive: the change climbs while each node is its parent's first child, so setting A on
	 * the first child of a group that is itself a first child changes both ancestors.
	 */
	public void setBooleanOperator(String bop){
		m_BooleanOperator = bop;
		// check if this need to changed to their parent affected, traverse up
		if(isLeftMostChild())
			getParentNode().setBooleanOperator(bop);
	}
	public String getBooleanOperator(){
		return m_BooleanOperator;
	}
	public String getBooleanOperatorDesc(){
		if(m_BooleanOperator.equals(AND))
			return "AND";
		else if (m_BooleanOperator.equals(OR))
			return "OR";
		else
			return "";
	}
	// methods to manipulate the node
	// allow a node to be moved from one tree to another
	// similar to tree model, but allow grouping ability
	public void setParentNode(parentnode pn){
		m_ParentNode = pn;
	}
	public parentnode getParentNode(){
		return m_ParentNode;
	}

	public boolean isLeftMostChild(){
		return (getParentNode() != null) && (getParentNode().indexOfChild(this) == 0);
	}
	public boolean isRightMostChild(){
		if(getParentNode() == null)
			return false;
		
		int numberOfSiblings = getParentNode().numberOfChild() - 1;
		return getParentNode().indexOfChild(this) == numberOfSiblings;
	}
	public boolean isRoot(){
		return getParentNode() == null;
	}
	public int getDepth(){
		int depthCount = 0;
		
		// Counts parent links up to the root, so a root is at depth 0 and its children at 1.
		for(treenode curnode = this; !curnode.isRoot(); curnode = curnode.getParentNode()){
			depthCount++;		// not the most optimum way ..
		}
		
		return depthCount;
	}
	
	public List getLeafNodes(){
		// Read-only view of the live list, so later changes to the leaves show through it.
		return Collections.unmodifiableList(m_AllLeafs);
	}
	public int getLeafCount(){
		return m_AllLeafs.size();
	}
	public int indexOfLeafNode(leafnode leaf){
		return m_AllLeafs.indexOf(leaf);
	}	
	
	/**
	 * Both sibling methods need a parent; addLeftSibling inserts at this node's index, shifting
	 * this node one place right.
	 */
	public void addRightSibling(treenode node){
		int myIndex = getParentNode().indexOfChild(this);
		getParentNode().addChildAt(myIndex+1, node);
	}
	public void addLeftSibling (treenode node){
		int myIndex = getParentNode().indexOfChild(this);
		getParentNode().addChildAt(myIndex, node);
	}
	
	public abstract Object clone();
}
