/*
 * Receive Item variant of the Pickup Anywhere mode: hands its option key, labels and panel name to
 * DLModeImpl and builds a DLReceivePanel.
 */
package com.taltalix;

/**
 * Define Distance Learning Receive Item mode panel.
 */
public class DLModeReceiveItem extends DLModeImpl
{
    public DLModeReceiveItem()
    {
        super(OptionKey.DISTLEARN_RECEIVE_MODE, "Pickup Anywhere - Recei&ve Item", "Pickup Anywhere - Receive Item", "PICKUP ANYWHERE - Receive Item", 
    			"pickup anywhere receive item panel");
    }
    
    @Override
	public Object buildPanel(){
        return buildPanel(new DLReceivePanel());
    }  
}
