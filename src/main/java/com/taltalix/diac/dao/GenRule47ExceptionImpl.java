/*
 * Holds one GenRule47 exception string and an optional id; equality and hash use only the string,
 * so two records with the same text but different ids are equal.
 */
package com.taltalix.diac.dao;

import com.taltalix.diac.GenRule47Exception;

/** Persistent capable implementation of GenRule47Exception. */
public class GenRule47ExceptionImpl implements GenRule47Exception
{
	private Long id;
	private String exception;

	public GenRule47ExceptionImpl()
	{
	}

	/**
	 * PersistentDiacManager passes a null id when it creates new records.
	 */
	public GenRule47ExceptionImpl(Long id, String exception)
	{
		this.id = id;
		this.exception = exception;
	}

	public Long getId()
	{
		return id;
	}

	public String getException()
	{
		return exception;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (obj instanceof GenRule47ExceptionImpl)
		{
			GenRule47ExceptionImpl that = (GenRule47ExceptionImpl) obj;
			return that.getException().equals(this.getException());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return this.getException().hashCode();
	}
}
