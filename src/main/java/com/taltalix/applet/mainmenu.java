/*
 * Builds an image toolbar applet from page parameters, keeps each button in a mainbuton list, and
 * walks that list to draw buttons, highlight them and handle clicks. init parses the parameters,
 * loads images, waits for them and only then sets doneInit. enableForward and enableBackward wait
 * for that flag before giving the buttons with those names their images and a link. Hover state is
 * kept in each element's switched flag, which mouseMove and mouseExit update, and paint shows the
 * second image while it is set.
 */
package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.StringTokenizer;

public class mainmenu extends Applet {
    mainbuton IB;
    Image forward1,forward2,backward1,backward2;
    StringTokenizer tname,taddress,ttarget,tpic1,tpic2,forward,backward;
    String bname,baddress,btarget,bpic1,bpic2;
    String ip,port,imagedir;
    int numofbuttons=0;
    int mode=0;
    /**
     * volatile, so a thread polling in enableForward or enableBackward sees init's final write.
     */
    volatile boolean doneInit=false;
    MediaTracker tracker;

    public void init() {
	int icount=0;

	tracker = new MediaTracker(this);
	    
	IB = new mainbuton();
	ip= getParameter("ipaddr");
	port=getParameter("port");
	imagedir=getParameter("imagedir");
	bpic1 = getParameter("bpic1");
	bpic2 = getParameter("bpic2");
	bname = getParameter("bname");
	baddress = getParameter("baddress");
	btarget = getParameter("btarget");
	// Images and names are split on '|', but addresses and targets are split on spaces, so a name
	// may contain spaces and an address may not.
	tpic1 = new StringTokenizer(bpic1,"|");
	tpic2 = new StringTokenizer(bpic2,"|");
	tname = new StringTokenizer(bname,"|");
	taddress = new StringTokenizer(baddress," ");
	ttarget = new StringTokenizer(btarget," ");
	forward  = new StringTokenizer(getParameter("forward"), "|");
	backward  = new StringTokenizer(getParameter("backward"), "|");
	// Every per-button list must have as many entries as bname, and forward and backward must each
	// name exactly two images; otherwise System.exit(1) ends the process.
	if ((tname.countTokens()!= taddress.countTokens())||
	    (tname.countTokens()!= ttarget.countTokens())||
	    (tname.countTokens()!= tpic1.countTokens())||
	    (tpic2.countTokens()!= tpic1.countTokens()) ||
	    (forward.countTokens()!= 2)||
            (backward.countTokens()!= 2)) {
	    System.out.println("bname,baddress,bpic and btarget must have the same number of elements");
	    System.exit(1);
	}

	try {
	    // imagedir is appended directly after the port; if building the URL fails, all four arrow
	    // images stay null.
	    URL u = new URL("http://"+ip+":"+port+imagedir);
	    forward1 = getImage(u, forward.nextToken());
	    forward2 = getImage(u, forward.nextToken());
	    backward1 = getImage(u, backward.nextToken());
	    backward2 = getImage(u, backward.nextToken());
	} catch (Exception e) {
	}


	setLayout(null);
	numofbuttons = tname.countTokens();

	for (int i = 0; i < numofbuttons; i++) {
	    String naddress;
	    String butimage1 = tpic1.nextToken();
	    String butimage2 = tpic2.nextToken();
	    naddress = taddress.nextToken();
	    URL y = (URL)null;
	    try {
		// A malformed address leaves y null, which gives either a disabled image button or a plain
		// button with no link.
		y = new URL(naddress);
	    } catch (Exception ex) {
	    }

	    // A first image of "0" makes a plain AWT button with no images; any other button gets two
	    // tracked images with consecutive IDs, so the first image button uses IDs 0 and 1.
	    if (butimage1.equals("0")) {
		makeButton(y, tname.nextToken(),ttarget.nextToken());
	    } else {
		try {
		    URL x = new URL("http://"+ip+":"+port+imagedir);
		    Image nimage1=getImage(x,butimage1);
		    Image nimage2=getImage(x,butimage2);
		    tracker.addImage(nimage1,icount++);
		    tracker.addImage(nimage2,icount++);
		    makeButton(y, tname.nextToken(),  ttarget.nextToken(),nimage1,nimage2);

		} catch (Exception e) {
		}
	    }
	}

	//
	// wait for all button images, retrying the ones that failed
	//
	try {
	    // After the first full wait, each pass waits again on every ID the tracker reports as
	    // errored, until a pass finds none or 100 passes have run.
	    tracker.waitForAll();
	    int trial=0;
	    boolean notdone = true;
	    while (notdone) {
		trial++;
		notdone = false;
		showStatus("TRIALS:" + trial);
		for (int i=0; i < icount; i++) {
		    if (tracker.isErrorID(i)) {
			showStatus("TRYING:" + i);
			notdone = true;
			tracker.waitForID(i);
		    }
		}
		if (trial >= 100) {	    // give up after 100 trials
		    notdone = false;
		}
	    }
	} catch (InterruptedException ie) {
	    showStatus("Error " + ie);
	}
	setBackground(new Color(166,202,240));
	doneInit=true;
	return;
    }

    //IN : Image file, String name.
    //Process:  create a instance of mainelmt.
    protected void makeButton(Image file, String name) {
	IB.makeButton(file,  name);
    }
	
