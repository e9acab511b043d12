/*
 * Specializes fixed field 20 for order status. For a user without magic initials who holds
 * authorization 191 and lacks 132, the constructor narrows the allowed codes to "1" alone. matches
 * tells callers whether a fixed-field entry is field 20.
 */
package com.taltalix.text;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.fixflds;
import com.taltalix.security.MagicInitials;
import com.taltalix.user;

public class OrderStatusField extends FixCodeField {
    private static final FieldSpec.Fix ORDER_STATUS_SPEC = FieldSpecFactory.getFix("20");

    public OrderStatusField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
        super(parent, offs0, offs1, entry);
        // Special processing for the Order Status field
        RecordDocument doc = getRecordDocument();
        user theUser = user.getCurrentUser();
        // All conditions must hold; a user with both 191 and 132 keeps the full code list.
        if(doc != null && 
            !MagicInitials.isMagicInitials(theUser.getInitials(), theUser.getPassword())&&
            theUser.hasAuthorization(191) && 
                !theUser.hasAuthorization(132))
            resetValidator();
    }

    public static boolean matches(fixflds.Entry entry) {
        return "20".equals(entry.getNum());
    }

    /**
     * Restricts the Order Status value to 1 only in field 20
     */
    private void resetValidator() {
    Validator codeVal = getCodeElement().getValidator();
    // Only a pop-model validator is narrowed; any other validator is left as it is.
    if(codeVal instanceof PopModelValidator) {
        PopModelValidator oldVal = (PopModelValidator)codeVal;
        DefaultPopModel newModel = new DefaultPopModel();
        // The description of "1" is copied from the old model so the shown text stays the same.
        newModel.add(new DefaultPopModel.Entry("1", oldVal.getModel().getDescription("1")));
        PopModelValidator newVal = new PopModelValidator(newModel, false, false);
        getCodeElement().setValidator(newVal);
        RecordElement descElem = getDescElement();
        // The description element gets the reverse of the new validator so it stays consistent
        // with the one-entry code list.
        if(descElem != null) {
            descElem.setValidator(
               PopModelValidator.getReverseValidator(newVal));
        }
    }
    }
}
