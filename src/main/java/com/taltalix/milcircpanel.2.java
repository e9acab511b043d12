package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class milcircpanel extends milmainpanel
	implements milcameralistener, milcirclistener, recordlistener
	{
	public static milcirceos m_MilCircEos = milcirceos.getInstance();

	mode m_CurrentMode;
	mccheckpanel m_CheckPanel;
	briefpatron  m_BriefPatron;
	browse	   m_PatronBrowse;

	private milcirccheckinpanel		m_CheckInPanel;
	private milcircunwantedpanel	m_UnwantedPanel;

	private BackToBrowseAction		m_BackToBrowseActn;

	private boolean m_bPatronHasMessages;
	private boolean m_bCreateRecordAllowed;
	private boolean m_bViewRecordAllowed;
	private boolean m_bEditRecordAllowed;

	private boolean m_bExternalPatronImages = false;
	private boolean m_bInternalPatronImages = false;

	public	boolean		m_bIsIllMode = false;
	/**
	 * This is read once, at construction; the menus built from it do not follow later changes.
	 */
	public	boolean		m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

	private iiiaction m_NextBrowseRecord = null;
	private iiiaction m_PrevBrowseRecord = null;

	/**
	 * Notice history is offered only when this count is above 0.
	 */
	int m_NoticeCount = eo.getEOInt("notice_count", 0);

	//Back to Browse Action
	static class BackToBrowseAction extends iiiaction
		{
		private boolean im_bPatronLoadedFromBrowse;
		private final milcircpanel m_Panel;

		BackToBrowseAction(milcircpanel panel)
			{
			super("BackToPatronBrowse",
				"&Browse",			//Menu name
				"Browse",			//Button Text
				"Return to Browsing", //status bar text
				IconProxy.getProxy("tbbrowse.gif"));
			m_Panel = panel;

			im_bPatronLoadedFromBrowse = false;
			}

		public void actionPerformed(ActionEvent e)
			{
			//DO NOT return to browse in title hold mode!
			if (!(m_Panel.m_CurrentMode instanceof titleholdsmode))
				m_Panel.doBackToPatron();
			}

		public boolean isEnabled()
			{
			// Both conditions must hold: the patron came from the browse list, and the list is not
			// on screen. Returning to a list that is already showing has no effect.
			return im_bPatronLoadedFromBrowse && !m_Panel.isBrowseVisible();
			}
		}

	//Setup all the actions for this panel
	private void setupActions()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		MilActions.getInstance().createCommonActions(this);

		//File Actions
		createFileActions(actionMgr);

		//Edit Actions
		createEditActions(actionMgr);

		//View Actions
		createViewActions(actionMgr);
		
		//Administration Actions
		createAdminActions(actionMgr);

		//Go Actions
		createGoActions(actionMgr);
		}

	private void createFileActions(iiiactionmanager actionMgr)
		{
		//File
		actionMgr.createMenu("&File");
		initializeRecentPatron();
		actionMgr.createSubMenu("&File", "&Recent Patrons");
		// Recent check-ins are not offered on DCB systems.
		if (!m_bDCBMode)
			initializeRecentCheckins();
			
		actionMgr.add("&File",
			new iiiaction("Exit", "E&xit")			//No Button Text, status bar text
				{
				public boolean isEnabled()
					{
					return milcircpanel.this.isModeChangeOk();
					}
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.systemExit();
					}
				});
		}

	private void createEditActions(iiiactionmanager actionMgr)
		{
		iiiaction selectAllAction = new iiiaction("SelectAll", "&Select All")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				m_CheckPanel.getILSModel().selectAll();
				}
			public boolean isEnabled()
				{
				// This needs a check panel with at least one hit and no modal activity.
				return !isModalActivated() && (m_CheckPanel != null) && m_CheckPanel.getHitCount() > 0;
				}
			};

		selectAllAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		actionMgr.add("&Edit", selectAllAction);

		//Preferences Action
		NamedAction prefsAction = createEditPreferencesAction();
		if (prefsAction != null)
			actionMgr.add("&Edit", prefsAction);
		}

	protected void createViewActions(iiiactionmanager actionMgr)
		{
		super.createViewActions(actionMgr);

		iiioptfile userOpts = getUserOptions();

		//View
		JMenuItem menuItem = actionMgr.add("&View", new iiiaction("ViewMode", "&Current Mode")	//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				userOptions uo = new userOptions(milcircpanel.this.m_Frame.getFrame());
				if (uo != null)
					uo.show();
				}
			public boolean isEnabled()
				{
				return isModeChangeOk();
				}
			public boolean isSelected()
				{
				return getUserOptions().getBooleanValue(OptionKey.SHOW_CURRENT_MODE);
				}
			}, false, true);
		// The menu item's initial check mark comes from the saved option; isSelected reads it live
		// afterwards.
		menuItem.setSelected(userOpts.getBooleanValue(OptionKey.SHOW_CURRENT_MODE));

		actionMgr.createRadioSubMenu("&View", "&Navigation Bar");
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarNone", "&None")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.NONE);
				}
			});
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarText", "&Text Only")	//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.TEXT_ONLY);
				}
			});
		actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarImage", "&Image Only")			//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.IMAGES_ONLY);
				}
			});
		menuItem = actionMgr.add("&Navigation Bar", new iiiaction("ViewNavBarBoth", "Im&age and Text")		//No Button Text, status bar text
			{
			public void actionPerformed(ActionEvent evt)
				{
				toolbar tb = (toolbar)milcircpanel.this.m_Frame.getToolbar();
				if (tb != null)
					tb.setDisplayType(toolbar.IMAGES_AND_TEXT);
				}
			});
		// "Image and Text" is the radio choice marked at startup.
		menuItem.setSelected(true);
		actionMgr.addToolbarSubmenu("&View");
		}

	private void createAdminActions(iiiactionmanager actionMgr)
		{
		actionMgr.createMenu("&Admin");

		actionMgr.add("&Admin",
			new iiiaction("SetInitials", "&Set Initials")
				{
				public void actionPerformed(ActionEvent evt)
					{
					if (milcircpanel.this.m_CurrentMode.modeCheckActivate("milcircadminmode", m_Frame.m_String.getString("FindInitialMessage"), true, ILSTimeoutS.NO_TIMEOUT))
						{
						milcircadminmode adminmode = (milcircadminmode)milcircpanel.this.m_CurrentMode;
						adminmode.setInitial(true);
						}
					}

				public boolean isEnabled()
					{
					// You can also set initials if it is never set
					return (isModeChangeOk() ||
						(milcircpanel.this.m_CurrentMode instanceof milcircadminmode && milcircpanel.this.m_CurrentMode.isActivated()));
					}
				});

		actionMgr.add("&Admin",
			new iiiaction("ClearInitials", "&Clear Initials")
				{
				public void actionPerformed(ActionEvent evt)
					{
					if (milcircpanel.this.m_CurrentMode.modeCheckActivate("milcircadminmode", m_Frame.m_String.getString("FindInitialMessage"), true, ILSTimeoutS.NO_TIMEOUT))
						{
						milcircadminmode adminmode = (milcircadminmode)milcircpanel.this.m_CurrentMode;
						adminmode.clearInitial(true);
						}
					}
				public boolean isEnabled()
					{
					// In either case Clear is offered only when initials are set.
					return ((isModeChangeOk() && milcircadminmode.gethasInitialSet()) ||
						((milcircpanel.this.m_CurrentMode instanceof milcircadminmode && milcircpanel.this.m_CurrentMode.isActivated()) && milcircadminmode.gethasInitialSet()));
					}
				});

		actionMgr.add("&Admin", new CheckBusyAction(this));

		NamedAction namedAction = createLoginManagerAction();
		if (namedAction != null)
			actionMgr.add("&Admin", namedAction);

		//Initials Manager Action
		createInitialsManagerAction(actionMgr);

		//Settings Action
		namedAction = createSettingsAction();
		if (namedAction != null)
			actionMgr.add("&Admin", namedAction);

		//Camera Options
		if (m_bInternalPatronImages)
			{
			actionMgr.add("&Admin",
				new iiiaction("CameraOptions", "Ca&mera Options")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
				{
					milcameraoptpane camopt = (milcameraoptpane)milcircpanel.this.m_Frame.showOptionPane("milcameraoptpane");
					if (camopt != null)
						{
						camopt.loadOptions();
						camopt.setCurrentMode(milcircpanel.this.m_CurrentMode);
						}
				}
				public boolean isEnabled()
					{
					return true;
					}
				});
			}

		if (m_bIsIllMode)
			{
			actionMgr.add("&Admin",
					new iiiaction("ILLUnlockOld", "&Free ILL Requests")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					//unlock all requests locked by anyone who is not currently logged in
					if (modeCheckActivate(milartemailcircmode.class, String.valueOf(FindInitialsDialog.CANCEL), false, ILSTimeoutS.NO_TIMEOUT))
						{
						NewHelpJDialog.showMessageDialog(m_Frame.getFrame(),
							milartemailcircmode.getInstance().checkLockedRequests(),
							m_String.getString("FreeILLRequests"),
							JOptionPane.INFORMATION_MESSAGE);
						}
					}
				public boolean isEnabled()
					{
					return isModeChangeOk();
					}
				});
			if (milillacqitems.getInstance().isAvailable(1))
				actionMgr.add("&Admin",
					new iiiaction("ILLSendARTEmailFile", "Send ARTEmail Re&quests")		//No Button Text, status bar text
					{
					public void actionPerformed(ActionEvent evt)
						{
						if (modeCheckActivate(milartemailcircmode.class, String.valueOf(FindInitialsDialog.CANCEL), false, ILSTimeoutS.NO_TIMEOUT))
							NewHelpJDialog.showMessageDialog(m_Frame.getFrame(),
										m_CurrentMode.retainMode(milartemailcircmode.getInstance())
										? milartemailcircmode.getInstance().postXMLOutputFile(true):
										illUtil.getErrorText(m_CurrentMode, milartemailcircmode.getInstance()),
									m_Frame.m_String.getString(ReplyBoxStr.GET),
										JOptionPane.INFORMATION_MESSAGE);
						}
					public boolean isEnabled()
						{
						return isModeChangeOk();
						}
					});
			}

		createAdminParametersActions(actionMgr);

		//Circ Parameter Actions
		addCircParamActions(actionMgr);
		}

	protected boolean paramIsAvailable(String paramName)
		{
		// This parameter file is never offered from this panel, whatever the superclass allows.
		if (paramName.equals("az2format.txt"))
			return false;
		else
			return super.paramIsAvailable(paramName);
		}

	private void createGoActions(iiiactionmanager actionMgr)
		{
		if (!m_bDCBMode)
			{
			actionMgr.add("&Go",
				new iiiaction("Millennium", "Millennium C&ontrol Bar")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.goControllerButton();
					}
				});
			}

		// Entries are action names or "Separator", and the Go menu follows this sequence.
		Vector order = new Vector();
		order.add("BackToPatronBrowse");
		order.add("BackToBrowse");
		order.add("Separator");
		order.add("Circulation &Desk");
		order.add("&Patron Check-Out");
		order.add("CheckInMode");
		order.add("DCBVirtualCheckInMode");
		order.add("IRCheckOutMode");
		order.add("DCBRealCheckInMode");
		order.add("VisitingPatronMode");
		order.add("TitleHoldsMode");
		order.add("ExpiredHoldsMode");
		order.add("ReturnUnwantedItem");
		order.add("OutStdHoldsMode");
		order.add("TransferPagedItemsMode");
		order.add("RenewMode");
		order.add("Notices");
		order.add("Milfinespaidmode");
		order.add("Overdue Reports");
		order.add("Count &Use");
		order.add("TooLongReportsMode");
		// Outside ILL mode, Rapid Update, Create Lists and Statistics sit before JLoad. In ILL
		// mode the same three are listed at the end, after the ILL modes.
		if (!m_bIsIllMode)
			{
			order.add("Separator");
			order.add("Rapid Update");
			order.add("Create Lists");
			order.add("StatisticsMode");
			}
		order.add("JLoad Mode");
		order.add("Separator");
		order.add("HomeboundRptMode");
		order.add("MergePatronsMode");
		order.add("&INN-Reach");
		order.add("Pic&kup Anywhere");
		order.add("Separator");
		order.add("ASRSMaintenanceMode");
		order.add("Bookings Maint");
		order.add("Bookings Event");
		order.add("Collection Agency");
		order.add("CourseReservesMode");
		order.add("Held Items Delivery (&6)");
		order.add("MobileCollectionsMode");
		order.add("Deposit Collection Checkin");
		if (m_bIsIllMode)
			{
			order.add("Separator");
			order.add("Circulation &Desk");
			order.add("CheckInMode");
			order.add("Separator");
			order.add("EnterMode");
			order.add("NewMode");
			order.add("ArtemailMode");
			order.add("PendingMode");
			order.add("ReturnsMode");
			order.add("FilledMode");
			order.add("CanceledMode");
			order.add("Separator");
			order.add("Rapid Update");
			order.add("Create Lists");
			order.add("StatisticsMode");
			}
		actionMgr.createMenu("&Go", order);
		if (m_BackToBrowseActn == null)
			m_BackToBrowseActn = new BackToBrowseAction(this);
		// The action is still created in ILL mode because restorePatronActions uses it without a
		// null check; it just isn't put on the Go menu here.
		if (!m_bIsIllMode)
			actionMgr.add("&Go", m_BackToBrowseActn, true);	 //add go to browser iiiaction
		}

	boolean isBrowseVisible()
		{
		// The browse list counts as visible only if it has been created and is showing.
		return m_PatronBrowse != null && m_PatronBrowse.isShowing();
		}

	protected boolean isTeleformsLoggingActive()
		{
		String notices_by_phone = milcirceos.getInstance().codeToValue("notices_by_phone");
		String tns_version = milcirceos.getInstance().codeToValue("tns_version");
		String tns_log_days_string = milcirceos.getInstance().codeToValue("tns_log_days");
		int tns_log_days = 0;
		// tns_log_days must be integer text or parseInt throws NumberFormatException; a missing
		// value counts as 0. Example: "true", "2" and "30" give true, while "true", "2" and "0"
		// give false.
		if (tns_log_days_string != null)
			tns_log_days = Integer.parseInt(tns_log_days_string);
		return (notices_by_phone != null && notices_by_phone.equals("true")) &&
			(tns_version != null && tns_version.equals("2")) && tns_log_days > 0;
		}

	protected boolean isNoticeHistoryActive()
		{
		return m_NoticeCount > 0;
		}

	public void restorePatronActions()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		//File Menu
		actionMgr.add("&File",
			new iiiaction("NewPatron", "&New Patron", "New", "New Patron Record",
				IconProxy.getProxy("tbnewrecord.gif"))		//create button
				{
				public void actionPerformed(ActionEvent evt)
					{
					m_Frame.newPatron();
					}
				public boolean isEnabled()
					{
					return m_bCreateRecordAllowed;
					}
				}, true);

		iiiaction closeAction = new iiiaction("CloseRecord", "&Close",
			"Close", "Close", IconProxy.getProxy("tbclosefolder.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				closePatron();
				}
			};
		// m_BriefPatron is dereferenced without initializeBriefPatron, so the brief patron panel
		// must exist before this method runs.
		if (m_BriefPatron.getRecord() == null)
			closeAction.setEnabled(false);
		closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		actionMgr.add("&File", closeAction, true);
		
		//View
		authorizedaction viewPatronAction = new authorizedaction("ViewPatron", "&Patron",
			"View", "View Patron Record", IconProxy.getProxy("tbviewrecord.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				viewPatron();
				}
			};
		if (m_BriefPatron.getRecord() == null)
			viewPatronAction.setEnabled(false);
		viewPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		actionMgr.add("&View", viewPatronAction, true);

		authorizedaction editPatronAction = new authorizedaction("EditPatron", "Pat&ron",
			"Edit", "Edit Patron Record", IconProxy.getProxy("tbeditrecord.gif"))
			{
			public void actionPerformed(ActionEvent evt)
				{
				editPatron();
				}
			};
		// Edit starts disabled for view-only patrons as well as when no patron is loaded.
		if (m_BriefPatron.getRecord() == null || isPatronViewOnly())
			editPatronAction.setEnabled(false);
		editPatronAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		actionMgr.add("&Edit", editPatronAction, true);

		String patron_msg_disp = m_MilCircEos.codeToValue("patron_msg_disp");
		// A missing value or "0" leaves out the Messages action entirely.
		if (patron_msg_disp != null && !patron_msg_disp.equals("0"))
			{
			actionMgr.add("&View", new iiiaction("ViewPatronMessages", "&Messages",
				"Messages", "View Patron Messages", IconProxy.getProxy("tbmessage.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					brieflist currentBriefList = milcircdatapanel.getInstance().m_CurrentBriefList;
					BriefItem item  = currentBriefList.getSelectedItem();
					if (item != null)
						viewPatronMessages(item.getID());
					}
				}, true);
			// The Messages action starts disabled, and a loaded patron with messages enables it.
			actionMgr.setEnabled("ViewPatronMessages", false);
			}

		if (ASRS.getInstance().isActive())
			{
			actionMgr.add("&View", new iiiaction("ViewASRSPatronLog", "ASRS",
				"ASRS", "ASRS Patron Log", IconProxy.getProxy("tbasrspatronlog.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					ASRSLogMode ASRSlogmode = (ASRSLogMode)getMode(ASRSLogMode.getInstance());
					if (m_CurrentMode.retainMode(ASRSlogmode))
						ASRSlogmode.showPatronLog((PatronRecord)m_BriefPatron.getRecord());
					}
				}, true);
			// The ASRS log stays disabled until enablePatronButtons sees a loaded patron.
			actionMgr.setEnabled("ViewASRSPatronLog", false);
			}

		if (isTeleformsLoggingActive())
			{
			actionMgr.add("&View", new iiiaction("ViewTeleformLog", "Teleforms",
				"Teleforms", "Teleforms History", IconProxy.getProxy("tbteleformlog.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					teleformslogmode tflogmode = (teleformslogmode)getMode(teleformslogmode.getInstance());
					if (m_CurrentMode.retainMode(tflogmode))
						tflogmode.showTeleformsLog((PatronRecord)m_BriefPatron.getRecord());
					}
				}, true);
			// The Teleforms log stays disabled until enablePatronButtons sees a loaded patron.
			actionMgr.setEnabled("ViewTeleformLog", false);
			}

		//Tools
		if (isNoticeHistoryActive())
			{
			iiiaction sentNoticesAction = new iiiaction("NoticeHistory", "&Notice History",
				"Notice History", "Notice History", null)
				{
				public void actionPerformed(ActionEvent evt)
					{
					JLInternalFrame jlf = new JLInternalFrame(milcircpanel.this, "SentNotices");
					m_Frame.addjlinternalframe(jlf, "notice_history");		//no resource string
					}
				};
			actionMgr.add("&Tools", sentNoticesAction, false);
			}
			
		if (PostalRegister.hasPostalRegister())
			{
			actionMgr.add("&Tools", new iiiaction("PrintPostalRegister", "Print Postal Register", "Register", "Print Postal Register",
				IconProxy.getProxy("tbprintpostal.gif"))
				{
				public void actionPerformed(ActionEvent evt)
					{
					PostalRegister.printPostalRegister();
					}
				}, true);
			// Whether the postal register button is on comes from PostalRegister itself, not from
			// the patron state.
			actionMgr.setEnabled("PrintPostalRegister", PostalRegister.isToolbarEnabled());
			}

		// A freshly restored action set has no patron opened from the browse list, so the flag is
		// cleared here. m_BackToBrowseActn must already exist; it is created only in
		// createGoActions, so that has to run before this method.
		m_BackToBrowseActn.im_bPatronLoadedFromBrowse = false;
		m_BackToBrowseActn.setEnabled(false);
		actionMgr.add("&Go", m_BackToBrowseActn, true);	 //add go to browser action

		//next and previous
		if (m_NextBrowseRecord == null)
			{
			m_NextBrowseRecord = new iiiaction("NextRecord", "N&ext Record")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					doBrowseAction(new milcircevent(m_PatronBrowse, milcircevent.NEXT_RECORD));
					setupStatusbar();
					}
				};
			// The trailing true binds the shortcut to key release rather than key press.
			m_NextBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, ActionEvent.CTRL_MASK, true));
			}
		actionMgr.add("&File", m_NextBrowseRecord);
		actionMgr.setEnabled("NextRecord", false);

		if (m_PrevBrowseRecord == null)
			{
			m_PrevBrowseRecord = new iiiaction("PreviousRecord", "Pre&vious Record")		//No Button Text, status bar text
				{
				public void actionPerformed(ActionEvent evt)
					{
					doBrowseAction(new milcircevent(m_PatronBrowse, milcircevent.PREVIOUS_RECORD));
					setupStatusbar();
					}
				};
			m_PrevBrowseRecord.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, ActionEvent.CTRL_MASK, true));
			}
		actionMgr.add("&File", m_PrevBrowseRecord);
		actionMgr.setEnabled("PreviousRecord", false);
		}

	public JLabel getModeLabel()
		{
		return m_Frame.getModeLabel();
		}

	public iiitoolbar getToolbar()
		{
		return m_Frame.getToolbar();
		}

	public void setCreateRecordAllowed(boolean bAllowed)
		{
		m_bCreateRecordAllowed = bAllowed;
		}

	public void setViewRecordAllowed(boolean bAllowed)
		{
		m_bViewRecordAllowed = bAllowed;
		}

	public void setEditRecordAllowed(boolean bAllowed)
		{
		m_bEditRecordAllowed = bAllowed;
		}

	private void disableAllPatronButtons()
		{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		// There may be no manager yet; in that case there is nothing to disable.
		if (actionMgr == null)
			return;
		
		actionMgr.setEnabled("ViewPatron", false);
		actionMgr.setEnabled("EditPatron", false);
		actionMgr.setEnabled("NewPatron", false);
		actionMgr.setEnabled("PrintTable", false);
		actionMgr.setEnabled("BackToPatronBrowse", false);
		actionMgr.setEnabled("ViewPatronMessages", false);

		if (ASRS.getInstance().isActive())
			actionMgr.setEnabled("ViewASRSPatronLog", false);

		if (isTeleformsLoggingActive())
			actionMgr.setEnabled("ViewTeleformLog", false);

		if (isNoticeHistoryActive())
			actionMgr.setEnabled("NoticeHistory", false);

		// The mode is told to disable its own patron buttons only when one is current.
		if (m_CurrentMode != null)
			m_CurrentMode.updateProperty("disable_all_pbtns", null);	//fire "disable_all_pbtns"
		}

	protected void enablePatronButtons(boolean bPatronLoaded)
		{
		// Unlike disableAllPatronButtons, this assumes the action manager exists.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (bPatronLoaded && m_BriefPatron.getRecord() != null)
			{
			actionMgr.setEnabled("CloseRecord", true);
			// Even with a patron loaded, View and Edit stay off while the browse list is showing.
			actionMgr.setEnabled("ViewPatron", (m_bViewRecordAllowed && !isBrowseVisible()));
			actionMgr.setEnabled("EditPatron", (m_bEditRecordAllowed && !isBrowseVisible() && !isPatronViewOnly()));
			actionMgr.setEnabled("NewPatron", m_bCreateRecordAllowed);

			if (m_BackToBrowseActn != null)
				m_BackToBrowseActn.setEnabled(m_BackToBrowseActn.isEnabled());	//calls isEnabled
			actionMgr.setEnabled("ViewPatronMessages", (m_bPatronHasMessages && !isBrowseVisible()));

			if (ASRS.getInstance().isActive())
				actionMgr.setEnabled("ViewASRSPatronLog", true);
			if (isTeleformsLoggingActive())
				actionMgr.setEnabled("ViewTeleformLog", true);

			// m_CurrentMode is used here without the null check that disableAllPatronButtons
			// makes, so a mode must be current whenever this runs.
			m_CurrentMode.updateProperty("enable_all_pbtns", null);
			}
		else
			{
			actionMgr.setEnabled("CloseRecord", false);
			actionMgr.setEnabled("EditPatron", false);
			actionMgr.setEnabled("ViewPatron", false);
			actionMgr.setEnabled("PrintTable", false);
			// New Patron depends only on the permission, not on whether a patron is loaded.
			actionMgr.setEnabled("NewPatron", m_bCreateRecordAllowed);
			actionMgr.setEnabled("BackToPatronBrowse", false);
			actionMgr.setEnabled("ViewPatronMessages", false);
			if (ASRS.getInstance().isActive())
				actionMgr.setEnabled("ViewASRSPatronLog", false);
			if (isTeleformsLoggingActive())
				actionMgr.setEnabled("ViewTeleformLog", false);
			m_CurrentMode.updateProperty("disable_all_pbtns", null);
			}
		}

	private void setPatronMessage(int cnt)
		{
		m_bPatronHasMessages = cnt > 0;
		// With a count of 3 the label is the "Messages" string followed by "(3)". A count of 0 or
		// below gives the plain "Message" string and disables the action.
		String label;
		if (m_bPatronHasMessages)
			label = new StringBuffer().append(m_String.getString("Messages")).append("(").append(cnt).append(")").toString();
		else
			label = m_String.getString("Message");

		javax.swing.Action action = iiiactionmanager.getManager(this).getAction("ViewPatronMessages");
		// The action exists only if restorePatronActions created it, which requires
		// patron_msg_disp set to something other than "0".
		if (action != null)
			{
			action.putValue(javax.swing.Action.NAME, label);
			action.setEnabled(m_bPatronHasMessages);
			// The toolbar buttons are rebuilt so the new label and enabled state show at once.
			getToolbar().resetButtons();
			}
		}

	private void initializeScanPanel()
		{
		milcircdatapanel patronTabPanel = milcircdatapanel.getInstance();
		patronTabPanel.startPanel();
		patronTabPanel.addMilcircListener(this);

		// Install the successfully scanned patroninfo/patronrecord into the cardpanel
		scanpanel scanPanel = scanpanel.getInstance();
		// The current field values are passed as they stand, so the check panel and brief patron
		// must be created before this runs.
		scanPanel.setPanels(m_CheckPanel, m_BriefPatron);
		scanPanel.addCard(patronTabPanel, patronTabPanel.getName());
		}

	private void initializeCheckPanel()
		{
		// The panel is created once, so its listeners are registered only once.
		if (m_CheckPanel == null)
			{
			m_CheckPanel = new mccheckpanel(0);
			m_CheckPanel.addMilcircListener(this);
			m_CheckPanel.addCursorListener(this);
			}
		}

	public mccheckpanel getCheckPanel()
		{
		initializeCheckPanel();
		return m_CheckPanel;
		}

	final void initializeBriefPatron()
		{
		if (m_BriefPatron == null)
			{
			// Image support is fixed when the panel is created; later changes to the image flags
			// do not reach an existing brief patron.
			m_BriefPatron = new briefpatron(m_bExternalPatronImages || m_bInternalPatronImages);
			m_BriefPatron.addCursorListener(this);
			m_BriefPatron.addMilCameraListener(this);		//Add the brief patron panel as a camera listener
			m_BriefPatron.addRecordListener(this);
			}
		}

	public briefpatron getBriefPatron()
		{
		initializeBriefPatron();
		return m_BriefPatron;
		}

	public void doBriefPatron(WorkRec Record)
		{
		initializeBriefPatron();
		initializeCheckPanel();

		// The record must be a PatronRecord, or the cast throws ClassCastException.
		m_BriefPatron.setRecord((PatronRecord)Record);
		setupStatusbar();
		// This runs after the record and status bar are set, so the check panel switches to scan
		// input for the patron just shown.
		m_CheckPanel.setScanType();		//for scan mode
		revalidate();
		}

	public void doBriefPatronList(List Record, boolean bViewOnly)
		{
		initializeBriefPatron();
		initializeCheckPanel();

		m_BriefPatron.setRecordFields(Record, bViewOnly);
		m_CheckPanel.setScanType();		//for scan mode
		revalidate();
		}

	public void doBriefPatronList(List Record)
		{
		doBriefPatronList(Record, false);
		}

	final void initializePatronBrowse()
		{
		if (m_PatronBrowse == null)
			{
			m_PatronBrowse = new browse();
			m_PatronBrowse.setName("patron_browse");
			m_PatronBrowse.addCursorListener(this);
			// The patron browse list may not create records.
			m_PatronBrowse.getILSModel().setAllowCreateAny(false);
			m_PatronBrowse.addRecordListener(new recordlistener()
				{
				public void recordAction(recordevent e)
					{
					switch (e.getID())
						{
						case 0:
							{
							// The browse event is forwarded as a milcircevent with ID 500 and the
							// same record ID. Next and Previous are then re-read from the browse
							// position, so each one is disabled at its end of the list.
							milcircpanel.this.doBrowseAction(new milcircevent(e.getSource(), 500, e.getRecordID()));
							iiiactionmanager actionMgr = iiiactionmanager.getManager(milcircpanel.this);
							if (actionMgr != null)
								{
								actionMgr.setEnabled("NextRecord", milcircpanel.this.m_PatronBrowse.hasNextRecord());
								actionMgr.setEnabled("PreviousRecord", milcircpanel.this.m_PatronBrowse.hasPrevRecord());
								}
							milcircpanel.this.setupStatusbar();
							break;
							}
						case 3:
							milcircpanel.this.doBrowseItemSelected(e.getRecordID());
							break;
						case 4:
							milcircpanel.this.doBrowseQuit();
							break;
						default:
							break;
						}
					}
				});
			}
		}

	public browse getPatronBrowse()
		{
		initializePatronBrowse();
		return m_PatronBrowse;
		}

	private void initializeCheckInPanel()
		{
		if (m_CheckInPanel == null)
			{
			m_CheckInPanel = new milcirccheckinpanel();
			// startPanel runs once, at creation; later calls return the same panel.
			m_CheckInPanel.startPanel();
			}
		}

	public milcirccheckinpanel getCheckInPanel()
		{
		initializeCheckInPanel();
		return m_CheckInPanel;
		}

	private void initializeUnwantedPanel()
		{
		if (m_UnwantedPanel == null)
			{
			m_UnwantedPanel = new milcircunwantedpanel();
			m_UnwantedPanel.startPanel();
			}
		}
	}
