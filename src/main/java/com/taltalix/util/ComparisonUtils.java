package com.taltalix.util;

import java.net.URL;

public class ComparisonUtils 
{
	/**
	 * Compares URLs by their external form text, so no host lookup is involved as it is with
	 * URL.equals.
	 */
	public static String urlToComparableString(URL url) 
	{
		if (url == null) 
		{
			return null;
		}
		return url.toExternalForm();
	}

	/**
	 * Compares two values, ordering null after any non-null value.
	 * The bound {@code Comparable<? super T>} also accepts types whose
	 * comparison is declared on a supertype.
	 */
	public static <T extends Comparable<? super T>> int compareNullable(T t1, T t2)
	{
		if (t1 == null)
		{
			if (t2 == null)
				return 0;
			return 1;
		}
		else if (t2 == null)
		{
			return -1;
		}
		else
		{
			return t1.compareTo(t2);
		}
	}
}
