package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NoticesPanel extends iiipanel implements ActionListener {
    public static milstring m_String = milstring.getInstance();
    private class AddressPanel extends JPanel
											implements ListSelectionListener,
													   ActionListener{
        public final static String ADDRESS_ONE = "addr1";
        public final static String ADDRESS_TWO = "addr2";
        public final static String FIRM_ADDRESS = "firm";

		private boolean im_bShowFirmAddress;

        private java.util.HashMap im_ButtonModelHash;

        private JList im_List;
        private TypedListModel im_ListModel;
        private TypedListModel im_BackupListModel;

		private JRadioButton im_AddressOne;
        private JRadioButton im_AddressTwo;
        private JRadioButton im_FirmAddress;

        private JScrollPane im_ButtonScrollPane;
        private JScrollPane im_ListScrollPane;

        private ButtonGroup im_ButtonGroup;

		private boolean im_bResettingSelections;

		private String im_sPtype;
        private String im_sToolTipText;
        private int im_nDefaultStringLen;
        private int im_nDefaultToolTipStringLen;
		private boolean im_bPacked;

        /**
         * The unwrapped default label and tooltip lengths measured here become the wrap widths
         * that wrapHtmlString uses later.
         */
        public AddressPanel(boolean bShowFirmAddress) {
			super();
            this.im_bShowFirmAddress = bShowFirmAddress;
            im_ListModel = new TypedListModel(256, ADDRESS_ONE, "47");
			im_List = new JList(im_ListModel);
			// Keyed by ButtonModel because ButtonGroup.getSelection() returns the model, not the
			// button; valueChanged maps it back to ADDRESS_ONE, ADDRESS_TWO or FIRM_ADDRESS.
			im_ButtonModelHash = new java.util.HashMap();

		    im_ButtonGroup = new ButtonGroup();
		    im_sPtype = fixflds.getInstance().getName("47");
            im_AddressOne = new JRadioButton();
            String s = m_String.format(
                "Set %0 for Address <u>1</u> (%1)",
                new Object[]{im_sPtype, "0-255"});
            im_AddressOne.setMnemonic('1');
            im_nDefaultStringLen = s.length();
            im_AddressOne.setText("<html>" + s + "</html>");
			im_ButtonModelHash.put(im_AddressOne.getModel(), ADDRESS_ONE);
            // Address 1 starts selected, so the first list change in pack() is written to the
            // model as ADDRESS_ONE.
            im_AddressOne.setSelected(true);
            im_AddressOne.addActionListener(this);
			im_ButtonGroup.add(im_AddressOne);

			im_AddressTwo =
			    new JRadioButton("<html>" +
			        m_String.format(
                    "Set %0 for Address <u>2</u> (%1)",
                    new Object[]{im_sPtype, m_String.getString("none")}) +
                        "</html>");
            im_AddressTwo.setMnemonic('2');
			im_ButtonModelHash.put(im_AddressTwo.getModel(), ADDRESS_TWO);
			im_AddressTwo.addActionListener(this);
			im_ButtonGroup.add(im_AddressTwo);

			im_FirmAddress =
			    new JRadioButton("<html>" +
			        m_String.format(
                    "Set %0 for <u>F</u>irm Address (%1)",
                    new Object[]{im_sPtype, m_String.getString("none")}) +
                        "</html>");
            im_FirmAddress.setMnemonic('f');
            im_ButtonModelHash.put(im_FirmAddress.getModel(), FIRM_ADDRESS);
            im_FirmAddress.addActionListener(this);
            im_ButtonGroup.add(im_FirmAddress);
            im_FirmAddress.setVisible(im_bShowFirmAddress);

            if (im_bShowFirmAddress) {
                im_sToolTipText = m_String.format(
                    "Address 1 (%0), Address 2 (%1), Firm Address (%2)",
                    new Object[]{"0-255", m_String.getString("none"),
                    m_String.getString("none")});
            } else {
                im_sToolTipText = m_String.format(
                    "Address 1 (%0), Address 2 (%1)",
                    new Object[]{"0-255", m_String.getString("none")});
            }
            im_nDefaultToolTipStringLen = im_sToolTipText.length();
        }
        /**
         * Builds the layout once; later calls return at once because the components may only be
         * added a single time.
         */
        public void pack() {
		    if (im_bPacked) {
		        return;
		    }
		    im_bPacked = true;
            setLayout(new java.awt.BorderLayout());

            JPanel p1 = new JPanel(new java.awt.GridLayout(3, 1));
            p1.add(im_AddressOne);
            p1.add(im_AddressTwo);
            p1.add(im_FirmAddress);

            im_ButtonScrollPane = new JScrollPane(p1);
            im_ButtonScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			im_ButtonScrollPane.setBorder(BorderFactory.createEmptyBorder());
            add(im_ButtonScrollPane, java.awt.BorderLayout.CENTER);

            JPanel p2 = new JPanel();
            p2.setBorder(BorderFactory.createTitledBorder(
				m_String.format("Select %0",
				new Object[]{im_sPtype})));

			im_List.setVisibleRowCount(12);

            im_ListScrollPane = new JScrollPane(im_List);
            p2.add(im_ListScrollPane);

			// The listener is added before the 0-255 selection below, so that selection fires
			// valueChanged and writes every row to the model as the type of the selected button.
			im_List.getSelectionModel().addListSelectionListener(this);
			im_List.getSelectionModel().setSelectionInterval(0, 255);

			add(p2, java.awt.BorderLayout.EAST);

        }
        /**
         * Inserts <br> at spaces so no line runs past the default length; HTML tags such as <u>
         * count toward the length. With a width of 10, "aaaa bbbb cccc" becomes "aaaa
         * bbbb<br>cccc".
         */
        private String wrapHtmlString(String htmlString, boolean bToolTip) {
            int nMaxMessageLen = bToolTip?
                im_nDefaultToolTipStringLen : im_nDefaultStringLen;
            StringBuffer sb = new StringBuffer();
            while (htmlString.length() > nMaxMessageLen) {
                // Finds the last space at or before index nMaxMessageLen, so the piece before it
                // fits the width.
                int placeIt = htmlString.lastIndexOf(' ', nMaxMessageLen);
                if (placeIt > -1) {
                    sb.append(htmlString.substring(0, placeIt));
                    sb.append("<br>");
                    htmlString = htmlString.substring(placeIt + 1);
                    continue;
                } else {
                    // No space fits inside the width, so the text is split at the first later
                    // space and that line runs long.
                    placeIt = htmlString.indexOf(' ');
                    if (placeIt > -1) {
                        sb.append(htmlString.substring(0, placeIt));
                        sb.append("<br>");
                        htmlString = htmlString.substring(placeIt + 1);
                    } else {
                        // No spaces remain, so the rest is kept as one over-long line.
                        break;
                    }
                }
            }
            sb.append(htmlString);
            return sb.toString();
        }
		private void updateDisplayStrings() {
            String sAddress1Range = im_ListModel.getRangeString(ADDRESS_ONE);
            // The <html> wrapper is needed for the <u> mnemonic marks and the <br> breaks to
            // render.
            im_AddressOne.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 for Address <u>1</u> (%1)",
                new Object[]{im_sPtype, sAddress1Range}), false) + "</html>");

            String sAddress2Range = im_ListModel.getRangeString(ADDRESS_TWO);
            im_AddressTwo.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 for Address <u>2</u> (%1)",
				new Object[]{im_sPtype, sAddress2Range}), false) + "</html>");

            // The firm label and the three-part tooltip are built only while the firm address is
            // shown; otherwise the two-address tooltip is used.
            if (im_bShowFirmAddress) {
                String sFirmAddressRange =
                    im_ListModel.getRangeString(FIRM_ADDRESS);
                im_FirmAddress.setText("<html>" + wrapHtmlString(
                    m_String.format("Set %0 for <u>F</u>irm Address (%1)",
					new Object[]{im_sPtype, sFirmAddressRange}), false) +
                        "</html>");
                im_sToolTipText = "<html>" + wrapHtmlString(
                    m_String.format(
                        "Address 1 (%0), Address 2 (%1), Firm Address (%2)",
					    new Object[]{
					        sAddress1Range,
					        sAddress2Range,
					        sFirmAddressRange}),
				    true) + "</html>";
            } else {
                im_sToolTipText = "<html>" + wrapHtmlString(
                    m_String.format(
                        "Address 1 (%0), Address 2 (%1)",
					    new Object[]{sAddress1Range, sAddress2Range}),
				    true) + "</html>";
            }

		}
		public String getToolTipText() {
		    return im_sToolTipText;
        }
        public String getAddressOneProtoString() {
            return im_ListModel.getProtoString(ADDRESS_ONE);
        }
        public String getAddressTwoProtoString() {
            return im_ListModel.getProtoString(ADDRESS_TWO);
        }
        public String getFirmAddressProtoString() {
            return im_ListModel.getProtoString(FIRM_ADDRESS);
        }
		public void setEditable(boolean bValue) {
			im_List.setEnabled(bValue);
			im_AddressOne.setEnabled(bValue);
			im_AddressTwo.setEnabled(bValue);

            // The firm button is enabled only while it is shown.
            if (im_bShowFirmAddress) {
                im_FirmAddress.setEnabled(bValue);
            }
		}
		public void backupModel() {
			im_BackupListModel = im_ListModel.copy();
		}
		/**
		 * Copies into the existing model rather than replacing it, so the JList keeps its model;
		 * the labels are then rebuilt from the restored ranges.
		 */
		public void restoreBackupModel() {
			im_ListModel.copy(im_BackupListModel);
			updateDisplayStrings();
		}
		private void resetListSelection(String sType) {
		/// Set the selections in the list to match
		/// the existing ListModel state for sType
			im_bResettingSelections = true;
			ListSelectionModel sm = im_List.getSelectionModel();
			sm.removeListSelectionListener(this);
			sm.clearSelection();
			int size = im_ListModel.getSize();
			int [] old_selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
				String s = im_ListModel.getDataTypeElementAt(i);
				if (s != null && s.equals(sType)) {
					sm.addSelectionInterval(i, i);
				}
			}
			sm.addListSelectionListener(this);
			im_bResettingSelections = false;
		}
        public void reset() {
			im_AddressOne.setSelected(true);
			resetListSelection(ADDRESS_ONE);
            // The scroll panes exist only after pack(), hence the null checks.
            if (null != im_ButtonScrollPane) {
                im_ButtonScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
			}
            if (null != im_ListScrollPane) {
                im_ListScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
            }
        }
		private void updateListModel(String sType) {
		/// Reset the ListModel for sType from the
		/// current GUI list
			int size = im_ListModel.getSize();
			// One entry per row: 1 if the row is selected, 0 if not; the model takes these flags
			// for sType.
			int [] selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
			    if (im_List.isSelectedIndex(i)) {
					selected_indices[i] = 1;
				} else {
					selected_indices[i] = 0;
				}
			}
			im_ListModel.setDataTypeElements(selected_indices, sType);
		}
        public void valueChanged(ListSelectionEvent e) {
		/// The GUI's list has changed
			if (e.getValueIsAdjusting() || im_bResettingSelections) {
				return;
			}
		    String sType =
		        (String)im_ButtonModelHash.get(im_ButtonGroup.getSelection());
			// sType is null when no radio button is selected, and the model is then left
			// unchanged.
			if (null != sType) {
				updateListModel(sType);
				updateDisplayStrings();
			}
		}
        public boolean setAddressPtypes(
            String sAddressOneRange,
            String sAddressTwoRange,
            String sFirmAddressRange,
			boolean bShowFirmAddress) {

			// Set the String for the Address Ptypes to the Model
			if (milnoticesprotocol.isGuru()) {
                // The firm-address visibility can change here only in the isGuru() case; otherwise
                // the value from the constructor stays.
                im_bShowFirmAddress = bShowFirmAddress;
				im_FirmAddress.setVisible(im_bShowFirmAddress);
			}
		    // The listener is detached while the model is loaded from the range strings, so no
		    // list event writes a selection into the model in the meantime.
		    im_List.getSelectionModel().removeListSelectionListener(this);
            im_ListModel.setDataTypeElements(sAddressOneRange, ADDRESS_ONE);
            im_ListModel.setDataTypeElements(sAddressTwoRange, ADDRESS_TWO);
			// The firm range argument is ignored while the firm address is hidden.
			if (im_bShowFirmAddress) {
				im_ListModel.setDataTypeElements(sFirmAddressRange, FIRM_ADDRESS);
			}
			updateDisplayStrings();
			im_List.getSelectionModel().addListSelectionListener(this);
            // Always returns true.
            return true;
        }
        public void actionPerformed(ActionEvent e) {
		/// Called when the user selects a new Address
		/// Protocol String to be queried
            if (e.getSource() == im_AddressOne) {
				resetListSelection(ADDRESS_ONE);
				im_List.requestFocus();
			} else if (e.getSource() == im_AddressTwo) {
				resetListSelection(ADDRESS_TWO);
				im_List.requestFocus();
			} else {
				resetListSelection(FIRM_ADDRESS);
				im_List.requestFocus();
			}
        }
    }
    private class LimitPtypesPanel extends JPanel
											  implements ListSelectionListener {
        public final static String LIMIT = "limit";
        public final static String UNLIMITED = "unlimited";

        private JList im_List;
        private TypedListModel im_ListModel;
        private TypedListModel im_BackupListModel;

		private JLabel im_PtypeRange;

        private JScrollPane im_ScrollPane;
        private JScrollPane im_ListScrollPane;

		private boolean im_bResettingSelections;

		private String im_sPtype;
        private String im_sToolTipText;
        private int im_nDefaultStringLen;
        private int im_nDefaultToolTipStringLen;
		private boolean im_bPacked;

        public LimitPtypesPanel() {
			super();
            // Every row starts as UNLIMITED, so no row matches LIMIT until the model is changed by
            // a selection or by setPtypeRange.
            im_ListModel = new TypedListModel(256, UNLIMITED, "47");
			im_List = new JList(im_ListModel);

		    im_sPtype = fixflds.getInstance().getName("47");
            im_PtypeRange = new JLabel();
            String s = m_String.format(
                "Set %0 <u>L</u>imit (%1)",
                new Object[]{im_sPtype, "0-255"});
            im_nDefaultStringLen = s.length();
            im_PtypeRange.setText("<html>" + s + "</html>");

            im_sToolTipText = m_String.format("%0 Limit (%1)",
                new Object[]{im_sPtype, m_String.getString("0-255")});
            im_nDefaultToolTipStringLen = im_sToolTipText.length();
        }
        /**
         * Builds the layout once; later calls return at once.
         */
        public void pack() {
		    if (im_bPacked) {
		        return;
		    }
		    im_bPacked = true;
            setLayout(new java.awt.BorderLayout());

            JPanel p1 = new JPanel(new java.awt.GridLayout(1, 1));
            p1.add(im_PtypeRange);

            im_ScrollPane = new JScrollPane(p1);
            im_ScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			im_ScrollPane.setBorder(BorderFactory.createEmptyBorder());
            add(im_ScrollPane, java.awt.BorderLayout.CENTER);

            JPanel p2 = new JPanel();
            p2.setBorder(BorderFactory.createTitledBorder(
				m_String.format("Select %0",
				new Object[]{im_sPtype})));

			im_List.setVisibleRowCount(12);

            im_ListScrollPane = new JScrollPane(im_List);
            p2.add(im_ListScrollPane);

			// The listener is added before the 0-255 selection below, so every row is written to
			// the model as LIMIT.
			im_List.getSelectionModel().addListSelectionListener(this);
			im_List.getSelectionModel().setSelectionInterval(0, 255);

			add(p2, java.awt.BorderLayout.EAST);
        }
        private String wrapHtmlString(String htmlString, boolean bToolTip) {
            int nMaxMessageLen = bToolTip?
                im_nDefaultToolTipStringLen : im_nDefaultStringLen;
            StringBuffer sb = new StringBuffer();
            // The same wrapping rule as in AddressPanel: break at the last space within the width,
            // else at the first later space, else leave the rest as one line.
            while (htmlString.length() > nMaxMessageLen) {
                int placeIt = htmlString.lastIndexOf(' ', nMaxMessageLen);
                if (placeIt > -1) {
                    sb.append(htmlString.substring(0, placeIt));
                    sb.append("<br>");
                    htmlString = htmlString.substring(placeIt + 1);
                    continue;
                } else {
                    placeIt = htmlString.indexOf(' ');
                    if (placeIt > -1) {
                        sb.append(htmlString.substring(0, placeIt));
                        sb.append("<br>");
                        htmlString = htmlString.substring(placeIt + 1);
                    } else {
                        break;
                    }
                }
            }
            sb.append(htmlString);
            return sb.toString();
        }
		private void updateDisplayStrings() {
            String sPtypeRange = im_ListModel.getRangeString(LIMIT);
            im_PtypeRange.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 <u>L</u>imit (%1)",
				new Object[]{im_sPtype, sPtypeRange}), false) + "</html>");
            im_sToolTipText = "<html>" + wrapHtmlString(
                m_String.format("%0 Limit (%1)",
			        new Object[]{im_sPtype, sPtypeRange}),
			    true) + "</html>";
		}
		public String getToolTipText() {
		    return im_sToolTipText;
        }
        public String getPtypeProtoString() {
            return im_ListModel.getProtoString(LIMIT);
        }
		public void setEditable(boolean bValue) {
			im_List.setEnabled(bValue);
			im_PtypeRange.setEnabled(bValue);
		}
		public void backupModel() {
			im_BackupListModel = im_ListModel.copy();
		}
		public void restoreBackupModel() {
			im_ListModel.copy(im_BackupListModel);
			updateDisplayStrings();
		}
		private void resetListSelection(String sType) {
		/// Set the selections in the list to match
		/// the existing ListModel state for sType
			im_bResettingSelections = true;
			ListSelectionModel sm = im_List.getSelectionModel();
			sm.removeListSelectionListener(this);
			sm.clearSelection();
			int size = im_ListModel.getSize();
			int [] old_selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
				String s = im_ListModel.getDataTypeElementAt(i);
				if (s != null && s.equals(sType)) {
					sm.addSelectionInterval(i, i);
				}
			}
			sm.addListSelectionListener(this);
			im_bResettingSelections = false;
		}
        /**
         * Reselects exactly the rows the model holds as LIMIT.
         */
        public void reset() {
			resetListSelection(LIMIT);
            // The scroll panes exist only after pack().
            if (null != im_ScrollPane) {
                im_ScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
			}
            if (null != im_ListScrollPane) {
                im_ListScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
            }
        }
		private void updateListModel(String sType) {
		/// Reset the ListModel for sType from the
		/// current GUI list
			int size = im_ListModel.getSize();
			int [] selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
			    if (im_List.isSelectedIndex(i)) {
					selected_indices[i] = 1;
				} else {
					selected_indices[i] = 0;
				}
			}
			im_ListModel.setDataTypeElements(selected_indices, sType);
		}
        public void valueChanged(ListSelectionEvent e) {
		/// The GUI's list has changed
			if (e.getValueIsAdjusting() || im_bResettingSelections) {
				return;
			}
			updateListModel(LIMIT);
			updateDisplayStrings();
		}
        public boolean setPtypeRange(String sRange) {
			// Set the String for the limit range to the Model
			if (milnoticesprotocol.isGuru()) {
			}
		    // The listener is detached while the model is loaded from sRange.
		    im_List.getSelectionModel().removeListSelectionListener(this);
            im_ListModel.setDataTypeElements(sRange, LIMIT);
			updateDisplayStrings();
			im_List.getSelectionModel().addListSelectionListener(this);
            // Always returns true.
            return true;
        }
    }
}
