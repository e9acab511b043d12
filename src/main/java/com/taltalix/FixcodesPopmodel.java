/*
 * Fills a pop model with the code and description pairs that fixcodes holds for one fixed field,
 * optionally led by a concept entry, such as CONCEPT_ANY, with an empty description. In the
 * cataloging or ERM global update modes it also appends vendor or contact entries. Every setter
 * rebuilds the whole list through setEntries.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.core.VendorPopModel;
import com.taltalix.ndx.NdxContactLoader;
import com.taltalix.vendor.VendorInfo;

import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * Description: The Popmodel used to obtain fixfld codes from the fixcodes file
 * </p>
 */
public class FixcodesPopmodel
    extends DefaultPopModel
{
    public static final String VERSION = "150%A% %G% %U%";

    public static final String CONCEPT_ANY = "<any>";
    /**
     * Loaded once, when the class is initialized, and shared by all instances; it may be null.
     */
    private static final List<VendorInfo> contacts =
        NdxContactLoader.getInstance().getAllContacts();
    private String m_sFixnum;
    private String m_sConcept;	// may be null

    /*** Convenience ctor with null concept ***/
    public FixcodesPopmodel()
    {
        this( null );
    }

    /*** @param sConcept First entry if non-null; may be CONCEPT_ANY ***/
    public FixcodesPopmodel( String sConcept )
    {
        // No entries are loaded here; the model stays empty until setFixcodes is called.
        m_sConcept = sConcept;
    }

    public void setFixcodes( String sFixnum, String sConcept )
    {
        m_sFixnum = sFixnum;
        m_sConcept = sConcept;
        setEntries();
    }

    public void setFixcodes( String sFixnum )
    {
        // Keeps whatever concept is already set.
        setFixcodes( sFixnum, m_sConcept );
    }

    public void setConcept( String sConcept )
    {
        m_sConcept = sConcept;
        setEntries();
    }

    /**
     * Load the entries of the fixcode into the [code][desc] pairs.
     */
    public void setEntries()
    {
        clear();

        // With no field number, or no fixcodes model, the list stays empty and the concept entry
        // is not added either.
        if( m_sFixnum == null )
            return;

        PopModel codes = fixcodes.getInstance().getModel( m_sFixnum );

        if( codes == null )
        {
            return;
        }

        if( m_sConcept != null )
            add( new Entry( m_sConcept, "" ) );

        // The concept entry, if any, comes first, then the codes in fixcodes order.
        for( Iterator iter = codes.iterator(); iter.hasNext(); )
        {
            add( (Entry)iter.next() );
        }

        if( isGlobalUpdateMode() == true )
        {
            setNdxEntries( codes );
        }
    }

    private boolean isGlobalUpdateMode()
    {
        // True only when the current SierraPanel mode is one of the two global update modes.
        if( SierraPanel.getCurrentMode() != null
            && ( SierraPanel.getCurrentMode() instanceof GlobalUpdateModeCat
            || SierraPanel.getCurrentMode() instanceof GlobalUpdateModeERM ) )
            return true;

        return false;
    }

    private void setNdxEntries( PopModel model )
    {
        // A VendorPopModel adds its cached model's entries, copied into new Entry objects, with no
        // check against codes already added.
        if( model instanceof VendorPopModel )
        {
            PopModel ndxPopModel =
                ( (VendorPopModel)model ).getCachedPopModel();
            if( ndxPopModel != null )
            {
                for( int i = 0; i < ndxPopModel.size(); i++ )
                {
                    PopModel.Entry e = ndxPopModel.getEntry( i );
                    add( new Entry( e.getCode(), e.getDescription() ) );
                }
            }

        }
        else if( fixflds.getDataType( m_sFixnum ) == 10 && contacts != null )
        {
            // For other models, contacts are added only when fixflds reports data type 10 for the
            // field and the contact list loaded.
            for( VendorInfo contact : contacts )
            {
                add( new Entry( contact.getCode(), contact.getDescription() ) );
            }
        }
    }

} // class FixcodesPopmodel
