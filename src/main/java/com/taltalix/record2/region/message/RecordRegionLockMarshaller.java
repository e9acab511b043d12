/*
 * Writes a RecordRegionLock as three entries under suffixes of a prefix and rebuilds it from them
 * through the lock's builder. For prefix "lock" the entries are "lock.recordKey", "lock.region"
 * and "lock.token".
 */
package com.taltalix.record2.region.message;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.region.RecordRegionLock;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class RecordRegionLockMarshaller extends ClassMarshallerBase<RecordRegionLock> {

	public RecordRegionLockMarshaller() {
		super(RecordRegionLock.class);
	}

	@Override
	public RecordRegionLock unmarshalClass(final MessageBody body, final String prefix) {
		// Stays null when the builder rejects the fields, and LockResultMarshaller treats that
		// null as a failed result to read instead.
		RecordRegionLock lock = null;
		try {
			lock = new RecordRegionLock.Builder()
				.forRecord(unmarshal(body, prefix + ".recordKey", RecordKey.class))
				.withRegion(unmarshal(body, prefix + ".region", String.class))
				.withToken(unmarshal(body, prefix + ".token", String.class))
				.build();
		}
		catch (IllegalArgumentException e) {
			// incomplete or invalid lock fields: no lock is returned
		}
		return lock;
	}

	@Override
	public void marshalClass(final MessageBody body, final String prefix,
			final RecordRegionLock lock) {
		marshal(body, prefix + ".recordKey", lock.recordKey());
		marshal(body, prefix + ".region", lock.region());
		marshal(body, prefix + ".token", lock.token());
	}

}
