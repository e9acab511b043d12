/*
 * Value key made of a section id and a session content string. It works in hashed collections
 * because equals and hashCode both read exactly those two fields. The no-arg constructor and
 * setters let it be filled one field at a time.
 */
package com.taltalix.record2.program;

public class CalendarResultID implements java.io.Serializable {
    
    private String sectionID;
    private String sessionContent;
    
    public CalendarResultID() {     
    }
    
    public CalendarResultID(String sectionID, String sessionContent) {
        this.sectionID = sectionID;
        this.sessionContent = sessionContent;
    }
    
    public String getSectionID() {
        return this.sectionID;
    }
    
    public String getSessionContent() {
        return this.sessionContent;
    }
    
    public void setSectionID( String m_sSectionID ) {
        this.sectionID= m_sSectionID;
    }
    
    public void setSessionContent( String m_sSessionContent ) {
        this.sessionContent = m_sSessionContent;
    }

    /**
     * Both fields must be non-null on this object and on the other one, since equals is called on
     * them directly.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CalendarResultID)) {
            return false;
        }
        CalendarResultID result = (CalendarResultID)other;
        return (result.sectionID.equals(this.sectionID) && 
                result.sessionContent.equals(this.sessionContent));        
    }
    
    public int hashCode() {
        return sectionID.hashCode()
        + sessionContent.hashCode();
    }
    
    /**
     * The fields are joined with no separator, so section "12" and content "ab" print as "12ab".
     */
    public String toString() {
        StringBuffer buf= new StringBuffer();
        buf.append(sectionID).append(sessionContent);
        return buf.toString();
    }
    
}
