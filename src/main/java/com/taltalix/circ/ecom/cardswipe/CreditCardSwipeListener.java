/*
 * Captures a card swipe that arrives as a burst of typed keystrokes on a focused component. After
 * start, each keyTyped appends a character and restarts a Swing timer. When no key arrives for
 * maxWaitInMillis, the timer fires, stops capture, parses the buffer with
 * CreditCardStripeTrackDataParser and notifies every registered completion listener. The getters
 * forward to that parse result and return empty strings, or false, until the first swipe has been
 * parsed. Swing timers fire on the event dispatch thread, as key events do, so the buffer and
 * flags are used from that one thread.
 */
package com.taltalix.circ.ecom.cardswipe;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class CreditCardSwipeListener extends KeyAdapter
{
	private Component focusableComponent;
	private Timer timer;
	private CreditCardStripeTrackDataParser tracks;
	private List<CreditCardSwipeCompletionListener> completionListenerList = 
		new ArrayList<CreditCardSwipeCompletionListener>();
	private boolean debugMode = false;
	private StringBuffer inputBuffer;
	private boolean started;
	private boolean timerStarted;
	
	/** Class to implment KeyEvent processing for capturing input from a credit card scanner. */
	public CreditCardSwipeListener(Component focusableComponent, int maxWaitInMillis)
	{
		inputBuffer = new StringBuffer();
		started = false;
		timerStarted = false;
		this.focusableComponent = focusableComponent;
		// A Swing Timer repeats by default, but its action calls stop first, so each swipe is
		// parsed only once.
		timer = new Timer(maxWaitInMillis, new TimerAction());
		String debugValue = System.getProperty("com.taltalix.circ.ecom.cardswipe.DebugTracks");
		debugMode = debugValue != null;
	}

	
	/** Listen to this class for credit card scans events. */
	public void addCreditCardSwipeCompletionListener(CreditCardSwipeCompletionListener listener)
	{
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		// A listener that is already registered (by equals) is not added again, so it is notified
		// only once per swipe.
		if (!completionListenerList.contains(listener)) {
			completionListenerList.add(listener);
		}
	}
	
	public void removeCreditCardSwipeCompletionListener(CreditCardSwipeCompletionListener listener)
	{
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		completionListenerList.remove(listener);
	}
	
	private void fireCardScanCompletionEvent()
	{
		for (CreditCardSwipeCompletionListener listener : completionListenerList) {
			// Each listener receives its own event object.
			listener.completed(new CreditCardSwipeCompletionEvent(this));
		}
	}

	public void start()
	{
		started = true;
		// This is the only place the buffer is cleared, so text from the last swipe remains until
		// start is called again.
		inputBuffer.setLength(0);
		focusableComponent.requestFocus();
	}
	
	public void stop()
	{
		timer.stop();
		// stop keeps the buffer and the last parse; because started is now false, keystrokes are
		// ignored until start is called.
		started = false;
		timerStarted = false;
	}
	
	public boolean isValid() {
		if (tracks == null) return false;
		return tracks.isValid();
	}

	public String getAccountNumber() {
		if (tracks == null) return "";
		return tracks.getAccountNumber();
	}

	public String getName() {
		if (tracks == null) return "";
		return tracks.getName();
	}

	public String getLastName() {
		if (tracks == null) return "";
		return tracks.getLastName();
	}

	public String getFirstNameAndInitial() {
		if (tracks == null) return "";
		return tracks.getFirstNameAndInitial();
	}

	public String getExpirationDate() {
		if (tracks == null) return "";
		return tracks.getExpirationDate();
	}
	
	public String getExpirationDateMonth() { 
		if (tracks == null) return "";
		return tracks.getExpirationDateMonth(); 
	}
	
	public String getExpirationDateYear() { 
		if (tracks == null) return "";
		return tracks.getExpirationDateYear(); 
	}
	
	public String getTrackOne() { 
		if (tracks == null) return "";
		return tracks.getTrackOne(); 
	}
	
	public String getTrackTwo() { 
		if (tracks == null) return "";
		return tracks.getTrackTwo(); 
	}
	
	private class TimerAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			stop();
			// Replaces any earlier parse, so the getters now report this swipe; an empty buffer
			// still yields a parser, but an invalid one.
			tracks = new CreditCardStripeTrackDataParser(inputBuffer.toString());
			fireCardScanCompletionEvent();
		}
	}
	
	private void stuffDebugTracksIntoInputBuffer()
	{
		String tracks;
		try {
			String tracksFilename = System.getProperty("com.taltalix.circ.ecom.cardswipe.DebugTracks");
			if (tracksFilename == null) return;
			File file = new File(tracksFilename);
			int len = (int) file.length();
			byte[] array = new byte[len];
			InputStream in = new FileInputStream(file);
			for (int i=0; i<len; i++) {
				int ch = in.read();
				// Bytes below 32, such as newline and carriage return, stay zero in the array and
				// become NUL characters in the string, so only the sentinel split can succeed on
				// debug data.
				if (ch >= 32) array[i] = (byte) ch;
			}
			tracks = new String(array);
			in.close();
		}
		catch(IOException e) {
			return;
		}
		
		inputBuffer.append(tracks);
	}
	
	public void keyTyped(KeyEvent e) {
		if (!started) return;
		// The timer is started once per capture; later keys only restart it, which pushes the
		// deadline out by another maxWaitInMillis.
		if (!timerStarted) {
			timer.start();
			timerStarted = true;
		}
		if (debugMode) {
			// In debug mode each keystroke appends the whole file again, so a single key supplies
			// a full set of tracks.
			stuffDebugTracksIntoInputBuffer();
		}
		else {
			inputBuffer.append(e.getKeyChar());
		}
		timer.restart();
	}
}
