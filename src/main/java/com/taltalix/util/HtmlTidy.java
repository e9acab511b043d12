/*
 * Runs HTML through JTidy to produce clean XHTML, either as a full document whose body content is
 * then cut out, or as a fragment wrapped in a temporary element that is stripped again afterwards.
 * Both methods work on in-memory byte streams.
 */
package com.taltalix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.commons.io.IOUtils;
import org.w3c.tidy.Tidy;

public class HtmlTidy {
	
	public final static String OPEN_TAG = "<tidytemp>";
	public final static String CLOSE_TAG = "</tidytemp>";

	/**
	 * Tidies up a formated html string.  Returns cleaned html.
	 * @param formattedHtml  String of formatted html
	 * @return String of clean html.
	 */
	public static String tidyDocument(String formattedHtml) {
		if ((formattedHtml == null)||(formattedHtml.length()<1)) {
			return "";
		}
		// getBytes and toString use the platform default charset, so input and output pass through
		// the same encoding.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(formattedHtml.getBytes());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		Tidy tidy = new Tidy();
		tidy.setXmlOut(true);
		tidy.setDocType("strict");
		tidy.setMakeClean(true);
		tidy.setQuiet(true);
		tidy.setIndentContent(true);
		tidy.setSmartIndent(true);
		tidy.setIndentAttributes(true);
		tidy.setWord2000(false);
		// Output is written even when Tidy reports errors, so the body extraction below usually
		// has text to work on.
		tidy.setForceOutput(true);
		tidy.parse(byteArrayInputStream, byteArrayOutputStream);

		IOUtils.closeQuietly(byteArrayInputStream);
		IOUtils.closeQuietly(byteArrayOutputStream);

		String tidiedHtml = byteArrayOutputStream.toString();
		if ((tidiedHtml != null)&&(tidiedHtml.length()>0)&&tidiedHtml.contains("<body>")) {
			// Skips past the six characters of the body tag; when no body tag appears, the whole
			// Tidy output is returned unchanged.
			int tidiedHtmlStartIndex = tidiedHtml.indexOf("<body>") + 6;
			tidiedHtml = tidiedHtml.substring(tidiedHtmlStartIndex, tidiedHtml.length());
			// Turns backslash-escaped quotes into plain quotes.
			tidiedHtml = tidiedHtml.replace("\\\"", "\"");
			tidiedHtml = tidiedHtml.replaceFirst("</body>", "");
			tidiedHtml = tidiedHtml.replaceFirst("</html>", "");
		}

		return tidiedHtml;
	}
	
	/**
	 * Tidies up a formated html string.  Returns cleaned html.
	 * 
	 * This method just tidies the string without wrapping it in an HTML document.
	 * 
	 * @param formattedHtml  String of formatted html
	 * @return String of clean html.
	 */
	public static String tidyString(String formattedHtml) {
		if ((formattedHtml == null)||(formattedHtml.length()<1)) {
			return formattedHtml;
		}
		// The temporary wrapper gives Tidy a single root element even when the fragment has
		// several top-level nodes or bare text.
		StringBuffer buf = new StringBuffer(OPEN_TAG);
		buf.append(formattedHtml);
		buf.append(CLOSE_TAG);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf.toString().getBytes());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		Tidy tidy = new Tidy();
		// XML tag mode lets the unknown wrapper element pass through, and no doctype is requested
		// for the fragment.
		tidy.setXmlTags(true);
		tidy.setXmlOut(true);
		tidy.setDocType("omit");
		tidy.setMakeClean(true);
		tidy.setQuiet(true);
		tidy.setIndentContent(false);
		tidy.setSmartIndent(false);
		tidy.setIndentAttributes(false);
		tidy.setWord2000(false);
		tidy.setBreakBeforeBR(false);
		tidy.parse(byteArrayInputStream, byteArrayOutputStream);

		String tidiedHtml = byteArrayOutputStream.toString();
		if ((tidiedHtml != null)&&(tidiedHtml.length()>0)) {
			// Assumes the output begins exactly with OPEN_TAG; everything from the last CLOSE_TAG
			// onward is dropped.
			tidiedHtml = tidiedHtml.substring(OPEN_TAG.length());
			tidiedHtml = tidiedHtml.substring(0, tidiedHtml.lastIndexOf(CLOSE_TAG));
		}
		
		return tidiedHtml;
	}
}
