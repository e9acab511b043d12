/*
 * Lists the fixed fields of one or more record types as number and name pairs. setFixfldTag takes
 * a string of one-character record type codes, and setEntries walks it in order, adding every
 * fixflds entry for each type or, when an editoptions resource was named, only the fields that
 * resource lists for display.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;

import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * Description: The Popmodel used to obtain fixfld ID to display in certain
 * tables
 * </p>
 */
public class FixfldTagPopmodel
    extends DefaultPopModel
{
    private String m_sRecTypes; // may be null
    private editoptions m_Opt = null; // may be null

    /**
     * @param filter The editoptions resource name
     */
    public FixfldTagPopmodel( String filter )
    {
        // setEntries runs before any record types are set, so the model starts empty.
        if( filter != null )
            m_Opt = editoptions.getOptions( filter );
        setEntries();
    }

    /*** Convenience ctor with null resource ***/
    public FixfldTagPopmodel()
    {
        this( null );
    }

    public void setFixfldTag( String sRecs )
    {
        m_sRecTypes = sRecs;
        setEntries();
    }

    public void setEntries()
    {
        clear();

        if( m_sRecTypes == null )
            return;

        int count = 0;

        // Each character is looked up on its own; for a two-character string the first type's
        // fields are added before the second's, with no duplicates removed.
        for( int i = 0; i < m_sRecTypes.length(); i++ )
        {
            RecordType rectype = RecordType.getRecordType( m_sRecTypes.substring( i, i + 1 ) );
            if( m_Opt == null )
            {
                for( Iterator iter = fixflds.getInstance().getEntries( rectype.getTag() ).iterator();
                     iter.hasNext(); )
                {
                    fixflds.Entry entry = (fixflds.Entry)iter.next();
                    add( new Entry( entry.getNum(), entry.getName() ) );
                }
            }
            else
            {
                // With options set, names come from fixflds by the formatted field number, not
                // from the spec.
                List fixSpecs = m_Opt.getDispCodeFix( rectype );
                for( int j = 0, cnt = fixSpecs.size(); j < cnt; j++ )
                {
                    FieldSpec.Fix spec = (FieldSpec.Fix)fixSpecs.get( j );
                    String fixnum = FieldUtils.getFixnumStr(spec.getFixnum());
                    add( new Entry( fixnum, fixflds.getName( fixnum ) ) );
                }
            }
        }
    }
} // class FixfldTagPopmodel
