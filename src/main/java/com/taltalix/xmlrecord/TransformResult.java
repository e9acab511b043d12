/*
 * Carries the outcome of a record transform: output strings, a map from set code to set name and
 * an optional thumbnail URL, plus a repository code and name that callers set afterwards. Null
 * output or a null set map becomes an empty immutable collection, so those getters never return
 * null.
 */
package com.taltalix.xmlrecord;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransformResult {

	/**
	 * One shared instance, so setting its repository code or name affects every holder of it.
	 */
	public static final TransformResult EMPTY_RESULT = new TransformResult(null, null, null);

	private List<String> m_output;
	private Map<String, String> m_setNames;
	private String m_thumbnailUrl;
	private String repositoryCode;
	private String repositoryName;

	public TransformResult(List<String> output, Map<String, String> setNames, String thumbnailUrl) {
		m_output = (output!=null) ? output : Collections.<String> emptyList();
		m_setNames = (setNames!=null) ? setNames : Collections.<String, String> emptyMap();
		m_thumbnailUrl = thumbnailUrl;
	}

	/**
	 * @return the output
	 */
	public List<String> getOutput() {
		return m_output;
	}

	/**
	 * @return the set name for the code, or the code itself if it has no name
	 */
	public String getSetName(String setCode) {
		// Falls back to the code itself: with names {a=Art}, a gives Art and b gives b.
		String setName = m_setNames.get(setCode);
		return (setName!=null) ? setName : setCode;
	}

	/**
	 * @return the set codes
	 */
	public Set<String> getSetCodes() {
		// Returns the map's own key view, not a copy.
		return m_setNames.keySet();
	}

	/**
	 * @return the thumbnail URL
	 */
	public String getThumbnailUrl() {
		return m_thumbnailUrl;
	}

	public String getRepositoryCode()
	{
		return repositoryCode;
	}

	public void setRepositoryCode(String repositoryCode)
	{
		this.repositoryCode = repositoryCode;
	}

	public String getRepositoryName()
	{
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName)
	{
		this.repositoryName = repositoryName;
	}
}
