/*
 * Ties a record, held only as a long hash, to a scope menu id and a library availability flag that
 * starts true. The hash is fetched from a RecordHashDao at construction and is turned back into a
 * RecordKey only on request, so the same DAO has to be used both ways. Equality and hashing use
 * the hash and menu id alone, so two scopes that differ only in availability are equal.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;

public class RecordScopeImpl {
	
	private long id;
	
	private int scopeMenuId;
	
	private long recordHash;
	
	/**
	 * Scope visibility status.
	 */
	private boolean isAvailableAtLibrary = true;
	
	RecordScopeImpl(){}
	
	/**
	 * Both arguments must be non-null, or IllegalArgumentException is thrown before any field is
	 * set.
	 */
	public RecordScopeImpl(RecordHashDao recordHashDao, RecordKey recordKey, int scopeMenuId){
		if( recordHashDao == null ){
			throw new IllegalArgumentException("recordHashDao cannot be null");
		}
		if( recordKey == null ){
			throw new IllegalArgumentException("recordKey cannot be null");
		}
		this.recordHash = recordHashDao.getHash(recordKey);
		this.scopeMenuId = scopeMenuId;
	}
	
	/**
	 * Returns null instead of throwing when no DAO is given.
	 */
	public RecordKey getRecordKey(RecordHashDao recordHashDao){
		if( recordHashDao == null ){
			return null;
		}
		return recordHashDao.getKey(this.recordHash);
	}
	
	public int getScopeMenuId(){
		return scopeMenuId;
	}

	/**
	 * Scope visibility status.
	 * @return Scope visibility status
	 */
	public boolean getIsAvailableAtLibrary(){
		return isAvailableAtLibrary;
	}
	
	/**
	 * Scope visibility status.
	 * 
	 * @see #getIsAvailableAtLibrary()
	 */
	public void setIsAvailableAtLibrary( boolean value ){
		this.isAvailableAtLibrary = value;
	}
	
	/**
	 * Determines equality based on scopeMenuId and the record's hash.
	 */
	@Override public boolean equals( Object obj ){
		if( this == obj ){
			return true;
		}
		if (obj instanceof RecordScopeImpl){
			return ((RecordScopeImpl)obj).recordHash == this.recordHash &&
				((RecordScopeImpl)obj).scopeMenuId == this.scopeMenuId;
		}
		return false;
	}

	@Override public int hashCode(){
		// Long.hashCode folds the high and low 32 bits together; for example, hash 5 and menu 3
		// give 5 + 3 = 8. Availability is left out so that the result matches equals.
		return Long.valueOf(recordHash).hashCode() + scopeMenuId;
	}

	@Override public String toString(){
		return recordHash + ":" + scopeMenuId + ", isAvailableAtLibrary:" + getIsAvailableAtLibrary();
	}
	
	public long getRecordHash(){
		return recordHash;
	}

}
