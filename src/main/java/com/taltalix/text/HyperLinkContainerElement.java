/*
 * A branch element whose children split a text range into plain content elements and link
 * elements. The constructor immediately runs a Parser over the range and inserts the resulting
 * elements as its children. HTTPParser finds runs starting with "http" or "https" followed by
 * "://" and ending at the next space or double quote. In a BIB record shown in a
 * BriefRecordDocument, it may instead return one indexed-field element for the whole range.
 * EmailParser makes every run between delimiters an email link.
 */
package com.taltalix.text;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class HyperLinkContainerElement extends RecordBranchElement {

  public abstract static class Parser {

    /**
     * Returns the child elements covering offs0 to offs1 in order. Subclasses change which
     * elements are made by overriding the factory methods below.
     */
    public abstract Vector parse(RecordElement parent, int offs0, int offs1);

    /**
     * A space or double quote ends a link. The delimiter itself is not part of the link.
     */
    protected boolean isDelimiter(char c) {
      return (c == ' ' || c == '"');
    }

    protected Element createContent(RecordElement parent, int offs0,
                                    int offs1) {
      return new RecordContentElement(parent, offs0, offs1);
    }

    protected IndexedFieldElement createIndexContent(RecordElement parent,
        int offs0, int offs1, ArrayList<IndexedField> indexFields) {
      return new IndexedFieldElement(parent, offs0, offs1, indexFields);
    }

    protected HyperLinkElement createLinkContent(RecordElement parent,
                                                 int offs0, int offs1) {
      return new HyperLinkElement(parent, offs0, offs1);
    }
  }

  public static class HTTPParser extends Parser {
    private static final SearchMatcher HTTP = new SearchMatcher("http", false, false);

    public Vector parse(RecordElement parent, int offs0, int offs1) {
      Vector children = new Vector(10);
      // An empty or reversed range yields one zero-length content element, so the container always
      // gets at least one child.
      if (offs0 < offs1) {
        try {
          Segment txt = new Segment();
          parent.getDocument().getText(offs0, (offs1 - offs0), txt);
          char[] chars = txt.array;
          int offset = txt.offset;
          int count = txt.count;

          boolean indexField = false;
          char index = ' ';
          ArrayList<IndexedField> indexFields = null;

          // The character just before the range is read as an index tag. If the cache has a
          // non-empty list for this record ID and tag, the whole range becomes one
          // IndexedFieldElement and no link scan happens.
          if ((parent.getRecordType() == RecordType.BIB) &&
              (parent.getDocument() instanceof BriefRecordDocument)) {
            Segment tagTxt = new Segment();
            parent.getDocument().getText(offs0 - 1, 1, tagTxt);

            char[] tag = tagTxt.array;
            int i = tagTxt.offset;

            if (i >= 0) {
              index = tag[i];

              indexFields = IndexedFieldsCache.getNextIndexedFields(
                  parent.getRecordDocument().getRecordID().toString(), index);

              if ((indexFields != null) && (!indexFields.isEmpty())) {
                indexField = true;
              }
            }
          }

          int matchOffs = HTTP.match(chars, offset, offset + count);
          // Converts the match to a position relative to the range. Because the segment offset is
          // never negative, a negative "no match" result stays negative.
          matchOffs -= offset;

          if (indexField) {
            children.add(createIndexContent(parent, offs0, offs1, indexFields));
          } else {
            if (matchOffs >= 0) {
              int lastOffs = offs0;
              int next;
              for (; matchOffs >= 0;
                   matchOffs = HTTP.match(chars, offset + next, offset + count), matchOffs -= offset) {
                next = matchOffs + 1;
                // "http" must be followed by an optional 's' and "://"
                int j = matchOffs + 4;
                if ((j < count) && (chars[offset + j] == 's')) {
                  j++;
                }
                if (((j + 3) < count) && (chars[offset + j] == ':')
                    && (chars[offset + j + 1] == '/')
                    && (chars[offset + j + 2] == '/')) {
                  if (matchOffs > 0) {
                    // Text before the link becomes a plain content element.
                    children.add(createContent(parent, lastOffs, offs0 + matchOffs));
                  }
                  lastOffs = offs0 + matchOffs;
                  int i;
                  // The link runs to the first delimiter or to the end of the range.
                  for (i = matchOffs; i < count; i++) {
                    char c = chars[offset + i];
                    if (isDelimiter(c)) {
                      break;
                    }
                  }
                  children.add(createLinkContent(parent, lastOffs, offs0 + i));
                  lastOffs = offs0 + i;
                  // Scanning resumes just past the delimiter that ended the link. A failed "://"
                  // check resumes one character past the "http".
                  next = i + 1;
                }

                if (next >= count) {
                  break;
                }
              }
              // Any text after the last link becomes a trailing content element.
              if (lastOffs < offs1) {
                children.add(createContent(parent, lastOffs, offs1));
              }
            } else {
              children.add(createContent(parent, offs0, offs1));
            }
          }
        } catch (BadLocationException e) {
        }
      } else {
        children.add(createContent(parent, offs0, offs0));
      }
      return children;
    }
  }

  /**
   * Treats every run between delimiters as an email link, and each delimiter between runs as a
   * plain content element. For "a b" it produces link "a", content " ", link "b". Consecutive
   * delimiters produce no empty links.
   */
  private static class EmailParser extends HTTPParser {
    public Vector parse(RecordElement parent, int offs0, int offs1) {
      Vector children = new Vector(10);
      if (offs0 < offs1) {
        try {
          Segment txt = new Segment();
          parent.getDocument().getText(offs0, (offs1 - offs0), txt);
          char[] chars = txt.array;
          int offset = txt.offset;
          int count = txt.count;
          int matchOffs = 0;
          int lastOffs = offs0;

          for (; matchOffs >= 0; ) {
            if (matchOffs > 0) {
              children.add(createContent(parent, lastOffs, offs0 + matchOffs));
            }
            lastOffs = offs0 + matchOffs;
            int i;
            for (i = matchOffs; i < count; i++) {
              char c = chars[offset + i];
              if (isDelimiter(c)) {
                break;
              }
            }
            if (i > matchOffs) {
              children.add(createLinkContent(parent, lastOffs, offs0 + i));
            }
            lastOffs = offs0 + i;
            matchOffs = i + 1;

            if (matchOffs >= count) {
              break;
            }
          }
          if (lastOffs < offs1) {
            children.add(createContent(parent, lastOffs, offs1));
          }
        } catch (BadLocationException e) {
        }
      } else {
        children.add(createContent(parent, offs0, offs0));
      }
      return children;
    }

    protected HyperLinkElement createLinkContent(RecordElement parent,
                                                 int offs0, int offs1) {
      return HyperLinkElement.createEmail(parent, offs0, offs1);
    }
  }


  /**
   * Shared by every container, which works because the parsers keep no per-call state.
   */
  private static final Parser DEFAULT_PARSER = new HTTPParser();
  private static final Parser EMAIL_PARSER = new EmailParser();

  public static Parser getEmailParser() {
    return EMAIL_PARSER;
  }

  public HyperLinkContainerElement(RecordElement parent, int offs0, int offs1) {
    this(parent, offs0, offs1, DEFAULT_PARSER);
  }

  public HyperLinkContainerElement(RecordElement parent, int offs0, int offs1,
                                   Parser parser) {
    super(parent);
    loadChildren(offs0, offs1, parser);
  }

  protected void loadChildren(int offs0, int offs1, Parser parser) {
    // The parser receives this container as the parent of the new children.
    Vector children = parser.parse(this, offs0, offs1);
    Element[] e = new Element[children.size()];
    children.copyInto(e);
    // Inserts every parsed element at index 0 without removing anything, so it relies on the
    // container having no children yet.
    replace(0, 0, e);
  }

  public String toString() {
    return "HyperLinkContainerElement(" + getName() + ") "
      + getStartOffset() + "," + getEndOffset();
  }

}
