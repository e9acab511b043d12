/*
 * Shows one fixed field of an order work record for editing: the constructor takes field spec "22"
 * from a new record and binds it to this pane, setDefaultValue rewrites its text and rebinds it,
 * getValue runs update() before reading its content, and cleanUp closes the record.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import javax.swing.text.BadLocationException;

public class VendorSelector extends FieldEditorPane
{   FixField m_Vendorfld;
    WorkRec m_Workrec;
    
    public VendorSelector()
    {   super();
        m_Workrec = WorkRec.getRecord(this, RecordType.ORDER);
        m_Vendorfld = FieldUtils.getFixField(m_Workrec,
                                             FieldSpecFactory.getFix("22"));
        setField(m_Vendorfld);
    }
    
    public void setDefaultValue(String sVal)
    {   try
        {   m_Vendorfld.setText(sVal);
        }
        catch(BadLocationException e)
        { System.out.println(e); }
        setField(m_Vendorfld);
    }
    
    public String getValue()
    {   update();
        return m_Vendorfld.getContent();
    }
    
    public void cleanUp()
    {   m_Workrec.close();
    }
}
