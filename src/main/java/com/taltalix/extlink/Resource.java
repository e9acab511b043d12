package com.taltalix.extlink;

import java.util.Collection;

/**
 * Represents a resource provider.
 */
public interface Resource {

    /**
     * Gets the id of this object.
     */
    public int getId();

    /**
     * Gets the sort order of this object.
     */
    public int getSortOrder();

    /**
     * Gets the name of this object.
     */
    public String getName();

    /**
     * Gets the description of this object.
     */
    public String getDescription();

    /**
     * Returns whether this object is active or not.
     */
    public boolean isActive();

    /**
     * Returns true if this resource supports direct connect.
     */
    public boolean isDirectConnect();

    /**
     * Gets the score that controls priority of direct connect compared to other linking
     * methods.
     */
    public Integer getDirectConnectPriority();

    /**
     * Gets the categoryId of this object
     */
    public int getCategoryId();

    /**
     * Gets the navigation of this object
     */
    public String getNavigation();

    /**
     * Gets the imageFile of this object
     */
    public String getImageFile();

    /**
     * Gets the affiliation of this object.
     */
    public String getAffiliation();

    /**
     * Gets the urlEncoding of this object
     */
    public String getUrlEncoding();

    /**
     * Gets the bibUrl of this object
     */
    public String getBibUrl();

    /**
     * Gets the browseUrl of this object
     */
    public String getBrowseUrl();

    /**
     * Gets the coverage statements for fulltext access to journals included in
     * this database stated as years, issues, and volumes.
     */
    public String getCoverage();

    /**
     * Gets the resolverServerUrl of this object used to check for direct-connect links.
     */
    public String getResolutionServerUrl();

    /**
     * Gets the contentXslt of this object.
     * This is a reference to the name of appropriate XSL transformation, but not the content.
     */
    public String getContentXslt();

    /**
     * Gets the bookJacketSmall URL of this object
     */
    public String getBookJacketSmallUrl();

    /**
     * Gets the bookJacketMedium URL of this object
     */
    public String getBookJacketMediumUrl();

    /**
     * Gets the bookJacketLarge URL of this object
     */
    public String getBookJacketLargeUrl();

    /**
     * Gets the bookJacket of this object.  This flag is true if it
     * has a bookJacket.
     */
    public boolean isBookJacket();

    /**
     * Gets the content flag of this object.  This flag must be true or false
     * (not null) when saved.
     */
    public Boolean getContent();

    /**
     * Gets the favorite flag of this object.  When true, the resource is
     * intended as a starting point for further research.
     */
    public boolean isFavorite();

    /**
     * Gets the review flag of this object
     */
    public boolean isReview();

    /**
     * Gets the filtersAllowed flag of this object
     */
    public boolean isFiltersAllowed();

    /**
     * Returns whether coverage is shown.
     */
    public boolean isShowingCoverage();

    /**
     * Returns whether views are logged.
     */
    public boolean isLogViews();

    /**
     * Returns whether clicks are logged.
     */
    public boolean isLogClicks();

    /**
     * Gets the Placement for bib of this object
     */
    public Placement getBibPlacement();

    /**
     * Gets the Placement for browse of this object
     */
    public Placement getBrowsePlacement();

    /**
     * Gets the Placement for coverArt of this object
     */
    public Placement getCoverArtPlacement();

    /**
     * Gets the Placement for resserv of this object
     */
    public Placement getResservPlacement();

    /**
     * Returns a list of the active bib data tests.
     */
    public Collection<Integer> getBibDataTests();

    /**
     * Returns a list of the active resserv data tests.
     */
    public Collection<Integer> getResservDataTests();

    /**
     * Returns a list of the active cover art data tests.
     */
    public Collection<Integer> getCoverArtDataTests();

    /**
     * Returns a list of filter IDs attached to this resource.
     */
    public Collection<Integer> getFilters();

    /**
     * Returns a list of alternative languages.
     */
    public Collection<AlternateLang> getAlternateLangs();

    /**
     * Sets the id of this object.
     */
    public void setId(int id);

    /**
     * Sets the sort order of this object.
     */
    public void setSortOrder(int sortOrder);

