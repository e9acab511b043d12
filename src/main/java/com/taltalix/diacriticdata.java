/*
 * Fetches the characters of the server-side diacritic mapping table through a milproto
 * "testdiacritics" GET request. It caches the returned list in a static field shared by all
 * instances, so only the first successful fetch reaches the server.
 */
package com.taltalix;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The {@code diacriticdata} class fetches the list of characters of the
 * diacritic-mapping table from the server and caches it.
 */

public class diacriticdata
{
    /**
     * Static, so every diacriticdata instance shares one cached list.
     */
    private static Vector m_CharacterData;

    public static final String PROTOCOL_NAME = "testdiacritics";
    public static final String PROTOCOL_FILE_NAME_KEY = "diactable";
    public static final String PROTOCOL_STATUS_KEY = "status";
    public static final String PROTOCOL_CHARACTER_LIST_KEY = "characters";
    public static milstring m_String = milstring.getInstance();

    /**
     * Delimiter between the data components on each row; "=" by default.
     */
    protected String m_sDelimeter = null;
    protected Hashtable m_Data = null;
    protected milproto m_Milproto = null;

    public diacriticdata()
    {
        m_Milproto = new milproto(0);
        m_sDelimeter = "=";
    }

    public Vector getDiacMapCharacters()
    {
        // The cache stays null after a failed fetch, so every later call sends the request again.
        if (m_CharacterData == null)
            getCharactersFromServer("diac.utf8");
        return m_CharacterData;
    }

    public void getCharactersFromServer(String sFileName)
    {
        milproto.Request req = new milproto.Request(PROTOCOL_NAME);

        Map response = m_Milproto.sendGet(req);

        String status = (String) response.get(PROTOCOL_STATUS_KEY);

        // Any status other than "ok" leaves the cache as it was and only prints a message.
        if (status.equals("ok"))
        {
            m_CharacterData = (Vector) response.get(PROTOCOL_CHARACTER_LIST_KEY);
        }
        else
        {
            System.out.println (" getCharactersFromServer did not receive an ok status from the server");
        }
    }
}
