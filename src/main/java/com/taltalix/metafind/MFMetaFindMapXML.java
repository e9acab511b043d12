package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * Contains metafind map xml.
 * The metafind map xml looks like this:
 * <br><br>
   <pre>
      {@code
         <III-CONFIG>
            <MFR-PROPERTIES>
            <TARGETPRIORITY>104</TARGETPRIORITY>
            </MFR-PROPERTIES>

            <CATEGORY_MAP>
                <GROUP>
                   <LONGDISPLAYNAME>Abstract Indexes</LONGDISPLAYNAME>
                   <SHORTDISPLAYNAME>Abstract Indexes</SHORTDISPLAYNAME>
                   <DISPLAYVALUE>False</DISPLAYVALUE>
                </GROUP>
                <GROUP>
                …
                   <DISPLAYVALUE>False</DISPLAYVALUE>
                </GROUP>
                <GROUP>
                   <LONGDISPLAYNAME>Society and Culture</LONGDISPLAYNAME>
                   <SHORTDISPLAYNAME>Society and Culture</SHORTDISPLAYNAME>
                   <DISPLAYVALUE>False</DISPLAYVALUE>
                </GROUP>
                <GROUP>
                …
                  <DISPLAYVALUE>False</DISPLAYVALUE>
                 </GROUP>
            </CATEGORY_MAP>
            <RESOURCE_MAP>
               <TARGET>
                  <LONGDISPLAYNAME>OCLC WorldCat</LONGDISPLAYNAME>
                  <SHORTDISPLAYNAME>WorldCat</SHORTDISPLAYNAME>
                  <DEFAULTTARGET>TRUE</DEFAULTTARGET>
                  <SORTORDER>10</SORTORDER>
               </TARGET>
               <TARGET>
                  <LONGDISPLAYNAME>ScienceDirect</LONGDISPLAYNAME>
                  <SHORTDISPLAYNAME>ScienceDirect</SHORTDISPLAYNAME>
                  <DEFAULTTARGET>FALSE</DEFAULTTARGET>
                  <SORTORDER>20</SORTORDER>
            </TARGET>
            <TARGET>
               <LONGDISPLAYNAME>Ingenta Connect</LONGDISPLAYNAME>
               <SHORTDISPLAYNAME>Ingenta</SHORTDISPLAYNAME>
              <DEFAULTTARGET>FALSE</DEFAULTTARGET>
              <SORTORDER>40</SORTORDER>
            </TARGET>
            …    
            </RESOURCE_MAP>
        </III-CONFIG>
     }
   </pre>
 * 
 * @see         MFAction
 * @see         MFCategory
 * @see         MFResource
 */
public class MFMetaFindMapXML extends MFBaseXML {

    /**
     * Shared by every instance; error and fatal messages from parsing go here.
     */
    private static Logger mLog = Logger.getLogger(MFMetaFindMapXML.class);

    private static final String m_ver="320.10";
  
    /**
     * Tag names are matched with String.equals, so case and spelling must match the XML exactly.
     */
    private static final String CATEGORY_MAP_ELEM = "CATEGORY_MAP";
    private static final String RESOURCE_MAP_ELEM = "RESOURCE_MAP";
    private static final String GROUP_ELEM = "GROUP";
    private static final String TARGET_ELEM = "TARGET";
    private static final String LONG_NAME_ELEM = "LONGDISPLAYNAME";
    private static final String SHORT_NAME_ELEM = "SHORTDISPLAYNAME";
    private static final String VALUE_ELEM = "DISPLAYVALUE";
    private static final String DEFAULT_ELEM = "DEFAULTTARGET";
    private static final String ORDER_ELEM = "SORTORDER";

    /**
     * An array list of MFCategory objects.
     * @see         MFCategory
     */
    protected List mCategories;

    /**
     * An array list of MFResource objects.
     * @see         MFResource
     */
    protected List mResources;

    private String theXML;

    /**
     * Returns software version.
     * @return string with software version
     */
    public static String getVersion() { return m_ver; }


    /**
     * Initializes the category and resource array lists.
     */
    protected MFMetaFindMapXML () {
        // Both lists start empty, so callers get empty lists rather than null when the file is
        // missing or fails validation.
        mCategories = new ArrayList();
        mResources = new ArrayList();
    }

