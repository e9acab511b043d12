/*
 * Declares what a results panel must offer: building or rebuilding itself, a row count, a results
 * tray and loading report data.
 */
package com.taltalix;

import java.util.List;

public interface ElectronicHoldingsResultsPanelIF {
    public static final String VERSION =
        "320@(#) ElectronicHoldingsResultsPanelIF.java 320.1@(#) 12/2/05 17:41:45";

    public int getRowCount();
    public void rebuild();
    public void build();
    public void setResultsTray(int resultsTray);
    public void loadReportData(List resultSets);
}
