/*
 * Edits and checks a short code field in a record document. canReplace lowercases any replacement
 * text that holds an uppercase letter. verify checks a record that is not yet stored. It rejects a
 * code that is empty when empty is not allowed, is too long, is already used by another record of
 * the same type, holds an inner space, or equals one of the reserved words. Otherwise it pads the
 * code with trailing spaces to five characters.
 */
package com.taltalix.text;

import com.taltalix.milstring;
import com.taltalix.record.AbstractNdxRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;

import javax.swing.text.BadLocationException;

public class VendorCodeField extends NewRecordField
{
	/**
	 * Longest code allowed; both the subfield validator and the length check in verify use this
	 * limit.
	 */
	public static final int MAX_LENGTH = 5;

	public VendorCodeField(RecordElement parent, int offs0, int offs1)
		{ super(parent, offs0, offs1); }

	protected RecordElement createSubfields(int offs0, int offs1)
	{
		RecordElement elem = super.createSubfields(offs0, offs1);
		// Attaches the length limit to the subfield element so the subfield itself enforces it.
		elem.setValidator(new Validator.LengthValidator(MAX_LENGTH));
		return elem;
	}

	public boolean canReplace(ReplaceRequest req)
	{
		boolean bValid = super.canReplace(req);
		// Only text of an allowed replacement is touched; a null string passes through unchanged.
		if (bValid && req.str != null)
		{
			boolean bHasUpper = false;
			int len = req.str.length();
			for (int i = 0; i < len; ++i)
			{
				if (Character.isUpperCase(req.str.charAt(i)))
				{
					bHasUpper = true;
					break;
				}
			}
			// Rewriting is skipped when no uppercase letter is found; for example "AbC" becomes
			// "abc" and the request is flagged as adjusted.
			if (bHasUpper)
			{
				req.str = req.str.toLowerCase();
				req.adjusted = true;
			}
		}
		return bValid;
	}

	public boolean verify(RecordVerifier.Result result)
	{
		super.verify(result);
		RecordID recID = getRecordDocument().getRecordID();
		RecordType ndxType = recID.getRecordType();
		// Checks run only for a record that does not exist yet, so an existing record's code is
		// not checked again.
		if (recID == null || !RecordUtils.recordExists(recID))
		{
			RecordElement elem = getSubfields();
			String sCode = elem.getText();
			milstring ms = milstring.getInstance();
			boolean bCodeContainsSpaces = false;
			int nCount = sCode.length();
			// Trailing spaces are left out of the count first, so padding from an earlier verify
			// is not taken as an inner space; for "ab c " nCount ends at 4 and the space at index
			// 2 is caught.
			while (nCount > 0)
			{
				if (sCode.charAt(nCount-1) == ' ')
					nCount--;
				else
					break;
			}
			for (int i=0; i<nCount; i++)
			{
				if (sCode.charAt(i) == ' ')
				{
					bCodeContainsSpaces = true;
					break;
				}
			}
			// Finds any record of the same type that already uses this code; a match fails the
			// check and adds a second message.
			RecordID existID = AbstractNdxRecord.findRecordID(ndxType, sCode);
			boolean allowEmpty = FieldUtils.isAllowEmpty(this);

			if ((sCode.length() == 0 && (!allowEmpty)) ||
				sCode.length() > MAX_LENGTH || existID != null 
				|| bCodeContainsSpaces || sCode.equals("none") 
				|| sCode.equals("none ") || sCode.equals("multi"))
			{
				// The message covers the subfield's content span, from its start offset to start
				// plus content length.
				int nCodeLen = elem.getContent().length();
				RecordVerifier.Message message = new RecordVerifier.Message(
					elem, elem.getStartOffset(), elem.getStartOffset() + nCodeLen,
					ms.format("Invalid %0 code.",
					    ndxType.getDisplay().toLowerCase())
				);

				if (existID != null)
				{
					message.addMessage(ms.format("%0 code already exists.",
						 ndxType.getTitleDisplay()));
				}

				result.addFailure(message);
			}
			else
			{
				int index;
				if ((index = sCode.indexOf(' ')) > -1)
				{
					// The first space can only begin the trailing run here, so index 0 means the
					// whole code is spaces, which fails.
					if (index == 0)
					{
						RecordVerifier.Message message = new RecordVerifier.Message(
							elem, ms.format("Invalid %0 code.",
							     ndxType.getDisplay().toLowerCase())
						);
						result.addFailure(message);

					}
					else
					{
						nCount = sCode.length();
						for (int i=index; i<nCount; i++)
						{
							if (sCode.charAt(i) != ' ')
							{
								RecordVerifier.Message message = new RecordVerifier.Message(
									elem, ms.format("Invalid %0 code.",
									    ndxType.getDisplay().toLowerCase())
								);
								result.addFailure(message);
								break;
							}
						}
					}
				}
				
				// Pads only when result still holds no failure, including any from super.verify,
				// and an empty code is not allowed; for example "ab" becomes "ab" followed by
				// three spaces.
				if (result.isEmpty() && sCode.length() < MAX_LENGTH &&
					(!allowEmpty))
				{
					StringBuffer buf = new StringBuffer(MAX_LENGTH);
					buf.append(sCode);
					for (int i = sCode.length(); i < 5; ++i)
						buf.append(' ');
					try
					{
						elem.setText(buf.toString());
					}
					catch (BadLocationException ex)
					{
						// A failed setText is reported as a verify failure instead of being
						// thrown.
						RecordVerifier.Message message = new RecordVerifier.Message(
							elem, ms.format("Couldn't pad %0 code '%1' with spaces.",
							    ndxType.getDisplay().toLowerCase(), sCode));
						result.addFailure(message);
					}
				}
			}
		}
		return !result.isEmpty();
	}
}
