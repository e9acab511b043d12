package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.service.message.MessageBody;

/**
 * Defines a set of methods used to get blob information from a MessageBody and
 * put blob information into a MessageBody.
 */
public interface BlobMarshaller {

	/**
	 * Unmarshalls attributes from a MessageBody into a Blob and returns it.
	 */
	public DigitalItemBlob unmarshalBlob(MessageBody msg, String prefix);

	/**
	 * Marshalls attributes from a Blob into a MessageBody.
	 */
	public void marshalBlob(MessageBody msg, String prefix, DigitalItemBlob blob);
}
