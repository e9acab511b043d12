package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 *  Used to parse a Connector Map XML file
 *
 */
public class MFConnectorMap extends MFConnectorMapXML {

  /** Log4j Instance  */
  private static Logger mLog = Logger.getLogger(MFConnectorMap.class.getName());

  private static MFConnectorMap mInstance = null;
  private String mConnectorName = null;
  private String mConnectorDesc = null;
    
  /** 
   *  Constructor
   *  
   *  @param filename Contains connector map XML
   */
  public MFConnectorMap(String filename) {
      this(filename, true);
  }

  /** 
   *  Constructor
   *  
   *  @param filename Contains connector map XML
   *  @param fromDisk read the file directly from disk
   */
  public MFConnectorMap(String filename, boolean fromDisk) {
    // These inherited fields are set before loading because the file name is also used in the
    // error log below.
    mFullFileName = filename;
    mFromDisk = fromDisk;
    String xml = null;
    if (fromDisk) {
        xml = MFFileUtil.getFileContentsAsStringFromDisk(mFullFileName, false);
    } else {
        xml = MFFileUtil.getFileContentsAsString(mFullFileName, false);
    }
    // If the file cannot be read, the object is still built, with null XML, name and description.
    if (xml != null) {
        setXML(xml);
        // Name and description are read only when parsing returns a document; otherwise they stay
        // null.
        if (parseXML(false) != null) {
          mConnectorName = getConnectorNameElement();
          mConnectorDesc = getConnectorDescElement();
        }
    } else {
        mLog.error(mFullFileName + " contents not found");
    }
  }

  /**
   * Reads from disk by default. The account id is used as the file name passed to the constructor.
   */
  public static synchronized MFConnectorMap create(String sAccountID) {
      return create(sAccountID, true);
  }
  
  /**
   * Returns null only when XML was read but did not parse. If the file could not be read at all, a
   * map with null contents is returned, so callers must also check getContents.
   */
  public static synchronized MFConnectorMap create(String sAccountID, boolean fromDisk) {
    MFConnectorMap connectorMap = new MFConnectorMap(sAccountID, fromDisk);
    if (connectorMap.getXML() != null && !connectorMap.isDocParsed()) {
      mLog.fatal("no viable xml in connector map for " + sAccountID);
      connectorMap = null;
    }
    return connectorMap;
  }

  /** Retrieve the connector map as a single String 
    */
  public String getContents() {
    return getXML();
  }

  public String getConnectorName() {
    return mConnectorName;
  }

  public String getConnectorDesc() {
    return mConnectorDesc;
  }

  public static String getVersion() {
    return "320.6";
  }

}
