package com.taltalix.marc;

import java.util.Collection;

/**
 * Marc Manager
 * 
 * @see com.taltalix.marc.MarcPreference
 */
public interface MarcManager
{
  /**
   * Returns enable/disable status for using marc manager.
   * 
   * @return true if enable/false if disable
   */
  boolean isEnabled();

  /**
   * Returns all B2M categories.
   * 
   * @see com.taltalix.marc.B2MCategory
   */
  Collection<B2MCategory> getAllB2MCategories();

  /**
   * Returns all staff-enabled B2M categories.
   * 
   * @see com.taltalix.marc.B2MCategory
   */
  Collection<B2MCategory> getAllStaffEnabledB2MCategories();

  /**
   * Saves a collection of B2M categories.
   * 
   * @see com.taltalix.marc.B2MCategory
   * @param b2mCategorys collection of B2MCategory objects
   */
  void putAllB2MCategories( Collection<B2MCategory> b2mCategorys );

  /**
   * Deletes all B2M categories.
   */
  void deleteAllB2MCategories();

  /**
   * Returns all export formats.
   * 
   * @see com.taltalix.marc.ExportFormat
   */
  Collection<ExportFormat> getAllExportFormats();

  /**
   * Returns all staff-enabled export formats.
   * 
   * @return all staff-enabled export formats
   * @see com.taltalix.marc.ExportFormat
   */
  Collection<ExportFormat> getAllStaffEnabledExportFormats();

  /**
   * Finds an export format with specified code.
   * 
   * @see com.taltalix.marc.ExportFormat
   * @return export format with the given code
   */
  ExportFormat findExportFormatByCode( String code );

  /**
   * Returns all marc preferences.
   * 
   * @return all marc preferences
   * @see com.taltalix.marc.MarcPreference
   */
  Collection<MarcPreference> getAllMarcPreferences();

  /**
   * Updates marc preference.
   * 
   * @see com.taltalix.marc.MarcPreference
   */
  void updateMarcPreference( MarcPreference marcPreference );

  /**
   * Finds a marc preference with specified user.
   * 
   * @see com.taltalix.marc.MarcPreference
   * @return MarcPreference object for given user
   */
  MarcPreference findMarcPreferenceForUser( String user );

  /**
   * Returns the default marc setting preference.
   * 
   * @return default MarcPreference object
   * @see com.taltalix.marc.MarcPreference
   */
  MarcPreference findDefaultMarcPreference();

  /**
   * Deletes all export formats.
   */
  void deleteAllExportFormats();

  /**
   * Saves all export formats.
   * 
   * @param exportFormats collection of ExportFormat objects
   * @see com.taltalix.marc.ExportFormat
   */
  void putAllExportFormats( Collection<ExportFormat> exportFormats );

  /**
   * Deletes marc preference for specified user.
   * 
   * @param user user name
   * @see com.taltalix.marc.MarcPreference
   */
  void deleteMarcPreferenceForUser( String user );

  /**
   * Deletes all marc preferences.
   * @see com.taltalix.marc.MarcPreference
   */
  void deleteAllMarcPreferences();
}
