/*
 * Implements ExtlinkManager on the client side by turning each call into a named request message.
 * Each request is built with ClientSupport's createRequest, filled with arguments, sent with
 * sendRequest, and decoded from the response body, mostly through the swappable m_marshaller. Most
 * optional ApplicationType arguments are written under "app" only when non-null. Saves of records
 * with ids go through sendUpdateMessage and copy a server-assigned id onto new objects. Deletes go
 * through sendMessage and return null or an error text. Three inner managers bound to a database
 * name add a "database" key to every request; some of their results arrive as JSON text that is
 * parsed with Gson.
 */
package com.taltalix.extlink.client;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltalix.extlink.Affiliation;
import com.taltalix.extlink.ApplicationType;
import com.taltalix.extlink.Category;
import com.taltalix.extlink.CategoryRule;
import com.taltalix.extlink.Coverage;
import com.taltalix.extlink.CoverageLoad;
import com.taltalix.extlink.CoverageManager;
import com.taltalix.extlink.DataTest;
import com.taltalix.extlink.ErmResourceId;
import com.taltalix.extlink.ExternalLookup;
import com.taltalix.extlink.ExtlinkManager;
import com.taltalix.extlink.FieldSelector;
import com.taltalix.extlink.Filter;
import com.taltalix.extlink.LoadManager;
import com.taltalix.extlink.MatchTokenUserField;
import com.taltalix.extlink.Origin;
import com.taltalix.extlink.ProviderManager;
import com.taltalix.extlink.ReferenceDatabase;
import com.taltalix.extlink.Resource;
import com.taltalix.extlink.ResourceSummary;
import com.taltalix.extlink.SelectEntry;
import com.taltalix.extlink.message.ExtlinkMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each public method builds one request named after the server operation and sends it
 * synchronously through the inherited sendRequest. The key names written and read here must match
 * what the server side expects for that operation name.
 */
public class ClientExtlinkManager extends ClientSupport implements ExtlinkManager {

    /**
     * Shared by every method, including those of the inner managers, which read this outer field
     * at each call. Replacing it with setMarshaller therefore also changes how managers created
     * earlier encode and decode.
     */
    private Marshaller m_marshaller = new ExtlinkMarshaller();

    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    /**
     * Returns the inherited ClientSupport value unchanged, exposing it through the ExtlinkManager
     * interface.
     */
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Tells ClientSupport which service this client's requests belong to.
     */
    @Override
    protected ServiceType getServiceType() {
        return ServiceType.EXTLINK;
    }

