/*
 * Return Item variant of the Pickup Anywhere mode: hands its option key, labels and panel name to
 * DLModeImpl and builds a DLReturnPanel.
 */
package com.taltalix;

/**
 * Define Distance Learning Return Item mode panel.
 */
public class DLModeReturnItem extends DLModeImpl
{	
	public DLModeReturnItem()
	{
		super(OptionKey.DISTLEARN_RETURN_MODE, "Pickup Anywhere - Return Ite&m", "Pickup Anywhere - Return Item", "PICKUP ANYWHERE - Return Item", 
				"pickup anywhere return item panel");
	}	
	
	@Override
	public Object buildPanel(){
		return buildPanel(new DLReturnPanel());
	}
}
