/*
 * Fixed set of role categories, each built from a code and pairs of language code and display
 * name, and each usable wherever an IIIRoleCategory is expected. Enum constants are single shared
 * instances, so the setters change state that every caller of a constant sees for the life of the
 * JVM. Each id starts at 0 and each roles collection starts empty. getName looks the language code
 * up in the name map, and toString returns the code rather than the constant's Java name.
 */
package com.taltalix.iiiuser;

import com.taltalix.translation.IIILanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum IIIRoleCategoryConstant models translations for a role category
 * 
 */
public enum IIIRoleCategoryConstant implements IIIRoleCategory {

    /**
     * Every constant defines English only, so getName returns null for any other language code
     * unless setNames supplies a wider map.
     */
    EMPTY                   ("empty",                   new String[]{ "eng", "Old roles", }),
    SYSADMIN                ("sysadmin",                new String[]{ "eng", "System administration", }),
    COMMUNITYADMIN          ("communityadmin",          new String[]{ "eng", "Community administration", }),
    ADMINTRANSITBOX         ("transitboxadmin",         new String[]{ "eng", "Transit box administration", }),
    ENCOREREPORTER          ("encorereporter",          new String[]{ "eng", "Reporter", }),
    APPLICATIONS            ("applications",            new String[]{ "eng", "Applications", }),
    AWSGROUP                ("awsgroup",                new String[]{ "eng", "AWS administration", }),
    WEB_BRIDGE_LR           ("webbridge",               new String[]{ "eng", "Web Bridge LR", }),
    PATH_FINDER_PRO         ("pathfinder",              new String[]{ "eng", "Pathfinder Pro", }),
    OAI_SERVER              ("oaiserver",               new String[]{ "eng", "OAI server", }),
    GENERAL_USE             ("generaluse",              new String[]{ "eng", "General Use", }),
    RECORD_MANAGEMENT       ("recordmanagement",        new String[]{ "eng", "Record management, broken into specific record types", }),
    MILCAT                  ("milcat",                  new String[]{ "eng", "Cataloging", }),
    MILCIRC                 ("milcirc",                 new String[]{ "eng", "Circulation", }),
    MILACQ                  ("milacq",                  new String[]{ "eng", "Acquisitions", }),
    MILSER                  ("milser",                  new String[]{ "eng", "Serials", }),
    MILILL                  ("milill",                  new String[]{ "eng", "Inter-Library Loan", }),
    WEB                     ("web",                     new String[]{ "eng", "Web", }),
    GENERAL_PASSWORDS       ("generalpasswords",        new String[]{ "eng", "General Passwords", }),
    SYSTEM_PARAMETERS       ("systemparameters",        new String[]{ "eng", "System Parameters", }),
    PROGRAM_REGISTRATION    ("programregistration",     new String[]{ "eng", "Record management: Program Registration", }),
    QUBCASHREG              ("qubcashreg",              new String[]{ "eng", "QUB Cash Reg", }),
    SYSTEMFILE              ("systemfile",              new String[]{ "eng", "System File Maintenance", }),
    ENCORE                  ("encore",                  new String[]{ "eng", "Encore", }),
    WORKLISTS               ("worklists",               new String[]{ "eng", "Mobile Worklists", }),
    ;

    private String code;
    /**
     * The constructor fills this map, and getNames returns it as is, so changes made through the
     * returned map alter the translations for every user of the constant.
     */
    private Map<String, String> names = new HashMap<String, String>();
    private Integer id = 0;
    private Collection<IIIUserRole> roles = new ArrayList<IIIUserRole>();

    // nameParts holds language code / translated name pairs
    private IIIRoleCategoryConstant(String code, String[] nameParts) {
        this.code = code;
        // Each pass reads two elements, and Java evaluates the put arguments left to right, so the
        // first is the key and the second the value; for SYSADMIN, {"eng", "System
        // administration"} gives the single entry eng -> System administration. The array must
        // have an even length, or the second read runs past the end and throws during enum
        // initialisation. If a language code repeats, HashMap.put keeps the later name.
        for (int index = 0; index < nameParts.length;) {
            names.put(nameParts[index++], nameParts[index++]);
        }
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getName(IIILanguage lang) {
        // A null lang throws NullPointerException at lang.getCode(), and a code with no entry
        // returns null.
        return names.get(lang.getCode());
    }

    @Override
    public Map<String, String> getNames() {
        return names;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public Collection<IIIUserRole> getRoles() {
        return this.roles;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public void setCode(String code) {
        // Changing the code also changes toString, while name() and valueOf still use the
        // constant's Java name.
        this.code = code;
    }

    @Override
    public void setRoles(Collection<IIIUserRole> roles) {
        this.roles = roles;
    }
    
    @Override
    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    @Override
    public String toString() {
        // For example ADMINTRANSITBOX prints as transitboxadmin, not ADMINTRANSITBOX.
        return this.getCode();
    }
}
