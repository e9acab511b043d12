package com.taltalix.marc;

import com.taltalix.translation.IIILanguage;

import java.util.HashMap;
import java.util.Map;

/**
 * @see com.taltalix.marc.B2MCategory
 */
public class B2MCategoryStub implements B2MCategory
{
  protected String code;
  protected Map<String,String> names;
  protected boolean staffEnabled;

  /**
   * Starts with an empty map so that setName and setNames have a map to add to.
   */
  public B2MCategoryStub()
  {
    names = new HashMap<String,String>();
  }

  /**
   * Keeps the given map itself rather than a copy, so later changes made through either reference
   * are shared.
   */
  public B2MCategoryStub( String code, Map<String,String> names, boolean staffEnabled )
  {
    this.code = code;
    this.names = names;
    this.staffEnabled = staffEnabled;
  }

  /**
   * Keeps whatever map the source's getNames returns, without copying it.
   */
  public B2MCategoryStub( B2MCategory b2MCategory )
  {
    this.code = b2MCategory.getCode();
    this.names = b2MCategory.getNames();
    this.staffEnabled = b2MCategory.isStaffEnabled();
  }

  /**
   * Returns the B2M category code.
   * 
   * @return B2M category code
   */
  @Override
  public String getCode()
  {
    return code;
  }

  /**
   * Sets the category code.
   * 
   * @param code B2M category code
   */
  public void setCode( String code )
  {
    this.code = code;
  }

  /**
   * Returns the B2M category name for the given language.
   * 
   * @param lang {@link IIILanguage}
   * @return B2M category name
   */
  public String getName( IIILanguage lang )
  {
    // Looks the name up by the language's code, so a name stored under that code through getNames
    // is found here too.
    return names.get( lang.getCode() );
  }

  /**
   * Sets the B2M category name for the given language.
   * 
   * @param lang {@link IIILanguage}
   * @param name B2M category name
   */
  public void setName( IIILanguage lang, String name )
  {
    names.put( lang.getCode(), name );
  }

  /**
   * Returns the staff-enabled status.
   * 
   * @return true if enabled, false if not
   */
  @Override
  public boolean isStaffEnabled()
  {
    return staffEnabled;
  }

  /**
   * Sets the staff-enabled status.
   * 
   * @param staffEnabled true or false
   */
  public void setStaffEnabled( boolean staffEnabled )
  {
    this.staffEnabled = staffEnabled;
  }

  @Override
  public Map<String,String> getNames() 
  {
    return names;
  }

  /**
   * Merges into the held map instead of replacing it. Keys missing from the argument keep their
   * old names, and a map passed to a constructor is changed in place.
   */
  public void setNames( Map<String,String> names ) 
  {
    this.names.putAll( names );
  }

  /**
   * @see java.lang.Object#toString
   */
  @Override
  public String toString()
  {
    return "code=" + code + " names=" + names + " staffEnabled=" + staffEnabled;
  }
}
