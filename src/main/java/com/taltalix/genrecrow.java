package com.taltalix;

import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Stream;

/**
 * Represents a row of nodes
 */
public class genrecrow {
	private static final boolean DEBUG = true;
	/**
	 * A data line exactly equal to this marks a deleted row while parsing.
	 */
	static final String DELETED_ROW = "xxxxxxxxxx";
	private Vector m_nodes;
	private boolean m_bNewRow;
	private boolean m_bDeleted; // Mark as deleted for purposes of saving out to genrec
	private boolean m_bEditable = true;
	
	// Editable: marks whether the entire row is editable.
	public void setEditable(boolean b) {
		m_bEditable = b;
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	/**
	 * The number of nodes in this row
	 */
	public int getNodeCount () {
		return (m_nodes != null ? m_nodes.size() : 0);
	}

	/**
	 * Returns node at the index, or null if the index is out of range.
	 */ 
	public genrecnode getGenrecnode(int index) {
		// Side effect: after any call, getGenrecnodes no longer returns null.
		if (m_nodes == null) {
			m_nodes = new Vector();
		}
		
		genrecnode node = null;
		if (index >= 0 && index < m_nodes.size()) {	
			node = (genrecnode)m_nodes.get(index);
		}

		return node;
	}
	
	/**
	 * The node at the index; empty when the index is out of range.
	 */
	public Optional<genrecnode> nodeAt(int index) {
		return Optional.ofNullable(getGenrecnode(index));
	}

	/**
	 * The nodes of this row, in order.
	 */
	public Stream<genrecnode> nodes() {
		if (m_nodes == null)
			return Stream.empty();
		return m_nodes.stream().map(node -> (genrecnode) node);
	}

	/**
	 * Adds a genrecnode to this row
	 * m_nodes will not be null
	 */ 
	public void addGenrecnode(genrecnode node) {
		if (node != null) {
			if (m_nodes == null) {
				m_nodes = new Vector();
			}
			m_nodes.add(node);
		}
	}

	/**
	 * Get the nodes
	 * This may return null if no nodes were set
	 */
	public Vector getGenrecnodes() {
		return m_nodes;
	}

	/**
	 * Set nodes into the row
	 */
	public void setGenrecnodes(Vector nodes) {
		// A null argument keeps the existing nodes.
		if (nodes != null) {
			m_nodes = nodes;
		} else {
			p("Warning: genrecrow.setGenrecnodes(null) called!");
		}
	}
	
	/** Mark a row as newly added (new or added by copying) since load.
	 * Values are: true/false.
	 */
	public void setNewRow(boolean b) {
		m_bNewRow = b;
	}

	/** Is this a new row (new or added by copying) since load? */
	public boolean isNewRow() {
		return m_bNewRow;
	}
	
	// Set that the row has been deleted
	public void delete() {
		m_bDeleted = true;
	}
	
	/**
	 * Undeletes this row and marks it new. Its nodes are replaced with deep clones of the given
	 * row's nodes, or set to null when that row has none. The editable flag is left as it was.
	 */
	public void resurrect(genrecrow row) {
		m_bDeleted = false;
		setNewRow(true);
		List nodes = row.getGenrecnodes();
		if (nodes != null){
			m_nodes = new Vector(nodes.size());
			int cnt = nodes.size();
			for (int i = 0; i < cnt; i++){
				m_nodes.add(((genrecnode)nodes.get(i)).deepClone());
			}
		}else
			m_nodes = null;
	}


	public boolean isDeleted() {
		return m_bDeleted;
	}	

	/**
	 * Only the new-row flag and the nodes are copied. The clone starts not deleted and editable.
	 */
	public genrecrow deepClone() {
		genrecrow row = new genrecrow();
		row.setNewRow(this.isNewRow());
		Vector nodes = this.getGenrecnodes();
		if (nodes != null){
			Vector v = new Vector();
			int cnt = nodes.size();
			for (int i = 0; i < cnt; i++){
				v.add(((genrecnode)nodes.get(i)).deepClone());
			}
			row.setGenrecnodes(v);
		}
		return row;
	}

	private void p(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}
} // end genrecrow
