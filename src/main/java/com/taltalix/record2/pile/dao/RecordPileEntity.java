/*
 * A stored record pile with an id, a name and an optional description. The factories set the name
 * and optionally the description. The package-private getter and setter convert the description
 * between a nullable String and the Optional exposed publicly.
 */
package com.taltalix.record2.pile.dao;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordPile;

public class RecordPileEntity implements RecordPile {

	public static RecordPileEntity named( String name ) {
		RecordPileEntity pile = new RecordPileEntity();
		pile.name = name;
		return pile;
	}
	
	public static RecordPileEntity namedWithDescription( String name, String description ){
		RecordPileEntity pile = named( name );
		pile.setDescription( description );
		return pile;
	}

	public Integer id() {
		return id;
	}

	@Override
	public String name() {
		return name;
	}

	String getDescription() {
		// Gives null when the description is absent.
		return description.orNull();
	}

	void setDescription( String description ) {
		// A null description becomes Optional.absent(), so description() never returns null after
		// this call.
		this.description = Optional.fromNullable( description );
	}

	public Optional<String> description() {
		return description;
	}

	private Integer id;
	private String name;
	private Optional<String> description = Optional.absent();

}
