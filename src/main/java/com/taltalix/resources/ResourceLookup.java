/*
 * Gives access to the six resource implementations; the Utils helpers shown obtain theirs through
 * it.
 */
package com.taltalix.resources;

public interface ResourceLookup {
    public StringsResource getStringsResource();
    public MessagesResource getMessagesResource();
    public EOResource getEOResource();
    public RecordTypeResource getRecordTypeResource();
    public FieldsResource getFieldsResource();
    public FixCodesResource getFixCodesResource();
}
