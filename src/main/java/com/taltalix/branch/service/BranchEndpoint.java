/*
 * Turns each branch-service request into one call on the persistent branch manager and writes any
 * result into the response. Handlers read their arguments from the request body either as plain
 * typed values with defaults (getInt, getLong, getString, getBoolean) or through a marshaller by
 * field name, and write results under a fixed key with the marshaller for that type. The
 * marshallers are created once per endpoint and shared by all handlers. Collections from the
 * manager pass through list, so a null result goes out as an empty list, and uploads wrap the
 * unmarshalled list in a HashSet before handing it on. Handlers such as persistBranch and the
 * update methods also pass the request's userName.
 */
package com.taltalix.branch.service;

import com.taltalix.branch.AgencyMap;
import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchChange;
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
import com.taltalix.branch.dao.PersistentBranchManager;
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
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The branch service: branches, locations and their names, location groups, property types,
 * statistic groups and the agency map, answered from the branch manager for ClientBranchManager,
 * through the same marshallers.
 */
public class BranchEndpoint extends BaseMessageEndpoint {
    /**
     * All storage and lookup goes through the manager; beyond it and the marshallers the endpoint
     * keeps no state between requests.
     */
    private final PersistentBranchManager manager;
    /**
     * One marshaller per transferred type; branchMarshaller is also used for the user name, the
     * names map, several plain String and Integer fields, hierarchies and calendars.
     */
    private final BranchMarshaller branchMarshaller = new BranchMarshaller();
    private final BranchChangeMarshaller branchChangeMarshaller = new BranchChangeMarshaller();
    private final LocationMarshaller locationMarshaller = new LocationMarshaller();
    private final LocationChangeMarshaller locationChangeMarshaller = new LocationChangeMarshaller();
    private final LocationGroupMarshaller locGroupMarshaller = new LocationGroupMarshaller();
    private final LocationGroupChangeMarshaller locGroupChangeMarshaller = new LocationGroupChangeMarshaller();
    private final LocationPropertyTypeMarshaller locPropTypeMarshaller = new LocationPropertyTypeMarshaller();
    private final StatisticGroupMarshaller statisticGroupMarshaller = new StatisticGroupMarshaller();
    private final AgencyMapMarshaller agencyMapMarshaller = new AgencyMapMarshaller();
    private final LocationPriorityMarshaller locPriorityMarshaller = new LocationPriorityMarshaller();

    public BranchEndpoint(PersistentBranchManager manager) {
        // Registers this endpoint under the branch service type with the base endpoint.
        super(ServiceType.BRANCH);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        // The manager is the only service this endpoint lists.
        return Lists.newArrayList(new Object[] { manager });
    }

    /**
     * Every handler reads its arguments from this body.
     */
    private static MessageBody in(MessageContext context) {
        return context.getRequest().getBody();
    }

    /**
     * Every result is written into this body.
     */
    private static MessageBody out(MessageContext context) {
        return context.getResponse().getBody();
    }

    private String userName(MessageContext context) {
        // Read afresh from the "userName" field on each call, so each change is passed the name
        // sent with that request.
        return branchMarshaller.unmarshal(in(context), "userName", String.class);
    }

    private Map<String, String> names(MessageContext context) {
        Map<String, String> names = branchMarshaller.unmarshalMap(in(context), "names", String.class);
        // A request without a names map gets an empty map, so the manager is never handed null for
        // the names.
        return names != null ? names : new HashMap<String, String>();
    }

