/*
 * Command-line tool that writes mfrpro.xml, a map of the current account's search categories and
 * resources to display names. The constructor loads a search map for every account listed by the
 * account map into a static table keyed by account ID. It then selects the map for the account
 * that MFCreateUtil was initialized with. main must initialize MFCreateUtil before create(), since
 * the account ID and output directory come from it. It then builds a JDOM document under
 * "III-CONFIG" and writes it as pretty-printed XML.
 */
package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *  Used to create a MetaFindMap (mfrpro.xml) file containing 
 *  the categories and resources of the account's search map
 *
 */
public class MFCreateMetaFindMap {

  /** Log4j Instance  */
  private static Logger mLog = Logger.getLogger(MFCreateMetaFindMap.class.getName());

  // Local Constants
  private static final String DEFAULT_CATEGORY = "Default";
  /**
   * Root element name of the generated file, distinct from the "ICE-CONFIG" root checked for
   * connector maps.
   */
  private static final String METAFIND_ROOT = "III-CONFIG";
  /**
   * These four strings are concatenated into one explanatory XML comment at the top of the output,
   * documenting the element layout that follows.
   */
  private static final String START_COMMENT = "\nMaps a display name to a specific group ( category ) and target ( resource ).";
  private static final String GROUP_COMMENT = "\n<CATEGORY_MAP>" + 
        "\n    <GROUP>Target Name</GROUP>" + 
        "\n    <LONGDISPLAYNAME>Display Name</LONGDISPLAYNAME>" + 
        "\n    <SHORTDISPLAYNAME>Name</SHORTDISPLAYNAME>" + 
        "\n    <DISPLAYVALUE>NONE|NO_EXPAND</DISPLAYVALUE>" + 
        "\n</CATEGORY_MAP> " + 
        "\n ";
  private static final String COMMENT = "If no short or long display name is specified, the target is used. " + 
        "\nThe default for DEFAULTTARGET is false. " + 
        "\nThe default for DISPLAYVALUE is to fully display the category.\n";
  
  private static final String TARGET_COMMENT = "<RESOURCE_MAP>" + 
        "\n    <TARGET>Target Name</TARGET>" + 
        "\n    <LONGDISPLAYNAME>Display Name</LONGDISPLAYNAME>" + 
        "\n    <SHORTDISPLAYNAME>Name</SHORTDISPLAYNAME>" + 
        "\n    <DEFAULTTARGET>false|true</DEFAULTTARGET>" +
        "\n    <SORTORDER></SORTORDER>" + 
        "</RESOURCE_MAP>" + 
        "\n ";
  
  /**
   * Static, so the account map and all loaded search maps are shared by every instance in the JVM
   * and loaded at most once.
   */
  private static MFAccountMap mAccountMap           = null;
  private static HashMap      mSearchMaps           = new HashMap();
  private static HashMap      mProfileMaps          = new HashMap();
  
  /**
   * Filled lazily from the account map the first time createSearchMaps or createProfileMaps runs.
   */
  private        List         mAllAccountIDs        = null;
  private        MFSearchMap  mSearchMap            = null;
  
  private Document         mDocument       = null;
  private XMLOutputter     mOutputter      = null;
  private String           msConfigDir       = null;

  /**
   * These flags are passed unchanged to MFSearchMap.create and MFProfileMap.create.
   */
  private boolean mFromDisk = true;
  private boolean mUpdateMap = false;
  private boolean mReadConfig = false;
  
  /** 
   *  Builds the search maps of all accounts and selects the current account's map
   */
  private MFCreateMetaFindMap() {
      mDocument = new Document(new Element(METAFIND_ROOT));
      // Four-space indentation makes the output human-editable.
      mOutputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
      createSearchMaps();
      // Runs after createSearchMaps has filled mSearchMaps.
      mSearchMap = getSearchMapByAccountID(MFCreateUtil.getAccountID());
  }

  public MFSearchMap getSearchMap() {
      return mSearchMap;
  }
  
  /** Retrieve the Document */
  public Document getDocument() {
    return mDocument;
  }

  /** Return the Element */
  public Element addElement(String name, String value) {
    // Returns null only when there is no document. The new element is appended as a direct child
    // of the root, after any content already there.
    if (mDocument != null) {
        Element newElement = new Element(name);
        mDocument.getRootElement().addContent(newElement);
        // Container elements are created with value "", which adds empty text before their
        // children are added.
        newElement.addContent(value);
        return newElement;
    }
    return null;
  }
  
  /** Return the Element */
  public Element addElement(Element parent, String name, String value) {
      // A null parent yields null instead of an exception, so a failed parent silently skips its
      // children.
      if (parent != null) {
          Element newElement = new Element(name);
          parent.addContent(newElement);
          newElement.addContent(value);
          return newElement;
      }
      return null;
  }
  
  public Element addElement(Element parent, String name, boolean value) {
      // The boolean is written as "true" or "false".
      return addElement(parent, name, String.valueOf(value));
  }
  
