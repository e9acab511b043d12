/*
 * Holds the export settings for a list (delimiters, text qualifier, field length, line separator,
 * output file, a record-type/field spec string and extra front-end info) and moves them to and
 * from the server's key/value form. createValueMap flattens an instance into a string map, and
 * populateBoolListExpWithServerResponse reads such a map back into an existing instance. The two
 * agree on the "paid_info", "listerspec" and indexed "ls_rectype"/"ls_field" keys.
 * convertBoolListExpToServer writes the same settings into a milproto.Request instead. Each static
 * method builds a throwaway ListExportPanel only to reach the server keys and defaults of its
 * inner setting classes.
 */
package com.taltalix.bool;

import com.google.common.collect.Maps;
import com.taltalix.FieldSpecList;
import com.taltalix.milproto;

import java.io.File;
import java.util.Map;

/*
* store info for setting custom options for boollistexp
*
* @see boollistexpinfo
*
*/
public class boollistexp
{
	private ListExportPanel.FieldDelimiter m_fieldDelimiter;
	private ListExportPanel.TextQualifier m_textQualifier;
	private ListExportPanel.RepeatDelimiter m_repeatDelimiter;
	/**
	 * Stays 0 until set, and both outbound methods send it as its decimal string, so an unset
	 * length goes out as "0".
	 */
	private int m_fieldLength;

	private String m_lineSeparator;
	/**
	 * Only filled from a server response; neither createValueMap nor convertBoolListExpToServer
	 * sends it.
	 */
	private File m_outputFile;

	private String m_fieldSpecListValue; // format rectype,field:rectype,field

	private String m_sPaidInfo; // additional field info from front end

	/**
	 * Copies every setting except the output file, which the copy leaves null; the delimiter
	 * objects are shared by reference, so the copy and the source hold the same instances.
	 */
	public static boollistexp newInstance(boollistexp list)
	{
		boollistexp copy = new boollistexp();
		copy.m_fieldDelimiter = list.getFieldDelimiter();
		copy.m_textQualifier = list.getTextQualifier();
		copy.m_repeatDelimiter = list.getRepeatDelimiter();
		copy.m_fieldLength = list.getFieldLength();

		copy.m_lineSeparator = list.getLineSeparator();
		copy.m_outputFile = null; // output file is not copied

		copy.m_sPaidInfo = list.getPaidInfo();

		copy.m_fieldSpecListValue = list.getFieldSpecListValue();
		return copy;
	}

	/**
	 * @return Returns the fieldDelimiter.
	 */
	public ListExportPanel.FieldDelimiter getFieldDelimiter()
	{
		return m_fieldDelimiter;
	}

	/**
	 * @param delimiter
	 *            The fieldDelimiter to set.
	 */
	public void setFieldDelimiter(ListExportPanel.FieldDelimiter delimiter)
	{
		m_fieldDelimiter = delimiter;
	}

	/**
	 * @return Returns the textQualifier.
	 */
	public ListExportPanel.TextQualifier getTextQualifier()
	{
		return m_textQualifier;
	}

	/**
	 * @param delimiter
	 *            The textQualifier to set.
	 */
	public void setTextQualifier(ListExportPanel.TextQualifier delimiter)
	{
		m_textQualifier = delimiter;
	}

	/**
	 * @return Returns the repeatDelimiter.
	 */
	public ListExportPanel.RepeatDelimiter getRepeatDelimiter()
	{
		return m_repeatDelimiter;
	}

	/**
	 * @param delimiter
	 *            The repeatDelimiter to set.
	 */
	public void setRepeatDelimiter(ListExportPanel.RepeatDelimiter delimiter)
	{
		m_repeatDelimiter = delimiter;
	}

	/**
	 * @return Returns the fieldLength.
	 */
	public int getFieldLength()
	{
		return m_fieldLength;
	}

	/**
	 * @param length
	 *            The fieldLength to set.
	 */
	public void setFieldLength(int length)
	{
		m_fieldLength = length;
	}

	/**
	 * @return Returns the lineSeparator.
	 */
	public String getLineSeparator()
	{
		return m_lineSeparator;
	}

	/**
	 * @param separator
	 *            The lineSeparator to set.
	 */
	public void setLineSeparator(String separator)
	{
		m_lineSeparator = separator;
	}

