/*
 * Turns a parsed search map document into lists of categories, of resources named as targets that
 * belong to a category, and of resources that belong to none. populateLists checks that the root
 * is ICE-CONFIG, then walks the root's children and descends into MAP elements. A GROUP element
 * starts a category and a TARGET element adds a resource, with the sibling elements that follow
 * supplying their details. The three lists and the account ID are protected so the subclass can
 * read and update them after parsing.
 */
package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class MFSearchMapXML extends MFBaseXML
	{
	static Class mSearchMapXMLClass;
 	private static  Logger mLog = Logger.getLogger( 
 	(mSearchMapXMLClass == null ? (mSearchMapXMLClass = loadClass("com.taltalix.metafind.MFSearchMapXML")) : mSearchMapXMLClass).getName());
	private final static String MAP_ELEM = "MAP";
	private final static String GROUP_ELEM = "GROUP";
	private final static String LINK_ELEM = "LINK";
	private final static String TARGET_ELEM = "TARGET";
	private final static String DESC_ELEM = "DESCRIPTION";
	private final static String MODULE_ELEM = "MODULE";
	private final static String CONFIG_ELEM = "CONFIGURATION_FILE";
	/**
	 * Filled only by populateLists; the lists start empty, so lookups made before parsing see
	 * empty lists.
	 */
	protected List mCategories = new ArrayList();
	protected List mUnattachedResources = new ArrayList();
	protected List mAllResources = new ArrayList();
	protected String msAccountID;
	/**
	 * When false, CONFIGURATION_FILE values are ignored during parsing.
	 */
	protected boolean mReadConfig = true;
 
	public static String getVersion()
		{
		return "320.8";
		}

	protected MFSearchMapXML()	{}

	/**
	 * Collects the resource with that target name from every category, so a target linked from two
	 * groups returns both objects; the list is empty when no category holds it.
	 */
	protected List findResourceFromCategoryList(String targetName)
		{
		List resources = new ArrayList();
		if (mCategories != null)
			{
			ListIterator iterCategory = mCategories.listIterator();
			MFCategory category = null;
			while(iterCategory.hasNext())
				{
				MFResource resource = null;
				category = (MFCategory)iterCategory.next();
				resource = category.getResource(targetName);
				if (resource != null) resources.add(resource);
				}
			}
		return resources;
		}

	protected boolean populateLists()
		{
		boolean rtn = false;
		Document theDocument = getDocument();
		if (theDocument != null)
			{
			if (validate())
				{
				Element root = theDocument.getRootElement();
				populateLists(root.getChildren());
				rtn = true;
				}
			else{mLog.error("populate lists root is not valid");}
			}
		return rtn;
		}

	/**
	 * GROUP and TARGET handling pass the shared iterator to processCategory or processResource,
	 * which consume every remaining sibling, so each parent element describes one group or target
	 * and the outer loop ends after it. A TARGET named in a category gets its details applied to
	 * those category resources, and a new resource built from the name goes to mAllResources. An
	 * unmatched target goes to mUnattachedResources, and its following siblings are read by this
	 * loop, which ignores names other than MAP, GROUP and TARGET. Exceptions are logged, keeping
	 * whatever was added before them.
	 */
	private void populateLists(List children)
		{
		try
			{
			Element elt = null;
			Iterator iterator = children.iterator();
			while(iterator.hasNext())
				{
				elt = (Element)iterator.next();
				if (elt.getName().equals(MAP_ELEM)){populateLists(elt.getChildren());}
				else
					{
					if (elt.getName().equals(GROUP_ELEM))
						{
						MFCategory category = new MFCategory(elt.getText());
						processCategory(iterator,category);
						mCategories.add(category);
						}
					else
						{
						if (elt.getName().equals(TARGET_ELEM))
							{
							List resourceList = findResourceFromCategoryList(elt.getText());
							MFResource resource = new MFResource(elt.getText(),mFromDisk);
							if (resourceList.size() > 0)
								{
								processResource(iterator,resourceList);
								mAllResources.add(resource);
								}
							else
								{
								mLog.info(new StringBuffer().append(msAccountID).append(" has resources with no category affiliation ").append(elt.getText()).toString());
								mUnattachedResources.add(resource);
								}
							}
						}
					}
				}
			}
		catch (JDOMException jdome)	{mLog.fatal(new StringBuffer().append("populateLists ").append(jdome).toString());}
		catch (Exception e)	{mLog.fatal(new StringBuffer().append("populateLists ").append(e).toString());}
		}

	private void processCategory(Iterator iterator, MFCategory category) throws JDOMException,Exception
		{
		while(iterator.hasNext())
			{
			Element e = (Element)iterator.next();
			String name = e.getName().trim();
			if (name.equals(DESC_ELEM)) category.setDescription(e.getText());
			if (name.equals(LINK_ELEM))
				{
				MFResource resource = new MFResource(e.getText(), mFromDisk);
				category.addResource(resource);
				}
			}
		}

	private void processResource(Iterator iterator, List resources) throws JDOMException,Exception	//add module information
		{
		while(iterator.hasNext())
			{
			Element e = (Element)iterator.next();
			String name = e.getName().trim();
			setResourceComponents(resources,name,e.getText());
			}
		}

	/**
	 * Module and configuration values pass through replace with the account ID before they are
	 * stored; every resource in the list gets the same value.
	 */
	private void setResourceComponents(List resources, String name, String value)
		{
		ListIterator iterResources = resources.listIterator();
		while(iterResources.hasNext())
			{
			MFResource resource = (MFResource)iterResources.next();
			if (name.equals(DESC_ELEM)) resource.setDescription(value);
			else{if (name.equals(MODULE_ELEM)){resource.setModule(replace(value,msAccountID));	}
				else	{if (name.equals(CONFIG_ELEM)&&mReadConfig){resource.setConfig(replace(value,msAccountID));}}
				}
			}
		}

	private boolean validate()
		{
		String rootName = getRootName();
		if (rootName != null && rootName.equals("ICE-CONFIG")) return true;
		else{mLog.error("invalid search map ");return false;}
		}
		static Class loadClass(String className)
			{
			try
				{
				return Class.forName(className);
				}
			catch(ClassNotFoundException e)
				{
				throw new NoClassDefFoundError(e.getMessage());
				}
			}	
	}
