package com.taltalix.record2.dao;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.dataservice.logging.DsControlLogger;
import com.taltalix.log5j.FormatLogger;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.util.Plural;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

/**
 * Batch loads records for multiple RecordType and RecordKeys.
 *
 */
class BatchRecordLoaderImpl extends DaoHibernateBase implements BatchRecordLoader {

	private static final FormatLogger logger = FormatLogger.getLogger(BatchRecordLoaderImpl.class);
	/**
	 * Gets one "A:Create" line for every record id about to be created.
	 */
	private static final Logger dscontrol = DsControlLogger.getInstance();
	
	private RecordDao recordDao;
	private RecordHashDao hashDao;
	private RecordFactory recordFactory;
	
	public void setRecordDao(RecordDao recordDao) {
		this.recordDao = recordDao;
	}

	public void setRecordHashDao(RecordHashDao hashDao) {
		this.hashDao = hashDao;
	}

	public void setRecordFactory(RecordFactory recordFactory) {
		this.recordFactory = recordFactory;
	}

	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens){
		// The cast selects the InstRecord overload, since a bare null would fit both overloads.
		return loadRecords(tokens, (InstRecord) null);
	}
	

	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens,
			final InstRecord parent){
		
		// Every token maps to the same parent. A null parent means no parent is ever set.
		Function<RecordToken, InstRecord> instLookUpFn = new Function<RecordToken, InstRecord>() {
			@Override
			public InstRecord apply(RecordToken newRecordId) {
				return parent;
			}
		};
		return loadRecords(tokens, instLookUpFn);
	}

	@Override
	public Map<RecordToken, Record> loadRecords(Collection<? extends RecordToken> tokens,
			Function<RecordToken, InstRecord> instLookUpFn) {

		// Null or empty input gives a new empty map without touching the database.
		if(tokens == null || tokens.isEmpty()){
			return Maps.newHashMap();
		}
		
		Map<RecordToken, Record> results = Maps.newHashMapWithExpectedSize(tokens.size());
		Set<String> campusSet = Sets.newHashSet();
		HashMultimap<RecordType, RecordToken> byTypes = seperateByRecordType(tokens, campusSet);
		
		// Missing campuses for virtual tokens are created before any record of any type is loaded
		// or created.
		createCampuses(campusSet);
		
		// The EnumSet copy makes types load in enum order rather than hash order.
		for(RecordType recordType : getKeys(byTypes)){
			Set<RecordToken> sameTypeTokens = byTypes.get(recordType);
			loadSameTypeRecords(sameTypeTokens, instLookUpFn, results);
		}
		
		// Pushes the persisted records, the new record ids and the cleared deletion dates to the
		// database before the caller sees them.
		flush(); // THE IMPORTANT PART
		
		return results;
	}
	
	
	private Set<RecordType> getKeys(HashMultimap<RecordType, RecordToken> byTypes) {
		// strange usage to convert to an EnumSet
		return Sets.newEnumSet(byTypes.keySet(), RecordType.class);
	}

	private HashMultimap<RecordType, RecordToken> seperateByRecordType(Collection<? extends RecordToken> tokens, Set<String> campusSet) {
		
		HashMultimap<RecordType, RecordToken> map = HashMultimap.create();
		
		for(RecordToken r : tokens){
			map.put(r.getRecordType(), r);
			if(r.isVirtual()){
				campusSet.add(r.getCampusCode());
			}
		}
		return map;
	}

	
	/**
	 * Searches DB for the hashcode records given the list of tokens.
	 * Removes the found records from the input and stores the output.
	 * 
	 * @param inputs the tokens to look for, and then it will remove the tokens that were found
	 * @param outputs the found records will be added to this map
	 */
	private void loadRecordsAndStore(Set<RecordToken> inputs, Map<RecordToken, Record> outputs) {
		
		// Found records are keyed by their RecordId. Removing that id from inputs only works if a
		// RecordId equals the token it came from; otherwise the record stays in inputs and is
		// handled again below.
		Collection<Record> records = recordDao.getByKeys(inputs);
		
		for(Record r : records){
			outputs.put(r.getRecordId(), r);
			inputs.remove(r.getRecordId());
		}
	}
	
	/**
	 * Searches the db for the given tokens.  If records haven't been there before, then it will be new and need to be created.
	 * If a record is deleted, then it needs to be resurrected.
	 * 
	 * Remove records that are already persistent from the inputs
	 * 
	 * @param inputs tokens to search for
	 * @param persistentIds returns the new records to be created
	 * @param deletedIds returns the deleted records that need to be resurrected
	 */
	private void loadRecordIds(Set<RecordToken> inputs, Collection<RecordId> persistentIds, Collection<RecordId> deletedIds) {
		
		// Only ids that have a hash row are looked up. Clearing the deletion date changes a loaded
		// entity, so it is written at the next flush.
		Collection<Long> dbIds = hashDao.findHashesForKeys(inputs);
		
		Criteria criteria = getSession().createCriteria(RecordId.class).add(Restrictions.in("id", dbIds));
		
		List<RecordId> idList =  list(criteria);
		for(RecordId recId : idList){
			if(recId.isDeleted()){
				recId.setDeletionDate(null);
				deletedIds.add(recId);
			}else{
				inputs.remove(recId);
				persistentIds.add(recId);
			}
		}
	}


	/**
	 * Given a set of tokens that must a single RecordType, loads them in batch.
	 * 
	 * The results go to the output map.
	 * 
	 * If a token can't be loaded, then it must either be created.
	 * 
	 * @param input tokens of the same RecordType
	 * 
	 */
	private void loadSameTypeRecords(Set<RecordToken> input, 
			final Function<RecordToken, InstRecord> instLookUpFn, Map<RecordToken, Record> output){
		
		if(input.isEmpty()){
			return;
		}

		loadRecordsAndStore(input, output);

		// output.size() counts every record gathered so far, including earlier record types, not
		// just this batch.
		logger.infof("Loaded %s record%s", output.size(), new Plural(output.size()));
		if (!input.isEmpty()) {
			List<RecordId> persistentIds = Lists.newArrayList();
			Set<RecordId> deletedIds = Sets.newHashSet();
			
			loadRecordIds(input, persistentIds, deletedIds);

			if(!persistentIds.isEmpty()){
				int size = persistentIds.size();
				logger.infof("Creating %s record%s", size, new Plural(size));
				createRecords(persistentIds, instLookUpFn, output);
			}
			
			// At this point input holds only tokens that have no RecordId row at all or a deleted one.
			if (!input.isEmpty()) {
				resurrentRecords(input, instLookUpFn, deletedIds, output);
			}
		}
	}
	

	private void createRecords(Collection<RecordId> recIds, 
			Function<RecordToken, InstRecord> instLookUpFn, Map<RecordToken, Record> output) {
		
		for (RecordId recId : recIds) {
			dscontrol.info("A:Create " + recId.toDisplayString());
		}
		Collection<Record> records = recordFactory.createRecords(recIds);
		
		for (Record record : records) {
			output.put(record.getRecordId(), record);
			InstRecord inst = instLookUpFn.apply(record.getRecordId());
			setInstParent(inst, record);
			getSession().persist(record);
		}
		
	}

	private void setInstParent(InstRecord parent, Record record) {
		// Only LocalRecords other than LOCALITEM get a parent. The cast assumes each such record
		// is a LocalRecordImpl.
		if(parent != null && record instanceof LocalRecord && record.getRecordType() != RecordType.LOCALITEM){
			((LocalRecordImpl)record).setParent(parent);
		}
		
	}

	private void resurrentRecords(Set<RecordToken> input, 
			Function<RecordToken, InstRecord> instLookUpFn, Set<RecordId> deletedIds, Map<RecordToken, Record> output) {
		
		int size = deletedIds.size();
		
		if(size > 0) logger.infof("Resurrecting %s record%s", size, new Plural(size));

		// tokens with no deleted id left in the db get fresh ids
		Set<RecordToken> purgedIds = Sets.difference(input, deletedIds);
		
		createNewRecordIds(purgedIds);
		
		Collection<RecordId> persistentIds = Sets.newHashSet();
		
		for (RecordToken token : input) {
			persistentIds.add(loadRecordId(token));
		}
		
		createRecords(persistentIds, instLookUpFn, output);
	}


	/**
	 * Always yields a RecordId: when there is no hash or no row, a new one is built from the token
	 * and saved.
	 */
	private RecordId loadRecordId(RecordToken token) {
		
		Long dbId = hashDao.findHash(token);
		
		RecordId recordId = null;
		if(dbId != null){
			recordId = (RecordId) getSession().get(RecordId.class, dbId);
		}
		
		if(recordId == null){
			logger.debug("Creating recordId for: "+token);

			recordId = RecordId.fromToken(token);
			getSession().saveOrUpdate(recordId);
		}
		return recordId;
	}

	private void createNewRecordIds(Set<RecordToken> tokens) {

		for(RecordToken token : tokens){
			getSession().saveOrUpdate(RecordId.fromToken(token));
		}
	}
	
	/**
	 * Mutates campusSet: codes already in the cache are removed first, which avoids the lock in
	 * the common case.
	 */
	private void createCampuses(Set<String> campusSet){
		
		// First look up in the cache list to see if they already exist
		for(Iterator<String> it = campusSet.iterator(); it.hasNext();){
			if(hashDao.isCachedCampus(it.next())){
				it.remove();
			}
		}
		if(campusSet.isEmpty()){
			return;
		}
		
		/**
		 * Synchronizes globally on campus creation part.
		 * 
		 * Granted this is a big hammer, campus creation should be a rare occurrence.
		 * Note: this assumes that only this code can create these records, and it only
		 * creates the campus records here and nowhere else.
		 */ 
		synchronized(BatchRecordLoaderImpl.class){
			
			// Re-read inside the lock so a campus another thread inserted after the cache check is
			// not inserted twice. Locking on the class only excludes threads in this JVM.
			for(Iterator<RecordMetadataCampus> it = this.<RecordMetadataCampus>list(getSession().createCriteria(RecordMetadataCampusImpl.class)).iterator(); it.hasNext();){
				RecordMetadataCampus campus = it.next();
				if(campusSet.contains(campus.getCampusCode())){
					campusSet.remove(campus.getCampusCode());
				}
			}

			if(campusSet.isEmpty()){
				return;
			}
			
			for(String campusCode : campusSet){
				
				// One update statement runs for each campus code still missing.
				Query updateQuery = getSession().getNamedQuery("com.taltalix.record2.dao.RecordMetadataCampusImpl.addRecordMetadataCampusCode");
				
				updateQuery.setParameter("campusCode", campusCode);
				
				updateQuery.executeUpdate();
			}
		}
	}

}
