/*
 * Manages named piles of record keys, keeping pile rows in one DAO and membership entries in
 * another. Spring first injects the bean factory, then afterPropertiesSet picks up an optional
 * "dsThreadPool" executor. With that executor present, addUsingSql runs its SQL queries in the
 * background; without it, the queries run on the caller's thread. Piles passed in can be entities
 * or any RecordPile, which asEntity resolves by name.
 */
package com.taltalix.record2.pile.dao;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordPileManager;
import com.taltalix.util.RandomNameSupplier;

import java.util.concurrent.Executor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;

public class PersistentRecordPileManager implements RecordPileManager, BeanFactoryAware, InitializingBean {

	private final RecordPileEntityDao entityDao;
	private final RecordPileEntryDao entryDao;
	private BeanFactory beanFactory;
	private Executor executor;

	/**
	 * Constructor.
	 * 
	 * @param entityDao the pile entity dao
	 * @param entryDao the pile entry dao
	 */
	public PersistentRecordPileManager( RecordPileEntityDao entityDao, RecordPileEntryDao entryDao ) {
		this.entityDao = entityDao;
		this.entryDao = entryDao;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
	 */
	@Override
	public void setBeanFactory( BeanFactory beanFactory ) {
		this.beanFactory = beanFactory;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() {
		// This requires setBeanFactory to have run first. With no "dsThreadPool" bean, executor
		// stays null and SQL additions run synchronously.
		if( beanFactory.containsBean( "dsThreadPool" ) ) {
			executor = (Executor)beanFactory.getBean( "dsThreadPool" );
		}
	}

	/**
	 * Generates candidate pile names; tests swap it through useNameSupplier to get predictable
	 * names.
	 */
	private Supplier<String> nameSupplier = new RandomNameSupplier();

	@VisibleForTesting
	void useNameSupplier( Supplier<String> supplier ) {
		nameSupplier = supplier;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#pileNamed(java.lang.String)
	 */
	@Override
	public RecordPile pileNamed( String name ) {
		return entityDao.findByName( name );
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#countFor(com.taltalix.record2.RecordPile)
	 */
	@Override
	public int countFor( RecordPile pile ) {
		return entryDao.countFor( pile );
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#recordKeysAfter(com.taltalix.record2.RecordPile, com.taltalix.record2.RecordKey, java.lang.Integer)
	 */
	@Override
	public Iterable<RecordKey> recordKeysAfter( RecordPile pile, RecordKey recordKey, Integer limit ) {
		return entryDao.listRecordKeysAfter( pile, recordKey, limit );
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#newPile(java.lang.String)
	 */
	@Override
	public RecordPile newPile( String description ) {
		// avoid name collisions
		String name = nameSupplier.get();
		// Draws names until one is not taken. If the supplier yields "a" (already used) and then
		// "b" (free), the pile is named "b".
		while( entityDao.findByName( name ) != null ) {
			name = nameSupplier.get();
		}
		RecordPileEntity pile = RecordPileEntity.namedWithDescription( name, description );
		entityDao.persist( pile );
		return pile;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#addRecordKeysTo(com.taltalix.record2.RecordPile, java.lang.Iterable)
	 */
	@Override
	public void addRecordKeysTo( RecordPile pile, Iterable<RecordKey> recordKeys ) {
		RecordPileEntity entity = asEntity( pile );
		entryDao.assignRecordKeysTo( entity, recordKeys );
	}

	@Override
	public void addUsingSql( final RecordPile pile, final Runnable onCompletion, final String... sqlQueries ) {

		// The pile is resolved on the calling thread, so an unknown pile fails with
		// IllegalArgumentException to the caller instead of inside the background task.
		final RecordPileEntity entity = asEntity( pile );

		Runnable task = new Runnable () {
			@Override
			public void run() {
				// Each query runs in its own transaction. An exception from one query leaves
				// earlier ones committed and skips the later queries and the completion callback.
				for( String sqlQuery : sqlQueries ) {
					entryDao.runWithinTransaction( new AddToPile( entity, sqlQuery ) );
				}
				// The callback runs only after every query has finished, and also inside a
				// transaction.
				if( onCompletion != null ) {
					entryDao.runWithinTransaction( onCompletion );
				}
			}
		};

		// When the work is handed to the executor, this method returns before the pile is filled;
		// onCompletion is the only signal that the work is done.
		if( executor != null ) {
			executor.execute( task );
		} else {
			task.run();
		}
	}

	/**
	 * Wraps a single query as a Runnable so runWithinTransaction can execute it against the
	 * resolved entity.
	 */
	private class AddToPile implements Runnable {
		private final RecordPileEntity pile;
		private final String sql;

		private AddToPile( RecordPileEntity pile, String sql ) {
			this.pile = pile;
			this.sql = sql;
		}

		@Override
		public void run() {
			entryDao.addUsingSql( pile, sql );
		}
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.RecordPileManager#deleteByName(java.lang.String)
	 */
	@Override
	public boolean deleteByName( String name ) {
		boolean deleted = false;
		RecordPileEntity pile = entityDao.findByName( name );
		if( pile != null ) {
			// Entries are removed before the pile row because each entry refers to its pile.
			entryDao.deleteRecordKeysFrom( pile );
			entityDao.delete( pile );
			deleted = true;
		}
		// false means no pile with that name existed.
		return deleted;
	}

	/**
	 * A RecordPileEntity is used as is; any other RecordPile is looked up by its name.
	 * Preconditions throws IllegalArgumentException with the name when the lookup finds nothing.
	 */
	private RecordPileEntity asEntity( RecordPile pile ) {
		RecordPileEntity entity = null;
		if( pile instanceof RecordPileEntity ) {
			entity = (RecordPileEntity)pile;
		} else {
			entity = entityDao.findByName( pile.name() );
			Preconditions.checkArgument( entity != null, "pile not found: " + pile.name() );
		}
		return entity;
	}

}
