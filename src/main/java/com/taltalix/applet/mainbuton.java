/*
 * Keeps toolbar buttons in a singly linked list of mainelmt records, appending each new one at the
 * tail at the current x offset and then moving that offset 50 pixels right, so the buttons form
 * one row of 50×50 cells. To read the list, call beginGetButton, then call getNextButton until it
 * returns null; moreButton reports whether the cursor still has items.
 */
package com.taltalix.applet;

import java.awt.Button;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;

class mainbuton {
    mainelmt rootBE;
    mainelmt lastBE;
    mainelmt curBE;
    /**
     * lastx is the next button's left edge; lasty is never changed, so every button shares one
     * row.
     */
    int lastx = 0, lasty = 0, w = 50, h = 50;

    public mainbuton () {
	rootBE = null;
	lastBE = null;
	curBE = null;
    }

    public void makeButton(Image file, String name) {
	mainelmt BE = new mainelmt();

	BE.x = lastx;
	BE.y = lasty;
	BE.w = w;
	BE.h = h;
	BE.name = name;
	BE.file1 = file;
	BE.region = -1;
	
	if(rootBE == null) {
	    rootBE = BE;
	} else {
	    lastBE.next = BE;
	}
	lastBE = BE;
	lastx += 50;
	BE.urltarget = null;
    }

    public void makeButton(Image file, String  name, int r) {
	mainelmt BE = new mainelmt();

	BE.x = lastx;
	BE.y = lasty;
	BE.w = w;
	BE.h = h;
	BE.name = name;
	BE.file1 = file;
	
	if(rootBE == null) {
	    rootBE = BE;
	} else {
	    lastBE.next = BE;
	}
	lastBE = BE;
	// A button with a null image takes no width, so the next button reuses its x position.
	if (file != null) {
	    lastx += 50;
	}
	BE.region = r;
	BE.urltarget = null;
    }

    public void makeButton(URL u, String  name, String t, Container c) {
	mainelmt BE = new mainelmt();
	
	BE.x = lastx;
	BE.y = lasty;
	BE.w = w;
	BE.h = h;
	BE.name = name;
	BE.file1 = null;
	BE.region = -1;
	
	// The head is chosen by the x offset still being 0, not by rootBE being null as in the
	// image-only overloads.
	if(lastx == 0) {
	    rootBE = BE;
	} else {
	    lastBE.next = BE;
	}
	lastBE = BE;
	//
	// plain AWT button added to the container
	//
	Button button;
	button = new Button(name);
	button.reshape(lastx, lasty, w, h);
	c.add(button);
	lastx += 50;
	BE.urltarget = u;
	BE.target = t;
    }

    public void makeButton(URL u, String name, String t, Image file1, Image file2) {
	mainelmt BE = new mainelmt();

	BE.x = lastx;
	BE.y = lasty;
	BE.w = w;
	BE.h = h;
	BE.name = name;
	BE.file1 = file1;
	BE.file2 = file2;
	BE.region = -1;

	if (lastx == 0) {
	    rootBE = BE;
	} else {
	    lastBE.next = BE;
	}
	lastBE = BE;
	lastx += 50;
        // A missing URL marks the button disabled, and mainmenu's mouseDown then ignores clicks on
        // it.
        if (u == null)
	    BE.disabled = true;
        else BE.disabled = false;
	BE.urltarget = u;
	BE.target = t;
	BE.switched = false;
    }

    public void beginGetButton () {
	curBE = rootBE;
    }

    public mainelmt getNextButton() {
	mainelmt BE;
	
	if (curBE == null) {
	    return null;
	} else {
	    BE = curBE;
	    curBE = curBE.next;
	    return BE;
	}
    }

    public boolean moreButton() {
	if(curBE == null) {
	    return false;
	} else {
	    return true;
	}
    }
}
