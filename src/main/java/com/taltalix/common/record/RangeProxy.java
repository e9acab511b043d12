package com.taltalix.common.record;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A proxy class for handling the range_field_list request.
 * This class manages loading the data and passing it back to the client.
 * Data is seperated in the response by the char value ( \x01 ).
 */
public class RangeProxy
{
    private ArrayList m_lRecords = new ArrayList();
    private String m_sRange;
    private String m_sFields;
    private List m_lSpecs;
    private boolean m_bLoaded = false;
    private ApplicationContext m_appContext;
    private char m_cDelim = '\u0001';
    private boolean m_bShortForm = false;
    private int m_nTotal = -1;
    
    private boolean m_bGetTotal = false;
    
    public RangeProxy()
    {
    }

    public RangeProxy( ApplicationContext appContext )
    {
        setAppContext( appContext );
    }
    
    public void setRange( String sRange )
    {
        m_sRange = sRange;
        m_bLoaded = false;
    }

    /**
     * A Utility method to serve as a shortcut for setting the fields
     * from a single field spec (as opposed to a list).
     */
    public void setField( FieldSpec spec ) 
    {
        setFields( Collections.singletonList(spec) );
    }
    
    public void setFields( List specs )
    {
        m_lSpecs = specs;
        m_sFields = specsToProto(specs);
        m_bLoaded = false;
    }

    public char getDelimiter()
    {
        return m_cDelim;
    }
    public void setDelimiter( char cDelim )
    {
        m_cDelim = cDelim;
    }

    public boolean isShortForm()
    {
        return m_bShortForm;
    }
    public void setShortForm( boolean bShortForm )
    {
        m_bShortForm = bShortForm;
    }

    public String getRange()
    {
        return m_sRange;
    }
    public List getFields()
    {
        return m_lSpecs;
    }
    public int getTotal()
    {
    	return m_nTotal;
    }
    public List getData()
    {
        if ( !m_bLoaded )
            load();
        return m_lRecords;
    }


    public void load()
    {
        if ( m_bLoaded )
            return;

        Request req = new Request( "range_field_list" );
        req.put("range", m_sRange);
        if (m_bGetTotal)
           req.put("getTotal", 1);
        req.put("fields", m_sFields);
        req.put("shortForm", m_bShortForm ? 1 : 0);
        req.put("delim", String.valueOf(m_cDelim) );

        Response response = getAppContext().sendRequest(req);
        m_nTotal = response.getInt("total", -1); 
        List l = response.getList("records");
        // drop records of an earlier load before reloading
        m_lRecords.clear();
        Iterator iter = l.iterator();
        while ( iter.hasNext() )
        {
            String sRecord = (String)iter.next();
            m_lRecords.add( new RecordFieldList(sRecord) );
        }
        m_bLoaded = true;
    }
    
    public int getRecordCount()
    {
        return m_lRecords.size();
    }

    /**
     * Return the labels for this range using the fieldlist specified.
     * If bShowRecordID is true, an empty record number label is returned
     * first then followed by the list of field labels.
     */
    public String[] getLabels( RecordType rectype, boolean bShowRecordID )
    {
        ArrayList lLabels = new ArrayList();
        Iterator iter = m_lSpecs.iterator();
        getAppContext().getResourceLookup().getFieldsResource();

        if ( bShowRecordID )
            lLabels.add("");

        while ( iter.hasNext() )
        {
            FieldSpec spec = (FieldSpec)iter.next();
            if ( spec instanceof FieldSpec.Var )
            {
                FieldSpec.Var vspec = (FieldSpec.Var)spec;

                lLabels.add( FieldsResource.Utils.getLabel( 
                                        getAppContext(), rectype, vspec) );
            }
            else if ( spec instanceof FieldSpec.Fix )
            {
                FieldSpec.Fix fspec = (FieldSpec.Fix)spec;
                lLabels.add( FieldsResource.Utils.getLabel(
                                        getAppContext(), fspec) );
            }
        }
        String[] aLabels = new String[lLabels.size()];
        return (String[])lLabels.toArray(aLabels);
    }


