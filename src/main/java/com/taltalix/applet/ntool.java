/*
 * Builds a navigation toolbar from applet parameters and registers its buttons with an ibutton
 * holder. Button images are loaded from an HTTP base made of the ipaddr, port and imagedir
 * parameters. paint draws each registered button that has an image. mouseDown hit-tests a click
 * against each button's rectangle and, for arrow buttons, against a triangular quarter through
 * inQuarterMap. The navigation methods share curpagey, curpagex and mode, and open pages in the
 * "data" frame at the document base plus a mode prefix and a "YxX" page suffix. init sets the
 * tokenizers and page counts that every handler relies on.
 */
package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.StringTokenizer;

public class ntool extends Applet 
{
  /**
   * Filled by the makeButton wrappers; paint and mouseDown walk it with beginGetButton and
   * getNextButton.
   */
  ibutton	IB;
  Image		allarrow;
  Image		updown;
  Image		leftright;
  Image		tablegraph;
  Image		piegraph;
  Image		bargraph;
  Image		allgraph;
  Image		help;
  StringTokenizer tname;
  StringTokenizer taddress;
  StringTokenizer ttarget;
  StringTokenizer	tpic;
  StringTokenizer	tpicture;
  StringTokenizer tenable;
  StringTokenizer tpages;
  String	enable;
  String	bname;
  String	baddress;
  String	btarget;
  String	bpicture;
  String	bpic;
  String	ip;
  String	port;
  String	imagedir;
  int		numofbuttons=0;
  /**
   * curpagey and curpagex are 1-based positions in a grid of totalpagey rows by totalpagex
   * columns.
   */
  int		curpagey=1;
  int		curpagex=1;
  /**
   * 0 table, 1 pie, 2 bar, 3 all graphs, 4 help, set by doTable through doHelp; the arrow methods
   * only move and navigate in modes 0 to 3.
   */
  int		mode=0;
  int		totalpagex, totalpagey;
  MediaTracker	tracker;

