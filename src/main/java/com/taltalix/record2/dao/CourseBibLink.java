/*
 * Link from a course record to a bib record. It carries the data held by CourseLinkData, and
 * outside this package it can only be created through the protected no-argument constructor.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.CourseLinkData;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.RecordLink;

/**
 * The course reserve bibliography link object.
 * 
 * 
 */
public class CourseBibLink extends CourseLinkData<BibRecord> implements RecordLink<CourseRecord, BibRecord> {

    protected CourseBibLink() {
        super();
    }

    /**
     * Builds the link from existing link data; the constructor is package-private.
     */
    CourseBibLink(CourseLinkData<BibRecord> linkData) {
        super(linkData);
    }
}
