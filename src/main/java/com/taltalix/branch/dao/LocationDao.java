package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.dataservice.dao.OrderedEntityDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Locations are addressed by a code string, while branches use an int code num.
 */
public interface LocationDao extends OrderedEntityDao<Location, Long> {

  /**
   * Returns the next available location id.
   */
  long getNextLocationId();

  /**
   * Finds and returns the single location matching the given code. Returns null
   * if no location could be found matching the code.
   */
  LocationImpl findByCode(String code); 
  
  Iterable<LocationImpl> findByCodes(Iterable<String> code); 
  
  Location2Impl find2ByCode(String code); 

  /**
   * Returns one page of locations with codes from startCode to endCode, starting at startIndex.
   */
  List<LocationImpl> findLocationsByCodeRange(String startCode, String endCode, int startIndex, int pageSize);

  /**
   * Returns the date when the single location matching the given code was last
   * modified. Returns null if no location could be found matching the code.
   */
  Date findLastModifiedByCode(String code);
  
  /**
   * isValidGroup selects valid or invalid groups, the same split LocationCodes carries.
   */
  String getParentLocationCode(String locCode, boolean isValidGroup);
  
  void persist(Location location);
  void delete(Location location);

  Collection<Location2> getAllLocations2();

  Collection<Location> getPublicLocations();
    List<String> getOrderedCodes();
    List<String> getPublicCodesLocations(String nogroup);

	void setLocationSortName(String code, String sortName);

	Collection<Location> findLightweightLocations(); 
}
