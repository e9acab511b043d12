/*
 * Represents a plain subfield span as a HyperLinkContainerElement between two offsets, optionally
 * given a Parser; toString prints its name and both offsets.
 */
package com.taltalix.text;

public class PlainSubfields extends HyperLinkContainerElement {

  public PlainSubfields(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1);
  }

  public PlainSubfields(RecordElement parent, int offs0, int offs1, Parser parser) {
    super(parent, offs0, offs1, parser);
  }

  @Override
  public String toString() {
    return "PlainSubfields(" + this.getName() + ") "
        + this.getStartOffset() + "," + this.getEndOffset();
  }

}
