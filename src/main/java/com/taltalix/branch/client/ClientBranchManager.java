/*
 * Client-side BranchManager that turns each interface call into one remote request. Every call
 * builds a request named after a remote operation with the inherited createRequest, writes its
 * arguments into the request body under string keys, and sends it with the inherited sendRequest.
 * Plain values go in through the body's setInt, setLong, setString and setBoolean. Objects,
 * collections and maps go through one of the marshaller fields. Query methods read the reply body
 * back by key into domain objects or copied lists. The marshallers are made once per instance and
 * shared by every call, and no method needs another to have been called first.
 */
package com.taltalix.branch.client;

import com.taltalix.branch.AgencyMap;
import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchChange;
import com.taltalix.branch.BranchManager;
import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.branch.LocationChange;
import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupChange;
import com.taltalix.branch.LocationHierarchy;
import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPriority;
import com.taltalix.branch.LocationPropertySummary;
import com.taltalix.branch.LocationPropertyType;
import com.taltalix.branch.StatisticGroup;
import com.taltalix.branch.message.AgencyMapMarshaller;
import com.taltalix.branch.message.BranchChangeMarshaller;
import com.taltalix.branch.message.BranchMarshaller;
import com.taltalix.branch.message.LocationChangeMarshaller;
import com.taltalix.branch.message.LocationGroupChangeMarshaller;
import com.taltalix.branch.message.LocationGroupMarshaller;
import com.taltalix.branch.message.LocationMarshaller;
import com.taltalix.branch.message.LocationPriorityMarshaller;
import com.taltalix.branch.message.LocationPropertyTypeMarshaller;
import com.taltalix.branch.message.StatisticGroupMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each interface call maps to a single request and reply exchange with the BRANCH service. The
 * instance keeps no cached data, so every finder asks the remote side again.
 */
public class ClientBranchManager extends ClientSupport implements BranchManager
{
  /**
   * Encodes and decodes Branch objects. Through its generic class argument it also handles the
   * Date, LocationHierarchy, LibraryCalendar, userName and codeOrder values of several non-branch
   * calls.
   */
  private BranchMarshaller m_branchMarshaller = new BranchMarshaller();
  /**
   * Decodes the BranchChange collections of the branch-history queries and encodes the timestamp
   * of getBranchChangesAfterTime.
   */
  private BranchChangeMarshaller m_branchChangeMarshaller = new BranchChangeMarshaller();
  /**
   * Handles Location and Location2 values, the lastModified Date, location name maps and the
   * userName of location updates.
   */
  private LocationMarshaller m_locationMarshaller = new LocationMarshaller();
  /**
   * Decodes LocationChange collections and encodes the timestamp of getLocationChangesAfterTime.
   */
  private LocationChangeMarshaller m_locationChangeMarshaller = new LocationChangeMarshaller();
  /**
   * Used for location groups, their name maps, location-code lists and userName values. It is set
   * only in the constructor, as are the five fields below it.
   */
  private LocationGroupMarshaller m_locGroupMarshaller;
  /**
   * Besides property types, it encodes property type codes, language codes and location-code sets,
   * and decodes LocationPropertySummary and LocationInfo lists.
   */
  private LocationPropertyTypeMarshaller m_locPropTypeMarshaller;
  /**
   * Only getLocationGroupChanges uses it, to decode the "locationGroupChanges" reply.
   */
  private LocationGroupChangeMarshaller m_locGroupChangeMarshaller;
  private StatisticGroupMarshaller m_statisticGroupMarshaller;
  private AgencyMapMarshaller m_agencyMapMarshaller;
  private LocationPriorityMarshaller m_locPriorityMarshaller;

  /**
   * Only creates marshallers; no request is sent during construction.
   */
  public ClientBranchManager()
  {
    m_branchMarshaller = new BranchMarshaller();
    m_locGroupMarshaller = new LocationGroupMarshaller();
    m_locGroupChangeMarshaller = new LocationGroupChangeMarshaller();
    m_locPropTypeMarshaller = new LocationPropertyTypeMarshaller();
    m_statisticGroupMarshaller = new StatisticGroupMarshaller();
    m_agencyMapMarshaller = new AgencyMapMarshaller();
    m_locPriorityMarshaller = new LocationPriorityMarshaller();
  }

  /**
   * The argument is ignored, and the instance keeps the marshallers it created itself.
   */
  public void setMarshaller(Marshaller marshaller)
  {

  }

  /**
   * Overrides the inherited hook with ServiceType.BRANCH; the code in this class never calls it.
   */
  protected ServiceType getServiceType()
  {
    return ServiceType.BRANCH;
  }

  public Branch createBranch(Long id)
  {
    Message request = createRequest("createBranch");
    // The id goes in through the branch marshaller, not through setLong as in findBranchById.
    m_branchMarshaller.marshal(request.getBody(), "id", id);
    // Send the request.
    sendRequest(request);
    return null;
  }

