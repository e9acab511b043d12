/*
 * Builds the brief message form of diacritic categories and entries. It registers three
 * marshallers: a category bean marshaller with its diacEntries collection, an entry bean
 * marshaller limited to diac, mappedString and preferred, and a JSON synonym marshaller whose Gson
 * adapter writes those same three fields.
 */
package com.taltalix.diac.message;

import com.google.gson.GsonBuilder;
import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacEntry;
import com.taltalix.diac.ojm.DiacEntryTypeAdapter;
import com.taltalix.diac.ojm.Marshalling;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonSynonymClassMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.Arrays;

public class DiacBriefMarshaller extends DefaultMarshaller implements Marshalling {

	/**
	 * A hierarchy adapter in Gson also covers subclasses of DiacEntry, so wrapped or delegating
	 * entries are written with the same three fields.
	 */
	private static final Marshaller jsonMarshaller
		= GsonMarshaller.buildUsing( BUILDER, new GsonMarshaller.Builder() {
			@Override public GsonBuilder apply( GsonBuilder builder ) {
				return builder.registerTypeHierarchyAdapter( DiacEntry.class, new DiacEntryTypeAdapter( ) {
					@Override protected void marshalTo( DiacEntry diac, AbstractTypeAdapter.Serializer serializer ) {
						serializer.add( "diac", diac.getDiac() );
						serializer.add( "mappedString", diac.getMappedString() );
						serializer.add( "preferred", diac.isPreferred() );
					}
				});
			}
		});
	
	/**
	 * The suppression covers the raw BeanMarshaller types used below.
	 */
	@SuppressWarnings( "unchecked" )
	public DiacBriefMarshaller() {
		BeanMarshaller cm = BeanMarshaller.create( DiacCategory.class, "name" );
		cm.addCollectionProperty( "diacEntries" );
		addMarshaller( cm );

		// The first list names the same three properties that the Gson adapter writes, so the
		// message form and the JSON form carry matching entry data.
		addMarshaller( BeanMarshaller.create( DiacEntry.class,
											  Arrays.asList("diac", "mappedString", "preferred"),
											  Arrays.asList("decomposed", "letter", "description", "width", "displayOrder"),
											  false) );
		
		addMarshaller( new JsonSynonymClassMarshaller<>( jsonMarshaller, DiacCategory.class, DiacCategorySynonym.class,
				DiacCategorySynonym.toSynonym, DiacCategorySynonym.fromSynonym) );		
	}
	
}
