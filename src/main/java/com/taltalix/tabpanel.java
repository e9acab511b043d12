/*
 * Abstract base for a panel shown as one tab. It keeps the tab's group, title, previous title and
 * content title, plus the button and label used by the newer tab look. setTabTitle stores a
 * changed title, fires a property change under TITLE, then passes the title to setSierraTabTitle.
 * That method updates the button and the label and re-keys this tab's entry in the owning tabbed
 * pane's table. Subclasses supply enter, exit and getTabName, and the Name constants give each
 * kind of tab a fixed description.
 */
package com.taltalix;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public abstract class tabpanel extends iiipanel
					implements traversable {

    /**
     * Property name that setTabTitle fires under, so listeners watching title changes must
     * register for this same string.
     */
    public static String TITLE = "tab_title";
    /**
     * Property name fired by setTabForeground.
     */
    public static String FG_COLOR = "fg_color";

    public static final Name UNDEFINED = new Name(""); 

    /**
     * Name does not override equals, so two Names with the same description are not equal; code
     * identifying a tab kind must use these shared instances.
     */
    public static final Name BOOKINGS = new Name("Bookings");
	public static final Name CHECK_IN = new Name("Check In");
	public static final Name CHECK_OUT = new Name("Check Out");
	public static final Name CHECKED_OUT_ITEMS = new Name("Checked-Out Items");
	public static final Name CHECKIN_CARD = new Name("Checkin Card");
	public static final Name CIRC_ITEM_SUMMARY = new Name("Item Summary (Circ)");
	public static final Name EDIT_ILL_REQ = new Name("Edit ILL Request");
	public static final Name EDIT_ILL_REQ_PATRON = new Name("Edit ILL Request (Patron)");
	public static final Name EDIT_RECORD = new Name("Edit Record");
	public static final Name FINES = new Name("Fines");
	public static final Name HOLDINGS = new Name("Holdings");
	public static final Name HOLDS_BIB = new Name("Bib-Level Holds");
	public static final Name HOLDS_VOLUME = new Name("Volume-Level Holds");
	public static final Name HOLDS_ITEM = new Name("Item-Level Holds");
	public static final Name HOLDS_PATRON = new Name("Holds by Patron");
    /**
     * The description comes from EOFactory.getEOString when the class is initialized, so it stays
     * fixed for the life of the class.
     */
    public static final Name DCB = new Name(EOFactory.getEOString("ncip_title", "DCB"));
	public static final Name ILL = new Name("ILL");
	public static final Name ILL_REQUESTS = new Name("ILL Requests");
	public static final Name ILL_STAT_CNCL_BORROWER = new Name("ILL Stat - Borrower (Canceled)");
	public static final Name ILL_STAT_CNCL_MO_CNCLD = new Name("ILL Stat - Month Canceled (Canceled)");
	public static final Name ILL_STAT_CNCL_MO_REQD = new Name("ILL Stat - Month Requested (Canceled)");
	public static final Name ILL_STAT_CNCL_PCODE1 = new Name("ILL Stat - PCODE1 (Canceled)");
	public static final Name ILL_STAT_CNCL_PCODE2 = new Name("ILL Stat - PCODE2 (Canceled)");
	public static final Name ILL_STAT_CNCL_PCODE3 = new Name("ILL Stat - PCODE3 (Canceled)");
	public static final Name ILL_STAT_CNCL_PCODE4 = new Name("ILL Stat - PCODE4 (Canceled)");
	public static final Name ILL_STAT_CNCL_PTYPE = new Name("ILL Stat - PTYPE (Canceled)");
	public static final Name ILL_STAT_FILL_BORROWER = new Name("ILL Stat - Borrower (Filled)");
	public static final Name ILL_STAT_FILL_ISSN = new Name("ILL Stat - ISSN (Filled)");
	public static final Name ILL_STAT_FILL_MO_REQD = new Name("ILL Stat - Month Requested (Filled)");
	public static final Name ILL_STAT_FILL_MO_FILLED = new Name("ILL Stat - Month Filled (Filled)");
	public static final Name ILL_STAT_FILL_PCODE1 = new Name("ILL Stat - PCODE1 (Filled)");
	public static final Name ILL_STAT_FILL_PCODE2 = new Name("ILL Stat - PCODE2 (Filled)");
	public static final Name ILL_STAT_FILL_PCODE3 = new Name("ILL Stat - PCODE3 (Filled)");
	public static final Name ILL_STAT_FILL_PCODE4 = new Name("ILL Stat - PCODE4 (Filled)");
	public static final Name ILL_STAT_FILL_PTYPE = new Name("ILL Stat - PTYPE (Filled)");
	public static final Name ILL_STAT_FILL_SUPPLIER = new Name("ILL Stat - Supplier (Filled)");
	public static final Name INNREACH = new Name("INN-Reach");
	public static final Name LINKED_PATRONS = new Name("Linked Patrons");
	public static final Name NEW_RECORD = new Name("New Record");
	public static final Name PAYMENTS = new Name("Payments");
	public static final Name RECORD_SUMMARY = new Name("Record Summary");
	public static final Name ROUTING = new Name("Routing");
	public static final Name ROUT_EDIT = new Name("Edit Routing");
	public static final Name COURSE_SUMMARY = new Name("Course Summary");
	public static final Name SELECTIONLIST = new Name("Selection List");
	public static final Name NOTICES_SUMMARY = new Name("Notices - Summary");
	public static final Name NOTICES_NOT_SENT = new Name("Notices - Not Printed");
	public static final Name NOTICES_BUSY = new Name("Notices - Busy Records");
	public static final Name NOTICES_EMAILED = new Name("Notices - Successfully Emailed");
	public static final Name NOTICES_STAT = new Name("Notices - Statistics");
	public static final Name ERM_ADMIN = new Name("ERM Admin");
	public static final Name ERM_CONTACTS = new Name("ERM Contacts");
	public static final Name ERM_FINANCIAL = new Name("ERM Financial");
	public static final Name ERM_STORESTAT = new Name("ERM Statistics");
	public static final Name VENDSTAT_AMOUNTS = new Name("Amounts");
	public static final Name VENDSTAT_QUANTITIES = new Name("Quantities");
	public static final Name VENDSTAT_DELIVERY_TIME =  new Name("Delivery Time");
	public static final Name VENDSTAT_TOTALS = new Name("Totals");
	public static final Name VENDSTAT_PERCENTAGES =  new Name("Percentages");
	public static final Name VENDSTAT_ERRORS =  new Name("Errors");
	public static final Name MCOLLECTION_ROUTE = new Name("Route");
	public static final Name MCOLLECTION_ITEMS = new Name("Items");
	public static final Name BOOKING_EVENT = new Name("Event");
	public static final Name BOOKING_OCCURENCE = new Name("Occurence");
	public static final Name RECCOPY_RECEIVE = new Name("Receive Copies");
	public static final Name METADATA_EDIT = new Name("Edit");
	public static final Name METADATA_SOURCE = new Name("Source");
	public static final Name METADATA_HTML =  new Name("HTML");
	public static final Name VIEW_OUTSTD_HOLDS = new Name("View Outstanding Holds");
	public static final Name VIEW_OUTSTD_HOLDS_LIMITS = new Name("Limits");
	public static final Name VIEW_OUTSTD_HOLDS_RESULTS = new Name("Results");
	public static final Name SCOPING_RULES = new Name("Rules");
	public static final Name SCOPING_HISTORY = new Name("History");
	public static final Name VIEW_FINESPAID = new Name("Fines Paid");

	// Community Tabs
	public static final Name SUBCOMMUNITY = new Name("Subcommunities");
	public static final Name COLLECTION = new Name("Collections");
	public static final Name COMMUNITY_ROLE = new Name("Community Roles");
	public static final Name SHARED_ROLE = new Name("Shared Roles");
	public static final Name PROPERTIES = new Name("Properties");
	public static final Name DIGITEM = new Name("Digital Items");
	// Collection Tabs
	public static final Name COLLECTION_ROLE = new Name("Collection Roles");
	public static final Name COLLECTION_WORKFLOW = new Name("Workflow");
	// DigItem Tabs
	public static final Name COMM_COLL_IMAGE = new Name("Image");
	public static final Name DIGITEM_BLOB_SUMMARY = new Name("Summary");
	public static final Name DIGITEM_BLOB = new Name("Digital Object");
	public static final Name DIGITEM_BLOB_THUMB = new Name("Thumbnail");
	public static final Name DIGITEM_BLOB_ADMIN = new Name("Digital Object Admin");
	public static final Name DIGITEM_HANDLE = new Name("Handle");
	public static final Name DIGITEM_STATUS = new Name("Status");
	public static final Name DIGITEM_SECURITY = new Name("Security");
	// Members Tabs
	public static final Name MEMBER_ROLE = new Name("Member Roles");
	// Course Tabs
	public static final Name SECTION_SUMMARY = new Name("Section Summary");
	public static final Name EDIT_SECTION = new Name("Edit Section");
	public static final Name REGISTER_SECTION = new Name("Register Section");
	public static final Name WAITLIST_SECTION = new Name("Waitlist Section");
	// Sessions Tabs
	public static final Name MANAGE_SESSIONS = new Name("Manage Sessions");
	//ERM Statistics Tabs//
	public static final Name COVERAGE_LOAD = new Name("Coverage Load");
	public static final Name COVERAGE_RESULTS = new Name("Coverage Results");
	public static final Name COVERAGE_UPDATES = new Name("Coverage Updates");
	public static final Name CATALOG_UPDATES = new Name("Catalog Updates");
	public static final Name DELETED_TITLES = new Name("Delete Titles");
	public static final Name DELETED_RESOURCES = new Name("Deleted Resources");
	public static final Name USAGE_ANALYSIS = new Name("Usage Analysis");
	public static final Name TITLE_OVERLAP = new Name("Title Overlap");
	public static final Name OTHER_USAGE_REPORTS = new Name("Other Usage Reports");
	
	// group this tab belongs to
	private tabgroup m_Group;
	/**
	 * Null until the first setTabTitle; setTabTitle compares against it to decide whether anything
	 * changed.
	 */
	private String m_sTitle;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String m_PrevTabTitle = null;

    public String getPrevTabTitle() {
        return m_PrevTabTitle;
    }

    public void setPrevTabTitle(String title) {
        this.m_PrevTabTitle = title;
    }	
	
//=================================================================================================
//
//	PUBLIC
//
//=================================================================================================
	
	/**
	 * Creates a new tab panel
	 */
	public tabpanel() {
		// Field initializers run after this call: the title label is created, the title-button
		// list starts empty and the tab button stays null until setSierraTabButton.
		super();
	}

	/**
	 * method getGroup
	 *
	 * @return    a  tabgroup
	 */
	public tabgroup getGroup() {
		return m_Group;
	}

	/**
	 * method setGroup
	 *
	 * @param     group  a tabgroup
	 */
	public void setGroup(tabgroup group) {
		m_Group = group;
	}

	/**
	 * method getTabTitle
	 *
	 * @return    a String
	 */
	@Override
	public String getTabTitle() {
		// Returns the stored title, which can differ from getSierraTabTitle when the button or
		// label was changed directly.
		return m_sTitle;
	}

	/**
	 * method setTabTitle
	 *
	 * @param     title a String
	 */
	public void setTabTitle(String title) {
		// A null current title always passes, so the first call fires even if the new title is
		// also null; otherwise only a different title passes, e.g. "Fines" to "Fines" does nothing
		// while "Fines" to "Payments" fires with old "Fines" and new "Payments".
		if ((null==m_sTitle) || (!m_sTitle.equals(title))) {
			String oldTitle = m_sTitle;
			m_sTitle = title;
			// The field is updated before firing, so listeners that call getTabTitle already see
			// the new value.
			firePropertyChange(TITLE, oldTitle, title);
			setSierraTabTitle(title);
		}
	}
	
    /**
     * sets the foreground of the tab
     *
     * @param fgColor    a Color
     */
    public void setTabForeground(Color fgColor) {
        // The old value passed is always null, so listeners receive only the new color.
        firePropertyChange(FG_COLOR, null, fgColor);
    }
	
	/**
	 * Method to set title for new tab look.
	 * @param title
	 */
	public void setSierraTabTitle(String title){
		// Each piece of the new-look tab is optional, so each is updated only when present.
		if(m_tabButton != null) {
			m_tabButton.setTitle(title);
		}
		if(m_titleLabel != null) {
			if(m_tabButton != null){
				SierraTabbedPane tempSierraTabbedPane = m_tabButton.getSierraTabbedPane();
				// The label's current text must be read before it is overwritten below, because it
				// is the key under which the tabbed pane's table holds this tab's SierraTabPanel.
				String t = m_titleLabel.getText();
				// re-key the tab panel under its new title
				if(t != null && tempSierraTabbedPane != null){
					// The table entry is looked up by the old title and cast; a missing entry
					// leaves the table untouched.
					SierraTabPanel tempSierraTabPanel = (SierraTabPanel) tempSierraTabbedPane.m_sierraTabTable.get(t);
					if(tempSierraTabPanel != null){
						tempSierraTabPanel.m_tabTitlePanel.m_titleLabel.setText(title);
						// Removing the old key before putting the new one moves the entry, e.g.
						// "Fines" becomes "Fines (2)" and lookups by "Fines" then find nothing;
						// when the title is unchanged, the entry goes back under the same key.
						tempSierraTabbedPane.m_sierraTabTable.remove(t);
						tempSierraTabbedPane.m_sierraTabTable.put(title, tempSierraTabPanel);
					}
				}
			}
			// The label is updated even when there is no button, so it always shows the latest
			// title.
			m_titleLabel.setText(title);
		}
	}
	/**
	 * Method to get title for tab new look
	 * @return the tab title, or null if there is none
	 */
	public String getSierraTabTitle() {
		// The button takes precedence over the label, and a routeditpanel always reports
		// "RoutEdit" whatever its button shows.
		if(m_tabButton != null){
			if(this instanceof routeditpanel){
				return "RoutEdit";
			}else{
				return m_tabButton.getTitle();
			}
		}
		else if(m_titleLabel != null ) {
			return m_titleLabel.getText(); 
		} 	
		// Null only when neither a button nor a label is set.
		return null;
	}
	
	// set content title
	@Override
	public void setContentTitle(String title) {
		// Passing null restores the fallback in getContentTitle.
		m_contentTitle = title;
	}
	
	// content title, falling back to the tab title
	@Override
	public String getContentTitle() {
		// With no content title set and a button titled "Holdings", this returns "Holdings".
		return m_contentTitle != null ? m_contentTitle : getSierraTabTitle();
	}

	// sets value of tab
	public void setSierraTabValue(String value){
		// Without a button the value is silently dropped.
		if(m_tabButton != null){
			m_tabButton.setValue(value);
		}
	}
	
	/**
	 * Method to set the warning indicator for tab new look
	 * @param bool
	 */
	public void setSierraTabWarning(boolean bool) {
		// Like the value, the warning flag is lost if no button has been set yet.
		if(m_tabButton != null) {
			m_tabButton.setWarning(bool);
		} 	
	}
	
	/**
	 * enter and exit are the traversable hooks each concrete tab must supply; the bForce overloads
	 * below route to them.
	 */
	@Override
	public abstract boolean enter();
	@Override
	public abstract boolean exit();

	/**
	 * May return null before setSierraTabButton has been called.
	 */
	public SierraTabButton getTabButton() {
		return m_tabButton;
	}

	/**
	 * method setSierraTabButton
	 *
	 * @param     sierraTabButton  a SierraTabButton
	 */
	public void setSierraTabButton(SierraTabButton sierraTabButton) {
		m_tabButton = sierraTabButton;
	}

	/**
	 * method enter
	 *
	 * @param     bForce  a boolean
	 * @return    a boolean
	 */
	public boolean enter(boolean bForce) {
		// The bForce flag is ignored; a subclass must override this overload to treat a forced
		// entry differently.
		return enter();
	}

	/**
	 * method exit
	 *
	 * @param     bForce  a boolean
	 *
	 * @return    a boolean
	 */
	public boolean exit(boolean bForce) {
		// As with enter, bForce is ignored and the plain exit decides.
		return exit();
	}
	
	@Override
	public void setToolTipTextAt(String toolTiptext) {
		// Sets the tooltip on this panel itself, not on the tab button.
		super.setToolTipText(toolTiptext);
	}
	
//=================================================================================================
//	
//	PROTECTED
//
//=================================================================================================
	
    // new look tab stuff
	protected JLabel m_titleLabel = new JLabel();
	/**
	 * Starts empty and is not read or changed in this class.
	 */
	protected List<SierraTitleButtons> m_sierraTitleButtons = new ArrayList<SierraTitleButtons>();
	/**
	 * Null until setSierraTabButton; every new-look method checks it before use.
	 */
	protected SierraTabButton m_tabButton;
	/**
	 * Null means getContentTitle falls back to the tab title.
	 */
	protected String m_contentTitle;

	/*
	 * Name and Descriptor of tab object
	 */
	public static class Name {
		private String description;

		public Name(String description) {
			// A null description becomes an empty string, so getDescription never returns null.
			this.description = description != null ? description : "";
		}
		
	    @Override
	    public String toString() {
	    	// For example, Name("Fines") prints as tabPanel.Name('Fines').
	    	return "tabPanel.Name" + "('" + description + "')";  	
	    }

	    public String getDescription() {
	    	return description;
	    }
	}

	// class Name end
	public abstract Name getTabName();
	
}
