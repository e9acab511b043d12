package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import java.util.Set;

public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener
{
	/**
	 * Shared by every instance of this panel. setupNavBar asks each mode whether it is enabled and
	 * what action ID and name to show.
	 */
	public static final AppMode TASK_BUILDER_MODE = new TaskBuilderMode();
	public static final AppMode DELETE_RECS_MODE = new CreateDeleteRecsMode();

	/**
	 * A single shared instance, read for settings such as page_hour_limit, odue_report,
	 * has_shipshelf and has_doublecheck.
	 */
	public static milcirceos m_MilCircEos = milcirceos.getInstance();

	/** ID of initial navbar menu item */
	private int m_nInitialMode;
	/** internal tag of initial navbar menu item */
	private String m_sInitialMenuItem;

	/** The navigation bar. */
	iiinavbar m_IIINavBar;

	/** A flag to tell if we are in circ in ill mode */
	public boolean m_bIsIllMode = false;

	/** A flag to tell if we are in circ in DCB mode */
	public boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

	/**
	 * Passed to updateNavBar once the navigation bar has been built.
	 */
	public int m_nDisplayMode = 1;

	/**
	 * Fills the Pickup Anywhere menu. Every entry names "Pic&kup Anywhere" as its parent, so this
	 * must run after that menu has been added.
	 */
	private void setUpDistLearnSubmenu()
	{
		// The first entry goes through add rather than addMenuItem. It moves between levels
		// instead of opening a Pickup Anywhere task.
		m_IIINavBar.add( new menuaction( "Pic&kup Anywhere", "Pickup Anywhere Up",
					"Up One Level", "Up One Level", "Up One Level", getManagerOption( OptionKey.CIRC_UPONELEVEL_IMG ) ) {
				public void doAction() {
					upOrDownOneLevel();
				}
			} );
		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Check-Out",
					"&Check-Out", "Check-Out", "Check-Out", getManagerOption( OptionKey.CIRC_DISTLEARN_CHECKOUT_IMG ) ) {
				public void doAction() {
					// Each action builds a new handler on m_root every time it is chosen. No
					// handler instance is kept between uses.
					new DistLearnCheckOutItem(m_root).startAnywhereCheckOut();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Receive Item",
					"&Receive Item", "Receive Item", "Receive Item", getManagerOption( OptionKey.CIRC_DISTLEARN_RECEIVE_IMG ) ) {
				public void doAction() {
					new DistLearnReceive(m_root).startReceive();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Return Item",
					"Return &Item", "Return Item", "Return Item", getManagerOption( OptionKey.CIRC_DISTLEARN_RETURN_IMG ) ) {
				public void doAction() {
					new DistLearnReturnItem(m_root).startReturnItem();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Holdshelf",
					"&Holdshelf", "Holdshelf", "Holdshelf", getManagerOption( OptionKey.CIRC_DISTLEARN_HOLDSHELF_IMG ) ) {
				public void doAction() {
					new DistLearnHoldshelf(m_root).startAnywhereHoldshelf();
				}
			} );

		m_IIINavBar.addMenuItem( new menuaction( "Pic&kup Anywhere", "Statistics",
					"&Statistics", "Statistics", "Statistics", getManagerOption( OptionKey.CIRC_DISTLEARN_STAT_IMG ) ) {
				public void doAction() {
					new DistLearnStatistics(m_root).startStatistics();
				}
			} );
	}


	/**
	 * Builds the whole navigation bar. The blocks below run in a fixed order, and the first block
	 * that qualifies and sets an initial mode decides which item opens first. Moving a block can
	 * change the default screen.
	 */
	private void setupNavBar()
	{
		// First, find out what our preferred mode is

		String sMode = getUserOptions().getValue( OptionKey.NAVIGATION_BAR_MODE );
		// A null or unrecognised option value falls back to IMAGE_AND_TEXT. Only exact matches
		// select TEXT_ONLY or IMAGE_ONLY.
		iiinavbar.Mode mode = iiinavbar.IMAGE_AND_TEXT;

		if ( sMode != null )
		{
			if ( sMode.equals( iiinavbar.TEXT_ONLY.toString() ))
				mode = iiinavbar.TEXT_ONLY;
			else if ( sMode.equals( iiinavbar.IMAGE_ONLY.toString() ))
				mode = iiinavbar.IMAGE_ONLY;
		}

		// Called before any use of m_IIINavBar in this method.
		initializeNavigationBar();

		m_IIINavBar.setButtonMode( mode );

		// Reset before any item is added. The "< 0" guards below rely on -1 meaning that no
		// initial mode has been chosen yet.
		m_nInitialMode = -1;
		m_sInitialMenuItem = "";

		m_IIINavBar.add(new menuaction("Default", "Millennium", "$SYSTEM_TYPE",
			"$SYSTEM_TYPE", "$SYSTEM_TYPE", "millennium.gif") {});

		iiioptfile managerOpts = getManagerOptions();

		// ILL mode takes precedence over DCB mode. The standard circulation items below are added
		// only when neither mode is set.
		if (m_bIsIllMode)
			setupIllNavBar();
		else if (m_bDCBMode)
			setupDCBNavBar();
		else
		{

		    // Each item with an authorization check needs a level above -1 and its manager option
		    // turned on. If either fails, the item is left out.
		    if (getAuthorizedFunction("checkout").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CHECKOUT_MODE))
		    {
			    m_IIINavBar.addMenu(new menuaction("Default", "Circulation &Desk", "Circulation &Desk",
					"Circulation Desk", "CIRCULATION DESK", getManagerOption( OptionKey.CIRC_CHECKOUT_IMG )) {});

			    // Only the first qualifying item sets the initial mode, so later items never
			    // replace an earlier choice. m_nInitialMode and m_sInitialMenuItem are always set
			    // together and must stay paired.
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 1;
					m_sInitialMenuItem = "CheckOutTab";
				}
			    // Called after addMenu so that the submenu items have their parent menu entry.
			    setUpCircdeskSubmenu();
		    }


		    if (getAuthorizedFunction("checkin").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CHECKIN_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "CheckInMode",
				    "&Check-In (No Patron)", "Check-In_CIRC", "CHECK-IN (NO PATRON)", getManagerOption( OptionKey.CIRC_CHECKIN_IMG )) {});
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 3;
					m_sInitialMenuItem = "CheckInMode";
				}
			}

		    if (managerOpts.getBooleanValue(OptionKey.HOLDQUEUE_MODE))
		    {
				if (m_bDCBMode)
					m_IIINavBar.addMenuItem(new menuaction("Default", "TitleHoldsMode",
						"Search / &Requests by Title", "Search / Requests", "SEARCH / REQUESTS BY TITLE", getManagerOption( OptionKey.CIRC_HOLDS_BY_TITLE_IMG ) ) {});
				else
					m_IIINavBar.addMenuItem(new menuaction("Default", "TitleHoldsMode",
							"Search / &Holds by Title", "Search / Holds", "SEARCH / HOLDS BY TITLE", getManagerOption( OptionKey.CIRC_HOLDS_BY_TITLE_IMG ) ) {});

			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 5;
					m_sInitialMenuItem = "TitleHoldsMode";
				}
			}

			if (getAuthorizedFunction("clear_holdshelf").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.CLEARHOLDSHELF_MODE))
			{
			    m_IIINavBar.addMenuItem(new menuaction("Default", "ExpiredHoldsMode", "Cle&ar Holdshelf",
				    "Clear Holdshelf", "CLEAR HOLDSHELF", getManagerOption( OptionKey.CIRC_CLEAR_HOLDSHELF_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 10;
					m_sInitialMenuItem = "ExpiredHoldsMode";
				}
			}

		    if (getAuthorizedFunction("view_holds").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.OUTSTDHOLDS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "OutStdHoldsMode",
				    "View Outstanding Holds (&j)", "View Holds", "VIEW OUTSTANDING HOLDS", getManagerOption( OptionKey.CIRC_VIEW_HOLDS_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 11;
					m_sInitialMenuItem = "OutStdHoldsMode";
		    	}
			}

		    // The value must parse as an integer, or parseInt throws a NumberFormatException and
		    // the rest of the bar is never built. A limit of 0 or less hides Transfer Paged Items.
		    int nPageHourHourLimit = Integer.parseInt(m_MilCircEos.codeToValue("page_hour_limit"));

		    if (managerOpts.getBooleanValue(OptionKey.TRANS_PAGE_MODE) && nPageHourHourLimit > 0)
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "TransferPagedItemsMode",
					"Transfer Paged Items (&8)", "Transfer Paged Items", "TRANSFER PAGED ITEMS", getManagerOption( OptionKey.CIRC_TRANS_PAGE_IMG ) ) {});
		    }


		    if (getAuthorizedFunction("renew").getLevel() > -1 && managerOpts.getBooleanValue( OptionKey.RENEW_MODE ))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "RenewMode",
				    "Renew (&No Patron)", "Renew", "RENEW (NO PATRON)", getManagerOption(OptionKey.CIRC_RENEW_IMG)) {});
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 2;
					m_sInitialMenuItem = "RenewMode";
				}
			}

		    if (managerOpts.getBooleanValue(OptionKey.NOTICES_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Notices",
				"No&tices", "Notices", "NOTICES", getManagerOption( OptionKey.CIRC_NOTICES_IMG ) ) {});
			}

		    if(eo.getEOBoolean("dp2_finespaid", true) && managerOpts.getBooleanValue(OptionKey.VIEWFINESPAID_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Milfinespaidmode",
					"Fines Paid (&9)", "Fines Paid", "FINES PAID", getManagerOption( OptionKey.CIRC_VIEW_FINES_PAID_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 40;
					m_sInitialMenuItem = "Milfinespaidmode";
				}
			}


		    // The item is shown only when the odue_report code maps to a non-empty value.
		    if (m_MilCircEos.codeToValue("odue_report").length() > 0 && managerOpts.getBooleanValue(OptionKey.HOMEROOM_NOTICES_MODE))
				m_IIINavBar.addMenuItem(new menuaction("Default", "Overdue Reports",
					"Overdues Re&port", "Overdues Report", "OVERDUES REPORT", getManagerOption(OptionKey.CIRC_HOMEROOM_NOTICES_IMG)) {});

		    if (managerOpts.getBooleanValue(OptionKey.USECOUNT_MODE))
			{
				m_IIINavBar.addMenu(new menuaction("Default", "Count &Use", "Count &Use",
					"Count Use", "COUNT USE", getManagerOption( OptionKey.CIRC_USECNT_IMG ) ) {});
		       	// The initial item for this menu is the submenu tag "IUSE1Count", not the menu
		       	// name.
		       	setUpUsecountSubmenu();
			   	if(m_nInitialMode < 0)
				{
					m_nInitialMode = 8;
					m_sInitialMenuItem = "IUSE1Count";
				}
			}


		    if (managerOpts.getBooleanValue(OptionKey.RAPIDUP_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "Rapid Update",
				    "Rapid Update (&0)", "Rapid Update", "RAPID UPDATE", getManagerOption( OptionKey.CIRC_RAPIDUPDATE_IMG ) ) {});
			}


		    if (eo.getEOBoolean("has_milbool", true) && managerOpts.getBooleanValue(OptionKey.CREATE_LISTS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "Create Lists",
				    "Create &Lists", "Create Lists", "CREATE LISTS", getManagerOption( OptionKey.CIRC_CREATELISTS_IMG )) {});
		    }

		    if (eo.getEOBoolean("has_milstat", false) && managerOpts.getBooleanValue(OptionKey.STATISTICS_MODE))
		    {
			    m_IIINavBar.addMenuItem(new menuaction("Default", "StatisticsMode",
				    "&Statistics", "Statistics", "STATISTICS", getManagerOption( OptionKey.CIRC_STATISTICS_IMG )) {});
			}

		    if (DELETE_RECS_MODE.isEnabled())
		    {
		    	m_IIINavBar.addMenuItem(
		    				new menuaction("Default", DELETE_RECS_MODE.getActionID(), DELETE_RECS_MODE.getActionName(),
		                            DELETE_RECS_MODE.getDescription(), DELETE_RECS_MODE.getDescription(), getManagerOption( OptionKey.CIRC_DELETERECORDS_IMG )) {});
		    }
		    
		    if(eo.getEOBoolean("deploy_rwrecs", false) && managerOpts.getBooleanValue(OptionKey.DATA_EXCHANGE_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "JLoad Mode",
				    "Data E&xchange", "Data Exchange","DATA_EXCHANGE", getManagerOption( OptionKey.CIRC_DATA_EXCHANGE_IMG ) ) {});
			}

		    
		    Set homeBndTypes = milcirceos.getInstance().getHomeBoundPatronTypes();
		    // With no homebound patron types defined, the report is hidden whatever the
		    // authorization or option says.
		    if(!homeBndTypes.isEmpty() && getAuthorizedFunction("homebound_report").getLevel() > -1
		    		&& managerOpts.getBooleanValue(OptionKey.HOMEBOUND_RPT_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "HomeboundRptMode",
					"Homebound Report (&f)", "Homebound", "HOMEBOUND REPORT", getManagerOption( OptionKey.CIRC_HOMEBND_RPT_IMG ) ) {});
		    
			    if(m_nInitialMode < 0)
				{
					m_nInitialMode = 12;
					m_sInitialMenuItem = "HomeboundRptMode";
				}
			}
		    if ( getAuthorizedFunction("merge_patrons").getLevel() > -1 &&   managerOpts.getBooleanValue(OptionKey.MERGE_PATRON_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "MergePatronsMode",
			    "Merge Patron Records (&g)", "Merge Patrons", "MERGE DUPLICATE PATRON RECORDS",  getManagerOption( OptionKey.CIRC_MERGE_PATRON_IMG ) ) {});

				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 13;
					m_sInitialMenuItem = "MergePatronsMode";
				}
		    }

		    if (managerOpts.getBooleanValue(OptionKey.INNREACH_MODE))
		    {
				m_IIINavBar.addMenu(new menuaction("Default", "&INN-Reach",
					"&INN-Reach",  "INN-Reach", "INN-REACH", getManagerOption( OptionKey.CIRC_INNREACH_IMG ) ) {});
		     	setUpINNReachSubmenu();
		    }
		    if (managerOpts.getBooleanValue(OptionKey.DISTLEARN_MODE))
		    {
			    m_IIINavBar.addMenu(new menuaction("Default", "Pic&kup Anywhere",
					"Pic&kup Anywhere", "Pickup Anywhere", "PICKUP ANYWHERE", getManagerOption( OptionKey.CIRC_DISTLEARN_IMG ) ) {});
			    // The submenu items use "Pic&kup Anywhere" as their parent, which is the action
			    // name given to addMenu here. The two strings must match.
			    setUpDistLearnSubmenu();
		    }

		    if (ASRS.getInstance().isActive() && managerOpts.getBooleanValue(OptionKey.CIRC_ASRS_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "ASRSMaintenanceMode",
					"ASRS Maintenance (&1)", "ASRS", "ASRS MAINTENANCE", getManagerOption( OptionKey.CIRC_ASRS_IMG ) ) {});
		    }
		    if (eo.getEOBoolean("has_mil_booking", false) && managerOpts.getBooleanValue(OptionKey.BOOKINGS_MAINT_MODE))
		    {
				m_IIINavBar.addMenuItem(new menuaction("Default", "Bookings Maint",
					"Bookings Maintenance (&2)", "Bookings Maintenance", "BOOKINGS MAINTENANCE", getManagerOption( OptionKey.CIRC_BOOKINGS_MAINT_IMG ) ) {});
		    }
			if (eo.getEOBoolean("has_mil_booking", false) && managerOpts.getBooleanValue(OptionKey.BOOKINGS_EVENT_MODE))
			{
				m_IIINavBar.addMenuItem(new menuaction("Default", "Bookings Event",
					"Bookings Event (&3)", "Bookings Event", "BOOKINGS EVENT", getManagerOption( OptionKey.CIRC_BOOKINGS_EVENT_IMG ) ) {});
			}

			setupCollectAgencyNavBar(managerOpts);


		    editoptions editOpt = editoptions.sharedInstance();
			if (editOpt.isPrimaryRec(RecordType.COURSE, true)
					&& getAuthorizedFunction("course_reserves").getLevel() > -1
					&& managerOpts.getBooleanValue(OptionKey.RESERVE_MODE))
			{
				m_IIINavBar.addMenuItem(new menuaction("Default", "CourseReservesMode",
					"Course Reserves (&5)", "Course Reserves", "COURSE RESERVES", getManagerOption( OptionKey.CIRC_RESERVES_IMG ) ) {});
				if(m_nInitialMode < 0)
				{
					m_nInitialMode = 9;
					m_sInitialMenuItem = "CourseReservesMode";
				}
			}
		    if (m_MilCircEos.codeToValue("has_shipshelf").equals("true") && managerOpts.getBooleanValue(OptionKey.SHIPSHELF_MODE))
		    {
	    		m_IIINavBar.addMenu(new menuaction("Default", "Held Items Delivery (&6)", "Held Items Delivery (&6)",
					"Delivery", "MANAGE HELD ITEMS DELIVERY", getManagerOption( OptionKey.CIRC_SHIPSHELF_IMG)) {});
			   	setUpShipShelfSubmenu();
		    }
			
			setupMobileCollectionNavBar(managerOpts);
			
			// The has_doublecheck value must be both non-null and non-empty. Check-in
			// authorization is also required, the same as for Check-In (No Patron).
			if(m_MilCircEos.codeToValue("has_doublecheck") != null && !m_MilCircEos.codeToValue("has_doublecheck").equals("") && getAuthorizedFunction("checkin").getLevel() > -1 && managerOpts.getBooleanValue(OptionKey.DOUBLE_CHECK_MODE))
			{
				  m_IIINavBar.addMenuItem(new menuaction("Default", "Deposit Collection Checkin",
					"&Return to Deposit Collection", "Return To Deposit_CIRC", "RETURN-TO-DEPOSIT-COLLECTION", getManagerOption( OptionKey.CIRC_DOUBLE_CHECK_IMG ) ) {});
			}
		    
		    if (TASK_BUILDER_MODE.isEnabled())
		    {
				m_IIINavBar.addMenuItem( new menuaction("Default", TASK_BUILDER_MODE.getActionID(),
						TASK_BUILDER_MODE.getActionName(), TASK_BUILDER_MODE.getActionName(), TASK_BUILDER_MODE.getActionName(), getManagerOption( OptionKey.CIRC_TASK_BUILDER_IMG )) {} );
		    }
		}

		// Runs only after every item has been added, so the initial mode chosen by the first
		// qualifying block is final.
		doInitialMode();

		m_IIINavBar.startPanel();

		// m_nDisplayMode, which starts at 1, is applied only after startPanel.
		updateNavBar(m_nDisplayMode);
		
		System.out.println("setUpNavBar() called.  m_nInitialMode=" + m_nInitialMode);
	}

	/**
	 * Setup the mobile collection navbar menu item
	 * @param managerOpts : managerOpts file object which contains the manager options
	 * @precondition managerOpts is not null
	 */
	private void setupMobileCollectionNavBar(iiioptfile managerOpts)
	{
		// mobile collections menu item
		if(has_mobile() && managerOpts.getBooleanValue(OptionKey.MOBILE_COLLECTION_MODE))
		{
			// Offers one choice only. A MobileCollectionsMode is opened only when doRunPanel
			// returns 0 and that choice is selected; any other result does nothing.
			m_IIINavBar.addMenuItem(new menuaction("Default", "MobileCollectionsMode",
					"Mobile Collections (&7)", "Mobile Collections","MOBILE COLLECTIONS", getManagerOption(OptionKey.CIRC_MOBILE_COLLECTION_IMG) )
				{
					public void doAction()
					{
						Object [] arr3 = {"View an Existing Mobile Collection"};
						iiirequestpanel rp3 = new iiirequestpanel(arr3,"New Collection","Mobile Collections");
						if(rp3.doRunPanel(m_root.getRootFrame(),new StringBuffer("")) == 0)
						{
							String type = rp3.getTypeListButton(0);
							
							if(type.equals("View an Existing Mobile Collection"))
							{
								new MobileCollectionsMode(m_root);
							}
						}
					}
				});
		}
	}

	/**
	 * Setup the Collection Agency navbar menu item
	 * @param managerOpts : managerOpts file object which contains the manager options
	 * @precondition managerOpts is not null
	 */
	private void setupCollectAgencyNavBar(iiioptfile managerOpts)
	{
		// Shown only when has_milcollect() is true and the manager option is on.
		if(has_milcollect() && managerOpts.getBooleanValue(OptionKey.SHOW_COLLECTION_AGENCY_MODE))
		{
			m_IIINavBar.addMenuItem(new menuaction("Default", "Collection Agency",
					"Collection Agency (&4)", "Collection Agency", "COLLECTION AGENCY", getManagerOption(OptionKey.CIRC_COLLECTION_AGENCY_IMG) )
				{
					public void doAction()
					{
						Object [] arr3 = {"Create Bundle", "View an Existing Bundle"};
						iiirequestpanel rp3 = new iiirequestpanel(arr3,"New Bundle","Collection Agency");
						// A return value other than 0 leaves the panel without creating or
						// browsing a bundle.
						if(rp3.doRunPanel(m_root.getRootFrame(),new StringBuffer("")) == 0)
						{
							String type = rp3.getTypeListButton(0);

							// The choice is matched by its exact label text. These strings must
							// stay the same as the ones in arr3.
							if(type.equals("Create Bundle"))
							{
								new CollectionAgencyMode(m_root).add();
							}
							else if(type.equals("View an Existing Bundle"))
							{
								CollectionAgencyMode caMode = new CollectionAgencyMode(m_root);
								caMode.browseResult();
							}
						}
					}
				});
		}
	}

}
