package com.taltalix.metafind;

import com.edulib.muse.iii.message.MuseIIIInputException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * ICE-INPUT builder for the About instruction.
 **/
public class MFAboutRequest extends MFRequest {

	/**
	 * Log4j initialisation.
	 **/
    private static Logger log = Logger
            .getLogger(com.taltalix.metafind.MFAboutRequest.class.getName());

    /**
     * Builds the ICE-INPUT from the required/optional elements provided.
     **/
	public boolean buildRequest( String sReferenceID ) 
    {
		try {
			String encryption = "SHA1";
			boolean encrypted = false;
			Hashtable parameters = new Hashtable();
			// Hashtable rejects null values, so a null reference ID is left out instead of being
			// put.
			if (sReferenceID != null)
				parameters.put("referenceID", sReferenceID);
			// On an exception m_MuseIIIInput is not assigned and keeps its previous value.
			m_MuseIIIInput = m_MuseIIIInputFactory.makeMuseIIIInput("About",
					parameters);
			return true;
		} 
        catch (MuseIIIInputException e) {
			log.error(e);
			return false;
		}
	}

	/**
	 * @return The version string.
	 **/
	public static String getVersion() {
		return "320.3";
	}
}
