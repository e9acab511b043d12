package com.taltalix.aws;

import com.taltalix.aws.elements.ConnectionElement;
import com.taltalix.aws.elements.Limit;
import com.taltalix.aws.elements.SearchElement;
import com.taltalix.aws.elements.SearchSlice;
import com.taltalix.aws.elements.Slice;
import com.taltalix.aws.elements.SliceElement;
import com.taltalix.aws.elements.Sort;
import com.taltalix.aws.elements.SuperSlice;
import com.taltalix.aws.elements.SystemSlice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The keyword-index (AWS) configuration: the awsconfig.xml document and the elements read from
 * it. The document element holds connection, slice, searchslice, superslice and sort elements;
 * any other element whose tag ends in "slice" (for example sortdateslice) is a system slice that
 * names a slice in its "ref" attribute. Configurations are kept per loader, so a loader that
 * equals an earlier one gets the configuration already read.
 */
public class AWSConfig {

    private static final Logger logger = Logger.getLogger(AWSConfig.class);

    private static final Map<AWSConfigLoader, AWSConfig> INSTANCES = new HashMap<AWSConfigLoader, AWSConfig>();

    private final Document m_document;
    private final Map<String, ConnectionElement> m_connections = new LinkedHashMap<String, ConnectionElement>();
    private final Map<String, Slice> m_slices = new LinkedHashMap<String, Slice>();
    private final Map<String, SearchSlice> m_searchSlices = new LinkedHashMap<String, SearchSlice>();
    private final List<SuperSlice> m_superSlices = new ArrayList<SuperSlice>();
    private final Map<String, SystemSlice> m_systemSlices = new LinkedHashMap<String, SystemSlice>();
    private final List<Sort> m_sorts = new ArrayList<Sort>();
    private final List<Limit> m_limits = new ArrayList<Limit>();
    private final List<SearchElement> m_searchElements = new ArrayList<SearchElement>();

    /**
     * Thrown when the configuration cannot be read.
     */
    public static class AWSConfigException extends Exception {
        public AWSConfigException(String sMessage) {
            super(sMessage);
        }
    }

    /**
     * The configuration read through the given loader. When it cannot be read, an empty
     * configuration (no slices) is returned and the next call tries again.
     */
    public static AWSConfig getInstance(AWSConfigLoader loader) {
        synchronized (INSTANCES) {
            AWSConfig config = INSTANCES.get(loader);
            if (config == null) {
                try {
                    config = new AWSConfig(loader.getData());
                    INSTANCES.put(loader, config);
                } catch (AWSConfigException | IllegalArgumentException e) {
                    logger.error("cannot read the AWS configuration: " + e.getMessage());
                    config = new AWSConfig(null);
                }
            }
            return config;
        }
    }

    /**
     * An element is enabled unless its "enabled" attribute is "false".
     */
    public static boolean isEnabled(Element elem) {
        return !"false".equals(elem.getAttribute("enabled"));
    }