    /**
     * Find a resource from the category array list.
     * @param targetName the name of the resource
     * @return array list of MFResource objects containing the named resource
     */
    protected List findResourceFromCategoryList(String targetName) { 
        // Never returns null; when no category holds the name the list is empty. It gets one entry
        // for each category whose getResource returns non-null.
        List resources = new ArrayList();
        if (mCategories != null) {
            ListIterator iterCategory = mCategories.listIterator();
            MFCategory category;
            MFResource resource;
            while (iterCategory.hasNext()) {
                category = (MFCategory) iterCategory.next();
                resource = category.getResource(targetName);
                if (resource != null) 
                    resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Populate the array lists.
     * @return true if successful. false otherwise.
     * @see #findResourceFromCategoryList(String)
     */
    protected boolean populateLists() { 
        // Returns false only when there is no document or the root is not III-CONFIG. Errors
        // during the walk are logged inside populateLists(List), so true can still come back with
        // lists that are only partly filled.
        boolean rtn = false;
        Document theDocument = getDocument();
        if (theDocument != null) { 
            if (validate()) {
                Element root = theDocument.getRootElement();
                populateLists(root.getChildren());
                rtn = true;
            } else
                mLog.error("populate lists root is not valid");
        }
        return rtn; 
    }

    /**
     * Iterate through the xml to setup the category and resource array lists.
     * @param children a list of a xml branch
     * @see #populateLists
     */
    private void populateLists(List children) { 
        // Exceptions are logged rather than rethrown, so whatever was added to the lists before
        // the failure stays there.
        try { 
           Element child;
           Iterator iterator = children.iterator();
           while (iterator.hasNext()) {
               child = (Element) iterator.next();
               // The two map elements only recurse into their children. Element names not checked
               // here are skipped at any level.
               if (child.getName().equals(RESOURCE_MAP_ELEM)) 
                   populateLists(child.getChildren());
               else if (child.getName().equals(CATEGORY_MAP_ELEM)) 
                   populateLists(child.getChildren());
               else if (child.getName().equals(GROUP_ELEM)) {
                   // getText returns only the text directly inside GROUP, not the text of its
                   // child elements.
                   MFCategory category = new MFCategory(child.getText());
                   processCategory(iterator, category);
                   mCategories.add(category);
               } else if (child.getName().equals(TARGET_ELEM)) {
                   MFResource resource = new MFResource(child.getText());
                   processResource(iterator, resource);
                   mResources.add(resource);
               }
           }
        } catch (JDOMException jdome) {
            mLog.fatal("populateLists " + jdome);

        } catch (Exception e) {
            mLog.fatal("populateLists " + e);
        }
    } 

    /**
     * Process the metafind.xml config category.
     * This will iterate through the xml and create the category array list.
     * @param iterator iterator containing a portion of the jdom tree
     * @param category the category object that will contain the category
     * @exception Exception if an unexpected error occurs.
     */
    private void processCategory(Iterator iterator, MFCategory category) throws JDOMException, Exception {

        Element aChild;
        String name;
        String value;

        // This reads from the iterator passed in by the caller, so every element it consumes is no
        // longer seen by the caller's loop.
        while (iterator.hasNext()) {
            aChild = (Element) iterator.next();
            // Names and values are trimmed, so whitespace around a tag's text makes no difference.
            // Tags not listed below are ignored.
            name = aChild.getName().trim();
            value = aChild.getText().trim();
            if (name.equals(LONG_NAME_ELEM))
                category.setLongDisplayName(value);
            else if (name.equals(SHORT_NAME_ELEM))
                category.setShortDisplayName(value);
            else if (name.equals(VALUE_ELEM))
                category.setDisplayValue(value);
        }

    }

    /**
     * Process the metafind.xml config resource.
     * This will iterate through the xml and create the resource array list.
     * @param iterator iterator containing a portion of the jdom tree
     * @param resource the resource object that will contain the resource
     * @exception Exception if an unexpected error occurs.
     */
    private void processResource(Iterator iterator, MFResource resource) throws JDOMException, Exception {

        Element aChild;
        String name;
        String value;

        while (iterator.hasNext()) {
            aChild = (Element) iterator.next();
            name = aChild.getName().trim();
            value = aChild.getText().trim();
            if (name.equals(LONG_NAME_ELEM))
                resource.setLongDisplayName(value);
            else if (name.equals(SHORT_NAME_ELEM))
                resource.setShortDisplayName(value);
            else if ((name.equals(DEFAULT_ELEM) && (value != null) && (value.toLowerCase().equals("true"))))
                resource.setDefault(true);
            else if (name.equals(ORDER_ELEM))
                resource.setSortOrder(value);
        }

    }

    /**
     * Performs validation of root element. 
     * @return a boolean that is true if validation is successful. false otherwise.
     */
    private boolean validate() {
        String root;
        root = getRootName();
        // The root element name must be exactly III-CONFIG.
        if ((root != null) && (root.equals("III-CONFIG"))) {
            return true;
        } else {
            mLog.error("invalid mfrpro.xml");
            return false;
        }
    }

}
