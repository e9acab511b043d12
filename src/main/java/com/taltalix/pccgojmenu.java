/*
 * Builds the Go menu, whose four items switch the main screen's mode and carry F1 to F4
 * accelerators. Each item fires a pccircevent with ID 1 to 4 to listeners registered through
 * addPccircListener. pccirc maps those IDs to check-out, check-in, renew and patron registration.
 * Listeners live in the listenerList inherited from the Swing component, shared by all four inner
 * items.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class pccgojmenu extends JMenu {
	
	public pccgojmenu() {
		super( pccirc.m_String.getString("&Go") );
		setMnemonic( pccirc.m_String.getMnemonic("&Go" ) );

		pccgocheckoutjmenuitem gocheckoutjmenuitem = new pccgocheckoutjmenuitem();
		add( gocheckoutjmenuitem );

		pccgocheckinjmenuitem gocheckinjmenuitem = new pccgocheckinjmenuitem();
		add( gocheckinjmenuitem );

		pccgorenewjmenuitem gorenewjmenuitem = new pccgorenewjmenuitem();
		add( gorenewjmenuitem );

		pccgopatronregjmenuitem gopatronregjmenuitem = new pccgopatronregjmenuitem();
		add( gopatronregjmenuitem );
	}
	
	public void prepareForGc() {
	}
	
//     ----------------
//     -- Registration and notification methods
//     ----------------
    protected void firePccircEvent(pccircevent e){
	    // getListenerList returns alternating class and listener entries, so the loop steps by two
	    // from the last pair. The most recently added listener is called first, and entries
	    // registered under other classes are skipped.
	    Object listeners[] = listenerList.getListenerList();

	    for (int i = listeners.length-2; i>=0; i-=2) {
		    if (listeners[i]==pccirclistener.class) { // call the listener's method
                pccirclistener listener = (pccirclistener)listeners[i+1];
                listener.pccircAction(e);
		    }
	    }
    }  
    public void addPccircListener(pccirclistener l){
	    // Registering under pccirclistener.class is what lets firePccircEvent's class check find
	    // this listener.
	    listenerList.add(pccirclistener.class, l);
    }
    
    public void removePccircListener(pccirclistener l){
	    listenerList.remove(pccirclistener.class, l);
    }
	

	public class pccgocheckoutjmenuitem extends JMenuItem implements ActionListener{
		public pccgocheckoutjmenuitem() {
			super( pccirc.m_String.getString("Check-Out") );
			// F1 with no modifier equals pccirc.ACC_CHECKOUT, and ID 1 is the value pccirc maps to
			// the check-out screen.
			setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)); 
			addActionListener( this );
		}
		
		public void actionPerformed(ActionEvent e){
		    firePccircEvent(new pccircevent(this, 1));
		}
	} 

	public class pccgocheckinjmenuitem extends JMenuItem implements ActionListener{
		public pccgocheckinjmenuitem() {
			super( pccirc.m_String.getString("Check-In") );
			setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)); 
			addActionListener( this );
		}
		
		public void actionPerformed(ActionEvent e){
		    firePccircEvent(new pccircevent(this, 2));
		}
	} 

	public class pccgorenewjmenuitem extends JMenuItem implements ActionListener{
		public pccgorenewjmenuitem() {
			super( pccirc.m_String.getString("Renew") );
			setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
			addActionListener( this );
		}
		
		public void actionPerformed(ActionEvent e){
		    firePccircEvent(new pccircevent(this, 3));
		}
	} 

	public class pccgopatronregjmenuitem extends JMenuItem implements ActionListener{
		public pccgopatronregjmenuitem() {
			super( pccirc.m_String.getString("Patron Registration") );
			setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0) );
			addActionListener( this );
		}
		
		public void actionPerformed(ActionEvent e){
		    firePccircEvent(new pccircevent(this, 4));
		}
	} 
}
