package com.taltalix;

import com.taltalix.circ.LocationPanel;
import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class NoticesPanel extends iiipanel implements ActionListener {
    private NoticesTypePanel m_NoticesTypePanel;
    private LocationPanel m_LocationPanel;
    private PullDownLimitsPanel m_PullDownLimitsPanel;
    private NoticesButtonPanel m_NoticesButtonPanel;
    private PrintTelPanel m_PrintTelPanel;
    private AddressFormatPanel m_AddressFormatPanel;
    private EOGroupsPanel m_EOGroupsPanel;
    private PRChargesPanel m_PRChargesPanel;
    NoticesSendTablePanel m_NoticesSendTablePanel;
    private JPanel m_OptionCardPanel;
    private iiisplitpane m_SplitPane;
    public static milstring m_String = milstring.getInstance();
    private NoticesEOs m_DefaultEOs;
    private NoticesEOs m_NoticesEOs;

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		e.getActionCommand();

		// Every type change first hides the type-specific controls and paging-slip setup, and each
		// branch below turns on only what it needs. Without this reset, controls from the
		// previously chosen type would stay visible.
		if (obj == m_NoticesTypePanel.getComboBox()) {
			m_PRChargesPanel.setVisibilityByMode(0);
			m_PullDownLimitsPanel.setOdStuffVisible(false);
            m_PullDownLimitsPanel.setBillsAndFinesStuffVisible(false);
            m_PrintTelPanel.setUpForPagingSlips(false);

            // Paging lists show the "blank" card instead of the options card.
            if (m_NoticesTypePanel.isItemPagingList() || m_NoticesTypePanel.isBibPagingList())
                ((CardLayout)m_OptionCardPanel.getLayout()).show(m_OptionCardPanel, "blank");
            else
                ((CardLayout)m_OptionCardPanel.getLayout()).show(m_OptionCardPanel, "options");
            
            // The address format panel may be absent. Mode 0 is the default, 1 is PR charges and 2
            // is PR organization charges. The same mode drives both the address choice and the
            // checkbox visibility.
            if (m_AddressFormatPanel != null) {
                int nMode = 0;
                if (m_NoticesTypePanel.isPRCharges())
                    nMode = 1;
                else {
                    if (m_NoticesTypePanel.isPROrgCharges())
                        nMode = 2;
                }
                m_AddressFormatPanel.setUseOrganizationAddrByMode(nMode);
                m_AddressFormatPanel.setCheckBoxVisibilityByMode(nMode);
            }

            // The first matching test wins, so the branch order matters. Each branch passes its
            // own send-method code: overdue 0, prenotice 1, print only 3, print and email 2,
            // anything else 0.
            if (m_NoticesTypePanel.isOverdueType()) {
				boolean bIsHourlyOd = m_NoticesTypePanel.isHourlyOdue();
				m_PullDownLimitsPanel.setOdLevels(bIsHourlyOd);
				m_PullDownLimitsPanel.setOdStuffVisible(true);
                m_NoticesSendTablePanel.setAvailableSendMethods(0);
                m_NoticesButtonPanel.offerEmailSubject(true);
			} else if (m_NoticesTypePanel.isPrenoticeType()) {
				boolean bResetPRChargesPanel = false;
                if (bResetPRChargesPanel)
                    m_PRChargesPanel.setPRChargesLimits("", "", "", "", "", "", "", "", 0);
                m_NoticesSendTablePanel.setAvailableSendMethods(1);
                m_NoticesButtonPanel.offerEmailSubject(true);
            } else if (m_NoticesTypePanel.isOnlyPrintOffered()) {
                m_PrintTelPanel.setUpForPagingSlips(m_NoticesTypePanel.isPagingSlip());
                m_NoticesSendTablePanel.setAvailableSendMethods(3);
                // Only print is offered for this type, so no e-mail subject is offered.
                m_NoticesButtonPanel.offerEmailSubject(false);
            } else if (m_NoticesTypePanel.areOnlyPrintAndEmailOffered()) {
				boolean bResetPRChargesPanel = false;
				if (m_NoticesTypePanel.isBillOrFinesType())
					m_PullDownLimitsPanel.setBillsAndFinesStuffVisible(true);
				else if (m_NoticesTypePanel.isPRCharges()) {
					m_PRChargesPanel.setVisibilityByMode(1);
					bResetPRChargesPanel = true;
				} else if (m_NoticesTypePanel.isPROrgCharges()) {
					m_PRChargesPanel.setVisibilityByMode(2);
					bResetPRChargesPanel = true;
				} else if (m_NoticesTypePanel.isPRCheckouts()) {
					m_PRChargesPanel.setVisibilityByMode(3);
					bResetPRChargesPanel = true;
				}

				// Limits are cleared only when a PR charges mode was just shown, so switching
				// between PR types always starts with empty limits.
				if (bResetPRChargesPanel)
					m_PRChargesPanel.setPRChargesLimits("", "", "", "", "", "", "", "", 0);

				m_NoticesSendTablePanel.setAvailableSendMethods(2);
                m_NoticesButtonPanel.offerEmailSubject(true);
			} else {
				m_NoticesSendTablePanel.setAvailableSendMethods(0);
                m_NoticesButtonPanel.offerEmailSubject(true);
            }
			if (m_NoticesTypePanel.isFailedTNS()) {
				m_LocationPanel.setVisible(false);
			} else {
				m_LocationPanel.setVisible(true);
			}
			// Panels were shown or hidden above, so the split pane is reset to recompute its
			// sizes.
			m_SplitPane.resetToPreferredSizes();
		} else if (m_EOGroupsPanel != null && obj == m_EOGroupsPanel.getComboBox()) {
            int nEOGroup = m_EOGroupsPanel.getCurrentEOGroup();
			m_NoticesEOs = null;
			// The shared default instance is reused when its group is chosen. Any other group gets
			// a new NoticesEOs. m_DefaultEOs must be non-null here.
			if (nEOGroup == m_DefaultEOs.getEOGroup()) {
				m_NoticesEOs = m_DefaultEOs;
			} else {
				m_NoticesEOs = new NoticesEOs(nEOGroup);
			}

			// The current criteria are copied into a fresh job and applied back, so they are
			// reapplied after m_NoticesEOs has changed.
			NoticesJob nj = new NoticesJob();
			setJobFromCriteria(nj, false);
			setCriteriaFromJob(nj, false);
		}
	}

	public void prepareForGc() {
	}

    private iiiaction m_CloseAction;
    private iiiaction m_AlignPrinterAction;
    private iiiaction m_PrintAction;
    private iiiaction m_PrepareAction;
    private iiiaction m_SaveAsAction;
    private iiiaction m_SaveAction;

    public void setupActions(iiiactionmanager actionMgr) {
        
        // Actions are created once and reused, so repeated setupActions calls register the same
        // instances.
        if (m_CloseAction == null) {
            m_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close", IconProxy.getProxy("tbclosefolder.gif")) {
                public void actionPerformed(ActionEvent e) {
                    // The criteria are reset only when doNoticesClose returns more than 1.
                    if (milnoticesprotocol.doNoticesClose() > 1) {
                        resetNoticeCriteria();
                        m_NoticesButtonPanel.setActive();
                    }
                }
            };
        }

        if (m_AlignPrinterAction == null) {
            m_AlignPrinterAction = new iiiaction("Align Printer", "&Align Printer", "Align Printer", "Align Printer") {
                public void actionPerformed(ActionEvent e) {
                    milmisc.alignPrinter();
                }
            };
        }

        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("PrintTable", "&Print Table (Standard Printer)", "Print",
                    "Print Table (Standard Printer)", IconProxy.getProxy("tbprint.gif")) {
                public void actionPerformed(ActionEvent e) {
                    m_NoticesSendTablePanel.printTableDirect();
                }
            };
        }

        // Save, Save As and Prepare exist only for protocol version 1 and above. This is why
        // removeCriteriaPanelActions checks each action for null.
        if (milnoticesprotocol.getVersion() >= 1) {
            if (m_SaveAsAction == null) {
                m_SaveAsAction = new iiiaction("SaveNoticesJobAs", "&2 Save As", "Save As", "Save As", IconProxy
                        .getProxy("tbsaveas.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        NoticesJob nj = new NoticesJob();
                        setJobFromCriteria(nj, false);
                        m_NoticesButtonPanel.saveJob(nj, true);
                    }
                };
            }

            if (m_SaveAction == null) {
                m_SaveAction = new iiiaction("SaveNotciesJob", "&3 Save", "Save", "Save", IconProxy
                        .getProxy("tbsave.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        NoticesJob nj = new NoticesJob();
                        setJobFromCriteria(nj, false);
                        m_NoticesButtonPanel.saveJob(nj, false);
                    }
                };
            }

            if (m_PrepareAction == null) {
                m_PrepareAction = new iiiaction("PrepareNotices", "&1 Prepare", "Prepare", "Prepare Notices",
                        IconProxy.getProxy("tbprepare.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        NoticesJob nj = new NoticesJob();
                        setJobFromCriteria(nj, false);
                        m_NoticesButtonPanel.prepareJob(nj, false);
                    }
                };
            }

            actionMgr.add("&File", m_SaveAction, true);
            actionMgr.add("&File", m_SaveAsAction, true);
            actionMgr.add("&File", m_PrepareAction, true);
        }

        actionMgr.add("&File", m_AlignPrinterAction);
        actionMgr.add("&File", m_PrintAction, true);
        actionMgr.add("&File", m_CloseAction, true);

        // From version 1 on, a Select Printer submenu is built. Otherwise the existing menu of
        // that name is only enabled.
        if (milnoticesprotocol.getVersion() >= 1) {
            actionMgr.createSubMenu("&File", "Selec&t Printer");
            actionMgr.add("Selec&t Printer", new MilActions.SelectPrinterAction("Form Printer", "&Form Printer", milprinter
                    .getFormPrinter()));
        } else {
            actionMgr.enableMenu("Selec&t Printer", true);
        }

        // Close is disabled for protocol version 0. Print always starts disabled.
        m_CloseAction.setEnabled(milnoticesprotocol.getVersion() != 0);
        m_PrintAction.setEnabled(false);
        super.setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);
    }

    /**
     * Actions are removed by the id given as the first iiiaction constructor argument. These
     * strings must match those ids exactly, as spelled there.
     */
    public void removeCriteriaPanelActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        if (m_CloseAction != null)
            actionMgr.remove("Clear");

        if (m_AlignPrinterAction != null)
            actionMgr.remove("Align Printer");

        if (m_PrintAction != null)
            actionMgr.remove("PrintTable");

        if (m_PrepareAction != null)
            actionMgr.remove("PrepareNotices");

        if (m_SaveAsAction != null)
            actionMgr.remove("SaveNoticesJobAs");

        if (m_SaveAction != null)
            actionMgr.remove("SaveNotciesJob");

        removeActions(actionMgr);
    }
    
    public void resetNoticeCriteria() {
        setEnabled(true);
        m_NoticesSendTablePanel.showLoadCard();
    }
    
    /**
     * This starts the panel on its own in a frame. Closing the window sends the notices close
     * before exiting.
     */
    public static void main(String[] args) {
        mildebug.iiistart(args);

        JFrame frame = new JFrame();
        NoticesPanel notices_panel = new NoticesPanel();
        frame.getContentPane().add(notices_panel);
        notices_panel.startPanel();
        frame.pack();
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                milnoticesprotocol.doNoticesClose();
                System.exit(0);
            }
        });
    }

    private class GenericElement {
        public String fullname;
        public String protostring;

        public GenericElement(String fullname, String protostring) {
            // The display name goes through the milstring lookup, while the protocol string is
            // kept as given. toString returns the display name, so a combo box shows it.
            this.fullname = m_String.getString(fullname);
            this.protostring = protostring;
        }

        public String getProtoString() {
            return protostring;
        }

        public String toString() {
            return fullname;
        }
    }

    /**
     * Model index 0 is the plain "None" string, and group entries start at index 1. That is why a
     * match at i is selected as i + 1. An unmatched group leaves "None" selected, and with
     * duplicate numbers the last match wins.
     */
    private static class EOGroupsPanel extends JPanel {
        private DefaultComboBoxModel im_OptionsGroupsModel;
        private JComboBox im_OptionsGroups;
        private boolean im_bPacked;
        
        public EOGroupsPanel(NoticesPanel owner, int nEOGroup, ActionListener parent) {
            im_bPacked = false;
			Vector v = EOGroups.getInstance().getEOGroups();

			im_OptionsGroupsModel = new DefaultComboBoxModel();
			im_OptionsGroupsModel.addElement(m_String.getString("None"));

			int selected_index = 0;
			for (int i = 0; i < v.size(); i++) {
				EOGroups.Entry entry = (EOGroups.Entry) v.get(i);
				int eogroup = entry.getNum();
				if (eogroup == nEOGroup) {
					selected_index = i + 1;
				}
				im_OptionsGroupsModel.addElement(entry);
			}
			im_OptionsGroups = new JComboBox(im_OptionsGroupsModel);
			im_OptionsGroups.setSelectedIndex(selected_index);
            im_OptionsGroups.addActionListener(parent);
        }

        /**
         * The layout is built only once, and later calls return immediately.
         */
        public void pack() {
            if (im_bPacked)
                return;
                
            im_bPacked = true;
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            JLabel OptionsGroupLabel = (JLabel) computil.getJLabel("Set Options Group");
            OptionsGroupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            OptionsGroupLabel.setLabelFor(im_OptionsGroups);
            OptionsGroupLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            add(OptionsGroupLabel, BorderLayout.WEST);
            add(im_OptionsGroups, BorderLayout.CENTER);
        }

        public JComboBox getComboBox() {
            return im_OptionsGroups;
        }
        
        public void setEnabled(boolean bEnable) {
            im_OptionsGroups.setEnabled(bEnable);
        }
        
        /**
         * An empty selection or the "None" string both mean group 0.
         */
        public int getCurrentEOGroup() {
			Object obj = im_OptionsGroups.getSelectedItem();

            if (obj == null || obj instanceof String)
                return 0;

            return ((EOGroups.Entry) obj).getNum();
        }
        
        /**
         * A group of 0, or one not found, selects "None". The loop starts at 1 to skip the "None"
         * string. With bNoEvent set, the listener is detached around the selection so no action
         * event reaches it. This method always returns true.
         */
        public boolean setEOGroup(int nEOGroup, boolean bNoEvent, ActionListener parent) {
            int selected_index = 0;
            if (nEOGroup != 0) {
			    ComboBoxModel cbm = im_OptionsGroups.getModel();
                for (int i = 1; i < cbm.getSize(); i++) {
				    EOGroups.Entry entry = (EOGroups.Entry) cbm.getElementAt(i);
                    if (nEOGroup == entry.getNum()) {
                        selected_index = i;
                    }
                }
            }

            if (bNoEvent)
                im_OptionsGroups.removeActionListener(parent);
            im_OptionsGroups.setSelectedIndex(selected_index);
            if (bNoEvent)
                im_OptionsGroups.addActionListener(parent);
            return true;
        }
    }
}
