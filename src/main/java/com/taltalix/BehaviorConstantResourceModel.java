/*
 * Supplies book-jacket icons and info, list and review URLs for the current bibliographic record
 * or, failing that, the user's search. The constructor calls initialize, which fills shared static
 * state once: jacket and info resources built from behavior settings, plus a flag that gates the
 * list and review lookups. List URLs are assembled directly against the server's resserv path,
 * while review URLs come from a resserv XML reply whose first url element holds the address.
 * Jacket URLs come from a pattern filled with the record's ISBN selector value, or with a bare
 * ISXN when no record is set.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BehaviorConstantResourceModel extends ResourceModel {
    private static final String REVIEW_RESOURCE = "review";
    private static final String BAD_ICON_SIZE_FMT = "Bad icon size for record {0}, ISXN {1}: [width={2},height={3}]; URL = {4}";
    private static final String BAD_JACKET_URL_FMT = "Bad book jacket URL for record {0}, ISXN {1}: {2}";
    private static Resource m_bookJacketResource = null;
    private static Resource m_bookInfoResource = null;
    /**
     * Guards initialize so the static resources and flag are set up only by the first constructor
     * call.
     */
    private static boolean m_bInited = false;
    /**
     * True when either EO flag is set; when false, list and review lookups return null and
     * multiple resources are not allowed.
     */
    private static boolean has_webbridge = false;
    private static Logger logger = Logger.getLogger(BehaviorConstantResourceModel.class);
    /**
     * Lazily fetched scope line; null means not yet requested, and after the first
     * getScopemenuLine call it holds the server value or 0.
     */
    private static Integer m_scopemenuLine;

    public BehaviorConstantResourceModel() {
        super();
        initialize();
    }

    /**
     * Synchronized with the flag check so concurrent constructors cannot both read the settings;
     * the flag is set before the reads, so later calls skip setup even if a read throws.
     */
    private static synchronized void initialize() {
        if (m_bInited)
            return;

        m_bInited = true;
        String sImageUrl = user.getSuite2Manager().getBehaviorString(BehaviorKeyConstant.FEATURE_BIBIMAGE_ISXN_URL,
                "def");
        // A null or blank setting leaves the jacket resource null, so getBookJacketUrlString then
        // yields null.
        if (sImageUrl != null && sImageUrl.trim().length() > 0)
            m_bookJacketResource = new BehaviorConstantResource("", sImageUrl);

        String sInfoUrl = user.getSuite2Manager().getBehaviorString(BehaviorKeyConstant.FEATURE_BIBINFO_ISXN_URL,
                "def");
        if (sInfoUrl != null && sInfoUrl.trim().length() > 0)
            m_bookInfoResource = new BehaviorConstantResource("", sInfoUrl);

        has_webbridge = EOFactory.getEOBoolean("has_webbridge", false) || EOFactory.getEOBoolean("has_ppro", false);
    }

    @Override
    public boolean allowsMultipleResources() {
        return has_webbridge;
    }

    @Override
    public Icon getBookJacketIcon() {
        URL url = getBookJacketURL();
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            int nHeight = icon.getIconHeight();
            int nWidth = icon.getIconWidth();

            // Rejects images whose width or height is 1 or less; a failed image load also reports
            // dimensions below 1 and is dropped here.
            if (nHeight > 1 && nWidth > 1) {
                return icon;
            }
        }
        return null;
    }

    @Override
    public URL getBookJacketURL() {
        BibRecord record = getRecord();
        String isxn = getIsxn();

        String sURL = getBookJacketUrlString(record, isxn);

        // A null string means no jacket pattern or no usable ISBN or ISXN, and a malformed
        // generated string also ends in null.
        if (sURL != null) {
            try {
                URL url = new URL(sURL);
                return url;
            } // end: try to create the URL from the generated URL
            catch (MalformedURLException mue) {
                return null;
            } // end: catch an invalid URL
        }

        return null;
    }

    @Override
    public URL getBriefResource() {
        return resolve(m_bookInfoResource);
    }

    @Override
    public URL getListResource() {
        if (!has_webbridge)
            return null;

        URL url = null;
        // Needs a record or a user search; the record wins and is sent as recid, otherwise the
        // search text is sent URL-encoded, so "a b" becomes "a+b".
        if (getRecord() != null || getUserSearch() != null) {
            AppContext appContext = AppContext.getAppContext();
            StringBuffer buf = new StringBuffer();
            buf.append("https://");
            buf.append(appContext.getServerIP());
            buf.append("/resserv?sid=");
            buf.append(appContext.getProgramName());
            buf.append("&pid=millstaff");
            buf.append("&acctunit=");
            buf.append(appContext.getAcctunit());
            buf.append("&scope=");
            buf.append(getScopemenuLine());
            if (getRecord() != null) {
                buf.append("&recid=");
                buf.append(getRecord().getRecordID());
            } else {
                String userSearch = null;
                try {
                    // UTF-8 is a required Java charset, so the raw-text fallback below should not
                    // normally run.
                    userSearch = URLEncoder.encode(getUserSearch(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    System.err.println("Unable to URLEncode user search.");
                    userSearch = getUserSearch();
                }
                buf.append("&usersearch=");
                buf.append(userSearch);
            }

            try {
                url = new URL(buf.toString());
            } catch (MalformedURLException e) {
                url = null;
            }
        }

        return url;
    }

    @Override
    public URL getReviewResource() {
        if (!has_webbridge)
            return null;

        URL url = null;
        String sUrl = null;
        // Record takes precedence; with only a search, the request carries review= followed by the
        // encoded search text.
        if (getRecord() != null) {
            sUrl = getBibresources(REVIEW_RESOURCE);
        } else if (getUserSearch() != null) {
            String userSearch = null;
            try {
                userSearch = URLEncoder.encode(getUserSearch(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                System.err.println("Unable to URLEncode user search.");
                userSearch = getUserSearch();
            }
            sUrl = getResourceUrl(REVIEW_RESOURCE, "review=" + userSearch);
        }

        if (sUrl != null) {
            try {
                url = new URL(sUrl);
            } catch (MalformedURLException e) {
                url = null;
            }
        }
        return url;
    }

    private RecordID getRecordId() {
        BibRecord record = getRecord();
        return (record == null) ? null : record.getRecordID();
    }

    /**
     * A record is resolved through the selectors; without one, a non-blank ISXN is substituted
     * into the pattern directly, and a blank ISXN gives null.
     */
    private String getBookJacketUrlString(BibRecord record, String isxn) {
        String sURL = null;
        Resource resource = m_bookJacketResource;
        if (resource != null) {
            if (record != null) {
                sURL = resource.resolveURL(record, getSelectorValues());
            } else if (!StringUtils.isBlank(isxn)) {
                sURL = resource.resolveURL(isxn);
            }
        }
        return sURL;
    }

    /**
     * Sends the server request only while nothing is cached. A reply line of "5" caches 5, while a
     * missing reply, an empty line or non-numeric text caches 0, so later calls never contact the
     * server.
     */
    private static int getScopemenuLine() {
        if (m_scopemenuLine == null) {
            milproto.Request req = new milproto.Request("wb_get_scopemenu_line");
            Map response = milstdprotocol.sendRequest(req);
            if (response != null) {
                String sLine = (String) response.get("line");
                if (sLine != null && sLine.length() > 0) {
                    try {
                        m_scopemenuLine = new Integer(sLine);
                    } catch (NumberFormatException e) {
                        // treat just as though line was not set
                    }
                }
            }

            if (m_scopemenuLine == null) {
                m_scopemenuLine = new Integer(0);
            }
        }

        return m_scopemenuLine.intValue();
    }

    /**
     * pid and args are appended unencoded, and a null args adds no extra parameter; a malformed
     * result yields null instead of throwing.
     */
    private URL getResservUrl(String pid, String args) throws MalformedURLException {
        AppContext appContext = AppContext.getAppContext();
        StringBuffer buf = new StringBuffer();
        buf.append("https://");
        buf.append(appContext.getServerIP());
        buf.append("/resserv?sid=" + appContext.getProgramName());
        buf.append("&pid=" + pid);
        buf.append("&acctunit=" + appContext.getAcctunit());
        buf.append("&scope=" + getScopemenuLine());
        if (args != null)
            buf.append("&" + args);

        URL url;
        try {
            url = new URL(buf.toString());
        } catch (MalformedURLException e) {
            url = null;
        }

        return url;
    }

    /**
     * Concatenates the node's direct text and CDATA children and trims the result; children " a"
     * and CDATA "b " give "ab", while element children contribute nothing.
     */
    private String getTextContent(Node item) {
        item.normalize();
        StringBuffer val = new StringBuffer();
        for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
            n.normalize();
            if (n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.TEXT_NODE) {
                String text = n.getNodeValue();
                if (text.length() > 0) {
                    val.append(text);
                }
            }
            if (n == item.getLastChild())
                break;
        }
        return val.toString().trim();
    }

    /**
     * Opens the resserv URL, parses the XML reply and returns the trimmed text of the first url
     * element. A not-found reply, which URLConnection reports as FileNotFoundException, gives null
     * quietly; any other failure is printed to standard output and also gives null.
     */
    private String getResourceUrl(String pid, String args) {
        // not the actual resource contents but a URL with the contents
        String sContentURL;

        try {
            URL url = getResservUrl(pid, args);
            URLConnection urlConnection = url.openConnection();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the server response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream in = urlConnection.getInputStream();
            Document doc;
            try {
                doc = db.parse(in);
            } finally {
                // Closing in finally releases the connection stream even when parsing throws.
                in.close();
            }
            Element root = doc.getDocumentElement();
            NodeList urls = root.getElementsByTagName("url");

            // A reply with no url element means the server defines no such resource.
            if (urls.getLength() <= 0)
                return null;

            sContentURL = getTextContent(urls.item(0));
        } catch (FileNotFoundException fnfe) {
            // no resource defined
            sContentURL = null;
        } catch (Throwable t) {
            System.out.println(t);
            t.printStackTrace(System.out);
            sContentURL = null;
        }

        return sContentURL;
    }

    /**
     * Builds the request arguments from the record and passes them with the resource type as pid;
     * returns null when there is no record.
     */
    private String getBibresources(String type) {
        BibRecord brec = getRecord();
        String args = null;
        if (brec != null) {
            // A saved record is identified by its record ID alone; an unsaved one is described by
            // its 'i' variable fields instead.
            if (RecordUtils.recordExists(brec)) {
                args = "recid=" + brec.getRecordID().toString();
            } else {
                List flds = FieldUtils.getVarFields(brec, FieldSpecFactory.getVar('i'));
                StringBuffer buf = new StringBuffer();
                // One parameter per field, joined by "&": tags 020 and 010 holding a valid ISBN
                // send isbn=, every other field sends issn=, and a missing subfield a sends an
                // empty value. A valid 020 then a 022 give "isbn=X&issn=Y".
                for (int i = 0; i < flds.size(); i++) {
                    VarField fld = (VarField) flds.get(i);
                    if (i > 0) {
                        buf.append("&");
                    }

                    if (((fld.getMARCTag() == 20 || fld.getMARCTag() == 10) && BibRecord.isValidISBN(fld))) {
                        Subfield sfld = FieldUtils.getSubfield(fld, 'a');
                        buf.append("isbn=" + (sfld == null ? "" : sfld.getContent()));
                    } else {
                        Subfield sfld = FieldUtils.getSubfield(fld, 'a');
                        buf.append("issn=" + (sfld == null ? "" : sfld.getContent()));
                    }
                }
                args = buf.toString();
            }

            return getResourceUrl(type, args);
        }

        return null;
    }

    /** Resource whose URL pattern is resolved from the ISBN only */
    protected static class BehaviorConstantResource extends Resource {
        /**
         * Installs a single ISBN selector whatever the pattern, so resolveURL always works on
         * exactly one selector value.
         */
        protected BehaviorConstantResource(String description, String sPattern) {
            super(description, sPattern);
            Vector selectors = new Vector();
            // currently only support ISBN
            selectors.add(new fieldselect("<ISBN>"));

            im_selectors = new fieldselect[selectors.size()];

            if (selectors.size() > 0)
                selectors.copyInto(im_selectors);
        }

        @Override
        protected String resolveURL(BibRecord brec, Map cachedValues) {
            // An empty pattern gives null before any selector value is looked up.
            if (im_saPattern.length == 0) {
                return null;
            }

            int len = im_selectors.length;
            String[] values = new String[len];

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Any selector yielding null or an empty string makes the whole URL null; only
                    // the first collected value reaches the pattern.
                    String sValue = getSelectorValue(brec, im_selectors[i], cachedValues);
                    if (sValue == null || sValue.length() == 0)
                        return null;
                    values[i] = sValue;
                }
            }

            return resolveURL(values[0]);
        }

        @Override
        protected String resolveURL(String isbn) {
            if (im_saPattern.length == 0) {
                return null;
            }

            String buf = "";
            for (int i = 0; i < im_saPattern.length; i++) {
                if (i == 0)
                    buf = String.format(im_saPattern[i], isbn);
                else
                    buf += im_saPattern[i];
            }
            return buf;
        }
    }
}
