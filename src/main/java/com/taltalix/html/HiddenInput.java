/*
 * Renders one hidden input whose value is the stored default, adding the class and event
 * attributes when they are set.
 */
package com.taltalix.html;

public class HiddenInput extends BaseInput {

    public HiddenInput(String name) {
        mName = name;
    }

    public HiddenInput(String name, String value) {
        mName = name;
        setValue(value);
    }

    /**
     * Casts to String, so a non-String argument throws ClassCastException. Null is allowed and
     * later renders as an empty value.
     */
    public void setValue(Object value) {
        setDefault((String) value);
    }

    public String getType() {
        return HIDDEN_TYPE;
    }

    public StringBuffer toHTML() {

        StringBuffer results = new StringBuffer("<input type=\"hidden\" name=\"" + mName + "\"");

        if (mStyle != null)
            results.append(mStyle);

        if (mJS != null)
            results.append(mJS);

        // getDefault turns a null value into "", so escapeHtml gets a string here and the output
        // is value="".
        results.append(" value=\"" + escapeHtml(this.getDefault()) + "\" />");
        return results;
    }

    /**
     * Entity-encodes &, <, >, double quotes and single quotes, so quotes inside the value do not
     * close the attribute.
     */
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

    public static String getVersion() {
        return "320.1";
    }
}
