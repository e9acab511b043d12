/*
 * Selects one row in a ProBrowseTable and scrolls it into view, then always answers with the
 * disableResponseProcessing JSON so the client skips re-rendering. The exceptions are not caught
 * here.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.core.TraceMgr;
import com.taltalix.browse2.ProBrowseTable;

import java.awt.Rectangle;
import java.util.Map;

public class ProBrowseTableRowSelectionFastSubmitHandler implements FastSubmitHandler{

	@Override
		public void handle(ClientAgent ca, HttpRequestData rd, String key) {
			Map params = rd.getParams();
			String componentID = (String)params.get("id");
			// A missing or non-numeric selectedRow throws NumberFormatException before any lookup
			// is done.
			int selectedRow = Integer.parseInt((String)params.get("selectedRow"));

			Object component = ca.lookupComponentWithId(componentID);

			if(component instanceof ProBrowseTable) {
				ProBrowseTable pbt = (ProBrowseTable)component;
				pbt.setRowSelectionInterval(selectedRow, selectedRow);
				// The cell in column 0 of the row is used as the scroll target, and it includes
				// the cell spacing.
				Rectangle rect = pbt.getCellRect(selectedRow, 0, true);
				pbt.scrollRectToVisible(rect);
			}
			else {
				TraceMgr.trace("Cannot find ProBrowseTable with id: " + componentID, TraceMgr.DEFAULT_ERROR_LEVEL);
			}
			ca.getResponseData().setHtmlPage("{\"disableResponseProcessing\":true}");
		}

}
