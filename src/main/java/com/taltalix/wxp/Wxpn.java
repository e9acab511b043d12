package com.taltalix.wxp;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Used by Wxp to model an XML tree.
 */
public class Wxpn
{
  public static final String VERSION="150@(#) Wxpn.java 320.1@(#) 12/5/05 16:47:58";
  protected Wxpn m_wxpnParent;
  protected Wxpn m_wxpnChildfst;
  protected Wxpn m_wxpnChildlst;
  protected Wxpn m_wxpnNext;
  protected Wxpn m_wxpnPrev;
  protected List m_vAttrname;
  protected List m_vAttrvalue;
  protected boolean m_bIsmarkup;
  protected String m_sId;

  /**
   * Creates a node.
   * @param wxpnParent this node's parent
   * @param bIsmarkup true if node is markup, or false otherwise
   * @param sId node name/identifier
   */
  Wxpn(Wxpn wxpnParent, boolean bIsmarkup, String sId)
  {
    m_wxpnChildfst=null;
    m_wxpnChildlst=null;
    m_wxpnNext=null;
    m_wxpnPrev=null;
    m_wxpnParent=wxpnParent;
    m_vAttrname=new ArrayList();
    m_vAttrvalue=new ArrayList();

    // Appends this node as the parent's last child, keeping first, last and sibling links
    // consistent.
    if(wxpnParent!=null)
    {
      if(wxpnParent.m_wxpnChildfst==null)
        wxpnParent.m_wxpnChildfst=this;
      if(wxpnParent.m_wxpnChildlst!=null)
        wxpnParent.m_wxpnChildlst.m_wxpnNext=this;
      // The old last child is read before it is replaced: with children A and B, a new C gets prev
      // B, B.next becomes C, and C becomes the last child.
      m_wxpnPrev=wxpnParent.m_wxpnChildlst;
      wxpnParent.m_wxpnChildlst=this;
    }
    m_bIsmarkup=bIsmarkup;
    m_sId=sId;
  }
  /**
   * Adds an attribute to this node's attribute list.
   * @param sNm attribute name
   * @param sVal value
   */
  public void addAttr(String sNm, String sVal)
  {
    // Names and values are parallel lists; one index addresses a pair, and a value may be null.
    m_vAttrname.add(sNm);
    m_vAttrvalue.add(sVal);
  }
  /**
   * Walks this node and calls its callback functions.
   * @param cb callback
   */
  public void walknode(Wxpwalker cb)
  {
    // Visits this node and every following sibling, not only this node.
    for(Wxpn p=this; p!=null ; p=p.m_wxpnNext)
    {
      // Markup nodes are reported twice, open before their children and close after; text nodes
      // only once, as open.
      cb.wxpNodeFound(p, false);
      if(p.m_bIsmarkup)
      {
        if(p.m_wxpnChildfst!=null) p.m_wxpnChildfst.walknode(cb);
        cb.wxpNodeFound(p, true);
      }
    }
  }
  /**
   * Tests if node is markup or not.
   * @return true if node is markup, or false otherwise
   */
  public boolean ismarkup()
  {
    return m_bIsmarkup;
  }
  /**
   * Returns this node's parent markup.
   * @return parent node
   */
  public Wxpn parent()
  {
    return m_wxpnParent;
  }
  /**
   * Returns this node's first child.
   * @return child node
   */
  public Wxpn childfst()
  {
    return m_wxpnChildfst;
  }
  /**
   * Returns this node's last child.
   * @return child node
   */
  public Wxpn childlst()
  {
    return m_wxpnChildlst;
  }
  /**
   * Returns this node's next sibling.
   * @return sibling node
   */
  public Wxpn next()
  {
    return m_wxpnNext;
  }
  /**
   * Returns this node's previous sibling.
   * @return sibling node
   */
  public Wxpn prev()
  {
    return m_wxpnPrev;
  }
  /**
   * Returns name of the <i>iPos</i> attribute in this node.
   * @param iPos attribute position
   * @return attribute name
   */
  public List attrname(int iPos)
  {
    return (iPos<m_vAttrname.size()?(List)m_vAttrname.get(iPos):null);
  }
  /**
   * Returns the value of the <i>iPos</i> attribute in this node.
   * @param iPos attribute position
   * @return attribute value
   */
  public List attrvalue(int iPos)
  {
    return (iPos<m_vAttrvalue.size()?(List)m_vAttrvalue.get(iPos):null);
  }
  /**
   * Returns this node identifier.
   * @return identifier
   */
  public String id()
  {
    return m_sId;
  }

  public void dump()
  {
    dump(System.out);
  }
  public void dump(PrintStream out)
  {
    out.println(super.toString()+":VERSION="+VERSION);
    out.println(super.toString()+":id="+m_sId);
    out.println(super.toString()+":ismarkup="+m_bIsmarkup);
    // Related nodes print through toString, so the dump does not descend into them.
    out.println(super.toString()+":parent="+m_wxpnParent);
    out.println(super.toString()+":childfst="+m_wxpnChildfst);
    out.println(super.toString()+":childlst="+m_wxpnChildlst);
    out.println(super.toString()+":next="+m_wxpnNext);
    out.println(super.toString()+":prev="+m_wxpnPrev);
  }

  /**
   * Application entry-point.
   *
   */
  public static void main(String[] args)
  {
  }
}
