/*
 * Fills a popup model with record-type choices, each one-letter code in a string becoming one
 * entry. A single code given to the string constructor is expanded to a fixed list of related
 * types, then cut down to the types allowed by the primary_recs setting. Longer strings,
 * collections of RecordType and setRecTypes are used without that filtering. setEntries rebuilds
 * the visible entries from m_sRectypes whenever it changes, and addSoftLinks appends extra entries
 * directly.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.record.RecordType;
import com.taltalix.resources.RecordTypeResource;

import java.util.Collection;
import java.util.Iterator;

public class rectypepopmodel extends DefaultPopModel {
	
  public static final String BIB_RECTYPE_LIST = "boci";
  public static final String ORDER_RECTYPE_LIST = "obe";
  /**
   * has_mono_holdings is read once when the class loads; when true it adds 'i' to the checkin list
   * and 'c' to both item lists.
   */
  public static final String CHECKIN_RECTYPE_LIST = EOFactory.getEOBoolean("has_mono_holdings", false) ? "cib" : "cb";
  public static final String AUTHORITY_RECTYPE_LIST = "a";
  public static final String ITEM_RECTYPE_LIST = EOFactory.getEOBoolean("has_mono_holdings", false) ? "icbp" : "ibp";
  public static final String PATRON_RECTYPE_LIST = "pi";
  public static final String COURSE_RECTYPE_LIST = "r";
  public static final String INVOICE_RECTYPE_LIST = "n";
  public static final String VENDOR_RECTYPE_LIST = "v";
  public static final String ERM_RECTYPE_LIST = "el";
  public static final String LICENSE_RECTYPE_LIST = "le";
  public static final String PROGRAM_RECTYPE_LIST = "gs";
  public static final String SECTION_RECTYPE_LIST = "sg";
  public static final String ITEM_RECTYPE_LIST_MIN = EOFactory.getEOBoolean("has_mono_holdings", false) ? "icb" : "ib";
  protected static final String DFLT_RECTYPE_LIST = "bocaipr";
  // parameter "primary_recs" limits which record types are offered for a single record type
  public static final String VALID_REC_TYPES = EOFactory.getEOString("primary_recs", DFLT_RECTYPE_LIST);

  private ApplicationContext m_context;
  protected String m_sRectypes = DFLT_RECTYPE_LIST;

  public rectypepopmodel() {
    this(ApplicationContext.Registry.lookup());
  }

  public rectypepopmodel(ApplicationContext context) {
    this(context, DFLT_RECTYPE_LIST);
  }

  public rectypepopmodel(String rectypes) {
    this(ApplicationContext.Registry.lookup(), rectypes);
  }

  public rectypepopmodel(ApplicationContext context, String rectypes) {
    m_context = context;
    rectypes = rectypes.toLowerCase();
    // Only one-letter input is expanded and filtered; an unknown letter leaves rectype null, so it
    // falls to the final else, keeps itself and is then filtered like the rest.
    if(rectypes.length() == 1) {
      RecordType rectype = null;
      try {
       rectype = RecordTypeResource.Utils.getRecordType(context, rectypes);
      }
      catch (RecordType.UnknownRecordType exc) {
      //replace with logging
        System.out.println("rectypepopmodel<<init>>: unrecognized record type " + rectypes + ": " + exc);
      }
      if(rectype == RecordType.BIB)
        m_sRectypes = BIB_RECTYPE_LIST;
      else if(rectype == RecordType.ORDER)
        m_sRectypes = ORDER_RECTYPE_LIST;
      else if(rectype == RecordType.CHECKIN)
        m_sRectypes = CHECKIN_RECTYPE_LIST;
      else if(rectype == RecordType.AUTHORITY)
        m_sRectypes = AUTHORITY_RECTYPE_LIST;
      else if(rectype == RecordType.ITEM)
        m_sRectypes = ITEM_RECTYPE_LIST;
      else if(rectype == RecordType.PATRON)
        m_sRectypes = PATRON_RECTYPE_LIST;
      else if(rectype == RecordType.COURSE)
        m_sRectypes = COURSE_RECTYPE_LIST;
      else if(rectype == RecordType.ERM)
        m_sRectypes = ERM_RECTYPE_LIST;
      else if(rectype == RecordType.LICENSE)
        m_sRectypes = LICENSE_RECTYPE_LIST;
      else if(rectype == RecordType.PROGRAM) 
        m_sRectypes = PROGRAM_RECTYPE_LIST;
      else if(rectype == RecordType.SECTION) 
        m_sRectypes = SECTION_RECTYPE_LIST;
      else
        m_sRectypes = rectypes;
      m_sRectypes = _getValidRecTypes(m_sRectypes);
    }
    else m_sRectypes = rectypes;
    setEntries();
  }
  
  /**
   * Keeps each character of recTypes that appears in VALID_REC_TYPES, in the original order,
   * duplicates included; e.g. "el" filtered against "bocaipr" yields "".
   */
  public String _getValidRecTypes(String recTypes)
  {
	  StringBuffer sRecTypes = new StringBuffer();
	  for(int i=0; i<recTypes.length(); i++)
	  {
		  if(VALID_REC_TYPES.contains(String.valueOf(recTypes.charAt(i))))
			  sRecTypes.append(recTypes.charAt(i));
	  }
	  return sRecTypes.toString();
  }

  public rectypepopmodel(Collection rectypes) {
     this(ApplicationContext.Registry.lookup(), rectypes);
  }

  public rectypepopmodel(ApplicationContext context, Collection rectypes) {
     m_context = context;
     StringBuffer buf = new StringBuffer();
     Iterator i = rectypes.iterator();
     while(i.hasNext()) {
       Object o = i.next();
       // Objects that are not RecordType are skipped, and each RecordType contributes its
       // toString, which setEntries later resolves back to a type.
       if(o instanceof RecordType)
         buf.append(o);
     }
     m_sRectypes = buf.toString();
     setEntries();
  }

  public void setRecTypes(String rectypes) {
    // Lower-cased but not filtered against VALID_REC_TYPES.
    m_sRectypes = rectypes.toLowerCase();
    setEntries();
  }

  public String getRecTypes() {
    return m_sRectypes;
  }


  public void setEntries() {
    // Clears first so a repeat call replaces the entries instead of adding to them; a code that
    // cannot be resolved is printed and skipped, and the remaining codes are still added.
    clear();
    int len = m_sRectypes.length();
    String sRectype;
    RecordType rectype;
    for(int i=0; i<len; i++) {
      sRectype = String.valueOf(m_sRectypes.charAt(i));
      try {
        rectype = RecordTypeResource.Utils.getRecordType(m_context, sRectype);
        add(new DefaultPopModel.Entry(rectype.toString(), rectype.getDisplay()));
      }
      catch(RecordType.UnknownRecordType exc) {
        //replace with logging
        System.out.println("rectypepopmodel.setEntries(): unrecognized record type " + sRectype + ": " + exc);
      }
    }
  }

  public void addSoftLinks(String sID, String sDisplay, String sViewCode)
  {
	  // The id is appended to m_sRectypes, so a later setEntries reads it back one character at a
	  // time as if each were a record-type code.
	  m_sRectypes += sID;
	  add(new DefaultPopModel.Entry(sID, sDisplay, sViewCode, sViewCode));
  }

}
