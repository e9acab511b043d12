/*
 * Acts as the client-side proxy for the phrase index service. Each supported operation builds a
 * named request message, writes its arguments into the body, sends it, and reads the reply body
 * back into domain types. Arguments go in either as plain fields or as marshalled objects.
 * Structured values pass through one replaceable marshaller field in both directions, while plain
 * strings, ints and booleans are set on the body directly. Message creation and sending come from
 * the inherited versioned client support, and getServiceType selects the phrase index service.
 * Some interface operations send nothing: updatePhrases does nothing, and the stored-result,
 * shelflist and upload operations throw UnsupportedOperationException.
 */
package com.taltalix.phraseindex.client;

import com.google.common.base.Optional;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.phraseindex.DisplayablePhraseRule;
import com.taltalix.phraseindex.Feature;
import com.taltalix.phraseindex.FieldFilter;
import com.taltalix.phraseindex.MatchCount;
import com.taltalix.phraseindex.PhraseIndexBrowse;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.phraseindex.PhraseType;
import com.taltalix.phraseindex.PhraseVarFieldData;
import com.taltalix.phraseindex.SortedPhraseIndexEntry;
import com.taltalix.phraseindex.SortedPhraseIndexResult;
import com.taltalix.phraseindex.SortedPhraseIndexResultImpl;
import com.taltalix.phraseindex.SortedPhraseSearchParams;
import com.taltalix.phraseindex.message.PhraseIndexMarshaller;
import com.taltalix.phraseindex.series.SeriesBibRequestCriteria;
import com.taltalix.phraseindex.series.SeriesDisplayBib;
import com.taltalix.phraseindex.series.SeriesInitialRequestCriteria;
import com.taltalix.phraseindex.series.SeriesResponse;
import com.taltalix.record2.RecordCatmaintInfo;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every remote method follows the same order: createRequest with an operation name, fill the body,
 * sendRequest, then read named fields from the response body. The field names written here must
 * match the ones the service reads, so renaming one changes what that call sends.
 */
