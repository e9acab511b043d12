package com.taltalix.text;

import com.taltalix.m2btab;

import javax.swing.text.Segment;

/**
 * A MARC field that looks like a normal MARC field but
 * is never written back.  Edits after the field group
 * tag cause that tag to be recomputed from the MARC
 * information using the "fse" table.
 */
public class Z39Field extends MARCField
{
	public Z39Field(RecordElement parent, int offs0, int offs1)
		{ super(parent, offs0, offs1, false); }

	protected FieldGroupTag createTag(int offs0, int offs1)
	{
		FieldGroupTag tag = super.createTag(offs0, offs1);
		RecordConstants.setFieldGroupDisplay(tag, RecordConstants.ShowFieldGroupLabel);
		return tag;
	}

	public char getTag()
		{ return 'M'; }

	public boolean write(StringBuffer buf)
		{ return false; /* unwriteable */ }

	public boolean canReplace(ReplaceRequest req)
	{
		boolean result = super.canReplace(req); 
		// Only user edits beyond the first two characters recompute the group tag; edits at the
		// start are left alone.
		if (result && req.userInitiated && req.offset > getStartOffset()+1)
		{
			char newTag = (char) 0;

			m2btab m2b = m2btab.getFile(getRecordDocument(), "fse");
			if (m2b != null)
			{
				Segment marcInfo = FieldUtils.getMARCInfo(this);
				int offs = req.offset;
				RecordElement mtag = getMARCTagElement();
				// If the edit touches the MARC tag, the tag is looked up from the MARC info as it
				// will read after the edit.
				if (offs >= mtag.getStartOffset() && offs <= mtag.getEndOffset())
					marcInfo = FieldUtils.computeSegment(marcInfo, req, mtag.getStartOffset());
				newTag = m2b.getTag(marcInfo);
			}
			// '?' marks a missing "fse" table or no matching entry.
			if (newTag == (char) 0)
				newTag = '?';

			// Example: field at 100, edit at 105 with length 2. preceding keeps 5 characters,
			// drops the first, and sets its new first to newTag. The request becomes offset 101,
			// length 6, text newTag plus 3 old characters plus the inserted text.
			StringBuffer preceding = new StringBuffer(getText());
			preceding.setLength(req.offset - getStartOffset());	// everything up to start of replace
			preceding.deleteCharAt(0);
			preceding.setCharAt(0, newTag);

			req.offset = getStartOffset()+1;						// begin after the leading tag
			if (!req.overwrite || req.length != 0)					// unless an empty overwrite,
				req.length = preceding.length() + req.length;		// fixup lengths and update
			if (req.str != null)
			preceding.append(req.str);								// text
			req.str = preceding.toString();
			req.adjusted = true;
		}
		return result;
	}
}
