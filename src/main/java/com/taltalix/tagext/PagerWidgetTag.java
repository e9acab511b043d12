package com.taltalix.tagext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Renders numbered page links from the paging properties of bean `name`. It writes nothing when
 * all rows fit on one page.
 */
public class PagerWidgetTag extends BodyTagSupport {

	protected String name = null;
	
	public String getName() {
		return name;
	}
	
	public void setName( String name ) {
		this.name = name;
	}

	protected String offsetParam = "offset";
	
	public String getOffsetParam() {
		return offsetParam;
	}
	
	public void setOffsetParam( String offsetParam ) {
		this.offsetParam = offsetParam;
	}

	protected String tmpFileParam = "tmpFile";
	
	public String getTmpFileParam() {
		return tmpFileParam;
	}
	
	public void setTmpFileParam( String tmpFileParam ) {
		this.tmpFileParam = tmpFileParam;
	}
	
	protected String prevText = "Previous";
	
	public String getPrevText() {
		return prevText;
	}
	
	public void setPrevText( String prevText ) {
		this.prevText = prevText;
	}

	protected String nextText = "Next";
	
	public String getNextText() {
		return nextText;
	}
	
	public void setNextText( String nextText ) {
		this.nextText = nextText;
	}

	protected String prevImage = null;
	
	public String getPrevImage() {
		return prevImage;
	}
	
	public void setPrevImage( String prevImage ) {
		this.prevImage = prevImage;
	}

	protected String nextImage = null;
	
	public String getNextImage() {
		return nextImage;
	}
	
	public void setNextImage( String nextImage ) {
		this.nextImage = nextImage;
	}

	protected String scope = null;
	
	public String getScope() {
		return scope;
	}
	
	public void setScope( String scope ) {
		this.scope = scope;
	}

	//if set, this url is used for the paging links instead of the current request url.
	protected String pagingUrl = null;
	
	public String getPagingUrl() {
		return pagingUrl;
	}
	
	public void setPagingUrl( String sUrl ) {
		pagingUrl = sUrl;
	}
	
	private int maxRowsPerPage;
	private int totalNumOfRows;
	private int totalNumOfPages;
	private int rowCount;
	private int startIndex;
	private int currentPage;
	
	private static Logger log = Logger.getLogger( PagerWidgetTag.class );
	protected JspWriter out = null;

	/**
	 * Each property is read through toString() and then parsed, so numbers and numeric strings
	 * both work. A missing or non-numeric property becomes a JspException, which is also saved in
	 * the page context.
	 */
	private void initializeTableInfo() throws JspException {
		//Converting the property values to Primitive types so that they can be used to perform Math operations.
		try{
			maxRowsPerPage = Integer.parseInt(RequestUtils.lookup(pageContext, name, "maxRowsPerPage", scope).toString());
			totalNumOfRows = Integer.parseInt(RequestUtils.lookup(pageContext, name, "totalNumOfRows", scope).toString());
			rowCount = Integer.parseInt(RequestUtils.lookup(pageContext, name, "rowCount", scope).toString());
			startIndex = Integer.parseInt(RequestUtils.lookup(pageContext, name, "startIndex", scope).toString());
		}	
		catch(Exception e1){
			JspException e = new JspException( "Cannot get all table properties: " + e1 );
			RequestUtils.saveException( pageContext, e );
			throw e;
		}
		
		//calculate total number of pages.
		totalNumOfPages = (int)Math.ceil( (double)totalNumOfRows / (double)maxRowsPerPage );
		// A startIndex of 1 is treated as 0 so that it lands on page 1. Otherwise, with 10 rows
		// per page, ceil(1/10)+1 would give page 2.
		if( startIndex == 1 ){
			startIndex = 0; 
		}
		// startIndex is a zero-based row offset. With 45 rows and 10 per page there are ceil(4.5)
		// = 5 pages, and startIndex 20 gives ceil(2.0)+1 = page 3.
		currentPage = (int)Math.ceil( (double)startIndex / (double)maxRowsPerPage ) + 1; 
	}

	public int doStartTag() throws JspException {
	
		initializeTableInfo();
		
		// pagerStyle is cast to String, so a property of any other type throws. A null or blank
		// value falls back to the "pagerStyle" CSS class.
		String pagerStyle = (String)  RequestUtils.lookup(pageContext, name, "pagerStyle", scope);
		if( pagerStyle != null && pagerStyle.trim().length() > 0 ) {
			pagerStyle = " class=\"" + pagerStyle + "\"";
		} else {
			pagerStyle = " class=\"pagerStyle\"";
		}
		
		try {
			JspWriter out = pageContext.getOut();
			
			// For a single page or zero rows not even the surrounding div is written.
			if( totalNumOfPages > 1 ) {
				out.println( "<!-- Display pager widget -->"  );
				out.println( "<div width=\"100%\"" + pagerStyle + ">" );
				out.print(  getPrev() );
				// Every page gets an entry. The current page appears as a plain number, and the
				// others as links.
				for ( int i = 1; i <= totalNumOfPages; ++i ){
					out.print( "  " + getLinkForPage(i, false) + "\n" );
				}
				out.println( "  " + getNext() );
				out.println( "</div>" );
			}

		} catch( IOException ioe ) {
			throw new JspException("I/O Error: " + ioe.getMessage() );
		}
		return SKIP_BODY;
	}
	
