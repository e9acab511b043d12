package com.taltalix;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * Main circulation panel. It keeps the current circulation mode, the display mode number and the
 * navigation bar in step, and builds the circulation desk, INN-Reach, use count and
 * held-items-delivery submenus.
 */
public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener {

    /**
     * Shared by all instances. updateNavBar uses their action ids for modes 41 and 42.
     */
    public static final AppMode TASK_BUILDER_MODE = new TaskBuilderMode();
    public static final AppMode DELETE_RECS_MODE = new CreateDeleteRecsMode();
    mode m_CurrentMode;
    private int m_nInitialMode;
    private String m_sInitialMenuItem;
    iiinavbar m_IIINavBar;
    mccheckpanel m_CheckPanel;
    briefpatron m_BriefPatron;
    private milcircunwantedpanel m_UnwantedPanel;
    private List m_IndexLabelFilter = null;
    private ILSPanel m_MilSerBibPanel;
    iiidialog m_BibDialog;
    public boolean m_bIsIllMode = false;
    /**
     * Read once when the panel is constructed.
     */
    public boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    /**
     * Starts at 1, so a first setMode(1) skips the mode switch and only selects tabs.
     * doInitialMode relies on that for check-out.
     */
    public int m_nDisplayMode = 1;
    iiipanel m_ActiveBottomPanel = null;

    /**
     * Initializes the unwanted panel on demand before returning it.
     */
    public milcircunwantedpanel getUnwantedPanel(){
        initializeUnwantedPanel();
        return m_UnwantedPanel;
    }

    /**
     * Restricts the ILS panel for circulation use: no authority, order, check-in or item creation,
     * and single-window mode. DCB systems list only item records; others list bib and item
     * records. This runs on every bib-panel start, so the settings are reapplied each time.
     */
    public ILSPanel getBibPanel() {
        m_MilSerBibPanel = ILSPanel.getInstance(true, "");
        m_MilSerBibPanel.getILSModel().enableCanCreateAuthority(false);
        m_MilSerBibPanel.getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN}, false);
        m_MilSerBibPanel.getILSModel().setAllowCreateRectype(new RecordType[]{RecordType.ORDER, RecordType.CHECKIN, RecordType.ITEM}, false);
        if (m_bDCBMode) {
            m_MilSerBibPanel.setRectypes(new RecordType[]{RecordType.ITEM});
        } else {
            m_MilSerBibPanel.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
        }
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        return m_MilSerBibPanel;
    }

    /**
     * The filter is kept for the next bib-panel start. It reaches the browse at once only if the
     * panel already exists.
     */
    public void setIndexLabelFilter(List tags) {
        m_IndexLabelFilter = tags;
        if (m_MilSerBibPanel != null) {
            m_MilSerBibPanel.getBrowse().setIndexLabelFilter(tags);
        }
    }

    /**
     * Opens the bib panel in a browse dialog for check-in by title.
     */
    private void doBibPanelStart(String target) {
            cursorEvent(new cursorevent(this, 1));
            m_CheckPanel.disableObject();
            m_BriefPatron.disableObject();
            ((enableable) m_ActiveBottomPanel).disableObject();
            m_BibDialog = getRecycledBibDialog();
        if ((m_CurrentMode instanceof checkinmode) || (m_CurrentMode instanceof patroncheckinmode)) {
            getModeLabel().setText(m_String.getString("Check-In Mode_CIRC"));
        } else if (m_CurrentMode instanceof renewmode) {
            getModeLabel().setText(m_String.getString("Renew"));
        } else if (m_CurrentMode instanceof checkoutmode) {
            String sName = "";
            initializeBriefPatron();
            // With no patron loaded, the label shows an empty name.
            PatronRecord prec = m_BriefPatron.getRecord();
            if (prec != null) {
                sName = prec.getName();
            }
            m_BibDialog.getModeLabel().setText(m_String.format("Check Out For %0", new Object[]{sName}));
        }
        // getBibPanel resets the panel's restrictions. The view-only settings below are applied on
        // top of them.
        getBibPanel();
        m_MilSerBibPanel.getILSModel().setNoItemLinkNoLoad(true);
        m_MilSerBibPanel.getILSModel().setNoOrderLinkNoLoad(false);
        m_MilSerBibPanel.getILSModel().setForceSingleWindowMode(true);
        m_MilSerBibPanel.getILSModel().enableAllowEdit(false);
        m_MilSerBibPanel.setViewOnly(true);
        // Built after the panel is set to view-only. It receives the filter stored by
        // setIndexLabelFilter, which may be null.
        checkinbytitlemediator mediator = new checkinbytitlemediator(this, m_MilSerBibPanel, target, m_IndexLabelFilter);
        m_BibDialog.setWorkPanel(m_MilSerBibPanel);
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_BibDialog);
        // The Edit menu is removed from the dialog's action manager before the panel registers its
        // own actions.
        actionMgr.removeMenu("&Edit");
        m_MilSerBibPanel.setupActions(actionMgr);
        WindowAdapter listener = new WindowAdapter() {

            public void windowGainedFocus(WindowEvent e) {
                cadiiicomponent.setFocus(m_MilSerBibPanel.getBrowse().getTextbox());
            }
        };
        m_BibDialog.addWindowListener(listener);
        m_BibDialog.setTitle(m_String.getString("Browse"));
        m_BibDialog.pack();
        // A fixed 750 x 550 size replaces the packed size.
        m_BibDialog.setSize(750, 550);
        m_BibDialog.requestFocus();
        cursorEvent(new cursorevent(this, 2));
        // If the mediator already found an item for the target, the dialog is never shown. The
        // cleanup below still runs in that case.
        if (!mediator.itemWasFound()) {
            m_BibDialog.setVisible(true);
        }
        m_MilSerBibPanel.removeActions(actionMgr);
        // m_BibDialog is not created in this method, so the actions and window listener added
        // during this call are taken off again before returning. Otherwise a later call on the
        // same dialog would stack a second set onto it.
        hideBibPanelDialog();
        m_BibDialog.removeWindowListener(listener);
        mediator.prepareForGc();
    }

    public void setMode(int imode, tabpanel.Name tabName, String requestedSubMode) {
        if (imode != m_nDisplayMode) {
            // Kept so the check below can tell a real switch from changeMode handing back the same
            // mode object.
            mode oldMode = m_CurrentMode;
            if (m_bIsIllMode) {
                mode newMode = milillmodefactory.createMode(this, imode);
                newMode.setRequestedSubModeName(requestedSubMode);
                m_CurrentMode = m_CurrentMode.changeMode(newMode);
                // Only the ILL path clears the download panel on a mode switch.
                getDownloadPanel().clear();
            } else {
                mode newMode = circmodefactory.createMode(this, imode);
                newMode.setRequestedSubModeName(requestedSubMode);
                m_CurrentMode = m_CurrentMode.changeMode(newMode);
            }
            /* Only record the new display mode if the mode actually changed
             * or no display mode has been set yet.
             */
            if (oldMode != m_CurrentMode || m_nDisplayMode == -1) {
                m_nDisplayMode = imode;
            }

            // Uses m_nDisplayMode rather than imode. If changeMode kept the old mode, the nav bar
            // returns to the old mode's entry.
            updateNavBar(m_nDisplayMode);
            m_CurrentMode.requestFocus();
            // Fired whenever imode differed from the recorded display mode, even if changeMode
            // kept the old mode. The new value is the display name of whichever mode is current.
            PropertyChangeEvent e = new PropertyChangeEvent(this, "mode_change", null, m_CurrentMode.getDisplayName());
            firePropertyChange(e);
        }
        // Tab selection runs even when the mode did not change. Check-out is selected first, so
        // the requested tab is always reached from the check-out tab, and a request for check-out
        // selects it twice.
        if (tabName != null) {
            milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            milcircdatapanel.getInstance().setSelectedTab(tabName);
        }
    }

    public void setMode(int mode, tabpanel.Name tabName) {
        setMode(mode, tabName, null);
    }

    public void setMode(int mode) {
        setMode(mode, null, null);
    }

    public void setMode(int mode, String requestedSubMode) {
        setMode(mode, null, requestedSubMode);
    }

    public mode getMode() {
        return m_CurrentMode;
    }

    /**
     * A negative value means no initial mode. Mode 8 goes through doCountMode with the stored menu
     * item as its sub-mode. Mode 1 also selects the check-out tab.
     */
    final void doInitialMode() {
        if (m_nInitialMode > -1) {
            if (m_nInitialMode == 8) {
                doCountMode(m_sInitialMenuItem, 8);
            } else if (m_nInitialMode == 1) {
                setMode(m_nInitialMode, tabpanel.CHECK_OUT);
            } else {
                setMode(m_nInitialMode);
            }
        }
    }

    private void updateNavBar(int mode) {
        updateNavBar(mode, true);
    }

    final void updateNavBar(int mode, boolean bChangeState) {
        String menu = "Default";
        String menuitem = null;
        // Modes without a case here, such as 4, leave menu as "Default" and menuitem null. The
        // menu is then switched but the current state is left alone.
        switch (mode) {
            case 1:
                if (m_bDCBMode) {
                    menuitem = "&Patron Check-Out";
                } else {
                    menuitem = "Circulation &Desk";
                }
                break;
            case 2:
                menuitem = "RenewMode";
                break;
            case 3:
                menuitem = "CheckInMode";
                break;
            case 5:
                menuitem = "TitleHoldsMode";
                break;
            case 6:
                // On DCB systems the INN-Reach modes stay in the Default menu.
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "IRCheckOutMode";
                break;
            case 7:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "VisitingPatronMode";
                break;
            case 8:
                menu = "Count &Use";
                // The count sub-mode is read back from the current usecountmode. "IUSE1Count" is
                // used when the mode is another type or reports none.
                if (m_CurrentMode instanceof usecountmode) {
                    menuitem = ((usecountmode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    menuitem = "IUSE1Count";
                }
                break;
            case 9:
                menuitem = "CourseReservesMode";
                break;
            case 10:
                menuitem = "ExpiredHoldsMode";
                break;
            case 11:
                menuitem = "OutStdHoldsMode";
                break;
            case 12:
                menuitem = "HomeboundRptMode";
                break;
            case 13:
                menuitem = "MergePatronsMode";
                break;
            case 14:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "ReturnUnwantedItem";
                break;
            case 15:
                menu = "Held Items Delivery (&6)";
                if (m_CurrentMode instanceof ShipShelfMode) {
                    menuitem = ((ShipShelfMode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    // With no sub-mode from the current mode, users holding authorization 371 land
                    // on Receive and others on Manage In-Transit Items.
                    if (user.getCurrentUser().hasAuthorization(371)) {
                        menuitem = "Receive";
                    } else {
                        menuitem = "Manage In-Transit Items";
                    }
                }
                break;
            case 16:
                menuitem = "Overdue Reports";
                break;
            case 17:
                menuitem = "Notices";
                break;
            case 18:
                menuitem = "Create Lists";
                break;
            case 19:
                menuitem = "StatisticsMode";
                break;
            case 20:
                menu = "Pic&kup Anywhere";
                if (m_CurrentMode instanceof DLMode) {
                    menuitem = ((DLMode) m_CurrentMode).getMode();
                }
                if (menuitem == null) {
                    menuitem = "Check-Out";
                }
                break;
            case 21:
                menuitem = "ASRSMaintenanceMode";
                break;
            case 22:
                menuitem = "EnterMode";
                break;
            case 23:
                menuitem = "NewMode";
                break;
            case 24:
                menuitem = "ArtemailMode";
                break;
            case 25:
                menuitem = "PendingMode";
                break;
            case 26:
                menuitem = "CanceledMode";
                break;
            case 27:
                menuitem = "ReturnsMode";
                break;
            case 28:
                menuitem = "FilledMode";
                break;
            case 29:
                menuitem = "MobileCollectionsMode";
                break;
            case 30:
                menuitem = "Bookings Maint";
                break;
            case 31:
                menuitem = "Bookings Event";
                break;
            case 32:
                menuitem = "Deposit Collection Checkin";
                break;
            case 33:
                menuitem = "TransferPagedItemsMode";
                break;
            case 34:
                menuitem = "Collection Agency";
                break;
            case 35:
                menuitem = "JLoad Mode";
                break;
            case 36:
                menuitem = "DCBRealCheckInMode";
                break;
            case 37:
                menuitem = "DCBVirtualCheckInMode";
                break;
            case 38:
                if (!m_bDCBMode) {
                    menu = "&INN-Reach";
                }
                menuitem = "TooLongReportsMode";
                break;
            case 39:
                menuitem = "Rapid Update";
                break;
            case 40:
                menuitem = "Milfinespaidmode";
                break;
            case 41:
                menuitem = milcircpanel.TASK_BUILDER_MODE.getActionID();
                break;
            case 42:
                menuitem = milcircpanel.DELETE_RECS_MODE.getActionID();
                break;
        }
        // The frame is laid out again only when setCurrMenu returns true.
        if (menu != null && m_IIINavBar.setCurrMenu(menu)) {
            redrawFrame();
        }
        // With bChangeState false, only the menu is switched.
        if (bChangeState && menuitem != null) {
            m_IIINavBar.setCurrState(menuitem);
        }
    }

    /**
     * sAction serves as the requested sub-mode and, for a usecountmode, as its select_count
     * property. The nav bar is refreshed afterwards so case 8 can read the sub-mode back from the
     * mode.
     */
    final void doCountMode(String sAction, int nCircmode) {
        setMode(nCircmode, sAction);
        if (m_CurrentMode instanceof usecountmode) {
            m_CurrentMode.updateProperty("select_count", sAction);
        }
        updateNavBar(m_nDisplayMode);
    }

    final void doShipShelfMode(String action, int circMode) {
        setMode(circMode, action);
        if (m_CurrentMode instanceof ShipShelfMode) {
            m_CurrentMode.updateProperty("submode", action);
        }
        updateNavBar(m_nDisplayMode);
    }

    /**
     * No requested sub-mode is passed to setMode here. sAction reaches a DLMode only through its
     * submode property.
     */
    final void doDistLearnMode(String sAction, int nCircmode) {
        setMode(nCircmode);
        if (m_CurrentMode instanceof DLMode) {
            m_CurrentMode.updateProperty("submode", sAction);
        }
        updateNavBar(m_nDisplayMode);
    }

    /**
     * invalidate marks the root pane's layout as stale, validate lays it out again, and repaint
     * schedules the redraw. Without validate the new menu would keep the old layout.
     */
    private void redrawFrame() {
        m_Frame.getRootPane().invalidate();
        m_Frame.getRootPane().validate();
        m_Frame.getRootPane().repaint();
    }

    /**
     * Check Out is always added and sets check-out mode. Every other entry appears only when
     * milcircdatapanel has that tab, and it selects the tab without changing the mode.
     */
    private void setUpCircdeskSubmenu() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "CheckOutTab",
                "C&heck Out", "Check Out", "Check Out", getManagerOption(OptionKey.CIRC_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
            }
        }, false);
        if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "CheckedOutItemsTab",
                    "Checked-Out Items", "Checked-Out Items", "Checked-Out Items", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "HoldsTab",
                    "Hol&ds", "Holds", "Holds", getManagerOption(OptionKey.CIRC_HOLDS_BY_TITLE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.HOLDS_PATRON);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.FINES) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "FinesTab",
                    "&Fines", "Fines", "Fines", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.FINES);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.CHECK_IN) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "PatronCheckinTab",
                    "&Check In_CIRC", "Check In_CIRC", "Check In_CIRC", getManagerOption(OptionKey.CIRC_CHECKIN_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.LINKED_PATRONS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "FamilyTab",
                    "Linked &Patrons", "Linked Patrons", "Linked Patrons", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.LINKED_PATRONS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.BOOKINGS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "BookingsTab",
                    "&Bookings", "Bookings", "Bookings", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.BOOKINGS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.ILL) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "ILLTab",
                    "I&LL", "ILL", "ILL", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.ILL);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.INNREACH) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Circulation &Desk", "INNReachTab",
                    "I&NN-Reach", "INN-Reach", "INN-Reach", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.INNREACH);
                }
            }, false);
        }
    }

    /**
     * DCB form of the circulation desk submenu. It has fewer tabs, and the holds tab is labelled
     * Requests.
     */
    private void setUpDCBCircdeskSubmenu() {
        milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "CheckOutTab",
                "C&heck Out", "Check Out", "Check Out", getManagerOption(OptionKey.CIRC_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
            }
        }, false);
        if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "CheckedOutItemsTab",
                    "Checked-Out Items", "Checked-Out Items", "Checked-Out Items", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "HoldsTab",
                    "Reques&ts", "Requests", "Requests", getManagerOption(OptionKey.CIRC_HOLDS_BY_TITLE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.HOLDS_PATRON);
                }
            }, false);
        }
        if (dataPanel.getTab(tabpanel.INNREACH) != null) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&Patron Check-Out", "INNReachTab",
                    "I&NN-Reach", "INN-Reach", "INN-Reach", "millennium.gif") {
                public void actionPerformed(ActionEvent e) {
                    milcircdatapanel.getInstance().setSelectedTab(tabpanel.INNREACH);
                }
            }, false);
        }
    }

    /**
     * Up one level rebuilds the circulation desk submenu, returns to check-out mode and selects
     * the check-out tab. The other submenus use the same steps.
     */
    private void setUpINNReachSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("&INN-Reach", "INN-Reach Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "IRCheckOutMode",
                "&Check-Out", "Check-Out", "Check-Out to Remote Site", getManagerOption(OptionKey.CIRC_IR_CHECKOUT_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_IRCHECKOUT);
            }
        });

        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "VisitingPatronMode",
                "&Visiting Patron Check-Out", "Visitor Check-Out", "VISITING PATRON CHECK-OUT", getManagerOption(OptionKey.CIRC_VISITING_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setMode(circdefs.CIRC_VISITINGPATRON);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "ReturnUnwantedItem",
                "&Return Item", "Return Item", "Return Unwanted Item", getManagerOption(OptionKey.CIRC_UNWANTED_IMG)) {
            public void actionPerformed(ActionEvent e) {
                // Return Item also puts the check panel into check-in and shows the check-out tab.
                milcircpanel.this.setMode(circdefs.CIRC_RETURNUNWANTED);
                m_CheckPanel.setCheckin(true);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        // Reports is added only when the dp2_toolongdata option is set. The option defaults to
        // false.
        if (eo.getEOBoolean("dp2_toolongdata", false)) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("&INN-Reach", "TooLongReportsMode",
                    "&Reports", "Reports", "Reports", getManagerOption(OptionKey.ILL_REPORTS_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircpanel.this.setMode(circdefs.CIRC_TOOLONGREPORTS);
                }
            });
        }
    }

    private void setUpUsecountSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("Count &Use", "Usecount Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        // Item labels come from fixflds names. Each item's action command becomes the count
        // sub-mode.
        String sName = fixflds.getName("93");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE1Count",
                "&a:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_INTL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        sName = fixflds.getName("94");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE2Count",
                "&b:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_COPY_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        sName = fixflds.getName("74");
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "IUSE3Count",
                "&c:  " + sName, sName, sName, getManagerOption(OptionKey.CIRC_USECNT_IUSE3_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "PortableCount",
                "&Portable Reader", "Portable Reader", "PORTABLE READER", getManagerOption(OptionKey.CIRC_USECNT_PORTABLE_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
            }
        });
        // Photocopies by Patron is added only when getAuthorizationID returns a non-negative id
        // for patroninhouseuse.
        if (getAuthorizationID("patroninhouseuse") >= 0) {
            m_IIINavBar.addMenuItem(new iiinavbaraction("Count &Use", "ByPatronCount",
                    "P&hotocopies by Patron", "PIUSE", "PIUSE", getManagerOption(OptionKey.CIRC_USECNT_PIUSE_IMG)) {
                public void actionPerformed(ActionEvent e) {
                    milcircpanel.this.doCountMode(e.getActionCommand(), circdefs.CIRC_USECOUNT);
                }
            });
        }
    }

    /**
     * Sets up the Held Items Delivery submenu items
     */
    private void setUpShipShelfSubmenu() {
        m_IIINavBar.add(new iiinavbaraction("Held Items Delivery (&6)", "Held Items Delivery Up",
                "Up one level", "Up one level", "Up one level", getManagerOption(OptionKey.CIRC_UPONELEVEL_IMG)) {
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.setUpCircdeskSubmenu();
                milcircpanel.this.setMode(circdefs.CIRC_CHECKOUT);
                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
            }
        });
        m_IIINavBar.addMenuItem(new iiinavbaraction("Held Items Delivery (&6)", "Receive",
                "&Receive Items for Held Items Delivery", "Receive", "Receive Items for Held Items Delivery", getManagerOption(OptionKey.CIRC_SHIPSHELF_RECV_IMG)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes a fixed sub-mode string, not the action command.
                milcircpanel.this.doShipShelfMode("Receive", circdefs.CIRC_SHIPPER);
            }
        }
        );
        m_IIINavBar.addMenuItem(new iiinavbaraction("Held Items Delivery (&6)", "Manage In-Transit Items",
                "&Manage Items In-Transit", "Manage", "Manage Items In-Transit", getManagerOption(OptionKey.CIRC_SHIPSHELF_VIEW_IMG)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                milcircpanel.this.doShipShelfMode("Manage", circdefs.CIRC_SHIPPER);
            }
        }
        );
    }
}
