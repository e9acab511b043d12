/*
 * Reads due-slip settings from the options cache and turns them into EnumDueSlip values. A setting
 * that is empty or "none" falls back to a default code: printing at the end of checkout or
 * renewal, and delivery method no slip.
 */
package com.taltalix.util;

import com.taltalix.OptionKey;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.loginOptions;
import com.taltalix.optionscache;

public class DueslipDeliveryMethodsUtils {

    public static EnumDueSlip getPrintingOption() {
    	return EnumDueSlip.findByCode(getOption(OptionKey.DUESLIP_PRINTING_OPTIONS, EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL));
    }
    
    public static EnumDueSlip getDeliveryMethod() {
    	return EnumDueSlip.findByCode(getOption(OptionKey.DUESLIP_DEFAULT_DELIVERY_METHODS, EnumDueSlip.NO_SLIP));
    }
    
    public static String getOption(OptionKey optionKey) {
    	return getOption(optionKey, null);
    }
    
    /**
     * Returns the cached value unless StringUtils.isEmptyOrNone accepts it; in that case it
     * returns the default's code, or an empty string when no default is given.
     */
    public static String getOption(OptionKey optionKey, EnumDueSlip defaultValue) {
    	loginOptions options = optionscache.getInstance();
    	String option = options.getValue(optionKey);
    	if (StringUtils.isEmptyOrNone(option)) {
    		return defaultValue == null ? "" : defaultValue.getCode();
    	}
    	return  option;
    }
}
