package com.taltalix.symposia;

import com.taltalix.common.fields.FieldException;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.util.List;

public class CollectionRecord extends WorkRec.Parent {
	public static final FieldSpec.Fix CONFIDENTIAL_FLD = FieldSpecFactory.getFix(21);
	public static final FieldSpec.Fix REVIEW_FLD = FieldSpecFactory.getFix(22);
	public static final FieldSpec.Fix PUBLISH_FLD = FieldSpecFactory.getFix(23);
	public static final FieldSpec.Fix EDITABLE_FLD = FieldSpecFactory.getFix(24);

	public static final char TITLE_TAG = 't';

	public CollectionRecord(Object creator, RecordID id) {
		super(creator, id);
	}

	/**
	 * The reason for refusal is appended to the caller's list. Any linked digital item blocks the
	 * delete.
	 */
	public boolean canDelete(List errmsg) {
		// allow delete only if no DigitalItems attached
		// TODO: check for orbited items

		RecordLink[] links = LinkUtils.getLinksOfType(this, RecordType.DIGITEM);

		if ( links.length > 0 ) {
			errmsg.add(milstring.getInstance().getString("Collection has attached digital items."));

			return false;
		}

		return true;
	}

	/**
	 * Review is required unless the field's first character is 'n'. A missing record, missing
	 * field or empty content all give true. The default "r" also gives true.
	 */
	public boolean itemsRequireReview() {
		// return true if items in collection require review
		boolean b = true;
		RecordData data = getData();

		if ( data != null ) {
			FieldSpec.Fix ffld = data.getFixField(REVIEW_FLD.getFixnum());

			if ( ffld != null ) {
				String content = ffld.getContent();

				if ( content != null && content.length() > 0 &&
						content.charAt(0) == 'n' )
					b = false;
			} // TODO: CollectionRecord might make these fields local object attributes
						// then we wouldn't have to keep finding them
		}

		return b;
	}

	public boolean itemsRequirePublish() {
		// return true if items in collection require publish
		boolean b = true;
		RecordData data = getData();

		if ( data != null ) {
			FieldSpec.Fix ffld = data.getFixField(PUBLISH_FLD.getFixnum());

			if ( ffld != null ) {
				String content = ffld.getContent();

				if ( content != null && content.length() > 0 &&
						content.charAt(0) == 'n' )
					b = false;
			} // TODO: see above
		}

		return b;
	}

	public boolean itemsAreEditable() {
		// return true if items in collection can be edited
		boolean b = true;
		RecordData data = getData();

		if ( data != null ) {
			FieldSpec.Fix ffld = data.getFixField(EDITABLE_FLD.getFixnum());

			if ( ffld != null ) {
				String content = ffld.getContent();

				if ( content != null && content.length() > 0 &&
						content.charAt(0) == 'n' )
					b = false;
			} // TODO: see above
		}

		return b;
	}

	/**
	 * This works the other way from the items flags: only a first character of 'y' makes the
	 * collection private. A missing or empty field gives false.
	 */
	public boolean isPrivate() {
		// return true if collection is private
		boolean bPrivate = false;

		RecordData data = getData();
		
		if ( data != null ) {
			FieldSpec.Fix ffld = data.getFixField(CONFIDENTIAL_FLD.getFixnum());

			if ( ffld != null ) {
				String content = ffld.getContent();

				bPrivate = content != null && content.length() > 0 &&
						content.charAt(0) == 'y';
			}
		}

		return bPrivate;
	}

	/**
	 * Returns null when there is no record data or no field tagged TITLE_TAG.
	 */
	public String getCollectionTitle() {
		String title = null;

		RecordData data = getData();

		if ( data != null ) {
			FieldFinder finder = FieldFinder.createFinder(TITLE_TAG);
			FieldSpec.Var fld = finder.findField(data);

			title = (fld != null) ? fld.getContent() : null;
		}

		return title;
	}

	public RecordLink[] getParentCommunities() {
		// TODO: EVENTS?
		// we're assuming a maximum of one link; but since we can't know,
		// return an array

		return LinkUtils.getLinksOfType(this, RecordType.COMMUNITY);
	}

	public RecordLink[] getItems() {
		return LinkUtils.getLinksOfType(this, RecordType.DIGITEM);
	}

	/**
	 * Defaults are filled between suspendChanges and resumeChanges. The finally makes sure
	 * resumeChanges still runs if a fill throws.
	 */
	public void prepareForEditor() {
		// set empty fixed fields to their default value

		super.prepareForEditor();

		suspendChanges();

		try {
			verifyFixField(CONFIDENTIAL_FLD);
			verifyFixField(REVIEW_FLD);
			verifyFixField(PUBLISH_FLD);
			verifyFixField(EDITABLE_FLD);
		} finally {
			resumeChanges();
		}
	}

	/**
	 * A field that is absent is not created. Only a present field with null or empty content gets
	 * its default.
	 */
	private void verifyFixField(FieldSpec.Fix fixSpec) {
		// fill an existing but empty fixed field with its default value

		RecordData data = getData();

		if ( data == null )
			return;

		FieldSpec.Fix ffld = data.getFixField(fixSpec.getFixnum());
				
		if ( ffld == null )
			return;

		String content = ffld.getContent();
		
		if ( content == null || content.length() == 0 ) {
			String sDefault = getDefaultValue(fixSpec);

			if ( sDefault != null ) {
				try {
					data.updateFixField(fixSpec.getFixnum(), sDefault);
				} catch ( FieldException e ) {
					// should never happen
					// TODO: log it
					System.err.println(new StringBuffer().append("couldn't verify ").append(fixSpec).toString());
				}
			}
		}
	}

	/**
	 * Fields are matched by fix number, not by object identity, so any spec with the same number
	 * gets the same default. Unknown fields and null give null, which verifyFixField leaves
	 * unfilled.
	 */
	static String getDefaultValue(FieldSpec.Fix fixSpec) {
		// return default for field or null
		// TODO: get from GlobalFieldSpecs instead (so can be localized)

		if ( fixSpec != null ) {
			if ( fixSpec.getFixnum() == CONFIDENTIAL_FLD.getFixnum() )
				return "n";
			
			if ( fixSpec.getFixnum() == REVIEW_FLD.getFixnum() )
				return "r";

			if ( fixSpec.getFixnum() == PUBLISH_FLD.getFixnum() )
				return "r";

			if ( fixSpec.getFixnum() == EDITABLE_FLD.getFixnum() )
				return "p";
		}

		return null;
	}
}
