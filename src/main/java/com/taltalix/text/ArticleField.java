/*
 * A read-only MARC field. Its tag is read once from the "article_tag" setting as a letter followed
 * by a number; a setting shorter than four characters falls back to the default, and a non-numeric
 * number falls back to 962. isArticleField matches a tag pair against it.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;

public class ArticleField extends MARCField
{
	private static final String DEFAULT_ARTICLE_TAG_EO = "y962";

	private static char m_cTag;
	private static int m_nMARCTag;
	
	static
	{
		String s = EOFactory.getEOString("article_tag", DEFAULT_ARTICLE_TAG_EO);
		if (s == null || s.length() < 4)
			s = DEFAULT_ARTICLE_TAG_EO;
		m_cTag = s.charAt(0);
		try
		{	m_nMARCTag = Integer.parseInt(s.substring(1));
		}
		catch (NumberFormatException e)
		{	m_nMARCTag = 962;
		}
	}

	public ArticleField(RecordElement parent, int offs0, int offs1)
	{	super(parent, offs0, offs1, false);
	}
	
	public boolean isEditable()
	{	return false;
	}
	
	public static boolean isArticleField(char tag, int mtag)
	{	return tag == m_cTag && mtag == m_nMARCTag;
	}
}
