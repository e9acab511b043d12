package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Index entry for resource records. Fields are split between loadAllFields and loadFields, and
 * each skips what the other handles.
 */
public class ResourceEntryPro extends indexentryPro
{

    private static Logger logger = Logger.getLogger(ResourceEntryPro.class);
    private String m_sResourceType;
    private String m_sResourceFormat;
    private String m_sResourceURL;
    private String m_sResourceStatus;
    private String m_sResourceId;
    private ArrayList<String> m_lAltResource;
    private ArrayList<String> m_lAdvisory;

    public ResourceEntryPro(PhraseIndexEntry phraseEntry, VarFieldData sField, Citation citation)
    {
        super(phraseEntry, sField, citation);
    }

    /**
     * Loads the resource-specific fields from the given field list
     * @param hFields hashmap of fields (not used here)
     * @param fields list of fields
     */
    public void loadAllFields(Map<String, String> hFields, Collection<Field> fields)
    {
        // A null list does nothing. Repeated altresource and advisory fields accumulate. For
        // resourceid, resource and type, the first value wins, because their setters assign only
        // while the field is null.
        if (fields != null)
        {
            Iterator iter = fields.iterator();
            while (iter.hasNext())
            {
                Field field = (Field) iter.next();
                String code = field.getCode();
                String value = field.getData();
                if(code.equals("altresource"))
                {
                    addAltResource(value);
                }
                else if(code.equals("advisory"))
                {
                    addResourceAdvisory(field.getData());
                }
                else if(code.equals("resourceid"))
                {
                    setResourceId(value);
                    addField(code, value);
                }
                else if(code.equals("resource")){
                    setTitleField(value);
                }
                else if (code.equals("type"))
                {
                    setResourceType(value);
                }
            }
        }
    }

    /**
     * Loads fields into indexentryPro from hashmap
     * @param hFields hashmap containing dataFields (what is actually loaded into indexentryPro)
     */
    public void loadFields(Map<String, String> hFields)
    {
        // hFields must not be null. Keys handled by loadAllFields are skipped so they are not
        // added twice. Every other key goes to addField. The model is created and the entry is
        // marked loaded only after the loop.
        Set fields = hFields.entrySet();
        // iterate through each field
        Iterator iter = fields.iterator();
        while (iter.hasNext())
        {
            Map.Entry field = (Map.Entry) iter.next();
            String key = (String) field.getKey();
            String value = (String) field.getValue();

            if (key.equals("resource"))
            {
                // handled in loadAllFields
            }
            else if (key.equals("type"))
            {
                // handled in loadAllFields
            }
            else if (key.equals("resourceid"))
            {
                // handled in loadAllFields
            }
            else if (key.equals("format"))
                setResourceFormat(value);
            else if (key.equals("url"))
                setResourceURL(value);
            else if (key.equals("is_suppressed"))
                setIsSuppressed(Boolean.parseBoolean(value));
            else if (key.equals("altresource"))
            {
                // handled in loadAllFields
            }
            else if (key.equals("advisory"))
            {
                // handled in loadAllFields
            }
            else if(key.equals("resource_status_code")){
                setResourceStatus(value);
            }
            else
            {//for all other DF that we're not examining specifically.
                addField(key, value);
            }
        }
        model = ResourceModel.createModel();
        setLoaded();
    }

    /**
     * Only the first title is kept; later calls are ignored.
     */
    public void setTitleField(String title){
        if(m_sTitle == null){
            m_sTitle = title;
        }
    }

    public void setResourceType(String type)
    {
        if (m_sResourceType == null)
        {
            m_sResourceType = type;
        }
    }

    public String getResourceType()
    {
        return m_sResourceType;
    }

    public void setResourceFormat(String format)
    {
        m_sResourceFormat = format;
    }

    public String getResourceFormat()
    {
        return m_sResourceFormat;
    }

    public void setResourceURL(String url)
    {
        m_sResourceURL = url;
    }

    public String getResourceURL()
    {
        return m_sResourceURL;
    }

    /**
     * Unlike type and id, the status is overwritten on every call.
     */
    public void setResourceStatus(String m_sResourceStatus)
    {
        this.m_sResourceStatus = m_sResourceStatus;
    }

    public void setResourceId(String rid)
    {
        if (m_sResourceId == null)
        {
            m_sResourceId = rid;
        }
    }

    public String getResourceId()
    {
        return m_sResourceId;
    }

    public Icon loadBookJacketIcon(){
        return null;
    }

    /**
     * Returns the resource status code.
     * @return String
     */
    public String getResourceStatus()
    {
        return m_sResourceStatus;
    }

    /**
     * Adds an alternate resource for the resource
     * @param sAltResource alternate resource identifier
     */
    public void addAltResource(String sAltResource)
    {
        if(m_lAltResource == null){
            m_lAltResource = new ArrayList<String>();
        }
        m_lAltResource.add(sAltResource);
    }

    /**
     * Gets additional alternate resource for the resource as a list
     * @return Alternate resource list
     */
    public ArrayList<String> getAltResourceList()
    {
        // Null until the first alternate resource is added.
        return m_lAltResource;
    }

    /**
     * Adds an advisory for the resource
     * @param sAltResource resource advisory
     */
    public void addResourceAdvisory(String sAltResource)
    {
        if(m_lAdvisory == null){
            m_lAdvisory = new ArrayList<String>();
        }
        m_lAdvisory.add(sAltResource);
    }

    /**
     * Gets Advisory for the resouce as a list
     * @return Resource Advisory List
     */
    public ArrayList<String> getResourceAdvisoryList()
    {
        // Null until the first advisory is added.
        return m_lAdvisory;
    }

    /**
     * Get the data element denoted by column, formatted for printing.
     * @param row
     * @param column
     * @return formatted data for printing
     */
    public String getBrowsePrintData(int row, int column)
    {
        // Column 0 is a 1-based row number (row 0 gives "1."). Column 1 is the title, followed by
        // the status description after a middle dot when a status is set. Column 3 is the public
        // record key. Every other column is empty.
        StringBuilder sCombinedFields = new StringBuilder();
        if (column == 0) {
            return String.valueOf(row+1)+".";
        }
        else if (column == 1) {
            sCombinedFields.append(getTitleField());
            if(getResourceStatus() != null){
                sCombinedFields.append(" \u00B7 ");
                String statusStr = fixcodes.getInstance().getDescription("178", getResourceStatus());
                sCombinedFields.append(statusStr);
            }
            return sCombinedFields.toString();
        } else if (column == 3) {
            // When there is no record number, five spaces stand in for the key.
            if (getRecnum() != null)
                return (new RecordKey(getRecnum())).toPublicString() + "  ";
            else
                return "     ";
        } else {
            return "";
        }

    }
}