    protected void makeButton(Image file,String name, int r) {
	IB.makeButton(file, name,r);
    }
    protected void makeButton(URL u, String name, String t) {
	IB.makeButton(u, name, t,this);
    }
    protected void makeButton(URL u, String name, String t, Image file1, Image file2) {
	IB.makeButton(u, name, t, file1, file2);
    }

    public void update(Graphics g) {
       paint(g);
    }

    public void paint(Graphics g)
    {
	mainelmt BE;
	IB.beginGetButton ();
	// A switched (hovered) button draws file2 and any other button draws file1; a null image draws
	// nothing.
	while ((BE = IB.getNextButton ()) != null) {
	    if (BE.switched) {
		if(BE.file2 != null) {
		    g.drawImage(BE.file2,BE.x,BE.y,BE.w,BE.h,this);
		}
	    } else {
		if(BE.file1 != null) {
		    g.drawImage(BE.file1,BE.x,BE.y,BE.w,BE.h,this);
		}
	    }
	}
    }

    /**
     * The x range is half-open but the y range includes its far edge: with i=j=0 and w=h=50, x=50
     * is outside while y=50 is inside.
     */
    public boolean inMap(int x,int y,int i, int j, int w, int h) {
	if((x>=i) && (x-i<w) && (y>=j)&&(y-j<=h)) {
	    return true;
	} else {
	    return false;
	}
    }

    public boolean mouseMove(Event evt, int x, int y) {
	mainelmt BE;
	boolean changed = false;
	
	IB.beginGetButton();
	while((BE= IB.getNextButton()) != null) {
	    // repaint runs only when some flag changed, so moving within one button does not repaint.
	    if (inMap(x, y, BE.x, BE.y, BE.w, BE.h)) {
		if(!BE.switched){
		    BE.switched = true;
		    changed = true;
		}
	    } else if(BE.switched){
		BE.switched = false;
		changed = true;
	    }
	}
	if(changed) {
	    repaint();
	}
	return true;
    }
    
    public boolean mouseExit(Event evt, int x, int y) {
	mainelmt BE;

	IB.beginGetButton();
	while((BE= IB.getNextButton()) != null) {
	    if (BE.switched) {
		BE.switched = false;
		repaint();
	    }
	}
	return true;
    }

    public void enableForward(String s) {
	// Polls every 10 ms until init has built the list. Images are replaced only when init obtained
	// them, and a bad URL string leaves the link and disabled flag unchanged.
	while (!doneInit) {
	    try {
		Thread.currentThread();
		Thread.sleep(10);
	    } catch (InterruptedException ie) {
	    }
	}
	mainelmt BE;
	IB.beginGetButton();
	while((BE= IB.getNextButton()) != null) {
	    if(BE.name.equals("forward") )	{
		if(forward1 != null)
		    BE.file1 = forward1;
		if(forward2 != null) 
		    BE.file2 = forward2;
		try {
		    BE.urltarget = new URL(s);
		    BE.disabled = false;
		    repaint();
		} catch (Exception e) {}
	    }
	}
    }
    public void  enableBackward(String s) {
	while (!doneInit) {
	    try {
		Thread.currentThread();
		Thread.sleep(10);
	    } catch (InterruptedException ie) {
	    }
	}
	mainelmt BE;
	IB.beginGetButton();
	while((BE= IB.getNextButton()) != null) {
	    if(BE.name.equals("backward") ) {
		if(backward1 != null)
		    BE.file1 = backward1;
		if(backward2 != null) 
		    BE.file2 = backward2;
		try {
		    BE.urltarget = new URL(s);
		    BE.disabled = false;
		    repaint();
		} catch (Exception e) {}
	    }
	}
    }

    public void  disableForward() {
    }
    public void  disableBackward() {
    }

    public boolean mouseDown(Event evt, int x, int y) 
	{
	mainelmt BE;
	IB.beginGetButton();
	while((BE= IB.getNextButton()) != null) {
	    if (inMap(x, y, BE.x, BE.y, BE.w, BE.h)) {
		// A hit on a disabled button ends the whole scan at once, so no later overlapping button
		// reacts.
		if(BE.disabled) {
		    return true;
		}
		// These named buttons open help, and still follow their own link if they have one.
		if("tablegraph".equals(BE.name)) {
		    doHelp();
		}
		if("piegraph".equals(BE.name)) {
		    doHelp();
		}
		if("bargraph".equals(BE.name)) {
		    doHelp();
		}
		if("allgraph".equals(BE.name)) {
		    doHelp();
		}
		if("help".equals(BE.name)) {
		    doHelp();
		}
		if(BE.urltarget != null) {
		    getAppletContext().showDocument(BE.urltarget, BE.target);
		}
	    }
	}
	return true;
    }

    //
    // show the help page in the "data" frame
    //
    public void doHelp() {
	try {
	    mode=4;
	    // mode is set to 4, and the help page is resolved as "help?" against the document base and
	    // shown in the frame named "data".
	    URL u = new URL(getDocumentBase(), "help?");
	    getAppletContext().showStatus("help");
	    getAppletContext().showDocument(u,"data");
	} catch (Exception e) {
	    showStatus("Error " + e);
	}
    }
}