  public Element addElement(Element parent, String name, int value) {
      return addElement(parent, name, String.valueOf(value));
  }
  
  public String toXML() {
      // Serializes the whole document, including the comments, using the four-space pretty format.
      return mOutputter.outputString(mDocument); 
  }
 
  public static MFCreateMetaFindMap create() {
    MFCreateMetaFindMap mfMap = new MFCreateMetaFindMap();
    // Returns null when the account has no search map or the map has no category list, so callers
    // need only a null check.
    if (mfMap.getSearchMap() == null) {
      mLog.error("no searchmap for " + MFCreateUtil.getAccountID());
      mfMap = null;
    } else if (mfMap.getSearchMap().getCategories() == null) {
        mLog.error("no categories in searchmap for" + MFCreateUtil.getAccountID());
        mfMap = null;
    }
    return mfMap;
  }

  /** 
   * Rebuilds the MetaFind map
   */
  public static void main (String args[]) {

    String sConfigDir = null;

    // At least three arguments are required; fewer prints usage and exits without initializing
    // anything.
    if (args == null || args.length < 3) {
        System.out.println("Usage: sAccountID $ICE_HOME $MUSE_HOME $IIIDB htmlDir [mildataHost] [mildataPort]");
        System.out.println("       IIIDB defaults to /iiidb");
        System.out.println("       htmlDir defaults to /http");
        System.out.println("       if output files are on a remote server ");
        System.out.println("       mildataHost is the resolvable name of the host");
        System.out.println("       mildataPort is the port that milwsdata is running");
        return;
    } 

    // Sends log4j output to the console, because this runs outside the web application.
    BasicConfigurator.configure();

    boolean rtn = MFCreateUtil.initialize(MFCreateMetaFindMap.class.getName(), args);
    // The configuration is dumped before the success check, so it is visible even when
    // initialization failed.
    MFCreateUtil.dump();
    if (!rtn) {
        mLog.error("...Application NOT initialized successfully"); 
        return;
    }

    MFCreateMetaFindMap mfMap = create();
    if (mfMap == null) {
        mLog.error("mfrpro.xml was not created"); 
        return;
    }
    
    sConfigDir = MFCreateUtil.getConfigDirectory();
    // don't pre-create if remote
    if (!MFCreateUtil.isRemoteHost()) {
        if (!MFCreateUtil.checkDirExists(sConfigDir)) {
            mLog.fatal("directory did not exist or could not be created");
            mLog.fatal("...Application NOT initialized successfully");
            return;
        }
    }

    try {
        Comment message = null;
        message = new Comment(START_COMMENT + GROUP_COMMENT + COMMENT + TARGET_COMMENT);
        mfMap.getDocument().getRootElement().addContent(message);
        
        message = new Comment("BEGIN CATEGORY MAPPING");
        mfMap.getDocument().getRootElement().addContent(message);
        Element parent = null;
        // A fixed "Default" category is always written first, before the account's own categories.
        parent = mfMap.addElement("CATEGORY_MAP", "");
        mfMap.addElement(parent, "GROUP", DEFAULT_CATEGORY);
        mfMap.addElement(parent, "LONGDISPLAYNAME", DEFAULT_CATEGORY);
        mfMap.addElement(parent, "SHORTDISPLAYNAME", DEFAULT_CATEGORY);
        mfMap.addElement(parent, "DISPLAYVALUE", "YES");
        
        ListIterator catIter = mfMap.getSearchMap().getCategories().listIterator();
        while (catIter.hasNext()) {
            MFCategory category = (MFCategory) catIter.next();
            parent = mfMap.addElement("CATEGORY_MAP", "");
            mfMap.addElement(parent, "GROUP", category.getTargetName());
            // An empty or null display name falls back to the target name. For example, a category
            // with target "Science" and no long name gets LONGDISPLAYNAME "Science".
            if (category.getLongDisplayName() == null || category.getLongDisplayName().length() == 0) {
                mfMap.addElement(parent, "LONGDISPLAYNAME", category.getTargetName());
            } else {
                mfMap.addElement(parent, "LONGDISPLAYNAME", category.getLongDisplayName());
            }
            if (category.getShortDisplayName() == null || category.getShortDisplayName().length() == 0) {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", category.getTargetName());
            } else {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", category.getShortDisplayName());
            }
            mfMap.addElement(parent, "DISPLAYVALUE", "YES");
        }
    
        message = new Comment("BEGIN RESOURCE MAPPING");
        mfMap.getDocument().getRootElement().addContent(message);
        
        // Resources belonging to categories come first, then the unaffiliated ones under their own
        // comment, with identical element layout.
        ListIterator resIter = mfMap.getSearchMap().getAllResources().listIterator();
        while (resIter.hasNext()) {
            MFResource resource = (MFResource) resIter.next();
            parent = mfMap.addElement("RESOURCE_MAP", "");
            mfMap.addElement(parent, "TARGET", resource.getTargetName());
            if (resource.getLongDisplayName() == null || resource.getLongDisplayName().length() == 0) {
                mfMap.addElement(parent, "LONGDISPLAYNAME", resource.getTargetName());
            } else {
                mfMap.addElement(parent, "LONGDISPLAYNAME", resource.getLongDisplayName());
            }
            if (resource.getShortDisplayName() == null || resource.getShortDisplayName().length() == 0) {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", resource.getTargetName());
            } else {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", resource.getShortDisplayName());
            }
            mfMap.addElement(parent, "DEFAULTTARGET", resource.getDefault());
            // Every resource gets SORTORDER "-1".
            mfMap.addElement(parent, "SORTORDER", "-1");
        }
        
        message = new Comment("UNAFFILIATED RESOURCES");
        mfMap.getDocument().getRootElement().addContent(message);
        resIter = mfMap.getSearchMap().getUnaffiliatedResources().listIterator();
        while (resIter.hasNext()) {
            MFResource resource = (MFResource) resIter.next();
            parent = mfMap.addElement("RESOURCE_MAP", "");
            mfMap.addElement(parent, "TARGET", resource.getTargetName());
            if (resource.getLongDisplayName() == null || resource.getLongDisplayName().length() == 0) {
                mfMap.addElement(parent, "LONGDISPLAYNAME", resource.getTargetName());
            } else {
                mfMap.addElement(parent, "LONGDISPLAYNAME", resource.getLongDisplayName());
            }
            if (resource.getShortDisplayName() == null || resource.getShortDisplayName().length() == 0) {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", resource.getTargetName());
            } else {
                mfMap.addElement(parent, "SHORTDISPLAYNAME", resource.getShortDisplayName());
            }
            mfMap.addElement(parent, "DEFAULTTARGET", resource.getDefault());
            mfMap.addElement(parent, "SORTORDER", "-1");
        }
 
        // The file is written only if building the document raised no exception; any exception is
        // printed and logged and nothing is written.
        MFCreateUtil.write(mfMap.toXML(), "mfrpro.xml", sConfigDir);
        mLog.info("Complete");
        
     } catch (Exception e) {
        System.out.println("Exception:  " + e);  
        mLog.error("Exception:  " + e);
     }
     
  } 
    
