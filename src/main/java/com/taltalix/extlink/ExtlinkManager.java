/*
 * Central service for the link database configuration: it lists, fetches by id, saves and deletes
 * categories, origins, resources, field selectors, data tests, external lookups, category rules,
 * filters and ERM resource ids. It also supplies menu entries as SelectEntry collections and
 * reports usage statistics. Many queries are scoped by an ApplicationType, and three factory
 * methods return a ProviderManager, a CoverageManager or a LoadManager for a string key, which
 * give access to the coverage data.
 */
package com.taltalix.extlink;

import java.util.Collection;
import java.util.Date;
import java.util.Properties;

public interface ExtlinkManager {

    /**
     * Same strings as ApplicationType.WBLR.getCode() and PFPRO.getCode(); there is no such
     * constant for CCC, so use ApplicationType.getByCode to get a typed value.
     */
    public static final String WEBBRIDGE_LR = "wblr";

    public static final String PATHFINDER_PRO = "pfpro";

    public boolean isEnabled();

    public Collection<Category> getCategories();

    public Collection<Origin> getOrigins();

    /**
     * Overloads taking an ApplicationType narrow the no-argument versions to one application; pass
     * a constant such as ApplicationType.CCC, or a getByCode result, which is null for unknown
     * codes.
     */
    public Collection<Category> getCategories(ApplicationType appType);

    public Collection<Origin> getOrigins(ApplicationType appType);

    public Collection<Origin> getMilOrigins();

    public Collection<ResourceSummary> getResources(ApplicationType appType);

    public Collection<ResourceSummary> getDirectConnectResources(
            ApplicationType appType);

    public Collection<ResourceSummary> getBookjacketResources(
            ApplicationType appType);

    public Collection<ResourceSummary> getFavoriteResources(
            ApplicationType appType);

    public Collection<ResourceSummary> getReviewResources(
            ApplicationType appType);

    public Collection<ResourceSummary> getAlternateLangResources(String name,
            ApplicationType appType);

    public Collection<String> getResourceAlternateLangs(ApplicationType appType);

    public Collection<String> getCategoryAlternateLangs(ApplicationType appType);

    public Collection<Category> getAlternateLangCategories(
            ApplicationType appType, String lang);

    public Collection<FieldSelector> getFieldSelectors();

    public Collection<DataTest> getDataTests();

    public Collection<DataTest> getNonBoolDataTests();

    public Collection<ExternalLookup> getExternalLookups();

    public Collection<CategoryRule> getCategoryRules();

    public Collection<Filter> getFilters(ApplicationType appType);

    public Collection<String> getMatchTokens(String mat);

    public Collection<ErmResourceId> getErmResourceIds();

    public Collection<ReferenceDatabase> getReferenceDatabases();

    /**
     * Lookups take an integer id, except for ERM resource ids, which are keyed by name; categories
     * and resources also have forms scoped by application type.
     */
    public Category getCategoryById(int id);

    public Category getCategoryById(int id, ApplicationType appType);

    public Origin getOriginById(int id);

    public Resource getResourceById(int id, ApplicationType appType);

    public FieldSelector getFieldSelectorById(int id);

    public DataTest getDataTestById(int id);

    public ExternalLookup getExternalLookupById(int id);

    public CategoryRule getCategoryRuleById(int id);

    public Filter getFilterById(int id);

    public ErmResourceId getErmResourceIdByName(String name);

    /**
     * Save methods return a String rather than a boolean or the saved object;
     * saveResourceSummaries takes a whole collection at once.
     */
    public String saveCategory(Category category, ApplicationType appType);

    public String saveOrigin(Origin origin);

    public String saveResourceSummaries(Collection<ResourceSummary> resSummaries);

    public String saveResource(Resource resSummary, ApplicationType appType);

    public String saveFieldSelector(FieldSelector fieldSelector);

    public String saveDataTest(DataTest dataTest);

    public String saveExternalLookup(ExternalLookup externalLookup);

    public String saveCategoryRule(CategoryRule categoryRule);

    public String saveFilter(Filter filter);

    public String saveErmResourceId(ErmResourceId ermResourceId);

    /**
     * Delete methods mirror the save methods and also return a String; deleteErmResourceId takes
     * the resource name instead of an id.
     */
    public String deleteCategory(int id);

    public String deleteResource(int id);

    public String deleteOrigin(int id);

    public String deleteFieldSelector(int id);

    public String deleteDataTest(int id);

    public String deleteExternalLookup(int id);

    public String deleteCategoryRule(int id);

    public String deleteFilter(int id);

    public String deleteErmResourceId(String resourceName);

    public Collection<SelectEntry> getUrlEncodings();

    public Collection<SelectEntry> getLanguages();

    public Collection<SelectEntry> getIIIOrigins();

    public Collection<SelectEntry> getContentCafeOrigins();

    /**
     * Statistics come in two shapes: getStatistics takes two int bounds and returns a String,
     * while getStatisticsCount takes Date bounds plus selected origin and account-unit ids and
     * returns a count.
     */
    public String getStatistics(int statFrom, int statTo);

    public Properties getStatsLogStatus();

    public int getStatCountForResource(int resourceId);

    public Collection<MatchTokenUserField> getMatchTokenUserFields();

    @Deprecated
    public Collection<String> getScopeMenu();

    public boolean hasMultiAccountUnits();

    public Collection<Affiliation> listAffiliations(String provider);

    public Collection<SelectEntry> getAffiliations();

    public Collection<SelectEntry> getCoverageDBNodes();

    public int getStatisticsCount(Date startDate, Date endDate,
            Collection<Integer> originsSelected, Collection<Integer> acctUnitsSelected);

    public void deleteStatistics();

    public void endStatistics();

    public Date getStatisticsStartDate(ApplicationType appType);

    public Date getStatisticsEndDate(ApplicationType appType);

    public void initStatisticsStatus(boolean enabled);

    /**
     * These three take a string key; CoverageManager works on Coverage records, while LoadManager
     * reports on CoverageLoad results.
     */
    public ProviderManager providerManagerFor(String s);

    public CoverageManager coverageManagerFor(String s);

    public LoadManager loadManagerFor(String s);

}
