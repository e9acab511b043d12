/*
 * Records an audit trail of location edits as change rows and reads them back newest first; each
 * row holds a description string and a location code. logEntryChange compares an old and a new
 * Location by names per language, branch code number and parent location codes. It persists one
 * row per difference through the inherited persist, and one row each for creation or deletion.
 * Every row is printed to standard output by debugLocationChange just before it is persisted.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.Location;
import com.taltalix.branch.LocationChange;
import com.taltalix.branch.dao.LocationChangeDao;
import com.taltalix.branch.dao.LocationChangeImpl;
import com.taltalix.dataservice.dao.hibernate.TableChangeDaoHibernate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LocationChangeDaoHibernate extends TableChangeDaoHibernate<LocationChange, Location, Long>
		implements LocationChangeDao {
	/**
	 * Descriptions are built as prefix, quoted value or values, then " by " and the user name,
	 * e.g. Location created: "NORTH" by followed by the user name.
	 */
	private static final String LOCATION_CREATED = "Location created: ";
	private static final String LOCATION_DELETED = "Location deleted: ";
	private static final String LOCATION_NAME_ADDED = "Location name added: ";
	private static final String LOCATION_NAME_UPDATED = "Location name updated: ";
	private static final String LOCATION_NAME_DELETED = "Location name deleted: ";
	private static final String BRANCH_CODENUM_UPDATED = "Branch code num updated: ";
	private static final String PARENT_LOC_CODE_ADDED = "Parent location code added: ";
	private static final String PARENT_LOC_CODE_REMOVED = "Parent location code removed: ";
	private static final String CHANGED = " changed to ";	

	@SuppressWarnings("rawtypes")
	public Class getPersistentClass() {
		return LocationChangeImpl.class;
	}
	
	@SuppressWarnings("unchecked")
	public List<LocationChange> findChangesOnEntry(Location location, int limit, int offset) {
		// A null location yields null rather than an empty list, so callers must check for null.
		if (location == null) {
			return null;
		}
		
		String locationCode = location.getCode();
		
		final Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.add(Restrictions.eq("locationCode", locationCode));
		// Newest changes come first. Limit and offset apply only when positive, so 0 or a negative
		// value means no cap and start at the first row; e.g. limit 20 with offset 40 returns the
		// third page of 20.
		crit.addOrder(Order.desc("changeTime"));
		if (limit > 0) {
			crit.setMaxResults(limit);
		}
		if (offset > 0) {
			crit.setFirstResult(offset);
		}
		return crit.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<LocationChange> findChangesOnEntryGivenCode(String locationCode, int limit, int offset) {
		// Same query as findChangesOnEntry but keyed directly by code; a null code also yields
		// null.
		if (locationCode == null) {
			return null;
		}
		
		final Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.add(Restrictions.eq("locationCode", locationCode));
		crit.addOrder(Order.desc("changeTime"));
		if (limit > 0) {
			crit.setMaxResults(limit);
		}
		if (offset > 0) {
			crit.setFirstResult(offset);
		}
		return crit.list();
	}	
	
	public void logEntryChange(Location oldEntry, Location newEntry) {
		logEntryChange(oldEntry, newEntry, "");
	}
	
	public void logEntryChange(Location oldEntry, Location newEntry, String userName) {		
		String changeDescription = null;
		
		// A null user name becomes an empty string, so descriptions end in " by " instead of " by
		// null".
		if (userName == null) {
			userName = "";
		}
		
		// Which entry is null picks the case: a missing old entry means creation, a missing new
		// entry means deletion, and both present means a field-by-field diff; both null writes
		// nothing.
		if (oldEntry == null && newEntry != null) {
			// Location creation
			changeDescription = LOCATION_CREATED + "\"" + newEntry.getCode() + "\"" + " by " + userName;

			LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
			debugLocationChange(locationChange);
			super.persist(locationChange);			
		} else if (oldEntry != null && newEntry == null) {
			// Location deletion
			changeDescription = LOCATION_DELETED + "\"" +  oldEntry.getCode() + "\"" + " by " + userName;

			LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, oldEntry.getCode());
			debugLocationChange(locationChange);
			super.persist(locationChange);
		} else if (oldEntry != null && newEntry != null) {		
			Map<String,String> oldNames;
			Map<String,String> newNames;

				// Check location names
				oldNames = oldEntry.getNames();
				newNames = newEntry.getNames();
				String oldEntryName;
				
				if (!newNames.equals(oldNames)) {
					// Names matched in the old map are removed, so what is left there afterwards was deleted
					for (final String langName : newNames.keySet()) {
						final String branchName = newNames.get(langName);
						// remove both fetches the old name and takes its key out of oldNames, so
						// after this loop oldNames holds only languages missing from the new
						// entry. E.g. old {eng:A, fre:B} and new {eng:C, ger:D} log eng updated
						// from A to C and ger added, leaving fre to be logged as deleted.
						oldEntryName = oldNames.remove(langName);
						if (oldEntryName == null) {
							changeDescription = LOCATION_NAME_ADDED + langName + " / " + "\"" + branchName + "\"" + " by " + userName;
							
							if (changeDescription != null) {
								final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
								debugLocationChange(locationChange);
								super.persist(locationChange);	
							}	
						} else {
							// A language present in both maps is logged only when its name text
							// differs.
							if (branchName.equals(oldEntryName) == false) {
								changeDescription = LOCATION_NAME_UPDATED + langName + " / " + "\"" + oldEntryName + "\"" + CHANGED + "\"" + branchName + "\"" + " by " + userName;

								if (changeDescription != null) {
									final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
									debugLocationChange(locationChange);
									super.persist(locationChange);	
								}								
							}
						}
					}				
					
					if (oldNames.isEmpty() == false) {
						for (final String langName : oldNames.keySet()) {
							oldEntryName = oldNames.get(langName);
							changeDescription = LOCATION_NAME_DELETED + langName + " / " + "\"" + oldEntryName + "\"" + " by " + userName;
							
							final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
							debugLocationChange(locationChange);
							super.persist(locationChange);						
						}
					}
				}
				
				if (oldEntry.getBranchCodeNum() != newEntry.getBranchCodeNum()) {
					changeDescription = BRANCH_CODENUM_UPDATED + "\"" + oldEntry.getBranchCodeNum() + "\"" + CHANGED + "\"" + newEntry.getBranchCodeNum() + "\"" + " by " + userName;

					final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
					debugLocationChange(locationChange);
					super.persist(locationChange);
				}						
											
				Collection<String> oldParentLocCodes = oldEntry.getParentLocationCodes();
				Collection<String> newParentLocCodes = newEntry.getParentLocationCodes();
				
				String newString;	
							
				// Parent codes are diffed like names: codes in the new collection but not the old
				// are logged as added, matched codes are removed from oldParentLocCodes, and
				// whatever remains there is logged as removed. E.g. old [A, B] and new [B, C] log
				// C added and A removed.
				if (!newParentLocCodes.equals(oldParentLocCodes)) {
					for (Iterator<String> iter = newParentLocCodes.iterator(); iter.hasNext();) {
						newString = iter.next();
					
						if (!oldParentLocCodes.contains(newString)) {								
							changeDescription = PARENT_LOC_CODE_ADDED + "\"" + newString + "\"" + " by " + userName;
							final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
							debugLocationChange(locationChange);
							super.persist(locationChange);
						} else {
							oldParentLocCodes.remove(newString);

						}
					}
					
					if (! oldParentLocCodes.isEmpty()) {
						for (Iterator<String> iter = oldParentLocCodes.iterator(); iter.hasNext();) {
							String oldString = iter.next();

							changeDescription = PARENT_LOC_CODE_REMOVED + "\"" + oldString + "\"" + " by " + userName;
							final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, newEntry.getCode());
							debugLocationChange(locationChange);
							super.persist(locationChange);
						}
					}
				}
		}
	}
	
	/**
	 * Writes a single deletion row with an empty user name.
	 */
	public void logEntryDeletion(Location entry) {
		logEntryDeletion(entry, "");
	}
	
	public void logEntryDeletion(Location entry, String userName) {
		// Unlike logEntryChange, a null user name is not replaced here, so it appears as "null" in
		// the text.
		String changeDescription = LOCATION_DELETED + "\"" +  entry.getCode() + "\"" + " by " + userName;
		final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, entry.getCode());
		debugLocationChange(locationChange);
		super.persist(locationChange);
	}
	
	/**
	 * Every logging path in this class calls this right before persisting.
	 */
	private void debugLocationChange(LocationChange locationChange) {
		System.out.println("Location Change - location code: " + locationChange.getLocationCode() + " description: " + locationChange.getDescription());
	}

	/**
	 * The caller's description is stored as given, with no prefix or user name appended.
	 */
	public void logEntryChange(String locationCode, String changeDescription) {
		final LocationChangeImpl locationChange = new LocationChangeImpl(changeDescription, locationCode);
		debugLocationChange(locationChange);
		super.persist(locationChange);		
	}

}
