/*
 * Maps a mode code to that mode's shared instance, rebinding it to the given main panel before
 * returning it.
 */
package com.taltalix.programreg;

import com.taltalix.MilProgPanel;

public class MilProgModeFactory
{
    public static MilProgMode createMode(MilProgPanel mainPanel, int modeType)
    {
        // A null panel is rejected before any instance is created or rebound.
        if(mainPanel == null)
            throw new IllegalArgumentException("main panel cannot be null");

        MilProgMode mode = null;
        switch(modeType)
        {
            case MilProgMode.REGDESK:
                mode = MilProgRegDeskMode.getInstance(mainPanel);
                break;
            case MilProgMode.MAINTENANCE:
                mode = MilProgMaintMode.getInstance(mainPanel);
                break;
            case MilProgMode.RAPIDUP:
                mode = MilProgRapidUpMode.getInstance(mainPanel);
                break;
            case MilProgMode.CREATELISTS:
                mode = MilProgCreateListsMode.getInstance(mainPanel);
                break;
            case MilProgMode.STATISTICS:
                mode = MilProgStatsMode.getInstance(mainPanel);
                break;
        }
        // Codes outside REGDESK through STATISTICS, such as 0 or 6, match no case and leave mode
        // null, so they end up here.
        if(mode == null)
        {
            throw new IllegalArgumentException("Invalid mode type = " + modeType);
        }

        return mode;
    }
}
