/*
 * Builds a DefaultMarshaller that knows every facet lookup type the client sends or receives. It
 * registers a bean marshaller for each class, and an enum marshaller for FacetType and
 * ApplicationType. All registration happens in the constructor, so a new instance is ready to use.
 */
package com.taltalix.facetlookup.message;

import com.taltalix.facetlookup.ApplicationType;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetLookupOptions;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

public class FacetLookupMarshaller extends DefaultMarshaller {

    public FacetLookupMarshaller(){
        BeanMarshaller facetListMarshaller = BeanMarshaller.create( FacetList.class );
        // Marks FacetList's "entries" property as a collection, so each list's entries travel with
        // it.
        facetListMarshaller.addCollectionProperty( "entries" );

        addMarshaller( facetListMarshaller );
        addMarshaller( BeanMarshaller.create( FacetEntry.class ) );
        addMarshaller( new EnumMarshaller<FacetType>( FacetType.class ) );
        addMarshaller( BeanMarshaller.create( FacetLookupOptions.class ) );
        addMarshaller( BeanMarshaller.create( FacetLimit.class ) );
        addMarshaller( BeanMarshaller.create( FacetTypeDTO.class ) );
        addMarshaller( new EnumMarshaller<ApplicationType>( ApplicationType.class ) );
        addMarshaller( BeanMarshaller.create( FacetTypeStub.class ) );
    }
}
