/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message;

/** An answer message from the engine. */
public interface MuseIIIOutput {
    String getID();

    String getReference();

    String getType();

    boolean getError();

    int getStatus();

    /** The answer's data (e.g. a record list), as text. */
    String getData();
}
