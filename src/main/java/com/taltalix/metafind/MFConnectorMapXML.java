/*
 * Reads the text of named child elements under the root of the document parsed by MFBaseXML, for
 * subclasses such as the connector map. Each getter returns null when no document has been parsed.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 * Contains common ConnectorMap document methods
 *
 */
public class MFConnectorMapXML extends MFBaseXML {

  /** Log4j Instance  */
  private static Logger mLog = Logger.getLogger(MFConnectorMapXML.class.getName());

  /**
   * Tag names of direct children of the root element.
   */
  private static final String NAME_ELEM        = "NAME";
  private static final String DESC_ELEM        = "DESCRIPTION";
  private static final String HOMEURL_ELEM     = "HOME_URL";
  private static final String SEARCHURL_ELEM   = "SEARCH_URL";
  private static final String USERAGENT_ELEM   = "USER_AGENT";
  private static final String RTO_ELEM         = "READ_TIME_OUT";
  private static final String ISR_ELEM         = "ISR";
  private static final String ISD_ELEM         = "ISD";
  
  /** 
   *  Constructor
   */
  protected MFConnectorMapXML() {
  }

  /** return connector name
   */
  protected String getConnectorNameElement() {
    String name = null;
    if (getDocument() != null) {
      // JDOM getChildText returns null when the root has no child with that name, so a missing
      // NAME yields null, not an empty string.
      name = getDocument().getRootElement().getChildText(NAME_ELEM);
    }
    return name;
  }

  /** return connector description
   */
  protected String getConnectorDescElement() {
    String desc = null;
    if (getDocument() != null) {
      desc = getDocument().getRootElement().getChildText(DESC_ELEM);
    }
    return desc;
  }

  /** return connector read timeout
   */
  protected String getReadTimeOut() {
    String value = null;
    // The timeout is returned as raw text; no numeric conversion happens here.
    if (getDocument() != null) {
      value = getDocument().getRootElement().getChildText(RTO_ELEM);
    }
    return value;
  }

  ///////////////////
  // Home URL
  //////////////////
  protected String getConnectorHomeURLElement() {
    String value = null;
    if (getDocument() != null) {
      value = getDocument().getRootElement().getChildText(HOMEURL_ELEM);
    }
    return value;
  }

  protected String getConnectorSearchURLElement() {
    String value = null;
    if (getDocument() != null) {
      value = getDocument().getRootElement().getChildText(SEARCHURL_ELEM);
    }
    return value;
  }

  /** validate
   */
  private boolean validate() {

    String root = getRootName();
    // A document counts as a connector map only when its root element is named exactly
    // "ICE-CONFIG".
    if (root == null || !root.equals("ICE-CONFIG")) {
      mLog.error("invalid connector map ");
      return false;
    }
    return true;
  }

  public static String getVersion() {
    return "320.3";
  }
  
}