	/**
	 * The result is an opening anchor, then the image or text, then the closing tag. The early
	 * return for page 1 guarantees the target page differs from the current one, so getLinkForPage
	 * returns an anchor.
	 */
	private String getPrev() throws JspException{

		//if it's the first page then there's no previous.
		if ( currentPage == 1 ){
			return "";
		}

		String prev = getLinkForPage(currentPage - 1, true);
		if( prevImage != null && prevImage.trim().length() > 0 ) {
			prev += "<img src=\"" + prevImage + "\" border=\"0\">";
		} else {
			prev += prevText;
		}
		prev += "</a>";
		return prev;
	}
	
	/**
	 * This mirrors getPrev. On the last page nothing is written.
	 */
	private String getNext() throws JspException{

		//if it's the last page then there's no next.
		if ( currentPage == totalNumOfPages ){
			return "";
		}

		String next = getLinkForPage(currentPage + 1, true);
		if( nextImage != null && nextImage.trim().length() > 0 ) {
			next += "<img src=\"" + nextImage + "\" border=\"0\">";
		} else {
			next += nextText;
		}
		next += "</a>";
		return next;
	}
	
	/**
	 * The current page always comes back as its bare number, even with linkOnly set. getPrev and
	 * getNext never request the current page. The URL is HTML-filtered, so "&" is written as
	 * "&amp;" inside href.
	 */
	private String getLinkForPage( int pageNum, boolean linkOnly ) throws JspException {

		//if linkOnly is set, only the opening <a href="..."> tag is returned.
		
		String link = "";
		
		if ( pageNum == currentPage ){ //no link!
			link = String.valueOf(pageNum);
		} else {
			link = "<a href=\"" + ResponseUtils.filter( getCurrentPageUrl(pageNum) ) + "\">";
			if ( ! linkOnly ){
				link += pageNum + "</a>";
			}
		}
		return link;
	}

	/**
	 * This gives a zero-based row offset: page 3 at 10 rows per page gives 20.
	 */
	private int getOffsetForPage( int pageNum ) throws JspException {

		return maxRowsPerPage * (pageNum - 1);

	}

	/**
	 * The base is pagingUrl as given when non-empty, otherwise the request URL plus its query
	 * string, with its offset put in place by replaceOffset.
	 */
	private String getCurrentPageUrl( int pageNum ) throws JspException {

		//get URL for current requested jsp page.
		StringBuffer url = null;
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		
		// if we are given a url, use that, otherwise use the url they used to get here.
		if( pagingUrl != null && pagingUrl.length() > 0 ){
			url = new StringBuffer( pagingUrl );
		} else {
			url = request.getRequestURL(); // non paramaterized version
			if( request.getQueryString() != null ) {
				url.append( "?" + request.getQueryString() );
			}
		}
		
		//get current offset param string, if there is one...
		 String offsetValue = request.getParameter( offsetParam );
		return replaceOffset( url, offsetParam, offsetValue, getOffsetForPage( pageNum ) );
	}

	/**
	 * Appends offsetParam=offset to url, first removing the current request's "&offset=value" pair
	 * (else its "?offset=value", with a following '&'), so repeated paging does not pile up offset
	 * parameters. Only the first match is removed.
	 */
	static String replaceOffset( StringBuffer url, String offsetParam, String offsetValue, int offset ) {
		//This url should not have a param for the offset in there, so lets remove it.
		String str = "&" + offsetParam + "=" + offsetValue;
		int index = url.indexOf( str );
		if( offsetValue != null && offsetValue.length() > 0 ) {
			if( index > -1 ) url.delete( index, index + str.length() );
			else if( ( index = url.indexOf( "?" + offsetParam + "=" + offsetValue ) ) > -1 ) {
				int end = index + str.length();
				url.delete( index + 1, ( end < url.length() && url.charAt( end ) == '&' ) ? end + 1 : end );
			}
		}
		url.append( ( url.indexOf( "?" ) < 0 ? "?" : url.charAt( url.length() - 1 ) == '?' ? "" : "&" ) + offsetParam + "=" + offset );
					
		return url.toString();
	}
	
	public int doEndTag() throws JspException {

		return EVAL_PAGE;
	}
	
	/**
	 * Resets the attributes to their defaults and clears the computed paging state before the
	 * container reuses or discards this instance.
	 */
	@Override
	public void release(){
		name = null;
		offsetParam = "offset";
		prevText = "Previous";
		nextText = "Next";
		prevImage = null;
		nextImage = null;
		scope = null;
		log = null;
		out = null;
		maxRowsPerPage = 0;
		totalNumOfRows = 0;
		totalNumOfPages = 0;
		rowCount = 0;
		startIndex = 0;
		currentPage = 0;
		super.release();
	}
	
}
