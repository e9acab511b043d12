package com.taltalix;

import java.applet.AudioClip;

/**
 * Plays a named audio clip, taken from the audio clip cache, on a background thread.
 */
public class iiiaudioclip {
	String audioClipName;

	/**
	 * iii audioclip player
	 * 
	 * @param clipname the audio clip file name
	 */
	public iiiaudioclip(String clipname) {
		// A null name leaves the field null, so play() only logs and returns.
		if (clipname != null)
			audioClipName = clipname;
	}

	/**
	 * Start playing audioclip
	 */
	public void play() {
		// Each call starts a new thread. Failures are logged there and never reach the caller.
		new Thread() {
			@Override
			public void run() {
				try {
					if (audioClipName == null || audioClipName.length() < 1) {
						System.out.println("SOUNDS: Invalid AudioClip filename specified. Playback aborted");
						iiilog.sysprint("SOUNDS: Invalid AudioClip filename specified. Playback aborted");
					} else {
						AudioClip ac = audioclipcache.getInstance().getAudioClip(audioClipName);

						if (ac != null) {
							ac.play();
						} else {
							System.out.println("SoundsException: null AudioClip returned for filename: " + audioClipName);
							iiilog.sysprint("SoundsException: null AudioClip returned for filename: " + audioClipName);
						}
					}
				} catch (Exception e) {
					iiilog.sysprint("SoundsException for audio clip file: " + audioClipName);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
