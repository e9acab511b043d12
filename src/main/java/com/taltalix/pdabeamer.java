package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Beams vcalendar information to a PDA via the IR.  The
 * pdabeamer class is a singleton, i.e. there is only one
 * instance of the pdabeamer available throughout the running
 * program.
 */
public class pdabeamer {

	public static milstring m_String = milstring.getInstance();

    private static pdabeamer m_Instance = null;

	// Private constructor prevents instantiation from other classes.
	private pdabeamer() {
	}

	/**
	 * Simple singleton concept.
	 */
	public static pdabeamer getInstance() {
		// Created on the first call and reused after that; the constructor is private, so this is
		// the only way to get an instance.
		if( m_Instance == null ) {
			m_Instance = new pdabeamer();
		}
		return m_Instance;
	}

	/**
	 * @return the Beam directory (under C:\Via or C:\Millennium)
	 */
	private static String getBeamDir() {
		// The path ends in a backslash so file names can be appended to it directly.
		return  ApplicationContext.Utils.systemIsVia() ? "C:\\Via\\Beam\\" : "C:\\Millennium\\Beam\\";
	}

	/**
	 * @return the exe file to transmit the information to the PDA
	 */
	private static String getBeamExe() {
		StringBuffer exe_file = new StringBuffer();
		exe_file.append( getBeamDir() );
		exe_file.append( "QuikBeam.exe" );
		return exe_file.toString();
	}

	/**
	 * Checks if the application exists in the directory it is
	 * supposed to be.
	 * @return true if the application exists
	 */
	public boolean exists() {
		File fileObj = new File( getBeamExe() );
		return fileObj.exists();
	}

	/**
	 * Given the vcalendar information, saves it to a temporary file and
	 * transmits it to the PDA with the IR port.  After file transmit is finished,
	 * asks if the transmit to the PDA was successful and returns accordingly.
	 * @param info the vcalendar information to transmit to the PDA
	 * @return true if transmitted correctly.  false if error during transmission
	 */
	public synchronized boolean transmit( pdabeaminfo info, Component parent ) {
			// The file name comes from the info's ID, so transmitting the same ID again overwrites
			// the earlier file.
			String tmpFilename = getBeamDir() + info.getID() + ".vcs";
			try {

				FileWriter fwriter = new FileWriter( tmpFilename );
				try {
					fwriter.write( info.toString() );
				} finally {
					fwriter.close();
				}
			} catch( IOException ioe ) {
				milmsgbox dlg = new milmsgbox( "PDA Transmit Error" );
				dlg.addMessage( m_String.getString( "Error creating temporary file" ) );
				dlg.showDialog( parent );
				System.err.println( "pdabeamer::transmit couldn't create " + tmpFilename + " " + ioe );
				return false;
			}

			// The prompt comes before exec, so the beam program starts only after the user has
			// confirmed.
			milmsgbox dlg = new milmsgbox( "PDA Transmit" );
			dlg.addMessage( m_String.getString( "Press 'OK' when ready to transmit." ) );
			dlg.showDialog( parent );
			try {
				// exec does not wait for the process to finish, so the only way to learn the
				// outcome is to ask the user afterwards.
				Runtime.getRuntime().exec( getBeamExe() + " " + tmpFilename );
			} catch( Exception e ) {
				dlg = new milmsgbox( "PDA Transmit Error" );
				dlg.addMessage( m_String.getString( "Error transmitting information" ) );
				dlg.showDialog( parent );
				System.err.println( "pdabeamer::transmit couldn't transmit " + tmpFilename + " " + e );
				return false;
			}

			dlg = new milmsgbox( "PDA Transmit", milmsgbox.YESORNO_DIALOG );
			dlg.addMessage( m_String.getString( "Was transmission received?" ) );
			Integer resp = (Integer)dlg.showDialog( parent );
			// Only button index 0 counts as received; any other index returns false.
			boolean ret_val = ( resp.intValue() == 0 );
			return ret_val;
	}

}
