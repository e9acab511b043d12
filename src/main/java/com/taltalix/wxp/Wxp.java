/*
 * Copies a list of text pieces or a single string into one char array, then scans it once to build
 * a linked tree of Wxpn nodes. Each tag becomes a markup node holding its attributes, and each run
 * of text between tags becomes a non-markup child. The open element is kept in a single variable:
 * an opening tag descends into a new node, and a closing tag climbs back through parent(). The
 * optional build listener is told of each node as it is created and of each element as it closes.
 */
package com.taltalix.wxp;

import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

/**
 * Parses text into a tree of Wxpn objects.
 *
 */
public class Wxp
{
  public static final String VERSION = "150@(#) Wxp.java 320.1@(#) 12/5/05 16:47:55";
  /**
   * Holds the whole input text; parsing is bounded by txtlen(), not by the array length.
   */
  protected char[] m_acTxt;
  protected int m_nTxtlen;
  protected Wxpn m_wxpnRoot;
  protected Wxpbuildlistener m_wxpbuildlistenerBuildlistener;

  public Wxp(Vector vTxt, Wxpbuildlistener wxpbuildlistenerBuildlistener)
  {
    this(vTxt.subList(0, vTxt.size()), wxpbuildlistenerBuildlistener);
  }
  /**
   * Makes two passes over the pieces. The first sums their lengths to size the array; the second
   * copies each piece in at the running offset held in m_nTxtlen, which ends equal to the total
   * again.
   */
  public Wxp(List vTxt, Wxpbuildlistener wxpbuildlistenerBuildlistener)
  {
    m_wxpbuildlistenerBuildlistener=wxpbuildlistenerBuildlistener;

    m_nTxtlen = 0;
    for(int i=0; i<vTxt.size(); i++)
      {
        String s=(String)vTxt.get(i);
        m_nTxtlen+=s.length();
      }

    m_acTxt = new char[m_nTxtlen];
    m_nTxtlen = 0;
    for(int i=0; i<vTxt.size(); i++)
      {
        String s=(String)vTxt.get(i);
        s.getChars(0, s.length(), m_acTxt, m_nTxtlen);
        m_nTxtlen+=s.length();
      }
    // The root is the node this parse returns, which need not be the first node created.
    m_wxpnRoot=parseNextToken(null, 0);
  }
  Wxp(List vTxt)
  {
    this(vTxt, null);
  }
  Wxp(String sTxt, Wxpbuildlistener wxpbuildlistenerBuildlistener)
  {
    m_wxpbuildlistenerBuildlistener=wxpbuildlistenerBuildlistener;
    m_nTxtlen+=sTxt.length();
    m_acTxt = new char[m_nTxtlen];
    sTxt.getChars(0, sTxt.length(), m_acTxt, 0);
    m_wxpnRoot=parseNextToken(null, 0);
  }
  Wxp(String sTxt)
  {
    this(sTxt, null);
  }
  protected char txtchar(int j)
  {
    return m_acTxt[j];
  }
  protected String substr(int i, int j)
  {
    return new String(m_acTxt, i, j-i);
  }
  /**
   * The p argument is ignored because the loop restarts at 0. Returns the element that a closing
   * tag closes at the very end of the text, or the open element if the text runs out first, or
   * null on a closing tag with no open element. Example: "<a x=\"1\">hi</a>" yields node a with
   * attribute x=1 and text child "hi".
   */
  protected Wxpn parseNextToken(Wxpn wxpnParent, int p)
  {
    if(m_acTxt==null)
      return null;

    char c;
    int q=0;

    for(p=0; p<txtlen(); p=q)
    {
      if(txtchar(p)!='<')
      {
        // Text outside any element gets a node with a null parent, so it is not linked into the
        // returned tree.
        for(q=p; q<txtlen() && txtchar(q)!='<'; q++);
        Wxpn n = new Wxpn(wxpnParent, false, substr(p, q)); // Insert the non-markup
        if(m_wxpbuildlistenerBuildlistener!=null)
          m_wxpbuildlistenerBuildlistener.wxpTokenFound(n, false);
      }
      else
      {
        // The tag name runs from just after '<' to the first space or '>'; no other white space
        // ends it.
        for(q=p; q<txtlen() && (c=txtchar(q))!=' ' && c!='>'; q++);
        if(txtchar(p+1)!='/' )
        {
          // The new element becomes the current parent, so the text and tags that follow nest
          // under it until a closing tag.
          wxpnParent = new Wxpn(wxpnParent, true, substr(p+1, q));
          if(m_wxpbuildlistenerBuildlistener!=null)
            m_wxpbuildlistenerBuildlistener.wxpTokenFound(wxpnParent, false);

          for(p=q=q; txtchar(q)==' '; q++);
          while(q<txtlen() && txtchar(q)!='>')
          {
            String sId;
            String sVal=null;
            // An attribute name ends at '=', a space or '>'; a name with no '=' is stored with a
            // null value.
            p=q; for(q=p+1; (c=txtchar(q))!='=' && c!=' ' && c!='>'; q++);
            sId=substr(p, q);
            if(c=='=')
            {
              for(p=q+1; txtchar(p)==' '; p++);
              // A quoted value may hold spaces and '>', and ends only at the next '"'; the step
              // past that quote leaves q just after it.
              if(txtchar(p)=='"')
              {
                p++;
                for(q=p; txtchar(q)!='"'; q++);
                sVal=substr(p, q);
                q++;
              }
              else
              {
                // An unquoted value ends at a space or '>'.
                for(q=p; q<txtlen() && (c=txtchar(q))!=' ' && c!='>'; q++);
                sVal=substr(p, q);
              }
            }
            wxpnParent.addAttr(sId, sVal);
            for(p=q; q<txtlen() && txtchar(q)==' '; q++);
          }
          // Steps past the tag's closing '>'.
          q++;
        }
        else // closing tag
        {
          // The closing tag's name is not compared with the open element; any closing tag closes
          // the current one.
          if(wxpnParent == null) return null;
          if(m_wxpbuildlistenerBuildlistener!=null)
            m_wxpbuildlistenerBuildlistener.wxpTokenFound(wxpnParent, true);
          q++;
          // Here q has passed the '>' of the closing tag, so a closing tag that ends the text ends
          // the parse with that element.
          if(q>=txtlen())
            return wxpnParent;
          wxpnParent = wxpnParent.parent();
        }
      }
    }
    return wxpnParent;
  }
  public void walk(Wxpwalker cb)
  {
    m_wxpnRoot.walknode(cb);
  }
  public Wxpn root()
  {
    return m_wxpnRoot;
  }
  public String txt()
  {
    return new String(m_acTxt);
  }
  public int txtlen()
  {
    return m_nTxtlen;
  }

