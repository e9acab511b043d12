/*
 * Eager singleton that applies the shared NdxLoader search and caching logic to contact records;
 * getAllContacts writes a line to standard output and then returns every contact through an
 * unlimited code search.
 */
package com.taltalix.ndx;

import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordType;
import com.taltalix.util.ExceptionUtils;
import com.taltalix.vendor.VendorInfo;

import java.util.List;

public class NdxContactLoader extends NdxLoader {

	/**
	 * Built during class initialization, so if construction throws, the wrapping RuntimeException
	 * leaves the class unusable.
	 */
	private static final NdxContactLoader INSTANCE = defineInstance();

	public static NdxContactLoader getInstance() {
		return INSTANCE;
	}

	private static NdxContactLoader defineInstance() {
		try {
			return new NdxContactLoader();
		} catch (Throwable t) {
			ExceptionUtils.handleThrowable(t);
			t.printStackTrace(System.out);
			throw new RuntimeException("unable to initialize contact loader: " + t.getMessage(), t);
		}
	}

	private NdxContactLoader() {
		this.vendorManager = BeanLoader.getVendorManager();
		this.recordType = RecordType.CONTACT;
		// recordType has to be set first, because findAcctUnit looks up the ranges for
		// this.recordType.
		this.acctUnit = findAcctUnit();
		this.ranges = newRanges();
	}

	public List<VendorInfo> getAllContacts() {
		System.out.println("AT NdxContactLoader, getAllContacts BEGIN");
		return getAll();
	}

}
