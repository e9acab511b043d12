/*
 * Describes the limits a browse search can offer: each gives a display name, a type key, a widget
 * kind, and optionally code/label pairs and a record type. Coded-property limits build their
 * combo-box pairs from a CodedPropertyManager, choosing the description in the application
 * language with "eng" as fallback, and cache the list in a static field of each subclass so all
 * instances share it. LocationLimit builds its list the same way from the BranchManager's public
 * locations and keeps an empty list if loading fails. LSearchLimit takes its settings from a
 * pipe-delimited spec string.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.bool.BoolField;
import com.taltalix.branch.BranchManager;
import com.taltalix.branch.Location;
import com.taltalix.codedproperty.CodedPropertyManager;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.util.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class BrowseLimit {

  private static final Logger logger = Logger.getLogger( "com.taltalix.browse2.BrowseLimit");

  public abstract String getName();
  public abstract String getType();
  public List<StringPair> getValues() { return null; }
  public abstract UIType getUIType();
  public RecordType getRecordType() { return null; }
  /**
   * Defaults to the type; LSearchLimit returns its own parsed id instead.
   */
  public String getId() { return getType(); }

  public enum UIType {
    TEXT,
    YEAR_RANGE,
    COMBO_BOX,
    LSEARCH
  }

  public static abstract class CodedPropertyLimit extends BrowseLimit {
    public abstract CodedPropertyManager<CodedProperty,CodedPropertyCategory> getManager();
    /**
     * Subclasses keep this list in a static field, which acts as the per-class cache read by
     * getValues.
     */
    public abstract List<StringPair> getRawValues();
    public abstract void setRawValues(List<StringPair> raw);
    @Override
    public UIType getUIType() {
      return UIType.COMBO_BOX;
    }
    @Override
    public List<StringPair> getValues() {
      // Builds the list only while the cache is null; a property lacking a description in the
      // current language, e.g. "fre", uses its "eng" description.
      if (getRawValues() == null) {
        List<StringPair> values = new ArrayList<>();
        String lang = AppContext.getAppContext().getLanguage();
        for (CodedProperty prop : getManager().getAllProperties()) {
          values.add(new StringPair(
              prop.getCode(),
              prop.getDescriptions().get(lang) != null ?
                  prop.getDescriptions().get(lang) :
                  prop.getDescriptions().get("eng"),
              true));
        }
        // Cached even when the manager yields no properties, so an empty list is not rebuilt on
        // later calls.
        setRawValues(values);
      }
      return getRawValues();
    }
  }

  /**
   * Year-range limit keyed by the publish-year BoolField code; it offers no value list.
   */
  public static class PublishYearLimit extends BrowseLimit {
    @Override
    public UIType getUIType() {
      return UIType.YEAR_RANGE;
    }
    @Override
    public String getName() {
      return "Publisher &Year";
    }
    @Override
    public String getType() {
      return String.valueOf(BoolField.B_PROP_PUBLISH_YEAR.getCode());
    }
    private List<StringPair> values;
    @Override
    public List<StringPair> getValues() {
      return null;
    }
  }

  /**
   * Free-text limit whose name and type come from the caller.
   */
  public static class VarFieldLimit extends BrowseLimit {
    private String m_sName;
    private String m_sType;
    public VarFieldLimit(String sName, String sType) {
      m_sName = sName;
      m_sType = sType;
    }
    @Override
    public String getName() {
      return m_sName;
    }
    @Override
    public String getType() {
      return m_sType;
    }
    @Override
    public UIType getUIType() {
      return UIType.TEXT;
    }
  }

  public static class LSearchLimit extends BrowseLimit {
    private String m_sName;
    private String m_sType;
    private String m_sId;
    private String m_sVarField;
    private String m_sFixField;
    private String m_sOp;
    private RecordType m_oRecordType;
    private String m_sMenu;
    /**
     * The spec is split on "|" into id, record type code, var field, fix field, type, op and
     * optional menu, e.g. "7|b|t|30|2|=" gives id "7", var field "t" and no menu. Fewer than six
     * parts throws ArrayIndexOutOfBoundsException, and split drops trailing empty parts, so
     * "7|b|t|30|2|=|" also has no menu.
     */
    public LSearchLimit(String sName, String lSearch) {
      String[] aSearch = lSearch.split("\\|");
      m_sName = sName;
      m_sId = aSearch[0];
      if (aSearch[1] != null) {
        m_oRecordType = RecordType.getRecordType(aSearch[1]);
      }
      m_sVarField = aSearch[2];
      m_sFixField = aSearch[3];
      m_sType = aSearch[4];
      m_sOp = aSearch[5];
      if (aSearch.length > 6)
        m_sMenu = aSearch[6];
    }
    @Override
    public String getId() {
      return m_sId;
    }
    @Override
    public String getName() {
      return m_sName;
    }
    @Override
    public String getType() {
      return m_sType;
    }
    @Override
    public UIType getUIType() {
      return UIType.LSEARCH;
    }
    public String getVarField() {
      return m_sVarField;
    }
    public String getFixField() {
      return m_sFixField;
    }
    public String getOp() {
      return m_sOp;
    }
    public String getMenu(){
      return m_sMenu;
    }
    @Override
    public RecordType getRecordType() {
      return m_oRecordType;
    }
  }

  public static class MaterialTypeLimit extends CodedPropertyLimit {
    /**
     * Shared by every MaterialTypeLimit instance, so the property list is built once per class
     * rather than per limit.
     */
    private static List<StringPair> values = null;
    @Override
    public List<StringPair> getRawValues() {
      return values;
    }
    public void setRawValues(List<StringPair> rawValues) {
      values = rawValues;
    }
    @Override
    public String getName() {
      return "&Material Type";
    }

    @Override
    public String getType() {
      return String.valueOf(BoolField.B_PROP_MATERIAL.getCode());
    }


    @Override
    public CodedPropertyManager getManager() {
      return BeanLoader.getMaterialPropertyManager();
    }
  }

  public static class LanguageLimit extends CodedPropertyLimit {
    /**
     * Shared cache for all LanguageLimit instances, filled by getValues from the language property
     * manager.
     */
    private static List<StringPair> values = null;
    @Override
    public List<StringPair> getRawValues() {
      return values;
    }
    public void setRawValues(List<StringPair> rawValues) {
      values = rawValues;
    }
    @Override
    public String getName() {
      return "&Language";
    }

    public LanguageLimit() {
    }

    @Override
    public String getType() {
      return RecordPropertyId.B_LANG.toString();
    }


    @Override
    public CodedPropertyManager getManager() {
      return BeanLoader.getLanguagePropertyManager();
    }
  }

  /**
   * Extends BrowseLimit directly but follows the same static-cache pattern as the coded-property
   * limits, drawing on the BranchManager.
   */
  public static class LocationLimit extends BrowseLimit {
    private static List<StringPair> values = null;
    public List<StringPair> getRawValues() {
      return values;
    }
    public void setRawValues(List<StringPair> rawValues) {
      values = rawValues;
    }
    @Override
    public String getName() {
      return "L&ocation";
    }

    public LocationLimit() {
    }

    @Override
    public String getType() {
      return RecordPropertyId.B_BRANCH.toString();
    }


    public BranchManager getManager() {
      return BeanLoader.getBranchManager();
    }
    @Override
    public UIType getUIType() {
      return UIType.COMBO_BOX;
    }
    @Override
    public List<StringPair> getValues() {
      if (getRawValues() == null) {
        List<StringPair> values = new ArrayList<>();
        String lang = AppContext.getAppContext().getLanguage();
        Iterable<Location> locations = null;
        // Any Throwable from getPublicLocations is logged and an empty list is cached, so a failed
        // load is not retried.
        try {
          locations = getManager().getPublicLocations();
        } catch (Throwable t) {
          logger.error("Failed to load public locations: " + t, t);
        }
        if (locations != null) {
          for (Location location : locations) {
            values.add(new StringPair(
                location.getCode(),
                location.getNames().get(location.getNames().get(lang) != null ? lang : "eng"),
                true));
          }
        }
        setRawValues(values);
      }
      return getRawValues();
    }
  }

  public static class BibLevelLimit extends CodedPropertyLimit {
    /**
     * Shared cache for all BibLevelLimit instances, filled by getValues from the bib level
     * property manager.
     */
    private static List<StringPair> values = null;
    @Override
    public List<StringPair> getRawValues() {
      return values;
    }
    public void setRawValues(List<StringPair> rawValues) {
      values = rawValues;
    }
    @Override
    public String getName() {
      return "&Bib Level";
    }

    public BibLevelLimit() {
    }

    @Override
    public String getType() {
      return String.valueOf(BoolField.B_PROP_BIB_LEVEL.getCode());
    }

    @Override
    public CodedPropertyManager getManager() {
      return BeanLoader.getBibLevelPropertyManager();
    }
  }
}
