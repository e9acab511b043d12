/*
 * Writes a fixed, inline-styled "Powered by" credit link, opening in a new window, when the tag
 * closes.
 */
package com.taltalix.tagext;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.BaseHandlerTag;

public class PoweredByTag extends BaseHandlerTag {

	public PoweredByTag() {
		super();
	}

	public int doEndTag() throws JspException {
		try {
			pageContext.getOut().println( "<span style=\"font-family : Verdana, Geneva, Arial, Helvetica, sans-serif;visibility: visible; font-size: 70%; font-style: italic;text-align: center; display: block;\">Powered by <a href=\"http://www.vendor.example\" target=\"_blank\">Sample Systems Ltd.</a></span>" );
		} catch ( IOException ioe ) {
			// A failed write is only printed, not rethrown, so the page still renders.
			ioe.printStackTrace();
		}
		return EVAL_PAGE;
	}

}
