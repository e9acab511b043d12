/*
 * Records an audit trail of location group edits as LocationGroupChangeImpl rows, each holding a
 * text description and the port number it concerns, and reads that trail back by port number,
 * newest first. The three-argument logEntryChange compares an old and a new LocationGroup: a null
 * old entry means creation, a null new entry means deletion, and when both are present it diffs
 * names, port number, parent location code, location codes and the served flag in that order,
 * persisting one record per difference. Every write goes through debugLocationGroupChange and then
 * the inherited persist, and the other logging overloads either delegate here or build a single
 * record directly.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupChange;
import com.taltalix.branch.dao.LocationGroupChangeDao;
import com.taltalix.branch.dao.LocationGroupChangeImpl;
import com.taltalix.dataservice.dao.hibernate.TableChangeDaoHibernate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LocationGroupChangeDaoHibernate extends TableChangeDaoHibernate<LocationGroupChange,LocationGroup,Long> implements LocationGroupChangeDao {

	/**
	 * Each description is one of these prefixes followed by the affected value in double quotes,
	 * then " by " and the user name, giving for example Location Group created: "42" by someone.
	 */
	private final static String LOCATION_GROUP_CREATED = "Location Group created: ";
	private final static String LOCATION_GROUP_DELETED = "Location Group deleted: ";
	private final static String LOCATION_GROUP_NAME_ADDED = "Location Group name added: ";
	private final static String LOCATION_GROUP_NAME_UPDATED = "Location Group name updated: ";
	private final static String LOCATION_GROUP_NAME_DELETED = "Location Group name deleted: ";
	private final static String PARENT_LOC_CODE_UPDATED = "Location Group parent location code updated: ";
	private final static String LOCATION_CODE_ADDED = "Location code added to list: ";
	private final static String LOCATION_CODE_REMOVED = "Location code removed from list: ";
	private final static String LOCATIONS_SERVED_NOW_NOT_SERVED = "Locations served changed to not served.";
	private final static String LOCATIONS_NOT_SERVED_NOW_SERVED = "Locations not served changed to served.";
	private final static String LOCATION_GROUP_PORT_NUMBER_UPDATED = "Location Group port number updated: ";
	/**
	 * Placed between the quoted old and new values in update descriptions, giving for example "A"
	 * changed to "B".
	 */
	private final static String CHANGED = " changed to ";

	@Override
	public Class getPersistentClass() {
		return LocationGroupChangeImpl.class;
	}

	@Override
	public List<LocationGroupChange> findChangesOnEntry(LocationGroup locationGroup, int limit, int offset) {
		// A null group yields null rather than an empty list; otherwise the query matches on the
		// group's current port number, so records stored under an earlier port number are not
		// returned.
		if ( locationGroup == null ) return null;
		int portNum = locationGroup.getPortNumber();
		Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.add(Restrictions.eq("portNumber",portNum));
		crit.addOrder(Order.desc("changeTime"));
		// Limit and offset are applied only when positive, so passing 0 for both returns the whole
		// history; limit 20 with offset 40 gives the third page of 20.
		if(limit > 0) crit.setMaxResults(limit);
		if(offset > 0) crit.setFirstResult(offset);
		return crit.list();
	}

	@Override
	public List<LocationGroupChange> findChangesOnEntryGivenPortNumber(int portNumber, int limit, int offset) {
		// Same query as findChangesOnEntry but keyed on a raw port number, so no LocationGroup
		// object is needed to read the history.
		Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.add(Restrictions.eq("portNumber",portNumber));
		crit.addOrder(Order.desc("changeTime"));
		if(limit > 0) crit.setMaxResults(limit);
		if(offset > 0) crit.setFirstResult(offset);
		return crit.list();
	}

	@Override
	public void logEntryChange(LocationGroup oldEntry, LocationGroup newEntry) {
		// Delegates with an empty user name, so each description ends in " by " with nothing after
		// it.
		logEntryChange(oldEntry, newEntry, "");
	}

	@Override
	public void logEntryChange(LocationGroup oldEntry, LocationGroup newEntry, String userName) {
		
		// The branch taken depends only on which entries are null; when both are null nothing is
		// logged.
		if ( oldEntry == null && newEntry != null ) {    // Creating Location Group
			String changeDescription = null;

			// A null user name is replaced by the empty string so the description never ends in
			// "by null".
			if ( userName == null ) userName = "";

			changeDescription = LOCATION_GROUP_CREATED + "\"" + newEntry.getPortNumber() + "\""
				+ " by " + userName;
			LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
				newEntry.getPortNumber());

			debugLocationGroupChange(locationGroupChange);
			super.persist(locationGroupChange);
		}
		else if ( oldEntry != null && newEntry == null ) {  // Deleting Location Group
			String changeDescription = null;

			if ( userName == null ) userName = "";

			changeDescription = LOCATION_GROUP_DELETED + "\"" + oldEntry.getPortNumber() + "\""
				+ " by " + userName;
			LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
				oldEntry.getPortNumber());

			debugLocationGroupChange(locationGroupChange);
			super.persist(locationGroupChange);
		}
		else if ( oldEntry != null && newEntry != null )
		{
			String changeDescription = null;

			if ( userName == null ) userName = "";

			// pick up the location group name change(s)
			Map<String, String> oldNames = oldEntry.getNames();
			Map<String, String> newNames = newEntry.getNames();
			// Names are keyed by language; each matched language is removed from oldNames inside
			// the loop, so afterwards oldNames holds only languages missing from the new entry.
			// For old {en: Main, fr: Principal} and new {en: Central}, this logs en as updated and
			// then fr as deleted.
			if ( !newNames.equals(oldNames) ) {

				Iterator<String> iterator = newNames.keySet().iterator();
				while ( iterator.hasNext() ) {
					String langName = iterator.next();

					String branchName = newNames.get(langName);
					// remove returns the old name and drops the language from oldNames in one
					// step; null here means the language was not in the old entry.
					String oldEntryName = oldNames.remove(langName);
					if ( oldEntryName == null ) {    // a new entry name added
						changeDescription = LOCATION_GROUP_NAME_ADDED + langName + " / "
							+ "\"" + branchName + "\"" + " by " + userName;
						if ( changeDescription != null ) {
							LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription, 
								newEntry.getPortNumber());
							debugLocationGroupChange(locationGroupChange);
							super.persist(locationGroupChange);
						}
					}
					else if ( !branchName.equals(oldEntryName) ) { // the name changed
						changeDescription = LOCATION_GROUP_NAME_UPDATED + langName + " / "
							+ "\"" + oldEntryName + "\"" + CHANGED + "\"" + branchName + "\""
							+ " by " + userName;
						if ( changeDescription != null ) {
							LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
								newEntry.getPortNumber());
							debugLocationGroupChange(locationGroupChange);
							super.persist(locationGroupChange);
						}
					}
				}

				// If there left anything in oldNames, they should be the branch names that
				// have been deleted
				if (!oldNames.isEmpty()) {
					iterator = oldNames.keySet().iterator();
					while ( iterator.hasNext() ) {
						String langName = iterator.next();
						String oldEntryName = oldNames.get(langName);
						changeDescription = LOCATION_GROUP_NAME_DELETED + langName + " / "
							+ "\"" + oldEntryName + "\"" + " by " + userName;
						LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
							newEntry.getPortNumber());
						debugLocationGroupChange(locationGroupChange);
						super.persist(locationGroupChange);
					}
				}
			}
			
			// pick up the port number change
			if ( oldEntry.getPortNumber() != newEntry.getPortNumber() ) {
				// the port number of the location group changed
				changeDescription = LOCATION_GROUP_PORT_NUMBER_UPDATED + "\""
					+ oldEntry.getPortNumber() + "\"" + CHANGED + "\""
					+ newEntry.getPortNumber() + "\"" + " by " + userName;
				// Port number changes are filed under the new port number, so findChangesOnEntry
				// on the updated group shows this record but not the earlier ones kept under the
				// old number.
				LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription, 
					newEntry.getPortNumber());
				debugLocationGroupChange(locationGroupChange);
				super.persist(locationGroupChange);
			}

			// pick up the parent location code change
			String oldParentLocCode = oldEntry.getParentLocationCode();
			String newParentLocCode = newEntry.getParentLocationCode();
			// equals is called on the new value, so the new parent location code must be non-null;
			// a null old code compares as changed.
			if ( ! newParentLocCode.equals(oldParentLocCode) ) { // the parent location code changed
				changeDescription = PARENT_LOC_CODE_UPDATED + "\"" + oldEntry.getParentLocationCode() + "\""
					+ CHANGED + "\"" + newEntry.getParentLocationCode() + "\""
					+ " by " + userName;
				LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
					newEntry.getPortNumber());
				debugLocationGroupChange(locationGroupChange);
				super.persist(locationGroupChange);
			}

			// pick up the location code(s) change
			Collection<String> oldLocationCodes = oldEntry.getLocationCodes();
			Collection<String> newLocationCodes = newEntry.getLocationCodes();
			// Same diff as for names: codes present in both collections are removed from
			// oldLocationCodes, so what remains afterwards are the removed codes. Old [A, B] and
			// new [B, C] log C as added and then A as removed.
			if ( ! newLocationCodes.equals(oldLocationCodes) ) {
				Iterator<String> iterator = newLocationCodes.iterator();
				while ( iterator.hasNext() ) {
					String newString = iterator.next();
					if ( ! oldLocationCodes.contains(newString) ) {
						changeDescription = LOCATION_CODE_ADDED + "\"" + newString + "\""
							+ " by " + userName;
						LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
							newEntry.getPortNumber());
						debugLocationGroupChange(locationGroupChange);
						super.persist(locationGroupChange);
					}
					else {	// this location code remains unchanged
						oldLocationCodes.remove(newString);
					}
				}

				if ( ! oldLocationCodes.isEmpty() ) {
					iterator = oldLocationCodes.iterator();
					while ( iterator.hasNext() ) {
						String oldString = iterator.next();
						changeDescription = LOCATION_CODE_REMOVED + "\"" + oldString + "\""
							+ " by " + userName;
						LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
							newEntry.getPortNumber());
						debugLocationGroupChange(locationGroupChange);
						super.persist(locationGroupChange);
					}
				}
			}

			// pick up the served/not served status change
			if ( oldEntry.isValid() != newEntry.isValid() ) {
				// isValid is treated as the served flag, true meaning the locations are served.
				if ( newEntry.isValid() ) {	// Locations not served changed to served
					changeDescription = LOCATIONS_NOT_SERVED_NOW_SERVED + " by " + userName;
					LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
						newEntry.getPortNumber());
					debugLocationGroupChange(locationGroupChange);
					super.persist(locationGroupChange);
				}
				else {	// Locations served changed to not served
					changeDescription = LOCATIONS_SERVED_NOW_NOT_SERVED + " by " + userName;
					LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription,
						newEntry.getPortNumber());
					debugLocationGroupChange(locationGroupChange);
					super.persist(locationGroupChange);
				}
			}
		}
	}

	@Override
	public void logEntryDeletion(LocationGroup entry) {
		logEntryDeletion(entry, "");
	}

	@Override
	public void logEntryDeletion(LocationGroup entry, String userName) {
		
		String changeDescription = null;

		// Unlike logEntryChange, a null userName is not replaced here, so string concatenation
		// writes it as null.
		changeDescription = LOCATION_GROUP_DELETED + "\"" + entry.getPortNumber() + "\"" + " by " + userName;
		LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription, 
			entry.getPortNumber());
		debugLocationGroupChange(locationGroupChange);
		super.persist(locationGroupChange);
	}

	private void debugLocationGroupChange(LocationGroupChange locationGroupChange) {
		// Writes the port number and description to standard output, once per record, just before
		// it is persisted.
		System.out.println("Location Group Change - port number: " + locationGroupChange.getPortNumber()
			+ " description: " + locationGroupChange.getDescription());
	}

	@Override
	public void logEntryChange(String portNumberString, String changeDescription) {
		LocationGroupChangeImpl locationGroupChange = new LocationGroupChangeImpl(changeDescription, 
			Integer.valueOf(portNumberString).intValue());
		debugLocationGroupChange(locationGroupChange);
		super.persist(locationGroupChange);
	}
	
}
