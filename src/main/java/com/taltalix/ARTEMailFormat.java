/*
 * Turns a request into multi-line citation text by walking an ordered list of line templates that
 * subclasses fill in their constructors. A line's parts are literal strings, nested elements, or
 * ARTEMailElement keys that are mapped to request fields and resolved to display text. Empty parts
 * are skipped and the rest are joined with spaces. An all-required element instead collapses
 * entirely, which lets a prefix such as VOL vanish together with its missing value.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ARTEMailFormat
{
    /**
     * When true, unmapped keys render as a visible placeholder instead of being skipped, and that
     * placeholder also satisfies all-required groups.
     */
    private static boolean DEBUG = false;
    /**
     * Citation part keys; the string each carries is shared within a kind: B for every BOOK_ key,
     * J for JOURNAL_ and P for CONFERENCE_.
     */
    public static enum ARTEMailElement
    {
        BOOK_TITLE("B"),
        BOOK_AUTHOR("B"),
        BOOK_PUBLISHER("B"),
        BOOK_YEAR("B"),
        BOOK_VOLUME("B"),
        BOOK_PART("B"),
        BOOK_EDITION("B"),
        BOOK_ISBN("B"),
        JOURNAL_TITLE("J"),
        JOURNAL_YEAR("J"),
        JOURNAL_VOLUME("J"),
        JOURNAL_PART("J"),
        JOURNAL_PAGE("J"),
        JOURNAL_ARTICLE_TITLE("J"),
        JOURNAL_AUTHOR("J"),
        JOURNAL_ISBN("J"),
        CONFERENCE_TITLE("P"),
        CONFERENCE_DATE("P"),
        CONFERENCE_ORG("P"),
        CONFERENCE_YEAR("P"),
        CONFERENCE_VOLUME("P"),
        CONFERENCE_PART("P"),
        CONFERENCE_PAGE("P"),
        CONFERENCE_PAPER_TITLE("P"),
        CONFERENCE_AUTHOR("P"),
        CONFERENCE_ISBN("P");
        
        private String mtype;
        private ARTEMailElement(String mtype)
        {
            this.mtype = mtype;
        }
        public String getMType()
        {
            return mtype;
        }
        /**
         * The comparison ignores case, so "b" matches book keys, and a null argument yields false.
         */
        public boolean isMType(String mtype)
        {
            return this.mtype.equalsIgnoreCase(mtype);
        }
        
        private static Map<String, ARTEMailElement> nameMap;
        private static void _buildNameMapping()
        {
            nameMap = new HashMap<String, ARTEMailElement>();
            for (ARTEMailElement e : values())
            {
                nameMap.put(e.name(), e);
            }
        }
        /**
         * Builds the map on first use and returns null for anything that is not an exact,
         * case-sensitive constant name, e.g. "book_title" finds nothing.
         */
        public static ARTEMailElement getByName(String name)
        {
            if (nameMap == null)
            {
                _buildNameMapping();
            }
            return nameMap.get(name);
        }
    }
    protected ARTEMailFormat()
    {
    }
    
    /**
     * Renders each line in order and joins non-empty results with newlines. The mapping must be
     * non-null once any line holds a key, since it is queried directly.
     */
    public String generateOutput(milillreq request, Map<ARTEMailElement, String> mapping)
    {
        // Null, not an empty string, signals that there is nothing to render or no request to read
        // from.
        if (lines == null || lines.isEmpty() || request == null)
        {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        String lineOutput;
        boolean addNewline = false;
        for (ComplexElement line : lines)
        {
            // A newline follows only a line that produced text, so empty lines leave no blank gap:
            // title "X", empty author, publisher "Y" gives "X\nY".
            if (addNewline)
            {
                buffer.append("\n");
            }
            lineOutput = line.generateOutput(request, mapping);
            addNewline = !lineOutput.isEmpty();
            buffer.append(lineOutput);
        }
        return buffer.toString();
    }
    /**
     * Renders as a whole or not at all. Its prefix is never empty, so the group returns null
     * whenever a following value is missing, and a non-required parent then skips it.
     */
    public class PrefixedComplexElement
        extends ARTEMailFormat.ComplexElement
    {
        public static final String DEFAULT_VOLUME_PREFIX = "VOL";
        public static final String DEFAULT_PART_PREFIX = "PT";
        public static final String DEFAULT_PAGE_PREFIX = "PP";
        public PrefixedComplexElement(String prefix, Object... elements)
        {
            super();
            allRequired = true;
            // The single-object overload adds the prefix; the array then binds to the varargs
            // overload, so each element is added separately rather than as one array.
            add(prefix);
            add(elements);
        }
    }
    
    public class ComplexElement
    {
        private List<Object> elements;
        private String separator;
        /**
         * When true, one empty part makes the whole element return null.
         */
        boolean allRequired;
        
        private static final String DEFAULT_SEPARATOR = " ";
        
        public ComplexElement()
        {
            _init();
        }
        public ComplexElement(ARTEMailElement e)
        {
            this();
            elements.add(e);
        }
        public ComplexElement(Object... elements)
        {
            this();
            add(elements);
        }
        private void _init()
        {
            elements = new ArrayList<Object>();
            separator = null;
            allRequired = false;
        }
        
        public void add(Object... elements)
        {
            for (Object element : elements)
            {
                this.elements.add(element);
            }
        }
        public void add(Object element)
        {
            elements.add(element);
        }
        
        public void setSeparator(String sep)
        {
            separator = sep;
        }
        public void setAllRequired(boolean allRequired)
        {
            this.allRequired = allRequired;
        }
        public boolean isAllRequired()
        {
            return this.allRequired;
        }
        
        @Override
        public String toString()
        {
            StringBuilder buffer = new StringBuilder();
            boolean first = true;
            if (elements != null)
            {
                buffer.append("[ ");
                for (Object o : elements)
                {
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        buffer.append(" ");
                    }
                    buffer.append(o);
                }
                buffer.append(" | allRequired=" + allRequired + " ]");
            }
            return buffer.toString();
        }
        
        /**
         * @param request
         * @param mapping
         * @return Returns null if required field is missing.
         */
        public String generateOutput(milillreq request,
                                     Map<ARTEMailElement, String> mapping)
        {
            if (elements == null || elements.isEmpty())
            {
                return "";
            }
            StringBuilder buffer = new StringBuilder();
            boolean first = true;
            String value = null;
            String field;
            for (Object o : elements)
            {
                value = null;
                // A key is mapped to a field name and then to its display text; strings are used
                // verbatim and nested elements recurse. Any other object type gives no value.
                if (o instanceof ARTEMailElement)
                {
                    field = mapping.get(o);
                    if (field != null)
                    {
                        value = milillreqfield.getFieldDisplay(request, field);
                    }
                    else if (DEBUG)
                    {
                        value = "[MISSING " + ((ARTEMailElement)o).name() + "]";
                    }
                }
                else if (o instanceof String)
                {
                    value = (String)o;
                }
                else if (o instanceof ComplexElement)
                {
                    value = ((ComplexElement)o).generateOutput(request, mapping);
                }
                // A missing or empty value either aborts an all-required element or is skipped, so
                // no stray separator is written for it.
                if (value == null || value.isEmpty())
                {
                    if (isAllRequired())
                    {
                        return null;
                    }
                    else
                    {
                        continue;
                    }
                }
                if (first)
                {
                    first = false;
                }
                else
                {
                    // Separators go only between emitted values; with none set, a single space is
                    // used.
                    if (separator != null)
                    {
                        buffer.append(separator);
                    }
                    else
                    {
                        buffer.append(" ");
                    }
                }
                buffer.append(value);
            }
            return buffer.toString();
        }
    }
    
    /**
     * Filled by each subclass constructor. Field initializers run before that constructor body, so
     * the list already exists when subclasses add to it.
     */
    protected List<ComplexElement> lines = new ArrayList<ComplexElement>();
}
