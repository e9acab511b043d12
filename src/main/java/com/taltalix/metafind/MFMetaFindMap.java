package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.jdom.Document;

//todo create subcategory within resource maybe this is not need e.g. <SUBCAT>
//todo rethink the groups,  need a group + subcategory (like term)
//we put all the item via the target name,  and show the long name on display
public class MFMetaFindMap extends MFMetaFindMapXML
{
  /**
   *  #member
   *  #type Logger
   *  #desc XIF Troubleshoot logging
   */  
  private static Logger mLog = Logger.getLogger(MFMetaFindMap.class.getName());

  // <init(account)>
  private MFMetaFindMap(MFAccount account)
  {
    // Constructors are private. Instances come only from create(), which passes an account it has
    // already looked up.
    this(account,false);
  } // end constructor MFMetaFindMap()

  // <init(account,fromDisk)>
  private MFMetaFindMap(MFAccount account, boolean fromDisk)
  {

    mFromDisk = fromDisk;
    
    // if account retrieved successfully
    if(account!=null)
    {
      // fill it in
      mFullFileName = MFDirectoryUtil.getMetaFindDirectory(account.getID()) + "mfrpro.xml";
      // The file is "mfrpro.xml" under the account's metafind directory. fromDisk selects
      // getFileContentsAsStringFromDisk instead of getFileContentsAsString.
      String xml = null;
      if (fromDisk) {
        xml = MFFileUtil.getFileContentsAsStringFromDisk(mFullFileName,false);
      }
      else {
        xml = MFFileUtil.getFileContentsAsString(mFullFileName,false);
      }
      if (xml!=null)
      {
        // set xml content within here
        setXML(xml);
        // parse it
        Document metafindobj = parseXML();
        // Lists are filled only when the file was read and parsing returned an object. Otherwise
        // this constructor never calls populateLists.
        if (metafindobj!=null)
        {
          populateLists();
        }
      }
      else
      {
        
        // A missing file is only logged. The object is still built, so create() can return a map
        // with no loaded lists.
        mLog.error(mFullFileName+" not found for "+
                   account.getID());
      }
    }

  } // end constructor MFMetaFindMap()
  
