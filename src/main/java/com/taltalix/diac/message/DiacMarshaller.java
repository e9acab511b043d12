/*
 * Builds the full message form for diacritic categories and entries. Entries go through
 * DiacEntryMarshaller, which lets an incoming mappedStringBase64 value replace mappedString.
 * Categories also get a JSON synonym marshaller backed by a plain Gson setup.
 */
package com.taltalix.diac.message;

import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacEntry;
import com.taltalix.diac.ojm.Marshalling;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonSynonymClassMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class DiacMarshaller extends DefaultMarshaller implements Marshalling {

	private static final Marshaller jsonMarshaller = GsonMarshaller.buildUsing( BUILDER );
	
	public DiacMarshaller() {
		BeanMarshaller cm = BeanMarshaller.create( DiacCategory.class, "name" );
		cm.addCollectionProperty( "diacEntries" );
		addMarshaller( cm );
		
		BeanMarshaller<DiacEntry> diacEntryBM = BeanMarshaller.create( DiacEntry.class );
		DiacEntryMarshaller dm = new DiacEntryMarshaller( diacEntryBM );
		// Only the wrapper is registered, so entries always pass through DiacEntryMarshaller
		// before reaching this bean marshaller.
		diacEntryBM.setParentMarshaller( this );
		addMarshaller( dm );
		
		// Unlike the brief form, no custom DiacEntry adapter is registered, so Gson writes entries
		// with the default settings from BUILDER.
		addMarshaller( new JsonSynonymClassMarshaller<>( jsonMarshaller, DiacCategory.class, DiacCategorySynonym.class,
				DiacCategorySynonym.toSynonym, DiacCategorySynonym.fromSynonym) );
	}
}