	/**
	 * set singular List outputFile
	 *
	 * @param file
	 */
	public void setOutputFile(File file)
	{
		m_outputFile = file;
	}

	/**
	 * get singular List outputFile
	 */
	public File getOutputFile()
	{
		return m_outputFile;

	}

	public String getFieldSpecListValue()
	{
		return m_fieldSpecListValue;
	}

	public void setFieldSpecListValue(String specValue)
	{
		m_fieldSpecListValue = specValue;
	}

	/**
	 * Additional info sent from front end
	 */
	public String getPaidInfo()
	{
		return m_sPaidInfo;
	}

	/**
	 * Additional info sent from front end
	 *
	 * @param paidInfo
	 */
	public void setPaidInfo(String paidInfo)
	{
		m_sPaidInfo = paidInfo;
	}

	/**
	 * Unlike newInstance, this keeps the output file; every field is assigned by reference, so the
	 * clone and the source point at the same delimiter objects and File.
	 */
	public Object clone()
	{
		boollistexp clonelist = new boollistexp();
		// copy Concrete object
		clonelist.m_fieldDelimiter = getFieldDelimiter();
		clonelist.m_textQualifier = getTextQualifier();
		clonelist.m_repeatDelimiter = getRepeatDelimiter();
		clonelist.m_fieldLength = getFieldLength();
		clonelist.m_lineSeparator = getLineSeparator();
		clonelist.m_outputFile = getOutputFile();
		clonelist.m_sPaidInfo = getPaidInfo();
		clonelist.m_fieldSpecListValue = getFieldSpecListValue();

		return clonelist;
	}

	/************************************************************************************
	 * GUI <-> Server parsers and extractors These are to be used only during the transfer of a Request, either heading
	 * to or coming from the Server *************************************************************************************
	 */

	public static Map<Object, String> createValueMap(boollistexp list)
	{
		// A null list gives null, not an empty map.
		if (list == null)
			return null;
		Map<Object, String> map = Maps.newHashMap();

		ListExportPanel temp = new ListExportPanel(new boollistexpinfo());

		// A missing line separator is replaced by the LineSeparator default, so the map always
		// carries this key.
		map.put(temp.new LineSeparator().getServerKey(), list.getLineSeparator() != null ? list
				.getLineSeparator() : temp.new LineSeparator().getDefault());

		map.put(temp.new FieldLength().getServerKey(), Integer.toString(list.getFieldLength()));

		// A delimiter counts as unset when either the wrapper or its value is null; then the
		// default goes through the static Delimiter.parseString instead of the wrapper's own
		// parseString, and the same rule holds for the two settings below.
		map.put(temp.new FieldDelimiter().getServerKey(), list.getFieldDelimiter() != null && list.getFieldDelimiter().getValue() != null ? temp.new FieldDelimiter().parseString(list.getFieldDelimiter()) : ListExportPanel.Delimiter.parseString(temp.new FieldDelimiter().getDefault()));

		map.put(temp.new TextQualifier().getServerKey(), list.getTextQualifier() != null && list.getTextQualifier().getValue() != null ? temp.new TextQualifier().parseString(list.getTextQualifier()) : ListExportPanel.Delimiter.parseString(temp.new TextQualifier().getDefault()));

		map.put(temp.new RepeatDelimiter().getServerKey(), list.getRepeatDelimiter() != null && list.getRepeatDelimiter().getValue() != null ? temp.new RepeatDelimiter().parseString(list.getRepeatDelimiter()) : ListExportPanel.Delimiter.parseString(temp.new RepeatDelimiter().getDefault()));


			// additional info from front end
			if (list.getPaidInfo() != null)
				map.put("paid_info",list.getPaidInfo());

			// The "listerspec" entry, with an empty value, marks that pairs follow;
			// populateBoolListExpWithServerResponse reads pairs only when it finds this key.
			if (list.getFieldSpecListValue() != null) {
				map.put("listerspec", "");
				String fieldSpecValue = list.getFieldSpecListValue();
				if (fieldSpecValue != null && !fieldSpecValue.equals("") ) {
					// Segments split on ':' and each segment on ','; for "bib,title:item,barcode"
					// the map gets ls_rectype0=bib, ls_field0=title, ls_rectype1=item,
					// ls_field1=barcode.
					String[] values = fieldSpecValue.split(":");
					for(int i=0; i<values.length; i++) {
						// The index i follows the segment's position, so an empty segment is
						// skipped but still uses up its number.
						if (values[i] != null && !values[i].equals("")) {
							String[] pairedValues;
							pairedValues = values[i].split(",");
							map.put("ls_rectype" + String.valueOf(i), pairedValues[0]);
							map.put("ls_field" + String.valueOf(i), pairedValues[1]);
						}
					}
				}
			}
		return map;
	}