    /**
     * Reads the configuration from its XML; null or unreadable XML gives an empty document.
     */
    public AWSConfig(String sXml) {
        Document doc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            if (sXml != null) {
                doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(sXml)));
            } else {
                doc = factory.newDocumentBuilder().newDocument();
                doc.appendChild(doc.createElement("awsconfig"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid AWS configuration: " + e.getMessage(), e);
        }
        m_document = doc;
        load();
    }

    private void load() {
        List<Element> lSearchSlices = new ArrayList<Element>();
        List<Element> lSuperSlices = new ArrayList<Element>();
        List<Element> lSystemSlices = new ArrayList<Element>();
        List<Element> lSorts = new ArrayList<Element>();

        // plain slices first, the other elements refer to them by name
        NodeList nodes = m_document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element elem = (Element) node;
            String sTag = elem.getTagName();
            if (sTag.equals("connection")) {
                ConnectionElement connection = ConnectionElement.create(this, elem);
                m_connections.put(connection.getId(), connection);
            } else if (sTag.equals("slice")) {
                Slice slice = Slice.create(this, elem);
                m_slices.put(slice.getName(), slice);
            } else if (sTag.equals("searchslice")) {
                lSearchSlices.add(elem);
            } else if (sTag.equals("superslice")) {
                lSuperSlices.add(elem);
            } else if (sTag.equals("sort")) {
                lSorts.add(elem);
            } else if (sTag.endsWith("slice")) {
                lSystemSlices.add(elem);
            }
        }
        for (Element elem : lSearchSlices) {
            SearchSlice searchSlice = SearchSlice.create(this, elem);
            m_searchSlices.put(searchSlice.getName(), searchSlice);
        }
        for (Element elem : lSuperSlices) {
            m_superSlices.add(SuperSlice.create(this, elem));
        }
        for (Element elem : lSystemSlices) {
            SystemSlice systemSlice = SystemSlice.create(this, elem);
            m_systemSlices.put(systemSlice.getId(), systemSlice);
        }
        for (Element elem : lSorts) {
            m_sorts.add(Sort.create(this, elem));
        }
    }

    public Document getDocument() {
        return m_document;
    }

    /**
     * The slice of this name; null for no name, an invalid (error) slice for a name the
     * configuration does not have.
     */
    public Slice getSlice(String sName) {
        if (sName == null || sName.length() == 0) {
            return null;
        }
        Slice slice = m_slices.get(sName);
        return slice != null ? slice : Slice.errorSlice(sName);
    }

    /**
     * The slice or search slice of this name; null for no name, an invalid (error) slice for a
     * name the configuration does not have.
     */
    public SliceElement getSliceElement(String sName) {
        if (sName == null || sName.length() == 0) {
            return null;
        }
        SearchSlice searchSlice = m_searchSlices.get(sName);
        if (searchSlice != null) {
            return searchSlice;
        }
        return getSlice(sName);
    }

    /**
     * The slice that the system slice with this id (its tag, e.g. "sorttitleslice") refers to,
     * or null.
     */
    public SliceElement getSystemSlice(String sId) {
        SystemSlice systemSlice = m_systemSlices.get(sId);
        return systemSlice != null ? systemSlice.getSlice() : null;
    }

    /**
     * The slice searched by the index key: the enabled slice whose search element has this key
     * as an alias prefix, or null.
     */
    public SliceElement getSliceForName(char cIndexKey) {
        String sKey = String.valueOf(cIndexKey);
        for (SearchElement search : m_searchElements) {
            SliceElement slice = search.getSlice();
            if (slice == null || !slice.isEnabled() || slice.isDeleted()) {
                continue;
            }
            Iterator iter = search.getAliases().iterator();
            while (iter.hasNext()) {
                if (sKey.equals(((SearchElement.Alias) iter.next()).getPrefix())) {
                    return slice;
                }
            }
        }
        return null;
    }

    /**
     * The limits of enabled slices that index one of the given record types (record type objects
     * or codes); all such limits when no types are given.
     */
    public List<Limit> getLimits(Collection lRecordTypes) {
        List<Limit> lLimits = new ArrayList<Limit>();
        for (Limit limit : m_limits) {
            Slice slice = limit.getSlice();
            if (limit.isDeleted() || slice == null || !slice.isEnabled()) {
                continue;
            }
            if (lRecordTypes == null || lRecordTypes.isEmpty()) {
                lLimits.add(limit);
                continue;
            }
            String sRectypes = slice.getRectypes();
            for (Object type : lRecordTypes) {
                String sType = type instanceof com.taltalix.record.RecordType
                        ? ((com.taltalix.record.RecordType) type).getIdentifier() : String.valueOf(type);
                if (sType.length() > 0 && sRectypes.contains(sType)) {
                    lLimits.add(limit);
                    break;
                }
            }
        }
        return lLimits;
    }

    /** Registers a limit read from a slice. */
    public void addLimit(Limit limit) {
        m_limits.add(limit);
    }

    /** Registers a search element read from a slice or search slice. */
    public void addSearchElement(SearchElement search) {
        m_searchElements.add(search);
    }
}
