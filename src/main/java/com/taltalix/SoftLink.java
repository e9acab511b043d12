/*
 * Reads, adds and removes soft links, which are variable fields in a work record whose content is
 * a prefix followed by another record's id. getSoftlinkSpec finds the field tag for a record type
 * through LinkUtils. getLinkIDs parses such fields back into RecordID values. findLinkField,
 * addLink and removeLink build the same prefix-plus-id text and look it up, insert it or remove
 * it. When the add_erm_checkdigit option is on, ERM ids carry a check digit. Failures are reported
 * with the nested unchecked SoftLink.Exception.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class SoftLink
{
	/**
	 * Inside SoftLink this nested class hides java.lang.Exception, which is why the code writes
	 * java.lang.Exception and java.lang.String in full; its private constructor means only
	 * SoftLink can create one.
	 */
	public static class Exception extends RuntimeException
	{
		private Exception(java.lang.String s)
		{
			super(s);
		}
	}

	//=========================================================================

	private static Map SPEC_CACHE = new WeakHashMap();

	//=========================================================================

	private static FieldSpec.Var getSoftlinkSpec(RecordType rectype)
	{
		ApplicationContext context = ApplicationContext.Registry.lookup();
		char tag = LinkUtils.getSoftlinkTag(context, rectype);
		// A tag of '\0' means the record type has no soft-link field, so the method returns null;
		// callers treat that as "no links" or "cannot link".
		return (tag > '\0' ? FieldSpecFactory.getVar(tag) : null);
	}

	//-------------------------------------------------------------------------

	/**
	Get the ids to which the given record is softlinked.
	@param rec the given record (which must be work rec, not immutable)
	@param rectype the record type to return against which to filter
	@return List Of RecordID; never null
	*/
	public static List getLinkIDs(WorkRec rec, RecordType rectype)
	{
		FieldSpec.Var spec = getSoftlinkSpec(rec.getRecordType());
		// When there is no spec or no field, the shared immutable Collections.EMPTY_LIST is
		// returned; otherwise the result is a new Vector.
		if (spec == null) return Collections.EMPTY_LIST;

		List fields = FieldUtils.getVarFields(rec, spec);
		if (fields.isEmpty()) return Collections.EMPTY_LIST;

		String prefix = LinkUtils.getSoftlinkPrefix();
		List links = new Vector();
		for (int i=0, cnt=fields.size(); i < cnt; i++)
		{
			String content = ((VarField) fields.get(i)).getContent();
			// Fields without the soft-link prefix are skipped.
			if (content.startsWith(prefix))
			{
				String sRecID = content.substring(prefix.length());

				//monkey wrench for erm
				boolean bHasCheck = false;

				// For ERM links, the length of the stored id decides whether it includes a check
				// digit.
				if (RecordType.ERM == rectype && EOFactory.getEOBoolean("add_erm_checkdigit", true))
				{
					RecordID[] hashRange = RecordID.Utils.getValidRange(null, rectype);

					if (hashRange != null)
					{
						// This counts the digits of the highest valid record number: if that
						// number is 9999999, it has 7 digits, so a 9-character id is read as
						// having a check digit.
						int length = String.valueOf(hashRange[1].getRecordNumber()).length();

						if (sRecID.length() == length + 2)
						{
							//well, includes a checks digit
							bHasCheck = true;
						}
					}
				}

				try
				{
					// A parse failure is printed, and only that field is skipped; the remaining
					// fields are still read.
					RecordID recID = RecordID.Utils.createID(null, sRecID, bHasCheck, false);

					// RecordType.ALL keeps every parsed id; any other type keeps only ids of that
					// type.
					if ((rectype == RecordType.ALL) || (rectype == recID.getRecordType()))
					{
						links.add(recID);
					}
				}
				catch (java.lang.Exception e)
				{
					System.err.println("SoftLink.getLinkIDs(" + rec + "), content = " + content + ":" + e);
				}
			}
		}

		return links;
	}

	//-------------------------------------------------------------------------

	public static VarField findLinkField(WorkRec parentRec, RecordID childID)
	{
		// A null parent or child gives null, the same result as finding no link.
		if ((parentRec == null) || (childID == null)) { return null; }

		FieldSpec.Var spec = getSoftlinkSpec(parentRec.getRecordType());
		if (spec == null) { return null; }

		StringBuffer buf = new StringBuffer(16);
		buf.append(LinkUtils.getSoftlinkPrefix());
		buf.append(childID.toString());

		//add in a check digit for erm records
		if (RecordType.ERM == childID.getRecordType() && EOFactory.getEOBoolean("add_erm_checkdigit", true))
			buf.append(childID.getCheckDigit());

		String target = buf.toString();
		VarField fld = null;

		//look till we find, else null
		List fields = FieldUtils.getVarFields(parentRec, spec);
		for (int i=0, cnt=fields.size(); i < cnt; i++)
		{
			VarField f = (VarField) fields.get(i);

			// Content is compared without regard to case, and the first matching field is
			// returned.
			if (f.getContent().equalsIgnoreCase(target))
			{
				fld = f;

				break;
			}
		}
		return fld;
	}

	//-------------------------------------------------------------------------

	public static void addLink(WorkRec parentRec, RecordID childID) throws Exception
	{
		// The duplicate check runs first, so an existing link throws before the spec lookup.
		if (findLinkField(parentRec, childID) != null)
		{
			throw new Exception(milstring.getInstance().format("%0 is already associated with %1",
																												 parentRec.getRecordID().getFormalName(),
																												 childID.getFormalName()));
		}

		FieldSpec.Var spec = getSoftlinkSpec(parentRec.getRecordType());
		if (spec == null)
		{ throw new Exception(milstring.getInstance().format("Cannot associate links in %0 records!", parentRec.getRecordType().getTitleDisplay())); }

		StringBuffer buf = new StringBuffer(16);
		buf.append(LinkUtils.getSoftlinkPrefix());
		// The id is appended through its string form, with a check digit added for ERM records.
		buf.append(childID);

		//add in a check digit for erm records
		if (RecordType.ERM == childID.getRecordType() && EOFactory.getEOBoolean("add_erm_checkdigit", true))
			buf.append(childID.getCheckDigit());

		VarField fld = FieldUtils.insertField(parentRec,
																					FieldSpecFactory.getVar(spec.getTag(), buf.toString()));
		// insertField returning null is reported as a failure to associate the records.
		if (fld == null)
		{ throw new Exception(milstring.getInstance().format("Couldn't associate %0 with %1!", parentRec.getRecordID().getFormalName(), childID.getFormalName())); }
	}

	//-------------------------------------------------------------------------

	public static void removeLink(WorkRec parentRec, RecordID childID) throws Exception
	{
		// Removing a link that does not exist throws, and nothing is removed.
		VarField fld = findLinkField(parentRec, childID);
		if (fld == null)
		{ throw new Exception(milstring.getInstance().format("%0 is not associated with %1!", parentRec.getRecordID().getFormalName(), childID.getFormalName())); }

		FieldUtils.removeField(fld);
	}

	// ------------------------------------------------------------------------
	// determines whether a given recID is soft linked with the parent record of the given model.

	public static boolean isSoftLinkedToParent(RecordID recID, ILSModel model)
	{
		// Null arguments, an id with a non-empty campus, or a model without a parent record all
		// give false.
		if (recID == null || model == null) return false;

		// records with a campus can't be associated with anything
		if (recID.getCampus().length() > 0) return false;

		Record parentRec = model.getParentRecord();

		if (parentRec == null) return false;

		// The result is the negation of LinkUtils.containsLink for the parent record.
		return !LinkUtils.containsLink(parentRec, recID);
	}
}
