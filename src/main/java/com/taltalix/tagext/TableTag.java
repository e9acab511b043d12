package com.taltalix.tagext;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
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
 * <p> This tag is a combination of the iterate tag
 * and table html tag. It is used to output cell values.
 * The attribute used for this tag, correspond to the attribute
 * specification for <b>iterate tag</b>.
 * This tag is used to dynamically iterate through the
 * collection objects. In simple terms, this tag can be
 * used in a dynamic table output situation, where the number
 * of rows/columns are not apriori known.</p>
 * */
public class TableTag extends BodyTagSupport
{
	/** The parent's length count.*/
	protected int lengthCount = 0;

	/** Maximum number of rows to iterate over.*/
	protected int lengthValue = 0;

	/** ResourceBundle for messages */
	protected static MessageResources messages =
	 			MessageResources.getMessageResources(
				"org.apache.struts.taglib.logic.LocalStrings");

	/** log4j logging*/
	protected static Logger log = Logger.getLogger(TableTag.class);

	protected int offsetValue = 0;
	
	/**
	 * These are property names read from the "name" bean, such as the TableTagModel getters. If
	 * columnHeader is null, the header row is not rendered.
	 */
	protected String columnHeader 		= "columnHeaders";
	protected String columnHeaderLinks	= "columnHeaderLinks";
	protected String tableData			= "tableData";
	protected String tableDataLinks		= "tableDataLinks";

	/**
	 * Name of bean whose properties are used
	 * to define the column names.
	 */
    protected String name = null;

    /**
     * Returns the name.
     *
     * @return 	The name
     */
    public String getName()
	{
		return name;
	}
    /**
     * Sets the name.
     *
     * @param name 	The name for a column names.
     */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
     * Number of rows to skip from the beginning.
     */
    protected String offset = null;

    /**
     * Returns the offset.
     *
     * @return 	The number of rows to skip.
     */
    public String getOffset()
	{
		return offset;
	}
    /**
     * Sets the offset.
     *
     * @param offset 	The number of rows to skip.
     */
	public void setOffset(String offset)
	{
		this.offset = offset;
	}

	/**
     * Maximum number of rows to iterate over.
     */
    protected String length = null;

    /**
     * Maximum number of rows to iterate over.
     * @return    The maximum number of rows
     */
    public String getLength()
	{
		return length;
	}
    /**
     * Maximum number of rows to iterate over.
     *
     * @param length 	The maximum number of rows
     */
	public void setLength(String length)
	{
		this.length = length;
	}

	/**
	 * Scope of the "name" bean.
	 */
	protected String scope = null;

    /**
     * Returns the scope.
     *
     * @return    The scope
     */
	public String getScope()
	{
		return scope;
	}

    /**
     * Sets the scope.
     *
     * @param scope The scope value.
     */
	public void setScope(String scope)
	{
		this.scope = scope;
	}

	/**
	 * The name of the image element containing the image that is rendered
	 * for a column which is a header for an ascending sort order. Can be an application-relative relative URL,
	 * a context-relative URL, or a valid URL.
	 */
	protected String upImage = null;

	/**
     * Returns the ascending sort image.
     *
     * @return    The ascending sort image
     */
	public String getUpImage()
	{
		return upImage;
	}

	/**
     * Sets the ascending sort image.
     *
     * @param upImage The ascending sort image.
     */
	public void setUpImage(String upImage)
	{
		this.upImage = upImage;
	}

	/**
	 * The name of the image element containing the image that is rendered
	 * for a column which is a header for a descending sort order. Can be an application-relative relative URL,
	 * a context-relative URL, or a valid URL.
	 */
	protected String downImage = null;

	/**
     * Returns the descending sort image.
     *
     * @return    The descending sort image
     */
	public String getDownImage()
	{
		return downImage;
	}

	/**
     * Sets the descending sort image.
     *
     * @param downImage The descending sort image.
     */
	public void setDownImage(String downImage)
	{
		this.downImage = downImage;
	}

	/**
	 * The current JspWriter for this tag.
	 */
	protected JspWriter out = null;


