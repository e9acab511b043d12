/*
 * Orders milchartdata by ascending value, as the difference of the two values.
 */
package com.taltalix;

import java.util.Comparator;

class milchartdatacomparator implements Comparator {
	public milchartdatacomparator() {
	}

	public int compare(Object o1, Object o2) {
		milchartdata mcd1 = (milchartdata) o1;
		milchartdata mcd2 = (milchartdata) o2;

		return mcd1.getValue() - mcd2.getValue();
	}
}
