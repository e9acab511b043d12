package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.PopModel;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FixCodesResource;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Description: Used to provide a combo-box selector for fixed-field codes:
 * If fixflds.getType one would show pulldown options based on fixcodes.
 *
 * </p>
 *
 */
public class FixcodeSelector
    extends combobox
{
    /*** Convenience ctor: same as two-argument ctor with false ***/
    public FixcodeSelector( String fixnum )
    {
        this( fixnum, false );
    }

    /**
     * Creates popmodel for fixflds
     *
     * @param fixnum The key field for the fixcodes popmodel
     * @param wildcard Adds an "All" entry with code "*" if true
     */
    public FixcodeSelector( String fixnum, boolean wildcard )
    {
        // The field type picks the code source. 'b', 'i', 'j' and 'l' read the fixcodes model. 'c'
        // and 's' read the fixed-code resource. Any other type lists no codes, leaving only the
        // wildcard entry if one was requested.
        char fieldType = fixflds.getType( fixnum );

        Vector descVector = new Vector();
        Vector codeVector = new Vector();

        String name = FieldsResource.Utils.getLabel(
            ApplicationContext.Registry.lookup(), fixnum );

        switch( fieldType )
        {
        case 'b':
        case 'i':
        case 'j':
        case 'l':
            PopModel model = fixcodes.getInstance().getModel( fixnum );
            for( int i = 0; i < model.size(); i++ )
            {
                PopModel.Entry ent = model.getEntry( i );
                descVector.add( ent.getDescription() );
                codeVector.add( ent.getCode() );
            }
            break;
        case 'c':
        case 's':
            List list = FixCodesResource.Utils.getCodesInfo(
                ApplicationContext.Registry.lookup(), fixnum );
            Iterator iter = list.iterator();
            while( iter.hasNext() )
            {
                FixCodesResource.FixCodeInfo info 
                    = (FixCodesResource.FixCodeInfo)iter.next();
                descVector.add( info.getDescription() );
                codeVector.add( info.getCode() );
            }
            break;
        default:
            break;
        }

        // The wildcard is appended last with code "*" and a description of "All" plus the field
        // label.
        if( wildcard )
        {
            descVector.add( milstring.getInstance().format(
                "All %0s", name ) );
            codeVector.add( "*" );
        }
        // The code and description vectors are parallel: index i of each describes the same entry,
        // so both must be filled in the same order.
        setSortKey( SORT_BY_CODE );
        setCodeVector( codeVector, true );
        setDescVector( descVector );
    }

    // ---------------------------------------------------------------------------
    public String getSelectedCode()
    // ---------------------------------------------------------------------------
    {
        return getCode();
    }
}
