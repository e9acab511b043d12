/*
 * Holds a zip code and a country code as a mutable value object. Its equals and hashCode are both
 * built from exactly those two fields, so equal objects hash alike.
 */
package com.taltalix.gis;

/**
 * A basic implementation of the {@link AddressSpec} interface.
 * 
 */
public class AddressSpecImpl implements AddressSpec {
  private String m_sZipCode;
  private String m_sCountryCode;

  public AddressSpecImpl(final String zip, final String countryCode) {
    setZipCode(zip);
    setCountryCode(countryCode);
  }

  public void setZipCode(String zip) {
    m_sZipCode = zip;
  }

  public String getZipCode() {
    return m_sZipCode;
  }

  public void setCountryCode(String m_sCountryCode) {
    // The parameter shadows the field, so "this." is required for the assignment to reach the
    // field.
    this.m_sCountryCode = m_sCountryCode;
  }

  public String getCountryCode() {
    return m_sCountryCode;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: with both fields null, result is 31 * (31 * 1 + 0) + 0 = 961.
    result = prime * result
        + ((m_sCountryCode == null) ? 0 : m_sCountryCode.hashCode());
    result = prime * result
        + ((m_sZipCode == null) ? 0 : m_sZipCode.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Using getClass rather than instanceof means an instance of a subclass never equals an
    // AddressSpecImpl.
    if (getClass() != obj.getClass())
      return false;
    AddressSpecImpl other = (AddressSpecImpl) obj;
    if (m_sCountryCode == null) {
      if (other.m_sCountryCode != null)
        return false;
    }
    else if (!m_sCountryCode.equals(other.m_sCountryCode))
      return false;
    if (m_sZipCode == null) {
      if (other.m_sZipCode != null)
        return false;
    }
    else if (!m_sZipCode.equals(other.m_sZipCode))
      return false;
    return true;
  }
}
