/*
 * Panel showing one holding's captions and enumeration ranges as a tree, with buttons to add a
 * caption, add a range or delete the selected node. setHoldings swaps in a new root built for the
 * tab given at construction. That tab number picks issue, supplement or index captions, both when
 * nodes load and when captions are created. Each edit changes the holding objects and the tree
 * model together, so the two stay in step. Selecting a node fires a record event of type 3 that
 * carries the node. pack must be called to lay out the tree and the buttons.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class holdingstreepanel extends iiipanel
                        implements TreeSelectionListener, ActionListener {
    /**
     * Tab number 0, 1 or 2, handed to every node this panel creates as its type.
     */
    int m_nWhichTab;
    JScrollPane  m_ScrollPane;
    JTree        m_Tree;
    holdingstreemodel m_TreeModel;
    JButton      m_AddEnumBtn;
    JButton      m_AddCapBtn;
    JButton      m_DelBtn;
    milserholding  m_Holding;

    public holdingstreepanel(int nTab) {
	m_nWhichTab = nTab;

	// The root is a placeholder caption string until setHoldings supplies a real holding.
	holdingsnode rootNode = new holdingsnode(computil.m_String.getString("Holdings Tree"), m_nWhichTab);

	m_TreeModel = new holdingstreemodel(rootNode);
	m_Tree = new JTree(m_TreeModel);
	m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	m_Tree.addTreeSelectionListener(this);

	m_AddCapBtn = computil.getJButton("Add Patter&n");
	m_AddCapBtn.addActionListener(this);

	m_AddEnumBtn = computil.getJButton("&Add Range");
	m_AddEnumBtn.addActionListener(this);
	

	m_DelBtn = computil.getJButton("De&lete");
	m_DelBtn.addActionListener(this);
    }

    public void setHoldings(milserholding h) {
	m_Holding = h;
	holdingsnode rootNode = new holdingsnode(h, m_nWhichTab);

	m_TreeModel.setRoot(rootNode);
	// Counting down means each expansion only adds rows below row i, so the lower row numbers
	// still to visit stay valid; row 0, the root, is skipped.
	for(int i=m_Tree.getRowCount()-1; i>0; i--)
	    m_Tree.expandRow(i);
    }

    public void setSelectedRow(int i) {
        holdingsnode root = (holdingsnode)m_TreeModel.getRoot();
        // Calling getChildCount also forces the root's children to load before the row is
        // selected.
        if (root.getChildCount() >= i) {
          m_Tree.setSelectionRow(i);
        }
    }


    /**
     * Empty override, so mouse events delivered to the panel itself are not passed on to its mouse
     * listeners.
     */
    protected void processMouseEvent(MouseEvent e) {
    }

    public void updateView() {
	holdingsnode hnode = getSelectedNode();

	if ( hnode != null )
	    m_TreeModel.reload( hnode );
    }


    public holdingsnode getSelectedNode() {
	holdingsnode node = null;
	TreePath selPath = m_Tree.getSelectionPath();

	if (selPath != null)
	    node = (holdingsnode) selPath.getLastPathComponent();

	return node;
    }

    public holdingsnode getNodeForRow(int row) {
	holdingsnode node = null;
	TreePath selPath = m_Tree.getPathForRow(row);

	if (selPath != null)
	    node = (holdingsnode) selPath.getLastPathComponent();

	return node;
    }


    public void pack() {
	iiipanel p;

        m_ScrollPane = new JScrollPane();
	m_ScrollPane.getViewport().add(m_Tree);

	setLayout( new BorderLayout() );
	p = new iiipanel();
	p.add(m_AddCapBtn);
	p.add(m_AddEnumBtn);
	p.add(m_DelBtn);

	add(m_ScrollPane, "Center");
	add(p, "South");
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

	if ( source == m_DelBtn )
	    deleteAction();

	if ( source == m_AddEnumBtn )
	    addEnum();

	if ( source == m_AddCapBtn )
	    addCaption();
    }

    private void addCaption() {
	holdingsnode root = (holdingsnode) m_TreeModel.getRoot();
	holdcaption hcap = null;
	boolean bInsert = true;
	// Only the root's last child is checked; a new caption node is inserted only when that child
	// is a defined caption, so an undefined pattern blocks adding another.
	holdingsnode hnode = (holdingsnode)m_TreeModel.getChild(root, root.getChildCount() - 1);
	Object oCap = hnode.getUserObject();

	bInsert = (oCap instanceof holdcaption) && ((holdcaption)oCap).isDefined();

	// The holding creates the caption for the current tab even when no node ends up inserted.
	if ( m_nWhichTab == 0 )
	    hcap = m_Holding.newIssueCaption();
	else if ( m_nWhichTab == 1 )
	    hcap = m_Holding.newSuppCaption();
	else if ( m_nWhichTab == 2 )
	    hcap = m_Holding.newIndexCaption();
	
	if ( bInsert ) {
	    holdingsnode newNode = new holdingsnode(hcap, m_nWhichTab);
	    m_TreeModel.insertNodeInto( newNode, root, root.getChildCount() );
	}

	((DefaultTreeModel)m_Tree.getModel()).reload();
	m_Tree.setSelectionRow( m_Tree.getRowCount()-1 );
    }

    private void addEnum() {
	holdingsnode hnode = getSelectedNode();

	if ( hnode == null )
	    return;

	holdcaption hcap = null;
	holdingsnode parent = null;
	Object obj = hnode.getUserObject();

	// With a caption selected, the new range goes under it; with a range selected, it goes under
	// that range's caption as a sibling.
	if ( obj instanceof holdcaption ) {
	    hcap = (holdcaption) obj;
	    parent = hnode;
	}
	else if ( obj instanceof holdenum ) {
	    hcap = ((holdenum)obj).m_Caption;
	    parent = (holdingsnode)hnode.getParent();
	}

	// Ranges are added only to defined captions; any other selection does nothing.
	if ( hcap != null && hcap.isDefined() ) {
	    holdenum henum = hcap.addNewEnum();
	    holdingsnode newNode = new holdingsnode( henum, m_nWhichTab );

	    m_TreeModel.insertNodeInto( newNode, parent, parent.getChildCount() );
	    m_Tree.setSelectionPath( new TreePath( m_TreeModel.getPathToRoot( newNode ) ) );
	}
    }

    private void deleteAction() {
	holdingsnode hnode = getSelectedNode();
	// Selected rows are read before the removal, so the row above can be selected afterwards.
	int[] nRows = m_Tree.getSelectionRows();

	if ( hnode != null ) {
	    Object obj = hnode.getUserObject();

	    if ( obj instanceof holdcaption ) {
		holdcaption hcap = (holdcaption) obj;

		// A caption still used by ranges is refused with a message box and stays in place.
		if ( hcap.m_EnumList.size() > 0 ) {
		    milmsgbox mb = new milmsgbox( computil.m_String.getString("Delete Attempt Fail") );

		    mb.addMessage( computil.m_String.getString("Cannot delete selected caption") );
		    mb.addMessage( computil.m_String.getString("Selected caption is used by range statements"));
		    mb.showDialog(this);
		    return;
		}

		// Undefined captions are left in place without a message.
		if ( !hcap.isDefined() )
		    return;

		holdingsnode root = (holdingsnode) m_TreeModel.getRoot();
		// The root's user object is the holding that owns the caption list.
		milserholding mh = (milserholding)root.getUserObject();

		mh.removeCaption( (holdcaption) obj );

		m_TreeModel.removeNodeFromParent( hnode );
		// Moves the selection to the row above the deleted one, unless the deleted node was in row
		// 0.
		if ( nRows[0] > 0 )
		    m_Tree.setSelectionRow( nRows[0] - 1 );
	    }
	    else if (obj instanceof holdenum) {
		holdenum hm = (holdenum) obj;
		holdcaption hcap = hm.m_Caption;

		// The range is removed from its caption by sequence number before its node leaves the
		// tree.
		hcap.removeNthField( hm.getSequenceNum() );

		m_TreeModel.removeNodeFromParent(hnode);
		if (nRows[0] > 0)
		    m_Tree.setSelectionRow(nRows[0] - 1);
	    }
	}
    }

    public void valueChanged(TreeSelectionEvent e) {
	holdingsnode node;

	node = (holdingsnode) m_Tree.getLastSelectedPathComponent();

	if ( node == null )
	    return;

	// The type 3 event passes the selected node to record listeners without a record id.
	fireRecordEvent(new recordevent(this, 3, (RecordID)null, node));
    }

    protected void fireActionEvent(String sAction) {
	ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
	Object[] listeners = listenerList.getListenerList();
	// Swing's listener list stores pairs of class then listener, walked here from last to first.
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ActionListener.class) {
		((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
	    }
	}
    }

    public void addActionListener(ActionListener l) {
	listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
	listenerList.remove(ActionListener.class, l);
    }

};
