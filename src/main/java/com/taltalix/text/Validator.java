package com.taltalix.text;

import com.taltalix.PagedNDXPopModel;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.record.RecordType;
import com.taltalix.spcodes;
import com.taltalix.spfld;
import com.taltalix.vendorrec;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 *  The base class for all Validators.
 */
public abstract class Validator {
	/**
	 * Cache of validators keyed by fixflds entry; entries that get no validator are not stored and
	 * are rebuilt on each call.
	 */
	private static Map m_fixfldsValidators = new Hashtable(101);

	/**
	 * Returns a Validator that is appropriate for the fixflds.Entry
	 * of the specified field spec.  Validators are cached per entry.
	 * @param fixSpec FieldSpec.Fix
	 * @return Validator
	 */
	public static Validator getFixFieldValidator(FieldSpec.Fix fixSpec) {
		fixflds.Entry entry = fixflds.getInstance().getEntry(fixSpec);
		if ( entry == null ) {
			return null;
		}

		// Only the cache lookup and steps 1 and 2 hold this lock; steps 3 and 4 build and store
		// their validator after it is released.
		synchronized (m_fixfldsValidators) {
			Validator val = (Validator) m_fixfldsValidators.get(entry);

			if ( val != null ) {
				return val;
			}

			//
			// 1. Check fixcodes.
			//
			PopModel model;
			boolean canBeMulti;

			if ((model = fixcodes.getInstance().getModel(entry.getNum())) != null) {
				canBeMulti = fixflds.canBeMulti(entry);
				if (model instanceof PagedNDXPopModel) {
					RecordType rectype = null;
					// Paged code lists look up vendor records when validity is 3 and contact
					// records otherwise.
					if ( entry.getValidity() == 3 ) {
						rectype = RecordType.VENDOR;
					} else {
						rectype = RecordType.CONTACT;
					}
					val = new PagedPopModelValidator(model,
						entry.getType() == 'm' || entry.getType() == 'n',
						canBeMulti,
						rectype);
				}
				else {
					val = new PopModelValidator(model,
						entry.getType() == 'm' || entry.getType() == 'n',
						canBeMulti);
				}

				m_fixfldsValidators.put(entry, val);
				return val;
			}

			//
			// 2. Special cases - fields with validation we have hard-coded.
			//
			if ( entry.getNum().equals("138") ) {
				List codes = vendorrec.getValidClaimCodesVector(); // may be null

				if ( codes == null ) {
					codes = new Vector();
				}

				// Example: claim codes [a, b] become codes [-, a, b] with descriptions ["", "Code
				// a", "Code b"]; with no codes only "-" is offered.
				codes.add(0, "-"); // Allow for no claim code defined
				List descs = new Vector(codes.size());

				descs.add(0, ""); // description for no claim code

				int cnt = codes.size();
				for ( int i = 1 /* leave first entry, blank for no claim code */; i < cnt; i++ ) {
					descs.add("Code " + codes.get(i));
				}
				model = new DefaultPopModel();
				DefaultPopModel.setEntries(model, codes, descs);
				val = new PopModelValidator(model, false, false);
				m_fixfldsValidators.put(entry, val);
				return val;
			}
		}

		Validator validator = null;

		//
		// 3. Special data types.
		//
		switch (fixflds.getDataType(entry.getNum()) ) {
			case 8:
				validator = new AmountValidator();
				break;
			case 12:
			case 14:
				switch (entry.getType() ) {
					case 'd':
						validator = DateValidator.getDateValidator();
						break;
					case 'h':
						validator = DateValidator.getDateTimeValidator();
						break;
					case 't':
						validator = DateValidator.getTimestampValidator();
				}
				break;
			default:
				//
				// 4. Handle any other data types.
				//
				LengthValidator lenValidator;
				switch ( entry.getType() ) {
					// The digit limit is checked before the value. 2^32 - 1 = 4294967295 fits in
					// 10 digits, 255 in 3 and 32767 in 5.
					case '#':
						lenValidator = new LengthValidator(10);
						lenValidator.setResolvingValidator(
							new NumericValidator((long) Math.pow(2, 32) - 1));
						validator = lenValidator;
						break;
					case 'b':
					case 'i':
						lenValidator = new LengthValidator(3);
						lenValidator.setResolvingValidator(new NumericValidator(255));
						validator = lenValidator;
						break;
					case 'j':
					case 'k':
						lenValidator = new LengthValidator(5);
						lenValidator.setResolvingValidator(new NumericValidator(32767));
						validator = lenValidator;
						break;
					case 'c':
					case 'l':
					case 'm':
					case 'n':
						// Entry 610 is capped at 15 characters instead of its fixflds length.
						if ( entry.getNum().equals("610") ) {
							validator = new LengthValidator(15);
							break;
						}
						validator = new LengthValidator(fixflds.getLength(entry.getNum()));
						break;
				}
		}

		if ( validator != null ) {
			m_fixfldsValidators.put(entry, validator);
		}

		return validator;
	}

