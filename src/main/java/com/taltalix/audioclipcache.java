/*
 * Loads audio clips by file name and caches them in a lazily created singleton, so each name is
 * fetched only once. A clip's URL is built under the application's data URL context. If loading
 * fails, the error is logged and the method returns null without caching anything.
 */
package com.taltalix;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Audio Clip Cache
 */
public class audioclipcache {

	private static audioclipcache m_Cache = null;
	private static Logger logger = Logger.getLogger(audioclipcache.class);
	private Hashtable<String, AudioClip> m_hAudioClips;

	/*
	 *	CONSTRUCTOR
	 *	SCOPE: Private
	 */
	private audioclipcache() {
		m_hAudioClips = new Hashtable<String, AudioClip>();
	}

	public static audioclipcache getInstance() {
		if (m_Cache == null) {
			m_Cache = new audioclipcache();
		}
		return m_Cache;
	}

	public synchronized AudioClip getAudioClip(String sFilename) {
		// A null or empty name returns null before any lookup or load.
		if (sFilename == null || sFilename.length() <= 0) {
			return null;
		}
		AudioClip ac = m_hAudioClips.get(sFilename);

		if (ac == null) {

			// build the path of the sound below the data context
			AppContext appContext = AppContext.getAppContext();
			// If there is no data context, the path starts with the sounds segment alone.
			String path =
				(appContext.getDataUrlContext() == null
					? ""
					: appContext.getDataUrlContext())
					+ "/target=mil&value=sounds/"
					+ sFilename;

			try {
				URL url = AppContext.deriveUrlFromString(appContext, path);
				ac = Applet.newAudioClip(url);
				// Only non-null clips are cached, so a name that failed to load is tried again on
				// the next call.
				if (ac != null) {
					m_hAudioClips.put(sFilename, ac);
				} else {
					iiilog.sysprint("Sounds: null audioclip returned from " + path);
				}
			} catch (MalformedURLException mfe) {
				iiilog.sysprint("Sounds: MalformedException: " + path);
				mfe.printStackTrace();
				return null;
			} catch (Exception e) {
				iiilog.sysprint("Sounds: GeneralException: " + path);
				e.printStackTrace();
				return null;
			}
		}
		return ac;
	}
}
