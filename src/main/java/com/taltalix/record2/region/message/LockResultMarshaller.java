/*
 * Converts LockResult values to and from a message body, storing a successful result's lock or a
 * failed result's reason under one shared prefix.
 */
package com.taltalix.record2.region.message;

import com.taltalix.record2.region.LockResult;
import com.taltalix.record2.region.RecordRegionLock;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class LockResultMarshaller extends ClassMarshallerBase<LockResult> {

	public LockResultMarshaller() {
		super(LockResult.class);
	}

	@Override
	public LockResult unmarshalClass(final MessageBody body, final String prefix) {
		RecordRegionLock lock = unmarshal(body, prefix, RecordRegionLock.class);
		if (lock != null) {
			return LockResult.success(lock);
		}
		else {
			// No lock could be read at this prefix, so the value there is taken as the failure
			// reason, with "<unspecified>" passed as the fallback.
			return LockResult.failure(body.getString(prefix, "<unspecified>"));
		}
	}

	@Override
	public void marshalClass(final MessageBody body, final String prefix,
			final LockResult result) {
		marshal(body, prefix, result.lock().isPresent() ? result.lock().get() : result.reason().orNull());
	}

}