	/**
	 * parse response from Server and save results to specified boollistexp
	 *
	 * @param response
	 * @param list
	 */
	public static boollistexp populateBoolListExpWithServerResponse(Map<Object, String> response, boollistexp list)
	{
		// get defaults from Server
		// parse server returns, which will be the new Request values
		if (response == null || list == null)
			return null;

		ListExportPanel temp = new ListExportPanel(new boollistexpinfo());

		// Each lookup turns the server key into a String, so a hit needs the response keyed by
		// equal strings; a missing key leaves that setting of list unchanged.
		String outputFileSetting = response.get(temp.new OutputFileSetting().getServerKey().toString());
		if (outputFileSetting != null)
			list.setOutputFile(new File(outputFileSetting));

		String lineSeparator = response.get(temp.new LineSeparator().getServerKey().toString());
		if (lineSeparator != null)
			list.setLineSeparator(lineSeparator);

		String fieldLength = response.get(temp.new FieldLength().getServerKey().toString());
		// Integer.parseInt throws NumberFormatException on a non-numeric value, and this method
		// does not catch it.
		if (fieldLength != null)
			list.setFieldLength(Integer.parseInt(fieldLength));

		String fieldDelimiter = response.get(temp.new FieldDelimiter().getServerKey().toString());
		if (fieldDelimiter != null && !fieldDelimiter.equals("") && fieldDelimiter.length() > 0)
		{
			ListExportPanel.FieldDelimiter fd = temp.new FieldDelimiter();
			// Three cases: a numeric string such as "9" becomes Delimiter(9); a letter other than
			// 'C', or the character 14, such as "x", becomes Delimiter('x'); anything else, such
			// as ";" or a string starting with 'C', goes to Delimiter.parseServer.
			if (isNumber(fieldDelimiter))
			{
				fd.setValue(new ListExportPanel.Delimiter(Integer.parseInt(fieldDelimiter)));
				list.setFieldDelimiter(fd);
			}
			else if ((isCharacter(fieldDelimiter) && fieldDelimiter.charAt(0) != 'C') || fieldDelimiter.charAt(0) == 14)
			{
				fd.setValue(new ListExportPanel.Delimiter(fieldDelimiter.charAt(0)));
				list.setFieldDelimiter(fd);
			}
			else
			{
				fd.setValue(ListExportPanel.Delimiter.parseServer(fieldDelimiter));
				list.setFieldDelimiter(fd);
			}
		}

		String textQualifier = response.get(temp.new TextQualifier().getServerKey().toString());
		if (textQualifier != null && !textQualifier.equals("") && textQualifier.length() > 0)
		{
			ListExportPanel.TextQualifier tq = temp.new TextQualifier();
			// A numeric string becomes Delimiter(int); for any other string both remaining
			// branches build a Delimiter from its first character, so "\"" gives Delimiter('"').
			if (isNumber(textQualifier))
			{
				tq.setValue(new ListExportPanel.Delimiter(Integer.parseInt(textQualifier)));
				list.setTextQualifier(tq);
			}
			else if (!isCharacter(textQualifier) && textQualifier.charAt(0) != 14)
			{
				tq.setValue(new ListExportPanel.Delimiter(textQualifier.charAt(0)));
				list.setTextQualifier(tq);
			}
			else
			{
				tq.setValue(new ListExportPanel.Delimiter(textQualifier.charAt(0)));
				list.setTextQualifier(tq);
			}
		}

		String repeatDelimiter = response.get(temp.new RepeatDelimiter().getServerKey().toString());
		if (repeatDelimiter != null && !repeatDelimiter.equals("") && repeatDelimiter.length() > 0)
		{
			ListExportPanel.RepeatDelimiter rd = temp.new RepeatDelimiter();
			// Handled like the text qualifier: a number code, otherwise the first character.
			if (isNumber(repeatDelimiter))
			{
				rd.setValue(new ListExportPanel.Delimiter(Integer.parseInt(repeatDelimiter)));
				list.setRepeatDelimiter(rd);
			}
			else if (!isCharacter(repeatDelimiter) && repeatDelimiter.charAt(0) != 14)
			{
				rd.setValue(new ListExportPanel.Delimiter(repeatDelimiter.charAt(0)));
				list.setRepeatDelimiter(rd);
			}
			else
			{
				rd.setValue(new ListExportPanel.Delimiter(repeatDelimiter.charAt(0)));
				list.setRepeatDelimiter(rd);
			}
		}

		String paidInfo = response.get("paid_info");
		if (paidInfo != null)
			list.setPaidInfo(paidInfo);

		// Rebuilds the "rectype,field:rectype,field" string from ls_rectype0/ls_field0 upward,
		// stopping at the first index where either key is missing; with no pairs found the
		// existing spec is kept.
		String fldSpec = response.get("listerspec");
		if(fldSpec != null){
			StringBuffer buf = new StringBuffer();
			for(int i=0; response.containsKey("ls_rectype"+i) && response.containsKey("ls_field"+i); i++) {
				if (i>0) buf.append(":");
				buf.append(response.get("ls_rectype"+String.valueOf(i)));
				buf.append(",");
				buf.append(response.get("ls_field"+String.valueOf(i)));
			}
			if (buf.length() > 0)
				list.setFieldSpecListValue(buf.toString());
		}

		// Returns the same instance it was given, updated in place.
		return list;
	}