  public void init()
  {
    int  icount = 0;
    Integer pages;

    tracker=new MediaTracker(this);
    
    IB=new ibutton();
    ip = getParameter("ipaddr");
    port = getParameter("port");
    imagedir = getParameter("imagedir");

    enable = getParameter("enable");
    // Flags are read in a fixed order: table, pie, bar, all graphs, help, with "1" meaning shown;
    // fewer than five tokens makes nextToken throw during init.
    tenable = new StringTokenizer(enable,"|");
    
    bpicture = getParameter("bpicture");
    bpic = getParameter("bpic");
    bname = getParameter("bname");
    baddress = getParameter("baddress");
    btarget = getParameter("btarget");

    // Four "|"-separated integers: total rows, total columns, starting row, starting column, e.g.
    // "3|2|1|1"; a missing or non-numeric token throws out of init.
    tpages = new StringTokenizer(getParameter("pages"), "|");
    pages = new Integer(tpages.nextToken()); totalpagey = pages.intValue();
    pages = new Integer(tpages.nextToken()); totalpagex = pages.intValue();
    pages = new Integer(tpages.nextToken()); curpagey = pages.intValue();
    pages = new Integer(tpages.nextToken()); curpagex = pages.intValue();
    tpicture = new StringTokenizer(bpicture,"|");
    tpic = new StringTokenizer(bpic,"|");
    tname = new StringTokenizer(bname,"|");
    // Addresses and targets are split on spaces, while names and pictures use "|".
    taddress = new StringTokenizer(baddress," ");
    ttarget = new StringTokenizer(btarget," ");

    // bpicture is not part of this count check, but bpic is.
    if(tname.countTokens() != taddress.countTokens() ||
      tname.countTokens() != ttarget.countTokens() ||
      ttarget.countTokens() != tpic.countTokens())
    {
       System.out.println("bname,baddress,bpic and btarget must have the same number of elements");
       System.exit(1);
    }

    //grab images
    try 
    {
       // imagedir is appended straight after the port, so it must bring its own leading slash; the
       // eight fixed images are then read from bpicture in order and tracked under rising ids.
       URL u = new URL("http://" + ip + ":" + port + imagedir);
	   allarrow = getImage(u,tpicture.nextToken());
	   tracker.addImage(allarrow,icount++);
	   updown = getImage(u,tpicture.nextToken());
	   tracker.addImage(updown,icount++);
    	leftright = getImage(u,tpicture.nextToken());
	   tracker.addImage(leftright,icount++);
       tablegraph = getImage(u,tpicture.nextToken());
       tracker.addImage(tablegraph,icount++);
       piegraph = getImage(u,tpicture.nextToken());
       tracker.addImage(piegraph,icount++);
       bargraph = getImage(u,tpicture.nextToken());
       tracker.addImage(bargraph,icount++);
       allgraph = getImage(u,tpicture.nextToken());
       tracker.addImage(allgraph,icount++);
       help = getImage(u,tpicture.nextToken());
       tracker.addImage(help,icount++);
    } 
    catch(Exception e) 
    {
      // Any failure here leaves the remaining fixed images null, and those nulls are passed on to
      // makeButton below.
      showStatus("Error " + e);
    }

    //setup labels
    setLayout(null);
    // Counted before the loop below consumes tname, since countTokens reports only tokens not yet
    // read.
    numofbuttons = tname.countTokens();
    // The last argument is the quarter: 1 left, 2 top, 3 right, 4 bottom, matching inQuarterMap.
    // With two directions, one composite image is drawn on "forward" and the other arrows carry
    // none, so paint skips them but mouseDown still hit-tests them.
    if((totalpagey>1) && (totalpagex>1))
    {
      makeButton((Image)null,"upward",2);
      makeButton((Image)null,"downward",4);
      makeButton((Image)null,"backward",1);
      makeButton(allarrow,"forward",3);
    } 
    else if(totalpagey > 1) 
    {
      makeButton((Image)null,"upward",2);
      makeButton(updown,"downward",4);
	}
    else if(totalpagex > 1) 
    {
      makeButton((Image)null,"backward",1);
      makeButton(leftright,"forward",3);
    }

    // Each call consumes the next enable flag, so the order of these checks must match the flag
    // order in the parameter.
    if(tenable.nextToken().equals("1"))
      makeButton(tablegraph,"tablegraph");
    
    if(tenable.nextToken().equals("1"))
      makeButton(piegraph,"piegraph");
    
    if(tenable.nextToken().equals("1"))
      makeButton(bargraph,"bargraph");
    
    if(tenable.nextToken().equals("1"))
      makeButton(allgraph,"allgraph");

    //make url buttons
    for(int i=0;i<numofbuttons;i++) 
    {
       // A pic of "0" makes a button without an image through the overload that passes this
       // applet; any other value is loaded from the same image base.
       String butimage = tpic.nextToken();
       String butname = tname.nextToken();
       String buttarget = ttarget.nextToken();
	   try
	   {
	       // If the address is not a valid URL the button is skipped, but its name, pic and target
	       // tokens are already consumed, so later buttons stay aligned.
	       URL y = new URL(taddress.nextToken());
	       if(butimage.equals("0")) 
	           makeButton(y,butname,buttarget);
	       else 
	       {
		      try
		      {		
                 URL x = new URL("http://" + ip + ":" + port + imagedir);
		         Image nimage = getImage(x,butimage);
                 tracker.addImage(nimage,icount++);
		         makeButton(y,butname,buttarget,nimage);
		      } 
		      catch(Exception e) 
	          {	
                showStatus("Error " + e);
              }
            }
         }
	     catch(Exception ex)
	     {
           showStatus("Error " + ex);
         }
    }
    
    //help button
     if(tenable.nextToken().equals("1"))
       makeButton(help,"help");
    
    // force all images to load
    try 
    {
      // Blocks init until every tracked image has finished loading or failed; load errors are not
      // reported here.
      tracker.waitForAll ();
    } 
    catch(InterruptedException ie) 
    {
	  showStatus("Error " + ie);
    }

    setBackground(new Color(166,202,240));
  }
  
