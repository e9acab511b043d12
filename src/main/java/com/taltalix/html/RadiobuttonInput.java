/*
 * Renders a set of radio buttons sharing one name, one per label-value pair, marking as checked
 * each whose value equals the default. Pairs are kept in an insertion-ordered map keyed by label.
 * toHTML emits them in that order, each input followed by its escaped label and a newline.
 */
package com.taltalix.html;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public class RadiobuttonInput extends BaseInput
{
    /**
     * Maps label to value; a repeated label replaces the earlier value but keeps its original
     * position.
     */
    protected LinkedHashMap mValue;

    private RadiobuttonInput(String name) {
	mName = name;
	mValue = new LinkedHashMap();
    }

    public RadiobuttonInput(String name, String value, String label) {
	this(name);
	addValue(value,label);
    }

    public RadiobuttonInput(String name, List values) {
	this(name);
	setValue(values);
    }

    public RadiobuttonInput(String name, List values, List labels) {
	this(name);
	setValue(values, labels);
    }

    /**
     * List strings serve as both label and value; a non-List argument is silently ignored.
     */
    public void setValue(Object value) {
	if (value instanceof List) {
	    List tempValue = (List) value;
	    ListIterator iterValue = tempValue.listIterator();
	    
	    if (iterValue != null) {
		while (iterValue.hasNext()) {
		    String sValue = (String) iterValue.next();
		    mValue.put(sValue, sValue);
		}
	    }
	}
    }

    /**
     * Pairs by index up to the number of labels. Unlike the checkbox version nothing is caught, so
     * if values is shorter, an IndexOutOfBoundsException propagates after the earlier pairs were
     * stored.
     */
    public void setValue(Object values, List labels) {

	List tempValues = (List) values;
	
	for (int i = 0; i < labels.size(); i++) 
	    mValue.put(labels.get(i), tempValues.get(i));
    }

    public void addValue(String value) {
	mValue.put(value,value);
    }

    public void addValue(String value, String label) {
	mValue.put(label,value);
    }

    public String getType()
    {
	return RADIOBUTTON_TYPE;
    }

    /**
     * Output starts with a newline, and each input ends with its label plus a newline; only the
     * event and class fragments are added to the tag.
     */
    public StringBuffer toHTML() {
	StringBuffer results = new StringBuffer();
	results.append("\n");
	Iterator iterValue = mValue.keySet().iterator();
	while (iterValue.hasNext()) {
	    String sKey = (String) iterValue.next();
	    String sValue = (String) mValue.get(sKey);
	    results.append("<input type=\"" + getType() + "\"");
	    results.append(" name=\"");   
	    results.append(mName);
	    results.append("\"");   
	    if (mJS != null)
		results.append(mJS);
	    if (mStyle != null)
		results.append(mStyle);
	    // Default "b" checks the entry whose value is b; if several entries share that value, each
	    // of them is checked.
	    String sSet = (sValue.equals(getDefault()))?" checked=\"checked\"":"";
	    results.append((" value=\"" + escapeHtml(sValue) + "\" " + sSet + " />"));
	    results.append(escapeHtml(sKey) + "\n");
	}
	return results;
    }

    /**
     * Entity-encodes &, <, >, and both quote characters; null input returns null.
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
