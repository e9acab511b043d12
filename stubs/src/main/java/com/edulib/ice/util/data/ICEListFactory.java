/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data;

public interface ICEListFactory {
    ICEList createEmptyList();

    /** The list written in the text (a list element holding record elements). */
    ICEList createList(String text) throws ICEInvalidListException;
}
