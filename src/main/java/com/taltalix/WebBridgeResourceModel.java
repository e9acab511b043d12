/*
 * Supplies web resources for a record or a user search: a book jacket icon, a brief link, a list
 * page and a review link. Brief data is fetched once per record, cached, and dropped by
 * recordChanged; the list URL is built locally using a scope line fetched once for all instances.
 */
package com.taltalix;

import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Document;

public class WebBridgeResourceModel extends ResourceModel {
	private static final String ICON_NAME = "icon";
	private static final String URL_NAME = "url";
	/**
	 * Static, so it is shared by all instances; once set, including to the 0 fallback, the server
	 * is never asked again.
	 */
	private static Integer m_scopemenuLine=null;
	private Map m_briefResponse;

	/**
	 * A null reply, an empty line, or non-numeric text such as "abc" all leave the value at 0.
	 */
	private static int getScopemenuLine() {
		if (m_scopemenuLine == null) {
			milproto.Request req = new milproto.Request("wb_get_scopemenu_line");
			Map response = milstdprotocol.sendRequest(req);
			if (response != null) {
				String sLine = (String)response.get("line");
				if (sLine != null && sLine.length() > 0) {
					try {
						m_scopemenuLine = new Integer(sLine);
					}
					catch (NumberFormatException nfe) {}
				}
			}
			if (m_scopemenuLine == null) {   //On error, default to 0
				m_scopemenuLine = new Integer(0);
			}
		}
		return m_scopemenuLine.intValue();
	}

	/**
	 * Never returns null: a missing record or a null server reply gives a map with status "error".
	 */
	private Map getBriefResponse() {
		if (m_briefResponse == null) {
			BibRecord brec = getRecord();
			if (brec != null) {
				// Stored records are looked up on the server by number; otherwise the icon and URL
				// come from the record's own document properties.
				if (RecordUtils.recordExists(brec)) {
					milproto.Request req = new milproto.Request("wb_get_brief_resources");
					req.put("recnum", brec.getRecordID().toString());
					m_briefResponse = milstdprotocol.sendRequest(req);
				}
				else {
					m_briefResponse = new HashMap();
					Document doc = brec.getDocument();
					Object prop;
					if ((prop = doc.getProperty("wb_icon")) != null)
						m_briefResponse.put(ICON_NAME, prop.toString());
					if ((prop = doc.getProperty("wb_url")) != null)
						m_briefResponse.put(URL_NAME, prop.toString());
					m_briefResponse.put("status", "ok");
				}
			}
			if (m_briefResponse == null) {
				m_briefResponse = new HashMap();
				m_briefResponse.put("status", "error");
			}
		}
		return m_briefResponse;
	}

	/**
	 * Clearing the cache makes the next getter rebuild the brief data for the new record.
	 */
	protected void recordChanged(BibRecord brec) {
		super.recordChanged(brec);
		m_briefResponse = null;
	}

	public boolean allowsMultipleResources() {
		return true;
	}

	public Icon getBookJacketIcon() {
		Icon icon = null;
		Map response = getBriefResponse();
		String sURL = (String)response.get(ICON_NAME);
		if (sURL != null) {
			try {
				icon = new ImageIcon(new URL(iiiutils.text2html(sURL)));
				// An image 1 pixel or less in either dimension, for example 1x1, counts as no
				// jacket and yields null.
				if (icon.getIconWidth()  <= 1 || icon.getIconHeight() <= 1)
					icon = null;
			}
			catch (MalformedURLException mue) {icon = null;}
		}
		return icon;
	}

	/**
	 * Same icon entry as getBookJacketIcon, returned as a URL without loading or size-checking the
	 * image.
	 */
	public URL getBookJacketURL() {
		String sURL = (String)getBriefResponse().get(ICON_NAME);
		try {
			return sURL != null ? new URL(iiiutils.text2html(sURL)) : null;
		}
		catch (MalformedURLException mue) {return null;}
	}

	public URL getBriefResource() {
		URL url = null;
		Map response = getBriefResponse();
		String sURL = (String)response.get(URL_NAME);
		if (sURL != null) {
			try {
				url = new URL(iiiutils.text2html(sURL));
			}
			catch (MalformedURLException mue) {url = null;}
		}
		return url;
	}

	public URL getListResource() {
		URL url = null;
		if (getRecord() != null || getUserSearch() != null) {
			AppContext appContext = AppContext.getAppContext();
			StringBuffer buf = new StringBuffer();
			buf.append("http://");
			buf.append(appContext.getServerIP());
			buf.append(':');
			buf.append(PublicView.getPreferredPort());
			buf.append("/resserv?sid=");
			buf.append(appContext.getProgramName());
			buf.append("&pid=millstaff");
			buf.append("&acctunit=");
			buf.append(appContext.getAcctunit());
			buf.append("&scope=");
			buf.append(getScopemenuLine());
			if (getRecord() != null) {
				buf.append("&recid=");
				buf.append(getRecord().getRecordID());
			}
			else {
				String userSearch = null;
				try {
					// "cats and dogs" becomes "cats+and+dogs"; if UTF-8 is unsupported, the raw
					// text is appended instead.
					userSearch = URLEncoder.encode(getUserSearch(), "UTF-8");
				}
				catch (UnsupportedEncodingException uee) {
					System.err.println("Unable to URLEncode user search.");
					userSearch = getUserSearch();
				}
				buf.append("&usersearch=");
				buf.append(userSearch);
			}
			try {url = new URL(buf.toString());}
			catch (MalformedURLException mue) {url = null;}
		}
		return url;
	}

	/**
	 * Queries the server on every call, with no caching; a null reply or missing url entry yields
	 * null.
	 */
	public URL getReviewResource() {
		URL url = null;
		if (getRecord() != null || getUserSearch() != null) {
			milproto.Request req = new milproto.Request("wb_get_review_resource");
			if (getRecord() != null)
				req.put("recnum", getRecord().getRecordID().toString());
			else
				req.put("usersearch", getUserSearch());
			Map response = milstdprotocol.sendRequest(req);
			String sURL = response != null ? (String)response.get(URL_NAME) : null;
			if (sURL != null) {
				try {
					url = new URL(iiiutils.text2html(sURL));
				}
				catch (MalformedURLException mue) {url = null;}
			}
		}
		return url;
	}

}
