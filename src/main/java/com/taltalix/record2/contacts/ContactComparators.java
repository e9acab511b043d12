/*
 * Static comparators that order addresses and phones first by their type's character code and then
 * by display order. A helper sorts an address list in place.
 */
package com.taltalix.record2.contacts;

import com.google.common.collect.ComparisonChain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactComparators {

	private ContactComparators() {
	}

	public static Comparator<Address> address() {
		return new Comparator<Address>() {
			@Override
			public int compare(Address o1, Address o2) {
				// Both parts must be present, because a null address type makes getCode throw. For
				// example, type 'a' with order 5 sorts before type 'b' with order 1.
				return ComparisonChain
						.start()
						.compare(o1.getAddressType().getCode(),
								o2.getAddressType().getCode())
						.compare(o1.getDisplayOrder(), o2.getDisplayOrder())
						.result();
			}
		};
	}

	public static <T extends Address> void sortAddresses(List<T> list) {
		Collections.sort(list, address());
	}

	public static Comparator<Phone> patronPhone() {
		return new Comparator<Phone>() {
			@Override
			public int compare(Phone o1, Phone o2) {
				return ComparisonChain
						.start()
						.compare(o1.getPhoneType().getCode(),
								o2.getPhoneType().getCode())
						.compare(o1.getDisplayOrder(), o2.getDisplayOrder())
						.result();
			}
		};
	}
}
