/*
 * Tree node that builds its children lazily from its user object the first time its child count is
 * asked for. For a holding, the children are the non-MARC fields (type 0 only), then the textuals
 * of the first caption in the list, then the captions of the list the node's type selects. A
 * caption's children are its enumerations. Enumerations, strings and VarFields report as leaves.
 */
package com.taltalix;

import com.taltalix.text.VarField;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class holdingsnode extends DefaultMutableTreeNode {
    milserholding m_Holding = null;
    /**
     * Set once loadChildren has run, so later child counts do not insert the same children again.
     */
    boolean m_bHasLoaded = false;
    int m_nType;

    public holdingsnode(Object o) {
	super(o);
    }

    public holdingsnode(Object o, int nType) {
	super(o);
	m_nType = nType;
    }

    public void setType(int nType) {
	m_nType = nType;
    }

    public boolean isLeaf() {
	Object obj = getUserObject();

	return (obj instanceof holdenum)
	    || (obj instanceof String)
	    || (obj instanceof VarField);
    }

    public int getChildCount() {
	// Loading happens here, so JTree sees the children the first time it asks how many there are.
	if (!m_bHasLoaded)
	    loadChildren();

	return super.getChildCount();
    }

    public void update() {
	Object obj = getUserObject();
	
	if (obj instanceof holdcaption) {
	    holdcaption hld = (holdcaption) obj;

	    hld.update();
	}
    }

    protected void loadChildren() {
	int nInd = 0;
	Object obj = getUserObject();

	if (obj instanceof holdenum) {
	    m_bHasLoaded = true;
	    return;
	}

	if (obj instanceof milserholding) {
	    milserholding mhld = (milserholding) obj;
	    List caps = mhld.m_BBUCaps; // default to issue

	    // Type 1 picks supplement captions and type 2 picks index captions; any other value keeps
	    // issue captions.
	    if (m_nType == 1)
		caps = mhld.m_SuppCaps;

	    if (m_nType == 2)
		caps = mhld.m_IndexCaps;

	    if ( m_nType == 0 ) {
		for (int i = 0; i < mhld.m_NonMarcHFlds.size(); i++) {
		    holdingsnode newNode = new holdingsnode(mhld.m_NonMarcHFlds.get(i), m_nType);
		    insert(newNode, nInd);
		    nInd++;
		}
	    }

	    // Textuals come only from the first caption, so the selected list must hold at least one
	    // caption.
	    Vector vTextuals = ((holdcaption) caps.get(0)).m_Textuals;

	    for(int i=0; i<vTextuals.size(); i++) {
		holdingsnode newNode = new holdingsnode( vTextuals.elementAt(i), m_nType );
		insert( newNode, nInd );
		nInd++;
	    }

	    for (int i = 0; i < caps.size(); i++) {
		holdingsnode newNode = new holdingsnode(caps.get(i), m_nType);
		insert(newNode, nInd);
		nInd++;
	    }
	}

	if (obj instanceof holdcaption) {
	    holdcaption hld = (holdcaption) obj;

	    // Enumerations are inserted at their own list positions, starting from index 0 under the
	    // caption.
	    for (int i = 0; i < hld.m_EnumList.size(); i++) {
		holdingsnode newNode = new holdingsnode(hld.m_EnumList.elementAt(i), m_nType);

		insert(newNode, i);
	    }
	}

	m_bHasLoaded = true;
    }

};
