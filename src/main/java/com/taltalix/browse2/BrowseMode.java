/*
 * Fixed set of named browse modes, each optionally bound to the DataLoader that fetches its rows;
 * modes built without a loader return null from getDataLoader. LOCALKEYWORD stays null until
 * initLocalkeywordMode runs. toString gives the display name, which INNAUTH and INNVIEW share.
 */
package com.taltalix.browse2;

import com.taltalix.INNViewSearchConnection;

public class BrowseMode {


  public static final BrowseMode LOCAL = new BrowseMode("Local", new PhraseDataLoader());

  public static BrowseMode LOCALKEYWORD = null;
  /**
   * Each call replaces LOCALKEYWORD with a new mode holding a new KeywordDataLoader.
   */
  public static void initLocalkeywordMode(){
      LOCALKEYWORD = new BrowseMode("LocalKeyword", new KeywordDataLoader());
  }
  public static final BrowseMode REMOTE = new BrowseMode("Remote", new Z39DataLoader());
  public static final BrowseMode INNAUTH = new BrowseMode("INN-View");
  public static final BrowseMode INNVIEW = new BrowseMode("INN-View", new InnViewDataLoader(new INNViewSearchConnection()));
  public static final BrowseMode ROUT = new BrowseMode("Rout");
  public static final BrowseMode MIXED = new BrowseMode("Mixed");
  public static final BrowseMode VENDORWS = new BrowseMode("VendorWS",new SimplePhraseDataLoader(""));
  /** Searched by the content repository's hierarchy tab of the browse (see BrowseTab.Factory), so it has no loader. */
  public static final BrowseMode SYMPOSIA = new BrowseMode("Symposia");

  private String m_sName;
  private DataLoader m_loader;

  private BrowseMode (String name) {
    this (name, null);
  }

  private BrowseMode (String name, DataLoader loader) {
    m_sName = name;
    m_loader = loader;
  }

  @Override
  public String toString() {
    return m_sName;
  }

  public DataLoader getDataLoader() {
    return m_loader;
  }

  /**
   * Hibernates the mode's loader when switching away; modes without a loader do nothing.
   */
  public void onLeavingMode() {
    if (m_loader != null) {
      m_loader.hibernate();
    }
  }
}
