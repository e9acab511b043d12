/*
 * Shows the leaf strings of one genrecrow as labels in a grid, with an empty panel below it. The
 * constructor stores the row and builds the layout at once, and building also clears the row's
 * new-row flag.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class genrecrowpanel extends JPanel{
	genrecrow m_gnRow = null;
	private static final boolean DEBUG = true;
	private void p(String out) {
		if (DEBUG) System.out.println(out); 
	}

	private genrecrowpanel() {
	}

	public genrecrowpanel(genrecrow row) {
		m_gnRow = row;
		init();
	}

	private void init() {
		// A row with no nodes leaves the panel empty and keeps its new-row flag.
		if (m_gnRow == null || m_gnRow.getGenrecnodes() == null || m_gnRow.getGenrecnodes().size() <= 0) return;
		
		m_gnRow.setNewRow(false); // Reset the NewRow flag, everything's in order now.

		Vector nodes = m_gnRow.getGenrecnodes();
		int size = nodes.size();

		JPanel centerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		setLayout (new BorderLayout());

		// With a nonzero row count, GridLayout works out the columns from the component count, so
		// three leaf labels give three rows of one column.
		GridLayout gl = new GridLayout(size,2);
		centerPanel.setLayout(gl);

		genrecnode node;

		for (int i = 0; i < size; i++) {
			try { 
				node = (genrecnode) nodes.elementAt(i);
				// Nodes that are not leaves get no label.
				if (node.getLeaf()) {
					centerPanel.add(new JLabel(node.getLeafString()));
				}
			} catch (ArrayIndexOutOfBoundsException ob) {
				p("For index " + i + " exception is " + ob);
				// A bad element stops the loop, but the labels already added stay.
				break;
			} catch (ClassCastException cc) {
				p("For index " + i + " exception is " + cc);
				break;
			}
		}

		add(centerPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

}
