package com.taltalix.extlink.stub;

import com.taltalix.extlink.AlternateLang;
import com.taltalix.extlink.Placement;
import com.taltalix.extlink.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Mutable bean behind the Resource interface. Getters hand back the stored objects themselves, so
 * changing a returned collection or placement changes this resource. Setters store what they are
 * given without copying or null checks.
 */
public class ResourceStub implements Resource, Serializable {
    protected int id;
    /**
     * Defaults to 100, while ResourceSummaryStub starts its sortOrder at 1. A resource built
     * without setSortOrder keeps 100.
     */
    protected int sortOrder = 100;
    protected String name;
    protected String description;
    protected int categoryId = 0;
    protected String navigation;
    protected String imageFile;
    protected String affiliation;
    protected String urlEncoding;
    protected String bibUrl;
    protected String browseUrl;
    protected String resolutionServerUrl;
    protected String contentXslt;
    protected String bookJacketSmallUrl;
    protected String bookJacketMediumUrl;
    protected String bookJacketLargeUrl;
    /**
     * Starts as an empty string rather than null, so callers can use it without a null check until
     * setCoverage stores null.
     */
    protected String coverage = "";
    protected boolean active = false;
    protected boolean bookJacket = false;
    /**
     * Boxed, so setContent(null) is accepted and getContent then returns null. Unboxing that
     * result throws NullPointerException.
     */
    protected Boolean content = new Boolean(false);
    protected boolean review = false;
    protected boolean favorite = false;
    protected boolean filtersAllowed = false;
    protected boolean showingCoverage = false;
    /**
     * Logging of views and clicks is on unless turned off.
     */
    protected boolean logViews = true;
    protected boolean logClicks = true;
    /**
     * Stays null until setDirectConnect is called, and isDirectConnect reports null as false. The
     * setter takes a primitive, so once set the field cannot return to null.
     */
    protected Boolean directConnect;
    /**
     * Defaults to 0, but setDirectConnectPriority accepts null, so getDirectConnectPriority can
     * return null.
     */
    protected Integer directConnectPriority = new Integer(0);
    /**
     * Field initializers run before any setter, so each placement is built while id still holds
     * its default 0. setId does not update these; a placement with another id has to be supplied
     * through its setter.
     */
    protected Placement bibPlacement = new PlacementStub("bib", this.id);
    protected Placement browsePlacement = new PlacementStub("browse", this.id);
    protected Placement coverArtPlacement = new PlacementStub("bookjacket", this.id);
    protected Placement resservPlacement = new PlacementStub("resserv", this.id);
    /**
     * The id collections start empty and each getter returns the same live instance, so callers
     * may fill them in place. The setters replace the instance and may store null.
     */
    protected Collection<Integer> bibDataTests = new ArrayList<Integer>();
    protected Collection<Integer> resservDataTests = new ArrayList<Integer>();
    protected Collection<Integer> coverArtDataTests = new ArrayList<Integer>();
    protected Collection<Integer> filters = new ArrayList<Integer>();
    protected Collection<AlternateLang> alternateLangs = new ArrayList<AlternateLang>();

    /**
     * Searchable ID for this resource.
     *
     * @return
     */
    @Override
    public int getId() {
        return id;
    }

    /**
     * Position identifier for sorting.
     *
     * @return
     */
    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Scope name.
     *
     * @return
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Full description of this resource.
     *
     * @return
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * ID of the category to which this resource is linked.
     *
     * @return
     */
    @Override
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * How to navigate through this resource.
     *
     * @return
     */
    @Override
    public String getNavigation() {
        return navigation;
    }

    /**
     * Filename for an image that can be displayed in panels for this resource.
     *
     * @return
     */
    @Override
    public String getImageFile() {
        return imageFile;
    }

    /**
     * Used for authentication against third-party broker servers.
     *
     * @return
     */
    @Override
    public String getAffiliation() {
        return affiliation;
    }

    /**
     * Filter the URL by replacing spaces and preceding these characters with a percent sign.  Depending on the search target,
     * certain characters in the URL may need to be converted to a URL-safe format.
     *
     * @return
     */
    @Override
    public String getUrlEncoding() {
        return urlEncoding;
    }

    /**
     * Populate the contents referenced by this URL with the contents of a search performed against your bibliographic database.
     *
     * @return
     */
    @Override
    public String getBibUrl() {
        return bibUrl;
    }

    /**
     * Populate the content referenced by this URL with the contents of a search performed against your-bibliographic database
     * using a "starts with exact word" search strategy.
     *
     * @return
     */
    @Override
    public String getBrowseUrl() {
        return browseUrl;
    }

    /**
     * Populate the contents referenced by this URL with the requested item's link to a full-text article.
     *
     * @return
     */
    @Override
    public String getResolutionServerUrl() {
        return resolutionServerUrl;
    }

    /**
     * Filename of the stylesheet used to translate incoming results.
     *
     * @return
     */
    @Override
    public String getContentXslt() {
        return contentXslt;
    }

    /**
     * The server path to the resource's small book jacket image.
     *
     * @return
     */
    @Override
    public String getBookJacketSmallUrl() {
        return bookJacketSmallUrl;
    }

    /**
     * The server path to the resource's medium book jacket image.
     *
     * @return
     */
    @Override
    public String getBookJacketMediumUrl() {
        return bookJacketMediumUrl;
    }

    /**
     * The server path to the resource's large book jacket image.
     *
     * @return
     */
    @Override
    public String getBookJacketLargeUrl() {
        return bookJacketLargeUrl;
    }

    /**
     * The coverage string for Journal Finder-type resources.
     *
     * @return
     */
    @Override
    public String getCoverage() {
        return coverage;
    }

