package com.taltalix;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * PortlocaSelector contains a field with a list of portlocas, along with
 * "All" and "Admin" entries
 */

public class PortlocaSelector extends iiipanel {

	private JLabel m_Label;
	private DefaultComboBoxModel m_Model;
	private JComboBox m_Field;
	
	// portloca entries, sorted by number
	private Vector m_Portlocas;
	private int m_nPortloca = 0; // default to All

	//To indicate what it is selected
	public static final String ALL = "9999";
	public static final String ADMIN = "9998";

	/**
	 * Creates a new instance of PortlocaSelector consisting of an empty
	 * Label and a ComboBox field for choosing a portloca code.
	 *
	 */
	public PortlocaSelector() {
		super(new BorderLayout());
		m_Label = new JLabel();
		m_Model = new DefaultComboBoxModel();
		m_Field = new SierraJComboBox(m_Model);

		m_Portlocas = PortlocaList.getInstance().getPortlocas();
		
		// Model index 0 is ALL and index 1 is ADMIN. Index i >= 2 is m_Portlocas[i-2], so both
		// lists must stay in the same order.
		m_Model.insertElementAt("ALL", 0);
		m_Model.insertElementAt("ADMIN", 1);
		for (int i=0;i < m_Portlocas.size(); i++) {
			PortlocaList.Entry pEntry = (PortlocaList.Entry)m_Portlocas.get(i);
			String s = pEntry.getDescription();
			m_Model.addElement(s);
		}
		
	}



	/**
	 * Gets the portloca code (portloca record number) corresponding to the currently 
	 * selected portloca.
	 * @return a String containing the portloca code.
	 */
	public String getPortlocaCode() {
		int i = m_Field.getSelectedIndex();
		// No selection is reported as All.
		if (i == -1) return ALL;
		if (i == 0 ) return ALL;
		if (i == 1 ) return ADMIN;
		int cd = ((PortlocaList.Entry)m_Portlocas.get(i-2)).getNum();
		return "" + cd;
	}

	/**
	 * Sets the currently selected item for portloca to that for the specified
	 * code.
	 * @param pcode the portloca code, as a String.
	 */
	public void setPortlocaCode(String pcode) {
		// set to All


		int i= 0;
		if (pcode != null) {
			int cd = 0;
			try {
				cd = Integer.parseInt(pcode);
			} catch (NumberFormatException nfe) {
				// A non-numeric code is treated as All.
				cd = Integer.parseInt(ALL);
			}
			if (cd == Integer.parseInt(ALL)) {
				i = 0;
			} else if (cd == Integer.parseInt(ADMIN)) {
				i = 1;
			} else {
				for (i=0;i < m_Portlocas.size(); i++) {
					if (((PortlocaList.Entry)m_Portlocas.get(i)).getNum() == cd) {
						break;
					}
				}
				// If the loop ran past the end, no entry has the code and All is selected.
				// Otherwise the index is shifted past ALL and ADMIN: a match at list position 2
				// becomes combo index 4.
				if (i < m_Portlocas.size()) {
					i += 2;
				} else {
					i = 0;
				}
			}
		}
		m_Field.setSelectedIndex(i);
	}


	/**
	 * Packs the components needed on this panel.
	 */
	public void pack() {
		removeAll();
		add(m_Label, BorderLayout.WEST);
		add(m_Field, BorderLayout.CENTER);
	}

	/**
	 * Sets the focus to the first component on this panel, as needed when
	 * the dialog containing this object is created.
	 */
	public void requestFocus() {
		m_Field.requestFocus();
	}

	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		m_Field.setEnabled(bEnabled);
	}
}
