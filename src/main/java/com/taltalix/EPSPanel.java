/*
 * Shows EPS shipment entries in a sortable, single-selection table with a media-type filter combo
 * and a Delete button, and reports the chosen row to registered iiieventlistener objects. A
 * double-click on a row or an Enter release on the table fires SUBMIT carrying that row's EPS
 * shipment, and every settled selection change fires CLEAR with null data. The table reads through
 * a DefaultSortTableModel that wraps an EPSTableModel, so view row numbers are translated to model
 * rows before a shipment is fetched. The constructor builds the components, but only pack() places
 * them on the panel; reloadEPS() fills the rows and setAuthorization() enables or disables the
 * controls.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The EPSPanel shows a list of the EPS entries received. It allows the
 * user to select an entry, which is passed on to listeners in a SUBMIT event
 */
public class EPSPanel extends iiipanel implements ActionListener, ListSelectionListener, KeyListener, milprintable {
        /**
         * Event id fired with the chosen EPS shipment as its data.
         */
        public static final int SUBMIT = 0;
        /**
         * Event id fired with null data each time the table selection finishes changing.
         */
        public static final int CLEAR = 1;
        /**
         * Holds the rows and the media-type filter; row numbers it accepts index its currently
         * filtered list.
         */
        private EPSTableModel m_EPSTableModel;
        /**
         * Filter selector whose items are the ALL label followed by the two media type labels,
         * matched by text in actionPerformed.
         */
        private JComboBox m_ShowType = new SierraJComboBox();
        private JButton m_DeleteBtn;
        private BasicTable m_Table;
        /**
         * Sorting layer between the table and m_EPSTableModel; view rows must pass through its
         * translate before indexing the model.
         */
        private DefaultSortTableModel m_SortTableModel;