  private boolean createSearchMaps() {
     
     // The result is true once at least one account ID has been processed, even if every search
     // map failed to load.
     boolean rtn = false;
     
     if (mAllAccountIDs == null) {
         mAllAccountIDs = getAccountsByID();
     }
     ListIterator allAccountIDsIter = mAllAccountIDs.listIterator();
     if (allAccountIDsIter.hasNext()) {
         while (allAccountIDsIter.hasNext()) {
             String sAccountID = (String) allAccountIDsIter.next();
             MFSearchMap srchMap = MFSearchMap.create(sAccountID, mUpdateMap, mFromDisk, mReadConfig);
             if (srchMap == null) {
                 mLog.error("no search map found for " + sAccountID);
             } else {
                 mLog.info("search map created for " + sAccountID);             
             }
             // Null maps are stored too, so a lookup for that account returns null and create()
             // rejects it.
             mSearchMaps.put(sAccountID, srchMap);
             rtn = true;
         }
     }	
     return rtn;
  }

  /**
   * Mirrors createSearchMaps but fills mProfileMaps with profile maps, likewise storing null for
   * accounts whose map is not found.
   */
  private boolean createProfileMaps() {
      
      boolean rtn = false;
         
      if (mAllAccountIDs == null) {
          mAllAccountIDs = getAccountsByID();
      }
      ListIterator allAccountIDsIter = mAllAccountIDs.listIterator();
      if (allAccountIDsIter.hasNext()) {
          while (allAccountIDsIter.hasNext()) {
              String sAccountID = (String) allAccountIDsIter.next();
              MFProfileMap profileMap = MFProfileMap.create(sAccountID, mFromDisk);
              if (profileMap == null) {
                  mLog.error("no profile map found for " + sAccountID);
              }
              mProfileMaps.put(sAccountID, profileMap);
              rtn = true;
          }
      }  
      return rtn;
  }

  private MFSearchMap getSearchMapByAccountID(String sAccountID) {
     MFSearchMap srchMap = null;
     
     if (sAccountID != null && mSearchMaps != null){
         // The lookup key is the current MFCreateUtil account ID. The constructor passes that same
         // ID, so the result is that account's map, or null when none was stored.
         srchMap = (MFSearchMap) mSearchMaps.get(MFCreateUtil.getAccountID());
     }
     
     return srchMap;
  }

  private List getAccountsByID() {
      // The account map is fetched once and cached in the static field.
      if (mAccountMap == null) {
          mAccountMap = MFAccountMap.getInstance(mFromDisk);
      }
      if (mAccountMap != null) {
          return mAccountMap.getAccountsByID();
      }
      // With no account map an empty list is returned, so no search maps are built and create()
      // returns null.
      return new ArrayList();
  }
  
}
