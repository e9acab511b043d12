package com.taltalix.tagext;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.keyword.KeywordConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;
import org.apache.struts.taglib.html.BaseInputTag;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * This tag outputs the search HTML from the ApplicationContext Keyword Configuration.
 * <p>
 * This tag uses a search form ({@link SearchTagForm}) to populate the search
 * form with defaults based on the form. Useful for persisting past searches without
 * them an empty search container.
 * </p>
 */
public class SearchTag extends BaseInputTag
{
	/**
	 * Log4J logger for output.
	 */
	private static Logger log = Logger.getLogger("com.taltalix.webapps.symposia");
	
	/**
	 * Returns the attribute 'name'.
	 * @return attribute name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Sets the attribute 'name'.
	 * @param name attribute name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Set the value for the form action.
	 * @param sAction the value for the form action
	 */
	public void setAction(String sAction)
	{
		m_sAction = sAction;
	}
	
	/**
	 * Get's the value for the form action.
	 * @return the value for the form action
	 */
	public String getAction()
	{
		return m_sAction;
	}
	
	/**
	 * Convenience method to return the HTML context-relative URL
	 * for the search tag action.
	 * @return the value for the form action
	 */
	public String getActionURL()
	{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The action is taken as context-relative and the context path is put in front of it, so
		// "/search.do" under context "/app" becomes "/app/search.do". The action should therefore
		// begin with "/".
		return request.getContextPath()+getAction();
	}
	
	/**
	 * Get's the application context from the request.
	 * @return the application context
	 */
	private ApplicationContext getAppContext()
	{
		try {
			// The connection is found under "milappConnection" in any scope. If the lookup fails,
			// the stack trace is printed and null is returned, so the caller gets null rather than
			// an exception.
			return (ApplicationContext)
				RequestUtils.lookup(pageContext, "milappConnection", null, null);
		}
		catch(JspException je) {
			je.printStackTrace();	
		}
		return null;
	}
	
	/**
	 * Outputs the form begin HTML.
	 * @return the begin HTML for the form
	 */
	public String renderFormBegin()
	{
		StringBuffer results = new StringBuffer();
		// GET puts the chosen values in the query string. SearchTagForm is filled from those
		// parameters, so a reloaded page shows the same search without a session.
		results.append("<form class='searchTag'");
		// The name attribute appears only when the tag has a name. The same name is used to look
		// up the SearchTagForm bean when rendering the defaults.
		if ( getName()!=null )
			results.append(" name='"+getName()+"'");
		results.append(" method='GET'");
		results.append(" action='"+getActionURL()+"'>");
		return results.toString();
	}
	
	/**
	 * Outputs the form end HTML.
	 * This does not currently vary.
	 * @return the end HTML tag for the form
	 */
	public String renderFormEnd()
	{
		return "</form>";
	}
	
	/**
	 * Outputs the select options start HTML.
	 * The select is always named <code>keywordID</code> to match
	 * the property of <code>SearchTagForm</code>.
	 * @return the select option start HTML tag
	 */
	public String renderSelectTagStart()
	{
		StringBuffer results = new StringBuffer();
		results.append("<select");
		results.append(" name='keywordID'>");
		return results.toString();
	}
	
	/**
	 * Outputs the end select options HTML.
	 * @return the end select options HTML
	 */
	public String renderSelectTagEnd()
	{
		return "</select>";
	}
	
	/**
	 * Outputs the options inside a select tag.
	 * @return the select options HTML in place of using th &lt;options&gt; tag
	 */
	public String renderSelectOptions()
			throws KeywordConfig.KeywordConfigException
	{
		StringBuffer results = new StringBuffer();
		
		KeywordConfig config = KeywordConfig.Utils.getConfig(getAppContext());
		
		List lLimit = config.getLimits();
		
		// attempt to get the default selections from the 
		// SearchTagForm instance
		String sValue = "";
		// Default selections are skipped when no name is set, no bean exists, or the lookup
		// throws. Any of these silently falls back to the initial values.
		try
		{
			if ( getName()!=null )
			{
				SearchTagForm form = (SearchTagForm)
					RequestUtils.lookup(pageContext, getName(), null, null);
				
				if ( form != null )
					sValue = form.getKeywordID();
			}
		}
		catch(JspException jse) { }
		
		// supply the select options 
		for ( Iterator iter = lLimit.iterator(); iter.hasNext(); )
		{
			KeywordConfig.Limit limit = (KeywordConfig.Limit)iter.next();
			// An option is marked selected only when its id exactly equals the form's keywordID.
			// The default "" selects nothing unless some limit has an empty id.
			results.append(
				"<option "+ // begin options HTML open tag
				  ( sValue.equals(limit.getId()) ? 
				  		"selected" : // add 'selected' if value equals id
				  		"" ) +  
				" value='"+limit.getId()+"'>"+ // complete option open tag and add text
				limit.getName()+ // output text representation of search
				"</option>" ); // end the html option tag
		}
		
		return results.toString();
	}
	
