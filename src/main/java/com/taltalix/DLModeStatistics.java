/*
 * Statistics variant of the Pickup Anywhere mode: hands its option key, labels and panel name to
 * DLModeImpl and builds a DLStatPanel.
 */
package com.taltalix;

/**
 * Define Distance Learning Statistics mode panel.
 */
public class DLModeStatistics extends DLModeImpl {	
	public DLModeStatistics(){
		super(OptionKey.DISTLEARN_STATISTICS_MODE, "Pickup Anywhere - &Statistics", "Pickup Anywhere - Statistics", "PICKUP ANYWHERE - Statistics",
    			"pickup anywhere statistics panel");
	}
	
	@Override
	public Object buildPanel(){
		return buildPanel(new DLStatPanel());
	}
}
