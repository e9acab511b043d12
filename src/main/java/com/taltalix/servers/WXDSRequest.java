/*
 * Holds the settings of one data-server request and turns them into an XML document. The
 * document's DOCTYPE points at a DTD on the same host and port as the request's DSProxy. Every
 * constructor fills all fields through the protected constructor. Setters and add methods change
 * fields afterwards. toXML reads them back through the getters in a fixed order, writing one
 * element per non-empty value and one element per entry of each list. A private helper writes each
 * element and silently drops null or empty values. toString and dump both go through toXML, so
 * each needs a proxy to be set first.
 */
package com.taltalix.servers;

import com.taltalix.aircommon.AirCommonUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
* WXDSRequest holds the parameters of a DataServer search/retrieval request and renders them as XML
*
*/

public class WXDSRequest
	implements DSRequestIF
{

	/**
	 * Used only at debug level, to record encoding failures while rendering.
	 */
	private final static org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(WXDSRequest.class);

   //VARS
	public static final String SYSTEM_ID_PART_1 = "\"http://";
	/**
	 * SYSTEM_ID_PART_1 opens a double quote, and toXML closes that quote after appending this
	 * path.
	 */
	public static final String SYSTEM_ID_PART_3 = "/dtd/WXREQ_ROOT.dtd";

	//server to send requests to
	private DSProxy wxDSProxy = null;

	/**
	 * The initializers below are always overwritten, because every public constructor chains to
	 * the protected one. The effective defaults are the arguments each constructor passes: for
	 * example, noDTD and usePubDef are true there and every list is null.
	 */
	private String key = null;
	private java.lang.Integer indexStart = new Integer(0);
	private java.lang.Integer indexCount = new Integer(0);
	private java.lang.Integer recordStart = new Integer(0);
	private java.lang.Integer recordCount = new Integer(0);
	private java.lang.Integer itemStart = new Integer(0);
	private java.lang.Integer itemCount = new Integer(0);
	private String avsRank = null;
	private java.lang.Boolean staff = new Boolean(false);
	private java.lang.Boolean noDTD = new Boolean(false);
	/**
	 * These lists hold Strings, except avsParmList, which holds AVSParm. toXML casts each entry,
	 * so an entry of another type fails with ClassCastException only when rendered.
	 */
	private List limitList = new ArrayList();
	private List excludeList = new ArrayList();
	private List noExcludeList = new ArrayList();
	private List linksList = new ArrayList();
	private List noFilterList = new ArrayList();
	private String scope = null;
	/**
	 * When null, toXML sends utf8. An empty string instead leads to no CHARSET element at all.
	 */
	private String charset = null;
	private java.lang.Boolean netLi = new Boolean(false);
	private java.lang.Boolean circHist = new Boolean(false);
	private List avsParmList = new ArrayList();
	private java.lang.Boolean usePubDef = new Boolean(false);
	private String display856SubFieldTag = null;
	
	/**
	 * Immutable name and value pair that toXML renders as an AVSPARM element with AVSNAME and
	 * AVSVALUE children. A null or empty part drops only its child, not the wrapper.
	 */
	public static class AVSParm 
	{
  
	   //VARS
	   private String name = null;
	   private String value = null;

		//GET
		public String getName() { return name; }
		public String getValue() { return value; }

		public AVSParm(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

	}

	
//CTOR
protected WXDSRequest
	(
		DSProxy wxDSProxy,
		String key,
		Integer indexStart,
		Integer indexCount,
		Integer recordStart,
		Integer recordCount,
		Integer itemStart,
		Integer itemCount,
		String avsRank,
		Boolean staff,
		Boolean noDTD,
		List limitList,
		List excludeList,
		List noExcludeList,
		List linksList,
		List noFilterList,
		String scope,
		String charset,
		Boolean netLi,
		Boolean circHist,
		List avsParmList,
		Boolean usePubDef,
		String display856SubFieldTag
	)
{
		// Stores every argument as given, nulls included. Lists are kept by reference, so a caller
		// that later changes its list changes what toXML renders.
		this.wxDSProxy = wxDSProxy;
		this.key = key;
		this.indexStart = indexStart;
		this.indexCount = indexCount;
		this.recordStart = recordStart;
		this.recordCount = recordCount;
		this.itemStart = itemStart;
		this.itemCount = itemCount;
		this.avsRank = avsRank;
		this.staff = staff;
		this.noDTD = noDTD;
		this.limitList = limitList;
		this.excludeList = excludeList;
		this.noExcludeList = noExcludeList;
		this.linksList = linksList;
		this.noFilterList = noFilterList;
		this.scope = scope;
		this.charset = charset;
		this.netLi = netLi;
		this.circHist = circHist;
		this.avsParmList = avsParmList;
		this.usePubDef = usePubDef;
		this.display856SubFieldTag = display856SubFieldTag;
}

	/**
	 * Request with no key. Index and record start and count are 0, item start and count are 1,
	 * noDTD and usePubDef are true, and all lists stay null until an add method creates them.
	 */
	public WXDSRequest
	(
	 DSProxy nyo
	 )
	{
		this
		(
			nyo,	
			null,
			new Integer(0),
			new Integer(0),
			new Integer(0),
			new Integer(0),
			new Integer(1),
			new Integer(1),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
   /**
    * Same defaults as the proxy-only constructor, but with the given key.
    */
   public WXDSRequest
	(
		DSProxy nyo,
		String key
	 )
	{
		this
		(
			nyo,	
			key,
			new Integer(0),
			new Integer(0),
			new Integer(0),
			new Integer(0),
			new Integer(1),
			new Integer(1),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
	//can add index count
	public WXDSRequest
	(
		DSProxy nyo,
		String key,
	   Integer indexStart,
      Integer indexCount
	)
	{
		// Same defaults as the key constructor, with the caller's index start and count.
		this
		(
			nyo,	
			key,
			indexStart,
			indexCount,
			new Integer(0),
			new Integer(0),
			new Integer(1),
			new Integer(1),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
	/**
	 * Asks for one index entry from indexStart. Unlike the other short constructors, it sets
	 * record count to 1 and item count to 0.
	 */
	public WXDSRequest
	(
		DSProxy nyo,
		String key,
	   Integer indexStart
	)
	{
		this
		(
			nyo,	
			key,
			indexStart,
			new Integer(1),
			new Integer(0),
			new Integer(1),
			new Integer(1),
			new Integer(0),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
	/**
	 * Fixes index count at 1, takes the record window from the caller, and sets item start and
	 * count to 1.
	 */
	public WXDSRequest
	(
		DSProxy nyo,
		String key,
		Integer indexStart,
		Integer recordStart,
		Integer recordCount
	)
	{
		this
		(
			nyo,	
			key,
			indexStart,
			new Integer(1),
			recordStart,
			recordCount,
			new Integer(1),
			new Integer(1),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
	/**
	 * The fifth parameter is never read. Its Object type only separates this overload from the
	 * Integer one, which Java picks when the fifth argument's static type is Integer or when it is
	 * a bare null. Record count is fixed at 1 here.
	 */
	public WXDSRequest
		(
			DSProxy nyo,
			String key,
			Integer indexStart,
			Integer recordStart,
			Object bullshit
		)
	{
		this
		(
			nyo,
			key,
			indexStart,
			new Integer(1),
			recordStart,
			new Integer(1),
			new Integer(1),
			new Integer(1),
			null,
			new Boolean(false),
			new Boolean(true),
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new Boolean(false),
			new Boolean(false),
			null,
			new Boolean(true),
			null
		);
	}
      
	//PUBLIC METHODS	
  //
  // Set
	//
  public DSProxy setWXDSProxy(DSProxy nyo) { wxDSProxy = nyo; return nyo; }
  /**
   * Each setter stores the value as given, null included, and returns it. A null number or Boolean
   * makes toXML skip that element.
   */
  public String setKey(String nyo) { key = nyo; return nyo; }
  public Integer setIndexStart(Integer nyo) { indexStart = nyo; return nyo; }
  public Integer setIndexCount(Integer nyo) { indexCount = nyo; return nyo; }
  public Integer setRecordStart(Integer nyo) { recordStart = nyo; return nyo; }
  public Integer setRecordCount(Integer nyo) { recordCount = nyo; return nyo; }	
  public Integer setItemStart(Integer nyo) { itemStart = nyo; return nyo; }
  public Integer setItemCount(Integer nyo) { itemCount = nyo; return nyo; }	
  public String setAVSRank(String nyo) { avsRank = nyo; return nyo; }
  public Boolean setStaff(Boolean nyo) { staff = nyo; return nyo; }
  public Boolean setNoDTD(Boolean nyo) { noDTD = nyo; return nyo; }
  /**
   * These replace the whole list with the caller's reference. Passing null removes every element
   * of that kind from the XML.
   */
  public List setLimit(List nyo) { limitList = nyo; return nyo; }
  public List setExclude(List nyo) { excludeList = nyo; return nyo; }
  public List setNoExclude(List nyo) { noExcludeList = nyo; return nyo; }
  public List setLinks(List nyo) { linksList = nyo; return nyo; }
  public List setNoFilter(List nyo) { noFilterList = nyo; return nyo; }
  public String setScope(String nyo) { scope = nyo; return nyo; }
  public String setCharset(String nyo) { charset = nyo; return nyo; }
  public Boolean setNetLi(Boolean nyo) { netLi = nyo; return nyo; }
  public Boolean setCircHist(Boolean nyo) { circHist = nyo; return nyo; }
  public List setAVSParm(List nyo) { avsParmList = nyo; return nyo; }
  public Boolean setUsePubDef(Boolean nyo) { usePubDef = nyo; return nyo; }
  public String setDisplay856SubFieldTag(String nyo) { display856SubFieldTag = nyo; return nyo; }

  /**
   * Add methods create their list on first use, which is needed because the constructors start
   * every list as null. Duplicates are kept and rendered once each. Null Strings are stored but
   * skipped when rendered.
   */
  public String addLimit(String nyo) { if (limitList == null) { limitList = new ArrayList(); } limitList.add(nyo); return nyo; }
  public String addExclude(String nyo) { if (excludeList == null) { excludeList = new ArrayList(); } excludeList.add(nyo); return nyo; }
  public String addNoExclude(String nyo) { if (noExcludeList == null) { noExcludeList = new ArrayList(); } noExcludeList.add(nyo); return nyo; }
  public String addLinks(String nyo) { if (linksList == null) { linksList = new ArrayList(); } linksList.add(nyo); return nyo; }
  public String addNoFilter(String nyo) { if (noFilterList == null) { noFilterList = new ArrayList(); } noFilterList.add(nyo); return nyo; }
  /**
   * A null AVSParm is stored as well, but rendering it throws NullPointerException.
   */
  public AVSParm addAVSParm(AVSParm nyo) { if (avsParmList == null) { avsParmList = new ArrayList(); } avsParmList.add(nyo); return nyo; }

  //
  // Get
	//
  public DSProxy getWXDSProxy() { return wxDSProxy; }
  /**
   * Getters return the stored references directly, and toXML reads every field through them.
   */
  public String getKey() { return key; }
  public Integer getIndexStart() { return indexStart; }
  public Integer getIndexCount() { return indexCount; }
  public Integer getRecordStart() { return recordStart; }
  public Integer getRecordCount() { return recordCount; }
  public Integer getItemStart() { return itemStart; }
  public Integer getItemCount() { return itemCount; }
  public String getAVSRank() { return avsRank; }
  public Boolean getStaff() { return staff; }
  public Boolean getNoDTD() { return noDTD; }
  public List getLimit() { return limitList; }
  public List getExclude() { return excludeList; }
  public List getNoExclude() { return noExcludeList; }
  public List getLinks() { return linksList; }
  public List getNoFilter() { return noFilterList; }
  public String getScope() { return scope; }
  public String getCharset() { return charset; }
  public Boolean getNetLi() { return netLi; }
  public Boolean getCircHist() { return circHist; }
  public List getAVSParm() { return avsParmList; }
  public Boolean getUsePubDef() { return usePubDef; }
  public String getDisplay856SubFieldTag() { return display856SubFieldTag; }

  /**
   * The indexed getters return null when the list was never created. Otherwise the index goes to
   * List.get, which throws IndexOutOfBoundsException outside 0 to size minus 1.
   */
  public String getLimit(int nyo) { if (limitList == null) { return null; } return (String)limitList.get(nyo); }
  public String getExclude(int nyo) { if (excludeList == null) { return null; } return (String)excludeList.get(nyo); }
  public String getNoExclude(int nyo) { if (noExcludeList == null) { return null; } return (String)noExcludeList.get(nyo); }
  public String getLinks(int nyo) { if (linksList == null) { return null; } return (String)linksList.get(nyo); }
  public String getNoFilter(int nyo) { if (noFilterList == null) { return null; } return (String)noFilterList.get(nyo); }
  public AVSParm getAVSParm(int nyo) { if (avsParmList == null) { return null; } return (AVSParm)avsParmList.get(nyo); }

	/**
	 * Appends nothing when buffer or name is null, or when the value is null or empty. The open
	 * tag is written before the encode call. So if encoding throws UnsupportedEncodingException,
	 * the element is still closed, with no content, and the failure is only logged at debug level.
	 */
	private void toXMLOneElement(StringBuffer buffer, String elementName, String elementValue)
	{
		if (buffer == null ||
			 elementName == null) { return; }
		if (elementValue != null &&
			 elementValue.equals("") == false)
		{
			buffer.append("<");
			buffer.append(elementName);
			buffer.append(">");
			try
			{
				buffer.append(AirCommonUtil.encode(elementValue, "UTF-8"));
			}
			catch (java.io.UnsupportedEncodingException uee)
			{
				log.debug(uee);
			}
			buffer.append("</");
			buffer.append(elementName);
			buffer.append(">");
		}
		return;
	}

  /**
   * Needs a non-null proxy, because the DOCTYPE reads its host and port before anything else.
   * Elements follow a fixed order: key, index, record and item windows, flags, lists, scope,
   * charset, AVS parameters, usePubDef and the subfield tag.
   */
  public String toXML()
  {
	  StringBuffer buffer = new StringBuffer("");
     buffer.append("<?xml version=\"1.0\"?>");
	  buffer.append("<!DOCTYPE WXREQ_ROOT SYSTEM ");
	  // Quote and scheme prefix, then host name, a colon, port number and the DTD path. For
	  // example, host h with port 80 puts h:80 between prefix and path. The next append closes the
	  // quote and the declaration.
	  buffer.append(SYSTEM_ID_PART_1 +
			          wxDSProxy.getHostName() +
			          ":" +
			          wxDSProxy.getPortNumber() +
			          SYSTEM_ID_PART_3);
	  buffer.append("\">");
	  buffer.append("<WXREQ_ROOT>");

	  if
	  (
		  getKey() != null
	  )
	  {
		  // An empty key reaches the helper, which drops it, so no KEY element is written.
		  if (getKey().length() <= 0) 
		  {
			  this.toXMLOneElement(buffer, "KEY", getKey());
		  }
		  else
		  {
			  try
			  {
				  // The first char is kept as is. The rest is reinterpreted: each char becomes one
				  // byte under ISO-8859-1, and those bytes are decoded as UTF-8. For example, the
				  // two chars U+00C3 U+00A9 become bytes C3 A9, which decode to é. Chars above
				  // U+00FF turn into ? bytes. Byte sequences that are not valid UTF-8 decode to
				  // replacement characters.
				  String ICSOption = getKey().substring(0,1);
				  String unicodeKey = getKey().substring(1);
				  String utf8Bytes = new String(unicodeKey.getBytes("ISO-8859-1"), "UTF-8");
				  String finalKey = ICSOption + utf8Bytes;
				  this.toXMLOneElement(buffer, "KEY", finalKey);
			  }
			  catch (java.io.UnsupportedEncodingException uee)
			  {
				  // If a charset were rejected, the KEY element would be left out entirely, with
				  // only a debug log.
				  log.debug(uee);
			  }
		  }
	  }
	  // Numbers render as decimal text, so the default 0 still produces an element because "0" is
	  // not empty.
	  if
	  (
		  getIndexStart() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"INDEXSTART",
			getIndexStart().toString());
	  }
	  if
	  (
		  getIndexCount() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"INDEXCOUNT",
			getIndexCount().toString());
	  }      
	  if
	  (
		  getRecordStart() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"RECORDSTART",
			getRecordStart().toString());
	  }
	  if
	  (
		  getRecordCount() != null
	  )
	  {      
		  this.toXMLOneElement
		  (buffer,
			"RECORDCOUNT",
			getRecordCount().toString());
	  }
	  if
	  (
		  getItemStart() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"ITEMSTART",
			getItemStart().toString());
	  }
	  if
	  (
		  getItemCount() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"ITEMCOUNT",
			getItemCount().toString());
	  }
	  if
	  (
		  getAVSRank() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"AVSRANK",
			getAVSRank());
	  }
	  if
	  (
		  getStaff() != null
	  )
	  {
		  // Booleans render as true or false, so false flags are still sent.
		  this.toXMLOneElement
		  (buffer,
			"STAFF",
			getStaff().toString());
	  }
	  if
	  (
		  getNoDTD() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"NODTD",
			getNoDTD().toString());
	  }
	  // Each entry becomes its own element in list order, and a null or empty entry produces
	  // nothing.
	  if
	  (
		  getLimit() != null
	  )  
	  {
		  for (int i = 0; i < getLimit().size(); i++)
		  {        
			  this.toXMLOneElement
			  (buffer,
				"LIMIT",
				(String)getLimit().get(i));
		  }
	  }
	  if
	  (
		  getExclude() != null
	  )  
	  {
		  for (int i = 0; i < getExclude().size(); i++)
		  {        
			  this.toXMLOneElement
			  (buffer,
				"EXCLUDE",
				(String)getExclude().get(i));
		  }
	  }
	  if
	  (
		  getNoExclude() != null
	  )  
	  {
		  for (int i = 0; i < getNoExclude().size(); i++)
		  {        
			  this.toXMLOneElement
			  (buffer,
				"NOEXCLUDE",
				(String)getNoExclude().get(i));
		  }
	  }
	  if
	  (
		  getLinks() != null
	  )  
	  {
		  for (int i = 0; i < getLinks().size(); i++)
		  {        
			  this.toXMLOneElement
			  (buffer,
				"LINKS",
				(String)getLinks().get(i));
		  }
	  }
	  if
	  (
		  getNoFilter() != null
	  )  
	  {
		  for (int i = 0; i < getNoFilter().size(); i++)
		  {        
			  this.toXMLOneElement
			  (buffer,
				"NOFILTER",
				(String)getNoFilter().get(i));
		  }
	  }
	  if
	  (
		  getScope() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"SCOPE",
			getScope().toString());
	  }
	  if
	  (
		  getCharset() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"CHARSET",
			getCharset().toString());
	  }
	  else
	  {
		  this.toXMLOneElement
		  (buffer,
			"CHARSET",
			"utf8");
	  }
	  if
	  (
		  getNetLi() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"NETLI",
			getNetLi().toString());
	  }  
	  if
	  (
		  getCircHist() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"CIRCHIST",
			getCircHist().toString());
	  }  
	  if
	  (
		  getAVSParm() != null
	  )  
	  {
		  // The AVSPARM wrapper is written for every entry, so a pair with both parts null gives
		  // an empty AVSPARM element. A null entry throws NullPointerException at getName.
		  for (int i = 0; i < getAVSParm().size(); i++)
		  {
			  AVSParm toOutput = (AVSParm)getAVSParm().get(i);
			  buffer.append("<AVSPARM>");
			  this.toXMLOneElement
			  (buffer,
				"AVSNAME",
				toOutput.getName());
			  this.toXMLOneElement
			  (buffer,
				"AVSVALUE",
				toOutput.getValue());
			  buffer.append("</AVSPARM>");
		  }
	  }
	  if
	  (
		  getUsePubDef() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"USEPUBDEF",
			getUsePubDef().toString());
	  }
	  else
	  {
		  // An empty value makes the helper write nothing, so a null usePubDef leaves USEPUBDEF
		  // out rather than sending a default.
		  this.toXMLOneElement
		  (buffer,
			"USEPUBDEF",
			"");
	  }
	  if
	  (
		  getDisplay856SubFieldTag() != null
	  )
	  {
		  this.toXMLOneElement
		  (buffer,
			"DISPLAY856SUBFIELDTAG",
			getDisplay856SubFieldTag().toString());
	  }
	  else
	  {
		  // A null tag is sent as z. An empty string, unlike null, produces no element.
		  this.toXMLOneElement
		  (buffer,
			"DISPLAY856SUBFIELDTAG",
			"z");
	  }
	  buffer.append("</WXREQ_ROOT>");
	  return buffer.toString();
  }

  /**
   * Returns the full XML, so it throws NullPointerException when no proxy is set.
   */
  public String toString() { return toXML(); }
  
  /**
   * Writes the dump to standard output.
   */
  public void dump() { dump(System.out); }
  
  /**
   * Prints one line per field, each prefixed by Object's identity string (class name and hash
   * code).
   */
  public void dump(PrintStream outStream)
  {
	  outStream.println(super.toString() + ":" + "key=" + key);
	  outStream.println(super.toString() + ":" + "indexStart=" + indexStart);
	  outStream.println(super.toString() + ":" + "indexCount=" + indexCount);
	  outStream.println(super.toString() + ":" + "recordStart=" + recordStart);
	  outStream.println(super.toString() + ":" + "recordCount=" + recordCount);
	  outStream.println(super.toString() + ":" + "itemStart=" + itemStart);
	  outStream.println(super.toString() + ":" + "itemCount=" + itemCount);
	  outStream.println(super.toString() + ":" + "avsRank=" + avsRank);
	  outStream.println(super.toString() + ":" + "staff=" + staff);
	  outStream.println(super.toString() + ":" + "noDTD=" + noDTD);
	  outStream.println(super.toString() + ":" + "limitList=" + limitList);
	  outStream.println(super.toString() + ":" + "excludeList=" + excludeList);
	  outStream.println(super.toString() + ":" + "noExcludeList=" + noExcludeList);
	  outStream.println(super.toString() + ":" + "linksList=" + linksList);
	  outStream.println(super.toString() + ":" + "noFilterList=" + noFilterList);
	  outStream.println(super.toString() + ":" + "scope=" + scope);
	  outStream.println(super.toString() + ":" + "charset=" + charset);
	  outStream.println(super.toString() + ":" + "netLi=" + netLi);
	  outStream.println(super.toString() + ":" + "circHist=" + circHist);
	  outStream.println(super.toString() + ":" + "avsParmList=" + avsParmList);
	  outStream.println(super.toString() + ":" + "usePubDef=" + usePubDef);
	  outStream.println(super.toString() + ":" + "display856SubFieldTag=" + display856SubFieldTag);
	  // This toString is the XML, so this last line prints the XML twice, separated by the label.
	  outStream.println(toString() + ":" + "toXML()=" + toXML());
  }

} // WXDSRequest
