package com.taltalix.suite.message;

import com.taltalix.suite.ValueComparator;

import java.util.Comparator;

public class MessageValueComparator extends ValueComparator {

	private static Comparator DEFAULT_COMPARATOR = null;
	
	private MessageValueComparator()
	{
	}

	/**
	 * Synchronized so that the lazily built comparator is created only once when several threads
	 * call this at the same time.
	 */
	public static synchronized Comparator getDefaultComparator()
	{
		if(DEFAULT_COMPARATOR == null)
			DEFAULT_COMPARATOR = new MessageValueComparator.DefaultComparator();
		return DEFAULT_COMPARATOR;
	}

	/**
	 * Compares two MessageKeys.
	 * <p>
	 * If Ids are equal, 0 is returned. 
	 * Otherwise:
	 * <li>
	 * If applications are different, returns result of application compareTo()
	 * <li>
	 * If applications are same, returns result of key string compareTo()
	 * @param key1
	 * @param key2
	 * @return comparison result
	 */
	public int compareKeys(MessageKey key1, MessageKey key2)
	{
		// Equal ids short-circuit to 0 before applications are compared. Ids and applications must
		// be non-null.
		if(key1.getId().equals(key2.getId()))
			return 0;
		else if(!key1.getApplication().equals(key2.getApplication()))
			return key1.getApplication().compareTo(key2.getApplication());
		else
			return key1.getCode().compareTo(key2.getCode());
	}

	private static class DefaultComparator extends MessageValueComparator implements Comparator
	{
		private DefaultComparator()
		{
			super();
		}

		/**
		 * Orders by key, then language, then suite. Each later step runs only on a tie, and
		 * arguments that are not MessageValue objects throw ClassCastException.
		 */
		public int compare(Object o1, Object o2)
		{
			MessageValue v1 = (MessageValue) o1;
			MessageValue v2 = (MessageValue) o2;
			int result = compareKeys(v1.getKey(), v2.getKey());
			if(result != 0) return result;
			result = compareLangs(v1.getLanguage(), v2.getLanguage());
			if(result != 0) return result;
			return compareSuites(v1.getSuite(), v2.getSuite());
		}
	}
}
