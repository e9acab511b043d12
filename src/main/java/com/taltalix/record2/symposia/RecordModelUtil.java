/*
 * Rewrites text for display so that long URLs do not overflow. Text without "<a href" has each
 * bare http or https token wrapped in a link whose visible label is capped at 25 characters plus
 * "...". Otherwise only the label of the first anchor is shortened, and the rest of the text is
 * kept.
 */
package com.taltalix.record2.symposia;

public class RecordModelUtil {

	/**
	 * 
	 * @param s
	 * @return pos of url
	 */
	private static int isURL(String s) {		
		
		int pos = s.toLowerCase().indexOf("http://");
		if (pos == -1)				
			pos = s.toLowerCase().indexOf("https://");		
		return pos;
	}

	public static String truncateLongURL(String content) {
		if (content == null)
			return content;

		int href_pos = content.indexOf("<a href");
		if (href_pos == -1) {
			// no a href found
			String[] httplines = content.split(" ");
			StringBuffer newValue = new StringBuffer();
			for (int j = 0; j < httplines.length; j++) {
				String httpValue = httplines[j];
				int pos2 = isURL(httpValue);
				if (pos2 != -1) {
					String httpHeader = httpValue.substring(0, pos2);
					newValue.append(httpHeader);
					int pos3 = httpValue.toLowerCase().indexOf(" ", pos2);
					String httpString;
					if (pos3 != -1)
						httpString = httpValue.substring(pos2, pos3);
					else
						httpString = httpValue.substring(pos2);
					newValue.append("<a href=\"" + httpString + "\">");
					// The href keeps the full URL and only the label is cut. A 30-character URL
					// shows its first 25 characters followed by "...".
					if (httpString.length() > 25) {
						httpString = httpString.substring(0, 25) + "...";
					}
					newValue.append(httpString);
					newValue.append("</a>");
					if (pos3 != -1)
						newValue.append(httpValue.substring(pos3, httpValue.length()));
				} else {
					newValue.append(httpValue);
				}

				if (j < httplines.length - 1)
					newValue.append(" ");
			}

			return newValue.toString();
		}
	
			// Missing '>' or "</a>" after the first "<a href" returns the content unchanged.
			int con_pos = content.indexOf('>', href_pos);
			if (con_pos == -1)
				return content;
	
			String start_part = content.substring(0, con_pos + 1);
			int url_content_end_pos = content.indexOf("</a>", con_pos);
			if (url_content_end_pos == -1)
				return content;
	
			String end_part = content.substring(url_content_end_pos);
	
			String url_content = content.substring(con_pos + 1, url_content_end_pos);
			// The label is split at spaces and hyphens so each word can be checked against the
			// 25-character limit.
			String words[] = url_content.split("[ -]"); 
			StringBuffer final_url_content = new StringBuffer(start_part);
			boolean bCutoff = false;
			for (int i = 0; i < words.length; i++) {
	
				String word = words[i];
				if (word.length() > 25) {
					word = word.substring(0, 25) + "...";
					bCutoff = true;
				}
	
				final_url_content.append(word);
	
				// The first over-long word ends the label, and any words after it are dropped
				// before the closing part is appended.
				if (bCutoff)
					break;
	
				if (i != words.length - 1) {
					// The built text so far matches the start of the content one character for
					// one, so its length indexes the separator that followed this word in the
					// original. That separator is reproduced as '-' or a space.
					if (content.charAt(final_url_content.length()) == '-') {
						final_url_content.append("-");
					} else {
						final_url_content.append(" ");
					}
				}
			}
			final_url_content.append(end_part);
			return final_url_content.toString();

	}
}
