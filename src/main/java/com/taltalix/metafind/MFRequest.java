/*
 * Holds a request as a `MuseIIIInput` together with a factory configured from MUSE_HOME. `toXML`
 * serializes that input with `toString`. The factory reads stylesheets from
 * MUSE_HOME/iii/client/stylesheets, and `File.separator` builds the path so it matches the
 * platform.
 */
package com.taltalix.metafind;

import com.edulib.muse.iii.message.MuseIIIInput;
import com.edulib.muse.iii.message.MuseIIIInputFactory;
import com.edulib.muse.iii.message.xml.MuseIIIXmlInputFactory;

import java.io.File;

import org.apache.log4j.Logger;

public class MFRequest {

    private static Logger mLog = Logger.getLogger( MFRequest.class.getName() );
    /**
     * Package-private and not assigned here, so it must be set before `toXML` is called.
     */
    MuseIIIInput m_MuseIIIInput;
    MuseIIIInputFactory m_MuseIIIInputFactory;

    public MFRequest() {
        String sMuseHome       = System.getProperty("MUSE_HOME");
        String sStylesheetPath = new StringBuffer().
                                    append(sMuseHome).
                                    append(File.separator).
                                    append("iii").
                                    append(File.separator).
                                    append("client").
                                    append(File.separator).
                                    append("stylesheets").
                                    toString();
        m_MuseIIIInputFactory = new MuseIIIXmlInputFactory(sStylesheetPath);
    }

    public String toXML() {
        return m_MuseIIIInput.toString();
    }

    public static String getVersion() {
        return "320.5";
    }

    /**
     * Loads a class by name and turns the checked `ClassNotFoundException` into an unchecked
     * `NoClassDefFoundError`.
     */
    static Class class$(String s) {
    try {
        return Class.forName(s);
    } catch(ClassNotFoundException cnf) {
        throw new NoClassDefFoundError(cnf.getMessage());
    }
    }

}
