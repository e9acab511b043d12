package com.taltalix.recordprofile;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Map;

/**
 * Supplies citations for record keys. The map form of the profile pairs each RecordType with a
 * profile string, the shape ProfileUtil.getProfileMap builds and getProfileString writes.
 */
public interface RecordProfileManager {
	/**
	 * getCitations
	 * @param collection of recordkey.
	 * @param profile map of recordtype and string.
	 * @return citation response.
	 */
	public CitationResponse getCitations(Collection<RecordKey> collection, Map<RecordType, String> profile);
	
	/**
	 * getCitationsBySelector
	 * @param collection of recordkey.
	 * @param profile for string.
	 * @return citation response.
	 */
	public CitationResponse getCitationsBySelector(Collection<RecordKey> collection, String profile);

	/**
	 * getVarFieldCitationsBySelector
	 * @param collection of recordkey.
	 * @param profile for the string.
	 * @return varfieldcitationresponse.
	 */
	public VarFieldCitationResponse getVarFieldCitationsBySelector(Collection<RecordKey> collection, String profile);

	/**
	 * getProfileInfo
	 * @param id a valid recordtype id.
	 * @param name of string.
	 * @param language lang of the message.
	 * @return profile.
	 */
	public ProfileInfo getProfileInfo(RecordType id, String name, String language);

}
