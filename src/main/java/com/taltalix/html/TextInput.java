package com.taltalix.html;

// This class will create a form field, given a list of variables.
// Note that it is a very dumb shell. If you pass this class an
// invalid HTML option, it'll do it.  It just prints out the HTML field

public class TextInput extends BaseInput
{
    /**
     * Defaults to text. setType accepts any string, e.g. password, without checking it.
     */
    private String m_sType = TEXT_TYPE;

    public TextInput(String name) {
        mName = name;
    }

    public TextInput(String name, String data) {
        mName = name;
        setValue(data);
    }

    public void setValue(Object value)
    {
        setDefault((String) value);
    }

    public String getType()
    {
        return m_sType;
    }

    public void setType(String sType)
    {
        m_sType = sType;
    }

    /**
     * Attributes come out as type, name, class, handler, id, value. The value is the escaped
     * default, or empty when none is set. Type and name are written unescaped.
     */
    public StringBuffer toHTML() {

        StringBuffer results = new StringBuffer("<input type=\""
                + getType() + "\" name=\""
                + mName + "\"");

        if (mStyle != null)
            results.append(mStyle);

        if (mJS != null)
            results.append(mJS);

        if (mID != null)
            results.append(mID);

        results.append(" value=\"" + escapeHtml(this.getDefault()) + "\" />");
        return results;
    }

    /**
     * Escapes the five characters that can end or break a quoted attribute; null in gives null
     * out.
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
        return "320.3";
    }
}
