/*
 * Converts one title paging report item to and from message body fields named under a prefix taken
 * from name: the record key, plus the scan date as epoch milliseconds when the item has one.
 */
package com.taltalix.notices.message;

import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.stub.TitlePagingReportItemStub;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.util.Date;

public class TitlePagingReportItemMarshaller extends
		ClassMarshallerBase<TitlePagingReportItem> {

	public TitlePagingReportItemMarshaller() {
		super(TitlePagingReportItem.class);
	}

	/** {@inheritDoc} */
	@Override
	public TitlePagingReportItem unmarshalClass(MessageBody body, String name)
			throws MessageException {
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		RecordKey key = null;
		key = unmarshal(body, prefix.eval("recordKey"), RecordKey.class);
		// -1 marks a missing date because marshalClass writes dateScanned only when the item has
		// one; a date of exactly -1 ms therefore also reads back as null.
		Long l = body.getLong(prefix.eval("dateScanned"), -1L);
		Date d = null;
		// Any item without a record key comes back as null, even if a scan date was present.
		if(null == key)
			return null;
		if(l != -1)
			d = new Date(l);
		return new TitlePagingReportItemStub(key, d);
	}

	/** {@inheritDoc} */
	@Override
	public void marshalClass(MessageBody body, String name,
			TitlePagingReportItem item) throws MessageException {
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		if(item.getDateScanned() != null)
			body.setLong(prefix.eval("dateScanned"), item.getDateScanned().getTime());
		marshal(body, prefix.eval("recordKey"), item.getRecordKey());
	}

}
