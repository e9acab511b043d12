package com.taltalix.marc;

/**
 * @see com.taltalix.marc.ExportFormat
 */
public class ExportFormatStub implements ExportFormat
{
  private String code;
  private String codeName;
  private boolean staffEnabled;

  /**
   * Code and code name stay null and staff-enabled stays false until the setters run.
   */
  public ExportFormatStub()
  {
  }

  public ExportFormatStub( String code, String codeName, boolean staffEnabled )
  {
    this.code = code;
    this.codeName = codeName;
    this.staffEnabled = staffEnabled;
  }

  /**
   * Takes the three values from any ExportFormat implementation, so this stub can stand in for
   * one.
   */
  public ExportFormatStub( ExportFormat exportFormat )
  {
    this.code = exportFormat.getCode();
    this.codeName = exportFormat.getCodeName();
    this.staffEnabled = exportFormat.isStaffEnabled();
  }

  /**
   * Returns code value of export format.
   * 
   * @return code value
   */
  @Override
  public String getCode()
  {
    return code;
  }

  /**
   * Sets code value of export format.
   * 
   * @param code code value
   */
  public void setCode( String code )
  {
    this.code = code;
  }

  /**
   * Returns code name of export format.
   * 
   * @return code name 
   */
  @Override
  public String getCodeName()
  {
    return codeName;
  }

  /**
   * Sets code name of export format.
   * 
   * @param codeName code name
   */
  public void setCodeName( String codeName )
  {
    this.codeName = codeName;
  }

  /**
   * Returns staff-enabled status
   * 
   * @return true or false
   */
  @Override
  public boolean isStaffEnabled()
  {
    return staffEnabled;
  }

  /**
   * Sets staff enabled
   * 
   * @param staffEnabled true or false
   */
  public void setStaffEnabled( boolean staffEnabled )
  {
    this.staffEnabled = staffEnabled;
  }

  /**
   * @see java.lang.Object#toString
   */
  @Override
  public String toString()
  {
    // A null code or code name prints as the text null.
    return "code=" + code + " codeName=" + codeName + " staffEnabled=" + staffEnabled;
  }
}
