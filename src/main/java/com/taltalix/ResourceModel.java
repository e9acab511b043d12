/*
 * Abstract model that turns URL templates into links for the current bibliographic record, or for
 * a value set through setISXN when no record is set. Subclasses decide which templates back the
 * jacket, brief, list and review resources. A Resource splits its template into literal pieces
 * interleaved with fieldselect selectors. resolveURL fills each selector gap with a value from the
 * record and caches values per selector in a map that is cleared whenever a different record is
 * set. createModel picks the subclass from the application's program mode.
 */
package com.taltalix;

import com.taltalix.programreg.ProgRegResourceModel;
import com.taltalix.record.BibRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.MARCTagPattern;
import com.taltalix.util.iiitok;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;

public abstract class ResourceModel {

    /**
     * Token marking where a template takes the record's ISBN.
     */
    protected static final String ISBN_SELECTOR = "<ISBN>";

    private BibRecord m_record;
    private String m_isxn = null;
    private String m_userSearch;
    /**
     * Per-record caches keyed by fieldselect instance, since fieldselect uses Object identity.
     * recordChanged clears both, so values from one record never fill another record's links.
     */
    private Map m_matchResults = new HashMap();
    private Map m_selectorValues = new HashMap();

    /**
     * Creates a stateful resource model.
     */
    public static ResourceModel createModel() {
        // The "milprog" mode gets the program-registration model, and every other mode gets the
        // behaviour-constant model.
        if (AppContext.getAppContext().getProgramMode().equals("milprog"))
            return new ProgRegResourceModel();
        else return new BehaviorConstantResourceModel();
    }

    public BibRecord getRecord() {
        return m_record;
    }

    public void setRecord(BibRecord brec) {
        // Fires recordChanged only when no record is held or the new one is not equal, so setting
        // the same record again keeps the caches.
        if (m_record == null || !m_record.equals(brec)) {
            m_record = brec;
            recordChanged(m_record);
        }
    }

    public String getUserSearch() {
        return m_userSearch;
    }

    public void setUserSearch(String s) {
        m_userSearch = s;
    }

    /**
     * Informs the model that the client has changed the record/bibliography.
     * <p>
     * Any subclass which overrides this method must remember to call the
     * superclass method below.
     */
    protected void recordChanged(BibRecord brec) {
        m_matchResults.clear();
        m_selectorValues.clear();
    }

    public abstract boolean allowsMultipleResources();

    public abstract URL getBookJacketURL();

    public abstract Icon getBookJacketIcon();

    public abstract URL getBriefResource();

    public abstract URL getListResource();

    public abstract URL getReviewResource();

    /**
     * A record takes precedence, and the setISXN value is used only when no record is held. A
     * string that is not a valid URL is logged and yields null.
     */
    protected URL resolve(Resource resource) {
        URL url = null;
        String sURL = null;
        if (resource != null && m_record != null)
            sURL = resource.resolveURL(m_record, m_selectorValues);
        else if (resource != null && m_isxn != null)
            sURL = resource.resolveURL(m_isxn);
        if (sURL != null) {
            try {
                url = new URL(sURL);
            } catch (MalformedURLException e) {
                System.err.println("ResourceModel: cannot resolve '" + sURL
                        + "'");
                url = null;
            }
        }
        return url;
    }

    public void setISXN(String isxn) {
        m_isxn = isxn;
    }

    protected String getIsxn() {
        return m_isxn;
    }

    protected Map getSelectorValues() {
        return m_selectorValues;
    }

    protected static class Resource {

        protected static Resource NULL = new Resource("", "");

        private String im_sDescription;

        /**
         * Invariant: pieces and selectors interleave as piece0, sel0, piece1, sel1, and so on, so
         * there is at most one more piece than selectors.
         */
        protected String[] im_saPattern;

        protected fieldselect[] im_selectors;

        protected Resource(String description, String sPattern) {
            im_sDescription = description;
            Vector pattern;
            Vector selectors;
            // Template with ISBN tokens: each token ends a piece and adds an ISBN selector. For
            // "a<ISBN>b": next is 1, the piece is "a", last becomes 7, which is less than length
            // 8, so "b" is added as a trailing piece. A template ending in the token gets no
            // trailing piece.
            if (sPattern.indexOf(ISBN_SELECTOR) > -1) {
                pattern = new Vector();
                selectors = new Vector();

                int len = sPattern.length();
                int last = 0;
                int next;
                while ((next = sPattern.indexOf(ISBN_SELECTOR, last)) > -1) {
                    pattern.add(sPattern.substring(last, next));
                    selectors.add(new fieldselect(ISBN_SELECTOR));
                    last = next + ISBN_SELECTOR.length();
                    if (last >=  len) break;
                }
                if (last < len)
                    pattern.add(sPattern.substring(last));
            } else {
                // Otherwise the template is split on the \001 character. Tokens at even indices
                // are literal pieces and tokens at odd indices are selector specs.
                List tokens = iiitok.split(sPattern, "\001");
                int size = tokens.size();
                pattern = new Vector(size / 2 + 1);
                selectors = new Vector(size / 2);

                for (int i = 0; i < size; i++) {
                    if (i % 2 == 0) // pattern
                        pattern.add(tokens.get(i));
                    else
                        // selector
                        selectors.add(new fieldselect((String) tokens.get(i)));
                }
            }

            im_saPattern = new String[pattern.size()];
            if (pattern.size() > 0)
                pattern.copyInto(im_saPattern);
            im_selectors = new fieldselect[selectors.size()];
            if (selectors.size() > 0)
                selectors.copyInto(im_selectors);
        }

