package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.StringTokenizer;

public class menu extends Applet {
  menu_menubuton IB;
  Image allarrow, updown, leftright, tablegraph, piegraph;
  Image bargraph, allgraph, help;
  StringTokenizer tname;
  StringTokenizer taddress;
  StringTokenizer ttarget;
  StringTokenizer tenable;
  String enable, bname, baddress, btarget, ip, port, title;
  String m_submitStr;
  String m_currentTarget = null;
  Dimension offDimension;
  Image offImage;
  Graphics offGraphics = null;
  Button m_submitBtn = null;
  URL m_currentURL = null;
  String imagedir;
  int numofbuttons = 0; 
  int mode = 0;
  
  /**
   * Percent-encodes every '|' as "%7C" so the text can be part of a URL; e.g. "/a|b" becomes
   * "/a%7Cb". The buffer is three times the input length, which is enough even if every character
   * is a bar, and only the first k characters are returned.
   */
  private String replaceBar(String inp)
  {
    int len, i, k = 0;
    char []in, out;

    len = inp.length();
    in = inp.toCharArray();
    out = new char[len * 3];
    for (i = 0; i < len; i++) {
      if (in[i] == '|') {
        out[k++] = '%';
        out[k++] = '7';
        out[k++] = 'C';
      }
      else
        out[k++] = in[i];
    }
    return new String(out, 0, k);
  }

  public void init() {
    int i;
    String tempname, tempadd = null;
    
    title = getParameter("title");
    if (title == null)
      title = "";
    IB = new menu_menubuton(title.length() > 0);
    ip = getParameter("ipaddr");
    port = getParameter("port");
    imagedir = getParameter("imagedir");
    enable = getParameter("enable");
    tenable = new StringTokenizer(enable, "|");
    bname = getParameter("bname");
    // should do some replacement here .. '|' to '%7C'
    baddress = replaceBar(getParameter("baddress"));
    btarget = getParameter("btarget");
    tname = new StringTokenizer(bname, "|");
    taddress = new StringTokenizer(baddress, " ");
    ttarget = new StringTokenizer(btarget, "|");
    // Titles take no address or target, so names may outnumber targets, but every address needs
    // exactly one target.
    if ((ttarget.countTokens() != taddress.countTokens()) || (tname.countTokens() < ttarget.countTokens())) {
        System.out.println("bname,baddress must have the same number of elements");
        System.exit(1);
    }
    m_submitStr = getParameter("submit");
    String tmp = getParameter("submitURL");
    if (tmp != null)
        try {
            m_currentURL = new URL("http://" + ip + ":" + port + replaceBar(tmp));
        } catch (Exception ex) {}
    setLayout(null);
    // Counted before the loop, because nextToken below uses up the tokenizer.
    numofbuttons = tname.countTokens();
    // An exception for one entry, such as a malformed URL or tokens that have run out, is shown in
    // the status bar, and the loop goes on with the next name.
    for (i = 0; i < numofbuttons; i++) {
      try {
        tempname = tname.nextToken();
        if (tempname.charAt(0) == '*') { // title
          // A lone "*" gives a title with an empty name, which draws only a thin separator.
          makeButton(tempname.length() > 1 ? tempname.substring(1) : "");
        }
        else {
          tempadd = taddress.nextToken();
          if (tempadd.equals("*")) {
            makeButton(tempname, ttarget.nextToken());
          }
          else {
            URL y = new URL("http://" + ip + ":" + port + tempadd);
            makeButton(y, tempname, ttarget.nextToken());
          }
        }
      }
      catch (Exception ex) {
        showStatus("Error " + ex);
      }
    }
    if (m_submitStr != null) {
        m_submitBtn = new Button(m_submitStr);
        // Placed 10 pixels under the last row, using the layout's running y.
        m_submitBtn.setBounds(50, getLastY() + 10, 100, 25);
        add(m_submitBtn);
    }
    setBackground(new Color(166, 202, 240));
    // Draws the menu once right away.
    update(getGraphics());
  }

