/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data;

/** The text given is no valid record list. */
public class ICEInvalidListException extends Exception {
    public ICEInvalidListException(String message) {
        super(message);
    }
}
