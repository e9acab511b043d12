/*
 * Loads one program alert entry by its row index from the "programalert" defx data, keeping its
 * type string and its text lines. When the relevant rule says to internationalize, each value is
 * taken from the node's table keyed by the application language. The static helpers count the rows
 * and build one record per index, and each record parses the defx data again.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.defxparser;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.genrecrule;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class EmailAlertRecord {

    /**
     * Variables used to hold the language type for internationalization purposes.
     */
    private static String m_AppLang = 
    	AppContext.getAppContext().getLanguage();

    /**
     * Column positions of the type and text nodes within an alert row.
     */
    private static final int TYPE	= 0;
    private static final int TEXT	= 1;

    /*
     * The ID # of the program alert
     */
    private int m_ID = -1;

    /*
     * The row from the genrecdata that represents this program alert
     */
    private genrecrow m_row = null;

	/**
     * The type of this email alert 
     */
    private String m_Type = null;

	/**
     * The text of this email alert
     */
    private List m_Text = null;


    /**
     * If parsing throws or the index is not below the row count, m_row stays null, so m_Type and
     * m_Text both remain null.
     */
    public EmailAlertRecord(int In_Entry) {
		m_ID = In_Entry;
		genrecdata data;
		try {
	    	defxparser defx = new defxparser("programalert", true);
	    	data = defx.getGenrecdata();
	    	Vector rows = data.getRootNode().getGenrecRows();
	    	if (In_Entry < rows.size())
		    	m_row = (genrecrow) rows.elementAt(In_Entry);
		} catch (Exception e) {
	    	System.out.println(e.getMessage());
	    	return;
		}
		if (m_row != null) {
	    
	    	genrecnode node = m_row.getGenrecnode(TYPE);
	    	// The type must be a leaf node; any other shape leaves the type as an empty string.
	    	if ((node != null) && node.getLeaf())
	    	{
	        	// For the type, whether to internationalize comes from the first rule of the root
	        	// node. If the table has no entry for the current language, the type becomes null.
	        	genrecrule grule = (genrecrule)data.getRootNode().getGenrecRules().elementAt(0);
		    	if (grule.shouldInternationalize())
		    	{
			    	Hashtable ht = node.getInternationalStringTable();
			    	String value = (String)ht.get(m_AppLang);
			    	m_Type = value;
		    	}
		    	else 
			    	m_Type = node.getLeafString();
	    	}
	    	else
	    		m_Type = "";

			List list = new LinkedList();
			node = m_row.getGenrecnode(TEXT);
			// The text is a non-leaf node whose sub-rows each give one line from their first
			// column, and the node's own first rule decides internationalization for every line.
			if ((node != null) && (node.getLeaf() == false))
	    	{
				genrecrule gr = (genrecrule)node.getGenrecRules().elementAt(0);
	            Vector v = node.getGenrecRows();
	            genrecrow grow = null;
	            genrecnode gn = null;
	            for (int i = 0; i < v.size(); i++) {
	                grow = (genrecrow) v.elementAt(i);
	                gn   = grow.getGenrecnode(0);
		           	if (gr.shouldInternationalize())
		           	{
			           	Hashtable ht = gn.getInternationalStringTable();
			            String value = (String)ht.get(m_AppLang);
			            list.add(value);
	                }
		           	else
		           		list.add(gn.getLeafString());
	            }
		    }
		    // When the text node is missing or is a leaf, the text is an empty list rather than
		    // null.
		    m_Text = list;
		}
    }

    /**
     * Returns the number of alert rows, or -1 if the defx data could not be read.
     */
    public static int getEntryCount() {
		int count = -1;
		try{
	   	 	defxparser defx = new defxparser("programalert", true);
	    	genrecdata data  = defx.getGenrecdata();
	    	Vector rows = data.getRootNode().getGenrecRows();
	    	return rows.size();
		} 
		catch (Exception e) {
	    	e.printStackTrace();
	    	System.err.println("Exception caught: " + e.getMessage() );
		}
		return count;
    }

    public static List getAllEntries() {
		int count = getEntryCount();
		EmailAlertRecord bean = null;
		// Math.max guards the -1 failure value, since a negative ArrayList capacity would throw.
		// With -1 the loop does not run and an empty list is returned.
		List list = new ArrayList(Math.max(count, 0));
		for (int i = 0; i < count; i++ ) {
	    	bean = new EmailAlertRecord(i);
	    	list.add(bean);
		}
		return list;
    }

    public int getID() {
		return m_ID;
    }

    public String getType() {
		return m_Type;
    }

    /**
     * Each line is followed by a newline, so the lines ["A", "B"] give "A\nB\n".
     */
    public String getText() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_Text.size(); i++ ) {
	    	buf.append((String)m_Text.get(i));
	   	 	buf.append("\n");
		}
		return buf.toString();
    }


}
