/*
 * Loads keyword-search limits from keywordconfig.xml fetched from the server and indexes them by
 * record type and by id. Utils.getConfig builds one shared instance when the dp2_keyword_cfg
 * setting is on: the constructor joins the file's pieces, parses them with JDOM and reads the
 * IndexRules section before the Limits section. That order matters because each Limit reaches its
 * rule through this instance's rule map to learn its record types, field and prepend text. Limits
 * sort by a load counter shared by every instance.
 */
package com.taltalix.keyword;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.milfileprotocol;
import com.taltalix.media.DigiType;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FixCodesResource;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class KeywordConfig
{
	public static class KeywordConfigException extends Exception
	{
		KeywordConfigException(String sValue)
		{
			super(sValue);
		}
	}

	/**
	 * Set on the first successful getConfig call and returned from then on, whatever
	 * ApplicationContext later calls pass.
	 */
	private static KeywordConfig m_KeywordConfig;
	private List m_lLimits = new ArrayList();
	/**
	 * Counts every Limit ever built, giving each its load position; compareTo uses it, so sorted
	 * limits come out in file order.
	 */
	private static int m_nLoadCount = 0;
	private HashMap m_hIndexRules = new HashMap(); // where I'll store index rule, in case some limits use the same rule
	private HashMap m_hLimits = new HashMap(); // where I'll map record types to lists of limits
	/**
	 * Filled only inside the record-type loop of initElement, so a limit whose rule lists no
	 * record types cannot be found by id; a later limit with the same id replaces an earlier one.
	 */
	private HashMap m_hLimitID = new HashMap();

	public List getLimits()
	{
		return m_lLimits;
	}


	// given a list of RecordType objects, return a list of all the limits available for those recordtypes
	public List getLimits(List lRecordTypes)
	{
		List lLimits = new ArrayList();
		Iterator iter = lRecordTypes.iterator();
		while(iter.hasNext())
		{
			List lRecLimit = getLimits((RecordType)iter.next());
			if(lRecLimit == null) continue; // catch no limits for recordtype
			Iterator iter2 = lRecLimit.iterator();
			while(iter2.hasNext())
			{
				Limit limit = (Limit)iter2.next();
				// Limit does not override equals, so this drops only the same object reached
				// through two record types.
				if(lLimits.contains(limit)) continue;
				lLimits.add(limit);
			}
		}

		// Sorting by load index restores file order, e.g. limits loaded fifth and second come out
		// second, fifth.
		Collections.sort(lLimits);
		return lLimits;
	}

	// return a list of all the limits available for the given recordtype
	public List getLimits(RecordType recordType)
	{
		// Null, not an empty list, when no loaded limit names this type; the stored list itself is
		// returned, so changing it changes the config.
		return (List)m_hLimits.get(recordType);
	}

	public Limit getLimit(String sID)
	{
		return (Limit)m_hLimitID.get(sID);
	}

	private KeywordConfig(ApplicationContext appContext) throws KeywordConfigException
	{
		String sFile = null;
		List fileResponse = milfileprotocol.getFileFromServer(appContext, null, "keywordconfig.xml", null);
		// The response's second element is taken as the file, so a null or one-element response
		// means nothing usable came back.
		if(fileResponse == null)
		{
			throw new KeywordConfigException("No valid KeywordConfig file found");
		}
		else if(fileResponse.size() <= 1)
		{
			System.out.println("fileResponse = " + fileResponse);
			throw new KeywordConfigException("No valid KeywordConfig file found");
		}
		List file = (List)fileResponse.get(1);
		StringBuffer sb = new StringBuffer();
		// Pieces are joined with no separator, so any line breaks must already be inside the
		// strings.
		for(int i = 0; i < file.size(); i++)
		{
			sb.append((String)file.get(i));
		}
		sFile = sb.toString();
		parse(sFile);
	}

	private void parse(String xmlFile) throws KeywordConfigException
	{
		BufferedReader reader = new BufferedReader(new StringReader(xmlFile));
		SAXBuilder builder = new SAXBuilder();
		Document xmlDocument = null;
		try
		{
			xmlDocument = builder.build(reader);
		}
		catch(JDOMException e)
		{
			System.out.println("Error reading KeywordConfig file");
			e.printStackTrace();
			throw new KeywordConfigException("Error reading KeywordConfig file: " + e.getMessage());
		}
		catch(Exception e)
		{
			System.out.println("Error reading KeywordConfig file");
			e.printStackTrace();
			throw new KeywordConfigException("Error reading KeywordConfig file: " + e.getMessage());
		}

		Element element = xmlDocument.getRootElement();
		initElement(element);
	}

	private void initElement(Element elem) throws KeywordConfigException
	{
		// Both sections must be present; a missing one causes a NullPointerException rather than a
		// KeywordConfigException.
		Element eLimits = elem.getChild("Limits");
		Element eIndexRules = elem.getChild("IndexRules");

		List functions = eIndexRules.getChildren("IndexRule");

		Iterator iter = functions.iterator();
		while(iter.hasNext())
		{
			IndexRule rule = new IndexRule((Element)iter.next());
			// Rules are keyed by their id attribute, null if absent; a later rule with the same id
			// replaces the earlier one.
			m_hIndexRules.put(rule.getId(), rule);
		}

		functions = eLimits.getChildren("Limit");
		iter = functions.iterator();
		while(iter.hasNext())
		{
			Limit limit = new Limit((Element)iter.next());
			m_lLimits.add(limit);
			// This lookup goes through m_hIndexRules, which is why rules are loaded first; a limit
			// with no matching rule gets an empty list and is indexed under no record type.
			Iterator iter2 = limit.getRecordTypes().iterator();
			while(iter2.hasNext())
			{
				RecordType rectype = (RecordType)iter2.next();
				List lLimits = (List)m_hLimits.get(rectype);
				if(lLimits == null)
				{
					lLimits = new ArrayList();
					m_hLimits.put(rectype, lLimits);
				}
				lLimits.add(limit);
				m_hLimitID.put(limit.getId(), limit);
			}
		}
	}

	/**
	 * One search limit from a Limit element; it is an inner class so it can read the outer
	 * config's rule map, and it caches its rule's record types, field and prepend text on first
	 * use.
	 */
	public class Limit implements Comparable
	{
		private String m_sName;
		private String m_sId;
		private String m_sRuleId;
		private String m_sValidate;
		private String m_sValidateData;
		private String m_sField;
		private String m_sPrepend;
		private List m_lRecordTypes;
		private boolean m_bHidden = false;
		private int m_nIndex;

		public Limit(Element elem) throws KeywordConfigException
		{
			// The name and id attributes are required; a missing one causes a
			// NullPointerException.
			m_sName = elem.getAttribute("name").getValue();
			m_sId = elem.getAttribute("id").getValue();
			Attribute attribute = elem.getAttribute("ruleId");
			if(attribute != null)
				m_sRuleId = attribute.getValue();
			attribute = elem.getAttribute("validate");
			if(attribute != null)
				m_sValidate = attribute.getValue();
			attribute = elem.getAttribute("validateData");
			if(attribute != null)
			{
				m_sValidateData = attribute.getValue();
			}
			attribute = elem.getAttribute("hidden");
			if(attribute != null)
				m_bHidden = attribute.getValue().equals("true");
			m_nIndex = m_nLoadCount++;
		}

		public String getName() { return m_sName; }
		public String getId() { return m_sId; }
		public String getRuleId() { return m_sRuleId; }
		/**
		 * Any validate attribute counts, whatever its value.
		 */
		public boolean isValidated() { return m_sValidate != null; }
		public boolean isHidden() { return m_bHidden; }
		public String getValidate() { return m_sValidate; }
		public String getValidateData() { return m_sValidateData; }

		public List getRecordTypes()
		{
			if(m_lRecordTypes == null)
			{
				IndexRule rule = getRule();
				// The empty list is not cached, so a later call looks the rule up again.
				if(rule == null) return Collections.EMPTY_LIST;
				m_lRecordTypes = rule.getRecordTypes();
			}
			return m_lRecordTypes;
		}

		public String getField()
		{
			if(m_sField == null)
			{
				IndexRule rule = getRule();
				// A missing rule is cached as an empty string, so the rule is looked up at most
				// once here.
				if(rule == null)
					m_sField = "";
				else
					m_sField = rule.getField();
			}
			return m_sField;
		}

		public String getPrepend()
		{
			if(m_sPrepend == null)
			{
				IndexRule rule = getRule();
				if(rule == null)
					m_sPrepend = "";
				else
					m_sPrepend = rule.getPrepend();
			}
			return m_sPrepend;
		}

		private IndexRule getRule()
		{
			return (IndexRule)m_hIndexRules.get(getRuleId());
		}

		public int compareTo(Object o)
		{
			// Difference of load indexes: index 2 against 5 gives -3, so the limit loaded earlier
			// sorts first.
			return m_nIndex - ((Limit)o).m_nIndex;
		}
	}

	/**
	 * One IndexRule element: id, field and prepend text (empty strings by default), the isolated
	 * flag, and the record types named by its child elements.
	 */
	public class IndexRule
	{
		private String m_sId;
		private String m_sField = "";
		private boolean m_bIsolated = false;
		private String m_sPrepend = "";
		private List m_lRecordTypes = new ArrayList();

		public IndexRule(Element elem) throws KeywordConfigException
		{
			Attribute attribute = elem.getAttribute("isolated");
			if(attribute != null)
				m_bIsolated = attribute.getValue().equals("true");
			attribute = elem.getAttribute("id");
			if(attribute != null)
				m_sId = attribute.getValue();
			attribute = elem.getAttribute("field");
			if(attribute != null)
				m_sField = attribute.getValue();
			attribute = elem.getAttribute("prepend");
			if(attribute != null)
				m_sPrepend = attribute.getValue();
			// Every child element, whatever its name, must carry a recordType attribute, otherwise
			// this throws a NullPointerException.
			Iterator iter = elem.getChildren().iterator();
			while(iter.hasNext())
			{
				Element subElem = (Element)iter.next();

				getRecordTypes().add(RecordType.getRecordType(subElem.getAttribute("recordType").getValue()));
			}
		}

		public String getId() { return m_sId; }
		public String getField() { return m_sField; }
		public String getPrepend() { return m_sPrepend; }
		public boolean isIsolated() { return m_bIsolated; }
		public List getRecordTypes() { return m_lRecordTypes; }
	}

	public static class Utils
	{
		public static boolean hasConfig(ApplicationContext appContext)
		{
			return EOUtils.getBoolean(appContext, "dp2_keyword_cfg", false);
		}

		public static KeywordConfig getConfig(ApplicationContext appContext) throws KeywordConfigException
		{
			// Checked on every call, so turning the setting off blocks access even after the
			// instance exists.
			if(!EOUtils.getBoolean(appContext, "dp2_keyword_cfg", false))
				throw(new KeywordConfigException("KeywordConfig support not enabled"));
			if(m_KeywordConfig == null) m_KeywordConfig = new KeywordConfig(appContext);
			return m_KeywordConfig;
		}


		// Gets a list of NameValue pairs for the limit's validation type, or null if it has none
		public static List getValidValues(ApplicationContext appContext, Limit limit)
		{
			String sValidate = limit.getValidate();
			if(sValidate == null) return null;
			// Offers each DigiType except "ALL", with its display text as the name and its type
			// code as the value.
			if(sValidate.equals("digitypes"))
			{
				List lValues = new ArrayList();
				Iterator iter = DigiType.getTypes(appContext).iterator();
				while(iter.hasNext())
				{
					DigiType digiType = (DigiType)iter.next();
					if(digiType.getType().equals("ALL"))
						continue;
					lValues.add(new com.taltalix.keyword.KeywordConfig.NameValue(digiType.getDisplay(), digiType.getType()));
				}
				return lValues;
			}
			else if(sValidate.equals("fixfield"))
			{
				List lCodes = null;
				String sFixnum = limit.getValidateData();
				// validateData names the fix field; codes are looked up with the registry's
				// application context, not the one passed in.
				lCodes = FixCodesResource.Utils.getCodesInfo(ApplicationContext.Registry.lookup(), sFixnum);

				Iterator i = lCodes.iterator();

				// pull out the strings we want, and return them as a list
				List lValues = new ArrayList();
				while(i.hasNext())
				{
					FixCodesResource.FixCodeInfo info = (FixCodesResource.FixCodeInfo)i.next();
					com.taltalix.keyword.KeywordConfig.NameValue nv = new com.taltalix.keyword.KeywordConfig.NameValue(info.getDescription(), info.getCode());
					lValues.add(nv); // use description/code pair
				}
				return lValues;
			}
			else
				return null;
		}
	}

	// Simple name/value pair
	public static class NameValue
	{
		private String im_sName;
		private String im_sValue;

		public NameValue(String sName, String sValue)
		{
			im_sName = sName;
			im_sValue = sValue;
		}

		public String getName() { return im_sName; }
		public String getValue() { return im_sValue; }

		/**
		 * Returning the name lets a NameValue be shown directly by Swing lists and combo boxes,
		 * which display toString.
		 */
		public String toString()
		{
			return getName();
		}
	}
}
