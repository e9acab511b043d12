package com.taltalix.marc;

/**
 * Marc Setting Value<br>
 * User<br>
 * User Name<br>
 * Export Format Code<br>
 * Export Format Code Name<br>
 * B2M Category Code<br>
 * Diacritics Category Code<br>
 */
public interface MarcPreference
{
  /**
   * The user is the key taken by MarcManager.findMarcPreferenceForUser and
   * deleteMarcPreferenceForUser; the user name is held separately.
   */
  String getUser();

  void setUser( String user );

  String getUserName();

  void setUserName( String userName );

  String getExportFormatCode();

  void setExportFormatCode( String code );

  String getExportFormatCodeName();

  void setExportFormatCodeName( String exportFormatCodeName );

  String getB2MCategoryCode();

  void setB2MCategoryCode( String categoryCode );

  String getDiacCategoryCode();

  void setDiacCategoryCode( String diacCategoryCode );
  
  boolean isDefaultPreference();

  boolean isNewPreference();
}
