/*
 * Vendor pop model that loads the vendor list once when it is constructed into an in-memory
 * DefaultPopModel, mapping each code to its description, and answers code lookups from that cache.
 * Vendors come from the NDX loader when it reports an NDX source, otherwise from a vendor code
 * search capped at 30000 results for the current account unit. Cache building and lookup are both
 * synchronized on the instance.
 */
package com.taltalix.core;

import com.taltalix.AppContext;
import com.taltalix.PagedNDXPopModel;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.ndx.NdxVendorLoader;
import com.taltalix.record2.RecordType;
import com.taltalix.vendor.VendorCodeSearch;
import com.taltalix.vendor.VendorInfo;

import java.util.List;
import java.util.Map;

public class VendorPopModel extends PagedNDXPopModel {

    public VendorPopModel(final int nSearchBy) {
        super(3, nSearchBy);
        // Runs after the superclass constructor, so the cache is filled before the model is used.
        constructCache();
    }

    private static final NdxVendorLoader ndxVendorLoader = NdxVendorLoader.getInstance();

    private final DefaultPopModel cachedPopModel = new InnerPopModel();

    /**
     * Lets code holding the cached model reach back to the VendorPopModel that owns it.
     */
    public class InnerPopModel extends DefaultPopModel {
        public VendorPopModel getVendorPopModel() {
            return VendorPopModel.this;
        }
    }

    private synchronized void constructCache() {
        // Cleared first so that the cache holds only the vendors from this load.
        cachedPopModel.clear();
        ndxVendorLoader.isNdxDs();
        List<VendorInfo> vendors = getAllVendors();
        for (VendorInfo vendor : vendors) {
            cachedPopModel.put(vendor.getCode(), vendor.getDescription());
        }
    }

    @Override
    public synchronized Map.Entry findEntry(Object code) {
        // The code must be a String; it is trimmed, so " V1 " finds the entry stored under "V1". A
        // hit is returned as a new NdxEntry and a miss as null.
        DefaultPopModel.Entry entry = (DefaultPopModel.Entry) cachedPopModel.getEntry(((String)code).trim());
        if (entry != null) {
            return new PagedNDXPopModel.NdxEntry(entry.getCode(), entry.getDescription());
        }
        return null;
    }

    private List<VendorInfo> getAllVendors() {
        if (ndxVendorLoader.isNdxDs()) {
            return ndxVendorLoader.getAllVendors();
        } else {
            final int MAX_RESULTS = 30000;
            VendorCodeSearch search = new VendorCodeSearch(RecordType.VENDOR, getAcctUnit(), "", MAX_RESULTS);
            return BeanLoader.getVendorManager().searchCodeExtended(search);
        }
    }

    private int getAcctUnit() {
        return AppContext.getAppContext().getAcctunit();
    }

    public DefaultPopModel getCachedPopModel() {
        return cachedPopModel;
    }
}
