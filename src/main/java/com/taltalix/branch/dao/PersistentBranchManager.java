package com.taltalix.branch.dao;

import com.taltalix.branch.AgencyMap;
import com.taltalix.branch.AgencyMapStub;
import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchChange;
import com.taltalix.branch.BranchManager;
import com.taltalix.branch.BranchStub;
import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.branch.LocationChange;
import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupChange;
import com.taltalix.branch.LocationHierarchy;
import com.taltalix.branch.LocationHierarchyStub;
import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPriority;
import com.taltalix.branch.LocationPropertySummary;
import com.taltalix.branch.LocationPropertyType;
import com.taltalix.branch.LocationPropertyValue;
import com.taltalix.branch.StatisticGroup;
import com.taltalix.cluster.ClusterService;
import com.taltalix.gis.GeocodingInfo;
import com.taltalix.gis.dao.google.GoogleMapsDao;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.CachingLanguageDao;
import com.taltalix.translation.dao.LanguageDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the BranchManager interface that uses a database to persist data.
 */
public class PersistentBranchManager
		implements BranchManager {

	static final Logger logger = Logger.getLogger(PersistentBranchManager.class);

	private BranchDao m_branchDao;
	private BranchChangeDao m_branchChangeDao;
	private LocationDao m_locationDao;
	private LocationChangeDao m_locationChangeDao;
	private LanguageDao m_languageDao;

	private LocationGroupDao m_locationGroupDao;
	private LocationGroupChangeDao m_locationGroupChangeDao;
	private LocationPropertyTypeDao m_locationPropertyTypeDao;
	private StatisticGroupDao m_statisticGroupDao;
	private AgencyMapDao m_agencyMapDao;
	private GoogleMapsDao m_googleMapsDao;
	private LibraryCalendarDao m_libCalDao;
    /**
     * Cluster-wide map from location code to the parent location code of its location group,
     * filled by findLocationGroupParentCodeByLocationCode.
     */
    private final Map<String, String> m_hLocationGroupLocationCache = ClusterService.getHashMap(getClass());
    /**
     * Incoming locations whose code equals this value are skipped by the upload methods.
     */
    private String DELETED_CODE = "xxxxxxxxx";
	
	/**
	 * Constructor with arguments.
	 * @param branchDao The branch data access object implementation to use.
	 * @param locationDao The location data access object implementation to use.
	 */
	public PersistentBranchManager(BranchDao branchDao, LocationDao locationDao, LocationGroupDao locationGroupDao,
	                               StatisticGroupDao statisticGroupDao, AgencyMapDao agencyMapDao, GoogleMapsDao googleMapsDao,
	                               BranchChangeDao branchChangeDao, LocationChangeDao locationChangeDao,
	                               LocationGroupChangeDao locationGroupChangeDao, LocationPropertyTypeDao locationPropertyTypeDao,
	                               LibraryCalendarDao libCalDao) {
		m_branchDao = branchDao;
		m_locationDao = locationDao;
		m_locationGroupDao = locationGroupDao;
		m_statisticGroupDao = statisticGroupDao;
		m_agencyMapDao = agencyMapDao;
		m_googleMapsDao = googleMapsDao;
		m_branchChangeDao = branchChangeDao;
		m_locationChangeDao = locationChangeDao;
		m_locationGroupChangeDao = locationGroupChangeDao;
		m_locationPropertyTypeDao = locationPropertyTypeDao;
		m_libCalDao = libCalDao;
	}

	/**
	 * Initializes the dao for language support.
	 * @param dao the new LanguageDao to use.
	 */
	public void setLanguageDao (LanguageDao dao){
		// The language dao is not passed to the constructor, so it must be set before any method
		// that builds or copies branches, locations or groups.
		m_languageDao = dao;
	}

	@Override
	public int getBranchCount() {
		return m_branchDao.findCount();
	}

    @Override
    public Date getBranchLastModified() {
        // The latest change log entry is preferred. The table's own last-modified date is used
        // only when no change has been logged.
        Date lastModified = m_branchChangeDao.findLastChange();
        if (lastModified == null) {
            lastModified = m_branchDao.findLastModified();
        }
        return lastModified;
    }

	@Override
	public Branch findBranchByLocationCode(String code) {
	    Location loc = findLocationByCode(code);
	    if (loc == null) {
	        logger.error("could not find location for code = "+code);
	        return null;
	    }
	    Branch branch = loc.getBranch();
	    if (branch == null) {
	        logger.error("could not find branch for location.id = "+loc.getId());
	        return null;
	    }
	    int codeNum = branch.getCodeNum();
	    // The branch attached to the location is looked up again by code number, so the result
	    // comes from the branch dao. Each failed step logs an error and returns null.
	    branch = findBranchByCodeNum(branch.getCodeNum());
        if (branch == null) {
            logger.error("could not find branch for branch.codeNum = "+codeNum);
            return null;
        }
	    return branch;
	}
	
	@Override
    public Branch findBranchById(Long id) {
		// The id is used as a branch code number. A null id looks up code number 0.
		return m_branchDao.findByCodeNum(id != null ? id.intValue() : 0);
    }
	
    @Override
    public Branch findBranchByCodeNum(int codeNum) {
        return m_branchDao.findByCodeNum(codeNum);
    }

    /**
     * Creates a new branch with the given id.
     * Clients can set the other properties on the branch.
     * @param id unique identifier to be assigned
     * @return new branch object with the given id
     */
	@Override
	public Branch createBranch(Long id) {
		return new BranchImpl(id);
	}
    
    @Override
    public void persistBranch(Branch branch, String userName) {
        // Branches are matched by code number, not by id.
        BranchImpl branchImpl = (BranchImpl)m_branchDao.findByCodeNum(branch.getCodeNum());
        BranchImpl oldBranch = null;
        if (branchImpl != null) {
            // The old version is built from the stored record before update() changes it. The
            // change log compares it with the updated record. It stays null for a new branch.
            oldBranch = new BranchImpl(branchImpl, m_languageDao);
        }
    	if (branchImpl == null) {
    	    // create a BranchImpl version of this branch
    		branchImpl = new BranchImpl(branch, m_languageDao);
    	} else {
    	    // update the corresponding branchImpl properties to be the same as those in the given branch
			branchImpl.update(branch, m_languageDao);
    	}
		// persist the updated branchImpl to the database
		m_branchDao.persist(branchImpl);
		
		if (oldBranch == null) {
		    // if this is a new branch, find it to get the id for the new branch
		    // this is necessary for the change dao, because it references the records by id
	        branchImpl = (BranchImpl)m_branchDao.findByCodeNum(branchImpl.getCodeNum());  
		}
        // A null user name is passed by uploadAllBranches when the request names no user.
        m_branchChangeDao.logEntryChange(oldBranch, branchImpl, userName);
	}

    @Override
    public List<BranchChange> getBranchChangesOnBranch(Branch branch, int limit, int offset) {
        return m_branchChangeDao.findChangesOnEntry(branch, limit, offset);
    }

    @Override
    public List<BranchChange> getBranchChanges(int codeNum, int limit, int offset) {
        return m_branchChangeDao.findChangesOnEntryGivenCodeNum(codeNum, limit, offset);
    }

	@Override
	public void deleteBranch(Branch branch) {
        // The deletion is logged before the branch is removed.
        m_branchChangeDao.logEntryDeletion(branch);
        m_branchDao.delete(branch);
	}

	@Override
    public List<Branch> getAllBranches() {
		
		return m_branchDao.findAll();
    }
	
	@Override
    @Transactional(readOnly = false)
	public void uploadAllBranches(final Set<Branch> branches) {
		uploadAllBranches(branches, null);
	}

	public void uploadAllBranches(final Set<Branch> branches, String userName) {
		
		// get entire current list of branches
		List<Branch> existingBranches = getAllBranches();
		// Incoming branches are keyed by code number. For duplicates, the one iterated last wins.
		Map<Integer, Branch> hBranches = new HashMap<Integer, Branch>();
		for (Branch branch : branches) {
			hBranches.put(branch.getCodeNum(), branch);
		}
		
		// A single IOException turns off geocoding for the rest of this upload, in both loops. A
		// null result from getGeoCoordinates skips only the branch concerned.
		boolean doGeoCodeLookup = true;
		
		// loop through existing branches
		for (Branch branch : existingBranches) {
			Branch branchNew = hBranches.remove(branch.getCodeNum());
			if (branchNew == null) {
				// no new version of branch found with this code num, delete
				deleteBranch(branch);
				continue;
			}
			
			// Existing branches are geocoded only when the stored latitude or longitude is
			// missing. Otherwise the incoming branch is persisted with whatever coordinates it
			// carries.
			if (branch.getAddressLatitude() == null || branch.getAddressLongitude() == null) {
		        if (doGeoCodeLookup) {
    				// populate geo coordinates for new branch based on address
    		        GeocodingInfo gisInfo = null;
    		        try {
    		            gisInfo = getGeoCoordinates(branchNew);
    		        } catch (IOException e) {
                        logger.error(getIOExceptionMsg(branchNew), e);
    		            doGeoCodeLookup = false;
    		        }
    		        // The incoming branch must be a BranchStub here, because the setters are
    		        // reached through that cast.
    		        if (gisInfo != null) {
    		            ((BranchStub) branchNew).setAddressLatitude(gisInfo.getLatitude());
    		            ((BranchStub) branchNew).setAddressLongitude(gisInfo.getLongitude());
    		        }
		        }
			}
			// Every matched branch is persisted, which writes a change log entry with the user
			// name.
			persistBranch(branchNew, userName);
		}
		
		// loop through remaining branches that did not overlap
		for (Branch branch : hBranches.values()) {
	        // New branches are geocoded while lookups are still on. A non-null result replaces any
	        // coordinates they came with.
	        if (doGeoCodeLookup) {
                // populate geo coordinates for new branch based on address
                GeocodingInfo gisInfo = null;
                try {
                    gisInfo = getGeoCoordinates(branch);
                } catch (IOException e) {
                    logger.error(getIOExceptionMsg(branch), e);
                    doGeoCodeLookup = false;
                }
                if (gisInfo != null) {
                    branch.setAddressLatitude(gisInfo.getLatitude());
                    branch.setAddressLongitude(gisInfo.getLongitude());
                }
	        }
			persistBranch(branch, userName);
		}
	}
	
	private String getIOExceptionMsg(Branch branch) {
	    // A null branch gives "branch[]".
	    return "Failed to retrieve geo code for branch[" + (branch==null ? "" : branch.getCodeNum()) + "]. Skipping all remaining geo code lookups";
	}

	@Override
    public int getLocationCount() {
        return m_locationDao.findCount();
    }
    
    @Override
    public Date getLocationLastModified() {
        Date lastModified = m_locationChangeDao.findLastChange();
        if (lastModified == null) {
            lastModified = m_locationDao.findLastModified();
        }
        return lastModified;
    }
	
	@Override
	public Location findLocationById(Long id) {
		return m_locationDao.findById(id, false);
	}
    
    @Override
    public Location findLocationByCode(String code) {
        return m_locationDao.findByCode(code);
    }
    
    @Override
    public Location2 findLocation2ByCode(String code) {
        return m_locationDao.find2ByCode(code);
    }

    @Override
    public List<String> getPublicCodesLocations(String lang) {
        return m_locationDao.getPublicCodesLocations(lang);
    }

    @Override
    public Location createLocation(Long id, String code) {
        return new LocationImpl(id, code);
    }
    
    /**
     * Bulk-upload form of persistLocation. It takes the stored record already found by the caller
     * and the per-upload caching daos, and logs the change without a user name.
     */
    private void persistLocationCachingDao(Location location, LocationImpl locationImpl, LanguageDao langDao, BranchDao branchDao) {
        logger.info("Persist "+location.getCode());
        LocationImpl oldLocationImpl = null;
        if (locationImpl != null) {
            oldLocationImpl = new LocationImpl(locationImpl, langDao, branchDao);
        }
        if (locationImpl == null) { 
            // if we can't find a location with the code in the incoming object,
            // create an empty locationImpl
			locationImpl = new LocationImpl();
			//check to see if locationImpl with same id exists and if so, get a new id
			if (findLocationById(location.getId()) != null)	{
				//create a new id for locationImpl because it exists in the db
    	        long nextId = m_locationDao.getNextLocationId();
				// The incoming id is already used by a stored row, so the new record gets a fresh
				// id from the location dao before update() copies in the incoming data.
				locationImpl.setId(nextId);
			}
			// populate the new locationImpl with the incoming data
			locationImpl.update(location, langDao, branchDao);	
    	} else {
            // if we have a locationImpl with the same location code as the incoming location,
            // then copy over all the properties from the incoming location to the stored entry
			// to preserve the id, call locationImpl.update rather than creating a new record
			locationImpl.update(location, langDao, branchDao);
    	}
		// persist the updated locationImpl to the database
		m_locationDao.persist(locationImpl);
		
		if (oldLocationImpl == null) {
		    // if this is a new location, find it to get the id for the new location
		    // this is necessary for the change dao, because it references the records by id
	        locationImpl = m_locationDao.findByCode(location.getCode());
		}
        m_locationChangeDao.logEntryChange(oldLocationImpl, locationImpl);
    }

    @Override
	public void persistLocation(Location location, String userName) {
        // Locations are matched by code. A new location keeps the id it was created with.
        LocationImpl locationImpl = m_locationDao.findByCode(location.getCode());
        LocationImpl oldLocationImpl = null;
        if (locationImpl != null) {
            oldLocationImpl = new LocationImpl(locationImpl, m_languageDao, m_branchDao);
        }
    	if (locationImpl == null) { 
            // if we can't find a location with the code in the incoming object,
            // create a new LocationImpl from the details in the incoming object
			locationImpl = new LocationImpl(location, m_languageDao, m_branchDao);
    	} else {
            // if we have a locationImpl with the same location code as the incoming location,
            // then copy over all the properties from the incoming location to the stored entry
			locationImpl.update(location, m_languageDao, m_branchDao);
    	}
		// persist the updated locationImpl to the database
		m_locationDao.persist(locationImpl);
		
		if (oldLocationImpl == null) {
		    // if this is a new location, find it to get the id for the new location
		    // this is necessary for the change dao, because it references the records by id
	        locationImpl = m_locationDao.findByCode(location.getCode());
		}
        m_locationChangeDao.logEntryChange(oldLocationImpl, locationImpl, userName);
	}
    
    /**
     * Bulk-upload helper that changes only the parent location codes of an existing location. It
     * logs the change without a user name.
     */
    private void persistParentLocationCodeCachingDao(Location location, LocationImpl locationImpl, LanguageDao langDao, BranchDao branchDao) {
        LocationImpl oldLocationImpl = null;
        if (locationImpl != null) {
            oldLocationImpl = new LocationImpl(locationImpl, langDao, branchDao);
        }
        if (locationImpl == null) { 
            // this method only updates existing locations,
            // so do nothing if we have no location with the given code
            return;
    	} else {
            // update just the parent location codes
			locationImpl.updateParentLocationCodes(location);	
    	}
		// persist the updated locationImpl to the database
		m_locationDao.persist(locationImpl);
		
		if (oldLocationImpl == null) {
		    // if this is a new location, find it to get the id for the new location
		    // this is necessary for the change dao, because it references the records by id
	        locationImpl = m_locationDao.findByCode(location.getCode());
		}
        m_locationChangeDao.logEntryChange(oldLocationImpl, locationImpl);
    }

    @Override
    public List<LocationChange> getLocationChangesOnLocation(Location location, int limit, int offset) {
        return m_locationChangeDao.findChangesOnEntry(location, limit, offset);
    }

    @Override
    public List<LocationChange> getLocationChanges(String locationCode, int limit, int offset) {
        return m_locationChangeDao.findChangesOnEntryGivenCode(locationCode, limit, offset);
    }

	@Override
	public void deleteLocation(Location location) {
	    // A null location is ignored.
	    if (location==null) return;
	    // first, remove the location group references to this location
	    m_locationGroupDao.deleteForLocation(location);
	    // next, remove the location
        logger.debug("Deleting location: "+location.getCode());
        // Group references are removed first, and the deletion is logged while the location still
        // exists.
        m_locationChangeDao.logEntryDeletion(location);
        m_locationDao.delete(location);
	}

	@Override
    public List<Location> getAllLocations() {
		
		return m_locationDao.findAll();
    }

	@Override
    public Collection<Location2> getAllLocations2() {
        return m_locationDao.getAllLocations2();
    }

    @Override
    public Collection<Location> getPublicLocations() {
        return m_locationDao.getPublicLocations();
    }

    /**
     * Once the next location id exceeds 100000, every location is deleted, with change log entries
     * and group references removed, and the deletions are flushed. The upload that follows then
     * finds no existing locations and adds every incoming one as new.
     */
    private void cleanLocations() {
        long nMaxId = m_locationDao.getNextLocationId();
        if (nMaxId > 100000) {
            logger.info("Cleaning up locations");
            List<Location> existingLocations = getAllLocations();
            for (Location location : existingLocations) {
                deleteLocation(location);
            }
            m_locationDao.flush();
        }
    }

	@Override
    public void uploadAllLocations(Set<Location> locations) {
	    cleanLocations();
	    
		// get entire current list of locations
		List<Location> existingLocations = getAllLocations();
		Map<String, Location> hLocations = new HashMap<String, Location>();
		// The caching wrappers are created per upload, so repeated language and branch lookups
		// while building many locations hit the cache, and nothing cached outlives this call.
		LanguageDao langDao = new CachingLanguageDao(m_languageDao);
		BranchDao branchDao = new CachingBranchDao(m_branchDao);
		for (Location location : locations) {
		    // The DELETED_CODE check is done on the untrimmed code, before the code is trimmed to
		    // form the key.
		    if (location.getCode().equals(DELETED_CODE)) continue;
		    logger.debug("Uploaded location = "+location.getCode()+", branch = "+location.getBranchCodeNum());
			// Both incoming and stored codes are trimmed before matching, so "ab " and "ab" are
			// the same location. For duplicates after trimming, the entry iterated last wins.
			hLocations.put(location.getCode().trim(), location);
		}
		
		// loop through existing locations
		for (Location location : existingLocations) {
			Location locationNew = hLocations.remove(location.getCode().trim());
			if (locationNew == null) {
		        // no new version of location found with this code, delete
			    logger.debug("location " + location.getCode() + " not found");
	            // The location is still deleted; the warning only records that it was a parent
	            // location.
	            if (m_locationGroupDao.isParentLocation((LocationImpl)location)) {
	                logger.warn("Location "+location.getCode()+" is no longer in the locations table, but was a parent location in portloca");
	            }
				deleteLocation(location);
			} else {
				// update existing location properties with new values
				persistLocationCachingDao(locationNew, (LocationImpl)location, langDao, branchDao);
			}
		}
		// Deletions and updates are flushed before new locations are added. This lets the id
		// collision check in persistLocationCachingDao and its lookup by code see the database
		// after this pass.
		m_locationDao.flush();
		
		// loop through remaining locations that did not overlap
		for (Location location : hLocations.values()) {
		    logger.debug("add new location "+location.getCode()+" branch = "+location.getBranchCodeNum());
			// These codes had no stored location, so each is created. A clash on the incoming id
			// is resolved inside persistLocationCachingDao.
			persistLocationCachingDao(location, null, langDao, branchDao);
		}
        logger.debug("done uploading locations");
    }

	/**
	 * Only locations that are both stored and uploaded are touched. Uploaded codes with no stored
	 * location are ignored, and stored locations absent from the upload are left unchanged, never
	 * deleted.
	 */
	@Override
    public void uploadAllParentLocationCodes(Set<Location> locations) {
        // get entire current list of locations
        List<Location> existingLocations = getAllLocations();
        Map<String, Location> newLocations = new HashMap<String, Location>();
        LanguageDao langDao = new CachingLanguageDao(m_languageDao);
        BranchDao branchDao = new CachingBranchDao(m_branchDao);
        for (Location location : locations) {
            if (location.getCode().equals(DELETED_CODE)) continue;
            newLocations.put(location.getCode().trim(), location);
        }
        
        // release Location objects, so memory can be reclaimed
        locations = null;
        
        // loop through existing locations
        for (Location existingLocation : existingLocations) {
            Location locationNew = newLocations.remove(existingLocation.getCode().trim());
            if (locationNew != null) {
                // existing code is present in new list of locations
                
                // update existing location with new parent location code
                persistParentLocationCodeCachingDao(locationNew, (LocationImpl)existingLocation, langDao, branchDao);
            }
        }
        // Pending parent code updates are written to the database before the method returns.
        m_locationDao.flush();
    }

	@Override
    public LocationGroup getLocationGroupById(Long id) {
        return m_locationGroupDao.findById(id, false);
    }
	
	@Override
    public LocationGroup findLocationGroupByPortNumber(int portNumber) {
        return m_locationGroupDao.findByPortNumber(portNumber);
    }

	@Override
    public List<LocationGroup> getAllLocationGroups() {
		
		return m_locationGroupDao.findAll();
    }

	@Override
    public void uploadAllLocationGroups(Set<LocationGroup> locationGroups) {
        // clear location group location code cache
        m_hLocationGroupLocationCache.clear();
        
		// get entire current list of location groups
		List<LocationGroup> existingLocationGroups = getAllLocationGroups();
		// The parent code cache was cleared first, so findLocationGroupParentCodeByLocationCode
		// rebuilds entries from the uploaded groups. Groups are matched by port number; for a
		// duplicated port number, the last iterated wins.
		Map<Integer, LocationGroup> hLocationGroups = new HashMap<Integer, LocationGroup>();
		for (LocationGroup locationGroup : locationGroups) {
			hLocationGroups.put(locationGroup.getPortNumber(), locationGroup);
		}
		
		// loop through existing location groups
		for (LocationGroup locationGroup : existingLocationGroups) {
			LocationGroup locationGroupNew = hLocationGroups.remove(locationGroup.getPortNumber());
			// Groups dropped here do not get a change log entry, unlike deleteLocationGroup.
			if (locationGroupNew == null) {
		        // no new version of locationGroup found with this port num, delete
				m_locationGroupDao.delete(locationGroup);
			} else {
                // update existing locationGroup properties with new values
                ((LocationGroupImpl)locationGroup).update(locationGroupNew, m_languageDao, m_locationDao, m_locationGroupDao);
                m_locationGroupDao.persist(locationGroup);
			}
		}
		
		// loop through remaining locationGroups
		for (LocationGroup locationGroup : hLocationGroups.values()) {
		    LocationGroupImpl locationGroupImpl = new LocationGroupImpl();
		    locationGroupImpl.update(locationGroup, m_languageDao, m_locationDao, m_locationGroupDao);
			m_locationGroupDao.persist(locationGroupImpl);
		}
    }

	@Override
    public LocationGroup findLocationGroupByLocationCode(String location) {
        LocationImpl locationImpl = m_locationDao.findByCode(location);
        if (locationImpl == null) {
            System.out.println("no location with code " + location);
            return null;
        }
        return m_locationGroupDao.findByLocation(locationImpl);
    }

    /**
     * Returns the parent location code of the location group containing the given
     * location code, or the location code itself if it is not in any location group.
     * Results are kept in an in-memory cache, which is cleared when location groups
     * are uploaded or changed.
     */
	@Override
    public String findLocationGroupParentCodeByLocationCode(String locationCode) {
        // use location group location code cache
        String parentCode = m_hLocationGroupLocationCache.get(locationCode);
        // A location in no group caches its own code as its parent, so later calls skip the
        // database either way. Entries stay until a location group upload or change clears the map.
        if (parentCode == null) {
            LocationGroup locationGroup = findLocationGroupByLocationCode(locationCode);
            if (locationGroup != null) {
                parentCode = locationGroup.getParentLocationCode();
            } else {
                // if location is not in a location group, return the original locationCode
                parentCode = locationCode;
            }
            m_hLocationGroupLocationCache.put(locationCode, parentCode);
        }
        return parentCode;
    }

	@Override
	public void persistLocationGroup(LocationGroup locationGroup, String userName) {
        // Groups are matched by port number. The old copy is taken before update() so the change
        // log can compare states.
        LocationGroupImpl locationGroupImpl = m_locationGroupDao.findByPortNumber(locationGroup.getPortNumber());
        LocationGroupImpl oldLocationGroupImpl = null;
        if (locationGroupImpl != null) {
            oldLocationGroupImpl = new LocationGroupImpl(locationGroupImpl, m_languageDao, m_locationDao, m_locationGroupDao);
        }
    	if (locationGroupImpl == null) { 
    		locationGroupImpl = new LocationGroupImpl(locationGroup, m_languageDao, m_locationDao, m_locationGroupDao);
    	} else {
			locationGroupImpl.update(locationGroup, m_languageDao, m_locationDao, m_locationGroupDao);
    	}
		m_locationGroupDao.persist(locationGroupImpl);
		m_hLocationGroupLocationCache.clear();
		
		if (oldLocationGroupImpl == null) {
		    // if this is a new locationGroup, find it to get the id for the new entry
		    // this is necessary for the change dao, because it references the records by id
	        locationGroupImpl = m_locationGroupDao.findByPortNumber(locationGroup.getPortNumber());
		}
        m_locationGroupChangeDao.logEntryChange(oldLocationGroupImpl, locationGroupImpl, userName);
	}
	
	@Override
    public void deleteLocationGroup(LocationGroup locationGroup) {
	    if (locationGroup==null) return;
        logger.debug("Deleting location group: "+locationGroup.getPortNumber());
        // The deletion is logged before the group is removed.
        m_locationGroupChangeDao.logEntryDeletion(locationGroup);
        m_locationGroupDao.delete(locationGroup);
        m_hLocationGroupLocationCache.clear();
    }

    @Override
    public List<LocationGroupChange> getLocationGroupChanges(int portNumber, int limit, int offset) {
        return m_locationGroupChangeDao.findChangesOnEntryGivenPortNumber(portNumber, limit, offset);
    }

    @Override
    public List<LocationPropertyType> getAllLocationPropertyTypes() {
        List<? extends LocationPropertyType> locPropTypes = m_locationPropertyTypeDao.getAllLocationPropertyTypes();
        return (List<LocationPropertyType>)locPropTypes;
    }

    @SuppressWarnings("rawtypes")
	@Override
	public boolean updateLocationProperty(String code, String description, Boolean enabled) {
		return m_locationPropertyTypeDao.updateLocationProperty(code, description, enabled);
	}
    
    @Override
    public List<StatisticGroup> getAllStatisticGroups() {
        return m_statisticGroupDao.findAll();
    }
    
    @Override
    public StatisticGroup getStatisticGroupByCodeNum(int codeNum) {
        return m_statisticGroupDao.findByCodeNum(codeNum);
    }
    
    @Override
    public void uploadAllStatisticGroups(Set<StatisticGroup> statisticGroups) {
        // get entire current list of statistic groups
        List<StatisticGroup> existingStatisticGroups = getAllStatisticGroups();
        // Statistic groups are matched by code number. Ones missing from the upload are deleted
        // without a change log entry.
        Map<Integer, StatisticGroup> hStatisticGroups = new HashMap<Integer, StatisticGroup>();
        for (StatisticGroup statisticGroup : statisticGroups) {
            hStatisticGroups.put(statisticGroup.getCodeNum(), statisticGroup);
        }
        
        // loop through existing statistic groups
        for (StatisticGroup statisticGroup : existingStatisticGroups) {
            StatisticGroup statisticGroupNew = hStatisticGroups.remove(statisticGroup.getCodeNum());
            if (statisticGroupNew == null) {
                // no new version of statisticGroup found with this code num, delete
                m_statisticGroupDao.delete(statisticGroup);
            } else {
                // update existing statisticGroup properties with new values
                ((StatisticGroupImpl)statisticGroup).update(statisticGroupNew, m_languageDao, m_locationDao);
                m_statisticGroupDao.persist(statisticGroup);
            }
        }
        
        // loop through remaining statistic groups
        for (StatisticGroup statisticGroup : hStatisticGroups.values()) {
            StatisticGroupImpl statisticGroupImpl = new StatisticGroupImpl();
            statisticGroupImpl.update(statisticGroup, m_languageDao, m_locationDao);
            m_statisticGroupDao.persist(statisticGroupImpl);
        }
    }

    @Override
    public AgencyMap getAgencyMapByCodeNum(final int agencyCodeNum) {
        List<AgencyMapImpl> listAgencyMapImpl = m_agencyMapDao.findByCodeNum(agencyCodeNum);
        // Returns null, not an empty map, when the agency has no rows.
        if (listAgencyMapImpl == null || listAgencyMapImpl.size() == 0) {
            return null;
        }
        Collection<Integer> locationGroupPortNumbers = new ArrayList<Integer>(listAgencyMapImpl.size());
        for (AgencyMapImpl agencyMapImpl : listAgencyMapImpl) {
            locationGroupPortNumbers.add(agencyMapImpl.getLocationGroupPortNumber());
        }
        return new AgencyMapStub(agencyCodeNum, locationGroupPortNumbers);
    }

    @Override
    public List<AgencyMap> getAllAgencyMaps() {
        List<AgencyMapImpl> listAgencyMapImpl = m_agencyMapDao.findAll();
        // Returns null, not an empty list, when nothing is stored.
        if (listAgencyMapImpl == null || listAgencyMapImpl.size() == 0) {
            return null;
        }
        
        // aggregate all port num to one agency
        HashMap <Integer, Collection<Integer>> hmAgencyMaps = new HashMap<Integer, Collection<Integer>>(10);
        // Stored rows hold one (agency, port) pair each and are grouped per agency. For example,
        // rows (3,10), (3,11), (5,10) give agency 3 with ports [10,11] and agency 5 with port
        // [10].
        int agencyCodeNum = 0;
        Collection<Integer> locationGroupPortNumbers = null;
        for (AgencyMapImpl agencyMapImpl : listAgencyMapImpl) {
            agencyCodeNum = agencyMapImpl.getAgencyCodeNum();
            if (!hmAgencyMaps.containsKey(agencyCodeNum)) {
                locationGroupPortNumbers = new ArrayList<Integer>(5);
                hmAgencyMaps.put(agencyCodeNum, locationGroupPortNumbers);
            }
            else {
                locationGroupPortNumbers = hmAgencyMaps.get(agencyCodeNum);
            }
            locationGroupPortNumbers.add(agencyMapImpl.getLocationGroupPortNumber());
        }
        
        List<AgencyMap> agencyMaps = new ArrayList<AgencyMap>(hmAgencyMaps.size());
        // The order of the result follows HashMap iteration and is unspecified.
        for (Integer agencyCodeNumKey : hmAgencyMaps.keySet()) {
            agencyMaps.add(new AgencyMapStub(agencyCodeNumKey, hmAgencyMaps.get(agencyCodeNumKey)));
        }
        return agencyMaps;
    }
    
    @Override
    public void uploadAllAgencyMaps(Set<AgencyMap> agencyMaps) {
        // get entire current list of agency maps
        List<AgencyMapImpl> existingAgencyMaps = m_agencyMapDao.findAll();
        // If nothing is stored yet, every (agency, port) pair is inserted as its own row.
        // Otherwise the upload is synchronized pair by pair: stored rows missing from the upload
        // are deleted, and uploaded pairs not yet stored are inserted. For example, stored rows
        // (3,10) and (3,11) with an upload of agency 3 ports [11,12] delete (3,10), keep (3,11)
        // and insert (3,12).
        if (existingAgencyMaps == null || existingAgencyMaps.size() == 0) {
            // only add new ones
            // put new ones into db
            Collection<Integer> locationGroupPortNumbers = null;
            for (AgencyMap agencyMap : agencyMaps) {
                locationGroupPortNumbers = agencyMap.getLocationGroupPortNumbers();
                if (locationGroupPortNumbers == null || locationGroupPortNumbers.size() == 0) {
                    continue;
                }
                for (Integer portNumber : locationGroupPortNumbers) {
                    m_agencyMapDao.persist(new AgencyMapImpl(agencyMap.getAgencyCodeNum(), portNumber));
                }
            }
            return;
        }
        
        int agencyCodeNum = 0, portNumber = -1;
        boolean bExists = false;
        Collection<Integer> locationGroupPortNumbers = null;
        for (AgencyMapImpl agencyMapImpl : existingAgencyMaps) {
            agencyCodeNum = agencyMapImpl.getAgencyCodeNum();
            portNumber = agencyMapImpl.getLocationGroupPortNumber();
            bExists = false;
            
            for (AgencyMap agencyMap : agencyMaps) {
                // Only the first uploaded map with this agency code is checked. A second map with
                // the same agency code does not keep the stored row.
                if (agencyMap.getAgencyCodeNum() != agencyCodeNum) {
                    continue;
                }
                locationGroupPortNumbers = agencyMap.getLocationGroupPortNumbers();
                // Collection.remove(Object) is called with the autoboxed port number, so this
                // removes the port by value, not by index. It also changes the caller's AgencyMap
                // collection: a port that matches a stored row is taken out so that the insert
                // loop below does not add it a second time. The collections passed in must
                // therefore be mutable.
                bExists = locationGroupPortNumbers != null && locationGroupPortNumbers.remove(portNumber);
                break;
            }
            if (!bExists) {
                // the agency_port_map in db is not in the uploaded file, delete it
                m_agencyMapDao.delete(agencyMapImpl);
            }
        }
        // At this point each uploaded collection holds only the ports that had no stored row,
        // because matched ports were removed above.
        for (AgencyMap agencyMap : agencyMaps) {
            agencyCodeNum = agencyMap.getAgencyCodeNum();
            locationGroupPortNumbers = agencyMap.getLocationGroupPortNumbers();
            if (locationGroupPortNumbers == null || locationGroupPortNumbers.size() <= 0) {
                continue;
            }
            // put new ones into db
            for (Integer newPortNumber : locationGroupPortNumbers) {
                m_agencyMapDao.persist(new AgencyMapImpl(agencyCodeNum, newPortNumber));
            }
        }
    }

    @Override
    public Set<LocationHierarchy> getAllLocationHierarchies() {
        List<Location> locations = getAllLocations();
        Set <LocationHierarchy> locationHierachies = new HashSet<LocationHierarchy>();
        
        for (Location location : locations) {
            LocationGroup locationGroup = findLocationGroupByLocationCode(location.getCode());
            int branchCodeNum = location.getBranchCodeNum();
            String parentLocationCode = location.getCode().trim();
            
            // A location in no group has group number 0, agency -1 and its own trimmed code as
            // parent.
            int locationGroupNumber = 0;
            int nAgencyNum = -1;
            Integer physFormat = location.getPhysicalFormatId();
            Integer targetAudience = location.getTargetAudienceId();
            Integer libCollection = location.getCollectionId();
            if (locationGroup!=null) {
                parentLocationCode = locationGroup.getParentLocationCode();
                locationGroupNumber = locationGroup.getPortNumber();
                // get the agency_number for each location_hierarchy
                List<AgencyMapImpl> agencyMaps = m_agencyMapDao.findByPortNum(locationGroupNumber);
                if (agencyMaps.size() > 0) {
                    // use the first agency mapped to this location group
                    nAgencyNum = agencyMaps.get(0).getAgencyCodeNum();
                }
            }
            // Null format, audience and collection ids are passed as -1.
            LocationHierarchyStub locationHierachy = new LocationHierarchyStub(location.getCode().trim(), 
                    location.getNames(), branchCodeNum, parentLocationCode.trim(), locationGroupNumber, nAgencyNum,
                    physFormat==null ? -1 : physFormat,
                    targetAudience==null ? -1 : targetAudience,
                    libCollection==null ? -1 : libCollection);
            locationHierachies.add(locationHierachy);
        }
        return locationHierachies;
    }

    private GeocodingInfo getGeoCoordinates(Branch branch) throws IOException {
        String sAddress = branch.getAddress();
        if (sAddress == null || sAddress.trim().length() == 0) {
            logger.debug("no address found for branch: " + branch.getId());
            return null;
        }
        // The address is a '$'-separated string. String.split drops trailing empty parts, so
        // "a$b$" gives 2 parts and is rejected below.
        String[] addressArray = sAddress.split("\\$");
        // if the address has too few parts then return null
        if (addressArray.length < 3) {
            logger.error("invalid address: too few tokens: " + sAddress);
            return null;
        }

        // Part 0 is not used. Parts 1 and 2 are joined with a space: "x$12 Main St$Springfield" is
        // sent as "12 Main St Springfield".
        String sAddress1 = addressArray[1];
        String sAddress2 = addressArray[2];

        StringBuffer sAddressBuf = new StringBuffer();
        sAddressBuf.append(sAddress1);
        sAddressBuf.append(" "); // insert a space between street and city
        sAddressBuf.append(sAddress2);

        // get the geocoding off of our address
        GeocodingInfo geoCodingInfo = m_googleMapsDao.getGeocodingInfo(sAddressBuf.toString());
        // Returning null skips only this branch. An IOException from the dao stops all remaining
        // lookups in uploadAllBranches.
        if (geoCodingInfo == null) {
            logger.error("no geocode for: " + sAddressBuf);
            return null;
        }
        return geoCodingInfo;
    }

    @SuppressWarnings("deprecation")
	@Override
    public List<BranchChange> getBranchChangesAfterTime(Date timestamp) {
        return m_branchChangeDao.findChangesAfterTime(timestamp);
    }

    @SuppressWarnings("deprecation")
	@Override
    public List<LocationChange> getLocationChangesAfterTime(Date timestamp) {
        return m_locationChangeDao.findChangesAfterTime(timestamp);
    }

    @Override
    public void updateLocationNames(String locationCode, Map<String, String> m, String userName) {
        LocationImpl locImpl = m_locationDao.findByCode(locationCode);
        // The old copy is taken before the setter runs so the change log can compare states. The
        // same order holds in the update methods below.
        LocationImpl oldLocImpl = new LocationImpl(locImpl, m_languageDao, m_branchDao);
        locImpl.setNames(m_languageDao, m);
        m_locationDao.persist(locImpl);
        m_locationChangeDao.logEntryChange(oldLocImpl, locImpl, userName);
    }
    
    @Override
    public void updateLocationTypes(String locationCode, boolean courseReserves, boolean ill, boolean innreach, String userName) {
        LocationImpl locImpl = m_locationDao.findByCode(locationCode);
        LocationImpl oldLocImpl = new LocationImpl(locImpl, m_languageDao, m_branchDao);
        locImpl.setCourseReservesType(courseReserves);
        locImpl.setILLType(ill);
        locImpl.setInnReachType(innreach);
        m_locationDao.persist(locImpl);
        m_locationChangeDao.logEntryChange(oldLocImpl, locImpl, userName);
    }
    
    @Override
    public void updateBranchNames(int codeNum, Map<String, String> m, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setNames(m_languageDao, m);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }
    
    @Override
    public void updateBranchCodeNum(String locationCode, int branchCodeNum, String userName) {
        LocationImpl locImpl = m_locationDao.findByCode(locationCode);
        Branch branch = findBranchByCodeNum(branchCodeNum);
        if (locImpl==null) {
            logger.error("no location for code: "+locationCode);
            return;
        }
        LocationImpl oldLocImpl = new LocationImpl(locImpl, m_languageDao, m_branchDao);
        if (branch==null) {
            logger.error("no branch for codeNum: "+branchCodeNum);
            return;
        }
        locImpl.setBranch(branch);
        m_locationDao.persist(locImpl);
        m_locationChangeDao.logEntryChange(oldLocImpl, locImpl, userName);
    }
    
    @Override
    public void updateBranchAddress(int codeNum, String address, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setAddress(address);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }
    
    @Override
    public void updateBranchEmailSource(int codeNum, String emailSource, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setEmailSource(emailSource);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }

    @Override
    public void updateBranchEmailReplyTo(int codeNum, String emailReplyTo, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setEmailReplyTo(emailReplyTo);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }
    
    @Override
    public void updateBranchLongitude(int codeNum, String longitude, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setAddressLongitude(longitude);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }

    @Override
    public void updateBranchLatitude(int codeNum, String latitude, String userName) {
        BranchImpl bImpl = (BranchImpl)m_branchDao.findByCodeNum(codeNum);
        BranchImpl oldBranchImpl = new BranchImpl(bImpl, m_languageDao);
        bImpl.setAddressLatitude(latitude);
        m_branchDao.persist(bImpl);
        m_branchChangeDao.logEntryChange(oldBranchImpl, bImpl, userName);
    }

    @Override
    public Collection<Location2> getLocationsForBranch(int codeNum) {
        return m_branchDao.getLocationsForBranch(codeNum);
    }

    @Override
    public void updateLocationGroupNames(int portNum, Map<String, String> m, String userName) {
        LocationGroupImpl locGroupImpl = m_locationGroupDao.findByPortNumber(portNum);
        LocationGroupImpl oldLocGroupImpl = new LocationGroupImpl(locGroupImpl, m_languageDao, m_locationDao, m_locationGroupDao);
        locGroupImpl.setNames(m_languageDao, m);
        
        m_locationGroupDao.persist(locGroupImpl);
        m_locationGroupChangeDao.logEntryChange(oldLocGroupImpl, locGroupImpl, userName);
    }

    @Override
    public void updateLocationGroupLocationCodes(int portNum, Collection<String> locCodes, String userName) {
        LocationGroupImpl locGroupImpl = m_locationGroupDao.findByPortNumber(portNum);
        LocationGroupImpl oldLocGroupImpl = new LocationGroupImpl(locGroupImpl, m_languageDao, m_locationDao, m_locationGroupDao);
        locGroupImpl.setLocationCodes(locCodes, m_locationDao, m_locationGroupDao);
        m_locationGroupDao.persist(locGroupImpl);
        m_hLocationGroupLocationCache.clear();
        m_locationGroupChangeDao.logEntryChange(oldLocGroupImpl, locGroupImpl, userName);
    }

    @Override
    public void updateLocationGroupParentLocationCode(int portNum, String parentCode, String userName) {
        LocationGroupImpl locGroupImpl = m_locationGroupDao.findByPortNumber(portNum);
        LocationGroupImpl oldLocGroupImpl = new LocationGroupImpl(locGroupImpl, m_languageDao, m_locationDao, m_locationGroupDao);
        locGroupImpl.setParentLocationCode(parentCode, m_locationDao);
        m_locationGroupDao.persist(locGroupImpl);
        m_hLocationGroupLocationCache.clear();
        m_locationGroupChangeDao.logEntryChange(oldLocGroupImpl, locGroupImpl, userName);
    }

    @Override
    public void updateLocationGroupIsValid(int portNum, boolean isValid, String userName) {
        LocationGroupImpl locGroupImpl = m_locationGroupDao.findByPortNumber(portNum);
        LocationGroupImpl oldLocGroupImpl = new LocationGroupImpl(locGroupImpl, m_languageDao, m_locationDao, m_locationGroupDao);
        locGroupImpl.setValid(isValid);
        
        m_locationGroupDao.persist(locGroupImpl);
        m_locationGroupChangeDao.logEntryChange(oldLocGroupImpl, locGroupImpl, userName);
    }
    
    @Override
    public List<LibraryCalendar> getAllLibraryCalendars() {
        return m_libCalDao.findAll();
    }

    /**
     * The whole table is deleted and then refilled, so an empty set leaves no calendars.
     */
    @Override
    public void uploadAllLibraryCalendars(Collection<? extends LibraryCalendar> libCals) {
        // delete all
        m_libCalDao.deleteTable();
        
        // insert all
        for(LibraryCalendar libCal : libCals) {
            LibraryCalendarImpl libCalImpl = new LibraryCalendarImpl();
            libCalImpl.update(libCal);
            m_libCalDao.persist(libCalImpl);
        }
    }

	@Override
	public List<LocationPropertySummary> getLocationProperties(String langCode){

		// Location names are resolved with this language.
		IIILanguage lang = m_languageDao.findByCode(langCode);
		List<LocationPropertyTypeImpl> locationPropertyTypes = m_locationPropertyTypeDao.getAllLocationPropertyTypes();

		List<LocationPropertySummary> locationPropertySummaries = 
			new ArrayList<LocationPropertySummary>();

		for (LocationPropertyType locationPropertyType: locationPropertyTypes){

			List<LocationInfo> locations = 
				new ArrayList<LocationInfo>();

			for (LocationPropertyValue locationPropertyValue: locationPropertyType.getValues()){

				locations.add(
					new LocationInfoImpl(
						locationPropertyValue.getLocation().getCode(),
						locationPropertyValue.getLocation().getName(lang)
					)
				);
			}
	
			// The type's name is looked up under langCode and is null when no name exists for that
			// language.
			locationPropertySummaries.add(new LocationPropertySummaryImpl(
				locationPropertyType.getCode(),
				locationPropertyType.getNames().get(langCode),
				locations
  			));
		}

		return locationPropertySummaries;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<LocationInfo> getAssignedLocationProperties(String locationPropertyTypeCode, String langCode){
		return m_locationPropertyTypeDao.getAssignedLocationProperties(locationPropertyTypeCode, langCode);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<LocationInfo> getUnassignedLocationProperties(String locationPropertyTypeCode, String langCode){
		return m_locationPropertyTypeDao.getUnassignedLocationProperties(locationPropertyTypeCode, langCode);
	}

	@Override
	public void updateLocationProperties(
		String locationPropertyTypeCode, 
		Set<String> addLocationCodes, 
		Set<String> removeLocationCodes){

		LocationPropertyType locationPropertyType = 
			m_locationPropertyTypeDao.findLocationPropertyTypeByCode(locationPropertyTypeCode);

		// Additions happen before removals, so a code in both sets ends this call removed.
		addLocationPropertyValue(locationPropertyType, addLocationCodes);
		removeLocationPropertyValue(locationPropertyType, removeLocationCodes);
	}

	private void addLocationPropertyValue(LocationPropertyType locationPropertyType, Set<String> locationCodes){

		for (String locationCode: locationCodes){

			// Each code adds a value to the type's collection held in memory.
			locationPropertyType.getValues().add(
				new LocationPropertyValueImpl(
					locationPropertyType,
					m_locationDao.findByCode(locationCode)
				)
			);
		}
	}

	private void removeLocationPropertyValue(LocationPropertyType locationPropertyType, Set<String> locationCodes){

		Set<LocationPropertyValue> locationPropertyalues = locationPropertyType.getValues();

		for (String locationCode: locationCodes){

			for (LocationPropertyValue locationPropertyValue: locationPropertyalues){

				if (locationPropertyValue.getLocation().getCode().equals(locationCode)){
					locationPropertyalues.remove(locationPropertyValue);
					// The loop must exit right after remove(). Continuing to iterate a standard
					// Set after removing from it throws ConcurrentModificationException. Only the
					// first value with the matching code is removed.
					break;
				}
			}	
		}
	}
    
	private void updateLocRequestable(LocationImpl locationImpl, Boolean isRequestable) {

		logger.info("Update requestable for location " + locationImpl.getCode());
		locationImpl.setRequestable(isRequestable);
		m_locationDao.persist(locationImpl);
	}

	private void updateLocGroupPriority(LocationGroupImpl locationGroupImpl, Integer priority) {

		logger.info("Update priority for location group " + locationGroupImpl.getPortNumber());
		locationGroupImpl.setPriority(priority);
		m_locationGroupDao.persist(locationGroupImpl);
	}

	@Override
	public void uploadAllLocationPriorities(Set<LocationPriority> locationPriorities) {
	
		String requestableChangedDescr = "Location requestable status changed to ";
		String priorityChangedDescr = "Location Group priority changed from ";

		// A null set changes nothing. An empty set treats every location as unlisted.
		if (locationPriorities == null)
			return;

		List<Location> existingLocations = getAllLocations();
		// Keys are the codes exactly as given, not trimmed, so they must match stored codes
		// character for character. For a duplicated code, the entry iterated last wins. Each
		// listed priority must be non-null, because it is unboxed for the comparisons below.
		Map<String, Integer> hLocationPriroities = new HashMap<String, Integer>();
		
		for (LocationPriority lp : locationPriorities)
			hLocationPriroities.put(lp.getLocationCode(), lp.getPriority());

		for (Location location : existingLocations) {

			// Several locations can share one group. The group then keeps the priority set for the
			// last of them in getAllLocations order.
			LocationGroupImpl locationGroupImpl = m_locationGroupDao.findPortLoc((LocationImpl)location);

			// Rules per location. A listed priority of 0 makes the location not requestable and
			// nulls its group's priority. A non-zero priority makes it requestable and copies the
			// priority to its group if the group is valid; an invalid group has its priority
			// nulled. An unlisted location is made requestable and its group's priority nulled. A
			// change is logged only when a value actually changes.
			if (hLocationPriroities.containsKey(location.getCode())) {

				//uncatalogued or incompletely catalogued, discard
				if(hLocationPriroities.get(location.getCode()) == 0) {

					// if location is requestable == null or	true - make it false
					if (location.isRequestable() == null || location.isRequestable()) {

						updateLocRequestable((LocationImpl)location, false);
						m_locationChangeDao.logEntryChange(location.getCode(), requestableChangedDescr + "false");
					}
					// if location group priority !=  null then null it out
					if ( locationGroupImpl != null && locationGroupImpl.getPriority() != null) {

						// The old priority is read into the description before
						// updateLocGroupPriority replaces it.
						String descr = priorityChangedDescr + locationGroupImpl.getPriority().intValue() + " to null";
						updateLocGroupPriority(locationGroupImpl, null);

						m_locationGroupChangeDao.logEntryChange(
							(new Integer(locationGroupImpl.getPortNumber())).toString(), descr);
					}
				//There is a priority for the current location
				} else {

					// if location is requestable == null or false - make it true.
					if (location.isRequestable() == null || !location.isRequestable()) {

						updateLocRequestable((LocationImpl)location, true);
						m_locationChangeDao.logEntryChange(location.getCode(), requestableChangedDescr + "true");
					}

					// if there is no location group, don't do anything					
					if (locationGroupImpl != null) {

					   // Only a valid group takes the location's priority.
					   if (locationGroupImpl.isValid()) {

							//if priority != priority of current location change it
							if (locationGroupImpl.getPriority() == null || 
							    locationGroupImpl.getPriority().intValue() != hLocationPriroities.get(location.getCode())) {

								String descr = "";
								// it was null
								if (locationGroupImpl.getPriority() == null) {

									descr = priorityChangedDescr + " null to " + hLocationPriroities.get(location.getCode());
								} else {
									descr = priorityChangedDescr + locationGroupImpl.getPriority().intValue() + 
									" to " +hLocationPriroities.get(location.getCode());
								}
								updateLocGroupPriority(locationGroupImpl, hLocationPriroities.get(location.getCode()));
								m_locationGroupChangeDao.logEntryChange((new Integer(locationGroupImpl.getPortNumber())).toString(), descr);
							}
						} else { 
							// invalid location group - null out its priority
							if (locationGroupImpl.getPriority() != null) {

								String descr = priorityChangedDescr + locationGroupImpl.getPriority().intValue() + " to null";
								updateLocGroupPriority(locationGroupImpl, null);
								m_locationGroupChangeDao.logEntryChange((new Integer(locationGroupImpl.getPortNumber())).toString(), descr);
							}
						}
					}
				}
			// location is not in the locationPriorities data - make location requestable and group priority null.
			} else {

				if (location.isRequestable() == null || !location.isRequestable()) {

					updateLocRequestable((LocationImpl)location, true);
					m_locationChangeDao.logEntryChange(location.getCode(), requestableChangedDescr + "true");
				}
				
				if (locationGroupImpl != null) {

					if (locationGroupImpl.getPriority() != null) {

							String descr = priorityChangedDescr + locationGroupImpl.getPriority().intValue() + " to null";
							updateLocGroupPriority(locationGroupImpl, null);
							m_locationGroupChangeDao.logEntryChange((new Integer(locationGroupImpl.getPortNumber())).toString(), descr);				
					}
				}
			}
		}
		logger.debug("done uploading location priorities");
	}

	@Override @Deprecated
    public LocationGroup getLocationGroupByIpPort(String ip, int port) {
        // Always returns null.
        return null;
    }

	@Override @Deprecated
    public List<Location> getHomeLocationsByIp(String ip, int port) {
		// The lookup above always returns null, so this always returns the immutable empty list.
		List<Location> homeLocations = Collections.emptyList();
        LocationGroup locationGroup = getLocationGroupByIpPort(ip, port);
        if (locationGroup != null) {
        	homeLocations = new ArrayList<Location>(locationGroup.getLocations());
        }
        return homeLocations;
    }	

	@Override
	public String getUploadStatus() {
		// Always returns null.
		return null;
	}

	@Override
	public void setLocationsOrder(List<String> codeOrder) {

		for(String codePair : codeOrder) {

			// Each entry is "code|sortName". The '|' is escaped because split takes a regex. "ab |
			// 003" sets the sort name of "ab" to "003". An entry without '|' throws
			// ArrayIndexOutOfBoundsException, and parts after the second are ignored.
			String[] codeOrderPair = codePair.split("\\|");
			m_locationDao.setLocationSortName(codeOrderPair[0].trim(),
			    codeOrderPair[1].trim());
		}
	}
}
