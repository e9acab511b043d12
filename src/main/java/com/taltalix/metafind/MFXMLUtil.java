package com.taltalix.metafind;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MFXMLUtil {
  static Class thisClass;
  /**
   * The logger is named after this class; thisClass is loaded by name on first use and cached in
   * the static field for later lookups.
   */
  private static Logger mLog = Logger.getLogger((thisClass == null ? (thisClass = MFXMLUtil.loadClass("com.taltalix.metafind.MFXMLUtil")): thisClass).getName());
  private static boolean validateLibraryEditableXML = false;
  private static boolean validateNonLibraryEditableXML = false;

  /** 
 * Set whether or not to run the XML validator for the
 * non-library editable XML.
 */
  public static void setValidateNonLibraryEditableXML(boolean newValidateXML){
    validateNonLibraryEditableXML = newValidateXML;
    return;
  } // end setValidateNonLibraryEditableXML

  /** 
 * Return whether or not the XML validator is run for the
 * non-library editable XML.
 */
  public static boolean getValidateNonLibraryEditableXML(){
    return validateNonLibraryEditableXML;
  } // end getValidateNonLibraryEditableXML

  /** 
 * Set whether or not to run the XML validator for the
 * library editable XML.
 */
  public static void setValidateLibraryEditableXML(boolean newValidateXML){
    validateLibraryEditableXML = newValidateXML;
    return;
  } // end setValidateLibraryEditableXML

  /** 
 * Return whether or not the XML validator is run for the
 * library editable XML.
 */
  public static boolean getValidateLibraryEditableXML(){
    return validateLibraryEditableXML;
  } // end getValidateLibraryEditableXML

  /**
   * Does nothing for a null document.
   */
  public static void logFormattedDocument(Document theDocument) {
    if (theDocument == null) {
      return;
    }
    // Four-space indent with new lines on. Text normalizing collapses whitespace inside text, so
    // the logged tree stays readable.
    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
    outputter.setFormat(outputter.getFormat().setTextMode(Format.TextMode.NORMALIZE));
    // Logged only at debug level, with the class name in front of the whole document string.
    mLog.debug((thisClass == null ? (thisClass = MFXMLUtil.loadClass("com.taltalix.metafind.MFXMLUtil")): thisClass).getName() + outputter.outputString(theDocument));
  } // end logFormattedDocument

  /**
   * Logs each element name depth first. Only element children are visited; text, comments and
   * other content are skipped.
   */
  public static void logListChildren(Element current, int depth) {
    if (current == null) {
      return;
    }
    mLog.debug((thisClass == null ? (thisClass = MFXMLUtil.loadClass("com.taltalix.metafind.MFXMLUtil")): thisClass).getName() + current.getName());
    for (Iterator iterator = current.getChildren().iterator(); iterator.hasNext(); ) {
      Element child = (Element) iterator.next();
      logListChildren(child, depth + 1);
    }
  } // end logListChildren

  /**
   * Logs one line per node in document order, recursing into elements and documents. o must not be
   * null, because a null reaches the last branch, which calls getClass.
   */
  public static void logListNodes(Object o, int depth) {
    if (o instanceof Element) {
      Element element = (Element) o;
      // getText gives only this element's own text, not that of its descendants.
      mLog.debug("Element: " + element.getName() + " text: " + element.getText());
      for (Iterator iterator = element.getContent().iterator(); iterator.hasNext(); ) {
        logListNodes(iterator.next(), depth + 1);
      }
    }
    else if (o instanceof Document) {
      mLog.debug("Document");
      for (Iterator iterator = ((Document) o).getContent().iterator(); iterator.hasNext(); ) {
        logListNodes(iterator.next(), depth + 1);
      }
    }
    else if (o instanceof Comment) {
      mLog.debug("Comment");
    }
    else if (o instanceof Text) {
      mLog.debug("Text");
    }
    else if (o instanceof EntityRef) {
      mLog.debug("Entity reference");
    }
    else if (o instanceof ProcessingInstruction) {
      mLog.debug("Processing Instruction");
    }
    else if (o instanceof String) {
      mLog.debug("String: " + o);
    }
    else {
      mLog.debug("Unexpected type: " + o.getClass());
    }
  } // end logListNodes

  /** 
* Returns the version of this class.
*/
  public static String getVersion(){
    return "320.2";
  }
  // end getVersion

  /** Logs a line of n blanks.
 */
  private static void printSpaces(int n) {
    StringBuffer space = new StringBuffer();
    // An n of zero or less logs an empty line.
    for (int i = 0; i < n; i++) {
      space.append(' ');
    }
    mLog.debug(space.toString());
  } // end printSpaces

  /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // The lookup failure becomes an unchecked error, so callers, including the logger field
      // initializer, need no catch.
      throw new NoClassDefFoundError(e.getMessage());
    }
  } // end loadClass



}
// end class MFXMLUtil
