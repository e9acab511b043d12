package com.taltalix;

import com.taltalix.genrec.DSGenrecable;
import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds a tree of genrecnodes, rows, rules, etc. from a defx
 * and string data
 */
public class genrecparser {
	private static final boolean DEBUG = false;

	/**
	 * CTRL_A marks language-tagged translations inside a token. CTRL_B separates entries in a
	 * multi-editor column.
	 */
	private static String CTRL_A = "\001";
	private static String CTRL_B = "\002";

	String m_delimiter = "|";
	Vector m_stringData = null;
	genrecdata m_gd = null;
	private boolean m_reportedIIILANGLIST = false;

	private void p(String out) {
		if (DEBUG) 
			System.out.println("genrecparser :" + out);
	}
	
	// Hide default constructor ...
	genrecparser() {}

	/**
	 * Use this constructor for a menu or column editor
	 */
	genrecparser(Vector rawData, genrecdata data) {
		m_stringData = rawData;
		m_gd = data;
		// A delimiter already held by genrecdata wins. Otherwise the default "|" is written into
		// it, so reading and writing back use the same one.
		if (m_gd.getDelimiter() == null)
			m_gd.setDelimiter(m_delimiter);
		else
			m_delimiter = m_gd.getDelimiter();

		// on a per-parse basis for constant languages across data
		m_reportedIIILANGLIST = false;	
	}

	/**
	* Use this constructor for a data browser
	*/
	genrecparser(DSGenrecable dsg, genrecdata data, int offset) {
		// convert array of strings+linebreaks to vector
		Vector	v			= new Vector();
		String	genrecData	= dsg.toGenrecString(offset);
		// One row per line. String.split drops trailing empty strings, so blank lines at the end
		// produce no rows.
		String	elements[]	= genrecData.split("\n");

		for (int i=0; i<elements.length; i++) 
			v.add(elements[i]);

		// pass on paging information
		if (dsg.isUsingPagingModel()) {
			data.setUsingPagingModel(true);
			// The range is inclusive: offset 100 with page size 50 gives 100 to 149.
			data.setAvailableRange(offset, offset+dsg.getPageSize()-1);
		}
		m_stringData = v;
		m_gd = data;
		if (m_gd.getDelimiter() == null)
			m_gd.setDelimiter(m_delimiter);
		else
			m_delimiter = m_gd.getDelimiter();
	}

	/**
	* Set the genrecdata object
	*/
	public void setGenrecData(genrecdata data) {
		m_gd = data;
	}
	
	/**
	* Set the raw data
	*/
	public void setRawData(Vector data) {
		m_stringData = data;
	}
	
	/**
	* Set the delimiter for reading the data & writing it back
	*/
	public void setDelimiter(String delim) {
		m_delimiter = delim;
	}
	
	/**
	 * Do the parsing of the data
	 */
	public void parse() throws parsefailedexception{
		if (m_delimiter == null || m_delimiter.length() == 0) {
			throw new parsefailedexception("Delimiter not set!");
		}
		
		if (m_gd == null) {
			throw new parsefailedexception("Internal error: null genrecdata");
		}
		genrecnode gn = m_gd.getRootNode();
		Vector rows = gn.getGenrecRows();
		System.out.println("genrec rows size: " + (rows == null ? 0 : rows.size()));
		if (rows == null || rows.size() == 0) {
			throw new parsefailedexception("Error in defxparser: First level of nodes not created");
		}

		genrecrow firstRow = (genrecrow)rows.elementAt(0);
		genrecrow row = firstRow;

		// If already set up, abandon all but the first row or
		// you'll end up with duplicated rows
		if (rows.size() > 1) {
			System.out.println("Restart rows");
			rows = new Vector();
			rows.add(firstRow);
			gn.setGenrecRows(rows);
		}

		Vector theRules = gn.getGenrecRules();
		
		//make sure that we don't assume that there are as many rows as lines
		//in menu-type screens.
		int index = 0;
		// Menu screens are limited to the allowed line count. The loop still stops at the end of
		// the data.
		int size = (m_gd.isMenuType()) ? 
			m_gd.getMaxLineAllowed() : m_stringData.size() ;

		// usetax ugliness 
		if (m_gd.getDefxNameString().equals("usetax")) {
			// Vector.toString gives "[a, b]", which becomes "a| b": the whole data collapses into
			// one line. A space follows each delimiter, and any comma inside the data also becomes
			// a delimiter.
			String stringForm = m_stringData.toString();
			String newString = stringForm.replace(',', '|');
			newString = newString.replace('[', ' ');
			newString = newString.replace(']', ' ');
			newString = newString.trim();
			m_stringData.clear();
			m_stringData.add(newString);
		}
		
		// for each line in m_stringData
		for ( ; index < size && m_stringData.size() > 0 && index < m_stringData.size(); index++) {
			String line = (String)m_stringData.get(index);

			if (row == null) {
				// create a new row based on the first row
				row = firstRow.deepClone();
				rows.add(row);
			}

			// A marker line keeps the row in the tree but flags it deleted, and its data is not
			// parsed.
			if (line.equals(genrecrow.DELETED_ROW)) {
				row.delete();
			} else {
				processColumnData(line, row, theRules);
			}	
			
			row = null;
		} 
	} // end parse method