	// allow sorting
	private int sortColumnIndex = -1;
	private boolean ascendingSort = true;		// An initial sort-order

	// --
	// Checks for styles to use
	// --

	private String tableStyle;		// table style
	private String headerStyle;		// header style
	private String rowStyle;		// row style
	private String[] rowStyles;
	private Object headerElementsList;
	private Object rowElementsList;

	private void initializeStyleSheet() throws JspException
	{
		// A blank or missing style falls back to a fixed class name. A given style is wrapped as a
		// class attribute, so "grid" becomes ' class="grid"'.
		tableStyle = (String)RequestUtils.lookup(pageContext, name, "tableStyle", scope);
		if ( tableStyle!=null && tableStyle.trim().length()>0 )
			tableStyle = " class=\""+tableStyle+"\"";
		else
			tableStyle = " class=\"tableStyle\""; // default table style

		headerStyle = (String)RequestUtils.lookup(pageContext, name, "headerStyle", scope);
		if ( headerStyle!=null && headerStyle.trim().length()>0 )
			headerStyle = " class=\""+headerStyle+"\"";
		else
			headerStyle = " class=\"headerStyle\""; // default header style

		rowStyle = (String)RequestUtils.lookup(pageContext, name, "rowStyle", scope);
		// rowStyles must be a String[] when present. It is indexed by row number in getRowStyle.
		rowStyles = (String[])RequestUtils.lookup(pageContext, name, "rowStyles", scope);
		if ( rowStyle!=null && rowStyle.trim().length()>0 )
			rowStyle = " class=\""+rowStyle+"\"";
		else
			rowStyle = " class=\"rowStyle\""; // default row style

		// default th and td classes when none are supplied
		int columnCount = Integer.parseInt( RequestUtils.lookup(pageContext, name, "columnCount", scope).toString() );
		// One Vector is reused for both default lists and is cleared between them. With
		// columnCount 3 this gives header1..header3 and row1..row3.
		Vector list = new Vector();
		headerElementsList = RequestUtils.lookup(pageContext, name, "headerElementsList", scope);
		if ( headerElementsList==null )
		{
			for ( int i=0; i<columnCount; i++ )
				list.add("header"+(i+1));
			// toArray yields an Object[], which getIterator turns back into an iterator for each
			// row.
			headerElementsList = list.toArray();
		}
		rowElementsList = RequestUtils.lookup(pageContext, name, "rowElementsList", scope);
		if ( rowElementsList==null )
		{
			list.clear();
			for ( int i=0; i<columnCount; i++ )
				list.add("row"+(i+1));
			rowElementsList = list.toArray();
		}
	}


	// sorting capability (displays sorting arrows in headers only)
	protected void initializeSortingProperties() throws JspException {

		String sortedColumnName = (String)RequestUtils.lookup(pageContext, name, "sortedColumn", scope);
		// The index is reset on every start so that a sort from an earlier use of this instance is
		// not carried over.
		sortColumnIndex = -1;

		if(sortedColumnName != null) {

			// Find the column header sort specs:
			Object headerSpecs = RequestUtils.lookup(pageContext, name, "columnHeaderSpecs", scope);

			// Convert the header-spec collection reference to an Iterator:
			Iterator specsIter = getIterator(headerSpecs);

			// First character indicates the sort order direction
			if(sortedColumnName.charAt(0) == '-')
				// A '-' on the front of the sorted column name indicates descending sort order
				ascendingSort = false;

			else
				// No '-' indicates ascending sort order
				ascendingSort = true;

			// i counts header positions the same way displayRow counts cell index, so the two can
			// be compared directly.
			int i = 0;

			// Loop through the header specs, looking for one that matches the sorted column name
			while(specsIter.hasNext() && (sortColumnIndex == -1)) {

				// Add a "-" to the front of the spec name if it will sort in descending order:
				String nextSpec = ((ascendingSort) ? "" : "-") + specsIter.next();

				if(sortedColumnName.equals(nextSpec))
					sortColumnIndex = i;

				i++;

			} // while(specsIter...)

			// If we can't find it in the array then just set it to -1 so nothing
			// will show (this is the initial value anyway so we really don't have
			// to do anything).

		} // if(sortedColumn...)

	} // method initializeSortingProperties



