package com.taltalix.common.record;

import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;

/**
 * A RecordLoader implementation which designates that the RecordData fetched
 * is from a collection style component. Loading itself is delegated
 * to another RecordLoader.
 */
public final class CollectionRecordLoader extends RecordLoader
{
	/**
	 * This flag is only stored here and is never passed to the delegate.
	 */
	private boolean fetchSoftlinkOwners = false;
	private RecordLoader delegate;

	public CollectionRecordLoader(RecordLoader delegate)
	{
		// delegate must be non-null: every loading call is forwarded to it unchanged.
		this.delegate = delegate;
	}

	public boolean isChanged()
	{
		return delegate.isChanged();
	}

	public boolean isSupportEmptyLoad()
	{
		return delegate.isSupportEmptyLoad();
	}

	public Response getRecordData(RecordID recID, RecordOp op)
	{
		return delegate.getRecordData(recID, op);
	}

	public boolean isFetchSoftlinkOwners() {
		return fetchSoftlinkOwners;
	}

	public void setFetchSoftlinkOwners(boolean b) {
		fetchSoftlinkOwners = b;
	}
}
