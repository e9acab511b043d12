package com.taltalix;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/** Represents a column */
public class genrecnode {

	/** True if this node is a leaf (i.e. string) */
	private boolean m_bIsLeafString = false;

	/** Contents of leaf nodes */
	private String m_sLeaf = null;

	/** Creating From GenrecString this marks the string we used for Comparison */
	private String m_sOldLeaf = null;

	/** For nodes with this string as the leaf, this vector contains the rules (defx) */
	private Vector m_vGenrecRules = null;
	
	/**
	 * Each of the rows at the next level of the tree.  A vector of genrec
	 * rows
	 */
	private Vector m_vGenrecRows = null;
	
	private Hashtable m_hInternationalStringTable = new Hashtable();

	private Vector m_vTokenizedVector = new Vector();

	private String m_sNodeDelimiter = null;

	private genrecrule m_gRule = null;

	private static final boolean DEBUG = false;

	private void p(String out) {
		if (DEBUG) {
			System.out.println("genrecnode :" + out);		
		}
	}
	
	public genrecnode() {
	}

	/**
	 * Copies the leaf flag, leaf text and translation table, and deep-copies the child rows. The
	 * old leaf, tokenized vector, delimiter and rule are not copied and keep their defaults.
	 */
	public genrecnode deepClone() {
		genrecnode node = new genrecnode();
		node.setLeaf(this.getLeaf());
		node.setLeafString(this.getLeafString());
		// Hashtable.clone is shallow: the clone gets its own table, but the translation strings
		// are shared.
		node.setInternationalStringTable((Hashtable)this.getInternationalStringTable().clone());
		// The rules vector is shared, not copied, so addGenrecrule on either node changes both
		// once the vector exists.
		node.setGenrecRules(this.getGenrecRules());
		if (m_vGenrecRows == null) {
			node.setGenrecRows(null);
		} else {
			node.setGenrecRows(new Vector());
			for (int i = 0; i < m_vGenrecRows.size(); i++) {
				genrecrow row = ((genrecrow)this.getGenrecRows().elementAt(i)).deepClone();
				node.getGenrecRows().addElement(row);
			}
		}
		return node;
	}
	public void setInternationalStringTable(Hashtable h) {
		m_hInternationalStringTable = h;
	}

	public void setTokenizedVector(Vector v) {
		m_vTokenizedVector = v;
	}

	public void setLeaf(boolean val) {
		m_bIsLeafString = val;
	}
	
	public void setRule(genrecrule gr) {
		m_gRule = gr;
	}
	
	public genrecrule getRule() {
		return m_gRule;
	}

	public void setLeafString(String val) {
		m_sLeaf = val;
	}
	
	public boolean setLeafString(String val, genrecrule rule, Component c) {
					int cDataType = rule.getDataType();

					switch(cDataType) {
						case 'C':
							// A 'C' entry longer than one character is rejected here and never
							// reaches the length check.
							if (val.length() > 1){
								reportError(c,"Must Enter Exactly one character");
								break;
							}
							// An empty 'C' entry is stored as a single space.
							if (val.equals("")) {
								setLeafString(" ");
								return true;
							}
							// a single character goes on to the length check

						case 'T':
							// A byte size of -1 means no limit. Otherwise the length must be
							// strictly less: a byte size of 10 accepts at most 9 characters.
							if (rule.getByteSize() != -1 && 
								val.length() >= rule.getByteSize()) {
									reportError(c,"Length must be less than " + rule.getByteSize());
							} else {
									setLeafString(val);
									return true;
								}
							break;

						// 'L' falls through and is handled exactly like 'I'.
						case 'L': 

						case 'I': try {
								int nVal = Integer.parseInt(val);
								// Negative numbers are rejected without a message.
								if (nVal < 0) 
									break;

								// Stores the parsed value, so "007" is kept as "7".
								setLeafString(String.valueOf(nVal));
								return true;
						  } catch (Exception e) {
								reportError(c, "Must Enter a Number");
						  }
							break;
					} // end switch

					return false;
	}
	
	public void setOldLeafString(String val) {
		m_sOldLeaf = val;
	}
	
	public void setGenrecRules(Vector rules) {
		m_vGenrecRules = rules;
	}

	/** Leaf counter; not used at present. */
	static int count = 0;
	public void setGenrecRows(Vector rows) {
		m_vGenrecRows = rows;
	}
	
	protected void reportError(Component parent, String sMessage) {
	    milmsgbox msgbox = new milmsgbox(milmsgbox.WARNING_DIALOG);
	    msgbox.addMessage(sMessage);
	    msgbox.showDialog(parent);
	}
		
	public Hashtable getInternationalStringTable() {
		return m_hInternationalStringTable;
	}

	public Vector getTokenizedVector() {
		return m_vTokenizedVector;	
	}	

	public boolean getLeaf() {
		return m_bIsLeafString;
	}
	
	public String getLeafString() {
		return m_sLeaf;
	}
	
	public String getOldLeafString() {
		return m_sOldLeaf;
	}
	
	public Vector getGenrecRules() {
		return m_vGenrecRules;
	}

	public Vector getGenrecRows() {
		return m_vGenrecRows;
	}

	/**
	 * Runs the action on each row at the next level, with the row's index.
	 */
	public void forEachRow(BiConsumer<Integer, genrecrow> action) {
		if (m_vGenrecRows == null)
			return;
		for (int i = 0; i < m_vGenrecRows.size(); i++)
			action.accept(Integer.valueOf(i), (genrecrow) m_vGenrecRows.get(i));
	}

	/**
	 * The rows at the next level; none for a leaf.
	 */
	public Stream<genrecrow> rows() {
		if (m_vGenrecRows == null)
			return Stream.empty();
		return m_vGenrecRows.stream().map(row -> (genrecrow) row);
	}

	/**
	 * The string of a leaf node; empty for any other node.
	 */
	public Optional<String> ifLeafString() {
		return m_bIsLeafString ? Optional.ofNullable(m_sLeaf) : Optional.empty();
	}

	/**
	 * A null rule is ignored, and the rules vector is created on first use.
	 */
	public void addGenrecrule(genrecrule rule) {
		if (rule != null) {
			if (m_vGenrecRules == null)
				m_vGenrecRules = new Vector();
			m_vGenrecRules.addElement(rule);
		}
	}

}
