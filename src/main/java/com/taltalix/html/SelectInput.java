/*
 * Builds a select element from a list of options and option groups, kept in the order they were
 * added. Constructors and setValue create plain options, while addOptionGroup appends grouped
 * ones. toHTML writes the opening tag with its optional attributes, then renders each entry
 * against the default value, marking matches as selected. When the default is empty, a single
 * blank option is emitted before the first option rendered; a static flag in Option tracks this,
 * and toHTML resets it first.
 */
package com.taltalix.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public class SelectInput extends BaseInput
{
    // NOTE: mValues is a list of either Option or OptionGroup objects.
    protected List mValues;
    /**
     * Null unless setMultiple is called, then rendered as the bare multiple attribute.
     */
    protected String mMultiple;

    public SelectInput(String name) {
        mName = name;
        mValues = new ArrayList();
    }

    public SelectInput(String name, List values) {
        this(name);
        setValue(values);
    }

    public SelectInput(String name, LinkedHashMap  values) {
        this(name);
        setValue(values);
    }

    public SelectInput(String name, List values, List labels) {
        this(name);
        setValue(values, labels);
    }

    /**
     * Lists and LinkedHashMaps are handled; any other type adds nothing. Repeated calls append, so
     * options accumulate.
     */
    public void setValue(Object values) {
        if (values instanceof List) {
            List tempValue = (List) values;
            ListIterator iterValue = tempValue.listIterator();
            if (iterValue != null) {
                while (iterValue.hasNext()) {
                    String sValue = (String) iterValue.next();
                    // A list entry becomes a label with no value attribute, so per HTML the
                    // browser submits the label text.
                    Option opt = new Option(sValue);
                    mValues.add(opt);
                }
            }
        } else if (values instanceof LinkedHashMap) {
            LinkedHashMap tempValue = (LinkedHashMap) values;
            Iterator iterValue = tempValue.keySet().iterator();

            if (iterValue != null) {
                while (iterValue.hasNext()) {
                    String sKey = (String) iterValue.next();
                    // The map value becomes the option label and the map key its value attribute;
                    // for example, key 2 mapped to Two renders <option value="2" >Two</option>.
                    Option opt = new Option((String) tempValue.get(sKey), sKey);
                    mValues.add(opt);
                }
            }
        }

    }

    // labels are key, values are values
    // See SelectInput(java.lang.String name, java.util.List values, java.util.List labels)
    public void setValue(Object values, List labels) {
        // Entry i pairs labels.get(i) as label with values.get(i) as value; a values list shorter
        // than labels throws IndexOutOfBoundsException after the earlier options are added.
        List tempValues = (List) values;
        for (int i = 0; i < labels.size(); i++) {
            Option opt = new Option((String) labels.get(i),
                    (String) tempValues.get(i));
            mValues.add(opt);
        }
    }

    /**
     * Groups are appended after any options already present and rendered in the order added.
     */
    public void addOptionGroup(String label, List values) {
        OptionGroup optGroup = new OptionGroup(label, values);
        mValues.add(optGroup);
    }

    public void addOptionGroup(String label, LinkedHashMap values) {
        OptionGroup optGroup = new OptionGroup(label, values);
        mValues.add(optGroup);
    }

    public void setMultiple() {
        mMultiple = "multiple";
    }

    public String getType() {
        return SELECT_TYPE;
    }

    /**
     * Attributes are appended only when set, and a title is written only when non-null, so a bare
     * select has just its name.
     */
    public StringBuffer toHTML() {
        // each rendered select gets its own leading empty option
        Option.defaultSet = false;
        StringBuffer results = new StringBuffer();
        results.append("\n");
        results.append("<" + getType() + " ");
        results.append(" name=\"");
        results.append(mName);
        results.append("\"");

        if (this.getTitle() != null) {
            results.append(" title=\"");
            results.append(getTitle());
            results.append("\"");
        }

        if (mMultiple != null)
            results.append(" " + mMultiple);

        if (mStyle != null)
            results.append(" " + mStyle);

        if (mJS != null)
            results.append(" " + mJS);

        if (mID != null)
            results.append(mID);

        results.append(">");

        // Every option and group option is tested against the same default, so all entries
        // matching it get the selected attribute.
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i) instanceof OptionGroup) {
                OptionGroup option = (OptionGroup) mValues.get(i);
                results.append(option.toHTML(this.getDefault()));
            } else {
                Option option = (Option) mValues.get(i);
                results.append(option.toHTML(this.getDefault()));
            }
        }
        results.append("\n</select>");
        results.append("\n");
        return results;
    }

    /**
     * A single option. defaultSet is static, so one flag is shared by options of every select.
     */
    private static class Option {
        static boolean defaultSet;
        String mLabel;
        String mValue;

        private Option(String label) {
            mLabel = label;
        }

        private Option(String label, String value) {
            this(label);
            mValue = value;
        }

        private StringBuffer toHTML(String sDefault) {

            StringBuffer results = new StringBuffer();
            // Only with an empty default: the first option rendered, whether top-level or inside a
            // group, is preceded by one blank option. With default "x" no blank option is written.
            if ((sDefault.length() == 0) && !defaultSet){
            	results.append("\n\t<option></option>");
                defaultSet = true;
        }
            results.append("\n\t<option");

            if (mValue != null)
                results.append(" value=\"" + escapeHtml(mValue) + "\" ");

            String sSet = "";

            // Matches on label or value, so default "Two" selects the option labelled Two whose
            // value is 2.
            if ((mLabel != null && mLabel.equals(sDefault)) ||
                    (mValue != null && mValue.equals(sDefault)))
                sSet = " selected=\"selected\"";

            results.append(sSet + ">");

            results.append(escapeHtml(mLabel) + "</option>");
            return results;
        }

    }

    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A labelled optgroup holding its own Option list, rendered against the select's default.
     */
    private static class OptionGroup {
        String mLabel;
        List mGroupOptions;

        private OptionGroup(String label) {
            mLabel = label;
            mGroupOptions = new ArrayList();
        }

        private OptionGroup(String label, List values) {
            this(label);

            ListIterator iterValue = values.listIterator();

            if (iterValue != null) {
                while (iterValue.hasNext()) {
                    // Each list string becomes a label-only option with no value attribute.
                    Option opt = new Option((String) iterValue.next());
                    mGroupOptions.add(opt);
                }
            }
        }

        private OptionGroup(String label, LinkedHashMap values) {
            this(label);
            Iterator iterValue = values.keySet().iterator();

            if (iterValue != null) {
                while (iterValue.hasNext()) {
                    String sKey = (String) iterValue.next();
                    // Here the map key becomes the label and the map value becomes the option
                    // value, the reverse of the map handling in setValue.
                    Option opt = new Option(sKey, (String) values.get(sKey));
                    mGroupOptions.add(opt);
                }
            }
        }

        /**
         * Escapes the group label, then renders each option with the select's default. When the
         * default is empty and this group comes first, the blank option lands inside the group.
         */
        private StringBuffer toHTML(String sDefault) {
            StringBuffer optgroup = new StringBuffer();

            optgroup.append("<optgroup label=\"" + escapeHtml(mLabel) + "\">");

            ListIterator itermGroupOptions = mGroupOptions.listIterator();

            if (itermGroupOptions != null) {
                while (itermGroupOptions.hasNext()) {
                    Option opt = (Option) itermGroupOptions.next();
                    optgroup.append(opt.toHTML(sDefault));
                }
            }

            optgroup.append("</optgroup>");

            return optgroup;
        }

    }

    /**
     * Returns a fixed string that hides BaseInput's static getVersion for calls made through
     * SelectInput.
     */
    public static String getVersion() {
        return "320.2";
    }
}
