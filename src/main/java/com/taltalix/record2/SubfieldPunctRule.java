/*
 * Holds one punctuation rule parsed from a pipe-delimited line and applies it to a variable field
 * through VarFieldCleanFormatter. listFromLines builds the rules, and usingSubfieldTags and
 * matchingMarcType adapt and filter them. applyRule first checks the rule's MARC type, III tag and
 * MARC-info pattern against the formatter. It then walks the subfield tag string and asks the
 * formatter to insert insval into each subfield whose tag equals the rule's tag after a pattern
 * match. The compiled patterns are cached on the rule on first use.
 */
package com.taltalix.record2;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubfieldPunctRule {
    /**
     * Tags 500 and 501, where '#' in subfield u is kept out of the punctuation set.
     */
    private static final Pattern is50x = Pattern.compile("50[01]");
    private static final Pattern punct = Pattern.compile("\\p{Punct}");
    private char marctype;
    private char subftag;
    private String iiitag;
    private String marcregex;
    private String subfregex;
    private String insval;
    private int inspos;
    private Pattern marcPat;
    private Pattern subfPat;

    //Decides whether a character counts as punctuation for Unimarc;
    //parentheses, brackets and braces do not.
    private static boolean isUnimarcPunct(char c, String marctag, char subfld) {
        if ("()[]{}".indexOf(c) > -1) {
            return false;
        }
        //'#' in subfield u of 500/501 is not punctuation
        if (c == '#' && subfld == 'u' && is50x.matcher(marctag).matches()) {
            return false;
        }
        // \p{Punct} is the ASCII punctuation class, so letters, digits, blanks and non-ASCII
        // symbols return false.
        return punct.matcher(String.valueOf(c)).matches();
    }

    //The iiitag field is either " " (any tag) or a string that must
    //contain the field's IIItag.
    SubfieldPunctRule(String marctype,
                      String iiitag,
                      String marcregex,
                      String subfregex,
                      String subftag,
                      String inspos,
                      String insval) {
        this.marctype = marctype.charAt(0);
        this.iiitag = iiitag;
        this.marcregex = marcregex; //matched against the MARC info
        this.subfregex = subfregex; //matched against the subfield tags
        this.subftag = subftag.charAt(0);
        // Only the first character of inspos is examined for the markers: -1 asks the formatter to
        // append, and 0 asks it to prepend.
        switch (inspos.charAt(0)) {
            case '$':  //$ means end of string
                this.inspos = -1;
                break;
            case '^':  //^ means beginning of string
                this.inspos = 0;
                break;
            default:
                // Any other inspos stores its string length plus one; for example "7" becomes 2.
                this.inspos = inspos.length() + 1;
        }
        this.insval = insval;
    }

    boolean applyRule(VarFieldCleanFormatter formatter) {
        boolean applied = false;
        if (marctype != formatter.getMarctype()) {
            return false;
        }
        String expectedTag = iiitag;
        if (!expectedTag.equals(" ")) {
            if (expectedTag.indexOf(formatter.getIIItag()) == -1) {
                return false;
            }
        }
        // Compiled on the first call and kept; matches() requires the whole MARC info to fit the
        // pattern, not just a part of it.
        if (marcPat == null) {
            marcPat = Pattern.compile(marcregex);
        }
        if (!marcPat.matcher(formatter.getMarcInfo()).matches()) {
            return false;
        }
        if (subfPat == null) {
            subfPat = Pattern.compile(subfregex);
        }
        String subfieldTags = formatter.getSubfieldTags();
        Matcher mSubfield = subfPat.matcher(subfieldTags);
        // Each pass resumes the search at offset. The inner loop moves offset to the match start
        // and then forward to the first tag equal to subftag, and the outer offset++ steps past
        // it. For tags "abc", subfregex "b" and subftag 'c', the match at 1 leads to offset 2 and
        // one update, after which find(3) fails.
        for (int offset = 0; mSubfield.find(offset) && offset < subfieldTags.length(); offset++) {
            for (offset = mSubfield.start(); offset < subfieldTags.length(); offset++) {
                if (subfieldTags.charAt(offset) == subftag) {
                    break;
                }
            }
            // The scan ran off the end, so no later subfield can match either.
            if (offset >= subfieldTags.length()) {
                break;
            }
            //At this point, offset is at a subfield with a matching subfield tag.
            //Leading punctuation is checked against the preceding subfield.
            if (offset > 0 && inspos == 0) {
                char prevEnd = formatter.getLastCharOfSubfield(offset - 1);
                // trim().charAt(0) throws StringIndexOutOfBoundsException when insval is empty or
                // all blanks, so leading-insertion rules need a non-blank value.
                char firstNonBlank = insval.trim().charAt(0);
                // The prior contents already end with the character to insert, other than a hyphen.
                if (prevEnd == insval.trim().charAt(0) && prevEnd != '-') {
                    continue;
                }
                // For Unimarc, two punctuation marks in a row are avoided. A previous subfield
                // ending in '.' blocks inserting ':', while '-' before '-' is still inserted.
                if (formatter.getMarctype() == 'u') {
                    //Skip when both characters are punctuation, unless both are hyphens.
                    if (isUnimarcPunct(prevEnd, formatter.getMarcInfo(), subfieldTags.charAt(offset - 1))
                            && isUnimarcPunct(firstNonBlank, formatter.getMarcInfo(), subfieldTags.charAt(offset))
                            && (prevEnd != '-' || firstNonBlank != '-')) {
                        continue;
                    }
                } else if (prevEnd == firstNonBlank && prevEnd != '-') {
                    continue;
                }
            }
            formatter.setSuppressLeadingSpace(offset, inspos == 0);
            // applied becomes true if any matching subfield reports a change; skipped subfields
            // leave it untouched.
            if (formatter.updateSubfieldContent(inspos, offset, insval)) {
                applied = true;
            }
        }
        return applied;
    }

    public static Iterable<SubfieldPunctRule> listFromLines(Iterable<String> lines) {
        ImmutableList.Builder<SubfieldPunctRule> rulesBuilder = ImmutableList.builder();
        for (String line : lines) {
            if (line.startsWith("#")) {
                continue; //skip comment lines
            }
            // String.split drops trailing empty strings, so a line ending in an empty insval
            // yields fewer than seven parts and is skipped.
            String[] parts = line.split("[|]");
            if (parts.length < 7) {
                continue; //skip short records
            }
            // Fields map in order to marctype, iiitag, marcregex, subfregex, subftag, inspos and
            // insval; parts beyond the seventh are ignored.
            rulesBuilder.add(new SubfieldPunctRule(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]));
        }
        return rulesBuilder.build();
    }

    public static Function<SubfieldPunctRule, SubfieldPunctRule> usingSubfieldTags(final String tags) {
        return new Function<SubfieldPunctRule, SubfieldPunctRule>() {
            @Override
            public SubfieldPunctRule apply(SubfieldPunctRule rule) {
                // Replaces the placeholder tag list in place and returns the same rule object, so
                // the change is visible to every holder of that rule.
                if ("subj_tags".equals(rule.iiitag)) {
                    rule.iiitag = tags;
                }
                return rule;
            }
        };
    }

    public static Predicate<SubfieldPunctRule> matchingMarcType(final char marcType) {
        return new Predicate<SubfieldPunctRule>() {
            @Override
            public boolean apply(SubfieldPunctRule rule) {
                // Keeps only rules whose stored MARC type character equals marcType.
                return rule.marctype == marcType;
            }
        };
    }
}
