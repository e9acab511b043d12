package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Hashtable;

/**
 * Holds the template chooser combos used by the batch holdings panels
 * and the logic for updating their values.
 */
public class BatchHoldingsTemplateUtil {
    public static String VERSION = "$Id: BatchHoldingsTemplateUtil.java 2887 2007-07-26 22:04:21Z devuser $ $Rev$ $Date$";
    
    
    /**
     * Load types.
     */
    final static String MANUAL = "Manual", CASE="Case",KB="Kb";
    
    
    /**
     * Combos keyed by record type and load type.
     */
    private static Hashtable combo_table = new Hashtable();
    
        
    /**
     * Update the model of the template chooser combo for the given
     * record type and load type, then refresh its view.
     * @param rectype : RecordType.BIB or RecordType.CHECKIN
     * @param loadType : MANUAL, CASE, or KB
     */
    public static void updateTemplate(RecordType rectype, String loadType){
        // The combo is created here if it does not exist yet. For an unsupported record type it is
        // not a template.Chooser, so nothing is updated.
        Object combo_ob = getCombo(rectype,loadType);
        if( combo_ob instanceof template.Chooser){
            template.Chooser combo = (template.Chooser)combo_ob;

            // Only the MANUAL load type passes true as the third argument.
            if(loadType.equals(MANUAL))
                combo.updateModel(false, false, true);
            else
                combo.updateModel(false, false, false);
            combo.updateView();
        }
    }
    
    /**
     * Get the combobox object, by rectype and loadtype.
     * @param rectype : RecordType.BIB or RecordType.CHECKIN
     * @param loadType : MANUAL, CASE, or KB
     */
    public static combobox getCombo(RecordType rectype, String loadType){
        combobox template_combobox;
        
        // The key joins the record type's text with the load type, so each pair has one combo that
        // is created lazily and reused by every panel.
        String sComboKey = rectype.toString()+loadType; //index

        
        Object combo_ob = combo_table.get(sComboKey);
        // This test also covers a missing entry, because a null entry fails instanceof.
        if (combo_ob instanceof combobox) {
            return (combobox)combo_ob;
        }
        // Create a combo
        if (rectype.equals(RecordType.BIB))
            template_combobox = new template.Chooser(RecordType.BIB, 
                OptionKey.NEW_BIB_TEMPLATE,
                OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE);
        else if (rectype.equals(RecordType.CHECKIN))
            template_combobox = new template.Chooser(RecordType.CHECKIN, 
                OptionKey.NEW_CHECKIN_TEMPLATE);
        else{
            // An unsupported record type still gets a plain combobox. It is cached like the
            // others, so this message prints only once per key.
            System.out.println("Logic error in BatchHoldingsTemplateUtil.getCombo: rectype not BIB or CHECKIN");
            template_combobox = new combobox();
        }

        combo_table.put(sComboKey, template_combobox);

        return template_combobox;
    }
    
}