  public void dump()
  {
    dump(System.out);
  }
  public void dump(PrintStream out)
  {
    out.println(super.toString()+":VERSION="+VERSION);
    out.println(super.toString()+":m_acTxt="+m_acTxt);
    out.println(super.toString()+":m_nTxtlen="+m_nTxtlen);
    out.println(super.toString()+":m_wxpnRoot={");if(m_wxpnRoot!=null)m_wxpnRoot.dump(out);out.println(super.toString()+":}");
    out.println(super.toString()+":m_wxpbuildlistenerBuildlistener="+m_wxpbuildlistenerBuildlistener);
  }

  /**
   * Translates entities (like %20, &quot;, etc.) to text chars.
   */
  public static String x2t(String s)
  {
      StringBuffer sb=new StringBuffer(s);
      String HEX = new String("0123456789abcdefABCDEF");
      // Single pass; i moves past each decoded char, so output is not decoded again: "&amp;lt;"
      // gives "&lt;".
      for (int i=0; i<sb.length(); ++i) {
	  // Each entity is tried at every index i before the '+' and '%' cases.
	  if (i+5 <= sb.length() && (sb.substring(i, i+5)).equals("&amp;")) {
	      sb.replace(i, i+5, "&");
	  } else if (i+4 <= sb.length() && (sb.substring(i, i+4)).equals("&lt;")) {
	      sb.replace(i, i+4, "<");
	  } else if (i+4 <= sb.length() && (sb.substring(i, i+4)).equals("&gt;")) {
	      sb.replace(i, i+4, ">");
	  } else if (i+6 <= sb.length() && (sb.substring(i, i+6)).equals("&quot;")) {
	      sb.replace(i, i+6, "\"");
	  } else if (sb.charAt(i) == '+') { // Special handling for '+'
	      sb.setCharAt(i, ' ');
	  } else if (i+5 <= sb.length() && (sb.substring(i, i+2)).equals("&#")) {
	      int c = 0;
	      int j = i+2;
	      while (j < sb.length() && sb.charAt(j) != ';') {
		  int k = HEX.indexOf(sb.charAt(j++));
		  if (k >= 0)
		      c = (c * 10 + k);
	      }
	      // If no ';' follows or the value is zero, the text is left as it is.
	      if (c > 0 && j < sb.length()) {
		  char d = (char)c;
		  // The whole reference through ';' is first replaced by one placeholder char, which is
		  // then overwritten with the decoded char.
		  sb.replace(i, j+1, "x");
		  sb.setCharAt(i, d);
	      }
	  } else {
	      if (sb.charAt(i) == '%') {
		  if (i+3 <= sb.length()) {
		      int h1 = HEX.indexOf(sb.charAt(i+1));
		      int h2 = HEX.indexOf(sb.charAt(i+2));
		      if (h1 >= 0 && h2 >= 0) {
			  // HEX lists lowercase digits and then uppercase ones, so indexes 16 to 21 map back
			  // to 10 to 15: "%2F" gives 2*16+15 = 47, '/'.
			  h1 = (h1 < 16 ? h1 : h1-16+10);
			  h2 = (h2 < 16 ? h2 : h2-16+10);
			  char d = (char)(h1*16+h2);
			  // Uses the same placeholder step as numeric references, shrinking three chars to
			  // one.
			  sb.replace(i, i+3, " ");
			  sb.setCharAt(i, d);
		      }
		  }
	      }
	  }
      }
      return sb.toString();
  }

  /**
   * Application entry-point.
   */
  public static void main(String asArg[])
  {
  }
}
