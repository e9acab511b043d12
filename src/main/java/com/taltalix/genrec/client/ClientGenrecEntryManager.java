/*
 * Provides a GenrecEntryManager for any GenrecEntry type that reports the GENREC service type to
 * ClientSupport but sends no requests. Every operation returns null, and getGenrecEntriesCount
 * returns 0, whatever the arguments.
 */
package com.taltalix.genrec.client;

import com.taltalix.genrec.GenrecEntry;
import com.taltalix.genrec.GenrecEntryManager;
import com.taltalix.genrec.GenrecResult;
import com.taltalix.genrec.GenrecType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ClientGenrecEntryManager<T extends GenrecEntry> extends ClientSupport implements GenrecEntryManager<T> {

	@Override
	protected ServiceType getServiceType()
	{
		// Supplies ClientSupport's getServiceType hook with GENREC, the same value the braddr and
		// location managers return.
		return ServiceType.GENREC;
	}

	@Override
	public GenrecResult<T> copyGenrecEntry(T from_entry, T to_entry, boolean force) {
		return null;
	}

	@Override
	public GenrecResult<T> deleteGenrecEntry(T entry, boolean force) {
		return null;
	}

	@Override
	public T findGenrecEntryByCode(String code) {
		return null;
	}

	@Override
	public T findGenrecEntryByCodeNum(int indx) {
		return null;
	}

	@Override
	public T findGenrecEntryByDisplayOrder(int indx) {
		return null;
	}
	
	@Override
	public List<T> getAllGenrecEntries() {
		return null;
	}

	@Override
	public Date getLastModified() {
		return null;
	}

	@Override
	public GenrecType getType() {
		return null;
	}

	@Override
	public GenrecResult<T> moveGenrecEntry(T from_entry, T to_entry, boolean force) {
		return null;
	}

	@Override
	public GenrecResult<T> persistGenrecEntry(T entry, boolean force) {
		return null;
	}

	@Override
	public GenrecResult<T> uploadAllGenrecEntries(Set<T> entries, boolean force) {
		return null;
	}

	@Override
	public GenrecResult<T> insertGenrecEntry(T entry, T destination_entry,
			boolean force) {
		return null;
	}

	public List<T> getGenrecEntriesByCodeNumRange(int startCodeNum,
			int endCodeNum, int entriesLimit) {
		return null;
	}

	public List<T> getGenrecEntriesByCodeRange(String startCode,
			String endCode, int entriesLimit) {
		return null;
	}
	
	@Override
	public List<T> getGenrecEntriesByCodeNumRange(int startCodeNum,
			int endCodeNum, int entriesLimit,int offset) {
		return null;
	}

	@Override
	public List<T> getLightweightGenrecEntries() {
		return null;
	}

	@Override
	public List<T> getGenrecEntriesByCodeRange(String startCode,
			String endCode, int entriesLimit,int offset) {
		return null;
	}

	@Override
	public int getGenrecEntriesCount() {
		return 0;
	}
}
