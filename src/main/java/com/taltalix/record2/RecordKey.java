package com.taltalix.record2;

import org.apache.log4j.Logger;

/**
 * Class representing the unique identity of a record.
 */
public class RecordKey
	implements Comparable<RecordKey>, RecordToken
{
	private RecordType m_oRecordType;
	private int m_nRecordNumber;
	private String m_sCampusCode;

	static final Logger logger = Logger.getLogger(RecordKey.class);
	
	/**
	 * Constructor
	 * @param hash - non virtual record hash
	 * @throws RuntimeException - if hash is virtual
	 */
	public RecordKey(final long hash)
	{
		// Hashes carry no campus, so keys built from them are never virtual.
		if (isVirtualHash(hash))
			throw new RuntimeException("Unable to create virtual Recordkey from hash, use RecordHashDao");

		m_nRecordNumber = hashToRecordNumber(hash);
		m_oRecordType = hashToRecordType(hash);
		m_sCampusCode = "";
	}
	
	public RecordKey(final String recordId)
	{
		m_oRecordType = RecordType.getByCode(recordId.charAt(0));
		m_oRecordType = RecordType.convertForJava(m_oRecordType);

		final int nCampus = recordId.indexOf("@");

		// An "@" at index 0 is not taken as a campus separator. The campus text after it is
		// trimmed.
		if (nCampus > 0)
		{
			m_sCampusCode = recordId.substring(nCampus+1).trim();
			m_nRecordNumber = Integer.parseInt(recordId.substring(1,nCampus));
		}
		else
		{
			m_sCampusCode = "";
			m_nRecordNumber = Integer.parseInt(recordId.substring(1));
		}
	}

	public RecordKey(final RecordId recordId)
	{
		m_oRecordType = recordId.getRecordType();
		m_oRecordType = RecordType.convertForJava(m_oRecordType);
		m_nRecordNumber = recordId.getRecordNumber();
		// Copied as-is; RecordId never holds a null campus code.
		m_sCampusCode = recordId.getCampusCode();
	}

	public RecordKey(final RecordType oRecordType, final int nRecordNumber, final String sCampusCode)
	{
		m_oRecordType = oRecordType;
		m_oRecordType = RecordType.convertForJava(m_oRecordType);
		m_nRecordNumber = nRecordNumber;
		m_sCampusCode = (sCampusCode == null ? "" : sCampusCode.trim()); //null implies non-campus-ness
	}

	public RecordKey(final RecordToken token)
	{
		this(token.getRecordType(), token.getRecordNumber(), token.getCampusCode());
	}

	public static RecordKey parse(final String recordId)
	{
		final RecordType oRecordType = RecordType.getByCode(recordId.charAt(0));
		String sCampusCode = "";
		int nRecordNumber = 0;

		final int nCampus = recordId.indexOf('@');
		if (nCampus > 0)
		{
			sCampusCode = recordId.substring(nCampus+1);
			nRecordNumber = Integer.parseInt(recordId.substring(1,nCampus));
		}
		else
			nRecordNumber = Integer.parseInt(recordId.substring(1));

		// The three-argument constructor converts the type and trims the campus.
		return new RecordKey(oRecordType, nRecordNumber, sCampusCode);
	}

	/**
	 * @return a record id that has the same identity
	 */
	public RecordId asId()
	{
		return new RecordId(m_oRecordType, m_nRecordNumber, m_sCampusCode);
	}

	/**
	 * Convenience method.
	 */
	public static RecordKey fromToken(final RecordToken token)
	{
		// An existing RecordKey is returned as the same instance, not a copy.
		return
			token instanceof RecordKey
				? (RecordKey) token
				: new RecordKey(token);
	}

	public RecordType getRecordType()
	{
		return m_oRecordType;
	}

	public int getRecordNumber()
	{
		return m_nRecordNumber;
	}

	// Returns empty string if campus code was empty or null in the constructor
	public String getCampusCode()
	{
		return m_sCampusCode;
	}

	public String toString()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getRecordType());
		buf.append(getRecordNumber());

		if (!getCampusCode().equals(""))
		{
			buf.append("@");
			buf.append(getCampusCode());
		}
		
		return buf.toString();
	}

	public String toStringNoCampus()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getRecordType());
		buf.append(getRecordNumber());

		return buf.toString();
	}

	public String toPublicString()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getRecordType());
		buf.append(getRecordNumber());
		buf.append(getCheckDigit());
		
		if (!getCampusCode().equals(""))
		{
			buf.append("@");
			buf.append(getCampusCode());
		}
		
		return buf.toString();
	}

	public boolean equals(final Object obj)
	{
		return RecordId.equals(obj, this);
	}
	
	public int hashCode()
	{
		return RecordId.hashCode(this);
	} 
	  
	public boolean sameAs(final Object keyId)
	{
		if (keyId instanceof RecordId)
		{
			final RecordId id = (RecordId) keyId;
			// Against a RecordId, this compares display strings: type, number and "@campus" when
			// present.
			return id.toDisplayString().equals(toString());
		}
		else
			return equals(keyId);
	}

	public boolean isVirtual()
	{
		return !m_sCampusCode.equals("");
	}
	
	/**
	 * Same weighting as RecordId.getCheckDigit. Example: 100 gives 1*4 = 4, so '4'.
	 */
	public char getCheckDigit()
	{
	    String recnum = String.valueOf(getRecordNumber());
	    
		int len = recnum.length();
		int j = 0;
		
	    for (int i=0; i < len; i++) 
	    { 
	    	j += (recnum.charAt(i) - '0') * (len + 1 - i);
	    }	 
		
	    j %= 11;
	    
	    // A remainder of 10 is written as lower case 'x'
	    
	    return (j < 10 ? (char) (j + '0') : 'x');
	}

	/**
	 * Builds a hash out of recordType and recordNumber
	 * @return The hash
	 * @throws RuntimeException - if key is virtual.
	 */
	public long getRecordHash()
	{
		if (isVirtual())
			throw new RuntimeException("Unable to create hash for virtual Record, use RecordHashDao");
		
		// The type code goes in bits 32–47 and the number in bits 0–31. Example: code 98, number
		// 1000 gives 98<<32 + 1000 = 420906796008.
		return getRecordNumber()
			+ (((long)getRecordType().getCode()) << 32);		
	}

	/**
	 * Comparison based on the string forms of the keys
	 */
	public int compareTo(final RecordKey o)
	{
		// Numbers compare as text, so for the same type 10 sorts before 9.
		return this.toString().compareTo(o.toString());
	}
	
	/**
	 * Any bit from 48 to 63 set marks the hash as virtual.
	 */
	public static boolean isVirtualHash(final long hash)
	{
		//anything above the lower 48 bits marks a virtual hash
		return (int) ((hash & ~0xffffffffffffL) >> 48) != 0;
	}
	
	/**
	 * Example: 420906796008 masked to the low 32 bits gives back 1000.
	 */
	public static int hashToRecordNumber(final long hash)
	{
		//key number is in the first 32 bits
		return (int) (hash & 0xffffffffL);
	}
	
	/**
	 * Bits 32–47 hold the type code. Example: 420906796008 gives 98.
	 */
	public static RecordType hashToRecordType(final long hash)
	{
		//record type is in the next 16 bit
		return RecordType.getByCode((char) (int) ((hash & 0xffff00000000L) >> 32));
	}
}
