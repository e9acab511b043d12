/*
 * Selector key that holds a set of association classes for a record type and code. It also has an
 * optional link record type, which stays null when the three-argument constructor is used.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

import java.util.HashSet;
import java.util.Set;

public class AssociationsCountSelectorKey extends SelectorKey
  {
	Set<Class> associationTypes = new HashSet<Class>();
	RecordType linkType = null;

	public AssociationsCountSelectorKey(final RecordType rt, final String sCode, final Class associationClass)
	  {
		 super(rt, sCode);

		 associationTypes.add(associationClass);
	  }

	public AssociationsCountSelectorKey(final RecordType rt, final String sCode, final RecordType linkType, final Class associationClass)
	  {
		 super(rt, sCode);

		 associationTypes.add(associationClass);
		 this.linkType = linkType;
	  }

	/**
	 * The set of association classes used to get the count of associations.
	 */
	public Set<Class> getAssociationTypes()
	  {
		 // Returns the live set, which starts with the one class given to the constructor, so
		 // callers can add more types to it.
		 return associationTypes;
	  }

	public RecordType getLinkType()
	  {
		 return linkType;
	  }
  }