    /**
     * Sets the name of this object
     */
    public void setName(String name);

    /**
     * Sets the description of this object
     */
    public void setDescription(String description);

    /**
     * Sets the active flag of this object
     */
    public void setActive(boolean active);

    /**
     * Sets the direct connect flag of this object.
     */
    public void setDirectConnect(boolean directConnect);

    /**
     * Sets the score that controls priority of direct connect compared to other linking
     * methods.
     */
    public void setDirectConnectPriority(Integer directConnectPriority);

    /**
     * Sets the categoryId of this object
     */
    public void setCategoryId(int categoryId);

    /**
     * Sets the navigation of this object
     */
    public void setNavigation(String navigation);

    /**
     * Sets the imageFile of this object
     */
    public void setImageFile(String imageFile);

    /**
     * Sets the affiliation of this object.
     */
    public void setAffiliation(String affiliation);

    /**
     * Sets the urlEncoding of this object
     */
    public void setUrlEncoding(String urlEncoding);

    /**
     * Sets the bibUrl of this object
     */
    public void setBibUrl(String bibUrl);

    /**
     * Sets the browseUrl of this object
     */
    public void setBrowseUrl(String browseUrl);

    /**
     * Sets the coverage statements for fulltext access to journals included in
     * this database stated as years, issues, and volumes.
     */
    public void setCoverage(String coverage);

    /**
     * Sets the resolverServerUrl of this object
     */
    public void setResolutionServerUrl(String resolutionServerUrl);

    /**
     * Sets the contentXslt of this object
     */
    public void setContentXslt(String contentXslt);

    /**
     * Sets the bookJacketSmallUrl of this object
     */
    public void setBookJacketSmallUrl(String bookJacketSmallUrl);

    /**
     * Sets the bookJacketMediumUrl of this object
     */
    public void setBookJacketMediumUrl(String bookJacketMediumUrl);

    /**
     * Sets the bookJacketLargeUrl of this object
     */
    public void setBookJacketLargeUrl(String bookJacketLargeUrl);

    /**
     * Sets the bookJacket flag of this object
     */
    public void setBookJacket(boolean bookJacket);

    /**
     * Sets the content flag of this object.  This flag must be true or false
     * (not null) when saved.
     */
    public void setContent(Boolean content);

    /**
     * Sets the favorite flag of this object.  When true, the resource is
     * intended as a starting point for further research.
     */
    public void setFavorite(boolean favorite);

    /**
     * Sets the review flag of this object
     */
    public void setReview(boolean review);

    /**
     * Sets the filtersAllowed flag of this object.
     */
    public void setFiltersAllowed(boolean filtersAllowed);

    /**
     * Sets whether coverage is shown.
     */
    public void setShowingCoverage(boolean showingCoverage);

    /**
     * Sets whether views are logged.
     */
    public void setLogViews(boolean logViews);

    /**
     * Sets whether clicks are logged.
     */
    public void setLogClicks(boolean logClicks);

    /**
     * Sets the Placement for bib of this object
     */
    public void setBibPlacement(Placement bibPlacement);

    /**
     * Sets the Placement for browse of this object
     */
    public void setBrowsePlacement(Placement browsePlacement);

    /**
     * Sets the Placement for coverArt of this object
     */
    public void setCoverArtPlacement(Placement coverArtPlacement);

    /**
     * Sets the Placement for resserv of this object
     */
    public void setResservPlacement(Placement resservPlacement);

    /**
     * Sets the list of active bib data tests.
     */
    public void setBibDataTests(Collection<Integer> bibDataTests);

    /**
     * Sets the list of active resserv data tests.
     */
    public void setResservDataTests(Collection<Integer> resservDataTests);

    /**
     * Sets the list of active cover art data tests.
     */
    public void setCoverArtDataTests(Collection<Integer> coverArtDataTests);

    /**
     * Sets the list of filters attached to this resource.
     */
    public void setFilters(Collection<Integer> filters);

    /**
     * Sets the list of alternative languages.
     */
    public void setAlternateLangs(Collection<AlternateLang> alternateLangs);
}
