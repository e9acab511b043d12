/*
 * Converts xmlrecord domain objects to and from flat, keyed entries of a MessageBody. Each value
 * is written under a dotted key built from a fixed or caller-given prefix, and read back with a
 * default. Marshal and unmarshal methods work in pairs and must use the same prefix. Lists are
 * stored as indexed entries "prefix.N..." plus a count entry, and nested objects reuse the private
 * base helpers with a longer prefix. Dates travel as 14-digit text through one formatter held in a
 * field. Several unmarshal methods return null when a required entry is missing instead of
 * throwing.
 */
package com.taltalix.xmlrecord.message;

import com.taltalix.oai.OaiHeader;
import com.taltalix.oai.OaiRecord;
import com.taltalix.service.message.MessageBody;
import com.taltalix.xmlrecord.DeleteStatus;
import com.taltalix.xmlrecord.TransformResult;
import com.taltalix.xmlrecord.TransformType;
import com.taltalix.xmlrecord.UpdateResult;
import com.taltalix.xmlrecord.UpdateStatus;
import com.taltalix.xmlrecord.UrlBuilder;
import com.taltalix.xmlrecord.UrlBuilderStub;
import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRecordCompositeKey;
import com.taltalix.xmlrecord.XmlRecordId;
import com.taltalix.xmlrecord.XmlRepository;
import com.taltalix.xmlrecord.XmlRepositorySet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlRecordMarshaller
{
    /**
     * The pattern has digits only, from year down to second, with no zone. Formatting and parsing
     * therefore use the JVM default time zone, and milliseconds are dropped.
     */
    private DateFormat m_dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");

    public XmlRecordMarshaller()
    {
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // into the next unit. parseDate then yields null for that text.
        m_dateFmt.setLenient(false);
    }

    public void marshalDate(MessageBody response,
                            String name,
                            Date date)
    {
        // A null date is written as an empty string, which unmarshalDate maps back to null.
        response.setString(name, date != null ? m_dateFmt.format(date) : "");
    }

    public Date unmarshalDate(MessageBody response,
                              String name)
    {
        String s = response.getString(name, "");
        // A missing or empty entry gives null. Text that fails to parse also ends as null through
        // parseDate.
        return s.length() > 0 ? parseDate(s) : null;
    }

    public void marshalResult(MessageBody response,
                              UpdateResult result)
    {
        if (result == null) {
            return;
        }
        // getStatus() and getId() are dereferenced without checks, so a non-null result must carry
        // both.
        response.setString("result.status", result.getStatus().getName());
        response.setInt("result.id", result.getId().getValue());
    }

    public UpdateResult unmarshalResult(MessageBody response)
    {
        String name = response.getString("result.status", "");
        // An unknown or missing status name makes the whole result null before the id is read.
        UpdateStatus status = UpdateStatus.getByName(name);
        if (status == null) {
            return null;
        }
        int id = response.getInt("result.id", 0);
        // A missing id reads as the default 0, and it is rejected along with negative ids.
        if (id <= 0) {
            return null;
        }
        return new UpdateResult(status, new XmlRecordId(id));
    }

    public void marshalUrlBuilder(MessageBody response,
                                  UrlBuilder urlBuilder)
    {
        marshalUrlBuilderBase(response, "urlBuilder", urlBuilder);
    }

    public void marshalUrlBuilderList(MessageBody response,
                                      Collection<UrlBuilder> urlBuilderList)
    {
        // Entries come out as urlBuilders.0.setCode, urlBuilders.0.repository.code, and so on. A
        // null element still uses up an index but writes nothing, so it reads back as null.
        Iterator<UrlBuilder> iter = urlBuilderList.iterator();
        int count = 0;
        while (iter.hasNext()) {
            marshalUrlBuilderBase(response,
                                  "urlBuilders."+count,
                                  iter.next());
            ++count;
        }
        // The count is the only bound the reader uses, so entries past it are ignored on read.
        response.setInt("urlBuilders.count", count);
    }

    private void marshalUrlBuilderBase(MessageBody response,
                                       String name,
                                       UrlBuilder urlBuilder)
    {
        if (urlBuilder == null) {
            return;
        }
        response.setString(name+".setCode", urlBuilder.getSetCode());
        response.setString(name+".subclass", urlBuilder.getSubclass());
        response.setString(name+".params", urlBuilder.getParams());
        // The repository is nested under "<name>.repository". A null repository writes nothing,
        // and that makes unmarshalUrlBuilderBase return null for the whole builder.
        marshalRepositoryBase(response, name+".repository", urlBuilder.getRepository());
    }

    public UrlBuilder unmarshalUrlBuilder(MessageBody response)
    {
        return unmarshalUrlBuilderBase(response, "urlBuilder");
    }

    public Collection<UrlBuilder> unmarshalUrlBuilderList(MessageBody response)
    {
        int count = response.getInt("urlBuilders.count", 0);
        Collection<UrlBuilder> urlBuilderList = new ArrayList<UrlBuilder>(count);
        for (int i=0; i<count; ++i) {
            UrlBuilder urlBuilder = unmarshalUrlBuilderBase(response,
                                                            "urlBuilders."+i);
            // Null builders are added as they are, so the list size always equals the stored
            // count.
            urlBuilderList.add(urlBuilder);
        }
        return urlBuilderList;
    }

    private UrlBuilder unmarshalUrlBuilderBase(MessageBody response,
                                               String name)
    {
        String setCode = response.getString(name+".setCode", "");
        String subclass = response.getString(name+".subclass", "");
        String params = response.getString(name+".params", "");
        // The builder cannot be rebuilt without a repository. The repository is null when its code
        // or baseUrl entry is missing.
        XmlRepository xmlRepository =
            unmarshalRepositoryBase(response, name+".repository");
        if (xmlRepository == null || subclass == null) {
            return null;
        }
        return new UrlBuilderStub(xmlRepository, setCode, subclass, params);
    }

    public void marshalRepository(MessageBody response,
                                  XmlRepository repository)
    {
        marshalRepositoryBase(response, "repository", repository);
    }

    private void marshalRepositoryBase(MessageBody response,
                                       String name,
                                       XmlRepository repository)
    {
        if (repository == null) {
            return;
        }
        // The set map of the repository is not written here.
        response.setLong(name+".id", repository.getId());
        response.setString(name+".code", repository.getCode());
        response.setString(name+".baseUrl", repository.getBaseUrl());
        response.setString(name+".name", repository.getName());
        response.setString(name+".scopeId", repository.getScopeId());
        response.setBoolean(name+".imageRepository", repository.isImageRepository());
    }

    public XmlRepository unmarshalRepository(MessageBody response)
    {
        return unmarshalRepositoryBase(response, "repository");
    }

    private XmlRepository unmarshalRepositoryBase(MessageBody response,
                                                  String name)
    {
        // A missing id defaults to 0, and a missing imageRepository flag defaults to true.
        long id = response.getLong(name+".id", 0);
        String code = response.getString(name+".code", null);
        String baseUrl = response.getString(name+".baseUrl", null);
        String repositoryName = response.getString(name+".name", null);
        String scopeId = response.getString(name+".scopeId", null);
        boolean imageRepository = response.getBoolean(name+".imageRepository",
                                                      true);
        // The scalar map under "<name>.sets" is raw-typed and goes unchecked into the Map<String,
        // String> parameter of XmlRepositoryImpl.
        Map sets = response.getScalarMap(name+".sets");
        // Only code and baseUrl are required. The name and scopeId may stay null.
        if (code == null || baseUrl == null) {
            return null;
        }
        return new XmlRepositoryImpl(id, code, baseUrl, repositoryName, imageRepository, sets, scopeId);
    }

    public void marshalRecordId(MessageBody response,
                                XmlRecordId recordId)
    {
        if (recordId == null) {
            return;
        }
        // The key "id" is fixed, so a body holds at most one record id this way.
        response.setInt("id", recordId.getValue());
    }

    public XmlRecordId unmarshalRecordId(MessageBody response)
    {
        int value = response.getInt("id", 0);
        // The default 0 and any negative value both mean absent, giving null.
        return value > 0 ? new XmlRecordId(value) : null;
    }

    public void marshalOaiRecord(MessageBody response,
                                 String name,
                                 OaiRecord oaiRecord)
    {
        if (oaiRecord == null) {
            return;
        }
        // The header and its setSpecs list are dereferenced without checks, so both must be
        // non-null.
        OaiHeader header = oaiRecord.getHeader();
        String headerName = name+".header";
        response.setString(headerName+".identifier", header.getIdentifier());
        // With a null datestamp no entry is written, and unmarshalDate then returns null for it.
        if (header.getDatestamp() != null) {
            marshalDate(response, headerName+".datestamp", header.getDatestamp());
        }
        List<String> setSpecs = header.getSetSpecs();
        int cnt = setSpecs.size();
        // Spec entries get keys such as "<name>.header.setSpecs.0", and the count is stored beside
        // them.
        response.setInt(headerName+".setSpecs.count", cnt);
        for (int i=0; i<cnt; ++i) {
            response.setString(headerName+".setSpecs."+i, setSpecs.get(i));
        }
        response.setBoolean(headerName+".deleted", header.isDeleted());
        response.setString(name+".xml", oaiRecord.getXml());
    }

    public OaiRecord unmarshalOaiRecord(MessageBody response,
                                        String name)
    {
        String headerName = name+".header";
        String identifier = response.getString(headerName+".identifier", null);
        // The identifier marks that a record is present. Without it the record is null, even if
        // other entries exist.
        if (identifier == null) {
            return null;
        }
        Date datestamp = unmarshalDate(response, headerName+".datestamp");
        int cnt = response.getInt(headerName+".setSpecs.count", 0);
        List<String> setSpecs = new ArrayList<String>(cnt);
        for (int i=0; i<cnt; ++i) {
            // A missing spec entry within the count becomes a null element.
            setSpecs.add(response.getString(headerName+".setSpecs."+i, null));
        }
        boolean deleted =  response.getBoolean(headerName+".deleted", false);
        OaiHeader header = new OaiHeader(identifier, datestamp, setSpecs, deleted);
        return new OaiRecord(header, response.getString(name+".xml", null));
    }

    public void marshalFormat(MessageBody response,
                              XmlFormat format)
    {
        if (format == null) {
            return;
        }
        response.setString("format", format.getName());
    }

    public XmlFormat unmarshalFormat(MessageBody response)
    {
        // When no format entry exists, getByName receives an empty string.
        return XmlFormat.getByName(response.getString("format", ""));
    }

    public void marshalXmlRepositorySetList(MessageBody response,
                                            String name,
                                            Collection<XmlRepositorySet> sets)
    {
        // Entries go under "<name>.N", but the count is always written to the fixed key
        // "sets.count". Two set lists in one body therefore share one count.
        Iterator<XmlRepositorySet> iter = sets.iterator();
        int count = 0;
        while (iter.hasNext()) {
            marshalXmlRepositorySetBase(response,
                                        name + "." + count,
                                        iter.next());
            ++count;
        }
        response.setInt("sets.count", count);
    }

    public Collection<XmlRepositorySet> unmarshalXmlRepositorySetList(MessageBody response, String name)
    {
        // The count comes from the fixed "sets.count" whatever name is given, to match the marshal
        // side.
        int count = response.getInt("sets.count", 0);
        Collection<XmlRepositorySet> setsList = new ArrayList<XmlRepositorySet>(count);
        for (int i=0; i<count; ++i) {
            XmlRepositorySet set =
                unmarshalXmlRepositorySetBase(response, name + "." + i);
            setsList.add(set);
        }
        return setsList;
    }

    public void marshalXmlRepositorySetBase(MessageBody response,
                                            String name,
                                            XmlRepositorySet set)
    {
        if (set == null) {
            return;
        }
        response.setString(name+".code", set.getCode());
        response.setString(name+".name", set.getName());
        response.setInt(name+".numOfRecords", set.getNumOfRecords());
    }


    public XmlRepositorySet unmarshalXmlRepositorySetBase(MessageBody response, String name)
    {
    
        String setCode = response.getString(name+".code", null);
        String setName = response.getString(name+".name", null);
        int numOfRecords = response.getInt(name+".numOfRecords",0);
        // The code and name are required. numOfRecords defaults to 0 when missing.
        if  (setCode == null || setName == null) {
            return null;
        }
        return new XmlRepositorySet (setCode,  setName,  numOfRecords);
    }


    public void marshalDeleteStatus(MessageBody response, String name, DeleteStatus deleteStatus)
    {
        if (deleteStatus == null) {
            return;
        }
        response.setInt(name+".currentRecordCount", deleteStatus.getCurrentRecordCount());
        response.setInt(name+".totalRecordsToDeleteCount", deleteStatus.getTotalRecordsToDeleteCount());
        response.setInt(name+".rowsAffected", deleteStatus.getRowsAffected());
        response.setBoolean(name+".deleteComplete", deleteStatus.isDeleteComplete());
        // getDeleteStartTime() must be non-null. It is stored as epoch milliseconds.
        response.setLong(name+".deleteStartTime", deleteStatus.getDeleteStartTime().getTime());
        response.setString(name+".message", deleteStatus.getMessage());
    }
    
    public DeleteStatus unmarshalDeleteStatus(MessageBody response, String name)
    {
        // This method never returns null. Missing entries give zero counts, false, an empty
        // message, and a start time at the epoch.
        int currentRecordCount = response.getInt(name+".currentRecordCount", 0);
        int totalRecordsToDeleteCount = response.getInt(name+".totalRecordsToDeleteCount", 0);
        int rowsAffected = response.getInt(name+".rowsAffected",0);
        boolean deleteComplete = response.getBoolean(name+".deleteComplete", false);
        long timems = response.getLong(name+".deleteStartTime", 0);
        String message = response.getString(name+".message", "");

        Date deleteStartTime = new Date(timems);
        // The total goes through the constructor, and every other field is applied through setters
        // afterwards.
        DeleteStatus deleteStatus = new DeleteStatus(totalRecordsToDeleteCount);
        deleteStatus.setDeleteStartTime(deleteStartTime);
        deleteStatus.setCurrentRecordCount(currentRecordCount);
        deleteStatus.setDeleteComplete(deleteComplete);
        deleteStatus.setRowsAffected(rowsAffected);
        deleteStatus.setMessage(message);
        return deleteStatus;
    }

    public void marshalTransformType(MessageBody response,
                                     TransformType transformType)
    {
        if (transformType == null) {
            return;
        }
        response.setString("transform", transformType.getName());
    }

    public TransformType unmarshalTransformType(MessageBody response)
    {
        return TransformType.getByName(response.getString("transform", ""));
    }

    public void marshalSets(MessageBody body,
                            String name,
                            Map<String, String> setsByCode)
    {
        if (setsByCode == null) {
            return;
        }
        // Marshal this as a list of "<code>|<name>".
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : setsByCode.entrySet()) {
            // For example, the entry a→Alpha becomes "a|Alpha". The reader splits at the first
            // '|', so a code containing '|' does not round-trip, but a name may contain one.
            list.add(entry.getKey() + '|' + entry.getValue());
        }
        body.setStrings(name, list);
    }

    public Map<String, String> unmarshalSets(MessageBody body,
                                             String name)
    {
        List<String> list = body.getStrings(name);
        if (list == null) {
            return null;
        }
        Map<String, String> setsByCode = new HashMap<String, String>();
        for (String entry : list) {
            // The key is the text before the first bar and the value is the rest, so "a|b|c" gives
            // a→"b|c".
            int i = entry.indexOf('|');
            if (i > -1) {
                setsByCode.put(entry.substring(0, i),
                               entry.substring(i+1));
            }
            else {
                // An entry with no bar maps to itself, so "x" gives x→x.
                setsByCode.put(entry, entry);
            }
        }
        return setsByCode;
    }

    public void marshalTransformResult(MessageBody body,
                                       String name,
                                       TransformResult result)
    {
        if (result == null) {
            return;
        }
        // With a null name, output, sets and thumbnail use bare keys. The repository keys become
        // ".repository.code" and ".repository.name" with a leading dot. The reader applies the
        // same rule, so a round trip still matches.
        body.setStrings(name != null ? name + ".output" : "output",
                        result.getOutput());
        Set<String> setCodes = result.getSetCodes();
        // An empty set of codes writes no "sets" entry. The reader then passes a null set map, not
        // an empty one.
        if (!setCodes.isEmpty()) {
            List<String> setNamesList = new ArrayList<String>();
            for (String setCode : setCodes) {
                setNamesList.add(setCode + '|' + result.getSetName(setCode));
            }
            body.setStrings(name != null ? name + ".sets" : "sets",
                            setNamesList);
        }
        if (result.getThumbnailUrl() != null) {
            body.setString(name != null ? name + ".thumbnail" : "thumbnail",
                           result.getThumbnailUrl());
        }
        if (result.getRepositoryCode() != null) {
            // Null repository code and name are skipped, so they read back as null.
            body.setString((name == null ? "" : name) + ".repository.code",
                           result.getRepositoryCode());
        }
        if (result.getRepositoryName() != null) {
            body.setString((name == null ? "" : name) + ".repository.name",
                           result.getRepositoryName());
        }
    }

    public TransformResult unmarshalTransformResult(MessageBody body,
                                                    String name)
    {
        List<String> output =
            body.getStrings(name != null ? name + ".output" : "output");
        List<String> setNamesList =
            body.getStrings(name != null ? name + ".sets" : "sets");
        Map<String, String> setNames = null;
        // The map stays null when no "sets" entry exists. Entries are split at the first bar, as
        // in unmarshalSets.
        if (setNamesList != null) {
            setNames = new HashMap<String, String>();
            for (String s : setNamesList) {
                int i = s.indexOf('|');
                if (i > -1) {
                    setNames.put(s.substring(0, i), s.substring(i+1));
                }
                else {
                    setNames.put(s, s);
                }
            }
        }
        String thumbnail =
            body.getString(name != null ? name + ".thumbnail" : "thumbnail",
                           null);
        String repositoryCode =
            body.getString((name == null ? "" : name) + ".repository.code", null);
        String repositoryName =
            body.getString((name == null ? "" : name) + ".repository.name", null);
        // The output is null when its entry is missing. Thumbnail and repository fields are null
        // when they are absent.
        TransformResult transformResult =
            new TransformResult(output, setNames, thumbnail);
        transformResult.setRepositoryCode(repositoryCode);
        transformResult.setRepositoryName(repositoryName);
        return transformResult;
    }

    public void marshalCompositeKeys(MessageBody request, String name, List<XmlRecordCompositeKey> keys)
    {
    	// Keys are written as "<name>.N.repositoryKey" and "<name>.N.repositoryCode", then
    	// "<name>.count". The keys list must be non-null.
    	int count = 0;
    	for (XmlRecordCompositeKey key : keys) {
    		request.setString(name+ "." + count + ".repositoryKey", key.getRepositoryKey());
        	request.setString(name+ "." + count + ".repositoryCode", key.getRepositoryCode());
			count++;
    	}
    	request.setInt(name+".count", count);
     }

    public List<XmlRecordCompositeKey> unmarshalCompositeKeys(MessageBody response, String name)
    {
        int count = response.getInt(name+".count", 0);
        List<XmlRecordCompositeKey> keys = new ArrayList<XmlRecordCompositeKey>(count);
        for (int i = 0; i < count; i++) {
        	// Missing parts default to the empty string. The constructor takes the code first,
        	// then the key.
        	String code = response.getString(name+"."+i+".repositoryCode","");
        	String key = response.getString(name+"."+i+".repositoryKey","");
        	keys.add(new XmlRecordCompositeKey(code, key));
        }
        return keys;
    }
    
    private Date parseDate(String s)
    {
        Date date = null;
        try {
            // DateFormat.parse(String) needs only a prefix of the text to match, so trailing
            // characters after a valid date are ignored.
            date = m_dateFmt.parse(s);
        }
        catch (ParseException e) {
            // Ignore
        }
        // A ParseException is swallowed, so callers see null for unparseable text just as for
        // absent text.
        return date;
    }
}
