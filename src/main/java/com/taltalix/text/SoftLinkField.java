/*
 * A variable field whose verification adds checks on SLK-prefixed record ids. verify runs the
 * inherited checks, then a SoftLinkFieldVerifier that writes failures straight into the shared
 * result, and reports failure if either stage found any. The verifier parses the text after SLK
 * into a record key and tests it against the check-digit service's range and check-digit rules.
 */
package com.taltalix.text;

import com.google.common.collect.Iterators;
import com.taltalix.milstring;
import com.taltalix.record.SoftLinkCheckDigits;
import com.taltalix.record2.RecordKey;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SoftLinkField extends VarField {
	public SoftLinkField(RecordElement p, int offs0, int offs1) {
		super(p, offs0, offs1);
	}

	@Override
	public boolean verify(RecordVerifier.Result result) {
		boolean hasFailures = super.verify(result);

		// verifyContent returns nothing, so new failures are detected by comparing the failure
		// count before and after it runs.
		int prevFailureCount = Iterators.size(result.getFailures());

		SoftLinkFieldVerifier verifier = new SoftLinkFieldVerifier(this);
		verifier.verifyContent(result);

		int curFailureCount = Iterators.size(result.getFailures());

		if (curFailureCount != prevFailureCount)
			hasFailures = true;

		return hasFailures;
	}

	public static class SoftLinkFieldVerifier {
		private SoftLinkField field;

		public SoftLinkFieldVerifier(SoftLinkField field) {
			this.field = field;
		}

		/**
		 * Order matters: an in-range key passes even when it ends in a or x. Only out-of-range
		 * keys are parsed again without their last character, then reported as a bad record id or
		 * a bad check digit.
		 */
		public void verifyContent(RecordVerifier.Result result) {
			String content = getContent();

			content = StringUtils.trimToEmpty(content);

			if (content.isEmpty()) {
				return;
			}

			// if content does not start with SLK then add failure
			if (!content.startsWith("SLK")) {
				addFailure(result, "Field '%0' with content '%1' must start with SLK.");
			} else {
				RecordKey contentKey = parseRecordKey(content);

				if (contentKey == null || contentKey.getRecordType()
						== null) {
					addFailure(result, "Field '%0' with content '%1' has malformed record id");
				} else if (inRange(contentKey)) {
					// record id is in range, nothing to report
				} else if (content.endsWith("a") || content.endsWith("x")) {
					testCheckDigitContent(result, content);
				} else if (!hasValidCheckDigit(contentKey)) {
					testCheckDigitContent(result, content);
				}
			}
		}

		private void testCheckDigitContent(RecordVerifier.Result result,
				String content) {
			String recIdString = removeLastChar(content);
			RecordKey recId = parseRecordKey(recIdString);

			if (!inRange(recId)) {
				addFailure(result, "Field '%0' with content '%1' has invalid record id");
			} else {
				addFailure(result, "Field '%0' with content '%1' has invalid check digit.");
			}
		}

		private String removeLastChar(String s) {
			return s.substring(0, s.length() - 1);
		}

		/**
		 * Uses the text after the first SLK, and any parse exception yields null, logged at trace
		 * level, which callers report as malformed or out of range.
		 */
		private RecordKey parseRecordKey(String s) {
			s = StringUtils.substringAfter(s, "SLK");

			try {
				return getSoftLinkCheckDigits().newRecordKey(s);
			} catch (Exception ignore) {
				Logger.getLogger(getClass()).trace("invalid key", ignore);
				return null;
			}
		}

		private boolean hasValidCheckDigit(RecordKey recordKey) {
			return getSoftLinkCheckDigits().hasCheckDigit(recordKey);
		}

		private boolean inRange(RecordKey key) {
			return key != null && getSoftLinkCheckDigits().isInRange(key);
		}

		protected SoftLinkCheckDigits getSoftLinkCheckDigits() {
			return com.taltalix.record.SoftLinkCheckDigits.getInstance();
		}

		protected String getContent() {
			return field.getContent();
		}

		protected void addFailure(RecordVerifier.Result result, String formatKey) {
			milstring ms = milstring.getInstance();
			// The label and the current content fill the message's two placeholders, and the
			// message spans the field from its start to one before its end offset.
			String msg = ms.format(formatKey, field.getLabel(), getContent());
			RecordVerifier.Message verifierMsg = new RecordVerifier.Message(field, field.getStartOffset(),
					field.getEndOffset() - 1, msg);
			result.addFailure(verifierMsg);
		}
	}
}