	/**
	 * Outputs the text input HTML.
	 * The input is always named <code>data</code> to match
	 * the property of <code>SearchTagForm</code>.
	 * @return the text input HTML
	 */
	public String renderTextInput()
	{
		String sValue = "";
		try
		{
			if ( getName()!=null )
			{
				SearchTagForm form = (SearchTagForm)
					RequestUtils.lookup(pageContext, getName(), null, null);
				
				if ( form != null )
					sValue = form.getData();
			}
		}
		catch(JspException jse) { }
		
		StringBuffer results = new StringBuffer();
		// filter escapes HTML special characters, so the saved search text cannot close the value
		// attribute or add markup.
		results.append("<input type='text' name='data' value='"+ResponseUtils.filter(sValue)+"'/>");
		return results.toString();
	}
	
	/**
	 * Outpus the submit input HTML.
	 * @return the submit input HTML
	 */
	public String renderSubmit()
	{
		StringBuffer results = new StringBuffer();
		results.append("<input type='submit' value='go'/>");
		return results.toString();
	}
	
	/**
	 * Get's the current page size from the search form,
	 * defaulting to 10 when no form is available.
	 * <b>Note: Also used internally.</b>
	 * @return the current page size
	 */
	private int getPageSizeSelected()
	{
		// Every failure path returns 10, the same default that SearchTagForm uses, so the page
		// size still renders when no form is available.
		try 
		{
			if ( getName()==null )
				return 10;
			SearchTagForm form = (SearchTagForm)
				RequestUtils.lookup(pageContext, getName(), null, null);
			if ( form==null )
				return 10;
			return form.getPageSize();
		}
		catch(JspException jse) { return 10; }
	}
	
	/**
	 * Outputs the page size selection HTML.
	 * The select is always named <code>pageSize</code> to match
	 * the property of <code>SearchTagForm</code>.
	 * @return the page size selection HTML
	 */
	public String renderPageSize()
	{
		int nSelected = getPageSizeSelected();
		
		StringBuffer results = new StringBuffer();
		results.append("<span class='searchPageSize'>");
		results.append("Show ");
		results.append("<select name='pageSize'>");
		// A page size other than 10, 15, 25 or 50 marks no option, and the browser then shows the
		// first one, 10.
		results.append("<option "+(nSelected==10?"selected":"")+" value='10'>10</option>");
		results.append("<option "+(nSelected==15?"selected":"")+" value='15'>15</option>");
		results.append("<option "+(nSelected==25?"selected":"")+" value='25'>25</option>");
		results.append("<option "+(nSelected==50?"selected":"")+" value='50'>50</option>");
		results.append("</select>");
		results.append(" records per page");
		results.append(" </span>");
		return results.toString();
	}
	
	/**
	 * Renders the output HTML.
	 * @return EVAL_PAGE
	 * @throws JspException excepton
	 */
	public int doEndTag() 
			throws JspException
	{
        try
        {
			JspWriter out = pageContext.getOut();

			// The order matters. Every input must be written between the form start and the form
			// end, or the browser will not submit it with the form.
			out.println(renderFormBegin());
			
			out.println(renderSelectTagStart());
			out.println(renderSelectOptions());
			out.println(renderSelectTagEnd());
			out.println(renderTextInput());
			out.println(renderSubmit());
			out.println(renderPageSize());
			
			out.println(renderFormEnd());
        }
        catch (IOException ioe) {
            // Both checked failures are wrapped in JspException because doEndTag may throw only
            // that type.
            throw new JspException(ioe);
        }
        catch (KeywordConfig.KeywordConfigException kce) {
            throw new JspException(kce);
        }
		
		// EVAL_PAGE lets the rest of the JSP continue after the search form.
		return EVAL_PAGE;
	}
	
	// --
	// Data Members
	// --
	
	/**
	 * Action to submit form to.
	 */
	String m_sAction;
	
	protected String name;
}
