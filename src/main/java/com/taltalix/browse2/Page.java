package com.taltalix.browse2;

import com.taltalix.indexgroup;

import java.util.List;
import java.util.Vector;

/**
 * A Vector of page slots, set to the page size with null entries. The group count starts out equal
 * to the page size.
 */
public class Page extends Vector
{
  /**
   *  Size of the page
   */
  private int
    im_nPageSize;

  /**
   *  Page Number of the page
   */
  private int
    im_nPageNum ;

  /**
   * Number of groups in this page
   */
  private int
    im_nGroupCount = 0;

  /**
   * Whether this page has been loaded
   */
  private boolean
    im_bLoaded = false;

  /**
   * Public constructor
   */
  public Page( int nPageSize, int nPageNum )
  {
    super( nPageSize );
    im_nPageSize = nPageSize;
    setSize( nPageSize );
    setGroupCount( nPageSize );
    im_nPageNum = nPageNum;
  }

  /**
   * setGroupCount
   */
  public void setGroupCount( int nCount )
  {
    im_nGroupCount = nCount;
  }

  /**
   * getGroupCount
   */
  public int getGroupCount()
  {
    return im_nGroupCount;
  }

  /**
   * Gets the start of the page.
   */
  public int getPageStart( boolean no_hit, int no_hit_pagenum )
  {
    // When there is a no-hit page, offsets are counted from it, and pages after it move back one
    // page. With size 20 and no-hit page 2, page 3 starts at 0 and page 1 at -20.
    if ( !no_hit )
      return im_nPageNum * im_nPageSize;
    else
    {
      if ( im_nPageNum< no_hit_pagenum )
        return ( im_nPageNum - no_hit_pagenum ) * im_nPageSize;
      else
        return ( im_nPageNum - no_hit_pagenum -1 ) * im_nPageSize;
    }
  }

  /**
   * isLoaded
   */
  public boolean isLoaded()
  {
    return im_bLoaded;
  }

  /**
   * setIsLoaded
   */
  public void setIsLoaded( boolean b )
  {
    im_bLoaded = b;
  }

  /**
   * Every indexgroup element is replaced with its clone(). Other elements are shared with the
   * original.
   */
  public Object clone()
  {
    List list = (List) super.clone();
    for( int i = 0, cnt=list.size(); i<cnt; i++ )
    {
      Object elem = list.get( i );
      if( elem instanceof indexgroup )
        list.set( i, ((indexgroup)elem).clone() );
    }
    return list;
  }
}
