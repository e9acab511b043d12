/*
 * Manages PTYPE coded properties under PtypePropertyCategoryImpl categories and adds three boolean
 * switches per property, each set by finding the property from its numeric code, changing one flag
 * and persisting it. customMethod lets callers reach these switches by name with string arguments,
 * which it parses before delegating.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Map;

import org.apache.log4j.Logger;

public class PersistentPtypePropertyManager extends PersistentCodedPropertyManager<PtypeProperty, PtypePropertyCategoryImpl> {
    /**
     * Class-level logger; customMethod writes each call here at debug level.
     */
    static final Logger logger = Logger.getLogger(PersistentPtypePropertyManager.class);

	public PersistentPtypePropertyManager(
			CodedPropertyDao<PtypeProperty, PtypePropertyCategoryImpl> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}

	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.PTYPE;
	}

	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.PTYPE_CATEGORY;
	}

	@Override
	public PtypeProperty createProperty( Long id, String code ) {
		return new PtypePropertyImpl( id, code, null );
	}

	public void setForceRightResultExactAllowed( int codeNum, boolean isForceAllowed ) {

		// The int becomes its decimal string, so codeNum 12 looks up code "12"; when no property
		// has that code nothing is changed or saved.
		final PtypePropertyImpl ptype = (PtypePropertyImpl) findPropertyByCode( String.valueOf( codeNum ) );
		if ( ptype != null ) {
			ptype.setForceRightResultExactAllowed( isForceAllowed );
			persistProperty( ptype );
		}
	}

	public void setCommentAutoApproved( int codeNum, boolean isAutoApproved ) {
		// Same lookup, change and persist pattern; an unknown code is silently skipped.
		final PtypePropertyImpl ptype = (PtypePropertyImpl) findPropertyByCode( String.valueOf( codeNum ) );
		if ( ptype != null ) {
			ptype.setCommentAutoApproved( isAutoApproved );
			persistProperty( ptype );
		}
	}

	public void setReviewAutoApproved( int codeNum, boolean isAutoApproved ) {

		// An unknown code again leaves everything untouched.
		final PtypePropertyImpl ptype = (PtypePropertyImpl) findPropertyByCode( String.valueOf( codeNum ) );
		if ( ptype != null ) {
			ptype.setReviewAutoApproved( isAutoApproved );
			persistProperty( ptype );
		}
	}

	/**
	 * Dispatches a named custom method, reading "codeNum" and "enabled" as strings from the arguments.
	 */
	@Override
	public void customMethod( String method, Map<String, Object> args ) {
		logger.debug( method + ":" + args );

		// Unrecognized method names fall through with no effect. Values must be Strings or the
		// casts fail: {"codeNum":"7","enabled":"TRUE"} sets code "7" on, since parseBoolean
		// ignores case; a missing codeNum throws NumberFormatException, while a missing enabled
		// reads as false.
		if ( method.equals( "setForceRightResultExactAllowed" ) ) {
			setForceRightResultExactAllowed( 
					Integer.parseInt( (String)args.get( "codeNum" ) ),
					Boolean.parseBoolean( (String)args.get( "enabled" ) ) );

		} else if ( method.equals( "setCommentAutoApproved" ) ) {
			setCommentAutoApproved( 
					Integer.parseInt( (String)args.get("codeNum" ) ), 
					Boolean.parseBoolean( (String)args.get( "enabled" ) ) );

		} else if ( method.equals( "setReviewAutoApproved" ) ) {
			setReviewAutoApproved( 
					Integer.parseInt( (String)args.get("codeNum" ) ), 
					Boolean.parseBoolean( (String)args.get( "enabled" ) ) );
		}
	}
}
