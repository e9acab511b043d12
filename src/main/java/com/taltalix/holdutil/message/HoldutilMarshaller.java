/*
 * Assembles the message marshaller for the holdutil service on top of DefaultMarshaller's own
 * registrations. Holdshelf, cancelled-hold and holdscan entries are handled as beans, record keys
 * by RecordKeyMarshaller, and the report types as JSON through one shared Gson-backed marshaller.
 * The report types that ClientHoldutilManager exchanges (LimitCriteria, ProgressCounts,
 * HoldCounts, HoldView and HoldId) are all registered here.
 */
package com.taltalix.holdutil.message;

import com.taltalix.holdutil.HoldCounts;
import com.taltalix.holdutil.HoldId;
import com.taltalix.holdutil.HoldRemoved;
import com.taltalix.holdutil.HoldResultsStatus;
import com.taltalix.holdutil.HoldView;
import com.taltalix.holdutil.HoldscanEntry;
import com.taltalix.holdutil.HoldshelfEntry;
import com.taltalix.holdutil.LimitCriteria;
import com.taltalix.holdutil.ProgressCounts;
import com.taltalix.holdutil.ojm.Marshalling;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonClassMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

/**
 * HoldutilMarshaller registers the bean and JSON marshallers of the holdutil types.
 */

public class HoldutilMarshaller extends DefaultMarshaller implements Marshalling {
	/**
	 * This field is static, so it is built once from BUILDER when the class loads and is shared by
	 * every HoldutilMarshaller instance and by all six JSON class marshallers.
	 */
	private static final Marshaller jsonMarshaller = GsonMarshaller.buildUsing(BUILDER);

	public HoldutilMarshaller() {
		super();
		addMarshaller(BeanMarshaller.create(HoldshelfEntry.class));
		addMarshaller(BeanMarshaller.create(HoldRemoved.class));
		addMarshaller(BeanMarshaller.create(HoldscanEntry.class));
		addMarshaller(new RecordKeyMarshaller());
		//JSON marshalled types
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, HoldView.class));
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, LimitCriteria.class));
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, HoldCounts.class));
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, HoldResultsStatus.class));
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, ProgressCounts.class));
		addMarshaller(new JsonClassMarshaller<>(jsonMarshaller, HoldId.class));
	}
}