        private String getDescription() {
            return im_sDescription;
        }

        /**
         * Every selector must find a field. Results are cached as Boolean.TRUE or Boolean.FALSE
         * only, so the identity tests are exact, and a cached FALSE ends the check at once.
         */
        private boolean exists(BibRecord brec, Map cachedResults) {
            if (im_saPattern.length == 0)
                return false;

            int len = im_selectors.length;
            for (int i = 0; i < len; i++) {
                fieldselect selector = im_selectors[i];
                Boolean b = (Boolean) cachedResults.get(selector);
                if (b == Boolean.TRUE) {
                    ; // yes
                } else if (b == Boolean.FALSE) {
                    return false; // no
                } else {
                    boolean found = selector.exists(brec);
                    cachedResults.put(selector, found ? Boolean.TRUE
                            : Boolean.FALSE);
                    if (!found)
                        return false;
                }
            }
            return true;
        }

        /**
         * Returns null when any selector gives null or empty, so a link is built only when every
         * gap is filled. With pieces ["a","b"] and value "123" the result is "a123b". Pieces
         * beyond the last value are appended with nothing after them.
         */
        protected String resolveURL(BibRecord brec, Map cachedValues) {
            if (im_saPattern.length == 0)
                return null;

            int len = im_selectors.length;
            String[] values = new String[len];
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    String sValue = getSelectorValue(brec, im_selectors[i],
                            cachedValues);
                    if (sValue == null || sValue.length() == 0)
                        return null;
                    values[i] = sValue;
                }
            }

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < im_saPattern.length; i++) {
                buf.append(im_saPattern[i]);
                if (i < values.length)
                    buf.append(values[i]);
            }
            return buf.toString();
        }

        /**
         * The value goes only after the first piece and later pieces are appended as-is. With
         * pieces ["a","b"] and "9" the result is "a9b".
         */
        protected String resolveURL(String isbn) {
            if (im_saPattern.length == 0)
                return null;
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < im_saPattern.length; i++) {
                buf.append(im_saPattern[i]);
                if (i == 0)
                    buf.append(isbn);
            }
            return buf.toString();
        }

        /**
         * Null without a record. A missing field is cached as "" so the selector is not queried
         * again, and resolveURL treats "" as no value.
         */
        protected String getSelectorValue(BibRecord brec,
                fieldselect selector, Map cachedValues) {
            String sValue = null;
            if (brec != null) {
                sValue = (String) cachedValues.get(selector);
                if (sValue == null) {
                    sValue = selector.getValue(brec);
                    if (sValue == null)
                        sValue = "";
                    cachedValues.put(selector, sValue);
                }
            }

            return sValue;
        }

    }

    /**
     * Either the ISBN token or a slash-separated spec. The first character of token 1 is the field
     * tag, and token 2, if non-empty, is a MARC tag range. With fewer than three tokens no field
     * selector is made, and exists reports false.
     */
    protected static class fieldselect {

        private String im_sSelector;
        private boolean im_bIsISBN;
        private FieldSelector im_fieldSelector;

        protected fieldselect(String s) {
            im_sSelector = s;
            if (ISBN_SELECTOR.equals(s)) {
                im_bIsISBN = true;
                im_fieldSelector = FieldSelector.getVarFields('i');
            } else {
                List tokens = iiitok.split(s, "/");
                if (tokens.size() > 2) {
                    String sTag = (String) tokens.get(1);
                    // An empty tag token becomes the '\000' character.
                    char cTag = sTag.length() > 0 ? sTag.charAt(0) : '\000';
                    String sMtagPattern = (String) tokens.get(2);
                    if (sMtagPattern.length() > 0)
                        im_fieldSelector = FieldSelector.getMARCFields(cTag,
                                new MARCTagPattern.UsingRange(sMtagPattern));
                    else
                        im_fieldSelector = FieldSelector.getVarFields(cTag);
                }
            }
        }

        /**
         * The shared FieldSelector is pointed at the record, probed once and closed, so it is left
         * free for the next probe.
         */
        private boolean exists(BibRecord brec) {
            boolean result = false;

            if (brec != null && im_fieldSelector != null) {
                im_fieldSelector.setRecord(brec);
                result = im_fieldSelector.hasNext();
                im_fieldSelector.close();
            }

            return result;
        }

        /**
         * ISBN selectors read through bibmodel. Any other spec is passed whole to
         * milstdprotocol.selectField.
         */
        private String getValue(BibRecord brec) {
            if (im_bIsISBN)
                return bibmodel.getISBN(brec);
            else
                return milstdprotocol.selectField(brec, im_sSelector);
        }

    }

}
