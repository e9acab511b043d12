package com.taltalix.branch;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and updates branches, locations, location groups, statistic groups, agency maps and
 * calendars. The upload methods send the entries of a collection supplied by the caller to be
 * stored; they read that collection and do not fill it.
 */
public interface BranchManager
{
	/**
	 * Result codes for branch and location failures, numbered 301 to 307. Each name has its own
	 * value, so a new code needs a number outside this run.
	 */
	public int ID_NOT_FOUND = 301;
	/**
	 * Code lookup failed, as distinct from the id lookup in ID_NOT_FOUND and the code number
	 * lookup in CODE_NUM_NOT_FOUND.
	 */
	public int LOCATION_CODE_NOT_FOUND = 302;
	/**
	 * The two EXISTS codes separate an id clash from a code clash on create.
	 */
	public int LOCATION_ID_EXISTS = 303;
	public int LOCATION_CODE_EXISTS = 304;
	public int LOCATION_SAVE_FAILED = 305;
	/**
	 * For a name given in a language the catalog does not support.
	 */
	public int LANGUAGE_NOT_SUPPORTED = 306;
	/**
	 * Lookup by codeNum failed, as opposed to by database id.
	 */
	public int CODE_NUM_NOT_FOUND = 307;
	
	/**
	 * Find out how many location hierarchies are defined.  This includes branches
	 * organizational units and any other top-level hierarchies the system is set to
	 * update.
	 *
	 * @return the current count of location hierarchies in the system
	 */
	public int getBranchCount ();


	/**
	 * Get the last date that any branch may have changed.  This is used to determine
	 * if a local location map is out of date.
	 *
	 * @return the last date that any branch changed, null if no branches exist
	 */
	public Date getBranchLastModified ();


	/**
	 * Find a specific branch by its locationCode.  The locationCode will return
	 * branch information if:.
	 * <li> The location code matches a branch code.
	 * <li> The location code is for a location within a branch.
	 * <li> The location code is for a group, but the groups parent is a branch.
	 * A null will be returned if the passed in locationCode belongs to a location that
	 * is not a branch or in a branch.
	 *
	 * @param locationCode - the code of the location within the branch
	 * @return a Branch object or null if the passed locationCode does not belong to a branch
	 */
	public Branch findBranchByLocationCode (String locationCode);
	
	
	/**
	 * Find a specific branch by its primary key
	 *
	 * @param id - the database id for the branch
	 * @return the Branch; null if no branch has the given id.
	 */
	public Branch findBranchById (Long id);

	
	
	/**
	 * Find a specific branch by its codeNum
	 *
	 * @param codeNum - the code number of the branch
	 * @return the Branch; null if no branch has the given codeNum.
	 */
	public Branch findBranchByCodeNum (int codeNum);
	
	/**
	 * Create a new location hierarchy branch, this branch is only a memory representation, 
	 * persistBranch must also be called to actually create and persist the new branch.
	 *
	 * @param codeNum - the database id for the branch
	 * @return an empty Branch stub.
	 */
	public Branch createBranch (Long codeNum);
	
	
	/**
	 * Either create or save a branch.  The branch's id with determine if create or save.
	 *
	 * @param branch - the branch to save
	 * @param user - the user persisting the branch
	 * @exception BranchCreationException - if the branch fails to be created
	 */
	public void persistBranch (Branch branch, String user);


	/**
	 * Gets the most recent changes on a branch.
	 *
	 * @param branch - the branch to get changes of
	 * @param start - the start row for the request
	 * @param count - the number of changes to get
	 * @return the desired branch changes
	 * @exception NurseryAccessException - if an error occurs retrieving the changes of the branch
	 * @exception IllegalArgumentException - if either start or count is less than 1
	 */
	public List<BranchChange> getBranchChangesOnBranch (Branch branch, int start, int count);


	/**
	 * Gets the most recent changes for a codeNum.
	 *
	 * @param codeNum - the code number to get changes of
	 * @param start - the start row for the request
	 * @param count - the number of changes to get
	 * @return the desired branch changes
	 * @exception NurseryAccessException - if an error occurs retrieving the changes of the branch
	 * @exception IllegalArgumentException - if either start or count is less than 1
	 */
	public List<BranchChange> getBranchChanges (int codeNum, int start, int count);


	/**
	 * Get all changes for branches that have occurred after the given time.
	 *
	 * @param since - only get changes the have taken place after the specified date
	 * @return a list of branch changes
	 */
	public List<BranchChange> getBranchChangesAfterTime(Date since);


	/**
	 * Delete a branch from the circDB.
	 *
	 * @param branch - the branch to delete
	 * @exception BranchNotFoundException - if the branch could not be found in the circDB
	 */
	public void deleteBranch (Branch branch);


