package com.taltalix.dfile;

import java.util.List;
import java.util.Map;

/**
 * Interface to define data contained in a RecNew object
 *
 */
public interface RecordNew {
	/**
	 * Record number, fix numbers and fields are typed; every other value is a String.
	 */
	public String getRectype();
	public Integer getRecnum();
	public String getCampus();
	public Map<String, String> getFixnums();
	public String getFieldGroupTags();
	public List<String> getFields();
	public String getSuppressed();
	public String getScopes();
	public String getLink_types();
	public String getParent_item();
}
