/*
 * Refreshes one component's look when the global look and feel changes. The component is held
 * through a SoftReference, so the registration does not keep it strongly reachable. Events are
 * ignored once the reference is cleared or prepareForGc has run.
 */
package com.taltalix;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.SoftReference;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class uipropertychangelistener implements PropertyChangeListener {

	SoftReference m_refComponent;

	public uipropertychangelistener(Component c) {
		m_refComponent = new SoftReference(c);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (m_refComponent == null) {
			return;
		}
		Object obj = m_refComponent.get();
		if (obj == null || !(obj instanceof Component)) {
			return;
		}
		Component comp = (Component) obj;

		String name = e.getPropertyName();
		// Only lookAndFeel changes are handled. For a JTable, the header and any component header
		// values are also refreshed, and the method returns without the invalidate, validate and
		// repaint done for other components.
		if (name.equals("lookAndFeel")) {
			SwingUtilities.updateComponentTreeUI(comp);
			if (comp instanceof JTable) {
				JTable t = (JTable) comp;
				JTableHeader th = t.getTableHeader();
				if (th != null) {
					th.updateUI();
				}
				TableColumnModel cm = t.getColumnModel();
				int cols = cm.getColumnCount();
				for (int i = 0; i < cols; ++i) {
					TableColumn tc = cm.getColumn(i);
					Object hv = tc.getHeaderValue();
					// header values that are components need their own UI refresh
					if (hv instanceof JComponent) {
						((JComponent) hv).updateUI();
					}
				}

				if (th != null) {
					th.resizeAndRepaint();
				}

				return;
			}

			comp.invalidate();
			comp.validate();
			comp.repaint();
		}
	}

	public void prepareForGc() {
		m_refComponent = null;
	}
}