	/** For each token of data, assigns it to a node and sets that node's
			leaf value as the token */
	public void processColumnData(
		String line,
		genrecrow row,
		Vector rules) throws parsefailedexception{

		// Columns and rules are matched by index, so rules must have at least as many entries as
		// the row has nodes. Each leaf takes one token, and missing tokens get defaults.
		Vector columns = row.getGenrecnodes(); // columns of data
		iiitok st = new iiitok(line, m_delimiter);
		String tok = null;
		String engTok = null;
		int endOfEnglish = 0;
		genrecnode columnNode = null;
		genrecrule rule = null;

		// For each column
		for (int i = 0; i < columns.size(); i++) {
			rule = (genrecrule)rules.elementAt(i);
			columnNode = (genrecnode)columns.elementAt(i);
			columnNode.setRule(rule);
			if (columnNode.getLeaf()) {
				if (st.hasMoreTokens()) {
					tok = st.nextToken();
					
					p(tok);

					// Set term string
					if (rule.shouldInternationalize())
						internationalize(tok, columnNode);
					columnNode.setLeafString(tok);

					// A single rejected value makes the whole row read-only.
					if (!rule.allowRecordEditing(tok))
						row.setEditable(false);
				} else {
					// leaf, no more data
				
					// Set based on 'C,T,I/L' data types
					// 'C' -> ""
					// 'T' -> ""
					// 'I' -> 0
					// 'L' -> 0
					// anything else -> null
					
					if (rule.shouldInternationalize())
						internationalize(null, columnNode);
					int dataType = rule.getDataType();
					if (dataType == 'I')
						columnNode.setLeafString("0");
					else if (dataType == 'L')
						columnNode.setLeafString("0");
					else if (dataType == 'C')
						columnNode.setLeafString("");
					else if (dataType == 'T')
						columnNode.setLeafString("");
					else
						columnNode.setLeafString(null);

					if (!rule.allowRecordEditing(null))
						row.setEditable(false);
				}
			} else {
				// Set up the table for putting a new value in the leaf
				// if not already there
				Vector nodeRows;	// The set of rows under this column node
								
				// create a new node for the set of rows under this column				
				nodeRows = new Vector();
				// Child rows are always rebuilt, which discards any rows cloned from the first
				// row.
				columnNode.setGenrecRows(nodeRows);

				/* We are not a leaf, there is more data probably */
				if (st.hasMoreTokens()) {
					tok = st.nextToken();
					/* inner column */
					if (rule.isMultiEditorType() == false) {
						// This loop consumes every remaining token, one child row each, so columns
						// after this one get no tokens and fall back to defaults.
						do {
							/* Non-Multi (one string) Nodes go here */
							genrecnode newNode = new genrecnode();
							newNode.setLeaf(true);
							genrecrow newRow = new genrecrow();
							newRow.setNewRow(true);
							nodeRows.addElement(newRow);
							newRow.addGenrecnode(newNode);
							processColumnData(tok, newRow, columnNode.getGenrecRules());
						} while (st.hasMoreTokens() && (tok = st.nextToken()) != null);
					} else { /* We have a multi-editor here, more complicated */
						processInnerColumnData(tok, columnNode);
					}
				} else {
					// For columns that have no values on the right
					// we are filling them with 'nulls'
					genrecnode newNode = new genrecnode();
					newNode.setLeaf(true);
					genrecrow newRow = new genrecrow();
					newRow.setNewRow(true);
					nodeRows.addElement(newRow);
					newRow.addGenrecnode(newNode);
					newNode.setLeafString(null);
				}
			}
		} // end going through columns
	} // end processColumnData