  public Location createLocation(Long id, String code)
  {
    return null;
  }

  /**
   * The null check comes before createRequest, so a null branch fails locally and sends nothing.
   * userName is not checked and is marshalled as given, even when null.
   */
  public void persistBranch(Branch branch, String userName)
  {
    if (branch == null)
      throw new IllegalArgumentException("Invalid null Branch parameter.");

    // Make the remote call.
    Message request = createRequest("persistBranch");
    // The branch and the userName share one body under separate keys, so both arrive in a single
    // request.
    m_branchMarshaller.marshal(request.getBody(), "branch", branch);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Follows the same pattern as persistBranch: reject null locally, then send the location and
   * userName under "location" and "userName".
   */
  public void persistLocation(Location location, String userName)
  {
    if (location == null)
      throw new IllegalArgumentException("Invalid null Location parameter.");
    // Make the remote call.
    Message request = createRequest("persistLocation");
    m_locationMarshaller.marshal(request.getBody(), "location", location);
    m_locationMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Rejects a null group before any request is built, then sends it under "locationGroup" together
   * with "userName".
   */
  public void persistLocationGroup(LocationGroup locGroup, String userName)
  {
    if (locGroup == null)
      throw new IllegalArgumentException("Invalid null LocationGroup parameter.");
    // Make the remote call.
    Message request = createRequest("persistLocationGroup");
    m_locGroupMarshaller.marshal(request.getBody(), "locationGroup", locGroup);
    m_locGroupMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Only the id crosses the wire, under the operation name deleteBranchById. Both checks run
   * first, so a branch without an id never reaches the remote side.
   */
  public void deleteBranch(Branch branch)
  {
    if (branch == null)
      throw new IllegalArgumentException("Invalid null Branch parameter.");
    Long branchId = branch.getId();
    if (branchId == null)
      throw new IllegalArgumentException("Invalid Branch parmeter - No id");

    Message request = createRequest("deleteBranchById");
    request.getBody().setLong("id", branchId);
    sendRequest(request);
  }

  /**
   * Deletion is by code alone, under deleteLocationByCode. A location whose getCode returns null
   * is rejected before the request is made.
   */
  public void deleteLocation(Location location)
  {
    if (location == null)
      throw new IllegalArgumentException("Invalid null Location parameter.");
    String code = location.getCode();
    if (code == null)
      throw new IllegalArgumentException("Invalid Location parmeter - No code");

    Message request = createRequest("deleteLocationByCode");
    request.getBody().setString("code", code);
    sendRequest(request);
  }

  /**
   * Sends the code as a plain string and decodes whatever the reply holds under "branch". The code
   * argument itself is not checked for null.
   */
  public Branch findBranchByLocationCode(String code)
  {
    Message request = createRequest("findBranchByLocationCode");
    request.getBody().setString("code", code);
    Message response = sendRequest(request);
    return m_branchMarshaller.unmarshal(response.getBody(), "branch", Branch.class);
  }

  public Branch findBranchById(Long id)
  {
    Message request = createRequest("findBranchById");
    request.getBody().setLong("id", id);
    Message response = sendRequest(request);
    return m_branchMarshaller.unmarshal(response.getBody(), "branch", Branch.class);
  }

  /**
   * codeNum is a primitive int, so unlike the Long of findBranchById it is always set.
   */
  public Branch findBranchByCodeNum(int codeNum)
  {
    Message request = createRequest("findBranchByCodeNum");
    request.getBody().setInt("codeNum", codeNum);
    Message response = sendRequest(request);
    Branch branch = m_branchMarshaller.unmarshal(response.getBody(), "branch", Branch.class);
    return branch;
  }

  public Location findLocationByCode(String code)
  {
    Message request = createRequest("findLocationByCode");
    request.getBody().setString("code", code);
    Message response = sendRequest(request);
    return m_locationMarshaller.unmarshal(response.getBody(), "location", Location.class);
  }

  /**
   * The remote operation is findPublicCodesLocations, with the language under "language". The list
   * from getStrings is returned without copying.
   */
  public List<String> getPublicCodesLocations(String lang)
  {
    Message request = createRequest("findPublicCodesLocations");
    request.getBody().setString("language", lang);
    MessageBody msgBody = sendRequest(request).getBody();
    List<String> values = msgBody.getStrings("codeLocations");
    return values;
  }

  /**
   * Location2 is decoded by the Location marshaller, passing Location2.class, from the key
   * "location2".
   */
  public Location2 findLocation2ByCode(String code)
  {
    Message request = createRequest("findLocation2ByCode");
    request.getBody().setString("code", code);
    Message response = sendRequest(request);
    return m_locationMarshaller.unmarshal(response.getBody(), "location2", Location2.class);
  }

  public LocationGroup findLocationGroupByLocationCode(String code)
  {
    Message request = createRequest("findLocationGroupByLocationCode");
    request.getBody().setString("code", code);
    Message response = sendRequest(request);
    return m_locGroupMarshaller.unmarshal(response.getBody(), "locationGroup", LocationGroup.class);
  }

  public String findLocationGroupParentCodeByLocationCode(String code)
  {
    return null;
  }

  /**
   * Looks up a group by its port number, sent under "portNumber", and decodes "locationGroup".
   */
  public LocationGroup findLocationGroupByPortNumber(int portNumber)
  {
    Message request = createRequest("findLocationGroupByPortNumber");
    request.getBody().setInt("portNumber", portNumber);
    Message response = sendRequest(request);
    return m_locGroupMarshaller.unmarshal(response.getBody(), "locationGroup", LocationGroup.class);
  }

  /**
   * The whole set goes in one request under "locationGroups". Nothing is checked locally, so a
   * null set is handed to marshalCollection as is.
   */
  public void uploadAllLocationGroups(Set<LocationGroup> locationGroups)
  {
    // Make the remote call.
    Message request = createRequest("uploadAllLocationGroups");
    m_locGroupMarshaller.marshalCollection(request.getBody(), "locationGroups", locationGroups, LocationGroup.class);
    sendRequest(request);
  }

  public List<LocationGroup> getAllLocationGroups()
  {
    Message request = createRequest("getAllLocationGroups");
    Message response = sendRequest(request);
    Collection<LocationGroup> locationGroups = m_locGroupMarshaller.unmarshalCollection(response.getBody(), "locationGroups", LocationGroup.class);
    // Copies the decoded groups into a new ArrayList. If unmarshalCollection returned null, the
    // ArrayList constructor would throw NullPointerException.
    return new ArrayList<LocationGroup>(locationGroups);
  }

  public List<LocationGroupChange> getLocationGroupChanges(int portNumber, int limit, int offset)
  {
    // limit and offset are passed through unchanged; with limit 20 and offset 40, the body carries
    // exactly 20 and 40, and any paging arithmetic is left to the remote side.
    Message request = createRequest("getLocationGroupChanges");
    request.getBody().setInt("portNumber", portNumber);
    request.getBody().setInt("limit", limit);
    request.getBody().setInt("offset", offset);
    Message response = sendRequest(request);
    Collection<LocationGroupChange> locationGroupChanges = m_locGroupChangeMarshaller.unmarshalCollection(response.getBody(), "locationGroupChanges", LocationGroupChange.class);
    // A null decoded collection becomes an empty list, so callers can iterate the result without a
    // null check.
    if (locationGroupChanges == null)
    {
      ArrayList<LocationGroupChange> list = new ArrayList<LocationGroupChange>();
      return list;
    }
    else
      return new ArrayList<LocationGroupChange>(locationGroupChanges);
  }

  public List<LocationPropertyType> getAllLocationPropertyTypes()
  {
    Message request = createRequest("getAllLocationPropertyTypes");
    Message response = sendRequest(request);
    Collection<LocationPropertyType> locationPropertyTypes = m_locPropTypeMarshaller.unmarshalCollection(response.getBody(), "locationPropertyTypes", LocationPropertyType.class);
    // Treats a null decode the same way as getLocationGroupChanges does, returning an empty list
    // instead of failing in the copy.
    if (locationPropertyTypes == null)
    {
      ArrayList<LocationPropertyType> list = new ArrayList<LocationPropertyType>();
      return list;
    }
    else
      return new ArrayList<LocationPropertyType>(locationPropertyTypes);
  }

  /**
   * enabled is a Boolean object and is passed to setBoolean as given, so null reaches the body
   * unchanged.
   */
  public boolean updateLocationProperty(String code, String description, Boolean enabled)
  {
    Message request = createRequest("updateLocationProperty");
    request.getBody().setString("code", code);
    request.getBody().setString("description", description);
    request.getBody().setBoolean("enabled", enabled);
    Message response = sendRequest(request);
    // false is passed as the default, so a reply without "status" yields false rather than an
    // error.
    boolean status = response.getBody().getBoolean("status", false);
    return status;
  }

  public Location findLocationById(Long id)
  {
    Message request = createRequest("findLocationById");
    request.getBody().setLong("id", id);
    Message response = sendRequest(request);
    return m_locationMarshaller.unmarshal(response.getBody(), "location", Location.class);
  }

  public List<Branch> getAllBranches()
  {
    Message request = createRequest("getAllBranches");
    Message response = sendRequest(request);
    Collection<Branch> branches = m_branchMarshaller.unmarshalCollection(response.getBody(), "branches", Branch.class);
    // The decoded branches are copied into a new list. A null decode would throw
    // NullPointerException here, since this method has no empty-list guard.
    return new ArrayList<Branch>(branches);
  }

  public List<Location> getAllLocations()
  {
    Message request = createRequest("getAllLocations");
    Message response = sendRequest(request);
    Collection<Location> locations = m_locationMarshaller.unmarshalCollection(response.getBody(), "locations", Location.class);
    return new ArrayList<Location>(locations);
  }

  public Collection<Location2> getAllLocations2()
  {
    Message request = createRequest("getAllLocations2");
    Message response = sendRequest(request);
    // Reads the short key "l" and returns the decoded collection itself, not a copy.
    Collection<Location2> locations2 = m_locationMarshaller.unmarshalCollection(response.getBody(), "l", Location2.class);
    return locations2;
  }

  public Collection<Location> getPublicLocations()
  {
    Message request = createRequest("getPublicLocations");
    Message response = sendRequest(request);
    // Uses the same "l" key as getAllLocations2, but decodes Location objects, and likewise
    // returns the decoded collection without copying.
    Collection<Location> locations = m_locationMarshaller.unmarshalCollection(response.getBody(), "l", Location.class);
    return locations;
  }

  public int getBranchCount()
  {
    Message request = createRequest("getBranchCount");
    Message response = sendRequest(request);
    // 0 is given as the default, so a reply lacking "count" reports zero branches.
    int ret = response.getBody().getInt("count", 0);
    return (ret);
  }

  public Date getBranchLastModified()
  {
    Message request = createRequest("getBranchLastModified");
    Message response = sendRequest(request);
    // The Date is decoded through the branch marshaller by passing Date.class, under
    // "lastModified".
    Date ret = m_branchMarshaller.unmarshal(response.getBody(), "lastModified", Date.class);
    return (ret);
  }

  public int getLocationCount()
  {
    Message request = createRequest("getLocationCount");
    Message response = sendRequest(request);
    // Same contract as getBranchCount: "count" with a default of 0.
    int ret = response.getBody().getInt("count", 0);
    return (ret);
  }

  public Date getLocationLastModified()
  {
    Message request = createRequest("getLocationLastModified");
    Message response = sendRequest(request);
    // Same key as getBranchLastModified, "lastModified", but within the getLocationLastModified
    // exchange.
    Date ret = m_locationMarshaller.unmarshal(response.getBody(), "lastModified", Date.class);
    return (ret);
  }

  public void uploadAllBranches(Set<Branch> branches)
  {
    // Delegates with a null userName, so the request still carries a "userName" entry, marshalled
    // from null.
    uploadAllBranches(branches, null);
  }

  public void uploadAllBranches(Set<Branch> branches, String userName)
  {
    // Make the remote call.
    Message request = createRequest("uploadAllBranches");
    // The collection goes in first and the userName second, under separate keys of the same body.
    m_branchMarshaller.marshalCollection(request.getBody(), "branches", branches, Branch.class);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Uses the same operation name as uploadAllBranches but adds "nowait" set to true and leaves out
   * userName. The call still goes through sendRequest like every other method.
   */
  public void uploadAllBranchesNoWait(Set<Branch> branches)
  {
    // Make the remote call.
    Message request = createRequest("uploadAllBranches");
    m_branchMarshaller.marshalCollection(request.getBody(), "branches", branches, Branch.class);
    request.getBody().setBoolean("nowait", true);
    sendRequest(request);
  }

  public void uploadAllLocations(Set<Location> locations)
  {
    // Both upload methods share one helper and differ only in the operation name.
    uploadAllLocationsByMethodName(locations, "uploadAllLocations");
  }

  public void uploadAllParentLocationCodes(Set<Location> locations)
  {
    // Sends the same "locations" payload as uploadAllLocations, but under the
    // uploadAllParentLocationCodes operation.
    uploadAllLocationsByMethodName(locations, "uploadAllParentLocationCodes");
  }

  /**
   * methodName becomes the operation name of the request, while the payload key is always
   * "locations". A new upload variant only needs a new operation name here.
   */
  private void uploadAllLocationsByMethodName(Set<Location> locations, String methodName)
  {
    // Make the remote call.
    Message request = createRequest(methodName);
    m_locationMarshaller.marshalCollection(request.getBody(), "locations", locations, Location.class);
    sendRequest(request);
  }

  public LocationGroup getLocationGroupById(Long id)
  {
    Message request = createRequest("getLocationGroupById");
    request.getBody().setLong("id", id);
    Message response = sendRequest(request);
    // The reply key here is "location_group", whereas the other group finders read
    // "locationGroup".
    return m_locGroupMarshaller.unmarshal(response.getBody(), "location_group", LocationGroup.class);
  }

  public void deleteLocationGroup(LocationGroup locationGroup)
  {
    if (locationGroup == null)
      throw new IllegalArgumentException("Invalid null LocationGroup parameter.");
    // Only the group's port number is sent, under "portNum", while findLocationGroupByPortNumber
    // uses "portNumber".
    int portNum = locationGroup.getPortNumber();
    Message request = createRequest("deleteLocationGroupByPortNumber");
    request.getBody().setInt("portNum", portNum);
    sendRequest(request);
  }

  public List<StatisticGroup> getAllStatisticGroups()
  {
    Message request = createRequest("getAllStatisticGroups");
    Message response = sendRequest(request);
    Collection<StatisticGroup> statisticGroups = m_statisticGroupMarshaller.unmarshalCollection(response.getBody(), "statisticGroups", StatisticGroup.class);
    // The decoded statistic groups are copied into a new list, with no null guard.
    return new ArrayList<StatisticGroup>(statisticGroups);
  }

  public void uploadAllStatisticGroups(Set<StatisticGroup> statisticGroups)
  {
    Message request = createRequest("uploadAllStatisticGroups");
    // The set is sent under the key "codes", not under "statisticGroups".
    m_statisticGroupMarshaller.marshalCollection(request.getBody(), "codes", statisticGroups, StatisticGroup.class);
    sendRequest(request);
  }

  public StatisticGroup getStatisticGroupByCodeNum(int codeNum)
  {
    Message request = createRequest("getStatisticGroupByCodeNum");
    request.getBody().setInt("codeNum", codeNum);
    Message response = sendRequest(request);
    // Decodes a single group from "statisticGroup" after sending codeNum as an int.
    StatisticGroup stat = m_statisticGroupMarshaller.unmarshal(response.getBody(), "statisticGroup", StatisticGroup.class);
    return stat;
  }

  public List<AgencyMap> getAllAgencyMaps()
  {
    Message request = createRequest("getAllAgencyMaps");
    Message response = sendRequest(request);
    Collection<AgencyMap> agencyMaps = m_agencyMapMarshaller.unmarshalCollection(response.getBody(), "agencyMaps", AgencyMap.class);
    // Copies the decoded agency maps from "agencyMaps" into a new list.
    return new ArrayList<AgencyMap>(agencyMaps);
  }

  public void uploadAllAgencyMaps(Set<AgencyMap> agencyMaps)
  {
    Message request = createRequest("uploadAllAgencyMaps");
    // The whole set is sent under "agencyMaps" in one request.
    m_agencyMapMarshaller.marshalCollection(request.getBody(), "agencyMaps", agencyMaps, AgencyMap.class);
    sendRequest(request);
  }

  public AgencyMap getAgencyMapByCodeNum(int codeNum)
  {
    Message request = createRequest("getAgencyMapByCodeNum");
    request.getBody().setInt("codeNum", codeNum);
    Message response = sendRequest(request);
    // The local name stat holds an AgencyMap, decoded from "agencyMap".
    AgencyMap stat = m_agencyMapMarshaller.unmarshal(response.getBody(), "agencyMap", AgencyMap.class);
    return stat;
  }

  public Set<LocationHierarchy> getAllLocationHierarchies()
  {
    Message request = createRequest("getAllLocationHierarchies");
    Message response = sendRequest(request);
    Collection<LocationHierarchy> locationHierarchies = m_branchMarshaller.unmarshalCollection(response.getBody(), "locationHierarchies", LocationHierarchy.class);
    // The result is a HashSet, so decoded hierarchies that are equal by equals collapse into one
    // element.
    return new HashSet<LocationHierarchy>(locationHierarchies);
  }

  public List<BranchChange> getBranchChangesOnBranch(Branch branch, int limit, int offset)
  {
    Message request = createRequest("getBranchChangesOnBranch");
    // The whole Branch is marshalled with Branch.class, not just an id, while limit and offset go
    // in as plain ints.
    m_branchMarshaller.marshal(request.getBody(), "branch", branch, Branch.class);
    request.getBody().setInt("limit", limit);
    request.getBody().setInt("offset", offset);
    Message response = sendRequest(request);
    Collection<BranchChange> branchChanges = m_branchChangeMarshaller.unmarshalCollection(response.getBody(), "branchChanges", BranchChange.class);
    return new ArrayList<BranchChange>(branchChanges);
  }
  
  public List<BranchChange> getBranchChanges(int codeNum, int limit, int offset)
  {
    Message request = createRequest("getBranchChanges");
    // Identifies the branch by its code number, under "branchCodeNum", rather than by the object
    // itself.
    request.getBody().setInt("branchCodeNum", codeNum);
    request.getBody().setInt("limit", limit);
    request.getBody().setInt("offset", offset);
    Message response = sendRequest(request);
    Collection<BranchChange> branchChanges = m_branchChangeMarshaller.unmarshalCollection(response.getBody(), "branchChanges", BranchChange.class);
    return new ArrayList<BranchChange>(branchChanges);
  }

  public List<LocationChange> getLocationChangesOnLocation(Location location, int limit, int offset)
  {
    Message request = createRequest("getLocationChangesOnLocation");
    // Sends the whole Location with Location.class, and decodes the reply with the change
    // marshaller from "locationChanges".
    m_locationMarshaller.marshal(request.getBody(), "location", location, Location.class);
    request.getBody().setInt("limit", limit);
    request.getBody().setInt("offset", offset);
    Message response = sendRequest(request);
    Collection<LocationChange> locationChanges = m_locationChangeMarshaller.unmarshalCollection(response.getBody(), "locationChanges", LocationChange.class);
    return new ArrayList<LocationChange>(locationChanges);
  }

  public List<LocationChange> getLocationChanges(String locationCode, int limit, int offset)
  {
    Message request = createRequest("getLocationChanges");
    request.getBody().setString("locationCode", locationCode);
    request.getBody().setInt("limit", limit);
    request.getBody().setInt("offset", offset);
    Message response = sendRequest(request);
    Collection<LocationChange> locationChanges = m_locationChangeMarshaller.unmarshalCollection(response.getBody(), "locationChanges", LocationChange.class);
    // This is the only location-history query that turns a null decode into an empty list.
    if (locationChanges == null)
    {
      ArrayList<LocationChange> list = new ArrayList<LocationChange>();
      return list;
    }
    else
      return new ArrayList<LocationChange>(locationChanges);
  }

  public List<BranchChange> getBranchChangesAfterTime(Date timestamp)
  {
    Message request = createRequest("getBranchChangesAfterTime");
    // The timestamp is marshalled through the change marshaller under "timestamp"; the reply's
    // "branchChanges" is decoded into a new list.
    m_branchChangeMarshaller.marshal(request.getBody(), "timestamp", timestamp);
    Message response = sendRequest(request);
    Collection<BranchChange> branchChanges = m_branchChangeMarshaller.unmarshalCollection(response.getBody(), "branchChanges", BranchChange.class);
    return new ArrayList<BranchChange>(branchChanges);
  }

  public List<LocationChange> getLocationChangesAfterTime(Date timestamp)
  {
    Message request = createRequest("getLocationChangesAfterTime");
    // Mirrors getBranchChangesAfterTime for locations, reading "locationChanges".
    m_locationChangeMarshaller.marshal(request.getBody(), "timestamp", timestamp);
    Message response = sendRequest(request);
    Collection<LocationChange> locationChanges = m_locationChangeMarshaller.unmarshalCollection(response.getBody(), "locationChanges", LocationChange.class);
    return new ArrayList<LocationChange>(locationChanges);
  }

  public void updateLocationNames(String code, Map<String, String> names, String userName)
  {
    // Only code is checked. names and userName are marshalled as given, and the map is encoded
    // with String as its value class.
    if (code == null)
      throw new IllegalArgumentException("Invalid null Location parameter.");
    Message request = createRequest("updateLocationNames");
    m_locationMarshaller.marshal(request.getBody(), "locationCode", code);
    m_locationMarshaller.marshalMap(request.getBody(), "names", names, String.class);
    m_locationMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateLocationTypes(String code, boolean courseReserves, boolean ill, boolean innreach, String userName)
  {
    if (code == null)
      throw new IllegalArgumentException("Invalid null Location parameter.");
    // The three flags are primitive booleans, so each is always written; code and userName go
    // through the location marshaller.
    Message request = createRequest("updateLocationTypes");
    m_locationMarshaller.marshal(request.getBody(), "locationCode", code);
    request.getBody().setBoolean("courseReserves", courseReserves);
    request.getBody().setBoolean("ill", ill);
    request.getBody().setBoolean("innreach", innreach);
    m_locationMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateBranchNames(int codeNum, Map<String, String> names, String userName)
  {
    // There is no null check, since codeNum is a primitive int; the names map and userName are
    // passed to the marshaller unchecked.
    Message request = createRequest("updateBranchNames");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", codeNum);
    m_branchMarshaller.marshalMap(request.getBody(), "names", names, String.class);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateBranchCodeNum(String code, int branchCodeNum, String userName)
  {
    // The location code is required, and the branch code number it is moved to is sent as an int
    // under "branchCodeNum".
    if (code == null)
      throw new IllegalArgumentException("Invalid null Location parameter.");
    Message request = createRequest("updateBranchCodeNum");
    m_branchMarshaller.marshal(request.getBody(), "locationCode", code);
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateBranchAddress(int branchCodeNum, String address, String userName)
  {
    // This and the four branch updates below all follow one shape: "branchCodeNum", one
    // field-specific key, then "userName". Only the operation name and the middle key differ.
    Message request = createRequest("updateBranchAddress");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "branchAddress", address);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateBranchEmailSource(int branchCodeNum, String emailSource, String userName)
  {
    Message request = createRequest("updateBranchEmailSource");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "branchEmailSource", emailSource);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateBranchEmailReplyTo(int branchCodeNum, String emailReplyTo, String userName)
  {
    Message request = createRequest("updateBranchEmailReplyTo");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "branchEmailReplyTo", emailReplyTo);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Longitude is carried as a String and sent unparsed under "branchLongitude".
   */
  public void updateBranchLongitude(int branchCodeNum, String longitude, String userName)
  {
    Message request = createRequest("updateBranchLongitude");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "branchLongitude", longitude);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  /**
   * Latitude is also sent as an unparsed String, under "branchLatitude".
   */
  public void updateBranchLatitude(int branchCodeNum, String latitude, String userName)
  {
    Message request = createRequest("updateBranchLatitude");
    m_branchMarshaller.marshal(request.getBody(), "branchCodeNum", branchCodeNum);
    m_branchMarshaller.marshal(request.getBody(), "branchLatitude", latitude);
    m_branchMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public Collection<Location2> getLocationsForBranch(int codeNum)
  {
    Message request = createRequest("getLocationsForBranch");
    request.getBody().setInt("branchCodeNum", codeNum);
    Message response = sendRequest(request);
    // The reply key is "locationsForBranch", decoded as Location2 and copied into a new list.
    Collection<Location2> locations = m_locationMarshaller.unmarshalCollection(response.getBody(), "locationsForBranch", Location2.class);
    return new ArrayList<Location2>(locations);
  }

  /**
   * The port number goes in via setInt under "portNum", and the names map and userName go through
   * the group marshaller.
   */
  public void updateLocationGroupNames(int portNum, Map<String, String> names, String userName)
  {
    Message request = createRequest("updateLocationGroupNames");
    request.getBody().setInt("portNum", portNum);
    m_locGroupMarshaller.marshalMap(request.getBody(), "names", names, String.class);
    m_locGroupMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateLocationGroupLocationCodes(int portNum, Collection<String> locCodes, String userName)
  {
    Message request = createRequest("updateLocationGroupLocationCodes");
    request.getBody().setInt("portNum", portNum);
    // The codes are marshalled with String.class under "locCodes", so the whole replacement list
    // travels in one request.
    m_locGroupMarshaller.marshalCollection(request.getBody(), "locCodes", locCodes, String.class);
    m_locGroupMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateLocationGroupParentLocationCode(int portNum, String parentCode, String userName)
  {
    Message request = createRequest("updateLocationGroupParentLocationCode");
    request.getBody().setInt("portNum", portNum);
    // The parent is sent as a code string under "parentLocationCode", not as an object.
    m_locGroupMarshaller.marshal(request.getBody(), "parentLocationCode", parentCode);
    m_locGroupMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void updateLocationGroupIsValid(int portNum, boolean isValid, String userName)
  {
    Message request = createRequest("updateLocationGroupIsValid");
    request.getBody().setInt("portNum", portNum);
    // The validity flag is a primitive boolean, so it is always present in the body.
    request.getBody().setBoolean("isValid", isValid);
    m_locGroupMarshaller.marshal(request.getBody(), "userName", userName);
    sendRequest(request);
  }

  public void uploadAllLibraryCalendars(Collection<? extends LibraryCalendar> libcals)
  {
    Message request = createRequest("uploadAllLibraryCalendars");
    // The wildcard collection is marshalled with LibraryCalendar.class, so subtypes are sent as
    // LibraryCalendar under "libcals".
    m_branchMarshaller.marshalCollection(request.getBody(), "libcals", libcals, LibraryCalendar.class);
    sendRequest(request);
  }

  /**
   * The calendar rules of closed days, read back under "libcals" like they are uploaded.
   */
  @Override
  public List<LibraryCalendar> getAllLibraryCalendars()
  {
    Message request = createRequest("getAllLibraryCalendars");
    Message response = sendRequest(request);
    // Uses the same "libcals" key as the upload, so a round trip reads the entries back under the
    // key they were written to.
    Collection<LibraryCalendar> libcals = m_branchMarshaller.unmarshalCollection(response.getBody(), "libcals", LibraryCalendar.class);
    return new ArrayList<LibraryCalendar>(libcals);
  }

  /**
   * The calendar rules of opening hours, read back under "libcals".
   */
  public List<LibraryCalendar> getAllLibraryHours()
  {
    Message request = createRequest("getAllLibraryHours");
    Message response = sendRequest(request);
    // Only the operation name differs from getAllLibraryCalendars; the reply key and decoding are
    // the same.
    Collection<LibraryCalendar> libcals = m_branchMarshaller.unmarshalCollection(response.getBody(), "libcals", LibraryCalendar.class);
    return new ArrayList<LibraryCalendar>(libcals);
  }

  /**
   * Replaces the opening-hours rules with the given ones, sent under "libcals".
   */
  public void uploadAllLibraryHours(Collection<? extends LibraryCalendar> libcals)
  {
    Message request = createRequest("uploadAllLibraryHours");
    // Shares the "libcals" key with uploadAllLibraryCalendars; the operation name alone selects
    // opening hours.
    m_branchMarshaller.marshalCollection(request.getBody(), "libcals", libcals, LibraryCalendar.class);
    sendRequest(request);
  }

  public List<LocationPropertySummary> getLocationProperties(String langCode)
  {
    Message request = createRequest("getLocationProperties");
    // The language code goes through the property-type marshaller, and the reply
    // "locationProperties" is decoded as LocationPropertySummary.
    m_locPropTypeMarshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<LocationPropertySummary> properties = m_locPropTypeMarshaller.unmarshalCollection(response.getBody(), "locationProperties", LocationPropertySummary.class);
    return new ArrayList<LocationPropertySummary>(properties);
  }

  public List<LocationInfo> getAssignedLocationProperties(String locationPropertyTypeCode, String langCode)
  {
    Message request = createRequest("getAssignedLocationProperties");
    // The type code and the language code both go in; the reply list is read from "locations" as
    // LocationInfo.
    m_locPropTypeMarshaller.marshal(request.getBody(), "locationPropertyTypeCode", locationPropertyTypeCode);
    m_locPropTypeMarshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<LocationInfo> properties = m_locPropTypeMarshaller.unmarshalCollection(response.getBody(), "locations", LocationInfo.class);
    return new ArrayList<LocationInfo>(properties);
  }

  public List<LocationInfo> getUnassignedLocationProperties(String locationPropertyTypeCode, String langCode)
  {
    // Identical to getAssignedLocationProperties apart from the operation name, including the
    // "locations" reply key.
    Message request = createRequest("getUnassignedLocationProperties");
    m_locPropTypeMarshaller.marshal(request.getBody(), "locationPropertyTypeCode", locationPropertyTypeCode);
    m_locPropTypeMarshaller.marshal(request.getBody(), "langCode", langCode);
    Message response = sendRequest(request);
    Collection<LocationInfo> properties = m_locPropTypeMarshaller.unmarshalCollection(response.getBody(), "locations", LocationInfo.class);
    return new ArrayList<LocationInfo>(properties);
  }

  public void updateLocationProperties(String locationPropertyTypeCode, Set<String> addLocationCodes, Set<String> removeLocationCodes)
  {
    Message request = createRequest("updateLocationProperties");
    // Both code sets are written even when empty, so one request carries the additions and the
    // removals together.
    m_locPropTypeMarshaller.marshal(request.getBody(), "locationPropertyTypeCode", locationPropertyTypeCode);
    m_locPropTypeMarshaller.marshalCollection(request.getBody(), "addLocationCodes", addLocationCodes, String.class);
    m_locPropTypeMarshaller.marshalCollection(request.getBody(), "removeLocationCodes", removeLocationCodes, String.class);
    sendRequest(request);
  }

  public String getUploadStatus()
  {
    Message request = createRequest("getUploadStatus");
    Message response = sendRequest(request);
    // null is the default, so a reply without "status" yields a null string.
    String status = response.getBody().getString("status", null);
    return status;
  }

  public void uploadAllLocationPriorities(Set<LocationPriority> locationPriorities)
  {
    Message request = createRequest("uploadAllLocationPriorities");
    // The set is sent under "locationPriorities" with LocationPriority.class.
    m_locPriorityMarshaller.marshalCollection(request.getBody(), "locationPriorities", locationPriorities, LocationPriority.class);
    sendRequest(request);
  }

  public List<Location> getHomeLocationsByIp(String ip, int port)
  {
    Message request = createRequest("updateLocationProperty");
    // The ip string and the port int go into the body, and the reply's "locations" is decoded.
    request.getBody().setString("ip", ip);
    request.getBody().setInt("port", port);
    Message response = sendRequest(request);
    // The decoded collection is passed straight to the ArrayList constructor, which throws
    // NullPointerException if it is null.
    return new ArrayList<Location>(m_locationMarshaller.unmarshalCollection(response.getBody(), "locations", Location.class));
  }

  @Override
  @Deprecated
  public LocationGroup getLocationGroupByIpPort(String ip, int port)
  {
    // Every call throws UnsupportedOperationException; no request is made.
    throw new UnsupportedOperationException("Deprecated");
  }

	@Override
	public void setLocationsOrder(List<String> codeOrder) {
	    Message request = createRequest("setLocationsOrder");
	    // The whole ordered code list is marshalled under "codeOrder", so its order is what the
	    // request carries.
	    m_branchMarshaller.marshal(request.getBody(), "codeOrder", codeOrder);
	    sendRequest(request);	
	}
}
