/*
 * Declares one callback that receives printer preferences as a Properties object.
 */
package com.taltalix.sierraweb;

import java.util.Properties;

public interface DataSaveListener {
	void onSavePrinterPref(Properties props);
}