  protected void makeButton(Image file,String name) 
  {
    IB.makeButton(file,name);
  }

  protected void makeButton(Image file, String name, int r) 
  {
    IB.makeButton(file,name,r);
  }

  protected void makeButton(URL u, String name, String t) 
  {
    IB.makeButton(u,name,t,this);
  }

  protected void makeButton(URL u, String name, String t, Image file) 
  {
    IB.makeButton(u,name,t,file);
  }
  
  /**
   * Paints directly instead of letting the default update clear the background first.
   */
  public void update(Graphics g) 
  {
    paint(g);
  }
  
  /**
   * The tokenizers are rebuilt because init and earlier calls consumed them; the label of the
   * clicked Button picks the action.
   */
  public boolean action(Event e, Object arg) 
  {
    tname = new StringTokenizer(bname,"|");
    taddress = new StringTokenizer(baddress," ");
    ttarget = new StringTokenizer(btarget," ");

    if("FORWARD".equals(((Button)e.target).getLabel())) 
    {
       doForward();
       return true;
	}
    else if("BACK".equals(((Button)e.target).getLabel())) 
    {
       doBackward();
       return true;
	}
	else if("TABLE".equals(((Button)e.target).getLabel())) 
    {
       doTable();
       return true;
	}
	else if("PIE CHART".equals(((Button)e.target).getLabel())) 
    {
       doPie();
       return true;
	}
	else if("BAR GRAPH".equals(((Button)e.target).getLabel())) 
    {
       doBar();
       return true;
	}
	else if("ALL GRAPHS".equals(((Button)e.target).getLabel())) 
    {
       doAllGraph();
       return true;
	}
	else
	{
	  // Walks names in step with addresses and targets, consuming one of each for every name that
	  // does not match, so the i-th address always pairs with the i-th name.
	  for(int i=1;i<=numofbuttons;i++) 
	  {
	     if(tname.nextToken().equals(((Button)e.target).getLabel())) 
	     {
		   try 
		   {
             // The current page is appended, e.g. at row 2, column 3 the address gets "_2x3".
             URL u = new URL(taddress.nextToken()+"_"+curpagey+"x"+curpagex);
             getAppletContext().showStatus("going");
		     getAppletContext().showDocument(u,ttarget.nextToken());	
		   } 
		   catch(Exception ex) 
		   { 
             showStatus("Error " + ex);
           }
         } 
		 else
		 {
		   taddress.nextToken();
		   ttarget.nextToken();
         }
       }
    }
    return true;
  }
  
  public void paint(Graphics g) 
  {
    belement BE;
    
    IB.beginGetButton();
	while((BE = IB.getNextButton()) != null) 
    {
      if(BE.file != null)
         g.drawImage(BE.file,BE.x,BE.y,BE.w,BE.h,this);
    }

  }
  
  /**
   * The bounds are inclusive: with i=0 and w=50, x=50 still counts as inside.
   */
  public boolean inMap(int x, int y, int i, int j, int w, int h)
  {
    if((x >= i) && ((x-i) <= w) && (y >= j) && ((y-j) <= h))
      return true;
    else
      return false;
  }
  
  /**
   * Splits a square at (i,j) by the diagonals y=x-i and y=50+i-x into triangles 1 left, 2 top, 3
   * right, 4 bottom; points on a diagonal belong to none. E.g. (10,25) with i=j=0 passes region 1
   * since 25>10 and 25<40.
   */
  public boolean inQuarterMap(int region, int x, int y, int i, int j, int w, int h)
  {
    if((region == 1) && (x > i) && (y > (x-i)) && (y < (-x+50+i)))
      return true;
    else if((region == 2) && (y > j) && (y < (x-i)) && (y < (-x+50+i)))
      return true;
    else if((region == 3) && (x < (w+i)) && (y < (x-i)) && (y > (-x+50+i)))
      return true;
    else if((region == 4) && (y < (h+j)) && (y > (x-i)) && (y > (-x+50+i)))
      return true;
    else
      return false;
  }
  
