/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message;

import java.util.Map;

public interface MuseIIIInputFactory {
    /** The request of that type (LOGON, SEARCH...) carrying the parameters as tags and values. */
    MuseIIIInput makeMuseIIIInput(String type, Map parameters) throws MuseIIIInputException;
}
