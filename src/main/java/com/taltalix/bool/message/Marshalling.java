/*
 * Assembles the message marshaller for this module from one handler per class. ReviewFileBridge,
 * record keys, record types, entries, statuses, keyed ids and BoolField go through bean-style or
 * dedicated marshallers. ReviewFile, ReviewFileDefinition and SavedSearch are carried as JSON by a
 * single shared Gson-based marshaller, which is built from the BUILDER inherited from the
 * implemented ojm Marshalling interface.
 */
package com.taltalix.bool.message;

import com.taltalix.bool.BoolEntry;
import com.taltalix.bool.BoolRecordKeyWithId;
import com.taltalix.bool.BoolStatus;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonClassMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling implements com.taltalix.bool.ojm.Marshalling {

	/**
	 * Built once from the inherited BUILDER, so the three JSON class marshallers share the same
	 * registered type adapters.
	 */
	private static final com.taltalix.ojm.Marshaller jsonMarshaller = GsonMarshaller.buildUsing(BUILDER);
	
	
	/**
	 * Each call returns a fresh marshaller, but all of them share the static JSON marshaller.
	 */
	public static com.taltalix.service.message.Marshaller newMarshaller() {
		return DefaultMarshaller.using(
				BeanMarshaller
					.create(ReviewFileBridge.class)
					.addCntrlToXmlProperty("listExportSpec")
					.addCntrlToXmlProperty("listerSpec")
					.addCntrlToXmlProperty("boolQuery"),
				recordKeyMarshaller(),
				new RecordTypeMarshaller(),
				BeanMarshaller.create(BoolEntry.class),
				statusMarshaller(),
				BeanMarshaller.create(BoolRecordKeyWithId.class),
				new BoolFieldMarshaller(),
				new JsonClassMarshaller<ReviewFile>(jsonMarshaller, ReviewFile.class),
				new JsonClassMarshaller<ReviewFileDefinition>(jsonMarshaller, ReviewFileDefinition.class),
				new JsonClassMarshaller<SavedSearch>(jsonMarshaller, SavedSearch.class)
			);
	}
	
	/**
	 * The record key marshaller is switched to its new form before use.
	 */
	private static ClassMarshaller recordKeyMarshaller() {
		RecordKeyMarshaller marshaller = new RecordKeyMarshaller();
		marshaller.setNewForm(true);
		return marshaller;
	}
	
	/**
	 * Marks statusCode as a required property of BoolStatus.
	 */
	private static ClassMarshaller statusMarshaller() {
		BeanMarshaller<BoolStatus> marshaller = BeanMarshaller.create(BoolStatus.class);
		marshaller.addRequiredProperty("statusCode");
		return marshaller;
	}
}
