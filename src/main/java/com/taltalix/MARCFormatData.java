package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.CharacterRange;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the parsed marcfmt data for one record type and MARC type: fields keyed by tag, plus group
 * descriptions taken from "#@" lines.
 */
public class MARCFormatData implements Resource
{
	/**
	 * Used only while parsing: subfield and indicator lines attach to the field most recently
	 * opened by a tag line. Being transient, it is left out of serialized copies.
	 */
	private transient MARCFormatDataField m_currentField;

	/**
	 * Keys are Integer tags, so the TreeMap yields fields in ascending tag order.
	 */
	private Map m_hFields = new TreeMap();
	private Hashtable m_hGroupDesc = new Hashtable();

	private static RecordType m_Rectype;
	private static char m_MarcType;

	private static MARCFormatData m_Instance = null;
	private MARCFormatData( RecordType rectype, char cMARCType )
	{
		List list = milstdprotocol.getMARCFmt( rectype, cMARCType );

		if ( list != null )
			parseFile(list, rectype, cMARCType);
	}

	/**
	 * Only one instance is kept. Asking for another record type or MARC type replaces it, so
	 * alternating between two types reloads each time.
	 */
	public static MARCFormatData getInstance( RecordType rectype, char cMARCType )
	{
		if (m_Instance == null)
			m_Instance = (MARCFormatData) ResourceManager.getInstance().load(new MARCFormatDataProxy( rectype, cMARCType ));
		else if (!m_Rectype.equals(rectype) || m_MarcType != cMARCType)
			m_Instance = (MARCFormatData) ResourceManager.getInstance().load(new MARCFormatDataProxy( rectype, cMARCType ));

		m_Rectype = rectype;
		m_MarcType = cMARCType;
		return m_Instance;
	}

	public int getCount()
	{
		return m_hFields.size();
	}

	public Map getMARCFields()
	{
		return m_hFields;
	}

	/**
	 * A tag with no "#@" line falls back to the tag itself.
	 */
	public String getGroupDesc( String tag )
	{
		String s = (String)m_hGroupDesc.get(tag);
		if ( s == null )
			s = tag;
		return s;
	}

	public MARCFormatDataField getMARCFormatDataField( int nMARCTag )
	{
		return (MARCFormatDataField)m_hFields.get(new Integer(nMARCTag));
	}

	/**
	 * A blank MARC type adds no prefix. Otherwise the char is prepended: 'x' with identifier "b"
	 * gives "xb".
	 */
	public static String getExtension( RecordType rectype , char cMARCType )
	{
		if ( cMARCType != ' ' )
			return cMARCType+rectype.getIdentifier();
		else return rectype.getIdentifier();
	}

	private void parseLine( String sLine )
	{
		if ( sLine.length() == 0 ) return;
		if ( sLine.charAt(0) == '#' )	// is a comment
		{
			// For "#@245 Title" the key is "245" and the stored description is "245 Title". A "#@"
			// line with no space throws here, and parseFile reports it.
			if ( sLine.length() > 1 && sLine.charAt(1) == '@' )	// a group description
			{
				sLine = sLine.substring(2);
				int x = sLine.indexOf(' ');
				m_hGroupDesc.put(sLine.substring(0,x),sLine);
			}
			return;
		}
		if ( sLine.charAt(0) == '|' && m_currentField != null )	// a list of subfields
			m_currentField.addSubfieldLine(sLine);

		if ( sLine.charAt(0) == 'I' && m_currentField != null )	// an indicator line
			m_currentField.addIndicatorLine(sLine);

		// The tag is the first three chars. A shorter line is reported by parseFile, and a
		// non-numeric or zero tag is ignored. A repeated tag replaces the earlier field.
		if( Character.isDigit( sLine.charAt(0) ) )	/* new field */
		{
			int nTag = 0;
			try{
				nTag = Integer.parseInt(sLine.substring(0,3));
			}catch (NumberFormatException e) {}
			if (nTag > 0)
			{
				// The description is the whole line, tag included.
				m_currentField = new MARCFormatDataField( nTag,sLine );
				m_hFields.put( new Integer(nTag),m_currentField );
			}
			else	// lines that follow an ignored tag go to a field that is not kept
				m_currentField = new MARCFormatDataField( nTag,sLine );
		}
	}

	/**
	 * A line that throws StringIndexOutOfBoundsException is printed with its 1-based line number
	 * and skipped, and parsing goes on. Other exceptions are not caught.
	 */
	private void parseFile( List file ,RecordType rectype ,char cMARCType )
	{
		int cnt = file.size();
		for ( int i=0;i<cnt;i++ )
		{
			String sLine = (String)file.get(i);
			try
			{
				this.parseLine( sLine );
			}
			catch( StringIndexOutOfBoundsException e )
			{
				StringBuffer buf = new StringBuffer();
				buf.append("Invalid MARCFormat line (marcfmt.").append(getExtension(rectype,cMARCType)).append(":").append((i+1)).append("):").append(sLine);
				System.out.println(buf.toString());
			}
		}
	}

    /**
     * @see com.taltalix.resources.Resource#allowsCaching()
     */
    public boolean allowsCaching()
    {
		return true;
    }
	private static class MARCFormatDataProxy extends Proxy
	{
		private RecordType im_rectype;
		private char im_cMARCType;

		public MARCFormatDataProxy(RecordType rectype, char cMARCType )
		{
			im_rectype = rectype;
			im_cMARCType = cMARCType;
		}

