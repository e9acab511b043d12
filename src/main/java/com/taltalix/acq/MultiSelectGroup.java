package com.taltalix.acq;

import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Contains all information about a Multiple Select Group.<br>
 * Encapsulates <code>MultiSelectGroup.Template</code> instances.
 */
public class MultiSelectGroup {

	/** List of <code>MultiSelectGroup.Template</code> templates */
    private List m_Templates;

	/** MultiSelectGroup name */
    private String m_sName;

	/**
     * Queries the server for MSG properties with the given name
	 */
	public static MultiSelectGroup getMultiSelectGroup 
		(String sName) { 

		Map results = 
		milpayprotocol.getInstance().getTempMultiGroup (sName);
		// A status of "error" yields null rather than an empty group.
		if ("error".equals (results.get ("status")))
			return null;

		MultiSelectGroup group = null;
		// A group exists only when the reply has an entry under the requested name. That entry is
		// a Vector of "location|fund|copies" strings.
		if (results.get (sName) != null) {
			group = new MultiSelectGroup (sName);
			Vector v = (Vector) results.get (sName);
			for (int i = 0; v != null && i < v.size(); i++)
				group.addTemplate ((String) v.get (i));
		}
		return group;
	}

	/** Create an empty MultiSelectGroup instance */
    public MultiSelectGroup () { this (null); }

    /**
     * Creates a MultiSelectGroup with the given name.
	 * @param name Name of the MultiSelectGroup
     */
    public MultiSelectGroup (String name) {
		m_sName = name;
		m_Templates = new Vector();
    }
	
	/** Returns this instance name */
    public String getName() { return m_sName; }

	/** Adds a <code>MultiSelectGroup.Template</code> to this instance */
    public void addTemplate (String sProto) {
		addTemplate (new Template (sProto));
	}
    public void addTemplate (Template tmplt) { m_Templates.add (tmplt); }

	/**
	 * Returns the list of <code>MultiSelectGroup.Template</code> 
	 * instances that belong to this instance.
	 */
    public List getTemplates() { return m_Templates; }

    /** Returns a table model of a MultiSelectGroup instance */
    public TableModel getTableModel() {
		// Each model reads m_Templates directly, so rows track later additions, but no change
		// events are fired.
		return new SingleMSGTableModel();
    }

	/**
	 * Default table model implementation.
	 */
    private class SingleMSGTableModel extends AbstractTableModel {

		/** Default constructor */
		public SingleMSGTableModel () {}

		/** Default instance methods */
		public int getColumnCount() { return 3; }
		public int getRowCount() { return m_Templates.size(); }
		public String getColumnName (int col) {
			switch (col) {
			case 0: return  milstring.getInstance().getString ("Location");
			case 1: return  milstring.getInstance().getString ("Fund");
			case 2: return  milstring.getInstance().getString ("Copies");
			default: return "";
			}
		}
		/**
		 * This is a no-op; AbstractTableModel marks cells non-editable by default.
		 */
		public void setValueAt (Object value, int row, int column) {}
		public Object getValueAt (int row, int column) {
	   		Template t = (Template) m_Templates.get (row);
			switch (column) {
			case 0: return t.getLocation();
			case 1: return t.getFund();
			case 2: return new Integer (t.getCopies());
			default: return null;
			}
		}
	}

	/** A Template maps a location, fund and copy number. */
	public static class Template {
		private String m_sLocation;
		private String m_sFund;
		private int m_nCopies;

		/** Template constructor */

		public Template (String loc, String fund, int copies) {
			m_sLocation = loc;
			m_sFund = fund;
			m_nCopies = copies;
		}

		/**
		 * The prototype has the form "location|fund|copies", for example "main|gen|2" gives
		 * location main, fund gen and 2 copies. A non-integer third field throws
		 * NumberFormatException.
		 */
		public Template (String sProto) {
			iiitok toks = new iiitok (sProto, "|");
			m_sLocation = toks.nextToken();
			m_sFund = toks.nextToken();
			m_nCopies = Integer.parseInt (toks.nextToken());
		}

		/** Location getter */
		public String getLocation() { return m_sLocation; }

		/** Fund getter */
		public String getFund() { return m_sFund; }

		/** Copies getter */
		public int getCopies() { return m_nCopies; }

		/** Location setter */
		public void setLocation (String loc) { m_sLocation = loc; }

		/** Fund setter */
		public void setFund (String fund) { m_sFund = fund; }

		/** Copies setter */
		public void setCopies (int copies) { m_nCopies = copies; }

		/** String representation */
		public String toString() {
			// This gives the same form the String constructor parses, so "main|gen|2" round-trips
			// unless the location or fund contains '|'.
			return m_sLocation+'|'+m_sFund+'|'+m_nCopies;
		}
	}

}
