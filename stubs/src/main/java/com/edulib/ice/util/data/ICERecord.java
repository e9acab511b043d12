/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data;

/** A record of search results: named fields, its hit number and the time it was made. */
public interface ICERecord {
    String getField(String name);

    String[] getFieldNames();

    int getHit();

    void setHit(int hit);

    void setDateCreated(String date);
}
