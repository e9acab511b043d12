/*
 * Wraps an ordered array of map names; getMaps returns it uncopied.
 */
package com.taltalix.diac;

public class Type {

  private String[] im_sMaps;

  public Type(String[] sMaps) {
    im_sMaps = sMaps;
  }

  public String[] getMaps() {
    return im_sMaps;
  }
}
