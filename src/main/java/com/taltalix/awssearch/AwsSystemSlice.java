package com.taltalix.awssearch;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of search column names. The search ranges beginning with <code>FACET</code>
 * have integrated facet calculation. The <code>name</code>
 * property in these columns return the prefix used in the search string to scope
 * the query to this slice.
 * 
 * <p>
 * <span class="BoldItalic">--&gt;</span> This class does <span class="Strong">not</span>
 * have to be localized. This class is used as a glue between the client layer
 * and the aws code. &nbsp; &nbsp; &nbsp; Client should pick only from
 * <code>SearchSlice</code> enum members. Do <span class="Strong">not</span>
 * use other <code>SearchSlice</code> implementations. </p>
 */
public enum AwsSystemSlice implements SearchSlice {
	/**
	 * Each constant's first argument is the search column name that getName returns and getByName
	 * looks up. It can differ from the constant's own name.
	 */
	FACETCLOUD("FACETCLOUD","Facet Cloud"),
	FACETSUBJECTTAG("FACETSUBJECTTAG","Facet Subject Tag"),
	FACETCOMMUNITYTAG("FACETCOMMUNITYTAG","Facet Community Tag"),
	FACETMEDIATYPE("FACETMEDIATYPE","Facet Media Type"),
	/**
	 * The column name is FACETLANGUAGES, so getByName("FACETLANGUAGE") returns null while
	 * valueOf("FACETLANGUAGE") finds this constant. FACETCOLLECTION, FACETINSTITUTION and EBOOKID
	 * differ in the same way.
	 */
	FACETLANGUAGE("FACETLANGUAGES","Facet Langauge"),
	FACETLOCATIONS("FACETLOCATIONS","Facet Locations"),
	FACETCOLLECTION("FACETCOLLECTIONS","Facet Collection"),
	FACETPUBDATE("FACETPUBDATE","Facet Publish Date"),
	FACETINSTITUTION("FACETINSTITUTIONS","Facet Institution"),
	FACETTOPICPLACE("FACETTOPICPLACE","Facet Topic Place"),
	FACETAVAILABILITY("FACETAVAILABILITY","Facet Availabillity"),
	FACETCALLNUMBERPREFIX("FACETCALLNUMBERPREFIX","Facet Call Number Prefix"),
	FACETCOURSE("FACETCOURSE","Facet Course"),
	FACETPROFESSOR("FACETPROFESSOR","Facet Professor"),
	FACETCOURSEKEY("FACETCOURSEKEY","Facet Course Key"),
	PUBLISHERNAME("PUBLISHERNAME","Publisher Name"),
	FACETHEINJOURNALTITLE("FACETHEINJOURNALTITLE","Facet Hein Journal Title"),
	FACETDCTYPE("FACETDCTYPE","Facet DC Type"),
	FACETALERTFLAGDATE("FACETALERTFLAGDATE","Alert Flag Date"),
	FACETGENRE("FACETGENRE","Facet Genre"),
	FACETSERIES("FACETSERIES","Facet Series"),
	FACETGEN1("FACETGEN1","facetgen1"),
	FACETGEN2("FACETGEN2","facetgen2"),
	FACETGEN3("FACETGEN3","facetgen3"),
	FACETGEN4("FACETGEN4","facetgen4"),
	FACETGEN5("FACETGEN5","facetgen5"),
	FACETGEN6("FACETGEN6","facetgen6"),
	FACETGEN7("FACETGEN7","facetgen7"),
	FACETGEN8("FACETGEN8","facetgen8"),
	FACETGEN9("FACETGEN9","facetgen9"),
	FACETGEN10("FACETGEN10","facetgen10"),
	EBOOKID("EBOOKIDENTIFIERS","eBook Identifiers"),
	;
	
	/**
	 * Keyed by column name, not constant name. Filled once in the static block and only read
	 * afterwards.
	 */
	private static final Map<String, AwsSystemSlice> BY_NAME = new HashMap<String, AwsSystemSlice>();
	static {
		/*
		 * Find all search slices and store in a look up table.
		 */
		AwsSystemSlice[] slices = AwsSystemSlice.values();
		// Runs after every constant is constructed. Column names must stay distinct, because a
		// duplicate would make the later constant replace the earlier one here.
		for (AwsSystemSlice slice : slices) {
			BY_NAME.put(slice.getName(), slice);
		}
	}
	
	/**
	 * The name of the search slice.
	 */
	private String m_sName;
	
	/**
	 * Description of the search slice.
	 */
	private String m_sDescription;
	
	/**
	 * Creates the search slice instance.
	 * 
	 * @param name Name of the slice.
	 * @param description Description of the slice
	 */
	AwsSystemSlice(String name, String description)
	{
		m_sName = name;
		m_sDescription = description;
	}
	
	/**
	 * Returns the search slice for the specified name.
	 * 
	 * @param name Name of the slice.
	 * @return Matching slice instance.
	 */
	static public AwsSystemSlice getByName(String name)
	{
		// Null and unknown names both yield null. The match is exact and case-sensitive.
		return (name != null) ? BY_NAME.get(name) : null;
	}
	
	/**
	 * Returns the search column name to be used when searching. This
	 * name must be the ID from the record info file.
	 * 
	 * @return Search column name.
	 */
	public String getName()
	{
		return m_sName;
	}
	
	/**
	 * The search slice description. This returned value need
	 * not be localized.
	 * 
	 */
	public String getDescription()
	{
		return m_sDescription;
	}
}
