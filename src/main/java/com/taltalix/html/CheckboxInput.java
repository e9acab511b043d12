/*
 * Renders a group of checkboxes sharing one name, one box per label-value pair, and checks each
 * box whose value equals the default. Pairs live in an insertion-ordered map keyed by label,
 * filled through the constructors or the add and set methods. toHTML walks that map in order,
 * escaping each value and label as it writes them.
 */
package com.taltalix.html;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public class CheckboxInput extends BaseInput
{
    /**
     * Maps label to value; a repeated label overwrites its value but keeps its first position in
     * the rendering order.
     */
    protected LinkedHashMap mValue;

    private CheckboxInput(String name) {
	mName = name;
	mValue = new LinkedHashMap();
    }

    public CheckboxInput(String name, String value, String label) {
	this(name);
	addValue(value,label);
    }


    public CheckboxInput(String name, List values) {
	this(name);
	setValue(values);
    }

    public CheckboxInput(String name,  List values, List labels) {
	this(name);
	setValue(values, labels);
    }

    /**
     * Each string is used as both label and value. Anything other than a List is ignored, and a
     * non-String element throws ClassCastException.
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
     * Pairs labels and values by index, with the label count bounding the loop. If values run
     * short, the pairs already added stay, and the exception is printed to standard output instead
     * of propagating.
     */
    public void setValue(Object values, List labels) {

	List tempValues = (List) values;
	
	try {
	    for (int i = 0; i < labels.size(); i++) {
		mValue.put(labels.get(i),tempValues.get(i));
	    }
	} catch (IndexOutOfBoundsException e) {
	    System.out.println(e);
	}
    }

    public void addValue(String value) {
	mValue.put(value,value);
    }

    public void addValue(String value, String label) {
	mValue.put(label,value);
    }

    public String getType()
    {
	return CHECKBOX_TYPE;
    }

    public StringBuffer toHTML() {
	StringBuffer results = new StringBuffer();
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
	    if (mID != null)
		results.append(mID);
	    // With default "1", the pair Yes to 1 renders value="1"  checked="checked" /> followed by
	    // the text Yes. The same id fragment is written on every box.
	    String sSet = (sValue.equals(getDefault()))?" checked=\"checked\"":"";
	    results.append((" value=\"" + escapeHtml(sValue) + "\" " + sSet + " />"));
	    results.append(escapeHtml(sKey));
	}
	return results;
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; null stays
     * null.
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
