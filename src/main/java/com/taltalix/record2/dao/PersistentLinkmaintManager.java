/*
 * Recomputes the stored location lists of bib and program records and, for bibs, schedules a
 * re-sort of their attached children. Each update, when the link-maintenance behavior is enabled,
 * reads the stored locations, derives fresh ones, and only on a difference evicts the old entries,
 * replaces the record's locations, sets the allocation rule and flushes. Bib updates then register
 * a ChildSorterTask with the current Spring transaction; after a commit it runs on a fixed pool of
 * 20 threads, which destroy shuts down. Because registerSynchronization requires active
 * transaction synchronization, bib updates must run inside such a transaction.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.LinkmaintManager;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class PersistentLinkmaintManager implements LinkmaintManager, DisposableBean
{
	protected static Logger logger = Logger.getLogger(PersistentLinkmaintManager.class);

	private RecordLocationDao recordLocationDao;
	private RecordDao recordDao;
	private Suite2Lookup suite2Lookup;
	private ChildSorter childSorter;
	
	public void setRecordLocationDao(RecordLocationDao recordLocationDao) 
	{
		this.recordLocationDao = recordLocationDao;
	}

	public void setRecordDao(RecordDao recordDao) 
	{
		this.recordDao = recordDao;
	}
	
	public void setSuite2Lookup(Suite2Lookup suite2Lookup) 
	{
		this.suite2Lookup = suite2Lookup;
	}
	
	public void setChildSorter(ChildSorter childSorter)
	{
		this.childSorter = childSorter;
	}

	@Override
	public boolean updateBibLocations(RecordKey bibKey)
	{
		return updateBibLocations(bibKey, null, null, null);
	}

	@Override
	public boolean updateBibLocations(BibRecord bib)
	{
		return updateBibLocations(bib.getRecord2Key(), bib, null, null);
	}

	public boolean updateBibLocations(RecordKey bibKey, String remove, String add)
	{
		return updateBibLocations(bibKey, null, remove, add);
	}

	public boolean updateBibLocations(BibRecord bib, String remove, String add)
	{
		return updateBibLocations(bib.getRecord2Key(), bib, remove, add);
	}
	
	/**
	 * Returns true only when the derived locations differ from the stored ones; the bib record is
	 * needed only in that case.
	 */
	private boolean updateBibLocations(RecordKey bibKey, BibRecord bib, String remove, String add)
	{
		boolean bChanged = false;
		// With link maintenance disabled nothing is compared and no sort is scheduled.
		if (!suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.ENABLE_LINK_MAINTENANCE, "def"))
		{
			logger.debug("bib location update is disabled");
			return false;
		}

		List<LocationField<BibRecord>> oldLocations =
				recordLocationDao.getBibRecordLocations(bibKey);
		List<LocationField<BibRecord>> newLocations = 
				recordLocationDao.deriveBibLocations(bibKey);
		
		// List equality compares element by element, so the same locations in a different order
		// also count as a change.
		if (!oldLocations.equals(newLocations)) 
		{
			logger.info("Changing " + bibKey 
					+ " locations from " + oldLocations +
					" to " + newLocations);

			// evict the old locations before replacing them
			for (LocationField<BibRecord> oldLocation : oldLocations)
			{
				recordLocationDao.evict(oldLocation);
			}
			if (bib == null)
				bib = (BibRecord) recordDao.findByKey(bibKey);
			
			bib.replaceAllLocations(newLocations);
			// A non-empty list sets the minimal allocation rule '0'; an empty list clears the rule
			// to null.
			if (newLocations.size() > 0)
				bib.setAllocationRule('0');	/* set minimal alloc rule */
			else
				bib.setAllocationRule(null);
			 
			bChanged = true;
			
			recordLocationDao.flush();
		} 
		else 
		{
			if (logger.isDebugEnabled())
				logger.debug("No change to " + bibKey + " "
						+ " locations " + oldLocations);
			bChanged = false;
		}
		
		// Reached on both outcomes, so attached children are re-sorted even when the locations are
		// unchanged.
		sortBibAttachedChildren(bibKey);	// Sort even if the bib has not changed
		return bChanged;
	}

	@Override
	public boolean updateProgramLocations(RecordKey progKey)
	{
		ProgramRecord prog = (ProgramRecord) recordDao.findByKey(progKey);
		return updateProgramLocations(prog);
	}

	@Override
	public boolean updateProgramLocations(ProgramRecord prog)
	{
		boolean bChanged = false;
		if (!suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.ENABLE_LINK_MAINTENANCE, "def"))
		{
			logger.debug("program location update is disabled");
			return false;
		}

		// Programs are processed only when the configured record-type string contains the section
		// type's name, checked as a substring.
		if (! suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES, "def").contains(RecordType.SECTION.toString()))
		{
			return false;
		}

		RecordKey progKey = prog.getRecord2Key();
		List<LocationField<ProgramRecord>> oldLocations =
				recordLocationDao.getProgramRecordLocations(progKey);
		List<LocationField<ProgramRecord>> newLocations = 
				recordLocationDao.deriveProgramLocations(progKey);
		
		if (!oldLocations.equals(newLocations)) 
		{
			logger.info("Changing " + progKey 
					+ " locations from " + oldLocations +
					" to " + newLocations);

			// evict the old locations before replacing them
			for (LocationField<ProgramRecord> oldLocation : oldLocations)
			{
				recordLocationDao.evict(oldLocation);
			}
			
			prog.replaceAllLocations(newLocations);
			if (newLocations.size() > 0)
			{
				prog.setAllocationRule('0');	/* set minimal alloc rule */
			}
			else
			{
				prog.setAllocationRule(null);
			}
			 
			bChanged = true;
			
			recordLocationDao.flush();
		} else {
			if (logger.isDebugEnabled())
				logger.debug("No change to " + progKey + " "
						+ " locations " + oldLocations);
			bChanged = false;
		}
		return bChanged;
	}

	/**
	 * Created with the instance; the constant pool size bounds how many sorts run at once.
	 */
	private ExecutorService linkMaintPool = Executors.newFixedThreadPool(NUM_THREADS);
	
	@Override
	public void destroy()
	{
		linkMaintPool.shutdown();
	}
	
	private void sortBibAttachedChildren(RecordKey bibKey)
	{
		// With sorting disabled no task is registered.
		if (!suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.SORT_ATTACHED_RECORDS, "def"))
			return;
		
		// Since our invoking tx can still be active, schedule this for executing in non-active thread
		// once our tx is committed
		TransactionSynchronizationManager.registerSynchronization(new ChildSorterTask(bibKey));
	}
	
	/**
	 * Registered as a transaction synchronization and also runnable, so after commit the same
	 * object is submitted to the pool and sorts the bib key it captured.
	 */
	private class ChildSorterTask extends TransactionSynchronizationAdapter implements Runnable
	{
		private RecordKey im_key;
		
		ChildSorterTask(RecordKey key)
		{
			im_key = key;
		}
		
		@Override
		public void run()
		{
			childSorter.sortBibAttachedChildren(im_key);
		}
		
		@Override
		public void afterCompletion(int nStatus)
		{
			// Only a committed transaction triggers the sort; after a rollback the task is
			// dropped.
			if (nStatus == STATUS_COMMITTED)
				linkMaintPool.submit(this);
		}

	}
	
	/**
	 * Size of linkMaintPool.
	 */
	private static final int NUM_THREADS = 20;
}
