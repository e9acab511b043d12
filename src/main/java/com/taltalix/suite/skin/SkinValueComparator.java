package com.taltalix.suite.skin;

import com.taltalix.suite.ValueComparator;

import java.util.Comparator;

/**
 * A Comparator for SkinValues.
 * 
 * 
 */
public class SkinValueComparator extends ValueComparator
{
	/**
	 * Built lazily on the first call and then shared. The synchronized getter keeps concurrent
	 * first callers from creating two instances.
	 */
	private static Comparator DEFAULT_COMPARATOR = null;

	
	private SkinValueComparator()
	{}
	
	
	public synchronized static Comparator getDefaultComparator()
	{
		if (DEFAULT_COMPARATOR == null)
		{
			DEFAULT_COMPARATOR = new DefaultComparator();
		}
	
		return DEFAULT_COMPARATOR;
	}


	/**
	 * Default comparator class.
	 */
	private static class DefaultComparator 
			extends 	SkinValueComparator 
			implements 	Comparator
	{
		private DefaultComparator()
		{}

		/**
		 * Implementation of Comparator.compare.
		 * This version sorts on skin key, then on suite.
		 */
		public int compare(Object object1, Object object2)
		{
			SkinValue	v1 = (SkinValue) object1;
			SkinValue	v2 = (SkinValue) object2;
			int			retval;
			
			// Orders by key first. Suites only break ties between values of the same key.
			retval = compareKeys(v1.getKey(), v2.getKey());
			if (retval == 0)
			{
				retval = compareSuites(v1.getSuite(), v2.getSuite());
			}

			return retval;
		}
	}

	
	/**
	 * Compares skin keys: equal ids are equal, otherwise by application, then by code.
	 */
	public int compareKeys(SkinKey k1, SkinKey k2)
	{
		int retval;
		
		// Both keys need a non-null id and application, or this throws NullPointerException. Equal
		// ids short-circuit before the application and code are compared.
		if(k1.getId().equals(k2.getId()))
		{
			retval = 0;
		}
		else if(!k1.getApplication().equals(k2.getApplication()))
		{
			retval = k1.getApplication().compareTo(k2.getApplication());
		}
		else
		{
			retval = k1.getCode().compareTo(k2.getCode());
		}
					
		return (retval);
	}
}
