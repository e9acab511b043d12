/*
 * Picks the element class for one fixed-length field from its entry: copies fields first, then
 * validated codes by special case or as a code/description pair, then indexed field 610 as a fund
 * code, and otherwise a plain FixField.
 */
package com.taltalix.text;

import com.taltalix.fixcodes;
import com.taltalix.fixflds;

/**
 * Creates FixField elements.
 */
final class FixFieldFactory {
    private FixFieldFactory() {}

    /**
     * Create a FixField from <b>offs0</b> to <b>offs1</b>.
     */
    static RecordElement getField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {

        RecordElement elem;
        // Checks run in order and the first match wins, so a copies entry gets CopiesField even if
        // it is also validated.
        if (fixflds.isCopies(entry))
            elem = new CopiesField(parent, offs0, offs1, entry);
        else if (fixcodes.isValidated(entry)) {
            // Among validated entries, a required location lookup takes precedence over the item
            // and order status matches.
            if (LookupLocationField.isRequired(entry))
                elem = new LookupLocationField(parent, offs0, offs1, entry);
            else if (ItemStatusField.matches(entry))
                elem = new ItemStatusField(parent, offs0, offs1, entry);
            else if (OrderStatusField.matches(entry))
                elem = new OrderStatusField(parent, offs0, offs1, entry);
            else
                elem = new FixCodeField(parent, offs0, offs1, entry);
        } else if (entry.isNDX() && "610".equals(entry.getNum())) {
            elem = new FundCodeField(parent, offs0, offs1, entry);
        } else
            elem = new FixField(parent, offs0, offs1, entry);

        return elem;
    }
}
