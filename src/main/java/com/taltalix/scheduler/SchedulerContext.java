package com.taltalix.scheduler;

import com.taltalix.connect.ApplicationContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Scheduler component context. */
public abstract class SchedulerContext
{
	/** Subscribers. */
	private List m_subscribers = new ArrayList();

	/**
	 * Component that subscribes to a context.
	 */
	public interface Subscriber
	{
		/**
		 * Get the parent context.
		 * @return the parent context
		 */
		SchedulerContext getContext();

		/**
		 * Set the parent context.
		 * Note that this method should not normally be called directly by
		 * the consumer, as it is already called on subscribers by
		 * <code>SchedulerContext</code> during add/remove.
		 * @param context the parent context
		 */
		void setContext(SchedulerContext context);
	}

	/**
	 * Add a subscriber.
	 * @param subscriber the subscriber
	 */
	public final void add(Subscriber subscriber)
	{
		// The context is set before the subscriber is listed. No duplicate check is made, so
		// adding twice lists it twice.
		subscriber.setContext(this);
		m_subscribers.add(subscriber);
	}

	/**
	 * Remove a subscriber.
	 * @param subscriber the subscriber
	 */
	public final void remove(Subscriber subscriber)
	{
		subscriber.setContext(null);
		// Removes only the first matching entry.
		m_subscribers.remove(subscriber);
	}

	/**
	 * Get the ApplicationContext.
	 * @return the application context
	 */
	public abstract ApplicationContext getApplicationContext();

	/**
	 * Get the environment string.
	 * @return the environment
	 */
	public final String getEnvironment()
	{
		// The application context's database name serves as the environment string.
		return getApplicationContext().getDatabase();
	}

	/**
	 * Get the account unit.
	 * @return the account unit.
	 */
	public final int getAcctunit()
	{
		return getApplicationContext().getAcctunit();
	}

	/**
	 * Clean up the context.
	 */
	protected abstract void closeContext();

	/**
	 * Closes the context, detaching it from all of its subscribers.
	 */
	public final void close()
	{
		// Subscribers are detached but stay listed. closeContext runs only after every subscriber
		// has been detached.
		for (Iterator i = m_subscribers.iterator(); i.hasNext();)
		{
			Subscriber subscriber = (Subscriber)i.next();
			subscriber.setContext(null);
		}
		closeContext();
	}


	/**
	 * Registry for SchedulerContext.
	 */
	static class Registry
	{
		/** Context cache. */
		private static final Map m_cache = new Hashtable();

		/**
		 * Default constructor marked private to prevent instantiation of
		 * this static class.
		 */
		private Registry() {}

		/**
		 * Lookup the SchedulerContext.
		 */
		static synchronized SchedulerContext lookup(String env, int acctunit)
		{
			LookupKey key = new LookupKey(env, acctunit);
			return (SchedulerContext)m_cache.get(key);
		}
	
		/**
		 * Register the SchedulerContext.
		 */
		static synchronized SchedulerContext register(SchedulerContext context)
		{
			LookupKey key = new LookupKey(
				context.getEnvironment(),
				context.getAcctunit()
				);

			SchedulerContext cachedContext =
				(SchedulerContext)m_cache.get(key);
	
			// Only one context is kept per environment and account unit. A different instance with
			// the same key is closed, and the cached one is returned, so callers must use the
			// returned value.
			if (cachedContext != null && cachedContext != context)
			{
				context.close();
				return cachedContext;
			}
	
			// Re-registering the same instance just stores it again.
			m_cache.put(key, context);
			return context;
		}
					
		/**
		 * Close and unregister all contexts.
		 */
		static synchronized void unregisterAll()
		{
			// Each context is closed before the cache is cleared.
			for (Iterator i = m_cache.values().iterator(); i.hasNext();)
			{
				SchedulerContext context = (SchedulerContext)i.next();
				context.close();
			}
			m_cache.clear();
		}
	
		/**
		 * Cache lookup key.
		 */
		private static class LookupKey
		{
			private String im_sEnv;
			private int im_nAcctunit;
	
			/**
			 * Create a new LookupKey.
			 *
			 * @param env the environment
			 * @param acctunit the account unit
			 */
			private LookupKey(String env, int acctunit)
			{
				im_sEnv = env;
				im_nAcctunit = acctunit;
			}
	
			/** Get the environment. */
			public String getEnvironment() { return im_sEnv; }
	
			/** Get the account unit. */
			public int getAcctunit() { return im_nAcctunit; }
	
			// overrides method in parent class
			public int hashCode() {
				// Equal keys hash alike. A hash of 100 with unit 2 collides with 101 with unit 1,
				// and equals still tells them apart. A null environment throws here.
				return getEnvironment().hashCode() + getAcctunit();
			}
	
			// overrides method in parent class
			public boolean equals(Object o)
			{
				if (o instanceof LookupKey)
				{
					LookupKey key = (LookupKey)o;
					return key.getEnvironment().equals(getEnvironment()) &&
						key.getAcctunit() == getAcctunit();
				}
				return false;
			}
		}
	}
}