    /**
     * Process the start of this tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doStartTag() throws JspException
	{
		// initialize the tag from the initial java bean items
		JspWriter out = pageContext.getOut();

		// Styles and sort state must be set before any output, because displayRow and
		// displaySortArrow read these fields.
		initializeStyleSheet();

		// intitialize the sort properties
		initializeSortingProperties();

		try {
			out.println("<table"+tableStyle+">");
		}
		catch(java.io.IOException ioe) {
			throw new JspException("I/O Error: " + ioe.getMessage());
		}

    	// Render appropriately for the type of object we found

		Object collection = null;

		if(columnHeader != null) {
			collection = RequestUtils.lookup(pageContext, name, columnHeader, scope);
			if ( collection==null )
			{
				JspException e = new JspException("columnHeader is null: " +
					messages.getMessage("iterate.collection"));
				RequestUtils.saveException(pageContext, e);
				throw e;
			}

			Object data = RequestUtils.lookup(pageContext, name, columnHeaderLinks, scope);
			// Each getIterator call parses length again and resets lengthCount to 0. That is why
			// the row loop keeps its own count.
			Iterator headerLinks = getIterator(data);
			Iterator iterator = getIterator(collection);
			displayHeader(iterator, headerLinks);
		}

		collection = RequestUtils.lookup(pageContext, name, tableData, scope);
		if ( collection==null )
		{
            JspException e = new JspException(
				messages.getMessage("iterate.collection"));
            RequestUtils.saveException(pageContext, e);
            throw e;
        }

		Object linkData = RequestUtils.lookup(pageContext, name, tableDataLinks, scope);
		// Without link data, links is null and every cell renders as plain text.
		Iterator links = getIterator(linkData);
        // Acquire an iterator for this collection
		Iterator iterator = getIterator(collection);

		// Skip leading elements of the collection up to the initial offset
        adjustToOffset(iterator);

		// Run for all rows in this table
		int nRow = 0;
        while (iterator.hasNext())
		{
			// Run for all columns in this row
			Object rowCollection = iterator.next();

			// Acquire an iterator for this rowCollection

			// instantiate iterator for this row
			Iterator rowIterator = getIterator(rowCollection);
			// Each data row uses the next entry of the links collection. Once the links run out,
			// the remaining rows have no links.
			Iterator linksIterator = null;
			// instantiate iterator for this row's links
			if ( links!=null && links.hasNext() )
				linksIterator = getIterator(links.next());
			displayRow(rowIterator, false, linksIterator, nRow++);
			// getIterator resets lengthCount, so count the rows shown here
			lengthCount = nRow;
			// A length of 0 means no limit. The offset is applied before counting, so offset 20
			// with length 10 shows rows 21 to 30.
			if (lengthValue > 0 && lengthCount >= lengthValue)
				break;
		}
		try {
			out.println("</table>");
		}
		catch(java.io.IOException ioe) {
			throw new JspException("I/O Error: " + ioe.getMessage());
		}
		// Continue processing this page
        return (SKIP_BODY);
    }


	// --
	// Collection conversion method
	// --

	// (Almost) generic conversion a what Struts called an iterator object
	// returning the object as a class that supports the 'Iterator' interface
    private Iterator getIterator(Object collection)
			throws JspException
	{
		// A null collection gives null rather than an empty iterator, so callers must check for
		// null. A Map iterates its entries, and any unsupported type saves and throws a
		// JspException.
		Iterator iterator = null;

		// Construct an iterator for this collection
		if (collection == null)
		{
			return null;
		}
		else if (collection.getClass().isArray())
		{
			try
			{
				// The cast fails for primitive arrays such as int[]. Those are copied element by
				// element into a list of boxed values instead.
				iterator = Arrays.asList((Object[]) collection).iterator();
			}
			catch (ClassCastException e)
			{
				int length = Array.getLength(collection);
				ArrayList c = new ArrayList(length);
				for (int i = 0; i < length; i++)
				{
					c.add(Array.get(collection, i));
				}
				iterator = c.iterator();
			}
		}
		else if (collection instanceof Collection)
			iterator = ((Collection) collection).iterator();
		else if (collection instanceof Iterator)
			iterator = (Iterator) collection;
		else if (collection instanceof Map)
			iterator = ((Map) collection).entrySet().iterator();
		else if (collection instanceof Enumeration)
		{
			Iterator c = IteratorUtils.asIterator((Enumeration) collection);
			iterator = c;
		}
		else
		{
			JspException e = new JspException
				(messages.getMessage("iterate.iterator"));
			RequestUtils.saveException(pageContext, e);
			throw e;
		}

		// Prepare corresponding values for this iterator

		if (this.length == null)
			lengthValue = 0;
		else try
		{
			lengthValue = Integer.parseInt(this.length);
		}
		catch (NumberFormatException e)
		{
			// A length that is not a number is treated as the name of an Integer bean in any
			// scope. A missing bean means no limit.
			Integer lengthObject = (Integer) RequestUtils.lookup(pageContext, this.length, null);
			if (lengthObject == null)
				lengthValue = 0;
			else
				lengthValue = lengthObject.intValue();
		}
		// A negative length is clamped to 0, which means no limit.
		if (lengthValue < 0)
			lengthValue = 0;
		lengthCount = 0;

		// Return the requested result
		return iterator;
	}

	/**
	 * The offset is resolved like length: a number, then an Integer bean, otherwise 0. If there
	 * are fewer rows than the offset, the iterator is simply left empty.
	 */
	private void adjustToOffset(Iterator iterator)
			throws JspException
	{
		// Prepare parameters for this iterator
		if (offset == null)
			offsetValue = 0;

		else
			try
			{
			offsetValue = Integer.parseInt(offset);

			} catch (NumberFormatException e)
			{
				Integer offsetObject = (Integer)RequestUtils.lookup(pageContext, offset, null);
				if (offsetObject == null)
					offsetValue = 0;
				else
					offsetValue = offsetObject.intValue();
			}

		if (offsetValue < 0)
			offsetValue = 0;

		for (int i = 0; i < offsetValue; i++)
		{
			if (iterator.hasNext())
				iterator.next();
		}
	}


