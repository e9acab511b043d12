/*
 * Carries the parameters for creating one record. These are its record type; an ILSModel that
 * supplies the on-the-fly, suggestion and prompt-template flags; an optional existing record; a
 * sibling; default field lists; a validated user; and a free-form property map. Constructing it
 * consults the AutomaticRecordPopulator singleton, and template lookup and storage defer to that
 * populator when it requires population for this type. addDefaultFields applies the ILSModel
 * defaults first and then sets the fields from the lists given to setNewRecordDefaults.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds information about a record to be created.
 */
public class NewRecordModel
{
    private RecordType m_rectype;
    private ILSModel m_ILSModel;
    private WorkRec m_record;
    
    private WorkRec m_sibling;
    /**
     * These hold FieldSpec.Fix and FieldSpec.Var entries respectively. Both stay null until
     * setNewRecordDefaults is called, and the add methods treat null as having no defaults.
     */
    private List m_NewFixDflts;
    private List m_NewVarDflts;
    private Map m_properties;
    
    // store validated user, if any
    private user validUser = null;
    private String automaticRecordPopulatorLookupKey = null;
    
    /**
     * Creates a model used to hold parameters for the creation of a WorkRec.
     *
     * @seealso     ILSModel
     */
    public NewRecordModel(RecordType rectype)
    {
    	this(rectype, new ILSModel());
    }
    
    public NewRecordModel(WorkRec rec)
    {
    	// Takes the type from the given record, so rec must be non-null; getRecord then returns
    	// that same record.
    	this(rec.getRecordType(), new ILSModel());
    	m_record = rec;
    }
    

    public NewRecordModel(RecordType rectype, ILSModel ilsModel)
    {
        m_rectype = rectype;
        m_ILSModel = ilsModel;
        m_properties = new HashMap();
        
        AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.getInstance();
        if(recordPopulator != null)
        {
            // Record data is fetched only when population is required for this type and no error
            // is pending, and a failed fetch shows the error message and resets. Otherwise,
            // including when population is simply not required for this type, the else branch
            // still calls displayErrorMessage and resets the populator.
            if(recordPopulator.isRecordPopulationRequired(rectype) && !recordPopulator.errorExists())
            {
                if(!recordPopulator.obtainRecordData())
            	{
            		recordPopulator.displayErrorMessage();
            		AutomaticRecordPopulator.reset();
            	}
            }
            else
            {
            	recordPopulator.displayErrorMessage();
                AutomaticRecordPopulator.reset();
            }
        }
    }

    public ILSModel getILSModel()
    {
        return m_ILSModel;
    }

    public RecordType getRecordType()
    {
        return m_rectype;
    }

    public WorkRec getRecord()
    {
    	return m_record;
    }
    
    public boolean isLinkType()
    {
    	// Every type other than BIB and PROGRAM counts as a link type.
    	return (m_rectype != RecordType.BIB 
			&& m_rectype != RecordType.PROGRAM);
    }
    
    public boolean isOnFly()
    {
    	return m_ILSModel.isOnFly();
    }

	public boolean isSuggestionMode()
	{
	    return m_ILSModel.isSuggestionMode();
	}

	public boolean isPromptTemplates()
	{
	    return m_ILSModel.isPromptTemplatesMode();
	}
	
    public void addDefaultFields(WorkRec rec) {
    	m_ILSModel.addDefaultFields(rec);
        addDefaultFixFlds(m_NewFixDflts, rec);
        addDefaultVarFlds(m_NewVarDflts, rec);
    }

    public void addDefaultFields(WorkRec rec, boolean bTemplate) {
    	m_ILSModel.addDefaultFields(rec, bTemplate);
        addDefaultFixFlds(m_NewFixDflts, rec);
        addDefaultVarFlds(m_NewVarDflts, rec);
    }

    public WorkRec getSibling()
    {
        return m_sibling;
    }

    public void setSibling(WorkRec rec)
    {
        m_sibling = rec;
    }

    public String getTemplate()
    {
        AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.getInstance(); 
        // A non-empty required template from the populator takes precedence; a null or empty name
        // falls through to the normal lookup.
        if(recordPopulator != null && recordPopulator.isRecordPopulationRequired(getRecordType()))
        {
            String requiredTemplate = recordPopulator.getRequiredTemplateName();
            if(requiredTemplate != null && requiredTemplate.length() > 0)
            {
                return requiredTemplate;
            }
        }
        
    	String sTemplate = "";

    	// In prompt-templates mode no template is chosen and the empty string is returned.
    	// Otherwise on-the-fly uses the fly template, and all other cases use the default for the
    	// type and suggestion flag.
    	if(!isPromptTemplates())
    	{
    		RecordType rectype = getRecordType();

    		if (isOnFly())
	    		sTemplate = template.getFlyTemplate(rectype);
	    	else
	    		sTemplate = template.getDefaultTemplate(rectype, isSuggestionMode());
    	}

    	return sTemplate;
    }

    public void setTemplate(String sTemplate)
    {
        //don't set the default template if we have a chosen template from the AutomaticRecordPopulator
        AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.getInstance(); 
        // Nothing is stored when the populator dictates population, in on-the-fly or
        // prompt-templates mode, or when the type always prompts. Only past all of these checks is
        // the template saved as the default for this type and suggestion flag.
        if(recordPopulator != null && recordPopulator.isRecordPopulationRequired(getRecordType()))
            return;
        
    	if (isOnFly()) { return; }
    	if (isPromptTemplates()) { return; }

    	RecordType rectype = getRecordType();
    	boolean suggest = isSuggestionMode();
    	if (template.alwaysPrompt(rectype, suggest)) { return; }
    	template.setDefaultTemplate(rectype, sTemplate, suggest);
    }
    
    public void setNewRecordDefaults(List fixed, List var)
    {
    	m_NewFixDflts = fixed;
    	m_NewVarDflts = var;
    }
    
    private void addDefaultFixFlds(List flds, WorkRec rec)
    {
    	if (flds == null) return;
    	
    	for (Iterator i = flds.iterator(); i.hasNext(); )
    	{
    		FieldSpec.Fix spec = (FieldSpec.Fix)i.next();
    		// Specs whose field is absent from the record are skipped rather than added.
    		FixField ffld = FieldUtils.getFixField(rec, spec);
    		if (ffld != null)
    			FieldUtils.setContent(ffld, spec.getContent());
    	}
    }
    
    private void addDefaultVarFlds(List flds, WorkRec rec)
    {
    	if (flds == null) return;
    	
    	for (Iterator i = flds.iterator(); i.hasNext(); )
    	{
    		FieldSpec.Var spec = (FieldSpec.Var)i.next();
    		VarField vfld = FieldUtils.getVarField(rec, spec);
    		if (vfld != null)
    			FieldUtils.setContent(vfld, spec.getContent());
    	}
    }
    
    /*
     * Stores the validated user.
     */
    public void setUser(user theUser)
    {
    	validUser = theUser;
    }
    
    public user getUser()
    {
    	return validUser;
    }
    
    public void setProperty(String name, Object value) {
    	m_properties.put(name, value);
    }
    
    public Object getProperty(String name) {
    	return m_properties.get(name);
    }
}
