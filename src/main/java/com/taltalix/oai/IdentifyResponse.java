/*
 * Reads repository information from an Identify reply, looking up child elements of verbElem on
 * every call rather than caching them. Single-valued getters return null when their element is
 * missing, except the deletion policy, which falls back to UNKNOWN. List getters copy the text of
 * every matching element. Datestamps become Date objects through DateGranularity, and the
 * granularity and deletion strings are mapped to their enums.
 */
package com.taltalix.oai;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * The response to an Identify request.
 * 
 * @see IdentifyRequest
 */
public class IdentifyResponse extends OaiResponse {

    IdentifyResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public String getRepositoryName() {
        Element elem = OaiUtils.findChild(verbElem, "repositoryName");
        return elem != null ? elem.getValue() : null;
    }

    public String getBaseUrl() {
        Element elem = OaiUtils.findChild(verbElem, "baseURL");
        return elem != null ? elem.getValue() : null;
    }

    public String getProtocolVersion() {
        Element elem = OaiUtils.findChild(verbElem, "protocolVersion");
        return elem != null ? elem.getValue() : null;
    }

    public List<String> getAdminEmails() {
        Elements elems = OaiUtils.findChildren(verbElem, "adminEmail");
        int cnt = elems.size();
        List<String> adminEmails = new ArrayList<String>(cnt);
        for (int i = 0; i < cnt; i++) {
            adminEmails.add(elems.get(i).getValue());
        }
        return adminEmails;
    }

    public Date getEarliestDatestamp() {
        Element elem = OaiUtils.findChild(verbElem, "earliestDatestamp");
        if (elem != null) {
        	// A datestamp with a three-digit fraction of a second is parsed at millisecond
        	// precision. A date-only value is parsed at day granularity. Any other value is
        	// parsed as DATETIME.
        	if(Pattern.matches("\\d{4}-\\d{2}-\\d{2}[T]\\d{2}:\\d{2}:\\d{2}.\\d{3}[Z]",elem.getValue())){
        		return DateGranularity.DATETIMEMILLIS.parse(elem.getValue()); 
        	}else if(Pattern.matches("\\d{4}-\\d{2}-\\d{2}",elem.getValue())){
        		return DateGranularity.DATE.parse(elem.getValue());
        	}else{
        		// Any other text goes through DATETIME, so a value in none of the three forms
        		// makes parse throw OaiException, while an empty element reaches parse and yields
        		// null.
        		return DateGranularity.DATETIME.parse(elem.getValue());
        	}
        }
        else {
            return null;
        }
    }

    public DeletedRecordSupport getDeletedRecordSupport() {
        Element elem = OaiUtils.findChild(verbElem, "deletedRecord");
        // A missing element, an empty value, or any value other than no, persistent or transient
        // gives UNKNOWN, because getByOaiFormat falls back to it.
        return DeletedRecordSupport.getByOaiFormat(elem != null ? elem.getValue() : null);
    }

    public DateGranularity getDateGranularity() {
        Element elem = OaiUtils.findChild(verbElem, "granularity");
        if (elem == null) {
            return null;
        }
        
        // Unlike the deletion policy there is no fallback here: text that is not exactly one of
        // the three OAI format strings, for example one with extra spaces, returns null.
        return DateGranularity.getByOaiFormat(elem.getValue());
    }

    public List<String> getCompressionSchemes() {
        Elements elems = OaiUtils.findChildren(verbElem, "compression");
        int cnt = elems.size();
        List<String> comps = new ArrayList<String>(cnt);
        for (int i = 0; i < cnt; i++) {
            comps.add(elems.get(i).getValue());
        }
        return comps;
    }

}
