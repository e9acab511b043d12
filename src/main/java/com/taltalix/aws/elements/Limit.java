/*
 * Holds one limit from the configuration: its id, rule, validation, owning Slice and names keyed
 * by language, with "default" holding the main name. create fills these from a DOM element and its
 * child elements. update compares new values with the held ones, writes the differences back to
 * the element, moves the limit between slices and returns a description or null. Utils builds
 * display/code pairs for a few named tables.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.media.DigiType;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.util.StringPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Limit implements Serializable,Comparable<Object> {
	
	private static final long serialVersionUID = 1L;
	private Element m_oElem;
	private Slice m_oSlice;
	private String m_sId;
	private Map<String,String> m_hNames = new HashMap<String,String> ();
	private String m_sRule;
	private String m_sValidation;
	private int m_nLimitId;
	private boolean m_bDeleted = false;

	/**
	 * Builds a limit with no DOM element behind it, limit id -1 and rule "text", so isValidated is
	 * true for it.
	 */
	public static Limit getKeywordLimit() {
		Limit oLimit = new Limit(null);
		oLimit.m_nLimitId = -1;
		oLimit.m_oSlice = Slice.create("keyword");
		oLimit.m_sId = "keyword";
		oLimit.m_hNames.put("default", "keyword" );
		oLimit.m_sRule = "text";
      oLimit.m_sValidation = null;
        return oLimit;
	}

	public static Limit create(AWSConfig config, Element elem, Slice oSlice)
	{
		// The "name" attribute goes in under "default" first, so a child element with lang
		// "default" replaces it, because put overwrites the key.
		Limit oLimit = new Limit(elem);
		oLimit.m_sId = elem.getAttribute("id");
		String sName = elem.getAttribute("name");
		oLimit.m_hNames.put("default", sName);
		oLimit.m_sRule = elem.getAttribute("rule");
		oLimit.m_sValidation = elem.getAttribute("validation");
		oLimit.m_oSlice = oSlice;
		
		NodeList lAltNames = elem.getChildNodes();
		for( int i = 0; i<lAltNames.getLength(); i++ ) {
			Node oNode = lAltNames.item(i);
			// Text and comment children are skipped; only element children add a language/name
			// pair.
			if( oNode instanceof Element ) {
				Element oAltName = (Element)oNode;
				String sAltLang=oAltName.getAttribute("lang");
				String sAltName=oAltName.getAttribute("value");
				oLimit.m_hNames.put(sAltLang, sAltName );
			}
		}

		return oLimit;
	}


	//----------------------------------------------------------

	static public class Utils {
		/**
		 * Return a set of values for a table, as key/value pairs.
		 * @param appContext The application context.
		 * @param sTable The name of the table.
		 * @return A list of <code>StringPair</code> objects.
		 */
		static public List<StringPair> getTableValues(
				ApplicationContext appContext,
				String sTable) {
			// "digitypes" gives (display, type) pairs for every type except "ALL"; "langmenu" and
			// "branchmenu" fetch codes for fixnum "24" or "26"; any other table name gives an
			// empty list.
			List<StringPair> lValues = new ArrayList<StringPair>();

			if( sTable.equals("digitypes") ) {
				Iterator<DigiType> iter = DigiType.getTypes(appContext).iterator();
				while( iter.hasNext() ) {
					DigiType digiType = iter.next();
					if( digiType.getType().equals("ALL") )
						continue;
					lValues.add( new StringPair(
							digiType.getDisplay(),
							digiType.getType() ));
				}
				return lValues;
			}
			else if( sTable.equals("langmenu") || sTable.equals("branchmenu") ) {
				String sFixnum = null;
				
				if( sTable.equals("langmenu") ) sFixnum="24";
				else
				if( sTable.equals("branchmenu") ) sFixnum="26";

				// Uses the context from ApplicationContext.Registry.lookup() here, not the
				// appContext argument.
				List<FixCodesResource.FixCodeInfo> lCodes = FixCodesResource.Utils.getCodesInfo(ApplicationContext.Registry.lookup(), sFixnum );
				Iterator<FixCodesResource.FixCodeInfo> iter = lCodes.iterator();
				while( iter.hasNext() ) {
					FixCodesResource.FixCodeInfo oInfo = iter.next();
					lValues.add( new StringPair(
							oInfo.getDescription(),
							oInfo.getCode() ));
				}
			}

			return lValues;
		}
	}
	// End of Utils class
	//-------------------------------------
	public Change update(String sName, String sId,
			Slice oSlice,
			String sRule,
			String sValidation)
	{
       boolean bChanged = false;
      StringBuffer sb = new StringBuffer(100);
      // The prefix uses the id held before this call, because m_sId is only replaced further down.
      sb.append("Limit "+m_sId + ":");

		if( !getName().equals(sName) ) {
			sb.append(" name " + getName() + "->" + sName + ";");
			m_oElem.setAttribute( "name", sName );
			setName(sName);
          bChanged = true;
		}
		if( !m_sId.equals(sId) ) {
			sb.append(" id " + m_sId + "->" + sId + ";" );
			m_oElem.setAttribute("id", sId );
			m_sId = sId;
          bChanged = true;
		}

		// The limit is taken out of the old slice before the field is reassigned, then added to
		// the new one, so it ends up in exactly one of the two.
		if( !m_oSlice.equals(oSlice) ) {
			m_oSlice.removeLimit( this );
			sb.append(" slice " + m_oSlice.getName() + "->" + oSlice.getName() + ";" );
			m_oSlice = oSlice;
			m_oSlice.addLimit( this );
          bChanged = true;
		}
		if( !m_sRule.equals(sRule) ) {
			sb.append(" rule changed from " + m_sRule + "->" + sRule + ";" );
			m_oElem.setAttribute("rule",  sRule );
          m_sRule = sRule;
          bChanged = true;
		}
		// A limit built by create has an empty string, not null, when the attribute is absent. A
		// null argument removes the attribute instead of setting it.
		if( !m_sValidation.equals(sValidation) ) {
			if( sValidation==null ) {
            sb.append(" validation removed; ");
				m_oElem.removeAttribute("validation"); }
            else {
            sb.append(" validation " + m_sValidation + "->" + sValidation + ";" );
            m_oElem.setAttribute( "validation",  sValidation );
         }
          m_sValidation = sValidation;
          bChanged = true;
		}

      // No differing value means null, and the DOM element stays untouched.
      if( !bChanged )
         return null;
		return new Change( m_oElem, Change.UPDATE, sb.toString() ); 
	}
	public Change setDeleted(boolean b)
	{
		m_bDeleted = b;
		// Detaches the element whatever the value of b.
		getElement().getParentNode().removeChild(getElement());
		return new Change( getElement(), Change.REMOVE, "Limit " + getName() );
	}
	
	/**
	 * @return the limit DOM element ID
	 */
	public String getID()
	{
		return m_sId;
	}

	public boolean isDeleted() {
		return m_bDeleted;
	}

	public void setLimitId(int nLimitId) {
		m_nLimitId = nLimitId;
	}

	public int getLimitId() {
		return m_nLimitId;
	}

	public String getName(String sLang) {
		// Falls back to the default name when no name exists for the language.
		String sName = m_hNames.get(sLang);
		if( sName!=null )
			return sName;
		return getName();
	}

	public String getName() {
		return m_hNames.get("default");
	}

	public void setName(String sName) {
		m_hNames.put("default", sName);
	}

	/**
	 * @return A Slice object.
	 */
	public Slice getSlice() {
		return m_oSlice;
	}

	public boolean isValidated() {
		return m_sRule.equals("text");
	}

	public String getRule() {
		return m_sRule;
	}
	
	public String getValidation() {
		return m_sValidation;
	}

	/**
	 * @return The DOM element object for the limit.
	 */
	protected Element getElement() {
		return m_oElem;
	}

	/**
	 * @return The default name followed by the limit ID.
	 */
	public String toString() {
		// Name and id are joined with no separator, so name "Price" and id "p1" give "Pricep1".
		StringBuffer sb = new StringBuffer(50);
		sb.append(getName());
		sb.append(getID());
		return sb.toString();
	}

	public int compareTo(Object o) {
		// Orders by default name in case-sensitive String order; an argument that is not a Limit
		// throws ClassCastException.
		return getName().compareTo( ((Limit)o).getName());
	}

	/*-----------------------------------------------------
	 * Private section
	 */
	private Limit(Element elem) {
		m_oElem = elem;
	}
}