    /**
     * A null app leaves the "app" key out of the request entirely rather than sending a null
     * value. The reply's "categories" entry is decoded into Category objects.
     */
    @Override
    public Collection<Category> getCategories(ApplicationType app) {
        Message message = createRequest("getCategories");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "categories", Category.class);
    }

    /**
     * Passes null, so the request carries no "app" key.
     */
    @Override
    public Collection<Category> getCategories() {
        return getCategories(null);
    }

    @Override
    public Category getCategoryById(int id, ApplicationType app) {
        Message message = createRequest("getCategoryById");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        // The id is always sent, even 0 or a negative value; what those mean is up to the server.
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "category", Category.class);
    }

    @Override
    public Category getCategoryById(int id) {
        return getCategoryById(id, null);
    }

    /**
     * Yields null on success, or the fault or exception text produced by sendMessage.
     */
    @Override
    public String deleteCategory(int id) {
        Message message = createRequest("deleteCategory");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    @Override
    public String saveCategory(Category cat, ApplicationType app) {
        Message message = createRequest("saveCategory");
        m_marshaller.marshal(message.getBody(), "category", cat, Category.class);
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        // sendUpdateMessage returns the server's id, or 0 after a fault or exception. Any value of
        // 0 or less is treated as failure below.
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            // Only a new record (id 0) takes the returned id. For example, a category with id 0
            // that gets back 17 becomes id 17, while one already at id 5 keeps 5 whatever comes
            // back.
            if (cat.getId() == 0) {
                cat.setId(newId);
            }
            return null;
        } else {
            // Failures return this fixed text. The fault detail is only printed by
            // sendUpdateMessage.
            return "Error Saving Record";
        }
    }

    @Override
    public Collection<Origin> getOrigins() {
        // Passes null, so the "app" key is omitted.
        return getOrigins(null);
    }

    @Override
    public Collection<Origin> getOrigins(ApplicationType app) {
        Message message = createRequest("getOrigins");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "origins", Origin.class);
    }

    /**
     * Takes no app filter but reads the same "origins" key as getOrigins.
     */
    @Override
    public Collection<Origin> getMilOrigins() {
        Message message = createRequest("getMilOrigins");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "origins", Origin.class);
    }

    @Override
    public Origin getOriginById(int id) {
        Message message = createRequest("getOriginById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "origin", Origin.class);
    }

    @Override
    public String deleteOrigin(int id) {
        Message message = createRequest("deleteOrigin");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    /**
     * Follows the same save pattern as saveCategory, without an app argument. On success a new
     * origin (id 0) receives the server id and null is returned.
     */
    @Override
    public String saveOrigin(Origin ori) {
        Message message = createRequest("saveOrigin");
        m_marshaller.marshal(message.getBody(), "origin", ori, Origin.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (ori.getId() == 0) {
                ori.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    /**
     * The resource listing methods from here through getDirectConnectResources differ only in
     * operation name. Each reads ResourceSummary objects from the "resources" key, with app sent
     * only when non-null.
     */
    @Override
    public Collection<ResourceSummary> getResources(ApplicationType app) {
        Message message = createRequest("getResources");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    @Override
    public Collection<ResourceSummary> getBookjacketResources(ApplicationType app) {
        Message message = createRequest("getBookjacketResources");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    @Override
    public Collection<ResourceSummary> getFavoriteResources(ApplicationType app) {
        Message message = createRequest("getFavoriteResources");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    @Override
    public Collection<ResourceSummary> getReviewResources(ApplicationType app) {
        Message message = createRequest("getReviewResources");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    /**
     * Returns plain strings read from the "langs" key.
     */
    @Override
    public Collection<String> getResourceAlternateLangs(ApplicationType app) {
        Message message = createRequest("getResourceAlternateLangs");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "langs", String.class);
    }

    @Override
    public Collection<ResourceSummary> getAlternateLangResources(String lang, ApplicationType app) {
        Message message = createRequest("getAlternateLangResources");
        // Both null and empty lang leave the "lang" key out, so the two cases look the same to the
        // server.
        if ((lang != null) && (lang.length() > 0)) {
            message.getBody().setString("lang", lang);
        }
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    @Override
    public Collection<ResourceSummary> getDirectConnectResources(ApplicationType app) {
        Message message = createRequest("getDirectConnectResources");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "resources", ResourceSummary.class);
    }

    @Override
    public Collection<String> getCategoryAlternateLangs(ApplicationType app) {
        Message message = createRequest("getCategoryAlternateLangs");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "langs", String.class);
    }

    /**
     * The parameters are in the opposite order to getAlternateLangResources, but the keys written
     * are the same. Argument order does not change the request.
     */
    @Override
    public Collection<Category> getAlternateLangCategories(ApplicationType app, String lang) {
        Message message = createRequest("getAlternateLangCategories");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        // Same rule as getAlternateLangResources: lang is sent only when it has at least one
        // character.
        if ((lang != null) && (lang.length() > 0)) {
            message.getBody().setString("lang", lang);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "categories", Category.class);
    }

    @Override
    public Resource getResourceById(int id, ApplicationType app) {
        Message message = createRequest("getResourceById");
        message.getBody().setInt("id", id);
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "resource", Resource.class);
    }

    /**
     * Sends the whole collection under "resources" in one request. No ids are copied back; the
     * result is null or the error text from sendMessage.
     */
    @Override
    public String saveResourceSummaries(Collection<ResourceSummary> sumCol) {
        Message message = createRequest("saveResourceSummaries");
        m_marshaller.marshalCollection(message.getBody(), "resources", sumCol, ResourceSummary.class);
        return sendMessage(message);
    }

    /**
     * Same save pattern as saveCategory. A new resource (id 0) takes the server-assigned id, and
     * any returned id of 0 or less yields the fixed error text.
     */
    @Override
    public String saveResource(Resource res, ApplicationType app) {
        Message message = createRequest("saveResource");
        m_marshaller.marshal(message.getBody(), "resource", res, Resource.class);
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (res.getId() == 0) {
                res.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    /**
     * The result comes from sendMessage, so null means the server reported no fault.
     */
    @Override
    public String deleteResource(int id) {
        Message message = createRequest("deleteResource");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    /**
     * Takes no arguments and decodes the "fieldSelectors" key.
     */
    @Override
    public Collection<FieldSelector> getFieldSelectors() {
        Message message = createRequest("getFieldSelectors");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "fieldSelectors", FieldSelector.class);
    }

    @Override
    public FieldSelector getFieldSelectorById(int id) {
        Message message = createRequest("getFieldSelectorById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "fieldSelector", FieldSelector.class);
    }

    /**
     * Same save and id copy-back rule as saveCategory, using the "fieldSelector" key.
     */
    @Override
    public String saveFieldSelector(FieldSelector fld) {
        Message message = createRequest("saveFieldSelector");
        m_marshaller.marshal(message.getBody(), "fieldSelector", fld, FieldSelector.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (fld.getId() == 0) {
                fld.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    @Override
    public String deleteFieldSelector(int id) {
        Message message = createRequest("deleteFieldSelector");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    @Override
    public Collection<ExternalLookup> getExternalLookups() {
        Message message = createRequest("getExternalLookups");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "externalLookups", ExternalLookup.class);
    }

    @Override
    public ExternalLookup getExternalLookupById(int id) {
        Message message = createRequest("getExternalLookupById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "externalLookup", ExternalLookup.class);
    }

    /**
     * Same save and id copy-back rule as saveCategory, using the "externalLookup" key.
     */
    @Override
    public String saveExternalLookup(ExternalLookup ext) {
        Message message = createRequest("saveExternalLookup");
        m_marshaller.marshal(message.getBody(), "externalLookup", ext, ExternalLookup.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (ext.getId() == 0) {
                ext.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    @Override
    public String deleteExternalLookup(int id) {
        Message message = createRequest("deleteExternalLookup");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    @Override
    public Collection<CategoryRule> getCategoryRules() {
        Message message = createRequest("getCategoryRules");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "categoryRules", CategoryRule.class);
    }

    @Override
    public CategoryRule getCategoryRuleById(int id) {
        Message message = createRequest("getCategoryRuleById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "categoryRule", CategoryRule.class);
    }

    /**
     * Same save and id copy-back rule as saveCategory, using the "categoryRule" key.
     */
    @Override
    public String saveCategoryRule(CategoryRule catRule) {
        Message message = createRequest("saveCategoryRule");
        m_marshaller.marshal(message.getBody(), "categoryRule", catRule, CategoryRule.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (catRule.getId() == 0) {
                catRule.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    @Override
    public String deleteCategoryRule(int id) {
        Message message = createRequest("deleteCategoryRule");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    @Override
    public Collection<DataTest> getDataTests() {
        Message message = createRequest("getDataTests");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "dataTests", DataTest.class);
    }

    /**
     * Reads the same "dataTests" key as getDataTests. Which tests are returned is decided by the
     * server operation name alone.
     */
    @Override
    public Collection<DataTest> getNonBoolDataTests() {
        Message message = createRequest("getNonBoolDataTests");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "dataTests", DataTest.class);
    }

    @Override
    public DataTest getDataTestById(int id) {
        Message message = createRequest("getDataTestById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "dataTest", DataTest.class);
    }

    /**
     * Same save and id copy-back rule as saveCategory, using the "dataTest" key.
     */
    @Override
    public String saveDataTest(DataTest dataTest) {
        Message message = createRequest("saveDataTest");
        m_marshaller.marshal(message.getBody(), "dataTest", dataTest, DataTest.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (dataTest.getId() == 0) {
                dataTest.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    @Override
    public String deleteDataTest(int id) {
        Message message = createRequest("deleteDataTest");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    /**
     * Filters can be scoped by app, which is sent only when non-null. getFilterById takes no app
     * argument.
     */
    @Override
    public Collection<Filter> getFilters(ApplicationType app) {
        Message message = createRequest("getFilters");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "filters", Filter.class);
    }

    @Override
    public Filter getFilterById(int id) {
        Message message = createRequest("getFilterById");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "filter", Filter.class);
    }

    /**
     * Same save and id copy-back rule as saveCategory, using the "filter" key.
     */
    @Override
    public String saveFilter(Filter filter) {
        Message message = createRequest("saveFilter");
        m_marshaller.marshal(message.getBody(), "filter", filter, Filter.class);
        int newId = sendUpdateMessage(message);
        if (newId > 0) {
            if (filter.getId() == 0) {
                filter.setId(newId);
            }
            return null;
        } else {
            return "Error Saving Record";
        }
    }

    @Override
    public String deleteFilter(int id) {
        Message message = createRequest("deleteFilter");
        message.getBody().setInt("id", id);
        return sendMessage(message);
    }

    @Override
    public Collection<ErmResourceId> getErmResourceIds() {
        Message message = createRequest("getErmResourceIds");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "ermResourceIds", ErmResourceId.class);
    }

    /**
     * Lookup, save and delete for this type are keyed by name rather than by a numeric id.
     */
    @Override
    public ErmResourceId getErmResourceIdByName(String name) {
        Message message = createRequest("getErmResourceIdByName");
        message.getBody().setString("name", name);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "ermResourceId", ErmResourceId.class);
    }

    /**
     * Uses sendMessage rather than sendUpdateMessage, so no id is read back. The result is null on
     * success or the error text.
     */
    @Override
    public String saveErmResourceId(ErmResourceId ermRes) {
        Message message = createRequest("saveErmResourceId");
        m_marshaller.marshal(message.getBody(), "ermResourceId", ermRes, ErmResourceId.class);
        return sendMessage(message);
    }

    @Override
    public String deleteErmResourceId(String name) {
        Message message = createRequest("deleteErmResourceId");
        message.getBody().setString("name", name);
        return sendMessage(message);
    }

    @Override
    public Collection<SelectEntry> getUrlEncodings() {
        Message message = createRequest("getUrlEncodings");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "encodings", SelectEntry.class);
    }

    @Override
    public Collection<SelectEntry> getLanguages() {
        Message message = createRequest("getLanguages");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "languages", SelectEntry.class);
    }

    @Override
    public Collection<String> getMatchTokens(String affiliation) {
        Message message = createRequest("getMatchTokens");
        // Both null and empty affiliation leave the key out of the request.
        if ((affiliation != null) && (affiliation.length() > 0)) {
            message.getBody().setString("affiliation", affiliation);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "matchTokens", String.class);
    }

    @Override
    public Collection<MatchTokenUserField> getMatchTokenUserFields() {
        Message message = createRequest("getMatchTokenUserFields");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "matchTokenUserFields", MatchTokenUserField.class);
    }

    @Override
    public Collection<SelectEntry> getIIIOrigins() {
        Message message = createRequest("getIIIOrigins");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "iiiOrigins", SelectEntry.class);
    }

    @Override
    public Collection<SelectEntry> getContentCafeOrigins() {
        Message message = createRequest("getContentCafeOrigins");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "ccOrigins", SelectEntry.class);
    }

    /**
     * start and pageSize are sent as given. The reply's "statistics" entry is decoded as one
     * String rather than a collection.
     */
    @Override
    public String getStatistics(int start, int pageSize) {
        Message message = createRequest("getStatistics");
        message.getBody().setInt("start", start);
        message.getBody().setInt("pageSize", pageSize);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "statistics", String.class);
    }

    @Override
    public int getStatisticsCount(
            final Date beginDate,
            final Date endDate,
            final Collection<Integer> resources,
            final Collection<Integer> origins) {
        final Message request = createRequest("getStatisticsCount");
        // Each date is sent as milliseconds since the epoch from Date.getTime, and only when it is
        // non-null. A missing key leaves that end of the range open to the server.
        if (beginDate != null) {
            request.getBody().setLong("beginDate", beginDate.getTime());
        }
        if (endDate != null) {
            request.getBody().setLong("endDate", endDate.getTime());
        }
        // Both id collections are always marshalled, unlike the dates, which are skipped when
        // null.
        m_marshaller.marshalCollection(request.getBody(), "resources", resources, Integer.class);
        m_marshaller.marshalCollection(request.getBody(), "origins", origins, Integer.class);
        final Message result = sendRequest(request);
        // Decoded with int.class and unboxed to the int return value.
        return m_marshaller.unmarshal(result.getBody(), "count", int.class);
    }

    /**
     * The response is ignored. Failure is reported only in whatever way sendRequest itself reports
     * it; there is no fault check here.
     */
    @Override
    public void deleteStatistics() {
        Message message = createRequest("deleteStatistics");
        sendRequest(message);
    }

    /**
     * As with deleteStatistics, nothing from the reply is read.
     */
    @Override
    public void endStatistics() {
        Message message = createRequest("endStatistics");
        sendRequest(message);
    }

    /**
     * Start and end date lookups share the reply key "date" and differ only by operation name.
     */
    @Override
    public Date getStatisticsStartDate(ApplicationType app) {
        Message message = createRequest("getStatisticsStartDate");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "date", Date.class);
    }

    @Override
    public Date getStatisticsEndDate(ApplicationType app) {
        Message message = createRequest("getStatisticsEndDate");
        if (app != null) {
            m_marshaller.marshal(message.getBody(), "app", app, ApplicationType.class);
        }
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "date", Date.class);
    }

    @Override
    public Properties getStatsLogStatus() {
        final Message request = createRequest("getStatsLogStatus");
        final Message result = sendRequest(request);
        // Reads the Properties straight from the message body, bypassing m_marshaller.
        return result.getBody().getProperties("logStatus");
    }

    @Override
    public int getStatCountForResource(int id) {
        Message message = createRequest("getStatCountForResource");
        message.getBody().setInt("id", id);
        Message result = sendRequest(message);
        return m_marshaller.unmarshal(result.getBody(), "count", int.class);
    }

    /**
     * The flag travels under the key "delete", not "doDelete".
     */
    @Override
    public void initStatisticsStatus(boolean doDelete) {
        Message message = createRequest("initStatisticsStatus");
        message.getBody().setBoolean("delete", doDelete);
        sendRequest(message);
    }

    @Override
    public Collection<ReferenceDatabase> getReferenceDatabases() {
        Message message = createRequest("getReferenceDatabases");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "referenceDatabases", ReferenceDatabase.class);
    }

    /**
     * Still sends a request and decodes the "scopes" key.
     */
    @Override
    @Deprecated
    public Collection<String> getScopeMenu() {
        Message message = createRequest("getScopeMenu");
        Message result = sendRequest(message);
        return m_marshaller.unmarshalCollection(result.getBody(), "scopes", String.class);
    }

    @Override
    public boolean hasMultiAccountUnits() {
        Message message = createRequest("hasMultiAccountUnits");
        Message result = sendRequest(message);
        // The reply key is "hasMultiOrders". The Boolean result is unboxed on return, so a null
        // from the marshaller would throw a NullPointerException here.
        return m_marshaller.unmarshal(result.getBody(), "hasMultiOrders", Boolean.class);
    }

    @Override
    public Collection<Affiliation> listAffiliations(String databaseName) {
        final Message request = createRequest("listAffiliations");
        // databaseName is always written, with no null or empty check.
        request.getBody().setString("databaseName", databaseName);
        final Message result = sendRequest(request);
        return m_marshaller.unmarshalCollection(result.getBody(), "affiliations", Affiliation.class);
    }

    @Override
    public Collection<SelectEntry> getAffiliations() {
        final Message request = createRequest("getAffiliations");
        final Message result = sendRequest(request);
        // Reads the same "affiliations" key as listAffiliations but decodes it as SelectEntry
        // values.
        return m_marshaller.unmarshalCollection(result.getBody(), "affiliations", SelectEntry.class);
    }

    @Override
    public Collection<SelectEntry> getCoverageDBNodes() {
        final Message request = createRequest("getCoverageDBNodes");
        final Message result = sendRequest(request);
        return m_marshaller.unmarshalCollection(result.getBody(), "dbnodes", SelectEntry.class);
    }

    /**
     * Creates a new manager on every call. It holds nothing but the database name, so instances
     * are cheap and not cached.
     */
    @Override
    public ClientProviderManager providerManagerFor(final String databaseName) {
        return new ClientProviderManager(databaseName);
    }

    /**
     * A non-static inner class, so it calls the enclosing client's createRequest and sendRequest.
     * Every request goes through newRequest, which adds the bound database name. Boolean results
     * default to false when the reply has no "success" key.
     */
    private class ClientProviderManager implements ProviderManager {

        private final String databaseName;

        private ClientProviderManager(final String databaseName) {
            this.databaseName = databaseName;
        }

        @Override
        public Collection<String> listUserFields(final String name) {
            // The provider name is sent under "name" alongside the "database" key added by
            // newRequest.
            final Message request = newRequest("listUserFieldsForProvider");
            request.getBody().setString("name", name);
            final Message response = sendRequest(request);

            return response.getBody().getStrings("fields");
        }

        @Override
        public boolean insertUserFields(final String name, final Collection<String> fields) {
            final Message request = newRequest("insertUserFieldsForProvider");
            request.getBody().setString("name", name);
            // Copies the fields into a new ArrayList so any Collection can be passed as the list
            // that setStrings receives. A null collection throws a NullPointerException here.
            request.getBody().setStrings("fields", new ArrayList<String>(fields));

            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean updateUserFields(final String name, final Collection<String> fields, final int vacantCount) {
            final Message request = newRequest("updateUserFieldsForProvider");
            request.getBody().setString("name", name);
            request.getBody().setStrings("fields", new ArrayList<String>(fields));
            // vacantCount is sent under the key "remaining".
            request.getBody().setInt("remaining", vacantCount);

            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public Map<String, Boolean> readColumnProtections(final String name) {
            final Map<String, Boolean> columnProtections = Maps.newHashMap();

            final Message request = newRequest("readColumnProtectionsForProvider");
            request.getBody().setString("name", name);
            final Message response = sendRequest(request);

            // Protected columns are entered as true first; a missing list is skipped.
            final List<String> protectedColumns = response.getBody().getStrings("protected");
            if (protectedColumns != null) {
                for (final String column : protectedColumns) {
                    columnProtections.put(column, true);
                }
            }

            // Unprotected columns are applied second, so a column named in both lists ends as
            // false. For example, protected [A, B] and unprotected [B, C] give {A=true, B=false,
            // C=false}. If both lists are missing, the map is empty.
            final List<String> unprotectedColumns = response.getBody().getStrings("unprotected");
            if (unprotectedColumns != null) {
                for (final String column : unprotectedColumns) {
                    columnProtections.put(column, false);
                }
            }

            return columnProtections;
        }

        @Override
        public boolean updateColumnProtections(final String name, final Map<String, Boolean> columnProtections) {
            final Message request = newRequest("updateColumnProtectionsForProvider");
            request.getBody().setString("name", name);

            final List<String> protectedColumns = new ArrayList<String>();
            final List<String> unprotectedColumns = new ArrayList<String>();
            for (final String column : columnProtections.keySet()) {
                // Only Boolean.TRUE counts as protected; false and null both go to the unprotected
                // list. For example, {A=true, B=false, C=null} sends protected [A] and unprotected
                // [B, C].
                if (Boolean.TRUE.equals(columnProtections.get(column))) {
                    protectedColumns.add(column);
                } else {
                    unprotectedColumns.add(column);
                }
            }

            // Both lists are sent even when empty, each in the key set's iteration order.
            request.getBody().setStrings("protected", protectedColumns);
            request.getBody().setStrings("unprotected", unprotectedColumns);

            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public Collection<Map<String, Object>> reportOlderThan(final long updateTimeMillis) {
            final Message request = newRequest("reportProvidersOlderThan");
            request.getBody().setLong("updateTime", updateTimeMillis);
            final Message response = sendRequest(request);

            // A missing "json" key defaults to "[]" and so yields an empty list. Gson decodes
            // untyped JSON numbers as Double, so each row map is wrapped by Maps.transformEntries
            // to narrow selected numbers. The outer list is copied eagerly, but each map is a lazy
            // view that reconverts on every read.
            return Lists.newArrayList(Iterables.transform(new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, Object>>>() {
            }.getType()), new Function<Map<String, Object>, Map<String, Object>>() {
                @Override
                public Map<String, Object> apply(final Map<String, Object> map) {
                    return Maps.transformEntries(map, new Maps.EntryTransformer<String, Object, Object>() {
                        @Override
                        public Object transformEntry(final String key, final Object value) {
                            if (value instanceof Number) {
                                final Number n = (Number) value;
                                // update_time becomes a long and coverage_count an int. For
                                // example, 1.5E12 turns into 1500000000000L and 3.0 into 3. Other
                                // numeric values stay Double.
                                if ("update_time".equals(key)) {
                                    return n.longValue();
                                } else if ("coverage_count".equals(key)) {
                                    return n.intValue();
                                }
                            }
                            // Values that are not numbers, and numbers under other keys, pass
                            // through unchanged.
                            return value;
                        }
                    });
                }
            }));
        }

        @Override
        public Collection<Map<String, Object>> reportCoverageOlderThan(final String source, final long updateTimeMillis) {
            final Message request = newRequest("reportProvidersCoverageOlderThan");
            request.getBody().setString("source", source);
            request.getBody().setLong("updateTime", updateTimeMillis);
            final Message response = sendRequest(request);

            // Same JSON decoding as reportOlderThan, but only coverage_count is narrowed here.
            // update_time, if present, stays a Double.
            return Lists.newArrayList(Iterables.transform(new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, Object>>>() {
            }.getType()), new Function<Map<String, Object>, Map<String, Object>>() {
                @Override
                public Map<String, Object> apply(final Map<String, Object> map) {
                    return Maps.transformEntries(map, new Maps.EntryTransformer<String, Object, Object>() {
                        @Override
                        public Object transformEntry(final String key, final Object value) {
                            if (value instanceof Number) {
                                final Number n = (Number) value;
                                if ("coverage_count".equals(key)) {
                                    return n.intValue();
                                }
                            }
                            return value;
                        }
                    });
                }
            }));
        }

        @Override
        public Map<String, Long> reportUpdateTimes() {
            final Message request = newRequest("reportProviderUpdateTimes");
            final Message response = sendRequest(request);

            final Map<String, Long> results = Maps.newHashMap();
            // An absent "json" key gives an empty list and therefore an empty map.
            final List<Map<String, Object>> parsedJson = new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            for (final Map<String, Object> entry : parsedJson) {
                // Each row must have a string "name" and a numeric "update_time". A row missing
                // update_time throws a NullPointerException. The cast to Number accepts Gson's
                // Double, so {"name":"p","update_time":42} becomes p=42L. A repeated name keeps
                // its last row.
                results.put((String) entry.get("name"), ((Number) entry.get("update_time")).longValue());
            }

            return results;
        }

        @Override
        public boolean rename(final String fromName, final String toName) {
            final Message request = newRequest("renameProvider");
            // Both names are sent as given; whether the rename happened is read from "success",
            // which defaults to false.
            request.getBody().setString("fromName", fromName);
            request.getBody().setString("toName", toName);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean deleteByName(final String name) {
            final Message request = newRequest("deleteProviderByName");
            request.getBody().setString("name", name);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        /**
         * Shared by every provider operation. It stamps "database" onto a request from
         * createRequest; building a request any other way would leave that key out.
         */
        private Message newRequest(final String methodName) {
            final Message request = createRequest(methodName);
            request.getBody().setString("database", databaseName);

            return request;
        }
    }

    /**
     * Like providerManagerFor, this builds a new database-bound instance each time.
     */
    @Override
    public ClientCoverageManager coverageManagerFor(final String databaseName) {
        return new ClientCoverageManager(databaseName);
    }

    /**
     * Uses the same pattern as ClientProviderManager. Each request carries "database" through
     * newRequest, and the "provider" key selects the provider. Counts default to 0 and booleans to
     * false when the reply lacks them.
     */
    private class ClientCoverageManager implements CoverageManager {

        private final String databaseName;

        private ClientCoverageManager(final String databaseName) {
            this.databaseName = databaseName;
        }

        @Override
        public int countFor(final String providerName) {
            final Message request = newRequest("countCoverageFor");
            request.getBody().setString("provider", providerName);
            final Message response = sendRequest(request);

            // Returns 0 when the reply has no "count" key, which is the same as an actual count of
            // zero.
            return response.getBody().getInt("count", 0);
        }

        @Override
        public Collection<Coverage> list(final String providerName, final int offset, final int count, final String sortColumn, final boolean sortAscending) {
            final Message request = newRequest("listCoverageFor");
            request.getBody().setString("provider", providerName);
            // offset, count and sortColumn are passed through unchecked for the server to page and
            // sort by.
            request.getBody().setInt("offset", offset);
            request.getBody().setInt("count", count);
            request.getBody().setString("sortColumn", sortColumn);
            request.getBody().setBoolean("sortAscending", sortAscending);
            final Message response = sendRequest(request);

            return m_marshaller.unmarshalCollection(response.getBody(), "coverages", Coverage.class);
        }

        @Override
        public Collection<Coverage> listOlderThan(final String providerName, final long updateTimeMillis) {
            final Message request = newRequest("listCoverageOlderThan");
            request.getBody().setString("provider", providerName);
            // This operation uses the key "updateTimeMillis", while the report operations use
            // "updateTime". Each key must match its own server operation.
            request.getBody().setLong("updateTimeMillis", updateTimeMillis);
            final Message response = sendRequest(request);

            return m_marshaller.unmarshalCollection(response.getBody(), "coverages", Coverage.class);
        }

        @Override
        public Collection<Map<String, Object>> reportOlderThan(final String source, final long updateTimeMillis) {
            final Message request = newRequest("reportCoverageOlderThan");
            request.getBody().setString("source", source);
            request.getBody().setLong("updateTime", updateTimeMillis);
            final Message response = sendRequest(request);

            // Same JSON handling as the provider reports. Rows are lazy transformEntries views in
            // an eagerly copied list, and an absent "json" key gives an empty list.
            return Lists.newArrayList(Iterables.transform(new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, Object>>>() {
            }.getType()), new Function<Map<String, Object>, Map<String, Object>>() {
                @Override
                public Map<String, Object> apply(final Map<String, Object> map) {
                    return Maps.transformEntries(map, new Maps.EntryTransformer<String, Object, Object>() {
                        @Override
                        public Object transformEntry(final String key, final Object value) {
                            if (value instanceof Number) {
                                final Number n = (Number) value;
                                // Only update_time is narrowed, to a long; all other numbers stay
                                // Double.
                                if ("update_time".equals(key)) {
                                    return n.longValue();
                                }
                            }
                            return value;
                        }
                    });
                }
            }));
        }

        @Override
        public Collection<Map<String, Object>> reportOlderThan(final String source, final String providerName, final long updateTimeMillis) {
            final Message request = newRequest("reportCoverageOlderThanForProvider");
            request.getBody().setString("source", source);
            request.getBody().setString("provider", providerName);
            request.getBody().setLong("updateTime", updateTimeMillis);
            final Message response = sendRequest(request);

            // Unlike the other report methods, rows are returned exactly as Gson parsed them, so
            // every JSON number is a Double, including update_time and coverage_count.
            return new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        }

        @Override
        public Long insert(final Coverage coverage) {
            final Message request = newRequest("insertCoverage");
            // Uses the two-argument marshal without a class argument, unlike most other calls in
            // this client.
            m_marshaller.marshal(request.getBody(), "coverage", coverage);
            final Message response = sendRequest(request);

            final long id = response.getBody().getLong("id", 0L);
            // An id of 0 or less, including the 0 default when "id" is absent, is returned as
            // null. A positive id such as 12 is boxed to 12L.
            return (id > 0 ? id : null);
        }

        @Override
        public boolean update(final Coverage coverage, final Collection<Coverage.Property> excludedProperties) {
            final Message request = newRequest("updateCoverage");
            m_marshaller.marshal(request.getBody(), "coverage", coverage);
            // Excluded properties are joined by their name() with commas, in iteration order. For
            // example, two properties named A and B give "A,B", and an empty collection gives "".
            request.getBody().setString("exclude", Joiner.on(",").join(Iterables.transform(excludedProperties, new Function<Coverage.Property, String>() {
                @Override
                public String apply(final Coverage.Property property) {
                    return property.name();
                }
            })));
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean markActive(final long coverageId, final boolean active) {
            final Message request = newRequest("markCoverageActive");
            // The coverage id is sent as a long together with the desired active flag.
            request.getBody().setLong("id", coverageId);
            request.getBody().setBoolean("active", active);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean markActiveForProvider(final String providerName, final boolean active) {
            // Sets the active flag for one provider's coverage in a single request rather than per
            // record.
            final Message request = newRequest("markCoverageActiveForProvider");
            request.getBody().setString("provider", providerName);
            request.getBody().setBoolean("active", active);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean deleteById(final long coverageId) {
            final Message request = newRequest("deleteCoverageById");
            request.getBody().setLong("id", coverageId);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean deleteAll(final String providerName) {
            final Message request = newRequest("deleteAllCoverageForProvider");
            request.getBody().setString("provider", providerName);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        @Override
        public boolean deleteOlderThan(final String providerName, final long densetime) {
            final Message request = newRequest("deleteCoverageOlderThan");
            request.getBody().setString("provider", providerName);
            // The cutoff is sent under the key "densetime", unlike the "updateTime" keys of the
            // report methods.
            request.getBody().setLong("densetime", densetime);
            final Message response = sendRequest(request);

            return response.getBody().getBoolean("success", false);
        }

        /**
         * Same role as the provider manager's newRequest; every coverage request passes through it
         * to carry the database name.
         */
        private Message newRequest(final String methodName) {
            final Message request = createRequest(methodName);
            request.getBody().setString("database", databaseName);

            return request;
        }
    }

    @Override
    public ClientLoadManager loadManagerFor(final String databaseName) {
        return new ClientLoadManager(databaseName);
    }

    /**
     * Each operation marshals the given CoverageLoad under "load" with an explicit class and adds
     * the database name through newRequest. Replies are read field by field with defaults.
     */
    private class ClientLoadManager implements LoadManager {
        private final String databaseName;

        private ClientLoadManager(final String databaseName) {
            this.databaseName = databaseName;
        }

        @Override
        public int countParametersFor(final CoverageLoad load) {
            final Message request = newRequest("countLoadParametersFor");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            final Message response = sendRequest(request);

            // Missing "count" yields 0, as in countResultsFor.
            return response.getBody().getInt("count", 0);
        }

        @Override
        public int countResultsFor(final CoverageLoad load) {
            final Message request = newRequest("countLoadResultsFor");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            final Message response = sendRequest(request);

            return response.getBody().getInt("count", 0);
        }

        @Override
        public Collection<Map<String, String>> listResultsFor(final CoverageLoad load, final int offset, final int count, final String sortColumn, final boolean sortAscending) {
            final Message request = newRequest("listLoadResultsFor");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            request.getBody().setInt("offset", offset);
            request.getBody().setInt("count", count);
            request.getBody().setString("sortColumn", sortColumn);
            request.getBody().setBoolean("sortAscending", sortAscending);
            final Message response = sendRequest(request);

            // Rows are parsed as string-to-string maps from the "json" text. An absent key gives
            // an empty list, and the parsed list is returned without any copy or transformation.
            return new Gson().fromJson(response.getBody().getString("json", "[]"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }

        @Override
        public String[] find(final CoverageLoad load) {
            final Message request = newRequest("findLoadFor");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            final Message response = sendRequest(request);

            final String filename = response.getBody().getString("filename", null);
            final String started = response.getBody().getString("started", null);
            final String ended = response.getBody().getString("ended", null);
            final String count = response.getBody().getString("count", null);
            // Null is returned only when all four fields are absent. If some are present, the
            // array keeps nulls in the missing slots; for example, only a filename "x" gives {"x",
            // null, null, null}.
            if (filename == null && started == null && ended == null && count == null) {
                return null;
            } else {
                // The fixed order is filename, started, ended, count, and callers index into it by
                // position.
                return new String[]{filename, started, ended, count};
            }
        }

        @Override
        public long findLastUpdate(final CoverageLoad load) {
            final Message request = newRequest("findLoadLastUpdateFor");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            final Message response = sendRequest(request);

            // -1 is the value when "updated" is absent, keeping it apart from a real timestamp of
            // 0.
            return response.getBody().getLong("updated", -1);
        }

        @Override
        public boolean isInProgress(final CoverageLoad load) {
            final Message request = newRequest("isLoadInProgress");
            m_marshaller.marshal(request.getBody(), "load", load, CoverageLoad.class);
            final Message response = sendRequest(request);

            // The reply key here is "result", not the "success" used elsewhere; it defaults to
            // false.
            return response.getBody().getBoolean("result", false);
        }

        /**
         * Same database-stamping helper as in the other two managers; load requests depend on it
         * for the "database" key.
         */
        private Message newRequest(final String methodName) {
            final Message request = createRequest(methodName);
            request.getBody().setString("database", databaseName);

            return request;
        }
    }

    /**
     * Maps a request to an error text. It returns null when the reply has no fault, the fault's
     * message when it has one, and the exception's message if anything throws. An exception with a
     * null message therefore also yields null.
     */
    private String sendMessage(final Message message) {
        try {
            Message result = sendRequest(message);
            if (result.getFault() == null) {
                return null;
            } else {
                return result.getFault().getErrorMessage();
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Returns the positive or other value decoded from the reply's "id" key, or 0 after a fault or
     * any exception. The reason is printed to standard output. Save methods treat any result of 0
     * or less as failure.
     */
    private int sendUpdateMessage(final Message message) {
        try {
            Message result = sendRequest(message);
            if (result.getFault() != null) {
                System.out.println("sendUpdateMessageFailed:" + result.getFault().getErrorMessage());
                return 0;
            } else {
                // Decoded with int.class; a reply without a fault is expected to carry the new or
                // existing record id here.
                return m_marshaller.unmarshal(result.getBody(), "id", int.class);
            }
        } catch (Exception e) {
            System.out.println("sendUpdateMessageFailed:" + e.getMessage());
            return 0;
        }
    }
}
