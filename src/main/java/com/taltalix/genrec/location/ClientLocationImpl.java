/*
 * Holds one location's code, ids, names by language code, branch number, parent location codes and
 * format, audience, collection, public and requestable values in plain fields that the
 * constructors and setters fill. Branch and the course-reserves, ILL and InnReach type values are
 * not stored: their getters return null or false, and their setters do nothing. Instances order by
 * code.
 */
package com.taltalix.genrec.location;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location;
import com.taltalix.translation.IIILanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ClientLocationImpl implements Location, Comparable<Object>  {
	private String m_code;
	private Long m_id;
	private Long m_branchId;
	private Map<String, String> m_names;
	private int m_branchCodeNum;
	private String m_parentLocationCode = null;
	private Collection<String> m_parentLocationCodes = null;	
	private boolean isPublic;
	private Integer physicalFormatId;
	private Integer targetAudienceId;
	private Integer collectionId;
	private Boolean isRequestable;
	
	/**
	 * Uses an empty code and -1 ids and branch number, and creates an empty mutable names map so
	 * that setName works straight away.
	 */
	public ClientLocationImpl()
	{
		this.m_code = "";
		this.m_id = new Long(-1);
		this.m_branchId = new Long(-1);
		this.m_names = new HashMap<String, String>();
		this.m_branchCodeNum = -1;
		this.m_parentLocationCode = "";
		this.m_parentLocationCodes = (Collection<String>) new ArrayList<String>();;		
	}
	
	public ClientLocationImpl(Long id, Map<String, String> names, String code, Long branchId, int branchCodeNum, String parentLocationCode, Collection<String> parentLocationCodes) 
	{
		this.m_id = id;
		this.m_code = code;
		this.m_names = names;
		this.m_branchId = branchId;
		this.m_branchCodeNum = branchCodeNum;
		this.m_parentLocationCode = parentLocationCode;
		this.m_parentLocationCodes = parentLocationCodes;
	}
	
	/**
	 * Reads only id, code, names, branch id, branch number and parent codes from loc; the public
	 * flag stays false, and requestable, format, audience and collection ids stay null.
	 */
	public ClientLocationImpl(Location loc)
	{
		this.m_id = loc.getId();
		this.m_code = loc.getCode();
		this.m_names = loc.getNames();
		this.m_branchId = loc.getBranchId();
		this.m_branchCodeNum = loc.getBranchCodeNum();
		this.m_parentLocationCode = loc.getParentLocationCode();
		this.m_parentLocationCodes = loc.getParentLocationCodes();
	}
	public Branch getBranch() {
		return null;
	}

	public int getBranchCodeNum() {
		return this.m_branchCodeNum;
	}
	
	public void setBranchCodeNum(int branchCodeNum) {
		this.m_branchCodeNum = branchCodeNum;
	}

	public Long getBranchId() {
		return this.m_branchId;
	}

	public String getCode() {
		return this.m_code;
	}

	public Long getId() {
		return this.m_id;
	}

	/**
	 * Returns "" when there is no names map, but null when the map has no entry for lang's code.
	 */
	public String getName(IIILanguage lang) {
		if(this.m_names == null)
			return "";
		return this.m_names.get(lang.getCode());
	}
	public Map<String, String> getNames() {
		return this.m_names;
	}
	
	public void setNames(Map<String, String> m) {
		m_names = m;
	}

	public void setBranch(Branch branch) {
		
	}

	public void setCode(String code) {
		this.m_code = code;
	}

	/**
	 * Needs a non-null names map; after setNames(null), or the value constructor given null names,
	 * put throws NullPointerException.
	 */
	public void setName(IIILanguage lang, String name) {
		this.m_names.put(lang.getCode(), name);
	}
	
	public void setName(String langStr, String name) {
		this.m_names.put(langStr, name);
	}

	/**
	 * Casts o, so any other type throws ClassCastException; codes compare as Strings, so "ab"
	 * sorts before "b".
	 */
	public int compareTo(Object o) {
		ClientLocationImpl loc = (ClientLocationImpl)o;
		return m_code.compareTo(loc.getCode());
	}

	public Collection<String> getParentLocationCodes() {
		return m_parentLocationCodes;
	}

	public String getParentLocationCode() {
		return m_parentLocationCode;
	}

	public boolean isCourseReservesType() {
		return false;
	}

	public boolean isILLType() {
		return false;
	}

	public boolean isInnReachType() {
		return false;
	}

	public void setCourseReservesType(boolean courseReserves) {
		
	}

	public void setILLType(boolean ill) {
		
	}

	public void setInnReachType(boolean innReach) {
		
	}

	public Integer getPhysicalFormatId() {
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Integer physicalFormatId) {
		this.physicalFormatId = physicalFormatId;
	}

	public Integer getTargetAudienceId() {
		return targetAudienceId;
	}

	public void setTargetAudienceId(Integer targetAudienceId) {
		this.targetAudienceId = targetAudienceId;
	}

	public Integer getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(Integer collectionId) {
		this.collectionId = collectionId;
	}

	public boolean isPublic() {
		return isPublic;
	}
	
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	/**
	 * Returns a Boolean that stays null until setRequestable is called.
	 */
	@Override
	public Boolean isRequestable() {
		return isRequestable;
	}

	@Override
	public void setRequestable(Boolean isRequestable) {
		this.isRequestable = isRequestable;
		
	}
}
