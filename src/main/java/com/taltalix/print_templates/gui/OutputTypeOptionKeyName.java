package com.taltalix.print_templates.gui;

import com.taltalix.print_templates.OutputType;

import java.util.HashMap;
import java.util.Map;

/**
* This is a little class for converting a template output type's
* identifier into an option key name.
*
*/
public class OutputTypeOptionKeyName {

    // Never instantiate. Use static methods.
    private OutputTypeOptionKeyName() {}

    /**
    * Option key names which are looked up before one is derived.
    */
    private static final Map optionKeyNameMap = new HashMap();

    /**
    * This retrieves the option keyname from the output type. 
    *
    * The option keyname is derived from the output type identifier:
    *
    * - begin with the first letter capitalized
    * - drop each underscore and capitalize the character following it
    * - e.g.: for order_slip, the key is: OrderSlip
    *
    * Returns null if the identifier is empty.
    */
    public static String getOptionKeyName(OutputType outputType) {
        String optionKeyName;
        optionKeyName = (String) optionKeyNameMap.get(outputType);
        if (optionKeyName != null) return optionKeyName;
            
        String identifier = outputType.getIdentifier();
        StringBuilder buf = new StringBuilder();

        // An empty identifier yields null. This check runs only after the map lookup has missed.
        if (identifier.length() == 0) return null;
        buf.append(Character.toUpperCase(identifier.charAt(0)));
            
        // Each underscore is dropped and the character after it is uppercased, and all other
        // characters are copied unchanged. Examples: "order_slip" gives "OrderSlip", "ORDER_slip"
        // gives "ORDERSlip", a trailing underscore in "order_" gives "Order", and "a__b" gives
        // "A_b".
        for (int i=1;i<identifier.length();i++){
            if (identifier.charAt(i) == '_'){
                if (i+1 < identifier.length()){
                    buf.append(Character.toUpperCase(identifier.charAt(i+1)));
                    // This skips the character just appended so that it is not copied a second
                    // time.
                    i++;
                }
            }else{
                buf.append(identifier.charAt(i));
            }
        }

        optionKeyName = buf.toString();

        return optionKeyName;
    }
}