	/**
	 * check if incoming server string is a number
	 *
	 * @param s
	 */
	public static boolean isNumber(String s)
	{
		// Accepts whatever Integer.parseInt accepts, including a leading sign such as "-1"; null,
		// empty or out-of-int-range strings give false.
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (Exception e)
		{}
		return false;
	}

	/**
	 * check if incoming server string starts with a letter
	 *
	 * @param s
	 */
	public static boolean isCharacter(String s)
	{
		try
		{
			// A null or empty string throws inside the try and so gives false.
			return Character.isLetter(s.charAt(0));
		}
		catch (Exception e)
		{}
		return false;
	}

	/**
	 * load a Request with the values included in boollistexp
	 *
	 * @param req
	 * @param list
	 */
	public static milproto.Request convertBoolListExpToServer(milproto.Request req, boollistexp list)
	{
		// Either argument null prints the message and returns null without touching req.
		if (req == null || list == null)
		{
			System.err.println("converting listexp: list is null");
			return null;
		}
		ListExportPanel temp = new ListExportPanel(new boollistexpinfo());

		// Unlike createValueMap, unset values here are sent as empty strings rather than defaults.
		req.put(temp.new LineSeparator().getServerKey(), list.getLineSeparator() != null ? list.getLineSeparator() : "");

		req.put(temp.new FieldLength().getServerKey(), Integer.toString(list.getFieldLength()));

		// The field delimiter is written with its value's toServer form, while the qualifier and
		// repeat delimiter below use the wrapper's parseString.
		req.put(temp.new FieldDelimiter().getServerKey(), list.getFieldDelimiter() != null && list.getFieldDelimiter().getValue() != null ? list.getFieldDelimiter().getValue().toServer() : "");

		req.put(temp.new TextQualifier().getServerKey(), list.getTextQualifier() != null && list.getTextQualifier().getValue() != null ? temp.new TextQualifier().parseString(list.getTextQualifier()) : "");

		req.put(temp.new RepeatDelimiter().getServerKey(), list.getRepeatDelimiter() != null && list.getRepeatDelimiter().getValue() != null ? temp.new RepeatDelimiter().parseString(list.getRepeatDelimiter()) : "");

		// Only a non-empty spec is sent; the marker key goes in first, then FieldSpecList writes
		// the parsed spec into req.
		if (list.getFieldSpecListValue() != null && !list.getFieldSpecListValue().equals(""))
		{
			req.put("listerspec", "");
			FieldSpecList fldSpec = new FieldSpecList(list.getFieldSpecListValue());
			fldSpec.store(req);
		}

		if (list.getPaidInfo() != null && !list.getPaidInfo().equals(""))
		{
			// The request uses the key "paid_fld_info", not the "paid_info" key of the map
			// methods, and only for non-empty info.
			req.put("paid_fld_info", list.getPaidInfo());
		}

		return req;
	}
}
