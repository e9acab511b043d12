/*
 * Holds one patron's details for one program section, filled through setters and read back through
 * the matching getters, with no validation or conversion of its own.
 */
package com.taltalix.programreg;

import java.util.ArrayList;
import java.util.List;

public class ProgramInfoBean {
    /**
     * Starts as an empty list, so getPatronNotesList returns a non-null list until
     * setPatronNotesList replaces it; patronStatus has no such default and stays null until set.
     */
    List patronNotes = new ArrayList();
    String patronName;
    String patronEmail;
    Integer actualCost;
    String programName;
    int patronId;
    int sectionId;
    List patronStatus;

    public ProgramInfoBean() {

    }

    /**
     * Takes the section id first and the patron id second, the reverse of the field order above.
     */
    public ProgramInfoBean(int sectId, int patId) {
        sectionId = sectId;
        patronId = patId;
    }

    public void setPatronStatusList(List status) {
        patronStatus = status;
    }
    public List getPatronStatusList()
    {
        return patronStatus;
    }
    public void setPatronNotesList(List notes) {
        patronNotes = notes;
    }

    public void setPatronName(String name) {
        patronName = name;
    }

    public void setProgramName(String name) {
        programName = name;
    }

    public void setPatronId(int id) {
        patronId = id;
    }

    public void setSectionId(int id) {
        sectionId = id;
    }

    /**
     * The email is exposed as the updateEmail property but stored in patronEmail.
     */
    public void setUpdateEmail(String email) {
        patronEmail = email;
    }

    public void setActualCost(Integer cost) {
        actualCost = cost;
    }

    public List getPatronNotesList() {
        return patronNotes;
    }

    public String getPatronName() {
        return patronName;
    }

    public int getPatronId() {
        return patronId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getUpdateEmail() {
        return patronEmail;
    }

    public Integer getActualCost() {
        return actualCost;
    }
}
