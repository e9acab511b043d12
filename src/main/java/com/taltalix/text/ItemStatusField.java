/*
 * Tracks the item status code of an item record and rewrites the description of status code "-" to
 * a due text built from fixed field 65. resetValidator swaps in a validator from createValidator
 * and, when the current code is "-", updates the description element. m_bCustom then switches the
 * text attributes to the system style. canReplace sets or clears that flag from the replacement
 * text.
 */
package com.taltalix.text;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.fixflds;
import com.taltalix.milstring;

/**
 * Item status fixed field (88) of an item record.
 * 
 * @see FixCodeField
 * @see RecordElement
 */
public class ItemStatusField extends FixCodeField {
    private static final FieldSpec.Fix ITEM_STATUS_SPEC = FieldSpecFactory.getFix("88");
    
    private boolean m_bCustom = false;

    public ItemStatusField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
        super(parent, offs0, offs1, entry);
    }

    /**
     * Indicates whether or not the given entry is the item status field.
     */
    public static boolean matches(fixflds.Entry entry) {
        return "88".equals(entry.getNum());
    }
    
    /**
     * Returns the field's element only when the fixed field found for 88 sits inside an
     * ItemStatusField; otherwise returns null.
     */
    public static ItemStatusField getField(RecordDocument doc) {
    	FixField fld = FieldUtils.getFixField(doc, ITEM_STATUS_SPEC);
    	
    	if(fld != null && fld.getParentElement() instanceof ItemStatusField)
    		return (ItemStatusField) fld.getParentElement();
    	else
    		return null;
    }

  
    protected Object getTextAttributes() {
    	
    	if(m_bCustom)
    		return RecordConstants.SystemAttributes;
    	else
    		return super.getTextAttributes();
    		
    }
    
    /**
     * Does nothing unless the code element has a PopModelValidator and createValidator returns a
     * different one. The description element then gets the reverse validator, and m_bCustom is set
     * only when the current code is "-".
     */
    public void resetValidator() {
        RecordDocument doc = getRecordDocument();
        Validator oldVal = getCodeElement().getValidator();
        
        if(oldVal instanceof PopModelValidator) {
            PopModelValidator newVal = createValidator(doc, (PopModelValidator)oldVal);
            
            if(newVal != oldVal) {
                getCodeElement().setValidator(newVal);
                
                RecordElement descElem = getDescElement();
                
	            if(descElem != null)
	                descElem.setValidator(PopModelValidator.getReverseValidator(newVal));
	            
	            String origContent = getCodeElement().getContent();
	            
	            if(origContent != null && isAvailableOrCheckedOut(origContent)) {
	                String newDesc = newVal.getModel().getDescription(origContent);
	            
                if(newDesc != null)
                    FieldUtils.setContent(getDescElement(), newDesc);

                m_bCustom = true;
	            }
            }
        }
    }
    
	/**
	 * The flag follows the replacement text: a string starting with "-" turns the system style on,
	 * and anything else, including a null request, turns it off.
	 */
	public boolean canReplace(ReplaceRequest req) {

		boolean bRetVal = super.canReplace(req);

		getCodeElement().getContent();
		if (req != null && req.str.startsWith("-")) {
			m_bCustom = true;
		} else {
			m_bCustom = false;
		}

		return bRetVal;
	}
    
    /**
     * Returns the old validator when there is no document, when field 65 is missing or empty, or
     * when a "-" entry already carries the due text. Otherwise it copies every entry and gives "-"
     * entries the due text: formatted content "ABC * x" yields "DUE ABC * x", which is cut at the
     * first '*' and trimmed to "DUE ABC".
     */
    private static PopModelValidator createValidator(RecordDocument doc, PopModelValidator oldVal) {
        if(doc == null)
            return oldVal;
            
        FixField ffld = FieldUtils.getFixField(doc, FieldSpecFactory.getFix("65"));
       
        String s = ffld != null ? ffld.getContent() : null;
        
        if(s == null || s.length() == 0)
            return oldVal;
        else
            s = milstring.getInstance().format("DUE %0", FieldUtils.getFormattedContent(ffld));
                
        if(s.indexOf('*') > -1)
           s = s.substring(0, s.indexOf('*')).trim();

        PopModel oldModel = oldVal.getModel();
        DefaultPopModel newModel = new DefaultPopModel();
        
        int cnt = oldModel.size();
        
        for(int i = 0; i < cnt; ++i) {
            PopModel.Entry e = oldModel.getEntry(i);
            
            if(isAvailableOrCheckedOut(e.getCode())) {
                if(s.equals(e.getDescription()))
                    return oldVal;
                else {
                    newModel.add(new DefaultPopModel.Entry(e.getCode(), s));
                }
            }
            else
                newModel.add(new DefaultPopModel.Entry(e.getCode(), e.getDescription()));
        }
        
        return new PopModelValidator(newModel, false, false);    
    }
    
    /**
     * True only for a non-empty code that trims to "-"; a lone space trims to empty and gives
     * false.
     */
    private static boolean isAvailableOrCheckedOut(String statusCode) {
        return statusCode != null && !statusCode.isEmpty() ? statusCode.trim().equals("-") : false;
    }
}
