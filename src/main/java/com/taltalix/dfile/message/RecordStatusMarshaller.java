/*
 * Converts RecordStatus values to and from MessageBody entries under a name prefix. The record key
 * is handled by a nested RecordKeyMarshaller, which the constructor sets to the new form and links
 * to this marshaller as its parent. The deletion date travels as epoch milliseconds, and the lock
 * flags travel as booleans. Unmarshalling returns an anonymous RecordStatus whose getters return
 * the values read at that moment.
 */
package com.taltalix.dfile.message;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordStatus;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.util.Date;

public class RecordStatusMarshaller extends ClassMarshallerBase<RecordStatus>
{
	private RecordKeyMarshaller	recordKeyMarshaller	= new RecordKeyMarshaller(true);

	public RecordStatusMarshaller()
	{
		super(RecordStatus.class);
		recordKeyMarshaller.setParentMarshaller(this);
		recordKeyMarshaller.setNewForm(true);
	}

	@Override
	public void marshalClass(MessageBody body, String name, RecordStatus obj)
			throws MessageException
	{
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		String keyName = prefix.eval("recordKey");
		recordKeyMarshaller.marshalClass(body, keyName, obj.getRecordKey());
		Date deletionDate = obj.getDeletionDate();
		// A missing deletion date is encoded as -1 so the entry is always written.
		long ts = deletionDate == null ? -1 : deletionDate.getTime();
		body.setLong(prefix.eval("deletionDate"), ts);
		body.setBoolean(prefix.eval("wasLocked"), obj.wasLocked());
		body.setBoolean(prefix.eval("isLocked"), obj.isLocked());
	}

	@Override
	public RecordStatus unmarshalClass(MessageBody body, String name)
			throws MessageException
	{
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		String keyName = prefix.eval("recordKey");
		final RecordKey key = recordKeyMarshaller.unmarshal(body, keyName,
				RecordKey.class);
		long del = body.getLong(prefix.eval("deletionDate"), -1);
		// Any value of zero or less maps back to null. This covers the -1 written for no date and
		// the -1 default for a missing entry, and it also covers an actual date at epoch 0.
		final Date deletionDate = del <= 0 ? null : new Date(del);
		final boolean wasLocked = body.getBoolean(prefix.eval("wasLocked"), false);
		final boolean isLocked = body.getBoolean(prefix.eval("isLocked"), false);
		// The anonymous status captures the final locals, so later changes to the body do not
		// affect it.
		RecordStatus status = new RecordStatus() {
			@Override
			public RecordKey getRecordKey()
			{
				return key;
			}

			@Override
			public Date getDeletionDate()
			{
				return deletionDate;
			}

            @Override
            public boolean wasLocked()
            {
                return wasLocked;
            }

            @Override
            public boolean isLocked()
            {
                return isLocked;
            }
		};
		return status;
	}
}
