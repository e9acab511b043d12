/*
 * Supplies parsed MARC format definitions, one per record type and MARC type, built from the lines
 * that milstdprotocol.getMARCFmt returns. getInstance first asks MARCFormatManager for a copy
 * cached under the extension; otherwise it loads one through ResourceManager with a proxy whose
 * download() runs the constructor, then stores it back. Parsing walks the lines in order: a line
 * starting with a digit opens a field, and the subfield and indicator lines after it fill that
 * field's character ranges.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.CharacterRange;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MARCFormatFile implements Resource
{
	/**
	 * Holds parse state only: the field that later '|' and 'I' lines attach to. Being transient,
	 * it is not serialized with the cached copy.
	 */
	private transient MARCFormatField m_currentField;

	/**
	 * Keyed by the Integer tag; a repeated tag replaces the earlier field.
	 */
	private Map m_hFields = new HashMap();

	private static Map m_hFiles = new HashMap();

	private MARCFormatFile( RecordType rectype, char cMARCType )
	{
		List list = milstdprotocol.getMARCFmt( rectype, cMARCType );

		if ( list != null )
			parseFile(list, rectype, cMARCType);
	}

	public static MARCFormatFile getInstance( RecordType rectype, char cMARCType )
	{
		MARCFormatFile data = MARCFormatManager.getFile( getExtension(rectype,cMARCType) );
		if ( data == null )
		{
			data = (MARCFormatFile)ResourceManager.getInstance().load(new MARCFormatFileProxy( rectype, cMARCType ));
			MARCFormatManager.putFile( getExtension(rectype,cMARCType),data );
			// An empty result is still cached and returned, so the message is logged only once per
			// extension.
			if ( data.getMARCFields().size() == 0 )
			{
				iiilog.sysprint("Invalid or missing MARC format file for "+rectype.toString()+"("+cMARCType+")");
			}
		}
		return data;
	}

	public Map getMARCFields()
	{
		return m_hFields;
	}

	public MARCFormatField getMARCFormatField( int nMARCTag )
	{
		return (MARCFormatField)m_hFields.get(new Integer(nMARCTag));
	}

	public static String getExtension( RecordType rectype , char cMARCType )
	{
		// A zero or space type char adds no prefix; otherwise type char 'x' and identifier "y"
		// give "xy".
		if ( cMARCType > 0
		  && cMARCType != ' ' )
		{
			return cMARCType+rectype.getIdentifier();
		}
		return rectype.getIdentifier();
	}

	private void parseLine( String sLine )
	{
		if ( sLine.length() == 0 ) return;
		if ( sLine.charAt(0) == '#' )	// is a comment
			return;

		if ( sLine.charAt(0) == '|' && m_currentField != null )	// a list of subfields
			m_currentField.addSubfieldLine(sLine);

		if ( sLine.charAt(0) == 'I' && m_currentField != null )	// an indicator line
			m_currentField.addIndicatorLine(sLine);

		if( Character.isDigit( sLine.charAt(0) ) )	// new field
		{
			int nTag = 0;
			try{
				// The first three characters are the tag, so "245Title" gives tag 245 and
				// description "Title".
				nTag = Integer.parseInt(sLine.substring(0,3));
			}catch (NumberFormatException e) {
				m_currentField = null;
				// Rethrown as StringIndexOutOfBoundsException so parseFile reports this line like
				// any too-short line.
				throw new StringIndexOutOfBoundsException(e.getMessage());
			}
			if (nTag > 0)
			{
				m_currentField = new MARCFormatField( nTag,sLine.substring(3) );
				m_hFields.put( new Integer(nTag),m_currentField );
			}
			else	// lines that follow an ignored tag go to no field
				m_currentField = null;
		}
	}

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
				// The 1-based line number and the logical name "marcfmt.<extension>" locate the
				// bad line.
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
    
	private static class MARCFormatFileProxy extends Proxy
	{
		private RecordType im_rectype;
		private char im_cMARCType;

		public MARCFormatFileProxy(RecordType rectype, char cMARCType )
		{
			im_rectype = rectype;
			im_cMARCType = cMARCType;
		}

		public String getLogicalName()
		{
			return "marcfmt."+MARCFormatFile.getExtension(im_rectype,im_cMARCType);
		}

		public String getLocalName()
		{
			// Same logical name with ".ser" added, naming the locally stored copy.
			return "marcfmt."+MARCFormatFile.getExtension(im_rectype,im_cMARCType)+".ser";
		}

		/**
		 * Builds a new instance from the marcfmt data.
		 */
		public Resource download()
		{
			System.out.println("DOWNLOADING marcfmt file");
			return new MARCFormatFile(im_rectype,im_cMARCType);
		}
	}

	public static class MARCFormatField implements java.io.Serializable
	{
		private CharacterRange m_rIndicator1;				// range for the first indicator
		private CharacterRange m_rIndicator2;				// range for the second indicator
		/**
		 * One range merges every subfield line of the field.
		 */
		private CharacterRange m_rSubfields;		// range for all the subfields

		private int m_nMARCTag;		// MARC tag number
		private String m_sDesc;		// description of the field

		public MARCFormatField( int nMARCTag, String sDesc )
		{
			m_nMARCTag = nMARCTag;
			m_sDesc = sDesc;
		}

		/**
		 * returns indicator 1 as a char range
		 * @return CharacterRange representing indicator 1
		 */
		public CharacterRange getIndicator1Range()
		{
			return m_rIndicator1;
		}

		/**
		 * returns indicator 2 as a char range
		 * @return CharacterRange representing indicator 2
		 */
		public CharacterRange getIndicator2Range()
		{
			return m_rIndicator2;
		}

		/**
		 * returns subfields as a char range
		 * @return CharacterRange representing subfields
		 */
		public CharacterRange getSubfieldRange()
		{
			return m_rSubfields;
		}

		/**
		 * adds data for subfields
		 * @param sLine line from the marcfmt file
		 */
		public void addSubfieldLine( String sLine )
		{
			StringTokenizer st = new StringTokenizer(sLine," ");
			// The first space-delimited token minus its leading '|', so "|a-z Codes" gives "a-z".
			String sValid = st.nextToken().substring(1);
			sValid = convertToRange(sValid);
			// The first line creates the range; later lines are merged into it with add.
			if ( m_rSubfields == null )
				m_rSubfields = new CharacterRange(sValid);
			else m_rSubfields.add(sValid);
		}

		/**
		 * adds data for indicators
		 * @param sLine line from the marcfmt file
		 */
		public void addIndicatorLine( String sLine )
		{
			if ( sLine.charAt(0) != 'I' )
				return;
			char cIndicator = sLine.charAt(1);
			// Skips the "I" and digit plus one separator, so "I1 0-9 Level" passes "0-9 Level" and
			// converts to "0-9".
			String sValid = convertToRange( sLine.substring(3) );


			// Indicator digits other than 1 or 2 are ignored.
			if ( cIndicator == '1' )
			{
				if ( m_rIndicator1 == null )
					m_rIndicator1 = new CharacterRange(sValid);
				else m_rIndicator1.add(sValid);
			}
			else if ( cIndicator == '2' )
			{
				if ( m_rIndicator2 == null )
					m_rIndicator2 = new CharacterRange(sValid);
				else m_rIndicator2.add(sValid);
			}
		}

		private String convertToRange( String sValue )
		{
			// removes the space after each comma (e.g. "a, b" becomes "a,b")
			for ( int i=0;i<sValue.length();i++ )
				if ( sValue.charAt(i)==',' && sValue.charAt(i+1)==' ') {
					sValue = sValue.substring(0,i+1)+sValue.substring(i+2);
				}
			// Keeps only the text up to the first remaining space, dropping any description.
			if ( sValue.indexOf(' ') > -1 )
				sValue = sValue.substring(0,sValue.indexOf(' '));
			// Replaces each run of two or more identifier characters with one space; after an
			// identifier character the next one is skipped, so "0-9,ab" becomes "0-9, " while
			// "0-9" stays whole.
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
						sValue = sValue.substring(0,i-1)+" "+sValue.substring(j);
					}
				}
			}
			return sValue;
		}
	}
}
