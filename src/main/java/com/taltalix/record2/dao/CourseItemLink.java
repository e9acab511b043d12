/*
 * Link from a course record to an item record. It carries the data held by CourseLinkData, and
 * outside this package it can only be created through the protected no-argument constructor.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CourseLinkData;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.RecordLink;

/**
 * The course reserve item link object.
 * 
 * 
 */
public class CourseItemLink extends CourseLinkData<ItemRecord> implements RecordLink<CourseRecord, ItemRecord> {

    protected CourseItemLink() {
        super();
    }

    /**
     * Builds the link from existing link data; the constructor is package-private.
     */
    CourseItemLink(CourseLinkData<ItemRecord> linkData) {
        super(linkData);
    }
}
