/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message;

public class MuseIIIOutputException extends Exception {
    public MuseIIIOutputException(String message) {
        super(message);
    }
}
