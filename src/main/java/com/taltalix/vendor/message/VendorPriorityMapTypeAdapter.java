/*
 * Converts a VendorPriorityMap to and from a JSON object holding a "vendorCode" string and a "map"
 * object that pairs one-character codes with one-character priorities. Reading it back rebuilds
 * the value through VendorPriorityMap.Builder.
 */
package com.taltalix.vendor.message;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.vendor.VendorPriorityMap;

import java.util.Map;

public class VendorPriorityMapTypeAdapter extends AbstractTypeAdapter<VendorPriorityMap> {
    @Override
    protected void marshalTo(final VendorPriorityMap priorityMap, final Serializer serializer) {
        serializer.add("vendorCode", priorityMap.vendorCode());

        JsonObject mapJson = new JsonObject();
        for (Character code : priorityMap.mappedCodes()) {
            Character priority = priorityMap.priorityFor(code).orNull();
            // Codes that have no priority are left out, so the JSON holds only codes that resolve.
            if (priority != null) {
                mapJson.addProperty(code.toString(), priority);
            }
        }
        serializer.add("map", mapJson);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected VendorPriorityMap unmarshalFrom(final Deserializer deserializer) {
        // A missing, empty or all-whitespace code, such as "  ", trims to "" and becomes null, so
        // the whole value reads back as null.
        final String vendorCode = Strings.emptyToNull(
            Strings.nullToEmpty(deserializer.objectNamed("vendorCode", String.class).orNull()).trim());
        if (vendorCode == null) {
            return null;
        }
        VendorPriorityMap.Builder builder = new VendorPriorityMap.Builder().forVendor(vendorCode);
        // A missing "map" still yields a map for the vendor, just with no mappings.
        Map<String, String> map = deserializer.mapNamed("map", String.class).orNull();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                final String code = entry.getKey();
                final String priority = Strings.nullToEmpty(entry.getValue());

                // Only the first character of the key and of the value is used, so "AB":"12" maps
                // 'A' to '1'. Empty keys and null or empty values are skipped.
                if (code.length() > 0 && priority.length() > 0) {
                    builder.mappingCodeToPriority(code.charAt(0), priority.charAt(0));
                }
            }
        }

        return builder.build();
    }
}
