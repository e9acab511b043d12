package com.taltalix;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;

import org.apache.log4j.Logger;

public class soundresource
    extends resource
    implements ActionListener
{
	public static milstring m_String = milstring.getInstance();
	//{{constructor}} - trivial
	public soundresource(String sFilename)
	{
		super(sFilename, sFilename);
	} //}}}

	//{{constructor}} - requires a filename and a resource name
	public soundresource(String sFilename, String sResourceName)
	{
		super(sFilename, sResourceName);
	} //}}}

	//{{constructor}} - requires a filename, a description and an option key
	public soundresource(String sFilename, String sDesc, OptionKey key)
	{
		super(sFilename, sDesc, key);
	} //}}}

	//{{Private members}}
	private JButton m_PlayBtn = null;
	private AudioClip m_Sound = null;
	private byte[] m_Bytes = null;
	private boolean m_bIsLoaded = false;
	private static Logger logger = Logger.getLogger(soundresource.class);
	//}}}

	//{{Public methods}

	//{{loadResource}}
	public void loadResource()
	{
		if (m_bIsLoaded)
		{
			return;
		}
		// The flag is set before the filename checks, so an empty name or bad URL is never
		// retried.
		m_bIsLoaded = true;
		URL url = null;

		// Just return if there is no filename.
		if (super.getFilename() == null)
		{
			return;
		}

		if (super.getFilename().length() == 0)
		{
			return;
		}

		try
		{
			AppContext ac = AppContext.getAppContext();
			// The data context (empty when null) is joined to the sound path. For example,
			// "bell.au" becomes context + "/target=mil&value=sounds/bell.au".
			url = AppContext.deriveUrlFromString(ac,
				((ac.getDataUrlContext() == null) ? "" : ac.getDataUrlContext())
					+ "/target=mil&value=sounds/" + super.getFilename());
			m_Sound = Applet.newAudioClip(url);
		}
		catch (MalformedURLException e)
		{
			iiilog.sysprint("soundresource.java: Bad URL, audio clip could not be loaded");
			e.printStackTrace();
			// The clip stays null, so getResource returns null and Play does nothing.
			m_Sound = null;
		}
	} //}}}

	//{{{ getResource() method
	/**
	 * @return  the sound clip
	 */
	public Object getResource()
	{
		return m_Sound;
	} //}}}

	//{{{ getBytes() method
	/**
	 * @return  the byte[] array
	 */
	public byte[] getBytes()
	{
		return m_Bytes;
	} //}}}

	//{{{ getDisplay() method
	/**
	 * @return  the display text for this resource
	 */
	public Object getDisplay()
	{
		return m_String.getString("audio file");
	} //}}}

	//{{{ getPreview() method
	/**
	 * @return  a panel with a button that plays the sound
	 */
	public Object getPreview()
	{
		// get button
		m_PlayBtn = computil.getJButton("Play Sound");
		// Each call builds a new button that registers this resource as its listener.
		m_PlayBtn.addActionListener(this);
		// get panel
		iiipanel p = new iiipanel(new BorderLayout());
		// add component
		p.add(Box.createVerticalStrut(50), BorderLayout.NORTH);
		p.add(m_PlayBtn, BorderLayout.CENTER);
		p.add(Box.createVerticalStrut(50), BorderLayout.SOUTH);
		// return!
		return p;
	} //}}}

	//{{{ prepareForGc() method
	public void prepareForGc()
	{
	} //}}}

	//{{Event Handlers}

	//{{{ actionPerformed(...) method
	/**
	 * Plays the sound clip, if one was loaded.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Before a successful load, pressing Play does nothing.
		if (m_Sound != null)
		{
			m_Sound.play();
		}
	} //}}}
	//}}}

} //}}} end of class
