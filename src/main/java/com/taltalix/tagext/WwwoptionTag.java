package com.taltalix.tagext;

import com.taltalix.webapps.resources.SessionResource;
import com.taltalix.webapps.resources.WwwoptionProp;
import com.taltalix.webapps.resources.Wwwoptions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class WwwoptionTag extends TagSupport
{
	/**
	 * the name of page scripting variable to place the wwwoption
	 */
  String m_sName;
  
	/**
	 * the name of the scope to place the wwwoption
	 */
	String m_sScope;

	/**
	 * the name of the wwwoption to lookup and find
	 */
	String m_sOption;

	/**
	 * the default value to use if the wwwoption wasn't found
	 */
  String m_sValue;
	
	/**
	 * should the Wwwoptions be refreshed before looking up the wwwoption?
	 */
	boolean m_bRefresh;
	
	/**
	 * @param name the name of the page scripting variable to place the wwwoption 
	 */
	public void setName( String name )
	{
	  m_sName= name;
	}
	
	public String getName()
	{
	  return m_sName;
	}
	
	/**
	 * @param name the name of the wwwoption
	 */
	public void setOption( String name ) 
	{
	  m_sOption= name;
	}
	
	public String getOption()
	{
	  return m_sOption;
	}
	 
	/**
	 * @param value the default value to use if the wwwoption isn't found
	 */
	public void setValue( String value )
	{
	  m_sValue= value;
	}

	public String getValue()
	{
	  return m_sValue;
	}

	/**
	 * @param scope the name of the scope where the wwwoption is placed
	 */
	public void setScope( String scope )
	{
	  m_sScope= scope;
	}

	public String getScope()
	{
	  return m_sScope;
	}

	/**
	 * @param b the refresh flag 
	 */
	public void setRefresh( boolean b )
	{
	  m_bRefresh= b;
	}

	public boolean getRefresh()
	{
	  return m_bRefresh;
	}

	/**
	 * Process the start tag.
	 *
	 * @return SKIP_BODY
	 */
	public int doStartTag() throws JspException
	{
	  // With a name, the option is stored as a scripting variable and nothing is written; without
	  // one, the option is printed into the page.
	  if (m_sName != null)
		{
		  // Passing true means a failed lookup with no default simply skips the tag instead of
		  // failing the page.
		  WwwoptionProp wopt= getWwwoptionProp(true);
		  if (wopt == null)
			{
			  return SKIP_BODY;
			}

		  // Scope names are matched case-sensitively, and only "page", "request" and "session" are
		  // accepted; any other value, including "application", throws.
		  if (m_sScope != null)
			{
			  if (m_sScope.equals( "page" ))
				{
				  pageContext.setAttribute( m_sName, wopt, PageContext.PAGE_SCOPE);
				}
			  else if (m_sScope.equals( "request" ))
				{
				  pageContext.setAttribute( m_sName, wopt, PageContext.REQUEST_SCOPE);
				}
			  else if (m_sScope.equals( "session" ))
				{
				  pageContext.setAttribute( m_sName, wopt, PageContext.SESSION_SCOPE);
				}
			  else
				{
				  throw new JspException("Unkown scope " + m_sScope );
				}
			}
		  else
			{
			  pageContext.setAttribute( m_sName, wopt, PageContext.PAGE_SCOPE);
			}
	  }
	  else
		{
		  // Passing false means a failed lookup with no default throws, since there is nothing to
		  // print.
		  WwwoptionProp wopt= getWwwoptionProp(false);
		  try
			{
			  // The lookup can also return null without throwing, so this check is still needed
			  // after getWwwoptionProp.
			  if (wopt == null)
				{
				  throw new JspException("wwwoption was null: " + m_sOption );
				}
			  wopt.print(pageContext.getOut());
		  }
		  catch (IOException e)
			{
			  throw new JspException("wwwoption tag received an io exception", e);
			}
		}

	  return SKIP_BODY;
	}

	/**
	 * Release all allocated resources.
	 */
	public void release()
	{
	  m_sName= null;
	}

	/**
	 * Retrieve the wwwoption.
	 *
	 * @param allowNull should null be returned instead of throwing an exception if the wwwoption couldn't be retrieved
	 */
	private WwwoptionProp getWwwoptionProp( boolean allowNull ) throws JspException
	{
	  try
		{
			// The m_bRefresh flag decides whether the Wwwoptions are reloaded before this lookup.
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();      
			HttpSession session = pageContext.getSession();
			Wwwoptions w= SessionResource.getWwwoptions( request, m_bRefresh);
			WwwoptionProp wopt= w.getWwwoption(session, m_sOption);
			if (wopt == null && getValue() != null)
			{
			  return (new Wwwoptions.DefaultWwwoptionProp("", getValue()));
			}
			return (wopt);
	  }
	  catch (ServletException se)
		{
		  // A configured default takes precedence over both allowNull and the exception, and it is
		  // wrapped with an empty option name.
		  if (getValue() != null) 
			{
			  System.out.println("Unable to retrieve wwwoption " + m_sOption + ", because (" + se.getMessage() + " using default value of " + getValue());	
					return (new Wwwoptions.DefaultWwwoptionProp("", getValue()));
		  }
			else if (allowNull)
			{
			  return null;
			}
		  throw new JspException("Unable to retrieve wwwoption " + m_sOption + ", because (" + se.getMessage(), se);
		}
	}
}