    private static <T> List<T> list(Collection<? extends T> items) {
        // Copies into a new ArrayList, giving an empty list for null, so marshalCollection and the
        // HashSet constructors always receive a list.
        return items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    // ---- branches

    public void createBranch(MessageContext context) throws MessageException {
        // The id of the branch to create arrives as a Long under "id".
        manager.createBranch(branchMarshaller.unmarshal(in(context), "id", Long.class));
    }

    public void persistBranch(MessageContext context) throws MessageException {
        manager.persistBranch(branchMarshaller.unmarshal(in(context), "branch", Branch.class), userName(context));
    }

    public void deleteBranchById(MessageContext context) throws MessageException {
        // A request without "id" looks up id 0; when the manager finds no branch, nothing is
        // deleted and nothing is written to the response.
        Branch branch = manager.findBranchById(in(context).getLong("id", 0L));
        if (branch != null) {
            manager.deleteBranch(branch);
        }
    }

    public void findBranchByLocationCode(MessageContext context) throws MessageException {
        // A request without "code" looks up the empty string; the branch found, or null, is
        // written under "branch".
        branchMarshaller.marshal(out(context), "branch", manager.findBranchByLocationCode(in(context).getString("code", "")), Branch.class);
    }

    public void findBranchById(MessageContext context) throws MessageException {
        branchMarshaller.marshal(out(context), "branch", manager.findBranchById(in(context).getLong("id", 0L)), Branch.class);
    }

    public void findBranchByCodeNum(MessageContext context) throws MessageException {
        // codeNum defaults to 0 when the request does not carry it.
        branchMarshaller.marshal(out(context), "branch", manager.findBranchByCodeNum(in(context).getInt("codeNum", 0)), Branch.class);
    }

    public void getAllBranches(MessageContext context) throws MessageException {
        branchMarshaller.marshalCollection(out(context), "branches", list(manager.getAllBranches()), Branch.class);
    }

    public void getBranchCount(MessageContext context) {
        // The count is written as a plain int, without a marshaller.
        out(context).setInt("count", manager.getBranchCount());
    }

    public void getBranchLastModified(MessageContext context) throws MessageException {
        branchMarshaller.marshal(out(context), "lastModified", manager.getBranchLastModified(), Date.class);
    }

    public void uploadAllBranches(MessageContext context) throws MessageException {
        // The HashSet drops branches that are equal by Branch.equals, so each distinct branch
        // reaches the manager once.
        manager.uploadAllBranches(new HashSet<Branch>(list(branchMarshaller.unmarshalCollection(in(context), "branches", Branch.class))), userName(context));
    }

    public void getBranchChangesOnBranch(MessageContext context) throws MessageException {
        // limit and offset both default to 0 and are passed as they are to the manager, which
        // pages the change history of the given branch with them.
        List<BranchChange> changes = manager.getBranchChangesOnBranch(branchMarshaller.unmarshal(in(context), "branch", Branch.class),
            in(context).getInt("limit", 0), in(context).getInt("offset", 0));
        branchChangeMarshaller.marshalCollection(out(context), "branchChanges", list(changes), BranchChange.class);
    }

    public void getBranchChanges(MessageContext context) throws MessageException {
        List<BranchChange> changes = manager.getBranchChanges(in(context).getInt("branchCodeNum", 0),
            in(context).getInt("limit", 0), in(context).getInt("offset", 0));
        branchChangeMarshaller.marshalCollection(out(context), "branchChanges", list(changes), BranchChange.class);
    }

    public void getBranchChangesAfterTime(MessageContext context) throws MessageException {
        // Only changes after the "timestamp" Date are asked for; the date is read with the change
        // marshaller.
        List<BranchChange> changes = manager.getBranchChangesAfterTime(branchChangeMarshaller.unmarshal(in(context), "timestamp", Date.class));
        branchChangeMarshaller.marshalCollection(out(context), "branchChanges", list(changes), BranchChange.class);
    }

    public void updateBranchNames(MessageContext context) throws MessageException {
        // The branch code number is read through the marshaller as an Integer, not with getInt, so
        // no default of 0 is applied here.
        manager.updateBranchNames(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class), names(context), userName(context));
    }

