/*
 * Assembles the Marshaller used for region lock messages from four class marshallers: record keys,
 * record types, region locks and lock results.
 */
package com.taltalix.record2.region.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling {

	public static Marshaller newMarshaller() {
		return DefaultMarshaller.using(
				recordKeyMarshaller(),
				new RecordTypeMarshaller(),
				new RecordRegionLockMarshaller(),
				new LockResultMarshaller());
	}

	private static ClassMarshaller recordKeyMarshaller() {
		RecordKeyMarshaller marshaller = new RecordKeyMarshaller();
		// The record key marshaller is built with defaults turned off before it is handed to the
		// default marshaller.
		marshaller.setUseDefaults(false);
		return marshaller;
	}

}
