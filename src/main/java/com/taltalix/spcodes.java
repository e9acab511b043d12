package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class spcodes
{
  // tokenizing by a delimiter unlikely to be used in the file itself
  private static final String DELIMITER = "\u0002"; //Ctrl-B

  private static Map m_Cache = new Hashtable(5);

  private String m_sMARCType;

  private List m_Entries;
  private Map m_EntryMap;

  private final LockObject m_Lock = new LockObject();

  private static class LockObject // for synchronization
  {
    public boolean initted = false;
  }

  private spcodes(String sMARCType)
  {
    super();

    m_sMARCType = sMARCType;

    initialize();
  }

  /**
   *  Gets the instance for the empty MARC type.
   *
   *@return                                The instance for the empty marc type
   */
  public static synchronized spcodes getInstance()
  {
    return getInstance("");
  }

	/**
	 *  Gets the instance for a given MARC type, creating it if not yet present.
	 *  A null MARC type is treated as empty.
	 *
	 *@param  sMARCType                      type of marc used as the key
	 *@return                                The instance with the given marc type
	 */
	public static synchronized spcodes getInstance(String sMARCType)
	{
		if (sMARCType == null)
		  sMARCType = "";

		spcodes instance = (spcodes)m_Cache.get(sMARCType);

		if (instance == null)
		{
			instance = new spcodes(sMARCType);
			m_Cache.put(sMARCType, instance);
		}

		return (instance);
	}

	// loads the codes on an auxiliary thread
	private void initialize()
	{
	  synchronized (m_Lock)
	  {
		if (m_Lock.initted) // in between check if already initted
		  return; // and exit if so
	  }

	  new iiithread("load-spcodes" )
	  {
		@Override
		  public void run()
		  {
		    synchronized (m_Lock)
		    {
		      if (!m_Lock.initted) // while in sync block, check if already initted
		      {
		        loadSpcodes(); // load the codes
		        m_Lock.initted = true; // set flag for anybody else attempting this load
		        m_Lock.notifyAll(); // notify any dependant waiters
		      }
		    }
		  }
	  }.start();
	}

	// ensures data members in other threads have been initted
	// that called loader doesn't call this is paramount
	private void checkInit()
	{
	  synchronized (m_Lock)
	  {
		if (!m_Lock.initted) // in between check if already initted
		{
		  try // and sleep if not
		  {
			m_Lock.wait();
		  } catch (Exception ex)
		  {}
		}
	  }
	}

  private void loadSpcodes()
  {
    if (m_Entries != null)
      return;  // load once only

  	List lines = milstdprotocol.getSpcodesFile(m_sMARCType);
	m_Entries = new Vector(lines.size());
	m_EntryMap = new Hashtable(7);
	for (int i=0, index = 0, cnt=lines.size(); i < cnt; i++)
	{
	  String line = (String)lines.get(i);
	  if (line.length() > 0
		  && line.charAt(0) != '#'
		  && line.charAt(0) != '&')
	  {
		Entry entry = new Entry(line, ++index);

		m_Entries.add(entry);

		Map rectypeMap = (Map)m_EntryMap.get(entry.im_sRectype);
		if (rectypeMap == null)
		{
		  rectypeMap = new Hashtable();
		  m_EntryMap.put(entry.im_sRectype, rectypeMap);
		}

		List mtagList = (List)rectypeMap.get(entry.im_sMARCTag);
		if (mtagList == null)
		{
		  mtagList = new Vector();
		  rectypeMap.put(entry.im_sMARCTag, mtagList);
		}

		mtagList.add(entry);
	  }
	}
  }

  public static PopModel getModel(spfld.Entry spfldEntry)
  {
	  spcodes spCodes = getInstance(spfldEntry.getMARCType());

	  Entry entry = spCodes.getEntry(spfldEntry);

	  PopModel popModel = (entry != null) ? entry.im_Model : null;
    return (popModel != null) ? popModel : DefaultPopModel.EMPTY_MODEL;
  }

  public Entry getEntry(spfld.Entry spfldEntry)
  {
    checkInit(); // make sure data is waiting

    int index = spfldEntry.getCodePtr();
	if (index == 0)
	  return null;

	--index;

    if (index < 0 || index >= m_Entries.size())
    {
	  System.err.println("spcodes: no information at line " + index);
	  return null;
    }

    Entry entry = (Entry)m_Entries.get(index);
    if (entry.im_Model == null && entry.im_sDescription.startsWith("see"))
    {
      // this entry is a reference to another entry in this spcodes file
      Entry referredEntry = getReferredEntry(entry.im_sRectype,
											 entry.im_sDescription);
      if (referredEntry != null)
	entry.im_Model = referredEntry.im_Model;
    }

	return entry;
  }

  private Entry getReferredEntry(String rectype, String ref)
  {
	StringTokenizer tokenizer = new StringTokenizer(ref);

	// should have 4+ fields: see <mtag> <fmt> <start>[-<end>] where
	// [-<end>] is optional
	if (tokenizer.countTokens() < 4)
	{
	  System.err.println("invalid reference: '" + ref + "'");
	  return null;
	}

	// skip the 'see'
	tokenizer.nextToken();

	// the MARC tag comes next, then the format tokens;
	// the offset may be a range separated by a dash
	String marcTag = tokenizer.nextToken();
	String format = "";
	String offset = "";

	StringBuffer buf = new StringBuffer();
	while (tokenizer.hasMoreTokens())
	{
	  String token = tokenizer.nextToken();
	  // the first token starting with a digit should be the offset
	  if (Character.isDigit(token.charAt(0)))
	  {
		offset = token;
		break;
	  }

	  buf.append(token);
	}

	format = buf.toString();
	if (offset.length() == 0)
	{
	  System.err.println("invalid reference: '" + ref + "'");
	  return null;
	}

	Map rectypeMap = (Map)m_EntryMap.get(rectype);
	if (rectypeMap == null)
	{
	  System.err.println("spcodes: no information for '" + rectype + "'");
	  return null;
	}

	List	mtagList = (List)rectypeMap.get(marcTag);
	if (mtagList == null)
	{
	  System.out.println("spcodes: no information for '" + rectype + "','" + marcTag + "'");
	  return null;
	}

	// now try to find the entry that matches the format and offset range
	for (Iterator iter = mtagList.iterator(); iter.hasNext(); )
	{
	  Entry entry = (Entry)iter.next();
	  if (!entry.im_sFormat.equalsIgnoreCase(format))
		continue;

	  if (!entry.im_OffsetRange.contains(offset))
		continue;

	  if (entry.im_sDescription.startsWith("see"))
		return getReferredEntry(rectype, entry.im_sDescription);

	  return entry;
	}

	return null;
  }

  public class Entry
  {
	private int im_nIndex;
	private String im_sRectype;
	private String im_sMARCTag;
	private String im_sFormat;
	private OffsetRange im_OffsetRange;
	private String im_sDescription;
	private PopModel im_Model;

	private Entry(String line, int nIndex)
	{
	  im_nIndex = nIndex;

	  iiitok tokenizer = new iiitok(line, DELIMITER);

	  if (tokenizer.hasMoreTokens())
	  {
		im_sRectype = tokenizer.nextToken();
	  }
	  else
	  {
		im_sRectype = "";
	  }

	  if (tokenizer.hasMoreTokens())
	  {
		im_sMARCTag = tokenizer.nextToken();
	  }
	  else
	  {
		im_sMARCTag = "";
	  }

	  if (tokenizer.hasMoreTokens())
	  {
		im_sFormat = tokenizer.nextToken().toLowerCase();
	  }
	  else
	  {
		im_sFormat = "";
	  }

	  if (tokenizer.hasMoreTokens())
	  {
		im_OffsetRange = new OffsetRange(tokenizer.nextToken());
	  }
	  else
	  {
		im_OffsetRange = new OffsetRange("");
	  }

	  if (tokenizer.hasMoreTokens())
	  {
		im_sDescription = tokenizer.nextToken().toLowerCase();
	  }
	  else
	  {
		im_sDescription = "";
	  }

	  if (tokenizer.hasMoreTokens())
	  {
        DefaultPopModel model = new DefaultPopModel(23)
        {
          @Override
          public boolean ignoreCase()
          {
            return false;
          }
        };

		// remaining tokens are code/description pairs
		while (tokenizer.hasMoreTokens())
		{
		  String code = tokenizer.nextToken();
		  if (!tokenizer.hasMoreTokens())
			break;

		  String desc = tokenizer.nextToken();
		  model.add(new DefaultPopModel.Entry(code, desc));
		}

		model.setCanModify(false);

		im_Model = model;
	  }
      else
      {
        // no code list on this line
        im_Model = null;
      }
	}

	@Override
	public String toString()
	{
	  StringBuffer buf = new StringBuffer();

	  buf.append(getClass().getName()).append("[");
	  buf.append(im_nIndex);
	  buf.append(',');
	  buf.append(im_sRectype);
	  buf.append(',');
	  buf.append(im_sMARCTag);
	  buf.append(',');
	  buf.append(im_sFormat);
	  buf.append(',');
	  buf.append(im_OffsetRange);
	  buf.append(',');
	  buf.append(im_sDescription);
	  buf.append(',');
	  buf.append(im_Model);
	  buf.append("]");

	  return (buf.toString());
	}

  }

  private static class OffsetRange
  {
    private int im_nStart;
    private int im_nEnd;

    private OffsetRange(String range)
    {
		int nIndex = range.indexOf('-');
		try
		{
		  if (nIndex < 0)
		  {
			im_nStart = im_nEnd = Integer.parseInt(range);
		  }
		  else if (nIndex+1 == range.length())
		  {
			im_nStart = im_nEnd = Integer.parseInt(range.substring(0, nIndex));
		  }
		  else
		  {
			im_nStart = Integer.parseInt(range.substring(0, nIndex));
			im_nEnd = Integer.parseInt(range.substring(nIndex+1));
		  }
		}
		catch (NumberFormatException ex)
		{
		  System.err.println("couldn't parse range: '" + range + "'");
	  	  im_nStart = im_nEnd = -1;
		}
    }

    private boolean contains(int nIndex)
    {
		return (im_nStart <= nIndex && nIndex <= im_nEnd);
    }

	/**
	 * range is <startOffset> | <startOffset> '-' <endOffset>
	 */
	private boolean contains(String offsetRange)
	{
		int nIndex = offsetRange.indexOf('-');
		try
		{
		  if (nIndex < 0)
		  {
			return (contains(Integer.parseInt(offsetRange)));
		  }
		  else if (nIndex+1 == offsetRange.length())
		  {
			return (contains(Integer.parseInt(offsetRange.substring(0, nIndex))));
		  }
		  else
		  {
			return (contains(Integer.parseInt(offsetRange.substring(0, nIndex)))
				&& contains(Integer.parseInt(offsetRange.substring(nIndex+1))));
		  }
		}
		catch (NumberFormatException ex)
		{
		  return (false);
		}
	}

    @Override
    public String toString()
    {
      StringBuffer buf = new StringBuffer();

      buf.append(getClass().getName()).append("(");
      if (im_nStart == im_nEnd)
      {
	  	buf.append(im_nStart);
      }
      else
      {
		buf.append(im_nStart);
		buf.append('-');
		buf.append(im_nEnd);
      }
      buf.append(")");

      return (buf.toString());
    }
  }
}
