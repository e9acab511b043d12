/*
 * Implements FacetLookupManager on the client side by turning each call into a named request
 * message, marshalling its arguments into the body, sending it through VersionedClientSupport and
 * unmarshalling the reply with m_marshaller. The remote service's version chooses several paths:
 * batched composeLists needs versionAtLeast(0, 1), getTopLocationsCodes needs (0, 2) and
 * getPublicLocations needs (0, 3). Below those versions the methods fall back to one request per
 * list, or return empty results without sending a request. composeList alone can answer locally
 * when a list's type needs no lookup, building plain entries from the codes and sorting them by
 * count.
 */
package com.taltalix.facetlookup.client;

import com.taltalix.facetlookup.ApplicationType;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetEntryBase;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetListBase;
import com.taltalix.facetlookup.FacetLookupManager;
import com.taltalix.facetlookup.FacetLookupOptions;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.message.FacetLookupMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClientFacetLookupManager extends VersionedClientSupport implements FacetLookupManager {

    private static final Logger LOGGER = Logger.getLogger(ClientFacetLookupManager.class);
    /**
     * Serializes every request argument and deserializes every reply. It defaults to
     * FacetLookupMarshaller, which registers the facet types these calls send and receive.
     */
    private Marshaller m_marshaller = new FacetLookupMarshaller();

    /**
     * Replaces the marshaller for all later calls. The replacement must read and write the same
     * body keys used here, such as "facetList", "options", "facetsList" and "topLocationsCodes".
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public FacetList composeList(FacetList facetListIn,
            String userLang,
            FacetLookupOptions options) {

        // Only a list with a non-null type that reports isLookupRequired goes to the service.
        // Other lists are rebuilt locally in the else branch.
        if (facetListIn != null
                && facetListIn.getType() != null
                && facetListIn.getType().isLookupRequired()) {

            // The request carries the list under "facetList", the options under "options" and the
            // language as a plain string under "userLang". The result is read back from the
            // reply's "facetList" key.
            Message request = createRequest( "composeList" );
            m_marshaller.marshal( request.getBody(), "facetList", facetListIn );
            m_marshaller.marshal( request.getBody(), "options", options );
            request.getBody().setString( "userLang", userLang );
            Message response = sendRequest( request );
            return m_marshaller.unmarshal( response.getBody(), "facetList", FacetList.class );
        } else {
            // Local path: every entry keeps its code and count, and the code also serves as its
            // name, display name and display name key.
            FacetType type = null;
            FacetListBase facetList = null;
            List<FacetEntry> lEntries = new ArrayList<FacetEntry>();

            type = facetListIn.getType();
            facetList = new FacetListBase( type );

            for( FacetEntry entry : facetListIn.getEntries()) {
                String  sDisplayName = null;
                String  sDisplayNameKey = null;
                String  sName = null;
                String  sThumbnail = null;
                // Each local entry gets order 0, the fixed order string "~~" and public set to
                // true.
                int     nOrder = 0;
                String  sOrder = "~~";
                boolean bPublic = true;

                String  sCode = entry.getCode();

                // These locals start as null, so each of the following checks takes its fallback:
                // the code, or an empty thumbnail.
                if ( sDisplayName == null ) {
                    sDisplayName = sCode;
                }
                if ( sDisplayNameKey == null ) {
                    sDisplayNameKey = sCode;
                }
                if ( sName == null ) {
                    sName = sCode;
                }
                if ( sThumbnail == null ) {
                    sThumbnail = "";
                }

                FacetEntry  facetEntry = new FacetEntryBase(       /* FacetEntry      */
                        sCode,
                        sName,
                        sDisplayName,
                        sThumbnail,
                        nOrder,
                        sOrder,
                        entry.getCount(),   //  count - same value as the original entry
                        bPublic );
                // The display name key is set after construction because the FacetEntryBase
                // constructor call here takes no key.
                facetEntry.setDisplayNameKey( sDisplayNameKey );
                lEntries.add( facetEntry );
            }
            // Sorts by count, highest first: counts 3, 7 and 5 become 7, 5, 3. Collections.sort is
            // stable, so entries with equal counts keep their input order.
            Collections.sort( lEntries,
                              new CountComparator());
            facetList.setEntries( lEntries );
            return facetList;
        }
    }

    @Override
    public List<FacetList> composeLists( List<FacetList> facetsListIn,
            String sLang,
            FacetLookupOptions options ) {
        // When versionAtLeast(0, 1) holds, all lists go in one composeLists request. Otherwise
        // each list is passed to composeList, so lists needing no lookup are still built locally
        // and each of the others costs one request.
        List<FacetList> result = new ArrayList<FacetList>();
        if( versionAtLeast( 0,
                            1 ) ) {
            LOGGER.debug( "FacetClientManager is the newest version" );
            result = composeListsNewVersion( facetsListIn,
                    sLang,
                    options );
        } else {
            LOGGER.debug( "FacetClientManager is old versioned. Facets will be called by several request instead one." );
            for( FacetList facetList : facetsListIn ) {
                FacetList composedList = composeList( facetList,
                        sLang,
                        options );
                result.add( composedList );
            }
        }
        return result;
    }

    private List<FacetList> composeListsNewVersion( List<FacetList> facetsListIn,
            String sLang,
            FacetLookupOptions options ) {
        // A null or empty input returns a new empty list without contacting the service. Any
        // non-empty batch is sent whole, including lists whose type needs no lookup.
        if( facetsListIn == null ||
                facetsListIn.isEmpty() ) {
            return new ArrayList<FacetList>();
        } else {
            Message request = createRequest( "composeLists" );
            // The lists are written as a collection of FacetList under "facetsList", and the
            // result is read from the same key in the reply.
            m_marshaller.marshalCollection( request.getBody(),
                                            "facetsList",
                                            facetsListIn,
                                            FacetList.class );
            m_marshaller.marshal( request.getBody(),
                                  "options",
                                  options );
            request.getBody().setString( "userLang",
                                         sLang );
            Message response = sendRequest( request );
            return (List<FacetList>) m_marshaller.unmarshalCollection( response.getBody(),
                                                                       "facetsList",
                                                                       FacetList.class );
        }
    }


    @Override
    public Set<String> getTopLocationsCodes( String loginIp,
            int port ) {
        // Before versionAtLeast(0, 2), no request is made and the immutable set from
        // Collections.emptySet is returned, so callers cannot add to that result.
        if( versionAtLeast( 0,
                            2 ) ) {
            Message request = createRequest( "getTopLocationsCodes" );
            m_marshaller.marshal( request.getBody(),
                                  "loginIp",
                                  loginIp );
            m_marshaller.marshal( request.getBody(),
                                  "port",
                                  port );
            Message response = sendRequest( request );
            Collection<String> topLocationCodes = m_marshaller.unmarshalCollection( response.getBody(),
                                                                        "topLocationsCodes",
                                                                        String.class );
            // Copying into a HashSet drops duplicate codes from the reply and gives the caller a
            // set it can change.
            return new HashSet<String>(topLocationCodes);
        } else {
            return Collections.emptySet();
        }
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.FACETLOOKUP;
    }

    /**
     * Orders entries by descending count by subtracting a's count from b's: for a=3 and b=7 it
     * returns 4, which places b first.
     */
    class CountComparator implements Comparator<FacetEntry>
    {
        @Override
        public int compare(FacetEntry a, FacetEntry b)
        {
            return (b.getCount() - a.getCount());
        }
    }


    @Override
    public List<FacetTypeDTO> getAllFacetTypes(ApplicationType applicationType) {
        // Sends the application type under "appType" and reads the reply's "allFacetTypes"
        // collection as FacetTypeDTO values.
        Message request = createRequest( "getAllFacetTypes" );
        m_marshaller.marshal( request.getBody(),
                              "appType",
                              applicationType );
        Message response = sendRequest( request );
        return (List<FacetTypeDTO>) m_marshaller.unmarshalCollection( response.getBody(),
                                                                      "allFacetTypes",
                                                                      FacetTypeDTO.class );
    }

    @Override
    public void updateFacetTypes(List<FacetTypeDTO> facetTypes) {
        // Writes the list under "facetTypes" and sends it. The response is not read, so nothing
        // from the service reaches the caller.
        Message request = createRequest( "updateFacetTypes" );
        m_marshaller.marshalCollection( request.getBody(),
                                        "facetTypes",
                                        facetTypes,
                                        FacetTypeDTO.class );
        sendRequest( request );
    }

    @Override
    public FacetList getPublicLocations(String userLang, FacetLookupOptions options) {
        // Below versionAtLeast(0, 3), it returns a new FacetListBase of type LOCATION without
        // sending a request.
        if (!isGetPublicLocationsSupported()) {
            LOGGER.debug("ClientFacetLookupManager::getPublicLocations not supported in facetlookup endpoint with version less 0.3");
            return new FacetListBase(FacetType.LOCATION);
        }
        Message request = createRequest( "getPublicLocations" );
        m_marshaller.marshal( request.getBody(), "options", options );
        request.getBody().setString( "userLang", userLang );
        Message response = sendRequest( request );
        return m_marshaller.unmarshal( response.getBody(), "facetList", FacetList.class );
    }

    @Override
    public boolean isGetPublicLocationsSupported() {
        // getPublicLocations uses this same check to decide whether to contact the service.
        return versionAtLeast( 0,
                3 );
    }
}
