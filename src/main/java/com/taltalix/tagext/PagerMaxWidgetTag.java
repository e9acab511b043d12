/*
 * Renders a numbered pager for a table whose paging figures are read from a bean. doStartTag first
 * loads those figures through initializeTableInfo. When there is more than one page, it writes a
 * div holding a previous link, links to pages within eight of the current one, the first and last
 * pages with ellipses when they fall outside that window, and a next link. Each link URL is the
 * configured paging URL or the current request URL, passed with the offset of the target page's
 * first row. The current page is derived from startIndex, which the helpers read as a zero-based
 * page number.
 */
package com.taltalix.tagext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class PagerMaxWidgetTag extends PagerWidgetTag 
{
    /**
     * These figures are filled from the bean by initializeTableInfo on every doStartTag and shared
     * by the helper methods below.
     */
    private int maxRowsPerPage;
    private int totalNumOfRows;
    private int totalNumOfPages;
    private int rowCount;
    private int startIndex;
    private int currentPage;
    private int maxNumOfPages = 100;
    private int currentNumOfPages;
    private int currentPageRange;
    private int maxCurrentPageIndex;
    private int minCurrentPageIndex;
    private int maxNumOfLinks;
    
    /**
     * Logs under the PagerWidgetTag category rather than this class.
     */
    private static Logger log = Logger.getLogger(PagerWidgetTag.class);
    
    protected JspWriter out = null;

    
    /**
     * Reads each figure as a property of the bean name in scope, converting it through toString
     * and Integer.parseInt. A missing bean or property, a null value or a non-numeric one all land
     * in the catch, which records a JspException with RequestUtils.saveException and throws it.
     */
    private void initializeTableInfo() throws JspException 
    {
        try
        {
            maxRowsPerPage = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "maxRowsPerPage",
                                           scope).toString());
            totalNumOfRows = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "totalNumOfRows",
                                           scope).toString());
            rowCount = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "rowCount",
                                           scope).toString());
            startIndex = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "startIndex",
                                           scope).toString());
            maxNumOfPages = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "maxNumOfPages",
                                           scope).toString());
            
            maxCurrentPageIndex = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "maxCurrentPageIndex",
                                           scope).toString());
            
            minCurrentPageIndex = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "minCurrentPageIndex",
                                           scope).toString());
           maxNumOfLinks = Integer.parseInt (RequestUtils.lookup
                                          (pageContext, name, "maxNumOfLinks",
                                           scope).toString());
        }
        catch (Exception e1)
        {
            JspException e = new JspException("Cannot get all table properties: " + e1);
            RequestUtils.saveException(pageContext, e);
            throw e;
        }
        
        // Set only after every property has parsed.
        currentPage = getCurrentPageNum();
    }

    @Override
    public int doStartTag() throws JspException 
    {
        initializeTableInfo();
        
        String pagerStyle = (String)RequestUtils.lookup
                                          (pageContext, name, "pagerStyle",
                                           scope); 

        // A blank or missing pagerStyle falls back to the class pagerStyle.
        if (pagerStyle != null && pagerStyle.trim().length()>0) 
        {
          pagerStyle = " class=\"" + pagerStyle + "\"";
        } 
        else 
        {
          // default style
          pagerStyle = " class=\"" + "pagerStyle" + "\"";
        }

        try 
        {
          // This local writer shadows the protected out field, which the method leaves untouched.
          JspWriter out = pageContext.getOut();
          // With a single page or no rows the last page number is at most 1 and nothing is
          // written, though SKIP_BODY is still returned.
          if (getLastPageNum() > 1) 
          {
            out.println("<!-- Display pager widget -->");
            out.println("<div width=\"100%\"" + pagerStyle + ">");
            // Get previous link
            out.print(getPrev() );
            
            // Get between numbered pages within the range
            minCurrentPageIndex = getMinimumPageIndex();
            // Together with the line above, this replaces the window bounds read from the bean
            // with a window of eight pages either side of the current page, clipped to 1 and the
            // last page.
            maxCurrentPageIndex = getMaximumPageIndex();
            
            // Worked case: 400 rows at 10 per page give 40 pages, and on page 15 the window is 7
            // to 23, so the output is 1, "...", 7 to 23, "...", 40. When the window starts at 2,
            // page 1 is written with no ellipsis.
            if (minCurrentPageIndex != 1)
            {
                out.print("  " +  getLinkForPage(1,false) +"\n");
                if(minCurrentPageIndex != 2)
                    out.println("...");
            }
            for (int i = minCurrentPageIndex; i <=  maxCurrentPageIndex; i++) 
            {
              out.print("  " +  getLinkForPage(i,false) +"\n");
            }
            // Get last numbered page link
            if (maxCurrentPageIndex <= getLastPageNum()-1) 
            {
                // When the window ends on the page before the last, no ellipsis is written; on
                // page 1 of 10 pages the window is 1 to 9 and only page 10 follows it.
                if(maxCurrentPageIndex != getLastPageNum()-1)
                    out.println("...");
                out.print("  " +  getLinkForPage(getLastPageNum(),false)+"\n");
            }
            // Get next link
            out.println("  " + getNext() );
            out.println("</div>");
          }
          // The tag body is never evaluated.
          return SKIP_BODY;
        } 
        catch (IOException ioe) 
        { // Handle I/O error
          throw new JspException("I/O Error: " + ioe.getMessage());
        }
    }
    
    private int getMinimumPageIndex()
    {
        int currentPage = getCurrentPageNum();
        return Math.max(1, currentPage - 8);
    }
    
    private int getMaximumPageIndex()
    {
        return Math.min(getCurrentPageNum() + 8, getLastPageNum());
    }
    
    /**
     * Treats startIndex as a zero-based page number, so startIndex 0 is page 1; getLinkForPage
     * compares against the same value.
     */
    private int getCurrentPageNum()
    {
        return startIndex + 1;
    }
    
    /**
     * Rounds the page count up, so 95 rows at 10 per page give 10 pages. A zero maxRowsPerPage
     * makes the double division infinite, which the cast turns into Integer.MAX_VALUE, or NaN when
     * there are also no rows, which becomes 0.
     */
    private int getLastPageNum()
    {
        return (int)Math.ceil((double)totalNumOfRows/maxRowsPerPage);
    }
    
    private boolean hasPrevious() 
    {
        return (getCurrentPageNum() > 1);
    }
    
    /**
     * Both sides are shifted by one, so this is true whenever the current page is not the last; on
     * page 10 of 10 it is false.
     */
    private boolean hasNext()
    {
        int currentPage = getCurrentPageNum()-1;
        int lastPage = getLastPageNum()-1;
        
        return (currentPage != lastPage);
    }

    
    // Get max. no. of pages in the table
    private int getMaximumPageNumber() 
    {
        // Same rounded-up page count as getLastPageNum.
        return (int)Math.ceil((double)totalNumOfRows/maxRowsPerPage);
    }
    
    // Get previous link
    private String getPrev() throws JspException 
    {
        if (!hasPrevious())
          return "";
        
        // The previous page is never the current one, so getLinkForPage returns an open anchor,
        // which this method fills with the image or text and closes.
        String prev = getLinkForPage(getCurrentPageNum()-1,true);

        if (prevImage != null && prevImage.trim().length()>0)
            prev = prev + "<img src=\"" + prevImage + "\" border=\"0\">";
        else
            prev = prev + prevText;
        
        prev = prev + "</a>";
        return prev;
    }
    
    // Get next link
    private String getNext() throws JspException 
    {
        if (!hasNext())
          return "";
        
        String next = getLinkForPage(getCurrentPageNum() + 1,true);
        if (nextImage != null && nextImage.trim().length()>0)
            next = next + "<img src=\"" + nextImage + "\" border=\"0\">";
        else
           next = next + nextText;
        
        next = next + "</a>";
        return next;
    }
    
    // Assemble link to a specific page
    private String getLinkForPage(int pageNum, boolean linkOnly) throws JspException 
    {
        String link = "";
        // The current page is written as a plain number with no link.
        if (pageNum == startIndex + 1) 
        {
          link = String.valueOf(pageNum);
        } 
        else 
        {
          link = "<a href=\"" + ResponseUtils.filter(getCurrentPageUrl(pageNum)) + "\">";
          
          // With linkOnly the anchor is left open for the caller to fill and close; otherwise the
          // page number becomes its text. The URL is escaped through ResponseUtils.filter before
          // it goes into the attribute.
          if (!linkOnly) 
          {
            link = link + pageNum + "</a>";
          }
        }
        return link;
    }
    
    private String getCurrentPageUrl(int pageNum) throws JspException 
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // Hold base link to the page
        StringBuffer url = null;
        
        if (pagingUrl != null && pagingUrl.length() > 0) 
        {
          url = new StringBuffer(pagingUrl);
        } 
        else 
        {
          // Without a configured pagingUrl, the base is the current request URL plus its query
          // string, if any.
          url = request.getRequestURL();
          if (request.getQueryString() != null) 
            url.append("?" + request.getQueryString());
        }
        
        // Remove existing offset parameter if any, and add the page's.
        String offsetValue = request.getParameter(offsetParam);
        // Hands the base URL, the offset parameter name, that parameter's value in the current
        // request and the new page's offset to the inherited replaceOffset.
        return replaceOffset(url, offsetParam, offsetValue, getOffsetForPage(pageNum));
    }
    private int getOffsetForPage(int pageNum) throws JspException 
    {
        // Zero-based first row of the page: page 3 at 10 rows per page gives offset 20.
        return maxRowsPerPage * (pageNum - 1);
    }
}