	/**
	 * Get all branches configured in the circDB.
	 *
	 * @return a list of all available branches
	 */
	public List<Branch> getAllBranches();


	/**
	 * Upload all current branches in the circDB to the given branch store
	 *
	 * @param branchStore - the branch store to upload branches to
	 * @exception NurseryAccessException - if an error occurs retrieving the branches.
	 */
	public void uploadAllBranches(Set<Branch> branchStore);


	/**
	 * Find out how many locations are defined.  This includes any group
	 * that is valid and a final location. WARN: THIS IS A FULL TABLE COUNT 
	 * AND SHOULD BE RELATIVELY RARE
	 *
	 * @return the current count of locations in the system
	 */
	public int getLocationCount ();


	/**
	 * Get the last date that any location may have changed.  This is used to determine
	 * if a local location map is out of date.
	 *
	 * @return the last date that any location changed, null if no locations exist
	 */
	public Date getLocationLastModified ();


	/**
	 * Find a specific location by its database id.
	 *
	 * @param id - the database id of the location
	 * @return the Location
	 * @throws NurseryAccessException - if an error occurs looking up the location
	 */
	public Location findLocationById (Long id);


	/**
	 * Find a specific location by its unique code.  The location code is the
	 * when used with a branch's code is unique. If multiple Branches are searched for
	 * the code, multiple locations will match - the branch and the locations. This
	 * means locationCode is not unique. For these reasons, this should only be used
	 * in a Branch context, i.e. may return a location that isn't in an existing branch
	 *
	 * @param locationCode - the code of the location
	 * @return the Location if it can be found
	 */
	public Location findLocationByCode (String locationCode);


	/**
	 * Find a specific location by its unique code.  The location code is the
	 * when used with a branch's code is unique. If multiple Branches are searched for
	 * the code, multiple locations will match - the branch and the locations. This
	 * means locationCode is not unique.
	 *
	 * @param locationCode - the code of the location
	 * @return the Location2 if it can be found
	 */
	public Location2 findLocation2ByCode (final String locationCode);


	/**
	 * Create a new location.
	 *
	 * @param id - the id of the location to create
	 * @param code - the code of the location to create
	 * @return the new location
	 * @throws LocationCreationException - if an error occurs creating the location
	 */
	public Location createLocation (Long id, String code);


	/**
	 * Gets the public locations underneath the location with the given code.
	 *
	 * @param locationCode - the code of the location to get the public locations under
	 * @return the public locations under the location with the given code
	 */
	public List<String> getPublicCodesLocations(String locationCode);


	/**
	 * Either create or save a location.  The location's id with determine if create or save.
	 *
	 * @param location - the location to save
	 * @param user - the user persisting the location
	 * @exception LocationCreationException - if the location fails to be created
	 */
	public void persistLocation (Location location, String user);


	/**
	 * Gets the most recent changes on a location.
	 *
	 * @param location - the location to get changes of
	 * @param start - the start row for the request
	 * @param count - the number of changes to get
	 * @return the desired location changes
	 * @exception NurseryAccessException - if an error occurs retrieving the changes of the location
	 * @exception IllegalArgumentException - if either start or count is less than 1
	 */
	public List<LocationChange> getLocationChangesOnLocation (Location location, int start, int count);


	/**
	 * Gets the most recent changes for a location code.
	 *
	 * @param locationCode - the code of the location to get changes for
	 * @param start - the start row for the request
	 * @param count - the number of changes to get
	 * @return the desired location changes
	 * @exception NurseryAccessException - if an error occurs retrieving the changes of the location
	 * @exception IllegalArgumentException - if either start or count is less than 1
	 */
	public List<LocationChange> getLocationChanges (String locationCode, int start, int count);

	/**
	 * Get all changes for locations that have occurred after the given time.
	 *
	 * @param since - only get changes the have taken place after the specified date
	 * @return a list of location changes
	 */
	public List<LocationChange> getLocationChangesAfterTime(Date since);


	/**
	 * Delete a location from the circDB.
	 *
	 * @param location - the location to delete
	 * @exception BranchNotFoundException - if the location could not be found in the circDB
	 */
	public void deleteLocation (Location location);


	/**
	 * Get all locations configured in the circDB.
	 *
	 * @return a list of all available locations
	 */
	public List<Location> getAllLocations();

	/**
	* Return a limited set of location data for all locations
	* Location2 is a smaller form of Location
	*/
	public Collection<Location2> getAllLocations2();
	

	/**
	* Return a limited set of location data for all public locations
	*/
	public Collection<Location> getPublicLocations();



	/**
	 * Upload all current locations in the circDB to the given location store
	 *
	 * @param locationStore - the location store to upload locations to
	 */
	public void uploadAllLocations(Set<Location> locationStore);