    /**
     * Resource is active.
     *
     * @return
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Indicates whether this resource has paths to book jackets associated with it.  Default off.
     *
     * @return
     */
    @Override
    public boolean isBookJacket() {
        return bookJacket;
    }

    /**
     * Indicates whether this resource is a content resource.
     *
     * @return
     */
    @Override
    public Boolean getContent() {
        return content;
    }

    /**
     * Returns <code>true</code> for reviews
     *
     * @return
     */
    @Override
    public boolean isReview() {
        return review;
    }

    /**
     * Indicates whether you can save the scope.
     *
     * @return
     */
    @Override
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * If <b>true</b>, filter categories may be created for this resource.
     *
     * @return
     */
    @Override
    public boolean isFiltersAllowed() {
        return filtersAllowed;
    }

    /**
     * If <b>true</b>, the coverage string is available for this resource.
     *
     * @return
     */
    @Override
    public boolean isShowingCoverage() {
        return showingCoverage;
    }

    /**
     * If <b>true</b>, you can search this resource without navigating to the Select Databases page.
     * Unset means <b>false</b>.
     *
     * @return
     */
    @Override
    public boolean isDirectConnect() {
        // Unboxing a null Boolean would throw, so an unset flag is reported as false.
        if (directConnect != null)
            return directConnect;
        else
            return false;
    }

    /**
     * Indicates the default target's priority order.
     *
     * @return
     */
    @Override
    public Integer getDirectConnectPriority() {
        return directConnectPriority;
    }

    /**
     * Indicates whether requested views of this resource should be logged.
     *
     * @return
     */
    @Override
    public boolean isLogViews() {
        return logViews;
    }

    /**
     * Indicates whether click-throughs on this resource should be logged.
     *
     * @return
     */
    @Override
    public boolean isLogClicks() {
        return logClicks;
    }

    @Override
    public Placement getBibPlacement() {
        return bibPlacement;
    }

    @Override
    public Placement getBrowsePlacement() {
        return browsePlacement;
    }

    @Override
    public Placement getCoverArtPlacement() {
        return coverArtPlacement;
    }

    @Override
    public Placement getResservPlacement() {
        return resservPlacement;
    }

    @Override
    public Collection<Integer> getBibDataTests() {
        return bibDataTests;
    }

    @Override
    public Collection<Integer> getResservDataTests() {
        return resservDataTests;
    }

    @Override
    public Collection<Integer> getCoverArtDataTests() {
        return coverArtDataTests;
    }

    @Override
    public Collection<Integer> getFilters() {
        return filters;
    }

    @Override
    public Collection<AlternateLang> getAlternateLangs() {
        return alternateLangs;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setSortOrder(int x) {
        sortOrder = x;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    @Override
    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    @Override
    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    @Override
    public void setUrlEncoding(String encoding) {
        this.urlEncoding = encoding;
    }

    @Override
    public void setBibUrl(String url) {
        this.bibUrl = url;
    }

    @Override
    public void setBrowseUrl(String url) {
        this.browseUrl = url;
    }

    @Override
    public void setResolutionServerUrl(String url) {
        this.resolutionServerUrl = url;
    }

    @Override
    public void setContentXslt(String xslt) {
        this.contentXslt = xslt;
    }

    @Override
    public void setBookJacketSmallUrl(String url) {
        this.bookJacketSmallUrl = url;
    }

    @Override
    public void setBookJacketMediumUrl(String url) {
        this.bookJacketMediumUrl = url;
    }

    @Override
    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    @Override
    public void setBookJacketLargeUrl(String url) {
        this.bookJacketLargeUrl = url;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setBookJacket(boolean bookJacket) {
        this.bookJacket = bookJacket;
    }

    @Override
    public void setContent(Boolean content) {
        this.content = content;
    }

    @Override
    public void setReview(boolean review) {
        this.review = review;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void setFiltersAllowed(boolean filtersAllowed) {
        this.filtersAllowed = filtersAllowed;
    }

    @Override
    public void setShowingCoverage(boolean showingCoverage) {
        this.showingCoverage = showingCoverage;
    }

    @Override
    public void setDirectConnect(boolean directConnect) {
        this.directConnect = new Boolean(directConnect);
    }

    @Override
    public void setLogViews(boolean logViews) {
        this.logViews = logViews;
    }

    @Override
    public void setLogClicks(boolean logClicks) {
        this.logClicks = logClicks;
    }

    @Override
    public void setDirectConnectPriority(Integer directConnectPriority) {
        this.directConnectPriority = directConnectPriority;
    }

    @Override
    public void setBibPlacement(Placement bibPlacement) {
        this.bibPlacement = bibPlacement;
    }

    @Override
    public void setBrowsePlacement(Placement browsePlacement) {
        this.browsePlacement = browsePlacement;
    }

    @Override
    public void setCoverArtPlacement(Placement coverArtPlacement) {
        this.coverArtPlacement = coverArtPlacement;
    }

    @Override
    public void setResservPlacement(Placement resservPlacement) {
        this.resservPlacement = resservPlacement;
    }

    @Override
    public void setBibDataTests(Collection<Integer> bibDataTests) {
        // Keeps the caller's collection rather than a copy, so later changes made by the caller
        // show here too.
        this.bibDataTests = bibDataTests;
    }

    @Override
    public void setResservDataTests(Collection<Integer> resservDataTests) {
        this.resservDataTests = resservDataTests;
    }

    @Override
    public void setCoverArtDataTests(Collection<Integer> coverArtDataTests) {
        this.coverArtDataTests = coverArtDataTests;
    }

    @Override
    public void setFilters(Collection<Integer> filters) {
        this.filters = filters;
    }

    @Override
    public void setAlternateLangs(Collection<AlternateLang> alternateLangs) {
        this.alternateLangs = alternateLangs;
    }
}
