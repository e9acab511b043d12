/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message;

/** A request message for the engine; toString() is the message text. */
public interface MuseIIIInput {
    String toString();
}