	/**
	 * Upload all current locations in the circDB to the given parent location codes store
	 *
	 * @param locationStore - the store to upload parent location codes to
	 */
	public void uploadAllParentLocationCodes(Set<Location> locationStore);


	/**
	 * Get a single location group by groupId
	 *
	 * @param groupId - the id of the group to get
	 * @return the desired location group
	 * @exception NurseryAccessException - if an error occurs retrieving the location group
	 */
	public LocationGroup getLocationGroupById (Long groupId);
	
	
	/**
	 * Get a single location group by port number
	 *
	 * @param portNumber - the port number of the group to get
	 * @return the desired location group
	 * @exception NurseryAccessException - if an error occurs retrieving the location group
	 */
	public LocationGroup findLocationGroupByPortNumber (int portNumber);

	/**
	 * Finds all location groups.
	 *
	 * @return all location groups
	 * @exception NurseryAccessException - if an error occurs retrieving the location groups
	 */
	public List<LocationGroup> getAllLocationGroups ();


	/**
	 * Upload all current locations groups in the circDB to the given store.
	 *
	 * @param locationGroupStore - the store to upload location groups to
	 */
	public void uploadAllLocationGroups(Set<LocationGroup> locationGroupStore);


	/**
	 * Get a LocationGroup by its locationCode. If there are more than one 
	*  LocationGroups with the same locationCode, return the one with smallest groupId.
	 *
	 * @param locationCode - the code of group to get
	 * @return the desired location group
	 */
	public LocationGroup findLocationGroupByLocationCode (String locationCode);


	/**
	 * Get the parent location code of a particular location
	 *
	 * @param locationCode - the location code to get the parent code of
	 * @return the location code of the parent of the given location
	 */
	public String findLocationGroupParentCodeByLocationCode (String locationCode);


	/**
	 * Update the given location group in the circDB.
	 *
	 * @param group - the group to update
	 * @param operator - the user that performed the update
	 * @exception NurseryAccessException - if an error occurs updating the location group
	 */
	public void persistLocationGroup(LocationGroup group, String operator);

	
	/**
	 * Delete the given location group from the circDB.
	 *
	 * @param group - the group to delete
	 * @exception NurseryAccessException - if an error occurs deleting the location group
	 */
	public void deleteLocationGroup(LocationGroup group);


	/**
	 * Gets the most recent changes for a location group.
	 *
	 * @param groupId - the location group id to get changes of
	 * @param start - start of desired changes
	 * @param count - max number of desired changes
	 * @return the desired location group changes
	 * @exception NurseryAccessException - if an error occurs retrieving the changes of the location group
	 */
	public List<LocationGroupChange> getLocationGroupChanges(int groupId, int start, int count);

	/**
	 * Retrieve a list of all available location category types. The returned list may be empty, but will not 
	 * return null.
	 *
	 * @return the list of zero or more property types
	 * @exception NurseryAccessException - if an error occurs retrieving the location property types
	 */
	public List<LocationPropertyType> getAllLocationPropertyTypes();

	
	/**
	 * Update the locations in the given property and sets whether they are included
	 * for the given categoryCode
	 *
	 * @param locationCode - the location code represented in one of the included records
	 * @param categoryCode - the category code to update
	 * @param shouldDisplay - whether the given category code should be included for the given locations
	 * @return true if the update was successful
	 */
	public boolean updateLocationProperty(String locationCode, String categoryCode, Boolean shouldDisplay);


	/**
	 * Retrieve all available statistic groups from the circDB
	 *
	 * @return all available statistic groups
	 * @exception NurseryAccessException - if a error occurs retrieving the statistic groups
	 */
	public List<StatisticGroup> getAllStatisticGroups();


	/**
	 * Upload all available statistic groups from the circDB to the given statistic group store
	 *
	 * @param statisticGroupStore - the statistic group store to upload groups to
	 * @exception NurseryAccessException - if a error occurs retrieving the statistic groups
	 */
	public void uploadAllStatisticGroups(Set<StatisticGroup> statisticGroupStore);


	/**
	 * Retrieve a specific statistic group by its codeNum
	 *
	 * @param codeNum - the codeNum to search for
	 * @return the statistic group for the given ID
	 * @exception NurseryAccessException - if an error occurs retrieving the statistic group
	 */
	public StatisticGroup getStatisticGroupByCodeNum(int codeNum);


	/**
	 * Retrieve a specific agency map by its agency code number (ACN).
	 *
	 * @param agencyCodeNum - the ACN to search for
	 * @return the agency map for the given ACN
	 */
	public AgencyMap getAgencyMapByCodeNum(int agencyCodeNum);


	/**
	 * Get all agency maps in the system
	 */
	public List<AgencyMap> getAllAgencyMaps();


