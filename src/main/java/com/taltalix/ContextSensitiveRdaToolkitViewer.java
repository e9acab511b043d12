package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Contains the logic necessary to invoke a web browser and direct it
 * to the RDA Toolkit page corresponding to the field/subfield
 * specified by the supplied MARC pointer parameter.
 */
public class ContextSensitiveRdaToolkitViewer {

	/** Base URL for the RDA Toolkit. */
	private final String RDA_TOOLKIT_URL = "https://access.rdatoolkit.org/";
	
	/**
	 * Activates RDA Toolkit in a external web browser to the page for this
	 * MARC pointer.  A default web page is displayed if the pointer
	 * is null.
	 * 
	 * @param pointer - used to lookup URL to display a page specific to
	 *                  this bibliographic record and field/subfield.
	 */
	public void activate(MarcPointer pointer) {
		try {
			// In the web skin with AjaxSwing running, the page opens in a new browser tab.
			// Otherwise the desktop browser is used.
			if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
				AjaxSwingManager.openInNewTab(buildUrlFor(pointer).toURL().toString());
			} else {
				Desktop.getDesktop().browse(buildUrlFor(pointer));
			}
		} catch (Exception e) {
	    	System.out.println("Failed to open RDA Toolkit: " + e);
	    	e.printStackTrace(System.out);
		}
	}

	/**
	 * Generates the URL corresponding for this MARC pointer.
	 * @param pointer
	 * @return URL that is specific to a particular field/subfield
	 * @throws Exception
	 */
	private URI buildUrlFor(MarcPointer pointer) throws Exception {
		StringBuilder urlBuf = new StringBuilder(RDA_TOOLKIT_URL);
		// A null pointer yields just the base URL.
		if (pointer != null) {
			urlBuf.append("?encode=marc");
			String recordType = pointer.getRecordType();
			urlBuf.append('&').append("rec").append('=')
				  .append(convertRecordType(recordType));
			String tag = pointer.getTag();
		
			// Tags are left-padded with zeros to three characters, so "5" becomes "005" and "45"
			// becomes "045".
			if (tag.length() == 1) {
				tag = "00" + tag;
				urlBuf.append('&').append("tag").append('=')
				  .append(URLEncoder.encode(tag));
			} else if (tag.length() == 2) {
				tag = "0" + tag;
				urlBuf.append('&').append("tag").append('=')
				  .append(URLEncoder.encode(tag));		
			} else {
				urlBuf.append('&').append("tag").append('=')
				  .append(URLEncoder.encode(tag));
			}
			
			// Format, type, level, indicators and subfield are sent only for "b" records.
			if ("b".equals(recordType)) {
				String flavor = pointer.getFlavor();
				urlBuf.append('&').append("format").append('=').append(flavor);
				urlBuf.append('&').append("type").append('=')
				  .append(URLEncoder.encode(String.valueOf(pointer.getBibType())));
				urlBuf.append('&').append("blvl").append('=')
				  .append(URLEncoder.encode(String.valueOf(pointer.getBibLevel())));
				
				// Tags starting with "00" get no indicators and no subfield.
				if (!tag.startsWith("00")) {
					// The indpos/ind pair is appended twice, first for indicator 1 and then for
					// indicator 2, so both names repeat in the query.
					urlBuf.append('&').append("indpos").append('=').append("1st")
					      .append('&').append("ind").append('=')
					      .append(URLEncoder.encode(String.valueOf(pointer.getIndicator1())));
					urlBuf.append('&').append("indpos").append('=').append("2nd")
					      .append('&').append("ind").append('=')
					      .append(URLEncoder.encode(String.valueOf(pointer.getIndicator2())));
	
					// A zero subfield means none and is left out of the URL.
					if (pointer.getSubfield() != 0x00) {
						urlBuf.append('&').append("subfld").append('=')
						      .append(URLEncoder.encode(String.valueOf(pointer.getSubfield())));				
					}				
				}
			}
		}
		return new URI(urlBuf.toString());
	}
	
	/**
	 * Translates the our record types into the ones expected by
	 * the RDA Toolkit
	 * @param type
	 * @return
	 */
	private String convertRecordType(String type) {
		// Null, and any type other than "b" or "a", maps to an empty rec value.
		String s = "";
		if (type != null) {
			if ("b".equals(type)) {
				s = "Bib";
			} else if ("a".equals(type)) {
				s = "Auth";
			} else {
				s = "";
			}
		}
		return s;
	}

}
