package com.taltalix.awssearch;

/**
 * Boolean value query matching.
 *
 *<p><span class="BoldItalic">--&gt;</span> This enumeration is used in query string
 * creation. The enum code values are <span class="Strong">not</span> part of user
 * visible system data.</p>
 */
public enum BooleanMatch
{
	AND("AND"),
	/**
	 * NOT renders as " AND NOT ", so a negated clause is always joined to the term before it.
	 */
	NOT("AND NOT"),
	OR("OR");
	
	/**
	 * Text in query string to indicate boolean match.
	 */
	private String m_sQueryString;
	
	/**
	 * Creates the boolean enum instance.
	 * 
	 * @param code Boolean code.
	 */
	BooleanMatch(String code)
	{
		// Padding on both sides lets format() sit directly between two terms, for example OR
		// becomes " OR ".
		m_sQueryString = " " + code + " ";
	}
	
	/**
	 * Query string representation. In addition to being used in the
	 * search string, use this method to obtain a special case text
	 * to update the search strings <code>displayTerms</code>.
	 * <div style="margin-left:2em">
	 * <dl>
	 *   <dt><code>AND</code></dt>
	 *   <dd><code>&lt;space&gt;AND&lt;space&gt;</code></dd>
	 *   
	 *   <dt><code>NOT</code></dt>
	 *   <dd><code>&lt;space&gt;AND&lt;space&gt;NOT&lt;space&gt;</code></dd>
	 *   
	 *   <dt><code>OR</code></dt>
	 *   <dd><code>&lt;space&gt;OR&lt;space&gt;</code></dd>
	 * </dl>
	 * </div>
	 */
	public String format()
	{
		return m_sQueryString;
	}
}
