package com.taltalix;

import java.util.Hashtable;

//<Class>
//  <Name>ARTEmailLogin</Name>
//  <Type>Java Class</Type>
//  <Extends> </Extends>
//  <Description>
//  Singleton used to access ARTEmail
//  login code and password. The values are loaded
//  from the ARTEmail acquire data or set at run-time.
//  </Description>
//  <Declaration>public class ARTEmailLogin</Declaration>
//</Class>

public class ARTEmailLogin {
  private static ARTEmailLogin m_Instance;
  /**
   * Static but filled by the constructor, so it holds data only after getInstance() has run.
   */
  private static milillacqdatasource m_DataSource;
//<BooleanInstanceVar>
//  <Name>m_bIsSet</Name>
//  <Type>boolean</Type>
//  <Scope>private</Scope>
//  <InitialValue>false</InitialValue>
//  <Description>Boolean variable flags that all
//  necessary fields have been set and login is
//  complete.
//  @see #setCustCode(String)
//  @see #setPassword(String)
//  @see #set()
//  </Description>
//</BooleanInstanceVar>
  private static boolean m_bIsSet=false;

  /**
   * Only stored and returned here; it has no effect on the login state.
   */
  private static boolean m_bFileSentBeforeExit = false;

//<Constructor>
//  <Declaration>private ARTEmailLogin()</Declaration>
//  <SeeAlso>#getInstance()</SeeAlso>
//  <Description>
//  Loads login cust code and password from
//  milillprotocol.getARTEmailAcqData() when its status is ok.
//  @see milillprotocol#getARTEmailAcqData()
//  </Description>
//</Constructor>
  private ARTEmailLogin() {
    // Values are copied in only when the acquire data reports status ok. Otherwise the code and
    // password stay unset until the setters supply them.
    m_DataSource = new milillacqdatasource();
    Hashtable t = milillprotocol.getInstance().getARTEmailAcqData();

    if ((t != null) && 
        t.get("status") != null && 
        t.get("status").toString().equals("ok")) {
      m_DataSource.put("artemail_code", 
                       (String)t.get("artemail_code"));
      m_DataSource.put("artemail_pswd", 
                       (String)t.get("artemail_pswd"));
    }
  }

//<Method>
//  <Name>getInstance</Name>
//  <Scope>public</Scope>
//  <Type>API</Type>
//  <Parameters>void</Parameters>
//  <ReturnValue>ARTEmailLogin</ReturnValue>
//  <Description>
//  Singleton instantiator. Creates new instance if not
//  yet initialized.
//  </Description>
//</Method>
  public static ARTEmailLogin getInstance() {
    // Created on the first call, which also triggers the acquire-data lookup in the constructor.
    if (m_Instance == null)
      m_Instance = new ARTEmailLogin();
    return m_Instance;
  }

//<Method>
//  <Name>setCustCode</Name>
//  <Type>API</Type>
//  <ReturnValue>boolean</ReturnValue>
//  <Parameters>
//    <Parameter><Name>sCustCode</Name><Type>String</Type></Parameter>
//  </Parameters>
//  <Description>
//    Sets ARTEmail customer code and returns true if not
//    logged in yet, else returns false.
//    @param sCustCode ARTEmail customer code
//  </Description>
//</Method>  
  public boolean setCustCode(String sCustCode) {
    // Only set() writes m_bIsSet and nothing clears it. After set(), the code and password can no
    // longer be changed.
    if ( !m_bIsSet) {
      m_DataSource.put("artemail_code", sCustCode);
      return true;
    }
    return false;
  }

//<Method>
//  <Name>getCustCode</Name>
//  <Type>API</Type>
//  <ReturnValue>String</ReturnValue>
//  <Parameters>void</Parameters>
//  <Description>
//  Returns ARTEmail customer code.
//  </Description>
//</Method>
  public String getCustCode() {
      return (String)m_DataSource.get("artemail_code");
  }

//<Method>
//  <Name>setPassword</Name>
//  <Type>API</Type>
//  <ReturnValue>boolean</ReturnValue>
//  <Parameters>
//    <Parameter><Name>sPassword</Name><Type>String</Type></Parameter>
//  </Parameters>
//  <Description>
//  Sets role-based password and returns true if not
//  logged in yet, else returns false.
//  @param sPassword role-based password
//  </Description>
//</Method>
  public boolean setPassword(String sPassword) {
    // Same rule as setCustCode: the password is rejected once login is marked complete.
    if (!m_bIsSet) {
      m_DataSource.put("artemail_pswd", sPassword);
      return true;
    }
    return false;
  }

//<Method>
//  <Name>getPassword</Name>
//  <Type>API</Type>
//  <ReturnValue>String</ReturnValue>
//  <Parameters>void</Parameters>
//  <Description>
//  Returns ARTEmail role-based password.
//  </Description>
//</Method>
  public String getPassword() {
    return (String)m_DataSource.get("artemail_pswd");
  }

//<Method>
//  <Name>set</Name>
//  <Type>API</Type>
//  <ReturnValue>void</ReturnValue>
//  <Parameters></Parameters>
//  <Description>
//  Sets login status to finished.
//  </Description>
//</Method>
  public void set() {
    m_bIsSet=true;
  }

//<Method>
//  <Name>isSet</Name>
//  <Type>API</Type>
//  <ReturnValue>boolean</ReturnValue>
//  <Parameters></Parameters>
//    <Description>
//  log status
//  </Description>
//  <ReturnValueDescription>true if login info is complete</ReturnValueDescription>
//</Method>
  public boolean isSet() {
    return m_bIsSet;
  }

  public boolean fileSentBeforeExit() {
    return m_bFileSentBeforeExit;
  }

  public void fileSentBeforeExit(boolean bFileSent) {
    m_bFileSentBeforeExit = bFileSent;
  }
}