    public void updateBranchCodeNum(MessageContext context) throws MessageException {
        // Sends the location code and the new branch code number, both read through the
        // marshaller.
        manager.updateBranchCodeNum(branchMarshaller.unmarshal(in(context), "locationCode", String.class),
            branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class), userName(context));
    }

    public void updateBranchAddress(MessageContext context) throws MessageException {
        // This and the email source, reply-to, longitude and latitude updates below share one
        // shape: the branch code number, one String field named after the property, and the user
        // name.
        manager.updateBranchAddress(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class),
            branchMarshaller.unmarshal(in(context), "branchAddress", String.class), userName(context));
    }

    public void updateBranchEmailSource(MessageContext context) throws MessageException {
        manager.updateBranchEmailSource(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class),
            branchMarshaller.unmarshal(in(context), "branchEmailSource", String.class), userName(context));
    }

    public void updateBranchEmailReplyTo(MessageContext context) throws MessageException {
        manager.updateBranchEmailReplyTo(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class),
            branchMarshaller.unmarshal(in(context), "branchEmailReplyTo", String.class), userName(context));
    }

    public void updateBranchLongitude(MessageContext context) throws MessageException {
        manager.updateBranchLongitude(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class),
            branchMarshaller.unmarshal(in(context), "branchLongitude", String.class), userName(context));
    }

    public void updateBranchLatitude(MessageContext context) throws MessageException {
        manager.updateBranchLatitude(branchMarshaller.unmarshal(in(context), "branchCodeNum", Integer.class),
            branchMarshaller.unmarshal(in(context), "branchLatitude", String.class), userName(context));
    }

    // ---- locations

    public void persistLocation(MessageContext context) throws MessageException {
        // The whole Location is unmarshalled from "location" and persisted with the user name.
        manager.persistLocation(locationMarshaller.unmarshal(in(context), "location", Location.class), userName(context));
    }

    public void deleteLocationByCode(MessageContext context) throws MessageException {
        // Works like deleteBranchById: a missing code looks up the empty string, and an unknown
        // location leaves nothing deleted and nothing written.
        Location location = manager.findLocationByCode(in(context).getString("code", ""));
        if (location != null) {
            manager.deleteLocation(location);
        }
    }

    public void findLocationByCode(MessageContext context) throws MessageException {
        locationMarshaller.marshal(out(context), "location", manager.findLocationByCode(in(context).getString("code", "")), Location.class);
    }

    public void findLocationById(MessageContext context) throws MessageException {
        locationMarshaller.marshal(out(context), "location", manager.findLocationById(in(context).getLong("id", 0L)), Location.class);
    }

    public void findLocation2ByCode(MessageContext context) throws MessageException {
        // The Location2 form is written under "location2" rather than "location".
        locationMarshaller.marshal(out(context), "location2", manager.findLocation2ByCode(in(context).getString("code", "")), Location2.class);
    }

    public void findPublicCodesLocations(MessageContext context) {
        // The language defaults to "eng"; the codes are written as plain strings under
        // "codeLocations".
        out(context).setStrings("codeLocations", list(manager.getPublicCodesLocations(in(context).getString("language", "eng"))));
    }

    public void getAllLocations(MessageContext context) throws MessageException {
        locationMarshaller.marshalCollection(out(context), "locations", list(manager.getAllLocations()), Location.class);
    }

    public void getAllLocations2(MessageContext context) throws MessageException {
        // The Location2 list is written under the short key "l", the same key getPublicLocations
        // uses for its Location list.
        locationMarshaller.marshalCollection(out(context), "l", list(manager.getAllLocations2()), Location2.class);
    }

    public void getPublicLocations(MessageContext context) throws MessageException {
        locationMarshaller.marshalCollection(out(context), "l", list(manager.getPublicLocations()), Location.class);
    }

    public void getLocationCount(MessageContext context) {
        out(context).setInt("count", manager.getLocationCount());
    }

    public void getLocationLastModified(MessageContext context) throws MessageException {
        locationMarshaller.marshal(out(context), "lastModified", manager.getLocationLastModified(), Date.class);
    }

    public void uploadAllLocations(MessageContext context) throws MessageException {
        // Unlike uploadAllBranches, no user name is passed with the locations.
        manager.uploadAllLocations(new HashSet<Location>(list(locationMarshaller.unmarshalCollection(in(context), "locations", Location.class))));
    }

    public void uploadAllParentLocationCodes(MessageContext context) throws MessageException {
        // Reads the same "locations" field and set form as uploadAllLocations, but hands them to
        // the manager's parent-location-code upload.
        manager.uploadAllParentLocationCodes(new HashSet<Location>(list(locationMarshaller.unmarshalCollection(in(context), "locations", Location.class))));
    }

    public void getLocationChangesOnLocation(MessageContext context) throws MessageException {
        List<LocationChange> changes = manager.getLocationChangesOnLocation(locationMarshaller.unmarshal(in(context), "location", Location.class),
            in(context).getInt("limit", 0), in(context).getInt("offset", 0));
        locationChangeMarshaller.marshalCollection(out(context), "locationChanges", list(changes), LocationChange.class);
    }

    public void getLocationChanges(MessageContext context) throws MessageException {
        List<LocationChange> changes = manager.getLocationChanges(in(context).getString("locationCode", ""),
            in(context).getInt("limit", 0), in(context).getInt("offset", 0));
        locationChangeMarshaller.marshalCollection(out(context), "locationChanges", list(changes), LocationChange.class);
    }

    public void getLocationChangesAfterTime(MessageContext context) throws MessageException {
        List<LocationChange> changes = manager.getLocationChangesAfterTime(locationChangeMarshaller.unmarshal(in(context), "timestamp", Date.class));
        locationChangeMarshaller.marshalCollection(out(context), "locationChanges", list(changes), LocationChange.class);
    }

    public void updateLocationNames(MessageContext context) throws MessageException {
        manager.updateLocationNames(locationMarshaller.unmarshal(in(context), "locationCode", String.class), names(context), userName(context));
    }

    public void updateLocationTypes(MessageContext context) throws MessageException {
        // Each of the three flags is passed as false when the request does not carry it.
        manager.updateLocationTypes(locationMarshaller.unmarshal(in(context), "locationCode", String.class),
            in(context).getBoolean("courseReserves", false), in(context).getBoolean("ill", false),
            in(context).getBoolean("innreach", false), userName(context));
    }

    public void getLocationsForBranch(MessageContext context) throws MessageException {
        // Marshalled with the Location marshaller but as Location2 values, under
        // "locationsForBranch".
        locationMarshaller.marshalCollection(out(context), "locationsForBranch",
            list(manager.getLocationsForBranch(in(context).getInt("branchCodeNum", 0))), Location2.class);
    }

    public void getAllLocationHierarchies(MessageContext context) throws MessageException {
        // Hierarchies are marshalled with branchMarshaller under "locationHierarchies".
        branchMarshaller.marshalCollection(out(context), "locationHierarchies", list(manager.getAllLocationHierarchies()), LocationHierarchy.class);
    }

    public void setLocationsOrder(MessageContext context) throws MessageException {
        // The codes are kept as a list, so their order reaches the manager unchanged.
        manager.setLocationsOrder(list(branchMarshaller.unmarshalCollection(in(context), "codeOrder", String.class)));
    }

    public void uploadAllLocationPriorities(MessageContext context) throws MessageException {
        // Priorities become a set, so equal priorities are sent once.
        manager.uploadAllLocationPriorities(new HashSet<LocationPriority>(
            list(locPriorityMarshaller.unmarshalCollection(in(context), "locationPriorities", LocationPriority.class))));
    }

    // ---- location groups

    public void persistLocationGroup(MessageContext context) throws MessageException {
        // The whole group is unmarshalled from "locationGroup" and persisted with the user name.
        manager.persistLocationGroup(locGroupMarshaller.unmarshal(in(context), "locationGroup", LocationGroup.class), userName(context));
    }

    public void findLocationGroupByLocationCode(MessageContext context) throws MessageException {
        locGroupMarshaller.marshal(out(context), "locationGroup",
            manager.findLocationGroupByLocationCode(in(context).getString("code", "")), LocationGroup.class);
    }

    public void findLocationGroupByPortNumber(MessageContext context) throws MessageException {
        // Reads the port under "portNumber", defaulting to 0.
        locGroupMarshaller.marshal(out(context), "locationGroup",
            manager.findLocationGroupByPortNumber(in(context).getInt("portNumber", 0)), LocationGroup.class);
    }

    public void getLocationGroupById(MessageContext context) throws MessageException {
        // The result is written under "location_group", while the other group lookups write
        // "locationGroup".
        locGroupMarshaller.marshal(out(context), "location_group", manager.getLocationGroupById(in(context).getLong("id", 0L)), LocationGroup.class);
    }

    public void getAllLocationGroups(MessageContext context) throws MessageException {
        locGroupMarshaller.marshalCollection(out(context), "locationGroups", list(manager.getAllLocationGroups()), LocationGroup.class);
    }

    public void uploadAllLocationGroups(MessageContext context) throws MessageException {
        manager.uploadAllLocationGroups(new HashSet<LocationGroup>(
            list(locGroupMarshaller.unmarshalCollection(in(context), "locationGroups", LocationGroup.class))));
    }

    public void deleteLocationGroupByPortNumber(MessageContext context) throws MessageException {
        // This handler reads the port under "portNum", while findLocationGroupByPortNumber reads
        // "portNumber"; callers must use the key each handler reads. An unknown group leaves
        // nothing deleted.
        LocationGroup group = manager.findLocationGroupByPortNumber(in(context).getInt("portNum", 0));
        if (group != null) {
            manager.deleteLocationGroup(group);
        }
    }

    public void getLocationGroupChanges(MessageContext context) throws MessageException {
        // The group is chosen by "portNumber"; limit and offset default to 0.
        List<LocationGroupChange> changes = manager.getLocationGroupChanges(in(context).getInt("portNumber", 0),
            in(context).getInt("limit", 0), in(context).getInt("offset", 0));
        locGroupChangeMarshaller.marshalCollection(out(context), "locationGroupChanges", list(changes), LocationGroupChange.class);
    }

    public void updateLocationGroupNames(MessageContext context) throws MessageException {
        // This and the following group updates read the port under "portNum", defaulting to 0.
        manager.updateLocationGroupNames(in(context).getInt("portNum", 0), names(context), userName(context));
    }

    public void updateLocationGroupLocationCodes(MessageContext context) throws MessageException {
        // The location codes are kept as a list, so their order and any repeats reach the manager.
        manager.updateLocationGroupLocationCodes(in(context).getInt("portNum", 0),
            list(locGroupMarshaller.unmarshalCollection(in(context), "locCodes", String.class)), userName(context));
    }

    public void updateLocationGroupParentLocationCode(MessageContext context) throws MessageException {
        manager.updateLocationGroupParentLocationCode(in(context).getInt("portNum", 0),
            locGroupMarshaller.unmarshal(in(context), "parentLocationCode", String.class), userName(context));
    }

    public void updateLocationGroupIsValid(MessageContext context) throws MessageException {
        // A request without "isValid" passes false.
        manager.updateLocationGroupIsValid(in(context).getInt("portNum", 0), in(context).getBoolean("isValid", false), userName(context));
    }

    // ---- location properties

    public void getAllLocationPropertyTypes(MessageContext context) throws MessageException {
        // Property types are written under "locationPropertyTypes".
        locPropTypeMarshaller.marshalCollection(out(context), "locationPropertyTypes", list(manager.getAllLocationPropertyTypes()),
                                                LocationPropertyType.class);
    }

    /** Also the request the client sends for a location group's home locations (ip, port). */
    public void updateLocationProperty(MessageContext context) throws MessageException {
        // Any "ip" field, whatever its value, switches this handler to the home-location lookup;
        // the port defaults to 0, the result goes under "locations", and no property is updated.
        if (in(context).getValue("ip") != null) {
            locationMarshaller.marshalCollection(out(context), "locations",
                list(manager.getHomeLocationsByIp(in(context).getString("ip", ""), in(context).getInt("port", 0))), Location.class);
            return;
        }
        // The enabled flag has three states: absent passes null to the manager, present passes its
        // boolean value; the description defaults to null, and the manager's result is written as
        // "status".
        Object enabled = in(context).getValue("enabled");
        out(context).setBoolean("status", manager.updateLocationProperty(in(context).getString("code", ""),
            in(context).getString("description", null), enabled != null ? in(context).getBoolean("enabled", false) : null));
    }

    public void getLocationProperties(MessageContext context) throws MessageException {
        // The language code is read through the marshaller and may select the names the summaries
        // carry.
        List<LocationPropertySummary> properties = manager.getLocationProperties(locPropTypeMarshaller.unmarshal(in(context), "langCode", String.class));
        locPropTypeMarshaller.marshalCollection(out(context), "locationProperties", list(properties), LocationPropertySummary.class);
    }

    public void getAssignedLocationProperties(MessageContext context) throws MessageException {
        List<LocationInfo> locations = manager.getAssignedLocationProperties(
            locPropTypeMarshaller.unmarshal(in(context), "locationPropertyTypeCode", String.class),
            locPropTypeMarshaller.unmarshal(in(context), "langCode", String.class));
        // The assigned and unassigned lookups both write LocationInfo entries under "locations".
        locPropTypeMarshaller.marshalCollection(out(context), "locations", list(locations), LocationInfo.class);
    }

    public void getUnassignedLocationProperties(MessageContext context) throws MessageException {
        List<LocationInfo> locations = manager.getUnassignedLocationProperties(
            locPropTypeMarshaller.unmarshal(in(context), "locationPropertyTypeCode", String.class),
            locPropTypeMarshaller.unmarshal(in(context), "langCode", String.class));
        locPropTypeMarshaller.marshalCollection(out(context), "locations", list(locations), LocationInfo.class);
    }

    public void updateLocationProperties(MessageContext context) throws MessageException {
        // Both code lists become sets, so repeated codes are sent once, and an absent list becomes
        // an empty set through list.
        manager.updateLocationProperties(locPropTypeMarshaller.unmarshal(in(context), "locationPropertyTypeCode", String.class),
            new HashSet<String>(list(locPropTypeMarshaller.unmarshalCollection(in(context), "addLocationCodes", String.class))),
            new HashSet<String>(list(locPropTypeMarshaller.unmarshalCollection(in(context), "removeLocationCodes", String.class))));
    }

    // ---- statistic groups, agency map, library calendar

    public void getAllStatisticGroups(MessageContext context) throws MessageException {
        statisticGroupMarshaller.marshalCollection(out(context), "statisticGroups", list(manager.getAllStatisticGroups()), StatisticGroup.class);
    }

    public void uploadAllStatisticGroups(MessageContext context) throws MessageException {
        // The statistic groups to upload arrive under the key "codes".
        manager.uploadAllStatisticGroups(new HashSet<StatisticGroup>(
            list(statisticGroupMarshaller.unmarshalCollection(in(context), "codes", StatisticGroup.class))));
    }

    public void getStatisticGroupByCodeNum(MessageContext context) throws MessageException {
        // codeNum defaults to 0 when the request does not carry it.
        statisticGroupMarshaller.marshal(out(context), "statisticGroup",
            manager.getStatisticGroupByCodeNum(in(context).getInt("codeNum", 0)), StatisticGroup.class);
    }

    public void getAllAgencyMaps(MessageContext context) throws MessageException {
        agencyMapMarshaller.marshalCollection(out(context), "agencyMaps", list(manager.getAllAgencyMaps()), AgencyMap.class);
    }

    public void uploadAllAgencyMaps(MessageContext context) throws MessageException {
        manager.uploadAllAgencyMaps(new HashSet<AgencyMap>(list(agencyMapMarshaller.unmarshalCollection(in(context), "agencyMaps", AgencyMap.class))));
    }

    public void getAgencyMapByCodeNum(MessageContext context) throws MessageException {
        // codeNum defaults to 0; the map found, or null, is written under "agencyMap".
        agencyMapMarshaller.marshal(out(context), "agencyMap", manager.getAgencyMapByCodeNum(in(context).getInt("codeNum", 0)), AgencyMap.class);
    }

    public void getAllLibraryCalendars(MessageContext context) throws MessageException {
        // Library calendars go through branchMarshaller under "libcals", in both directions.
        branchMarshaller.marshalCollection(out(context), "libcals", list(manager.getAllLibraryCalendars()), LibraryCalendar.class);
    }

    public void uploadAllLibraryCalendars(MessageContext context) throws MessageException {
        // Unlike the other uploads, the calendars are passed as a list, so their order and any
        // repeats are kept.
        manager.uploadAllLibraryCalendars(list(branchMarshaller.unmarshalCollection(in(context), "libcals", LibraryCalendar.class)));
    }

    public void getUploadStatus(MessageContext context) {
        String status = manager.getUploadStatus();
        // A null status leaves "status" out of the response entirely.
        if (status != null) {
            out(context).setString("status", status);
        }
    }
}