	/**
	 * Return a Validator appropriate for the given spfld entry, as
	 * appropriate.
	 * @param entry Entry
	 * @return Validator
	 */
	public static Validator getSpFieldValidator(spfld.Entry entry) {
		PopModel model = null;

		switch ( entry.getType() ) {
			case 'l':
				String validity = entry.getValidity();
				// Type 'l' gets a code list only for validity 4 or 5; any other validity, or an
				// empty list, falls back to a fixed-length check of the entry's length.
				if ( validity.equals("4") ) {
					model = fixcodes.getInstance().getModel("24");
				}
				else if ( validity.equals("5") ) {
					model = fixcodes.getInstance().getModel("89");
					if ( model == null ) {
						model = fixcodes.getInstance().getModel("100");
					}
				}
				break;
			default:
				model = spcodes.getModel(entry);
				break;
		}

		Validator validator = null;

		if ( model != null && model.size() > 0 ) {
			validator = new PopModelValidator(model, false, false);
		}
		else {
			validator = new LengthValidator(entry.getLength(), true);
		}

		return validator;
	}

	/**
	 * Determines whether this Validator can insist that the
	 * validated element has a certain length.
	 * Defaults to not setting a fixed length.
	 * @return boolean
	 */
	public boolean hasFixedLength() {
		// True only if a resolving validator in the chain reports a fixed length; subclasses may
		// override.
		boolean result = false;

		//
		// Will either set a fixed length, or pass up to its
		// resolvingValidator, if it exists.
		//
		if ( getResolvingValidator() != null ) {
			result = result || getResolvingValidator().hasFixedLength();
		}
		return result;
	}

	/**
	 * Gets a Formatter for the specified RecordElement
	 * @param elem RecordElement
	 * @return Formatter
	 */
	public FormattedGlyphPainter.Formatter getFormatter(RecordElement elem) {
		return null;
	}

	/**
	 * Determines whether this Validator considers the text to be
	 * valid.  If this is NOT the case, isValid() will return false.
	 * @param txt Segment
	 * @return boolean
	 */
	public abstract boolean segmentIsValid(Segment txt);

	/**
	 * @return Validator
	 */
	public Validator getResolvingValidator() {
		return null;
	}

	/**
	 * Determines whether the given element is valid based on the
	 * validation implemented by this Validator.
	 * @param elem RecordElement
	 * @return boolean
	 * @see segmentIsValid(Segment)
	 */
	public final boolean isValid(RecordElement elem) {
		Segment txt = new Segment(); 
		try {
			elem.getText(txt);
		}
		catch (BadLocationException e) {
			return false;
		}
		return isValid(txt);
	}

