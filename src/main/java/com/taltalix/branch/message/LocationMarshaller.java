/*
 * Registers marshallers for Location2, for Location with LocationStub, and for Branch with
 * BranchStub, in that order. Location2 has parentLocationCodes marked as a collection. Location
 * lists fourteen properties and gives eleven of them defaults. The Branch setup repeats the one in
 * BranchMarshaller.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchStub;
import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.branch.LocationStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.util.Collections;

public class LocationMarshaller extends DefaultMarshaller {
    public LocationMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller.create(Location2.class);
        // Unlike BriefLocationMarshaller, this marks parentLocationCodes as a collection on
        // Location2 as well as on Location.
        marshaller.addCollectionProperty("parentLocationCodes");
        addMarshaller(marshaller);

        marshaller = BeanMarshaller
                .createWithStub(Location.class, LocationStub.class, "id", "names", "code", "branchId", "branchCodeNum",
                        "parentLocationCode", "parentLocationCodes", "courseReservesType", "iLLType", "innReachType",
                        "public", "physicalFormatId", "targetAudienceId", "collectionId");
        // branchId defaults to a Long, while the -1 for branchCodeNum autoboxes to Integer; id,
        // names and code get no default.
        marshaller.addDefaultValue("branchId", new Long(-1));
        marshaller.addDefaultValue("branchCodeNum", -1);
        marshaller.addDefaultValue("parentLocationCode", "");
        marshaller.addCollectionProperty("parentLocationCodes");
        // The default is the shared immutable list from Collections.emptyList().
        marshaller.addDefaultValue("parentLocationCodes", Collections.emptyList());
        marshaller.addDefaultValue("iLLType", false);
        marshaller.addDefaultValue("innReachType", false);
        marshaller.addDefaultValue("courseReservesType", false);
        marshaller.addDefaultValue("public", false);
        marshaller.addDefaultValue("physicalFormatId", new Integer(-1));
        marshaller.addDefaultValue("targetAudienceId", new Integer(-1));
        marshaller.addDefaultValue("collectionId", new Integer(-1));
        addMarshaller(marshaller);

        // These Branch settings and the Location settings above match BranchMarshaller and
        // BriefLocationMarshaller, so changing one without the others makes them disagree.
        marshaller = BeanMarshaller
                .createWithStub(Branch.class, BranchStub.class, "id", "codeNum", "names", "address", "emailSource",
                        "emailReplyTo");
        // Both are int literals that autobox to Integer.
        marshaller.addDefaultValue("id", -1);
        marshaller.addDefaultValue("codeNum", -1);
        addMarshaller(marshaller);
    }
}