	// --
	// TD and TH output methods
	// --

	private void displayHeader(Iterator iterator, Iterator linkIterator)
			throws JspException
	{
		displayRow(iterator, true, linkIterator, 0);
	}

	/**
	 * When rowStyles is given, it needs an entry for every displayed row number. A null entry
	 * falls back to rowStyle.
	 */
	private String getRowStyle(int nIndex)
	{
		if ( rowStyles!=null )
		{
			if ( rowStyles[nIndex]!=null )
				return " class=\""+rowStyles[nIndex]+"\"";
			return rowStyle;
		}
		return rowStyle;
	}

	// --
	// All output methods
	// --

	private void displayRow(Iterator iterator, boolean isHeader, Iterator links, int nRow)
			throws JspException
	{
		// get classes for th and td and tr if available
		// odd use of classes to render HTML

		Iterator headerIter = getIterator(headerElementsList);
		// Fresh iterators are made for each row, so column i always gets the i-th th/td class.
		// Columns beyond the list get no class.
		Iterator rowIter = getIterator(rowElementsList);

		int index = 0;

		try
		{
			out = pageContext.getOut();
			out.println("  <tr"+(isHeader?headerStyle:getRowStyle(nRow))+">");

			String thStyle;
			String tdStyle;

			while (iterator.hasNext())
			{
				thStyle = "";
				tdStyle = "";

				// get classes for th and td
				if ( headerIter.hasNext() )
				{
					if ( (thStyle=((String)headerIter.next()).trim())!=null && thStyle.length()>0 )
						thStyle = " class=\""+thStyle+"\"";
				}
				if ( rowIter.hasNext() )
				{
					if ( (tdStyle=((String)rowIter.next()).trim())!=null && tdStyle.length()>0 )
						tdStyle = " class=\""+tdStyle+"\"";
				}



				// get the data and extract it
				Object obj = iterator.next();
				// A null cell renders as empty text.
				String data = (obj!=null) ? obj.toString() : "";

				boolean hasLink = false;
				String linkValue = null;

				// check for a link
				if ( links!=null && links.hasNext() )
				{
					linkValue = (String)links.next();
					// One link is used per cell even when it is not shown, which keeps links
					// aligned with their columns. An anchor is written only when both the link and
					// the cell text are non-blank.
					if ( linkValue!=null && linkValue.length()>0 && data.trim().length()>0 )
						hasLink = true;
				}

				out.print( (isHeader ? "    <th"+thStyle+">" : "    <td"+tdStyle+">") );

				// check for a link
				if ( hasLink )
					out.print("<a href=\""+ResponseUtils.filter(linkValue)+"\">");

				out.print(convertSpecial(data));

				if ( hasLink )
					out.print("</a>");

				// The sort arrow goes inside the header cell, after the text and any link.
				if ( isHeader )
					displaySortArrow(index);

				out.println( (isHeader ? "    </th>" : "    </td>") );

				index++;

			} // while

			out.println("  </tr>");

		} // try

		catch (java.io.IOException ioe) {
			throw new JspException("I/O Error: " + ioe.getMessage());
		}
	}

