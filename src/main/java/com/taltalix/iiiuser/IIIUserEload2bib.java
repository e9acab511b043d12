/*
 * Per-user eload2bib settings: flags for creating holdings and bib records, and plain, case and kb
 * template strings for each kind.
 */
package com.taltalix.iiiuser;

/**
 * This interface models an IIIUserEload2bib
 *
 */
public interface IIIUserEload2bib {
	
    /**
     * The user is read back only as its Long id but is set through setIii_user as a whole IIIUser
     * object.
     */
    Long getIii_user_id();
    Boolean getIsCreateHoldings();
    Boolean getIsCreateBib();
    String getTemplateHoldings();
    String getTemplateBib();
    String getCaseTemplateHoldings();
    String getCaseTemplateBib();
    String getKbTemplateHoldings();
    String getKbTemplateBib();
    
    void setIii_user(IIIUser user);
    void setIsCreateHoldings (Boolean isCreateHoldings); 
    void setIsCreateBib (Boolean isCreateBib);
    void setTemplateHoldings(String templateHoldings);
    void setTemplateBib (String templateBib);
    void setCaseTemplateHoldings (String caseTemplateHoldings);
    void setCaseTemplateBib (String caseTemplateBib);
    void setKbTemplateHoldings (String kbTemplateHoldings);
    void setKbTemplateBib (String kbTemplateBib);
}