	/**
	 * Upload all available agency maps from the circDB to the given agency map store
	 *
	 * @param agencyMapStore - the agency map store to upload groups to
	 * @exception NurseryAccessException - if a error occurs retrieving the agency maps
	 */
	public void uploadAllAgencyMaps(Set<AgencyMap> agencyMapStore);

	/**
	* Returns all branch to Location group hierarchies
	*/
	public Set<LocationHierarchy> getAllLocationHierarchies() ;


	/**
	 * The update methods below name their target by location code or codeNum and take the
	 * operator, the user recorded for the change, instead of a whole object to persist.
	 */
	public void updateLocationNames (String locationCode, Map<String, String> newNames, String operator);


	/**
	 * All three location type flags are set in one call. Passing only the one to change is not
	 * possible, so the current values of the other two must be supplied.
	 */
	public void updateLocationTypes (String locationCode, boolean isCourseReserve, boolean isILL, boolean isInnReach, String operator);


	/**
	 * newNames uses the same language-code keys as Branch.getNames.
	 */
	public void updateBranchNames (int codeNum, Map<String,String> newNames, String operator);


	/**
	 * Keyed by location code rather than codeNum, because codeNum is the value being replaced.
	 * Branch.getId is derived from codeNum in BranchBase, so it changes too.
	 */
	public void updateBranchCodeNum (String locationCode, int newCodeNum, String operator);


	/**
	 * Address and both e-mail fields are updated one at a time by branch codeNum.
	 */
	public void updateBranchAddress (int codeNum, String newAddress, String operator);


	public void updateBranchEmailSource (int codeNum, String newSource, String operator);


	public void updateBranchEmailReplyTo (int codeNum, String newReplyTo, String operator);


	/**
	 * Longitude and latitude are passed as strings, matching how Branch holds them.
	 */
	public void updateBranchLongitude (int codeNum, String newLongitude, String operator);


	public void updateBranchLatitude (int codeNum, String newLatitude, String operator);


	/**
	 * Locations under the branch with this codeNum, in the smaller Location2 form.
	 */
	public Collection<Location2> getLocationsForBranch (int codeNum);


	/**
	 * newNames uses language-code keys, as for branches. Here codeNum names the location group.
	 */
	public void updateLocationGroupNames (int codeNum, Map<String, String> newNames, String operator);


	/**
	 * newLocationCodes is a full collection of codes for the group with this codeNum.
	 */
	public void updateLocationGroupLocationCodes (int codeNum, Collection<String> newLocationCodes, String operator);


	/**
	 * Moves the group under the location named by newParentLocationCode.
	 */
	public void updateLocationGroupParentLocationCode (int codeNum, String newParentLocationCode, String operator);


	/**
	 * Marks a group valid or not. Per getLocationCount, only valid groups are counted as
	 * locations.
	 */
	public void updateLocationGroupIsValid (int codeNum, boolean isValid, String operator);


	/**
	 * Unlike the other updates, this takes no operator.
	 */
	public void setLocationsOrder (List<String> newOrder);
	
	/**
	 * Replaces the stored calendar rules with the ones in the caller's collection.
	 */
	public void uploadAllLibraryCalendars (Collection<? extends LibraryCalendar> libraryCalendarStore);
	
	/**
	 * The calendar rules, as uploadAllLibraryCalendars stores them.
	 */
	public List<LibraryCalendar> getAllLibraryCalendars ();
	
	/**
	 * Property summaries for one location code.
	 */
	public List<LocationPropertySummary>
	getLocationProperties (String locationCode);
	
	/**
	 * The assigned and unassigned lookups take the same locationCode and targetId pair.
	 */
	public List<LocationInfo>
	getAssignedLocationProperties (String locationCode, String targetId);
	
	public List<LocationInfo>
	getUnassignedLocationProperties (String locationCode, String targetId);
	

	/**
	 * Added and removed codes come as separate sets, so one call can apply both against targetId.
	 */
	public void
	updateLocationProperties (String targetId, 
							  Set<String> addedLocationCodes, 
							  Set<String> removedLocationCodes);
	
	
	public String getUploadStatus();
	
	/**
	 * Fills the caller's set with location priorities.
	 */
	public void uploadAllLocationPriorities (Set<LocationPriority> locationPriorityStore);
	
	/**
	 * Returns a list, so one ip and port pair may yield several home locations.
	 */
	public List<Location>
	getHomeLocationsByIp (String ip,
						  int port);

	/**
	 * Gets a location group based on an ip address and port number.
	 *
	 * @param ip the ip address
	 * @param port the port number
	 */
	@Deprecated
    LocationGroup getLocationGroupByIpPort(String ip, int port);
}
