/*
 * Records one checked URL by keeping its URLDBResponse, the time it was checked and a record id,
 * and adds a selectable flag. The URL, type and location are read through the held response on
 * each call rather than copied.
 */
package com.taltalix.urldb;

public class URLDBResult
{
  private URLDBResponse m_response;
  private Long m_checkedTime;
  private String m_sRecID;
  /**
   * False until setSelected is called.
   */
  private boolean m_bSelected;


  /**
   * Package-private, so results are built only inside this package; the time is boxed once, so
   * getCheckedTime returns the same Long each time.
   */
  URLDBResult(URLDBResponse response, long checkedTime, String sRecID)
  {
    m_response = response;
    m_checkedTime = new Long(checkedTime);
    m_sRecID = sRecID;
  }


  private URLDBResponse getResponse()
  {
    return m_response;
  }


  public String getURL()
  {
    return getResponse().getURL();
  }


  public String getRecord()
  {
    return m_sRecID;
  }


  public Long getCheckedTime()
  {
    return m_checkedTime;
  }


  public URLDBResponse.Type getType()
  {
    return getResponse().getType();
  }


  public String getLocation()
  {
    return getResponse().getLocation();
  }


  public boolean isSelected()
  {
    return m_bSelected;
  }


  public void setSelected(boolean selected)
  {
    m_bSelected = selected;
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("URLDBResult[");
    buf.append("response=").append(getResponse());
    buf.append(',');
    buf.append("record=").append(getRecord());
    buf.append("]");
    return buf.toString();
  }
}
