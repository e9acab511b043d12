/*
 * Registers a marshaller for Location2, built from its class alone, then one that pairs Location
 * with LocationStub over fourteen listed properties, eleven of which get defaults. Unlike
 * LocationMarshaller, it uses the list-taking createWithStub overload, passing a second list
 * holding only branch and a false flag. It marks no collection property on Location2 and registers
 * no Branch marshaller.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.branch.LocationStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.Arrays;
import java.util.Collections;

public class BriefLocationMarshaller extends DefaultMarshaller
{

    public BriefLocationMarshaller() {

        BeanMarshaller marshaller = BeanMarshaller.create(Location2.class);
        addMarshaller(marshaller);

        marshaller = BeanMarshaller.createWithStub(
          Location.class,
          LocationStub.class,
          Arrays.asList( new String[] {
                "id",
                "names",
                "code",
                "branchId",
                "branchCodeNum",
                "parentLocationCode",
                "parentLocationCodes",
                "courseReservesType",
                "iLLType",
                "innReachType",
                "public",
                "physicalFormatId",
                "targetAudienceId",
                "collectionId"}),
          Arrays.asList( new String[] { "branch" }),false);
        // The branchId default is a Long, while the -1 for branchCodeNum autoboxes to Integer, so
        // the boxed type of each default differs by property; id, names and code get no default.
        marshaller.addDefaultValue( "branchId" , new Long(-1) );
        marshaller.addDefaultValue( "branchCodeNum" , -1 );
        marshaller.addDefaultValue( "parentLocationCode" , "" );
        // parentLocationCodes is marked a collection and defaults to the shared immutable list
        // returned by Collections.emptyList().
        marshaller.addCollectionProperty("parentLocationCodes");
        marshaller.addDefaultValue( "parentLocationCodes" , Collections.emptyList() );
        // The four flags default to false, which autoboxes to Boolean.
        marshaller.addDefaultValue( "iLLType" , false );
        marshaller.addDefaultValue( "innReachType" , false );
        marshaller.addDefaultValue( "courseReservesType" , false );
        marshaller.addDefaultValue( "public" , false );
        // The three catalog ids default to -1, boxed explicitly as Integer.
        marshaller.addDefaultValue( "physicalFormatId" , new Integer(-1) );
        marshaller.addDefaultValue( "targetAudienceId" , new Integer(-1) );
        marshaller.addDefaultValue( "collectionId" , new Integer(-1) );
        addMarshaller(marshaller);

    }
}
