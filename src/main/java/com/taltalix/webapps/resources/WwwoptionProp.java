/*
 * Contract for a named option that writes itself to JSP output.
 */
package com.taltalix.webapps.resources;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public interface WwwoptionProp {

	public void print(JspWriter writer) throws IOException;

	public java.lang.String getName();

}
