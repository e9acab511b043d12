package com.taltalix.oai;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains the data needed to issue an OAI request.
 */
public class OAIRequest
{
    private Verb m_verb;
    private Map m_params;
    /**
     * For each name that was set more than once, this holds every value, including the first one.
     */
    private Map m_dupParams;
    
    
    /**
     * Creates an OAIRequest for the specified Verb.
     * @param verb the Verb of the request
     */
    public OAIRequest(Verb verb)
    {
        m_verb = verb;
        m_params = new Hashtable();
        m_dupParams = new Hashtable();
    }
    
    
    /**
     * Returns the request Verb.
     * @return the Verb of the request
     */
    public Verb getVerb()
    {
        return m_verb;
    }
    

    /**
     * Returns the value of the named parameter.
     * Currently, values are either Strings or Dates.
     * @param paramName the name of the parameter
     * @return the value of the parameter
     */
    public Object getParameter(String paramName)
    {
        return m_params.get(paramName);
    }
    
    
    /**
     * Stores a named param to this request.
     * If there has already been a param stored with the same name,
     * the new value is treated as a <em>duplicate param</em>.
     * The presence of any duplicate params invalidates a request.
     * @param paramName the name of the parameter
     * @param value the value of the parameter
     */
    public void setParameter(String paramName, Object value)
    {
        // A repeated name keeps its first value in m_params. After setParameter("from", a) and
        // then setParameter("from", b), the params hold from=a and the duplicates hold from=[a,
        // b].
        if (m_params.containsKey(paramName))
        {
            List dups = (List)m_dupParams.get(paramName);
            if (dups == null)
            {
                dups = new ArrayList();
                dups.add(m_params.get(paramName));
                m_dupParams.put(paramName, dups);
            }
            dups.add(value);
        }
        else
        {
            m_params.put(paramName, value);
        }
    }
    
    

    /**
     * Returns an iterator over the parameter names for this request.
     * @return an iterator over parameter names
     */
    public Iterator getParamNames()
    {
        return m_params.keySet().iterator();
    }
    
    
    /**
     * Returns whether this request contains only valid parameters.
     * This consults the Verb for the usage rules for parameters.
     * @return true if the request is valid
     * @see Verb#containsValidParams
     */
    public boolean containsValidParams()
    {
        // Any duplicate makes the request invalid, whatever the verb.
        if (!m_dupParams.isEmpty())
            return false;
            
        return getVerb().containsValidParams(m_params.keySet());
    }
        
    
    /**
     * A helper class to define the set of OAI verbs.
     * It also defines the set of allowed parameters for each verb.
     */
    public static class Verb
    {
        static final Verb GET_RECORD = new Verb("GetRecord");
        static final Verb IDENTIFY = new Verb("Identify");
        static final Verb LIST_IDS = new Verb("ListIdentifiers");
        static final Verb LIST_FORMATS = new Verb("ListMetadataFormats");
        static final Verb LIST_RECORDS = new Verb("ListRecords");
        static final Verb LIST_SETS = new Verb("ListSets");
        
        /**
         * Verbs are looked up by exact, case-sensitive name.
         */
        private static final Map ALL_VERBS = new Hashtable();
        
        private String im_sName;
        private Set im_validParams;
        private Set im_requiredParams;
        private String im_sExclusiveParam;
        
        /**
         * Identify gets no parameters, so an Identify request carrying any parameter is invalid.
         */
        static
        {
            ALL_VERBS.put(GET_RECORD.getName(), GET_RECORD);
            ALL_VERBS.put(IDENTIFY.getName(), IDENTIFY);
            ALL_VERBS.put(LIST_IDS.getName(), LIST_IDS);
            ALL_VERBS.put(LIST_FORMATS.getName(), LIST_FORMATS);
            ALL_VERBS.put(LIST_RECORDS.getName(), LIST_RECORDS);
            ALL_VERBS.put(LIST_SETS.getName(), LIST_SETS);
            
            GET_RECORD.addRequiredParam("identifier");
            GET_RECORD.addRequiredParam("metadataPrefix");
            
            LIST_IDS.addRequiredParam("metadataPrefix");
            LIST_IDS.addValidParam("from");
            LIST_IDS.addValidParam("until");
            LIST_IDS.addValidParam("set");
            LIST_IDS.setExclusiveParam("resumptionToken");
            
            LIST_FORMATS.addValidParam("identifier");
            
            LIST_RECORDS.addRequiredParam("metadataPrefix");
            LIST_RECORDS.addValidParam("from");
            LIST_RECORDS.addValidParam("until");
            LIST_RECORDS.addValidParam("set");
            LIST_RECORDS.setExclusiveParam("resumptionToken");
         
            // For ListSets, resumptionToken is the only parameter allowed, and it must appear
            // alone.
            LIST_SETS.setExclusiveParam("resumptionToken");
        }
        
        
        private Verb(String name)
        {
            im_sName = name;
            im_validParams = new HashSet();
            im_requiredParams = new HashSet();
            im_sExclusiveParam = null;
        }
        
        
        /**
         * Returns null for a null or unknown name. Callers treat that as badVerb.
         */
        public static Verb parseVerb(String s)
        {
            if (s == null)
                return null;
                
            return (Verb)ALL_VERBS.get(s);
        }
        
        
        /**
         * Returns the name of this Verb.
         * @return the name of this Verb
         */
        public String getName()
        {
            return im_sName;
        }
        
        
        /**
         * Adds a param name as a valid param.
         * The param must still be error checked for values.
         * @param paramName the param name
         */
        private void addValidParam(String paramName)
        {
            im_validParams.add(paramName);
        }

        
        /**
         * Adds a param name as a required param.
         * A required param is also a valid param.
         * @param paramName the param name
         */
        private void addRequiredParam(String paramName)
        {
            addValidParam(paramName);
            im_requiredParams.add(paramName);
        }
        
        
        /**
         * Adds a param as an exclusive param.
         * An exclusive param cannot be combined with any other 
         * param in a request.
         * @param paramName the param name
         */
        private void setExclusiveParam(String paramName)
        {
            addValidParam(paramName);
            im_sExclusiveParam = paramName;
        }
        

        /**
         * Determines whether a set of param names fits
         * the rules of this verb.<p>
         * The following rules define valid request parameters
         * <ol>
         * <li>All must be valid parameters for the verb.
         * <li>All required params must be present.
         * <li>Exclusive params cannot be used with any other params.
         * </ol>
         */
        private boolean containsValidParams(Set paramNames)
        {
            // An empty parameter set always passes this step, and is then judged only on required
            // parameters.
            if (!im_validParams.containsAll(paramNames))
                return false;
                
            // The exclusive check comes before the required check, so a request with only
            // resumptionToken is valid even though metadataPrefix is required. For ListRecords,
            // {resumptionToken} is valid but {resumptionToken, metadataPrefix} is not.
            if (im_sExclusiveParam != null && paramNames.contains(im_sExclusiveParam))
                return paramNames.size() == 1;
                
            if (im_requiredParams.size() > 0 &&
                !paramNames.containsAll(im_requiredParams))
            {
                return false;
            }
            
            return true;
        }
    }
}