  /**
   * Only the entry point is reported, e.g. x=12, y=30 in the left quarter shows "region 112,30".
   */
  public boolean mouseEnter(Event evt, int x, int y)
  {
    if(inQuarterMap(1,x,y,0,0,50,50))
      getAppletContext().showStatus("region 1" + x + "," + y); 
    if(inQuarterMap(2,x,y,0,0,50,50))
      getAppletContext().showStatus("region 2" + x + "," + y); 
    if(inQuarterMap(3,x,y,0,0,50,50))
      getAppletContext().showStatus("region 3" + x + "," + y); 
    if(inQuarterMap(4,x,y,0,0,50,50))
      getAppletContext().showStatus("region 4" + x + "," + y); 
    return true;
  }
  
  /**
   * Every button containing the point acts, so overlapping buttons all fire. The arrow quarter is
   * tested on the 50x50 square at the applet origin, not at the button's own position.
   */
  public boolean mouseDown(Event evt, int x, int y)
  {
    belement BE;
	
	IB.beginGetButton();
	while((BE = IB.getNextButton()) != null) 
    {
      if(inMap(x,y,BE.x,BE.y,BE.w,BE.h))

      {
        if(inQuarterMap(BE.region,x,y,0,0,50,50) && "upward".equals(BE.name))
          doUpward();
        if(inQuarterMap(BE.region,x,y,0,0,50,50) && "downward".equals(BE.name))
          doDownward();
        if(inQuarterMap(BE.region,x,y,0,0,50,50) && "backward".equals(BE.name))
          doBackward();
        if(inQuarterMap(BE.region,x,y,0,0,50,50) && "forward".equals(BE.name))
          doForward();
        if("tablegraph".equals(BE.name))
          doTable();
        if("piegraph".equals(BE.name))
          doPie();
        if("bargraph".equals(BE.name))
          doBar();
        if("allgraph".equals(BE.name))
          doAllGraph();
        if("help".equals(BE.name))
          doHelp();
        if(BE.urltarget != null)
        {
          try
          {
            URL u=new URL (BE.urltarget.toExternalForm()+"_"+curpagey+"x"+curpagex);
            getAppletContext().showStatus("going");
            getAppletContext().showDocument(u,BE.target);
          }
          catch (Exception ex)
          {
            showStatus("Error"+ex);
          }
        }
      }
    }
	return true;
  }
  
