/*
 * Keeps a singly linked list of belement entries for buttons laid out left to right in 50-pixel
 * steps, plus a cursor for walking that list. Each makeButton overload fills an element from its
 * arguments and appends it after lastBE. beginGetButton must run before getNextButton and
 * moreButton, which share the curBE cursor.
 */
package com.taltalix.applet;

import java.awt.Button;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;

class ibutton {

belement rootBE;
belement lastBE;
belement curBE;
int lastx=0,lasty=0;
int w=50,h=50;	// defaults

public ibutton() {
    rootBE=null;
    lastBE=null;
    curBE=null;
}

public void makeButton(Image file,String name)
{
    	belement BE;
    	BE=new belement();

    	BE.x=lastx;
    	BE.y=lasty;
    	BE.w=w;
    	BE.h=h;
    	BE.name=name;
    	BE.file=file;
    	BE.region=-1;

    	if (rootBE==null)
    	  { rootBE=BE; }
    	else
    	  { lastBE.next=BE; }

    	lastBE=BE;

	lastx+=50;
	
	BE.urltarget=null;
}


public void makeButton(Image file,String name,int r)
{
    	belement BE;
    	BE=new belement();

    	BE.x=lastx;
    	BE.y=lasty;
    	BE.w=w;
    	BE.h=h;
    	BE.name=name;
    	BE.file=file;

    	if (rootBE==null)
    	  { rootBE=BE; }
    	else
    	  { lastBE.next=BE; }

    	lastBE=BE;

	// A region element without an image does not advance lastx, so the next button takes the same
	// position.
	if (file!=null)
	  { lastx+=50; }

	BE.region=r;
	BE.urltarget=null;
}


public void makeButton(URL u,String name,String t,Container c)
{
    	belement BE;
    	BE=new belement();

    	BE.x=lastx;
    	BE.y=lasty;
    	BE.w=w;
    	BE.h=h;
    	BE.name=name;
        BE.file=null;
    	BE.region=-1;

    	// This overload and the next treat an empty list as the first entry and
    	// set rootBE.
    	if (rootBE==null)
    	  { rootBE=BE; }
    	else
    	  { lastBE.next=BE; }

    	lastBE=BE;

        // Only this overload creates a real AWT Button, sized w by h at the current position, and
        // adds it to the given container.
        java.awt.Button butt = new Button(name);
        butt.reshape(lastx,lasty,w,h);
        c.add(butt);

	lastx+=50;
	BE.urltarget=u;
	BE.target=t;
}


public void makeButton(URL u,String name,String t,Image file)
{
    	belement BE;
    	BE=new belement();

    	BE.x=lastx;
    	BE.y=lasty;
    	BE.w=w;
    	BE.h=h;
    	BE.name=name;
    	BE.file=file;
    	BE.region=-1;

    	if (rootBE==null)
    	  { rootBE=BE; }
    	else
    	  { lastBE.next=BE; }

    	lastBE=BE;

	lastx+=50;
	BE.urltarget=u;
	BE.target=t;
}


public void beginGetButton()
{
	curBE=rootBE;
}


/**
 * Returns the element under the cursor and advances it, or null once the list is exhausted.
 */
public belement getNextButton()
{
belement BE;

    if (curBE==null)
      { return null; }

    BE=curBE;
    curBE=curBE.next;
    return BE;
}

public boolean moreButton()
{
    if (curBE==null)
      { return false; }

    return true;
}

}