  protected void makeButton(Image file, String name) {
    IB.makeButton(file, name, tenable.nextToken().equals("1"));
  }
  
  protected void makeButton(Image file, String name, int region) {
    IB.makeButton(file, name, region, tenable.nextToken().equals("1"));
  }

  protected void makeButton(URL url, String name, String target) {
    IB.makeButton( url, name, target, this, tenable.nextToken().equals("1"));
  }

  protected void makeButton(URL url, String name, String target,
                            Image file) {
    IB.makeButton(url, name, target, file, tenable.nextToken().equals("1"));
  }

  protected void makeButton(String name) {
    IB.makeButton(name);
  }

  protected void makeButton(String name, String dummy) {
    IB.makeButton(name, dummy);
  }

  private int getLastY() {
    return IB.getLastY();
  }

  public void update(Graphics g) {
    super.update(g);
    menu_menuelmt BE;
    Dimension d = size();
    // The buffer is rebuilt only on first use or when the applet size changes.
    if (offGraphics == null || d.width != offDimension.width ||
        d.height != offDimension.height) {
      offDimension = d;
      offImage = createImage(d.width, d.height);
      offGraphics = offImage.getGraphics();
    }
    offGraphics.setColor(getBackground());
    offGraphics.fillRect(0, 0, d.width, d.height);
    offGraphics.setColor(getForeground());
    IB.beginGetButton();
    offGraphics.setFont(new Font("Dialog", Font.BOLD, 14));
    offGraphics.drawString(title, 5, 10);
    while ((BE = IB.getNextButton()) != null) {
      // Title rows draw a one-pixel-high, 200-wide line across the row, with bold text below it.
      if (BE.type != null && BE.type.equals("title")) {
        offGraphics.setColor(new Color(166, 202, 240));
        offGraphics.draw3DRect(BE.x, BE.y, 200, 1, false);
        if (BE.name.length() > 0) {
          offGraphics.setColor(Color.black);
          offGraphics.setFont(new Font("Dialog", Font.BOLD, 14));
          offGraphics.drawString(BE.name, 25, BE.y + 20);
        }
        continue;
      }
      // Image rows are scaled into their box and get no label.
      if (BE.file != null)
        offGraphics.drawImage(BE.file, BE.x, BE.y, BE.w, BE.h, this);
      else {
        String name = BE.name;
        if (BE.type != null && BE.type.equals("disabled")) {
          offGraphics.setColor(Color.white);
          offGraphics.draw3DRect(BE.x, BE.y, BE.w, BE.h, 
            (BE.pressed || BE.picked) ? false : true);
          offGraphics.setColor(new Color(160, 160, 160));
          offGraphics.setFont(new Font("Dialog", Font.PLAIN, 14));
          offGraphics.drawString(name, 25, BE.y + 15);
        } else {
          offGraphics.setColor(new Color(166, 202, 240));
          offGraphics.draw3DRect(BE.x, BE.y, BE.w, BE.h,
                                 (BE.pressed || BE.picked) ? false : true);
          offGraphics.setColor(Color.black);
          offGraphics.setFont(new Font("Dialog", Font.PLAIN, 14));
          offGraphics.drawString(name, 25, BE.y + 15);
          // Rows are walked in list order, so the first pressed or picked link is remembered. This
          // happens only while no URL is set, so a submitURL parameter or an earlier choice is
          // kept.
          if ((BE.pressed || BE.picked) && m_currentURL == null) {
              m_currentURL = BE.urltarget;
              m_currentTarget = BE.target;
          }
        }
      }
    }
    // Separator line under the last row, above the submit button.
    if (m_submitStr != null) {
        offGraphics.setColor(new Color(166, 202, 240));
        offGraphics.draw3DRect(0, getLastY(), 200, 1, false);
    }
    paint(g);
  }

