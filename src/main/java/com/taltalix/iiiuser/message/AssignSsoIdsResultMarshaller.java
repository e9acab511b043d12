/*
 * Converts an AssignSsoIdsResult to and from flat MessageBody keys under a caller-given prefix. It
 * stores the successful and total counts, plus an indexed list of error username/message pairs
 * with an errorCount key.
 */
package com.taltalix.iiiuser.message;

import com.taltalix.iiiuser.AssignSsoIdsResult;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class AssignSsoIdsResultMarshaller extends ClassMarshallerBase<AssignSsoIdsResult> {

	public AssignSsoIdsResultMarshaller() {
		super(AssignSsoIdsResult.class);
	}
	
	private static String key(String prefix, String key) {
		return String.format("%s.%s", prefix, key);
	}
	
	/**
	 * Indexed form: prefix "res", key "errorMessage" and index 2 give "res.errorMessage.2".
	 */
	private static String key(String prefix, String key, int index) {
		return String.format("%s.%s.%d", prefix, key, index);
	}

	@Override
	public AssignSsoIdsResult unmarshalClass(MessageBody body,
			String valuePrefix) throws MessageException {

		AssignSsoIdsResult.Builder builder = AssignSsoIdsResult.builder()
				.withSuccessful(body.getInt(key(valuePrefix, "successful"), 0))
				.withTotal(body.getInt(key(valuePrefix, "total"), 0));

		// Missing keys read as 0 or null, so a body written from a null result yields zero counts
		// and no errors.
		int errorCount = body.getInt(key(valuePrefix, "errorCount"), 0);
		for (int i = 0; i < errorCount; ++i) {
			builder.addError(
					body.getString(key(valuePrefix, "errorUsername", i), null),
					body.getString(key(valuePrefix, "errorMessage", i), null));
		}
		return builder.build();
	}

	@Override
	public void marshalClass(MessageBody body, String valuePrefix,
			AssignSsoIdsResult result) throws MessageException {

		if (result == null)
			return;

		body.setInt(key(valuePrefix, "successful"), result.getSuccessful());
		body.setInt(key(valuePrefix, "total"), result.getTotal());
		int i = 0;
		for (AssignSsoIdsResult.Error error : result.getErrors()) {
			body.setString(key(valuePrefix, "errorUsername", i),
					error.getUsername());
			body.setString(key(valuePrefix, "errorMessage", i),
					error.getMessage());
			++i;
		}
		// Written after the loop so it equals the number of pairs actually set, which
		// unmarshalClass uses as its loop bound.
		body.setInt(key(valuePrefix, "errorCount"), i);
	}

}
