/*
 * Check-Out variant of the Pickup Anywhere mode: hands its option key, labels and panel name to
 * DLModeImpl and builds a DLCheckoutPanel.
 */
package com.taltalix;

/**
 * Define Distance Learning Check out mode panel.
 */
public class DLModeCheckout extends DLModeImpl {

    public DLModeCheckout() {
        super(OptionKey.DISTLEARN_CHECKOUT_MODE, "Pickup Anywhere - Check-Ou&t", "Pickup Anywhere - Check-Out",
                "PICKUP ANYWHERE - Check-Out", "pickup anywhere check-out panel");
    }

    @Override
    public Object buildPanel() {
        return buildPanel(new DLCheckoutPanel());
    }
}