    private String specsToProto(List specs)
    {
        String sProto = "";
        Iterator iter = specs.iterator();
        while (iter.hasNext())
        {
            FieldSpec spec = (FieldSpec)iter.next();
            if ( spec instanceof FieldSpec.Fix )
            {
                FieldSpec.Fix fspec = (FieldSpec.Fix)spec;
                sProto += "f" + String.valueOf(fspec.getFixnum()) + ",";
            }
            else if ( spec instanceof FieldSpec.Var )
            {
                FieldSpec.Var vspec = (FieldSpec.Var)spec;
                sProto += "t" + vspec.getTag() + ",";
            }
        }
        if ( sProto.endsWith(",") )
            sProto = sProto.substring(0, sProto.length() - 1);
        return sProto;
    }

    /**
     * A Class To hold each set of data and recordid 
     */
    public class RecordFieldList
    {
        private String sRecordID;
        private ArrayList lData = new ArrayList();

        public RecordFieldList(String sData)
        {
            iiitok tok = new iiitok(sData);
            sRecordID = tok.nextToken(String.valueOf(m_cDelim));
            while ( tok.hasMoreTokens() )
            {
                lData.add(tok.nextToken(String.valueOf(m_cDelim)));
            }
        }
        public String getRecordID()
        {
            return sRecordID;
        }
        public List getData()
        {
            return lData;
        }
    }

    public void setAppContext(ApplicationContext appContext)
    {
        m_appContext = appContext;
    }

    public ApplicationContext getAppContext()
    {
        return m_appContext;
    }


    /**
     * A collection of utility methods to simplify several use cases
     * for the RangeProxy class.
     */
    public static class Utils
    {
        /**
         * A utility method which takes several params and merges them to a single list
         *
         * @param appContext the ApplicationContext to use for sending request
         * @param recID the RecordID to use. ( Range : => form a list of single rec )
         * @param lSpecs a List of FieldSpec's to use for the fields request
         * @return a List of of RecordFieldLists
         */
        public static List getFields(ApplicationContext appContext, RecordID recID,
                                              List lSpecs )
        {
            RangeProxy proxy = new RangeProxy( appContext );
            proxy.setRange( recID.toString() );
            proxy.setFields( lSpecs );
            proxy.load();
            List lData = proxy.getData();
            return lData;
        }
        public static String getField(ApplicationContext appContext, RecordID recID,
                                              FieldSpec spec )
        {
            RangeProxy proxy = new RangeProxy( appContext );
            proxy.setRange( recID.toString() );
            proxy.setField( spec );
            proxy.load();
            List lData = proxy.getData();
            if ( lData.size() != 1 )
                return "";
            return (String) ((RecordFieldList)lData.get(0)).getData().get(0);
        }
        public static String getField(ApplicationContext appContext, RecordID recID,
			FieldSpec spec, boolean bShortForm )
        {
            RangeProxy proxy = new RangeProxy( appContext );
            proxy.setRange( recID.toString() );
            proxy.setField( spec );
            proxy.setShortForm(bShortForm);
            proxy.load();
            List lData = proxy.getData();
            if ( lData.size() != 1 )
            return "";
            return (String) ((RecordFieldList)lData.get(0)).getData().get(0);
        }
        
        /**
         * Returns the record IDs for a rangeproxied record id list
         */
        public static List getRecordIDs( RangeProxy range )
        {
            range.load();
            ApplicationContext appContext = range.getAppContext();
            ArrayList list = new ArrayList();
            Iterator iter = range.getData().iterator();
            while ( iter.hasNext() )
            {
                RangeProxy.RecordFieldList recordFieldList =
                                   (RangeProxy.RecordFieldList)iter.next();
                list.add(RecordID.Utils.createID(appContext,
                                          recordFieldList.getRecordID()));
            }
                                 
            return list;
        }
        
        public static int getTotal( RangeProxy range )
        {
        	if (!range.m_bGetTotal)
        		range.m_bLoaded = false;
        	range.m_bGetTotal = true;
        	range.load();
        	range.getAppContext();
        	return range.getTotal();
        }
    }
}
