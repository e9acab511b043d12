/*
 * Registers three bean marshallers in turn. The first pairs Branch with BranchStub over six
 * properties. The second is for LibraryCalendar, built from its class alone. The third pairs
 * LocationHierarchy with LocationHierarchyStub over its location, branch, group, agency, format,
 * audience and collection properties.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchStub;
import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.LocationHierarchy;
import com.taltalix.branch.LocationHierarchyStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class BranchMarshaller extends DefaultMarshaller
{
  public BranchMarshaller()
  {
    BeanMarshaller marshaller =
        BeanMarshaller.createWithStub(
            Branch.class,
            BranchStub.class,
            "id",
            "codeNum",
            "names",
            "address",
            "emailSource",
            "emailReplyTo");
    // Both defaults are int literals that autobox to Integer, unlike the Long default given to
    // branchId in the location marshallers.
    marshaller.addDefaultValue( "id", -1 );
    marshaller.addDefaultValue( "codeNum", -1 );
    addMarshaller(marshaller);

    // The variable is reused, but the Branch marshaller is already registered, so reassigning it
    // leaves that registration in place.
    marshaller =
        BeanMarshaller.create( LibraryCalendar.class );
    addMarshaller(marshaller);
    addMarshaller( BeanMarshaller.createWithStub(
        LocationHierarchy.class ,
        LocationHierarchyStub.class ,
        "locationCode" ,
        "locationDesc" ,
        "branchCodeNum",
        "branchLocationCode" ,
        "locationGroupNum" ,
        "agencyCodeNum" ,
        "physicalFormatId" ,
        "targetAudienceId" ,
        "collectionId" ) );
  }
}
