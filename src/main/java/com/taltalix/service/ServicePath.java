/*
 * Maps each constant to a dotted package string, which ServiceType uses to give service homes and
 * dependencies without retyping the strings. getPaths turns a varargs list of constants into the
 * matching strings in the same order, and find goes the other way, from a ServiceType to the
 * constant whose name matches.
 */
package com.taltalix.service;

public enum ServicePath {
    awssearch("com.taltalix.awssearch"),
    bib("com.taltalix.bib"),
    branch("com.taltalix.branch"),
    catmaint("com.taltalix.catmaint"),
    circ("com.taltalix.circ"),
    codedproperty("com.taltalix.codedproperty"), 
    community("com.taltalix.community"),
    communitytag("com.taltalix.communitytag"),
    controlledvocabulary("com.taltalix.controlledvocabulary"),
    darc2("com.taltalix.darc2"),
    dfile("com.taltalix.dfile"),
    diac("com.taltalix.diac"),
    eo("com.taltalix.eoservice"),
    facetlookup("com.taltalix.facetlookup"),
    fund("com.taltalix.fund"),
    gis("com.taltalix.gis"),
    hold("com.taltalix.hold"),
    iiiuser("com.taltalix.iiiuser"),
    invoice("com.taltalix.invoice"),
    item("com.taltalix.item"),
    networkaccess("com.taltalix.networkaccess"),
    order("com.taltalix.order"),
    patron2("com.taltalix.patron2"),
    pblock("com.taltalix.pblock"),
    phraseindex("com.taltalix.phraseindex"),
    ptype("com.taltalix.ptype"),
    qboss("com.taltalix.qboss"),
    readinghistory("com.taltalix.readinghistory"),
    record2("com.taltalix.record2"),
    recordhash("com.taltalix.recordhash"),
    recordproperty("com.taltalix.recordproperty"),
    recordtype("com.taltalix.recordtype"),
    scat("com.taltalix.scat"),
    scheduler("com.taltalix.scheduler"),
    scope("com.taltalix.scope"),
    statistics("com.taltalix.statistics"),
    suite2("com.taltalix.suite2"),
    translation("com.taltalix.translation"),
    vendor("com.taltalix.vendor"),
    xmlrecord("com.taltalix.xmlrecord"),
    progreg2("com.taltalix.progreg");
    
    
    private String path;

    private ServicePath(String p) {
        this.path = p;
    }

    public String getPath() {
        return this.path;
    }
    
    public static String[] getPaths(ServicePath... paths) {
        if (paths == null || paths.length == 0) {
            // Null or no arguments give null rather than an empty array, which ServiceType treats
            // as having no dependency list.
            return null;
        }
        
        String[] rt = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            rt[i] = paths[i].getPath();
        }
        return rt;
    }
    
    public static ServicePath find(ServiceType type) {
        // Drops underscores and lower-cases the type's constant name, so RECORD_HASH becomes
        // recordhash and HOLD becomes hold; valueOf throws IllegalArgumentException when no
        // constant has that name, e.g. for ECHO.
        return valueOf(type.name().replace("_", "").toLowerCase());
    }
}
