/*
 * Holds a look-and-feel's name and class name, fixed at construction, plus a platform and a Java
 * version that stay null until their setters are called.
 */
package com.taltalix.plaf;

public class LookAndFeelInfo {
  
  private String m_sName;
  private String m_sClassname;
  private String m_sPlatform;
  private String m_sJavaVersion;

  public LookAndFeelInfo(String name, String classname) {
    m_sName = name;
    m_sClassname = classname;
  }
  
  public String getName() {
    return m_sName;
  }
  
  public String getClassname() {
    return m_sClassname;
  }
  
  public String getPlatform() {
    return m_sPlatform;
  }
  
  public void setPlatform(String platform) {
    m_sPlatform = platform;
  }

  public String getJavaVersion() {
    return m_sJavaVersion;
  }
  
  public void setJavaVersion(String javaVersion) {
    m_sJavaVersion = javaVersion;
  }
}