		public String getLogicalName()
		{
			return "marcfmt."+MARCFormatData.getExtension(im_rectype,im_cMARCType);
		}

		public String getLocalName()
		{
			// The "marcfmtData" prefix keeps this cached copy apart from the "marcfmt" one
			// MARCFormatFile stores for the same extension.
			return "marcfmtData."+MARCFormatData.getExtension(im_rectype,im_cMARCType)+".ser";
		}

		/**
		 * Builds a new instance from the marcfmt data.
		 */
		public Resource download()
		{
			System.out.println("DOWNLOADING marcfmt file");
			return new MARCFormatData(im_rectype,im_cMARCType);
		}
	}

	/**
	 *	This object represents a MARC field
	 */
	public static class MARCFormatDataField implements java.io.Serializable
	{

		/**
		 * Each list keeps one CharRangeDesc per marcfmt line, so per-line descriptions survive. A
		 * list stays null until a matching line is seen.
		 */
		private List m_lIndicator1;			// ranges for the first indicator
		private List m_lIndicator2;			// ranges for the second indicator
		private List m_lSubfields;		// ranges for the subfields

		private int m_nMARCTag;		// MARC tag number
		private String m_sDesc;		// description of the field

		public MARCFormatDataField( int nMARCTag, String sDesc )
		{
			m_nMARCTag = nMARCTag;
			m_sDesc = sDesc;
		}

		/**
		 * returns the MARC tag number
		 * @return MARC tag number
		 */
		public int getMARCTag()
		{
			return m_nMARCTag;
		}

		/**
		 * returns the description of the field
		 * @return description;
		 */
		public String getMARCDesc()
		{
			return m_sDesc;
		}

		/**
		 * returns the subfields as a list of CharRangeDesc.
		 * @return list
		 */
		public List getSubfields()
		{
			return m_lSubfields;
		}

		/**
		 * returns indicator 1 as a list of CharRangeDesc.
		 * @return list
		 */
		public List getIndicator1()
		{
			return m_lIndicator1;
		}

		/**
		 * returns indicator 2 as a list of CharRangeDesc.
		 * @return list
		 */
		public List getIndicator2()
		{
			return m_lIndicator2;
		}

		/**
		 * adds data for subfields
		 * @param sLine line from the marcfmt file
		 */
		public void addSubfieldLine( String sLine )
		{
			if ( m_lSubfields == null )
				m_lSubfields = new Vector();

			String desc = sLine;
			StringTokenizer st = new StringTokenizer(sLine," ");
			// Only the first space-separated token, minus its leading '|', gives the valid codes.
			// The whole line is kept as the description.
			String sValid = st.nextToken().substring(1);
			sValid = convertToRange(sValid);
			CharacterRange range = new CharacterRange(sValid);

			m_lSubfields.add( new CharRangeDesc(range,desc) );
		}

		/**
		 * adds data for indicators
		 * @param sLine line from the marcfmt file
		 */
		public void addIndicatorLine( String sLine )
		{
			if ( sLine.charAt(0) != 'I' )
				return;
			String desc = sLine;
			// The indicator number is the second char and the codes start at the fourth. Numbers
			// other than 1 or 2 are ignored.
			char cIndicator = sLine.charAt(1);
			String sValid = convertToRange( sLine.substring(3) );
			CharacterRange range = new CharacterRange(sValid);


			if ( cIndicator == '1' )
			{
				if ( m_lIndicator1 == null )
					m_lIndicator1 = new Vector();
				m_lIndicator1.add( new CharRangeDesc(range,desc) );
			}
			else if ( cIndicator == '2' )
			{
				if ( m_lIndicator2 == null )
					m_lIndicator2 = new Vector();
				m_lIndicator2.add( new CharRangeDesc(range,desc) );
			}
		}

		/**
		 * After cutting at the first remaining space, each run of two or more identifier chars
		 * becomes one space, so only single-char codes and punctuation remain. For example,
		 * "a,bc,d" becomes "a, ,d".
		 */
		private String convertToRange( String sValue )
		{
			// removes the space after each comma (e.g. "a, b" becomes "a,b")
			for ( int i=0;i<sValue.length();i++ )
				if ( sValue.charAt(i)==',' && sValue.charAt(i+1)==' ') {
					sValue = sValue.substring(0,i+1)+sValue.substring(i+2);
				}
			if ( sValue.indexOf(' ') > -1 )
				sValue = sValue.substring(0,sValue.indexOf(' '));
			for ( int i=0;i<sValue.length()-1;i++ )
			{
				if ( Character.isJavaIdentifierPart( sValue.charAt(i) ) )
				{
					i++;
					if ( Character.isJavaIdentifierPart( sValue.charAt(i) ) )
					{
						int j = i;
						while ( j < sValue.length() && Character.isJavaIdentifierPart( sValue.charAt(j) ) )
							j++;
						// The run begins at i-1, the char matched before i was advanced.
						sValue = sValue.substring(0,i-1)+" "+sValue.substring(j);
					}
				}
			}
			return sValue;
		}
	}

	public static class CharRangeDesc implements java.io.Serializable
	{
		private CharacterRange m_Range;
		private String m_Desc;

		public CharRangeDesc(CharacterRange range,String desc)
		{
		   m_Range = range;
		   m_Desc = desc;
		}

		public CharacterRange getCharRange()
		{
		   return m_Range;
		}

		public String getDesc()
		{
		   return m_Desc;
		}
	}
}