	private void internationalize(String s, genrecnode node) {
		// Fills the node's table with one translation per supported language. The leaf string
		// itself keeps the full token, markers included.
		List languages = m_gd.getSupportedLanguages();

		String code = null;
		int beginLangSeparator = 0;
		int endThisLang = 0;
		String translation = null;
		String intermediate = null;
		Hashtable ht = node.getInternationalStringTable();
		for (int i = 0; i < languages.size(); i ++) {

			StringBuffer ctrlA = new StringBuffer(CTRL_A);
			code = ((Language)languages.get(i)).getCode();

			if (code != null && code.length() > 0) {
				if (s == null) {
					// With no token, every language gets an empty translation.
					ht.put(code, "");
				} else {
					ctrlA.append(code);
					
					// find first Ctrl-A + language code for this language string
					beginLangSeparator = s.indexOf(ctrlA.toString());

					if (beginLangSeparator > -1) {
						// Separate the language string
						try {
							// Skips Ctrl-A and the four characters after it, so this only lands on
							// the translation when the code is four characters long. For example,
							// with the code "abcd", Ctrl-A "abcd" "xyz" Ctrl-A gives "xyz".
							intermediate = s.substring(beginLangSeparator+5);
							endThisLang = intermediate.indexOf(CTRL_A);
							if (endThisLang > -1) {
								translation = intermediate.substring(0,endThisLang);
							} else {
								translation = intermediate;
							}
						} catch (java.lang.IndexOutOfBoundsException e) {
							// When the marker is too close to the end, this falls back to the text
							// before the first Ctrl-A. That Ctrl-A is known to exist here.
							translation = s.substring(0, s.indexOf(CTRL_A));
						}
						ht.put(code, translation);
					} else {
						// beginLangSeparator == -1, no match
						if (s.indexOf(CTRL_A) > -1)
							translation = s.substring(0, s.indexOf(CTRL_A));
						else
							translation = s;
						ht.put(code, translation);
					}
				}
			} else {
				// Reported only once per parser, however many nodes or languages lack a code.
				if (! m_reportedIIILANGLIST) {
					m_reportedIIILANGLIST = true;
					System.out.println("$IIILANGLIST does not match list in $IIIDB/data/langmenu.");
				}
			}
		}
	}

	// For inner columns: splits one string into a new row per token.
	private void processInnerColumnData(String line, genrecnode node) {
		// Tokens are taken in groups of rules.size(), and rule i applies to the i-th token of each
		// group. Every token gets its own row holding one leaf node.
		Vector rules = node.getGenrecRules();
		iiitok st = null;
		String tok = null;
		genrecnode newNode;
		genrecnode columnNode = null;
		genrecrule rule = null;

		if (m_gd.getDefxNameString().equals("holdshelfmap")) {
			st = new iiitok(line, ",");
		} else {
			st = new iiitok(line, CTRL_B);
		}
		if (st.hasMoreTokens()) {
			
			do {
					for (int i = 0; i < rules.size(); i++) {
						newNode = new genrecnode();
						newNode.setLeaf(true);
						genrecrow newRow = new genrecrow();
						newRow.setNewRow(true);
						newRow.addGenrecnode(newNode);
						// The caller has already set a fresh rows vector on this node, so this is
						// never null here.
						node.getGenrecRows().addElement(newRow);
						
						rule = (genrecrule)rules.elementAt(i);
						tok = st.nextToken();							
						
						// internationalize only if the rule asks for it
						if (rule.shouldInternationalize())
							internationalize(tok, newNode);
						newNode.setLeafString(tok);
					}
			} while (st.hasMoreTokens());
			
		} else {
			// An empty string still yields one row, with a null leaf.
			newNode = new genrecnode();
			newNode.setLeaf(true);
			genrecrow newRow = new genrecrow();
			newRow.setNewRow(true);
			newRow.addGenrecnode(newNode);
			node.getGenrecRows().addElement(newRow);
		}
	}
} // end genrecparser class
