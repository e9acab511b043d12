package com.taltalix.diac.stand;

import java.io.Reader;

/**
 * UNIMARC non-indexing: the text between the non-sorting begin and end marks (U+0088,
 * U+0089) is dropped, marks included. Runs before the main rule when UNIMARC non-indexing is on.
 */
public class GenRule23 extends ScannedRule {

  public GenRule23(Reader reader) {
    super(reader);
  }

  @Override
  public String getResult() {
    return m_sInput.replaceAll("\u0088[^\u0089]*\u0089?", "");
  }
}