  public void paint(Graphics g) {
    if (offImage != null) {
      g.drawImage(offImage, 0, 0, null);
    }
  }

  public boolean action(Event e, java.lang.Object arg) {
    // The submit button opens the remembered URL, in the "_top" frame if no target was recorded.
    if (arg != null && arg.toString().equals(m_submitBtn.getLabel())) {
        if (m_currentTarget == null)
            m_currentTarget = "_top";
        getAppletContext().showStatus("GET " + m_currentURL);
        getAppletContext().showDocument(m_currentURL, m_currentTarget);
        return true;
    }
    // For other buttons the parameter lists are split again and walked together, so the address
    // and target taken belong to the name that equals the clicked button's label.
    tname = new StringTokenizer(bname, "|");
    taddress = new StringTokenizer(baddress, " ");
    ttarget = new StringTokenizer(btarget, " ");
    for (int i = 1; i <= numofbuttons; i++) {
      if (tname.nextToken().equals(((Button) e.target).getLabel())) {
        try {
          URL u = new URL(taddress.nextToken());
          getAppletContext().showStatus("going");
          getAppletContext().showDocument(u, ttarget.nextToken());
        }
        catch (Exception ex) {
          showStatus("Error " + ex);
        }
      }
      else {
        taddress.nextToken();
        ttarget.nextToken();
      }
    }
    return true;
  }


  /**
   * Edges count as inside: with left 3 and w 15, x from 3 to 18 hits and 19 misses.
   */
  public boolean inMap(int x, int y, int left, int top, int w, int h) {
    if (( (x >= left) && (x - left <= w)) &&
        ( (y >= top) && (y - top <= h)) != false) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * The lines y = x - left and y = -x + 30 + left split the plane into four wedges. Regions 1 to 4
   * each pick one wedge, further bounded by the left, top, right or bottom edge, and any other
   * region returns false.
   */
  public boolean inQuarterMap(int region, int x, int y, int left, int top,
                              int w, int h) {
    if (region == 1 && x > left && y > x - left && y < -x + 30 + left)
      return true;
    if (region == 2 && y > top && y < x - left && y < -x + 30 + left)
      return true;
    if (region == 3 && x < w + left && y < x - left && y > -x + 30 + left)
      return true;
    if (region == 4 && y < h + top && y > x - left && y > -x + 30 + left)
      return true;
    return false;
  }

  public boolean mouseDown(Event evt, int x, int y) {
    menu_menuelmt BE;
    IB.beginGetButton();
    while ((BE = IB.getNextButton()) != null) {
      // Disabled rows are never marked pressed, so they cannot open a page.
      if (BE.type != null && BE.type.equals("disabled"))
        continue;
      // The hit box is only the 15 by 15 square at the start of the row, not its label.
      if (inMap(x, y, BE.x, BE.y, BE.w, BE.h)) {
        BE.pressed = true;
        repaint();
      }
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    menu_menuelmt BE;
    IB.beginGetButton();
    while ((BE = IB.getNextButton()) != null) {
      if (inMap(x, y, BE.x, BE.y, BE.w, BE.h)) {
        // A page opens only if the release lands on a row that was pressed.
        if (BE.urltarget != null && BE.pressed) {
            if (m_submitStr == null)
                getAppletContext().showDocument(BE.urltarget, BE.target);
            else {
                String oldUrlStr = BE.urltarget.toString();
                int len;
                if (oldUrlStr.endsWith("?"))
                    len = oldUrlStr.length() -1;
                else
                    len = oldUrlStr.length();
                String urlStr = oldUrlStr.substring(0, len);
                try {
                    getAppletContext().showDocument(new URL(urlStr + "menu_1x1"), "_self");
                } catch (Exception ex) {
                    showStatus("Error " + ex);
                }
          }
        }
      }
      // Every row's press is cleared on release, wherever the release happened.
      BE.pressed = false;
    }
    repaint();
    return true;
  }
}