public class ClientPhraseIndexManager extends VersionedClientSupport implements
        PhraseIndexManager {
    /**
     * Shared by all calls on this instance and defaults to a PhraseIndexMarshaller. It is the only
     * path by which objects, collections and maps enter requests or leave responses.
     */
    private Marshaller m_marshaller = new PhraseIndexMarshaller();

    /**
     * Replaces the marshaller for every later call on this instance, because each method reads
     * m_marshaller at call time. If null is passed, the next call that marshals or unmarshals
     * throws a NullPointerException.
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends PhraseIndexEntry> getPhrases(RecordKey recordKey) {
        // The string passed to createRequest names the remote operation. It matches the method
        // name in most methods here; exactMatches2RecordKeyStr is the exception.
        Message request = createRequest("getPhrases");
        m_marshaller.marshal(request.getBody(), "recordKey", recordKey);
        Message response = sendRequest(request);
        // The raw List cast adapts the collection from unmarshalCollection to the declared return
        // type. It relies on the marshaller returning a List for "phrases", and the other
        // List-returning methods repeat the same pattern.
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updatePhrases(RecordKey recordKey,
            Collection<String> phrases, String userName,
            String programCode, int statGroupCodeNum) {
        // intentionally a no-op on the client side
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deletePhrases(RecordKey recordKey) {
        // default to empty catmaint info
        deletePhrases(recordKey, new RecordCatmaintInfo("", "", 0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deletePhrases(RecordKey recordKey, RecordCatmaintInfo catInfo) {
        // Builds the same request whether it is called directly or through the single-argument
        // overload. The catmaint values always travel as three separate body fields, never as a
        // marshalled object.
        Message request = createRequest("deletePhrases");
        m_marshaller.marshal(request.getBody(), "recordKey", recordKey);
        request.getBody().setString("userName", catInfo.getUserName());
        request.getBody().setString("programCode", catInfo.getProgramCode());
        request.getBody().setInt("statGroupCodeNum",
                catInfo.getStatGroupCodeNum());
        // The reply message is not read, so nothing from it reaches the caller.
        sendRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getExactMatches(String indextag,
            String target, int normLevel) {
        Message request = createRequest("getExactMatches");
        request.getBody().setString("indexTag", indextag);
        request.getBody().setString("target", target);
        request.getBody().setInt("normLevel", normLevel);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    @Override
    public SortedPhraseIndexResult getExactMatchesLimitedSorted(
            SortedPhraseSearchParams params) {
        // All search inputs travel as one SortedPhraseSearchParams object, marshalled with its
        // class given explicitly. The other params-based methods here use the same three-argument
        // marshal call.
        Message request = createRequest("getExactMatchesLimitedSorted");
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        Message response = sendRequest(request);
        // totalFound is read separately from the entry list and defaults to 0 when the reply lacks
        // it. It is never computed from the size of the returned entries.
        int totalFound = response.getBody().getInt("totalFound", 0);
        Collection<SortedPhraseIndexEntry> entries = m_marshaller
                .unmarshalCollection(response.getBody(), "sortedPhrases",
                        SortedPhraseIndexEntry.class);
        // Wraps the two reply parts in the concrete result type. getMatchCountAndSomeEntries and
        // getMatchesLimitedSorted assemble their results in exactly the same way.
        SortedPhraseIndexResultImpl result = new SortedPhraseIndexResultImpl();
        result.setTotalFound(totalFound);
        result.setEntries(entries);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getMatches(String indextag, String target,
            int offset, int pagesize, int normLevel) {
        Message request = createRequest("getMatches");
        request.getBody().setString("indexTag", indextag);
        request.getBody().setString("target", target);
        // offset and pagesize pass through unchecked, and the client does no paging of its own. A
        // negative or zero value reaches the service as given.
        request.getBody().setInt("offset", offset);
        request.getBody().setInt("pagesize", pagesize);
        request.getBody().setInt("normLevel", normLevel);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getMatchesFrom(PhraseIndexEntry entry,
            boolean reverse, int pagesize) {
        Message request = createRequest("getMatchesFrom");
        // Unlike getMatches, this sends a whole marshalled entry instead of an index tag and
        // target string. The reverse flag and page size travel alongside it as plain fields.
        m_marshaller.marshal(request.getBody(), "entry", entry);
        request.getBody().setBoolean("reverse", reverse);
        request.getBody().setInt("pagesize", pagesize);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getUniqueBibMatches(String recordKey,
            String bibRecordKey, String fieldGroupTag, int offset,
            int pagesize, boolean includeVarfldContent, String scopeCode) {
        // recordKey and bibRecordKey go out as plain strings here, not as marshalled RecordKey
        // objects as in getPhrases.
        Message request = createRequest("getUniqueBibMatches");
        request.getBody().setString("recordKey", recordKey);
        request.getBody().setString("bibRecordKey", bibRecordKey);
        request.getBody().setString("fieldGroupTag", fieldGroupTag);
        request.getBody().setInt("offset", offset);
        request.getBody().setInt("pagesize", pagesize);
        request.getBody().setBoolean("includeVarfldContent",
                includeVarfldContent);
        request.getBody().setString("scopeCode", scopeCode);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getUniqueBibMatchesFrom(PhraseIndexEntry entry,
            int pagesize, boolean reverse, boolean includeVarfldContent,
            String scopeCode) {
        Message request = createRequest("getUniqueBibMatchesFrom");
        // The signature lists pagesize before reverse, the opposite of getMatchesFrom. Only the
        // body field names reach the service, so callers must watch argument order, not the wire
        // format.
        m_marshaller.marshal(request.getBody(), "entry", entry);
        request.getBody().setInt("pagesize", pagesize);
        request.getBody().setBoolean("reverse", reverse);
        request.getBody().setBoolean("includeVarfldContent", includeVarfldContent);
        request.getBody().setString("scopeCode", scopeCode);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MatchCount getMatchCount(String indexTag, String target,
            int normLevel) {
        Message request = createRequest("getMatchCount");
        request.getBody().setString("indexTag", indexTag);
        request.getBody().setString("target", target);
        request.getBody().setInt("normLevel", normLevel);
        Message response = sendRequest(request);
        // A missing "groupCount" or "count" becomes 0, so a reply without them reads the same as
        // zero matches. The MatchCount constructor takes the group count first.
        return new MatchCount(response.getBody().getInt("groupCount", 0),
                response.getBody().getInt("count", 0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SortedPhraseIndexResult getMatchCountAndSomeEntries(String indexTag,
            String target, boolean exact, int numEntries) {
        Message request = createRequest("getMatchCountAndSomeEntries");
        request.getBody().setString("indexTag", indexTag);
        request.getBody().setString("target", target);
        request.getBody().setBoolean("exact", exact);
        request.getBody().setInt("numEntries", numEntries);
        // The reply has the same shape as in getExactMatchesLimitedSorted: a "totalFound" int plus
        // a "sortedPhrases" collection.
        Message response = sendRequest(request);
        int totalFound = response.getBody().getInt("totalFound", 0);
        Collection<SortedPhraseIndexEntry> entries = m_marshaller
                .unmarshalCollection(response.getBody(), "sortedPhrases",
                        SortedPhraseIndexEntry.class);
        SortedPhraseIndexResultImpl result = new SortedPhraseIndexResultImpl();
        result.setTotalFound(totalFound);
        result.setEntries(entries);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<FacetList> getFacetCounts(String indexTag,
            String target, String end, int offset, int pagesize,
            Collection<FacetType> facetTypes, int normLevel) {
        Message request = createRequest("getFacetCounts");
        request.getBody().setString("indexTag", indexTag);
        request.getBody().setString("target", target);
        // end is written only when non-null. A null end leaves the field out of the body entirely
        // instead of setting a null string.
        if (end != null) {
            request.getBody().setString("end", end);
        }
        request.getBody().setInt("normLevel", normLevel);
        request.getBody().setInt("offset", offset);
        request.getBody().setInt("pagesize", pagesize);
        // Facet types are marshalled as a collection under "types". The reply is unmarshalled as a
        // collection of FacetList read from "counts".
        m_marshaller.marshalCollection(request.getBody(), "types", facetTypes,
                FacetType.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "counts",
                FacetList.class);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public List<PhraseIndexEntry> getMatchesLimited(String indexTag,
            String target, String endTarget, int offset, int pageSize,
            Collection<FacetLimit> limits, Collection<PhraseLimit> phraseLimits,
            Collection<RecordType> recordTypes, int normLevel) {
        // Wraps the record types in a FieldFilter built only through forRecordTypes, then
        // delegates. Both overloads therefore send the same request layout.
        return getMatchesLimited(indexTag, target, endTarget, offset, pageSize,
                limits, phraseLimits, FieldFilter.builder()
                        .forRecordTypes(recordTypes).build(), normLevel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getMatchesLimited(String indexTag,
            String target, String endTarget, int offset, int pageSize,
            Collection<FacetLimit> limits, Collection<PhraseLimit> phraseLimits,
            FieldFilter fieldFilter, int normLevel) {
        Message request = createRequest("getMatchesLimited");
        request.getBody().setString("indexTag", indexTag);
        // Like end in the facet methods, endTarget is left out of the body when null.
        if (endTarget != null) {
            request.getBody().setString("endTarget", endTarget);
        }
        request.getBody().setString("target", target);
        request.getBody().setInt("offset", offset);
        request.getBody().setInt("pagesize", pageSize);
        request.getBody().setInt("normLevel", normLevel);
        m_marshaller.marshalCollection(request.getBody(), "limits", limits,
                FacetLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "phraseLimits",
                phraseLimits, PhraseLimit.class);
        // recordTypes and marcTags are read from the filter, so fieldFilter must be non-null. The
        // deprecated overload ensures this by always building one.
        m_marshaller.marshalCollection(request.getBody(), "recordTypes",
                fieldFilter.recordTypes(), RecordType.class);
        // A tag of 0 is treated as unset and omitted. Any other value is sent as its decimal
        // string, so 100 goes out as "100".
        if (fieldFilter.tag() != 0) {
            request.getBody().setString("tag",
                    String.valueOf(fieldFilter.tag()));
        }
        // marcTags is marshalled as a String collection whether or not a tag was written.
        m_marshaller.marshalCollection(request.getBody(), "marcTags",
                fieldFilter.marcTags(), String.class);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    @Override
    public List<PhraseIndexEntry> getMatchesLsearchLimited(
            SortedPhraseSearchParams params) {

        Message request = createRequest("getMatchesLsearchLimited");
        // Unlike getMatchesLimited, which writes each search input as its own field, this sends
        // all inputs inside one marshalled params object.
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    @Override
    public List<PhraseIndexEntry> getMatchesFromLsearchLimited(PhraseIndexEntry entry, SortedPhraseSearchParams params) {
        Message request = createRequest("getMatchesFromLsearchLimited");
        // The anchor entry and the params object are marshalled into the same body under separate
        // names, "entry" and "params".
        m_marshaller.marshal(request.getBody(), "entry", entry);
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    @Override
    public SortedPhraseIndexResult getMatchesLimitedSorted(
            SortedPhraseSearchParams params,
            Map<Feature, Boolean> features) {
        Message request = createRequest("getMatchesLimitedSorted");
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        // Each feature becomes its own boolean field named "features." followed by its label. For
        // example, a feature labelled "abc" mapped to true is sent as "features.abc" = true. An
        // empty map adds no fields.
        for (Feature feature : features.keySet()) {
            request.getBody().setBoolean(
                    String.format("features.%s", feature.label()),
                    features.get(feature));
        }
        Message response = sendRequest(request);
        int totalFound = response.getBody().getInt("totalFound", 0);
        Collection<SortedPhraseIndexEntry> entries = m_marshaller
                .unmarshalCollection(response.getBody(), "sortedPhrases",
                        SortedPhraseIndexEntry.class);
        SortedPhraseIndexResultImpl result = new SortedPhraseIndexResultImpl();
        result.setTotalFound(totalFound);
        result.setEntries(entries);
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public List<PhraseIndexEntry> getMatchesFromLimited(PhraseIndexEntry entry,
            String endTarget, boolean reverse, int pageSize,
            Collection<FacetLimit> limits, Collection<PhraseLimit> phraseLimits,
            Collection<RecordType> recordTypes) {
        // Applies the same adaptation as the deprecated getMatchesLimited: the record types become
        // a FieldFilter, and the newer overload does the encoding.
        return getMatchesFromLimited(entry, endTarget, reverse, pageSize,
                limits, phraseLimits, FieldFilter.builder()
                        .forRecordTypes(recordTypes).build());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhraseIndexEntry> getMatchesFromLimited(PhraseIndexEntry entry,
            String endTarget, boolean reverse, int pageSize,
            Collection<FacetLimit> limits, Collection<PhraseLimit> phraseLimits,
            FieldFilter fieldFilter) {
        Message request = createRequest("getMatchesFromLimited");
        m_marshaller.marshal(request.getBody(), "entry", entry);
        if (endTarget != null) {
            request.getBody().setString("endTarget", endTarget);
        }
        request.getBody().setBoolean("reverse", reverse);
        request.getBody().setInt("pagesize", pageSize);
        m_marshaller.marshalCollection(request.getBody(), "limits", limits,
                FacetLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "phraseLimits",
                phraseLimits, PhraseLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "recordTypes",
                fieldFilter.recordTypes(), RecordType.class);
        // Encodes the FieldFilter exactly as getMatchesLimited does, including omitting a zero
        // tag. Keep the two methods in step when the filter's fields change.
        if (fieldFilter.tag() != 0) {
            request.getBody().setString("tag",
                    String.valueOf(fieldFilter.tag()));
        }
        m_marshaller.marshalCollection(request.getBody(), "marcTags",
                fieldFilter.marcTags(), String.class);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "phrases",
                PhraseIndexEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MatchCount getMatchCountLimited(String indexTag, String target,
            Collection<FacetLimit> limits, Collection<PhraseLimit> phraseLimits,
            Collection<RecordType> recordTypes, int normLevel) {
        // Takes plain record types rather than a FieldFilter, so unlike the listing methods it
        // sends no tag or marcTags fields.
        Message request = createRequest("getMatchCountLimited");
        request.getBody().setString("indexTag", indexTag);
        request.getBody().setString("target", target);
        request.getBody().setInt("normLevel", normLevel);
        m_marshaller.marshalCollection(request.getBody(), "limits", limits,
                FacetLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "phraseLimits",
                phraseLimits, PhraseLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "recordTypes",
                recordTypes, RecordType.class);
        Message response = sendRequest(request);
        // Uses the same zero defaults and constructor order as getMatchCount.
        return new MatchCount(response.getBody().getInt("groupCount", 0),
                response.getBody().getInt("count", 0));

    }

    @Override
    public MatchCount getMatchCountLsearchLimited(SortedPhraseSearchParams params) {
        Message request = createRequest("getMatchCountLsearchLimited");
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        Message response = sendRequest(request);
        // A reply missing either count again yields 0 for that part.
        return new MatchCount(response.getBody().getInt("groupCount", 0),
                response.getBody().getInt("count", 0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<FacetList> getFacetCountsLimited(String indexTag,
            String target, String end, int offset, int pagesize,
            Collection<FacetType> facetTypes, Collection<FacetLimit> limits,
            Collection<PhraseLimit> phraseLimits,
            Collection<RecordType> recordTypes, int normLevel) {
        // Combines the getFacetCounts encoding with facet limits, phrase limits and record types.
        // Like getMatchCountLimited, it sends no tag or marcTags.
        Message request = createRequest("getFacetCountsLimited");
        request.getBody().setString("indexTag", indexTag);
        request.getBody().setString("target", target);
        if (end != null) {
            request.getBody().setString("end", end);
        }
        request.getBody().setInt("normLevel", normLevel);
        request.getBody().setInt("offset", offset);
        request.getBody().setInt("pagesize", pagesize);
        m_marshaller.marshalCollection(request.getBody(), "limits", limits,
                FacetLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "phraseLimits",
                phraseLimits, PhraseLimit.class);
        m_marshaller.marshalCollection(request.getBody(), "types", facetTypes,
                FacetType.class);
        m_marshaller.marshalCollection(request.getBody(), "recordTypes",
                recordTypes, RecordType.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "counts",
                FacetList.class);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhraseIndexBrowse browseFor(SortedPhraseSearchParams params) {
        Message request = createRequest("browseFor");
        m_marshaller.marshal(request.getBody(), "params", params,
                SortedPhraseSearchParams.class);
        Message response = sendRequest(request);
        // The reply carries one marshalled PhraseIndexBrowse under "browse", not a collection.
        return m_marshaller.unmarshal(response.getBody(), "browse",
                PhraseIndexBrowse.class);
    }

    @Override
    public Optional<Number> storeResults(String name,
            SortedPhraseSearchParams params, Optional<Integer> timeout) {
        // storeResults, countResults, fetchRecordKeys and fetchEntries are not available through
        // this client. Each one throws before any request is built.
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public Optional<Number> countResults(String name) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public Iterable<RecordKey> fetchRecordKeys(String name, int pos, int count) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public Iterable<PhraseIndexEntry> fetchEntries(String name, int pos,
            int count) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public Collection<PhraseVarFieldData> getVarFieldDataForEntries(
            Collection<PhraseIndexEntry> entries) {

        Message request = createRequest("getVarFieldDataForEntries");
        // Entries are sent as a marshalled collection. The reply is a collection of
        // PhraseVarFieldData under "fields", the same shape getInsertTitleFieldsForEntries reads.
        m_marshaller.marshalCollection(request.getBody(), "entries", entries,
                PhraseIndexEntry.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "fields",
                PhraseVarFieldData.class);
    }

    @Override
    public Collection<PhraseVarFieldData> getInsertTitleFieldsForEntries(
            Collection<PhraseIndexEntry> entries) {
        // Sends the same body layout as getVarFieldDataForEntries; only the operation name
        // differs.
        Message request = createRequest("getInsertTitleFieldsForEntries");
        m_marshaller.marshalCollection(request.getBody(), "entries", entries,
                PhraseIndexEntry.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "fields",
                PhraseVarFieldData.class);
    }

    @Override
    public Collection<PhraseType> getAllPhraseTypes() {
        // Takes no arguments, so the request goes out with an empty body apart from whatever
        // createRequest adds.
        Message request = createRequest("getAllPhraseTypes");
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),
                "phraseTypes", PhraseType.class);
    }

    @Override
    public void uploadAllPhraseTypes(Collection<PhraseType> types) {
        // Uploading phrase types is not offered by this client, and the exception carries no
        // message. uploadAllPhraseRules behaves the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<PhraseRule> getAllPhraseRules() {
        // Also sends no body fields. It reads "phraseRules", whereas getPhraseRules reads
        // "displayablePhraseRules".
        Message request = createRequest("getAllPhraseRules");
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),
                "phraseRules", PhraseRule.class);
    }

    @Override
    public void uploadAllPhraseRules(Collection<PhraseRule> rules) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<DisplayablePhraseRule> getPhraseRules() {
        Message request = createRequest("getPhraseRules");
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(),
                "displayablePhraseRules", DisplayablePhraseRule.class);
    }

    @Override
    public Map<String, String> exactMatches2RecordKeyStr(
            List<String> targetsPrependedWithIndexTag) {
        // The remote operation name is "exactMatches2RecordKeys" even though this is the string
        // variant. The reply maps each target to a single string of record keys.
        Message request = createRequest("exactMatches2RecordKeys");
        // The targets list is sent unchanged as a String collection, and the reply map is keyed by
        // those same target strings.
        m_marshaller.marshalCollection(request.getBody(), "targets",
                targetsPrependedWithIndexTag, String.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalMap(response.getBody(),
                "target2RecordKeysMap", String.class);
    }

    @Override
    public Map<String, Collection<RecordKey>> exactMatches2RecordKeys(
            List<String> targetsPrependedWithIndexTag) {
        // Fetches the raw map through the string variant, then turns each value into RecordKey
        // objects. For example, a value "k1,k2" yields two keys built from "k1" and "k2", in that
        // order.
        Map<String, String> matches = exactMatches2RecordKeyStr(targetsPrependedWithIndexTag);
        Map<String, Collection<RecordKey>> results = new HashMap<String, Collection<RecordKey>>();
        for (Map.Entry<String, String> entry : matches.entrySet()) {
            // String.split drops trailing empty pieces, so a value "a,b," still gives only two
            // keys.
            String[] keys = entry.getValue().split(",");
            Vector<RecordKey> recordKeys = new Vector<RecordKey>();
            for (String key : keys) {
                recordKeys.add(new RecordKey(key));
            }
            // Each target present in the reply map gets its own Vector. A target absent from the
            // reply has no entry in the result.
            results.put(entry.getKey(), recordKeys);
        }
        return results;
    }

    @Override
    public SeriesResponse getSeriesMatches(
            SeriesInitialRequestCriteria criteria) {
        Message request = createRequest("getSeriesMatches");
        // criteria is marshalled with its class given explicitly, and the reply is a single
        // SeriesResponse under "seriesResponse".
        m_marshaller.marshal(request.getBody(), "criteria", criteria,
                SeriesInitialRequestCriteria.class);
        Message response = sendRequest(request);
        SeriesResponse seriesResponse = m_marshaller.unmarshal(response.getBody(), "seriesResponse",
                SeriesResponse.class);
        return seriesResponse;
    }

    @Override
    public List<SeriesDisplayBib> getSeriesBibs(
            SeriesBibRequestCriteria criteria) {
        Message request = createRequest("getSeriesBibs");
        m_marshaller.marshal(request.getBody(), "criteria", criteria,
                SeriesBibRequestCriteria.class);
        Message response = sendRequest(request);
        // Uses the same raw List cast as the phrase-listing methods, here over the
        // "seriesDisplayBibs" collection.
        List<SeriesDisplayBib> seriesDisplayBibs = (List) m_marshaller.unmarshalCollection(response.getBody(), "seriesDisplayBibs", SeriesDisplayBib.class);
        return seriesDisplayBibs;
    }

    @Override
    public Iterable<String> shelflistFor(RecordKey fromItemKey,
            RecordKey toItemKey, int limit) {
        // shelflistFor is not available through this client and throws without sending a request.
        throw new UnsupportedOperationException("not implemented yet");
    }

    /**
     * Returns the PHRASEINDEX service type.
     */
    @Override
    protected ServiceType getServiceType() {
        return ServiceType.PHRASEINDEX;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRuleNumber(RecordType type, String indexTag) {
        Message request = createRequest("getRuleNumber");
        // The record type is marshalled under "rectype" with the two-argument marshal call, while
        // indexTag goes in as a plain string.
        m_marshaller.marshal(request.getBody(), "rectype", type);
        request.getBody().setString("indexTag", indexTag);
        Message response = sendRequest(request);
        // A reply without "result" yields -1, unlike the counts elsewhere in this class, which
        // default to 0.
        return response.getBody().getInt("result", -1);
    }
}
