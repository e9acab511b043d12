/*
 * Builds option keys from a print output type, reusing the key registered under the built name
 * when there is one, and picks the holds key from a system check made once, when the class loads.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.print_templates.OutputType;

/**
 * Access point to methods of OptionKey for print template and holds option keys.
 * @see OptionKey
 *
 */
public final class OptionKeyUtil extends OptionKey {

    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    
	public OptionKeyUtil(String sKeyName){
		super(sKeyName);
	}
	
    /**
     * The name gets a PT_ prefix, so an output type whose key name is Foo gives PT_FooTemplates.
     * If no registered key has that name, a new OptionKey with it is returned instead.
     */
    public static OptionKey getOutputTypeTemplatesKey(OutputType ot) {
        String name = "PT_"+ot.getOptionKeyName()+"Templates";
        OptionKey key = getAllOptionKeys().get(name);
        if (key != null)
            return key;
        return new OptionKey(name);
    }
    
    public static OptionKey getOutputTypePromptKey(OutputType ot) {
        String name = "PT_"+ot.getOptionKeyName()+"Prompt";
        OptionKey key = getAllOptionKeys().get(name);
        if (key != null)
            return key;
        return new OptionKey(name);
    }
    
    /**
     * Unlike the two keys above, this name has no PT_ prefix, so Foo gives FooUsePT.
     */
    public static OptionKey getOutputTypeUseSpiffyPrintKey(OutputType ot) {
        String name = ot.getOptionKeyName()+"UsePT";
        OptionKey key = getAllOptionKeys().get(name);
        if (key != null)
            return key;
        return new OptionKey(name);
    }
    
    public static OptionKey getHoldsSndKey() {
    	if(m_bIsDCB) {
    		return HOLDS_SND_DCB;
    	}
    	return HOLDS_SND;
    }
}
