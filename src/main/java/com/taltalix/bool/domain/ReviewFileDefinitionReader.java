/*
 * Declares how a review file definition is read from text, with factory methods for the multi-line
 * and single-line formats and shared parsing helpers. Utils.marcFieldFrom splits a MARC field spec
 * on '|' or ';', skipping empty pieces. The first piece holds the tag and indicators, and the
 * second holds the subfields.
 */
package com.taltalix.bool.domain;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;

import java.util.Iterator;

import static com.google.common.base.CharMatcher.anyOf;

public interface ReviewFileDefinitionReader {
  ReviewFileDefinition read(String editWorkFileContent);

  class Expecting {
    public static ReviewFileDefinitionReader multipleLines() {
      return new ReviewFileDefinitionMultiLineReader();
    }

    public static ReviewFileDefinitionReader singleLine() {
      return new ReviewFileDefinitionSingleLineReader();
    }
  }

  class Utils {
    public static FieldSpec marcFieldFrom(String s) {
      FieldSpec.Builder builder = FieldSpec.builder();
      Iterator<String> iter = Splitter.on(anyOf("|;")).
          omitEmptyStrings().split(s).iterator();

      if (iter.hasNext()) {
        String tagAndIndicators = iter.next();

        // Longer than three characters means indicators follow: "245 0" gives tag "245",
        // indicator1 ' ' and indicator2 '0', and a missing second indicator becomes ' '. Pieces
        // after the second are ignored, and an empty input sets nothing.
        if (tagAndIndicators.length() > 3)
          builder.forMarcTag(tagAndIndicators.substring(0, 3)).
              withIndicator1(tagAndIndicators.charAt(3)).
              withIndicator2(tagAndIndicators.length() > 4 ? tagAndIndicators.charAt(4) : ' ');
        else
          builder.forMarcTag(tagAndIndicators);
      }

      if (iter.hasNext()) {
        builder.withSubfields(iter.next());
      }
      return builder.build();
    }

    @VisibleForTesting
    static int asInt(String s) {
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException e) {
        throw new RuntimeException("should be an int: " + s);
      }
    }
  }
}