  /**
   * <p>
   * Returns Instrumentation Version String<br>
   * </p><br>
   * #return String<br>
   * #logic <br>
   * return string
   */
  public static String getVersion() {
    String sVersion =  "$Revision: 320.22 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }

  /**
   *  create
   *  make a metafind map obj, properly inited
   *  @param sAccountID unique {accountid} account id
   *  @return MFMetaFindMap obj or null
   *  <p>
   *
   * #signature create(String)
   * #logic
   * <p>
   */
  public static MFMetaFindMap create(String sAccountID)
  {
    // Same as create(sAccountID, false).
    return create(sAccountID,false);
  }

  /**
   *  create
   *  make a metafind map obj, properly inited
   *  @param sAccountID unique {accountid} account id
   *  @param fromDisk boolean if true read from disk
   *  @return MFMetaFindMap obj or null
   *  <p>
   *
   * #signature create(String,boolean)
   * #logic
   * <p>
   */
  public static MFMetaFindMap create(String sAccountID,boolean fromDisk)
  {
    // our return value
    MFMetaFindMap mfrproMap = null;
    // try to create map
    MFAccountMap mAccountMap = MFAccountMap.getInstance(fromDisk);

    // if map populated
    if(mAccountMap!=null && sAccountID !=null)
    {
      // get corresponding account 
      MFAccount account = mAccountMap.getAccountByID(sAccountID);
      // if retrieved successfully
      if(account!=null)
      {
        // fill it in
        mfrproMap = new MFMetaFindMap(account,fromDisk);
      }
      // oops
      else
      {
        // Returns null when the account map is unavailable, the id is null, or no account has that
        // id. A null id also logs the account-map message below.
        mLog.error("could not find account id "+sAccountID);
      }
    }
    // oops
    else
    {
      mLog.fatal("could not retrieve account map ");
    }

    return mfrproMap;
  }

  /**
   *  getContents()
   *  Return the contents of the mfrpro.xml file
   *  @return String
   * #signature getContents()
   * #logic
   * <p>
   */
  public String getContents()
  {
    return getXML();
  } // end getContents()

  /**
   *  getCategories()
   *  Return a list containing all the categories.
   *  @return List of <MFCategory>
   * #signature getCategories()
   * #logic
   * <p>
   */
  public List getCategories()
  {
    // May be null when the lists were never loaded, unlike getDefaultResources, which always
    // returns a list.
    return mCategories;
  } // end getCategories()


  /**
   *  getCategory()
   *  Return the MFCategory given the long display name or target name match.
   *  @return MFCategory or null.
   * #signature getCategory()
   * #logic
   * <p>
   */
  public MFCategory getCategory(String categoryName)
  {
    // Matches on long display name or target name, and the first match in list order wins. A null
    // name matches nothing and gives null.
    MFCategory category = null;
    // drop everything
    if(mCategories!=null)
    {
        // get iterator
        ListIterator iterCategory = mCategories.listIterator();
        // loop through all the categories
        while (iterCategory.hasNext())
        {
          // grab an category
          category = (MFCategory) iterCategory.next();
          // if matching category found
          if(category.getLongDisplayName().equals(categoryName) || category.getTargetName().equals(categoryName))
          {
            // lock in 
            return category;
          }
        }
    }
    else
    {
      mLog.error("getCategory has insufficient data");
    }
    return null;

  } // end getCategory()

  /**
   *  getResource(resourceName);
   *  Return the MFResource given the long display name or target name match.
   *  @return MFResource or null.
   * #signature getResource()
   * #logic
   * <p>
   */
  public MFResource getResource(String resourceName)
  {
    MFResource resource = null;
    // drop everything
    if(mResources!=null)
    {
        // get iterator
        ListIterator iterResource = mResources.listIterator();
        // loop through all the resources
        while (iterResource.hasNext())
        {
          // grab an resource
          resource = (MFResource) iterResource.next();
          // if matching resource found
          if(resource.getLongDisplayName().equals(resourceName) || resource.getTargetName().equals(resourceName))
          {
            // lock in 
            return resource;
          }
        }
    }
    else
    {
      mLog.error("getResource has insufficient data");
    }
    return null;

  } // end getResource()

  /**
   *  getCategory(i)
   *  Return the i-th MFCategory obj within the list of 
   *  categories.
   * NOTE: Remember i-th starts at zero! (ala C,Java arrays et al)
   *  @return MFCategory or null.
   * #signature getCategory(i)
   * #logic
   * <p>
   */
  public MFCategory getCategory(int index)
  {
    // An index equal to the count passes the check, but the loop ends without a hit and returns
    // null without logging. With 3 categories, index 3 returns null silently and index 4 logs the
    // error. A negative index also returns null silently.
    int ctr = 0;
    MFCategory category = null;
    // drop everything
    if(mCategories!=null && index <= getNumberCategories())
    {
        // get iterator
        ListIterator iterCategory = mCategories.listIterator();
        // loop through all the categories
        while (iterCategory.hasNext())
        {
          // grab an category
          category = (MFCategory) iterCategory.next();
          // if hits,  good 
          if (ctr==index)
          {
            return category;
          }
          // else on to the next one
          else
          {
            ctr++;
          }
        }
    }
    else
    {
      mLog.error("getCategory has insufficient data");
    }
    return null;

  } // end getCategory()

  /**
   *  getNumberCategories()
   *  Returns the number of categories in memory or 0
   *  @return integer
   * #signature getNumberCategories()
   * #logic
   * <p>
   */
  public int getNumberCategories()
  {
    if(mCategories!=null)
    {
      return mCategories.size();
    }
    else
      return 0;
  } // end getNumberCategories()
  
  /**
   *  getResources()
   *  Return a list containing all the resources.
   *  @return List of <MFResource>
   * #signature getResources()
   * #logic
   * <p>
   */
  public List getResources()
  {
    return mResources;
  } // end getResources()

  /**
   *  getDefaultResources()
   *  Return a list containing all the resources that
   *  are to be used as default.
   *  @return List of <MFResource>
   * #signature getDefaultResources()
   * #logic
   * <p>
   */
  public List getDefaultResources()
  {
    // Never null; the list is empty when resources are not loaded. Order follows mResources, and
    // contains() keeps one entry per resource as judged by its equals.
    List defaultResources = new ArrayList();

    // check if resources have loaded
    if (mResources!=null)
    {
       // start iterator
       ListIterator iter = mResources.listIterator();
       // while we have not exhausted the list
       while (iter.hasNext())
       {
         // grab current resource
         MFResource resrc = (MFResource) iter.next();
         // test flag to see if it is to retrieve
         if (resrc.getDefault() && !defaultResources.contains(resrc))
         {
           defaultResources.add(resrc);
         }
       }
    }
    return defaultResources;
  } // end getDefaultResources()


  /**
   *  getDefaultResourceTargetNames()
   *  Return a list containing all the targetnames of resources that
   *  are to be used as default.
   *  @return List of String
   * #signature getDefaultResourceTargetNames()
   * #logic
   * <p>
   */
  public List getDefaultResourceTargetNames()
  {
    // Duplicates are dropped by target name, so two default resources sharing a target name give
    // one entry. Each contains() scans the list, so cost grows with the square of the number of
    // defaults.
    List defaultResources = new ArrayList();

    // check if resources have loaded
    if (mResources!=null)
    {
       // start iterator
       ListIterator iter = mResources.listIterator();
       // while we have not exhausted the list
       while (iter.hasNext())
       {
         // grab current resource
         MFResource resrc = (MFResource) iter.next();
         // test flag to see if it is to retrieve
         if (resrc.getDefault() && !defaultResources.contains(resrc.getTargetName()))
         {
           defaultResources.add(resrc.getTargetName());
         }
       }
    }
    return defaultResources;
  } // end getDefaultResourceTargetNames()


  /**
   *  outputMap
   *  show the contents of this object
   *  @method outputMap()
   *  #signature outputMap()
   * #logic
   * <p>
   */
  public void outputMap()
  {
    // assum ok best, but expect the worst
    int flag=0;
    // check if categories have loaded
    if (mCategories==null)
    {
      mLog.debug(" outputMap categories are null");
      // flag counts missing lists. Anything is printed only when both categories and resources are
      // loaded.
      flag++;
    }
    // check if resources have loaded
    if (mResources==null)
    {
      mLog.debug("outputMap categories are null");
      flag++;
    }
    // if all of the above have loaded,  then show everything
    if (flag==0)
    {
      // CATEGORY listing
      mLog.debug("mfrpro.xml");

      // get iterator
      ListIterator iterCategory = mCategories.listIterator();
      // loop through all the categories
      while (iterCategory.hasNext())
      {
        // grab an category
        MFCategory category = (MFCategory) iterCategory.next();
        // display it
        mLog.debug("\nGroup: \""+category.getTargetName()+"\" Long Display: \""+category.getLongDisplayName()+"\" Short Display: \""+category.getShortDisplayName()+"\" Value: \""+category.getDisplayValue()+"\"");
      }

      // RESOURCE listing
      ListIterator iterResource = mResources.listIterator();
      // Loop through all the resources
      while (iterResource.hasNext())
      {
        // grab an resource
        MFResource resource = (MFResource) iterResource.next();
        // display it
        mLog.debug("Target: \""+resource.getTargetName()+
                   "\" Default: \""+resource.getDefault()+
                   "\" Long Display: \""+resource.getLongDisplayName()+
                   "\" Short Display: \""+resource.getShortDisplayName()+
                   "\"");

      }
    } // end outputMap(flag)
    return;
  } // end outputMap()



} // end class MFMetaFindMap
