package com.taltalix.statistics;

import com.taltalix.SwingWorker;

/****************************************************************************
 * ReportLoader
 * This pseudo inner class will set up the report view upon a background load
 ****************************************************************************/
class ReportLoader extends SwingWorker
{
	/**
	 * Loads report rows for the owner model and signals when every row has been read.
	 */
	private final StatResultModel owner;

	ReportLoader(final StatResultModel owner)
	{
		this.owner = owner;
	}
	
    public Object construct()
    {
		// Rows and total offsets are cleared before reloading.
		owner.m_bDisplayBlankView = false;
		owner.m_vReportRows = null;
		owner.m_vTotalRowOffsets = null;
		// rebuild the select list before the report rows are loaded
		if (owner.m_bBuildSelectList)
		{
			owner.clearSelectValues();
			owner.getSelectionRows();
			owner.getSelectedValue();
			owner.fireSetSelection0();
		}
		
        owner.m_vReportRows = owner.m_statResultFile.getReportRows();

        owner.addScatText(owner.m_vReportRows);

        owner.m_iInvisibleRows = owner.getNumberOfInvisibleRows();

    	// The returned value is discarded. Each row's first cell is read before the done event
    	// fires.
    	for (int i = 0; i < owner.m_vReportRows.size(); i++)
    		owner.getReportCellValue(i,0);

		// Fired last, so listeners see the fully loaded rows.
		owner.fireReportBackgrndLoadDone();
		
		return null;
    }
}