    // Converts "@CHECKBOX:name[:value]" cell data into a checkbox input;
    // other '@' data renders as empty
    private String convertSpecial(String sData)
    {

		if ( sData==null || sData.length()<1 )
			return sData;

        // "@CHECKBOX:sel:42" gives a checkbox named sel with value 42, and "@CHECKBOX:sel" gives
        // value "true". The split is at the first colon, so a value may contain colons. Any other
        // '@' text renders as empty.
        if ( sData.charAt(0)=='@' )
        {
            String sOut = "";
            String sTag = "";
            String sValue = null;

            int n;

            if ( sData.startsWith("@CHECKBOX:") )
            {
                sTag = sData.substring("@CHECKBOX:".length());
                n = sTag.indexOf(":");
                if ( n >= 0 )
                {
                    sValue = sTag.substring(n + 1);
                    sTag = sTag.substring(0, n);
                }
                sOut = "<input TYPE=\"checkbox\" NAME=\""+ResponseUtils.filter(sTag)+"\" VALUE=\""+(sValue!=null ? ResponseUtils.filter(sValue) : "true")+"\">";
            }

            return sOut;
        }
        else
        {
            return ResponseUtils.filter(sData);
        }
    }

	// display sorting arrow based on an initial sorted column (only in sorted tables)
	protected void displaySortArrow(int index) throws JspException {

		try {

			// Only the sorted column gets an arrow. An index of -1 matches no column.
			if (index == sortColumnIndex) {

				// Display arrow for sorted column

				out = pageContext.getOut();

				if (ascendingSort) {
					// ascending
					if (upImage != null)
						out.print("&nbsp;<img src=\"" + upImage + "\" border=\"0\">");

					else
						out.print(" (+)");

				} else {
					// descending
					if (downImage != null)
						out.print("&nbsp;<img src=\"" + downImage + "\" border=\"0\">");

					else
						out.print(" (-)");

				} // else

			} // if

		} catch (java.io.IOException ioe) {
			throw new JspException("I/O Error: " + ioe.getMessage());

		} // catch

	} // method displaySortArrow


    /**
     * Process the end of this tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doEndTag() throws JspException {
        // All output is written in doStartTag, and the body is skipped.
        return (EVAL_PAGE);
    }

	@Override
	public void release()
	{
        // The container may reuse this instance. doStartTag resets sortColumnIndex to -1 before
        // use, so the 0 set here is never read.
        super.release();
		this.lengthCount = 0;
		this.lengthValue = 0;
		this.offsetValue = 0;
	    this.length = null;
		this.name = null;
		this.columnHeader = "columnHeaders";
		this.tableData = "tableData";
	    this.offset = null;
	    this.scope = null;
		this.out = null;
		tableStyle = null;
		headerStyle = null;
		rowStyle = null;
		rowStyles = null;
		headerElementsList = null;
		rowElementsList = null;
		sortColumnIndex = 0;
		upImage = null;
		downImage = null;
	}
}
