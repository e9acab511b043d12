/*
 * Checks whether a list of ICE XML records carries title-statement data and rebuilds each record's
 * IDR/TITLE text from the title-statement parts. isZ39 looks only at the first record, so a caller
 * can test a list once before calling tweakTitles. tweakTitles walks the list and replaces each
 * record with what tweakTitle returns. tweakTitle edits the record's own DOM and hands back the
 * same record. Both list methods log an ICEDataException and return without rethrowing it.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEDataException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICERecord;
import com.edulib.ice.util.data.xml.ICEXmlRecord;
import com.taltalix.metadata.XMLUtils;

import org.apache.crimson.tree.XmlDocument;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class MFZ39RecordUtil {
  /**
   * Class reference that is filled in by loadClass on first use; its name is used as the logger
   * name.
   */
  static Class thisClass;
  private static Logger mLog = Logger.getLogger((thisClass == null ? (thisClass = MFZ39RecordUtil.loadClass("com.taltalix.metafind.MFZ39RecordUtil")): thisClass).getName());

  /** @param vICEList Can be null
* @return true if vICEList is not null, and if its first record
* has a Z39-specific element
*/
  public static boolean isZ39(ICEList vICEList){
    ICERecord record;
    try{
      if (vICEList == null)
        return false;
      record = vICEList.getFirstRecord();
      if (record == null)
        return false;

      XmlDocument doc = ((ICEXmlRecord)record).getXmlDocument();
      Element root = doc.getDocumentElement();
      Element data = XMLUtils.getChildElement(root, "DATA");
      // Only the presence of DATA/TITLE-STATEMENT decides the answer; its text is not read.
      Element element = XMLUtils.getChildElement(data, "TITLE-STATEMENT");
      if (element == null)
        return false;
      else
        return true;
    } catch (ICEDataException e){
      mLog.error(e);
      return false;
    }
  }
  // end isZ39

  public static ICERecord tweakTitle(ICERecord record){
    if (record == null)
      return null;
    XmlDocument doc = ((ICEXmlRecord)record).getXmlDocument();
    Element root = doc.getDocumentElement();
    Element data = XMLUtils.getChildElement(root, "DATA");
    Element element = null;
    Text textNode = null;
    StringBuffer sNewTitle = null;
    element = XMLUtils.getChildElement(data, "TITLE-STATEMENT");
    // Joins TITLE-STATEMENT with each optional part that is present, in the fixed order Medium,
    // Remainder-of-title, Statement-of-responsibility, with one space before each part. For
    // example, "Hamlet", "[sound recording]" and "Shakespeare" give "Hamlet [sound recording]
    // Shakespeare"; a missing part adds neither text nor a space.
    if (element != null){
      textNode = XMLUtils.getTextNode(element);
      String sTitleStatement = textNode.getNodeValue();
      sNewTitle = new StringBuffer(sTitleStatement);
      element = XMLUtils.getChildElement(data, "TITLE-STATEMENT-Medium");
      if (element != null){
        textNode = XMLUtils.getTextNode(element);
        String sTitleStatementMedium = textNode.getNodeValue();
        sNewTitle.append(" ");
        sNewTitle.append(sTitleStatementMedium);
      }  // end if Medium
      element = XMLUtils.getChildElement(data, "TITLE-STATEMENT-Remainder-of-title");
      if (element != null){
        textNode = XMLUtils.getTextNode(element);
        String sTitleStatementRemainderOfTitle = textNode.getNodeValue();
        sNewTitle.append(" ");
        sNewTitle.append(sTitleStatementRemainderOfTitle);
      } // end if Remainder
      element = XMLUtils.getChildElement(data, "TITLE-STATEMENT-Statement-of-responsibility");
      if (element != null){
        textNode = XMLUtils.getTextNode(element);
        String sTitleStatementOfResponsibility = textNode.getNodeValue();
        sNewTitle.append(" ");
        sNewTitle.append(sTitleStatementOfResponsibility);
      }
      // end if Statement of responsibility 
     Element idr = XMLUtils.getChildElement(root, "IDR");
      Element title = XMLUtils.getChildElement(idr, "TITLE");
      Text titleText = XMLUtils.getTextNode(title);
      // Overwrites the existing IDR/TITLE text node, so the new title lands in the record's own
      // document.
      titleText.setData(sNewTitle.toString());

      return record;
    }// end if TITLE-STATEMENT != null
    else{
      mLog.error("Z39 record with no TITLE-STATMENT");
    }// end else TITLE-STATEMENT == null
    // A record without TITLE-STATEMENT comes back unchanged.
    return record;
  }
  // end tweakTitle

  public static void tweakTitles(ICEList vICEList){

    try{
      if (vICEList == null)
        return;

      // List positions are 1-based, hence i+1 for both the fetch and the replace; getHits gives
      // the number of records.
      for (int i = 0; i < vICEList.getHits(); i++) {
        ICERecord record = vICEList.getRecord(i+1);
        // tweakTitle returns the same record object, or null for a null record, so each slot gets
        // back its edited record.
        vICEList.replaceRecord(i+1, tweakTitle(record));
      }// end for i
      return;
    } catch (ICEDataException e){
      mLog.error(e);
      return;
    }
  }
  /** 
* Returns the version of this class.
*/
  public static String getVersion(){
    return "320.1";
  }
  // end getVersion

  /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } // end loadClass

}
