/*
 * Describes one link of a placement: its link type, the link text, whether it is active and its
 * language. Placement.getPlacementLinks returns a collection of these.
 */
package com.taltalix.extlink;

public interface PlacementLink {

    // specifiers for the link types
    public static final String BIB_TABLE = "bibtable";
    public static final String BIB_PANEL = "bibpanel";
    public static final String MILLSTAFF = "millstaff";
    public static final String MILLBROWSE = "millbrowse";
    public static final String BROWSE_TABLE = "browsetable";
    public static final String BROWSE_PANEL = "browsepanel";
    public static final String RESSERV = "resserv";
    /**
     * The RESSERV and BOOK_JACKET values match Placement.RESSERV and Placement.BOOKJACKET.
     */
    public static final String BOOK_JACKET = "bookjacket";

    public String getLinkType();
    public String getLink();
    public boolean isActive();
    public String getLanguage();

    public void setLinkType(String linkType);
    public void setLink(String link);
    public void setActive(boolean active);
    public void setLanguage(String language);
}