	/**
	 * Determines whether the given request may be applied to the
	 * specified element.
	 * @param elem RecordElement
	 * @param req ReplaceRequest
	 * @return boolean
	 */
	public boolean canReplace(RecordElement elem, ReplaceRequest req) {
		// Validates the text as it would read after the request, not the request alone. Example:
		// element text "abcd" starting at 10, request offset 11, length 2, "XY" gives "aXYd".
		String newText = (req.str != null ? req.str : "" );
		Segment txt = new Segment();
		try {
			elem.getText(txt);
		}
		catch (BadLocationException e) {
			req.rejected = true;
			req.errorMsg = "couldn't get text: " + e;
			return false;
		}

		// Need to create the new text that would be in the buffer, and validate
		// it, since individual characters' values are not sufficient for validating
		// the content.
		// Note: We don't reuse text received via elem.getText, since if we modify
		// the buffer's array, we possibly will mess up the integrity of the buffer.
		char[] txtArray 	= txt.array;
		int txtOffset	= txt.offset;
		int txtCount 	= txt.count;

		int strLen		    = newText.length();
		int len				= req.length;

		// allocate buffer large enough to contain string as if request
		// completed.
		char[] tmp = new char[txtCount - len + strLen];
		int offs = req.offset - elem.getStartOffset();
		if (offs > 0) {
			// copy left retained Segment
			System.arraycopy(txtArray, txtOffset, tmp, 0, offs);
		}
		if (strLen > 0) {
			// block to be inserted
			System.arraycopy(newText.toCharArray(), 0, tmp, offs, strLen);
		}
		int rightOffs = offs + len;
		// Overwrite with zero length replaces the next strLen characters. Example: "abcd", offset
		// 11, "XY" also gives "aXYd".
		if (len == 0 && req.overwrite) {
			// if overwriting, block to be inserted after insert block
			rightOffs += strLen;
		}
		int rightLen = Math.max(0, txtCount - rightOffs);
		if (rightLen > 0) {
			// copy, right retained Segment
			System.arraycopy(txtArray, txtOffset + (rightOffs), tmp, offs + strLen, rightLen );
		}
		// set Segment to new buffer (which includes inserted block)
		txt.array	= tmp;
		txt.offset	= 0;
		txt.count	= offs + strLen + rightLen;

		boolean result = isValid(txt);
		if (!result) {
			String content = new String(txt.array, txt.offset, txt.count);
			req.rejected = true;
			req.errorMsg = "content '" + content + "' is invalid";
		}
		return result;
	}

	/**
	 * Determines whether the given text is valid based on the
	 * validation implemented by this Validator.
	 * @return boolean
	 * @see segmentIsValid(Segment)
	 */
	public final boolean isValid(Segment txt) {
		// Trims txt in place, so the resolving validator sees the trimmed segment and runs only if
		// this one passes.
		adjustSegment(txt);
		if ( !segmentIsValid(txt) ) {
			return false;
		}
		Validator resolver = getResolvingValidator();
		if ( resolver != null ) {
			return resolver.isValid(txt);
		}
		return true;
	}

	/**
	 * To adjust a Segment before it is processed by this Validator.
	 * Trailing characters up to and including '\n' (EOL and other
	 * control characters) are excluded from the Segment.
	 * @param txt Segment
	 */
	protected static void adjustSegment(Segment txt) {
		int count = txt.count;
		if ( count > 0 ){
			char[] chs = txt.array;
			int offset = txt.offset;
			offset = offset + count -1; // move to end of Segment
			while (offset >= txt.offset) {
				char c = chs[offset];
				// Drops trailing characters up to and including '\n' (tab and NUL among them) but
				// keeps '\r'; an all-control segment becomes empty.
				if (c > '\n') {
					break;
				}
				txt.count--;
				offset--;
			}
		}
	}

	public abstract static class ResolvingValidator extends Validator {
		private Validator resolvingValidator;

		public Validator getResolvingValidator() {
			return resolvingValidator;
		}

		public void setResolvingValidator(Validator validator) {
			resolvingValidator = validator;
		}
	}

	public static class LengthValidator extends ResolvingValidator {
		private int maxLen;
		private boolean fixedLength;

		public LengthValidator(int maxLen) {
			this(maxLen, false);
		}

		public LengthValidator(int maxLen, boolean fixedLength) {
			this.maxLen = maxLen;
			this.fixedLength = fixedLength;
		}

		public boolean hasFixedLength() {
			return fixedLength;
		}

		public boolean segmentIsValid(Segment txt) {
			// Counts characters after trimming; fixedLength is only reported by hasFixedLength and
			// not enforced here.
			return txt.count <= maxLen;
		}

		public int getMaxLen() {
			return maxLen;
		}
	}

	public static class NumericValidator extends Validator {
		private long maxValue;

		public NumericValidator() {
			this(-1); // no maximum
		}

		public NumericValidator(long maxValue) {
			this.maxValue = maxValue;
		}

		/**
		 * An empty segment passes with value 0; any non-digit, including a sign, fails. Example:
		 * "407" sums 7 + 0×10 + 4×100. A maxValue of -1 means no upper limit.
		 */
		public boolean segmentIsValid(Segment txt) {
			char[] chs = txt.array;
			int st = txt.offset;
			int i = st + txt.count - 1;
			long val = 0;
			long exp = 1;
			while (i >= st) {
				if (!Character.isDigit(chs[i])) {
					return false;
				}
				val += (chs[i] - '0') * exp; // add place
				i--;
				exp *= 10;
			}
			return maxValue == -1 || val <= maxValue;
		}
	}
}