        public EPSPanel() {

                this.m_ShowType.addActionListener(this);

                this.m_EPSTableModel = new EPSTableModel();
                m_SortTableModel = new DefaultSortTableModel(m_EPSTableModel);
                m_Table = new BasicTable(m_SortTableModel);
                m_Table.getSelectionModel().addListSelectionListener(this);
                // With single selection, getSelectedRow names the only selected row, which is the
                // row that delete and submit act on.
                m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                m_Table.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                                if (e.getClickCount() == 2) {
                                        // rowAtPoint gives -1 when the click falls below the last
                                        // row, so a double-click on empty space submits nothing.
                                        int row = m_Table.rowAtPoint(e.getPoint());
                                        // The row is a view index; submitRow(int) translates it to
                                        // the model row.
                                        if (row > -1) submitRow(row);
                                }
                        }
                });
                m_Table.addKeyListener(this);

                // Populate the combobox
                m_ShowType.addItem(milstring.getInstance().getString("ALL"));
                // Items at index 1 and 2 are MEDIA_TYPES[0] and [1], whose positions match the
                // codes 0 and 1 that actionPerformed passes to limitType.
                m_ShowType.addItem(m_EPSTableModel.MEDIA_TYPES[0]); //ELECTRONIC
                m_ShowType.addItem(m_EPSTableModel.MEDIA_TYPES[1]); //PRINT

                m_DeleteBtn = computil.getJButton("&Delete");
                m_DeleteBtn.addActionListener(this);

        }

        /**
         * Swallows any failure from loadEPSList with a console message, so callers never see it;
         * the visible rows then stay as they were while the model's full list has already been
         * replaced by a new one.
         */
        public void reloadEPS() {
                try {
                	m_EPSTableModel.loadEPSList();
                } catch (Exception e) {
                	System.out.println("Error Loading EPS");
                }
        }

        public void setAuthorization() {
        	// One authorization check turns the table, the filter and the Delete button on or off
        	// together.
        	if (user.getCurrentUser().hasAuthorization(487))
        	{
        		m_Table.setEnabled(true);
                m_ShowType.setEnabled(true);
                m_DeleteBtn.setEnabled(true);
    		}
        	else
        	{
        		m_Table.setEnabled(false);
                m_ShowType.setEnabled(false);
                m_DeleteBtn.setEnabled(false);
        	}
    	}

        /**
         * Clears the panel first so repeated calls rebuild rather than duplicate the layout: a
         * flow strip with the labelled filter and Delete at the top, and the scrolled table
         * filling the centre.
         */
        public void pack() {
                removeAll();
                JPanel p = new JPanel();
                p.setLayout(new FlowLayout());
                p.add(computil.getJLabelFor("&Journal Type",m_ShowType));
                p.add(m_ShowType);
                p.add(m_DeleteBtn);
                setLayout(new BorderLayout());
                add(p,BorderLayout.NORTH);
                JScrollPane scrollPane = new JScrollPane(m_Table);
                add(scrollPane, BorderLayout.CENTER);
        }

        /**
         * Used by milprintable interface to print the EPS shipments
         */
        public void addPrintData(java.util.List prtData) {
                // Reads through the table, so printed rows follow its current sort and filter;
                // with 5 columns and 3 rows, prtData gains 4 lists of 5 values, the first holding
                // the column names.
                int rowCount = m_Table.getRowCount();
                int colCount = m_Table.getColumnCount();
                java.util.List v = new Vector(colCount);
                for (int col=0;col<colCount;col++) {
                        v.add(m_Table.getColumnName(col));
                }
		prtData.add(v);
                for (int row=0;row<rowCount;row++) {
                        v = new Vector(colCount);
                        for (int col=0;col<colCount;col++) {
				v.add(m_Table.getValueAt(row, col));
                        }
			prtData.add(v);
                }
        }

        // ListSelectionListener interface
        public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped so CLEAR fires once per completed
                // selection change.
                if (e.getValueIsAdjusting()) return;
                fireAction(CLEAR, null);
        }

        // ActionListener interface
        public void actionPerformed(ActionEvent e) {
                // The combo text decides the filter: MEDIA_TYPES[0] gives limitType(0),
                // MEDIA_TYPES[1] gives limitType(1), and anything else, such as the ALL label,
                // gives -1 for every entry.
                if (e.getSource() == m_ShowType) {
                        String selectedType = (String)m_ShowType.getSelectedItem();
                        if (selectedType.equals(m_EPSTableModel.MEDIA_TYPES[0])) { //ELECTRONIC
                                m_EPSTableModel.limitType(0);
                        } else if (selectedType.equals(m_EPSTableModel.MEDIA_TYPES[1])) { //PRINT
                                m_EPSTableModel.limitType(1);
                        } else {
                        	m_EPSTableModel.limitType(-1);
                        }
                } else if (e.getSource() == m_DeleteBtn){
                	// Also reached with a synthetic event whose source is m_ShowType, which then
                	// takes the filter branch above instead.
                	doDeleteShipment();
                }
        }

        /**
           * Add an iiieventlistener to this object
           */
          public void addiiieventlistener(iiieventlistener l) {
                  // Kept in the inherited Swing listener list under the iiieventlistener class
                  // key, where fireAction looks it up.
                  listenerList.add(iiieventlistener.class, l);
          }

          /**
           * Removes an iiieventlistener from this object
           */
          public void removeiiieventlistener(iiieventlistener l) {
                  listenerList.remove(iiieventlistener.class, l);
          }

          /**
           * fires an event
           */
          public void fireAction(int id, Object data, AWTEvent e) {
                  // This panel becomes the event source; the AWT event may be null, as the
                  // two-argument overload passes.
                  fireAction(new iiievent(this, id, data, e));
          }

          public void fireAction(int id, Object data) {
                  fireAction(id, data, null);
          }

          public void fireAction(iiievent e) {
                  // Notify everyone that has registered an interest for
                  // this event.
                  Object[] listeners = listenerList.getListenerList();
                  // getListenerList returns alternating class/listener pairs, so stepping back by
                  // 2 from length-2 visits each class slot; with two listeners the array has
                  // length 4, i takes 2 then 0, and the last added listener is notified first.
                  for (int i = listeners.length-2; i>=0; i-=2) {
                          if (listeners[i]==iiieventlistener.class) {
                                  iiieventlistener l = (iiieventlistener)listeners[i+1];
                                  l.processiiievent(e);
                          }
                  }
          }


        // KeyListener interface
          /**
           * Empty stub method.
           */
          public void keyTyped(KeyEvent e) {
          }
          public void keyReleased(KeyEvent e) {
                  Object source = e.getSource();
                  int key = e.getKeyCode();
                  // The switch only runs for Enter, which this test already guarantees.
                  if (source==m_Table && key==KeyEvent.VK_ENTER) {
                          switch (key) {
                          case KeyEvent.VK_ENTER:
                                  e.consume();
                                  // Uses the selected row, since a key release carries no
                                  // position.
                                  submitRow();
                                  break;
                          }
                  }
          }
          public void keyPressed(KeyEvent e) {
                  Object source = e.getSource();
                  int key = e.getKeyCode();
                  // Consume the enter keypress on the table
                  if (source==m_Table && key==KeyEvent.VK_ENTER) {
                          // Swing skips a component's key bindings when a key listener consumes
                          // the event, so the table's own Enter action does not move the selection
                          // before the release submits it.
                          e.consume();
                  }
          }

          /**
           * Deletes the selected shipment
           */
          private void doDeleteShipment() {
          		// With no selected row, nothing is deleted and no dialog appears.
          		if (m_Table.getSelectedRow() < 0) {
          				return;
      			}
      			// Status and shipment are both read with this model row, which indexes the model's
      			// currently filtered list.
      			int nRow =	m_SortTableModel.translate(m_Table.getSelectedRow());
      			EPS shipment = m_EPSTableModel.getShipment(nRow);

		        // Status 2 maps to STATUS[2], Complete, so only New or Partial shipments ask for
		        // confirmation.
		        if (m_EPSTableModel.getShipmentStatus(nRow) != 2) {
		                milmsgbox dlg = new milmsgbox("Warning",milmsgbox.PLAIN_DIALOG);
		                dlg.addMessage(milstring.getInstance().getString("This shipment has not been completely processed."));
		                dlg.addMessage(milstring.getInstance().getString("Delete anyway?"));
						dlg.addOptButton("&OK");
						dlg.addOptButton("&Cancel");
	         			Object val = dlg.showDialog(this);
						// The returned value is treated as an Integer button index, and 0 is OK
						// because it was added first; Cancel or any other answer stops the delete.
						if (((Integer)val).intValue() != 0)
							return;
		        }
		        // The server call identifies the shipment by its vendor id and its time received.
		        Map response = milserprotocol.deleteEPSShipment(shipment.getVendorID(),shipment.getTimeReceived());
		        // A status other than ok only shows a warning; the reload below still runs either
		        // way.
		        if (!((String)response.get("status")).equals("ok")) { //NOI18N
		                milmsgbox dlg = new milmsgbox("Warning", milmsgbox.PLAIN_DIALOG);
		                dlg.addMessage(milstring.getInstance().getString("Unable to delete this Shipment"));
		                dlg.addOptButton("&OK");
		                dlg.showDialog(this);
		        }
		        // loadEPSList resets the view to all entries, so the combo's filter is applied again.
		        reloadEPS();
		        // Uses the combo as the source so actionPerformed reapplies the current filter
		        // rather than starting another delete.
		        actionPerformed(new ActionEvent(m_ShowType, ActionEvent.ACTION_PERFORMED, null));
	 }

        /**
         * Called when Enter is released on the table
         */
          private void submitRow() {
                  // The view row is captured as final for the deferred task; the translation
                  // happens later in submitRow(int).
                  final int nRow = m_Table.getSelectedRow();
                  if (nRow < 0) return;
                  // invokeLater delays the SUBMIT until the current key event has finished
                  // dispatching.
                  SwingUtilities.invokeLater(new Runnable() {
                          public void run() {
                                  submitRow(nRow);
                          }
                  });
          }

          /**
           * Generates a SUBMIT event for the row
           */
          private void submitRow(int nRow) {
                  // If sorting puts model row 3 at view row 0, passing 0 here sends the shipment
                  // at index 3 of the filtered list.
                  fireAction(SUBMIT, m_EPSTableModel.getShipment(m_SortTableModel.translate(nRow)));
          }

}
