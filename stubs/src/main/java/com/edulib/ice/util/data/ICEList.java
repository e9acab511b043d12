/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data;

/** A list of records; positions count from 1. */
public interface ICEList {
    int getHits();

    ICERecord getRecord(int position) throws ICEDataException;

    ICERecord getFirstRecord() throws ICEDataException;

    ICERecord getLastRecord() throws ICEDataException;

    void addRecord(ICERecord record);

    void replaceRecord(int position, ICERecord record) throws ICEDataException;

    /** The count records from position start (from 1) on, as many as there are. */
    ICEList getSubList(int start, int count);
}