  /**
   * Steps one column back and wraps, e.g. with totalpagex=3 and curpagex=1 it goes to 0 then 3,
   * giving base+"table_1x3" in mode 0. In help mode nothing moves or opens.
   */
  public void doBackward() 
  {
    if(mode==0||mode==1||mode==2||mode==3)
    {
      curpagex--;
    }
    if(curpagex < 1)
	{
      curpagex = totalpagex;
    }
	// Stays empty in help mode, where no page is opened anyway.
	String modec = "";
	switch(mode)
	{
	  case 0: modec = "table_";
	          break;
	  case 1: modec = "piegraph_";
		      break;
	  case 2: modec = "bargraph_";
		      break;
	  case 3: modec = "allgraph_";
			  break;
	}
	try 
    {
      URL u = new URL(getDocumentBaseParam()+modec+curpagey+"x"+curpagex);
      getAppletContext().showStatus("Backward");
	  if(mode==0||mode==1||mode==2||mode==3)
         getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }	
  
  /**
   * Steps one column forward, wrapping past totalpagex back to 1, e.g. 3 then 4 then 1 with three
   * columns.
   */
  public void doForward() 
  {
    if(mode==0||mode==1||mode==2||mode==3)
    {
      curpagex++;
    }
	
    if(curpagex>totalpagex) 
    {
      curpagex = 1;
    }
	String modec = "";
	switch(mode)
	{
	  case 0: modec = "table_";
	          break;
	  case 1: modec = "piegraph_";
		      break;
	  case 2: modec = "bargraph_";
		      break;
	  case 3: modec = "allgraph_";
			  break;
	}
	try 
    {
      URL u = new URL(getDocumentBaseParam()+modec+curpagey+"x"+curpagex);
      getAppletContext().showStatus("Forward");
	  if(mode==0||mode==1||mode==2||mode==3)
         getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
    
  /**
   * Same scheme as doForward, on rows: past totalpagey wraps to 1.
   */
  public void doDownward() 
  {
    if(mode==0||mode==1||mode==2||mode==3)
    {
      curpagey++;
    }
	if(curpagey>totalpagey) 
    {
      curpagey = 1;
    }
	String modec = "";
	switch(mode)
	{
	  case 0: modec = "table_";
	          break;
	  case 1: modec = "piegraph_";
		      break;
	  case 2: modec = "bargraph_";
		      break;
	  case 3: modec = "allgraph_";
			  break;
	}
	try 
    {
      URL u = new URL(getDocumentBaseParam()+modec+curpagey+"x"+curpagex);
      getAppletContext().showStatus("downward");
	  if(mode==0||mode==1||mode==2||mode==3)
         getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  
  /**
   * Same scheme as doBackward, on rows: below 1 wraps to totalpagey.
   */
  public void doUpward() 
  {
    if(mode==0||mode==1||mode==2||mode==3)
    {
	  curpagey--;
    }
    if(curpagey<1) 
    {
      curpagey = totalpagey;
    }
	String modec = "";
	switch(mode)
	{
	  case 0: modec = "table_";
	          break;
	  case 1: modec = "piegraph_";
		      break;
	  case 2: modec = "bargraph_";
		      break;
	  case 3: modec = "allgraph_";
			  break;
	}
	
	try 
    {
      URL u = new URL(getDocumentBaseParam()+modec+curpagey+"x"+curpagex);
      getAppletContext().showStatus("upward");
	  if(mode==0||mode==1||mode==2||mode==3)
         getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  public void doTable() 
  {
	try 
    {
	  // The mode is set first so later arrow clicks reuse the "table_" prefix; the other view
	  // methods work the same way with their own prefix.
	  mode = 0;
      URL u = new URL(getDocumentBaseParam()+"table_"+curpagey+"x"+curpagex);
      getAppletContext().showStatus("table");
	  getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  public void doPie() 
  {
	try 
    {
	  mode = 1;
      URL u = new URL(getDocumentBaseParam()+"piegraph_"+curpagey+"x"+curpagex);
      getAppletContext().showStatus("pie");
	  getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  public void doBar() 
  {
	try 
    {
	  mode = 2;
      URL u = new URL(getDocumentBaseParam()+"bargraph_"+curpagey+"x"+curpagex);
      getAppletContext().showStatus("bar");
	  getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  public void doAllGraph() 
  {
	try 
    {
	  mode = 3;
      URL u = new URL(getDocumentBaseParam()+"allgraph_"+curpagey+"x"+curpagex);
      getAppletContext().showStatus("all");
	  getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  public void doHelp() 
  {
	try 
    {
	  // Mode 4 stops the arrow methods from moving or opening pages until another view is chosen.
	  mode = 4;
      URL u = new URL(getDocumentBaseParam()+"help?");
      getAppletContext().showStatus("help");
	  getAppletContext().showDocument(u,"data");
    } 
	catch(Exception e) 
    {
      showStatus("Error " + e);
    }
  }
  private String getDocumentBaseParam() //allows for 'local' testing
  //if the parameter docbase is defined and not empty, it is used as
  //the base URL instead of the applet's document base.
   {
	String docBase = getParameter("docbase");
	if (docBase == null || docBase.length() == 0)
		docBase =  getDocumentBase().toString ();
	return docBase;
  }
}
