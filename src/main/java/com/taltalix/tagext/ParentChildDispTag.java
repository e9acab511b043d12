package com.taltalix.tagext;

import com.taltalix.common.fields.FieldSpec;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.collections.IteratorUtils;
import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * <p>Class to display the parent child combination retrieved from the database.</p>
 *
 */

public class ParentChildDispTag extends BodyTagSupport {

    /**
     * Error texts use keys from the Struts logic taglib bundle ("iterate.collection",
     * "iterate.iterator").
     */
    protected static MessageResources messages =
            MessageResources.getMessageResources("org.apache.struts.taglib.logic.LocalStrings");

    /**
     * The name of the bean containing our underlying collection.
     */
    protected String name = null;

    public String getName() {
        return (this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The scope to be searched to retrieve the specified bean.
     */
    protected String scope = null;

    /**
     * Return the scope to be searched.
     */
    public String getScope() {
        return (this.scope);
    }

    /**
     * Set the scope to be searched.
     *
     * @param scope The new scope
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    private static Logger log = Logger.getLogger(ParentChildDispTag.class);
    private JspWriter out = null;


    protected String parentTableStyle = "parentTable";

    public String getParentTableStyle() {
        return parentTableStyle;
    }

    public void setParentTableStyle(String parentTableStyle) {
        this.parentTableStyle = parentTableStyle;
    }

    protected String headerStyle = "parentChildHeader";

    public String getHeaderStyle() {
        return headerStyle;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }


    protected String parentLabelStyle = "parentLabel";

    public String getParentLabelStyle() {
        return parentLabelStyle;
    }

    public void setParentLabelStyle(String parentLabelStyle) {
        this.parentLabelStyle = parentLabelStyle;
    }

    protected String parentValueStyle = "parentValue";

    public String getParentValueStyle() {
        return parentValueStyle;
    }

    public void setParentValueStyle(String parentValueStyle) {
        this.parentValueStyle = parentValueStyle;
    }

    protected String childTableStyle = "childTable";

    public String getChildTableStyle() {
        return childTableStyle;
    }

    public void setChildTableStyle(String childTableStyle) {
        this.childTableStyle = childTableStyle;
    }

    protected String childLabelStyle = "childLabel";

    public String getChildLabelStyle() {
        return childLabelStyle;
    }

    public void setChildLabelStyle(String childLabelStyle) {
        this.childLabelStyle = childLabelStyle;
    }

    protected String childValueStyle = "childValue";

    public String getChildValueStyle() {
        return childValueStyle;
    }

    public void setChildValueStyle(String childValueStyle) {
        this.childValueStyle = childValueStyle;
    }

    /**
     * The parent table is written first, then the child table, each as its own <table>.
     * initializeStyleSheet must run first because displayList writes the style fields directly as
     * attribute text.
     */
    public int doStartTag() throws JspException {

        pageContext.getOut();

        initializeStyleSheet();
        // Display labels and values of the parent
        displayList(true);

        // Display labels and values of the child
        displayList(false);

        return (SKIP_BODY);
    }

    /*
     * Initialize the stylesheet to be applied to each element in the list.
     */
    protected void initializeStyleSheet() throws JspException {

        // A value that already contains "class=" is taken as complete attribute text. Any other
        // value is wrapped, so running this again leaves wrapped values unchanged.
        if (parentTableStyle.indexOf("class=") < 0)
            parentTableStyle = " class=\"" + parentTableStyle + "\"";
        if (parentLabelStyle.indexOf("class=") < 0)
            parentLabelStyle = " class=\"" + parentLabelStyle + "\"";
        if (parentValueStyle.indexOf("class=") < 0)
            parentValueStyle = " class=\"" + parentValueStyle + "\"";
        if (childTableStyle.indexOf("class=") < 0)
            childTableStyle = " class=\"" + childTableStyle + "\"";
        if (childLabelStyle.indexOf("class=") < 0)
            childLabelStyle = " class=\"" + childLabelStyle + "\"";
        if (childValueStyle.indexOf("class=") < 0)
            childValueStyle = " class=\"" + childValueStyle + "\"";
        if (headerStyle.indexOf("class=") < 0)
            headerStyle = " class=\"" + headerStyle + "\"";
    }


    /*
     * Display the contents of the list in the right table format.
     */
    protected void displayList(boolean isParent) throws JspException {

        Object labels = null;
        // Retrieve the list of parent labels / child labels to be displayed
        labels = RequestUtils.lookup(pageContext, name, isParent ? "parentLabels" : "childLabels", scope);

        // The header is looked up on every call, so when it is set it heads both the parent and
        // the child table.
        Object header = RequestUtils.lookup(pageContext, name, "header", scope);

        // Only the parent labels are required
        if (!isParent && labels == null)
            return;

        // This branch is reached only for the parent: its labels are required.
        if (labels == null) {
            JspException e = new JspException("Cannot retrieve parent column labels: " + messages.getMessage("iterate.collection"));
            RequestUtils.saveException(pageContext, e);
            throw e;
        }

        Object values = null;
        // Retrieve the list of parent values / child values to be displayed
        values = RequestUtils.lookup(pageContext, name, isParent ? "parentValues" : "childValues", scope);

        if (values == null) {
            JspException e = new JspException("Cannot retrieve parent/child column values: " + messages.getMessage("iterate.collection"));
            RequestUtils.saveException(pageContext, e);
            throw e;
        }

        // Getting the labels iterator
        Iterator labelsIterator = getIterator(labels);
        // Getting the list of values
        Iterator valuesListIterator = getIterator(values);
        // The row count is used only for the child, whose values must be a Collection or an array.
        // For the child, each entry of this outer list is one row.
        int numOfRows = isParent ? 0 : (values instanceof Collection) ? ((Collection) values).size()
                : values.getClass().isArray() ? Array.getLength(values) : ((List) (values)).size();

        try {
            out = pageContext.getOut();

            //Beginning the table
            out.println("<table" + (isParent ? parentTableStyle : childTableStyle) + ">");

            if (header != null) {
                out.println("<th" + headerStyle + " colspan=2>" + ResponseUtils.filter(header.toString()) + "</th>");
            }

            // Inner loop iterating for values
            if (labelsIterator != null && valuesListIterator != null) {
                Iterator valuesIterator = null;
                //In case the type is child. Handle the case where the child could either have nil values or 1 row value or multiple rows.
                if (!isParent && numOfRows != 1) {
                    //Nothing is displayed when the child has no rows.
                    if (numOfRows > 1) {
                        out.println("  <tr>");
                        // Labels are displayed as a single header row in this case
                        while (labelsIterator.hasNext()) {
                            // Fetching the child labels
                            out.print("    <td" + (isParent ? parentLabelStyle : childLabelStyle) + ">");
                            out.print(ResponseUtils.filter(String.valueOf(labelsIterator.next())));
                            out.println("</td>");
                        }
                        out.println("  </tr>");
                        // Inner loop values are displayed as table rows in this case...
                        while (valuesListIterator.hasNext()) {
                            //Get the values iterator.
                            valuesIterator = getIterator(valuesListIterator.next());
                            // Checking if the iterator has rows to be displayed.
                            if (valuesIterator.hasNext()) {
                                out.println("  <tr>");
                                while (valuesIterator.hasNext()) {
                                    // Fetching values for the child
                                    out.print("    <td" + (isParent ? parentValueStyle : childValueStyle) + ">");
                                    out.print(ResponseUtils.filter(String.valueOf(valuesIterator.next())));
                                    out.println("  </td>");
                                }
                                out.println("  </tr>");
                            }
                        }
                    }
                } else {
                    // Parent values form a flat list with one value per label. A child with
                    // exactly one row uses the first entry of childValues as that row.
                    if (isParent)
                        valuesIterator = valuesListIterator;
                    else
                        // Iterator of values to be displayed.
                        valuesIterator = getIterator(valuesListIterator.next());

                    //Labels and values are printed in the same row in this case since there is only 1 row of each.
                    while (labelsIterator.hasNext() && valuesIterator.hasNext()) {
                        out.println("  <tr>");
                        out.print("    <td" + (isParent ? parentLabelStyle : childLabelStyle) + ">");
                        out.print(ResponseUtils.filter(String.valueOf(labelsIterator.next())));
                        out.println("</td>");
                        // Fetching the values
                        out.print("    <td" + (isParent ? parentValueStyle : childValueStyle) + ">");
                        out.print(ResponseUtils.filter(String.valueOf(valuesIterator.next())));
                        out.println("</td>");
                        out.println("  </tr>");
                    }
                }
            }
            out.println("</table>");
        } catch (IOException ioe) {
            throw new JspException("I/O Error: " + ioe.getMessage());
        }
    }


    /**
     * Return an Iterator for the specified collection, or <code>null</code>
     * if the collection is <code>null</code>.
     *
     * @param collection The collection for which to create an Iterator
     * @throws JspException if we cannot create the Iterator
     */
    public Iterator getIterator(Object collection)
            throws JspException {

        if (collection == null)
            return (null);

        Iterator iterator;

        // The Object[] cast works only for reference arrays. Primitive arrays throw
        // ClassCastException and are copied element by element, which boxes each value.
        if (collection.getClass().isArray()) {
            try {
                iterator = Arrays.asList((Object[]) collection).iterator();
            } catch (ClassCastException exception) {
                int length = Array.getLength(collection);
                ArrayList c = new ArrayList(length);
                for (int i = 0; i < length; ++i)
                    c.add(Array.get(collection, i));
                iterator = c.iterator();
            }
        } else if (collection instanceof Collection) {
            iterator = ((Collection) collection).iterator();
        } else if (collection instanceof Iterator) {
            // An Iterator passed in is returned as is, so reading from it advances the caller's
            // iterator. A Map yields its Map.Entry objects.
            iterator = (Iterator) collection;
        } else if (collection instanceof Map) {
            iterator = ((Map) collection).entrySet().iterator();
        } else if (collection instanceof Enumeration) {
            iterator = IteratorUtils.asIterator((Enumeration) collection);
        } else {
            JspException e =
                    new JspException(messages.getMessage("iterate.iterator"));
            RequestUtils.saveException(pageContext, e);
            throw (e);
        }

        // If we are dealing with a list, we will check the first element to see if it is an instance of field spec
        // If it is we will transform the list and return and iterator which contains the corresponding values.
        if ((collection instanceof List) && !(((List) collection).isEmpty()) &&
                (((List) collection).get(0) instanceof FieldSpec)) {

            // Creating a vector to contain the data of the field.
            Vector fieldData = new Vector();
            Object tempObj;
            //Converting iterator to a structure where the values are directly accessible.
            while (iterator.hasNext()) {
                tempObj = iterator.next();
                // Only the first element's type is tested, yet every element is cast to FieldSpec.
                // A list mixing other types therefore throws ClassCastException.
                fieldData.add(((FieldSpec) tempObj).getContent());
            }
            iterator = fieldData.iterator();
        }

        return iterator;
    }


    public int doEndTag() throws JspException {

        return EVAL_PAGE;
    }

    /**
     * The styles go back to their defaults, which initializeStyleSheet reads with indexOf.
     */
    @Override
    public void release() {

        super.release();
        scope = null;
        parentTableStyle = "parentTable";
        parentLabelStyle = "parentLabel";
        parentValueStyle = "parentValue";
        childTableStyle = "childTable";
        childLabelStyle = "childLabel";
        childValueStyle = "childValue";
        headerStyle = "parentChildHeader";
    }
}
