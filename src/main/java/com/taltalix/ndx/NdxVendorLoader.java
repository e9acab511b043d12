/*
 * Eager singleton that applies the shared NdxLoader search and caching logic to vendor records;
 * getAllVendors returns every vendor through an unlimited code search.
 */
package com.taltalix.ndx;

import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordType;
import com.taltalix.util.ExceptionUtils;
import com.taltalix.vendor.VendorInfo;

import java.util.List;

public class NdxVendorLoader extends NdxLoader {

	/**
	 * Created during class initialization; if construction throws, the wrapping RuntimeException
	 * makes the class fail to load.
	 */
	private static final NdxVendorLoader INSTANCE = defineInstance();

	public static NdxVendorLoader getInstance() {
		return INSTANCE;
	}

	private static NdxVendorLoader defineInstance() {
		try {
			return new NdxVendorLoader();
		} catch (Throwable t) {
			ExceptionUtils.handleThrowable(t);
			t.printStackTrace(System.out);
			throw new RuntimeException("unable to initialize vendor loader: " + t.getMessage(), t);
		}
	}

	private NdxVendorLoader() {
		this.vendorManager = BeanLoader.getVendorManager();
		this.recordType = RecordType.VENDOR;
		// Set after recordType, which findAcctUnit reads.
		this.acctUnit = findAcctUnit();
		this.ranges = newRanges();
	}

	public List<VendorInfo> getAllVendors() {
		return getAll();
	}

}
