/*
 * Selector key that carries a link record type and, in its full form, a table name, a record-id
 * column, a value column and a pattern that values are tested against.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LinkCountSelectorKey extends SelectorKey
  {
	private RecordType m_linkType;
	private String m_sTable = null;
	private String m_sColumn = null;
	private String m_sMatchString = null;
	private Pattern m_matchRegex = null;

	private String m_sRecordIdColumn;

	private static Logger logger = Logger.getLogger(LinkCountSelectorKey.class);

	public LinkCountSelectorKey(RecordType type, String sCode, RecordType linkType, String sTable, String sRecordIdColumn, String sColumn, String sMatchString)
	  {
		 super(type, sCode);

		 m_linkType = linkType;
		 m_sTable = sTable;
		 m_sRecordIdColumn = sRecordIdColumn;
		 m_sColumn = sColumn;
		 m_sMatchString = sMatchString;

		 if (m_sMatchString != null)
		 {
		   // An invalid pattern throws PatternSyntaxException from the constructor, while a null
		   // match string leaves no pattern.
		   m_matchRegex= Pattern.compile(m_sMatchString);
		 }
	  }

	public LinkCountSelectorKey(RecordType type, String sCode, RecordType linkType)
	  {
		 // This form leaves the table, the columns and the pattern null, so matches returns true
		 // for any value.
		 super(type, sCode);
		 m_linkType = linkType;
	  }

	public RecordType getLinkType()
	  {
		 return m_linkType;
	  }

	public String getTableName()
	  {
		 return m_sTable;
	  }

	public String getRecordIdColumn()
	  {
		 return m_sRecordIdColumn;
	  }

	public String getColumnName()
	  {
		 return m_sColumn;
	  }

	/**
	 * This looks to see whether the field matches the regular expression provided.
	 * Without a regular expression every field matches.
	 */
	public boolean matches(String fieldData)
	{
	 if (m_matchRegex != null)
	 {
		// The whole value must fit the pattern: 12.* accepts 123, but 2 rejects 123. fieldData
		// must be non-null here, and each test logs at info level.
		boolean matches = m_matchRegex.matcher(fieldData).matches();
	  logger.info(m_sMatchString+" matches ? " + fieldData + " : " + matches);
	  return matches;
	 }
	 return true;
	}

  }
