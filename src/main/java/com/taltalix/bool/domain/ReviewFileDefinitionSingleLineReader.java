/*
 * Turns a one-line review file definition into a ReviewFileDefinition. Any \RANGE=...\ marker is
 * taken out first, and the next character gives the record type to retrieve. The rest is split
 * after each '&' or '|' into segments. Each segment must match the clause pattern and becomes a
 * TargetQuery, and the delimiter ending a segment decides whether the following segment is a MUST
 * or SHOULD clause. The clauses are gathered into a BooleanQuery, but when there is only one
 * clause that lone query is used instead.
 */
package com.taltalix.bool.domain;

import static com.taltalix.bool.domain.BooleanClause.Occur.MUST;
import static com.taltalix.bool.domain.BooleanClause.Occur.SHOULD;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.BooleanClause.Occur;
import com.taltalix.record2.RecordType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Review File definition from a {@link String}.
 *
 */
class ReviewFileDefinitionSingleLineReader implements ReviewFileDefinitionReader {
    
    /**
     * Each constant's ordinal plus one is its capture group number in the pattern, so the order
     * here must follow the group order exactly.
     */
    private static enum Group { RECTYPE, VAR, SPECIAL, MARC, FIX, OPERATOR, TARGETS, SORT }
    
    /**
     * Worked example: "a=x,y:t" gives VAR "a", OPERATOR "=", TARGETS "x,y" and SORT ":t". TARGETS
     * is lazy, so it grows only until the rest is empty or begins with ':'.
     */
    private static final Pattern pattern = Pattern.compile(new StringBuilder()
            .append("([\\^R].)?")
            .append("([a-z])?")
            .append("(~[0-9])?")
            .append("(\\![0-9]{3}|\\![0-9]{3};[a-z]+;)?")
            .append("([0-9]+)?")
            .append("([^;])").append("(.*?)")
            .append("(:.*)?").toString());
    
    /**
     * Group 1 lazily captures the text up to the next backslash.
     */
    private static final Pattern rangePattern = Pattern.compile("\\\\RANGE=(.*?)\\\\");
    
    @Override
    public ReviewFileDefinition read(final String definition) {
        final ReviewFileDefinition.Builder builder = ReviewFileDefinition.builder();
        
        String trimmedDefinition = definition;
        
        final Matcher rangeMatcher = rangePattern.matcher(definition);
        // Only the first range is recorded, but replaceAll strips every marker.
        if (rangeMatcher.find()) {
            builder.belongingToRange(rangeMatcher.group(1));
            trimmedDefinition = rangePattern.matcher(definition).replaceAll("");
        }
        
        // An empty definition, or one that is empty once the markers are removed, throws
        // StringIndexOutOfBoundsException here.
        final RecordType storeType = RecordType.getByCode(trimmedDefinition.charAt(0));
        builder.retrievingRecordsOfType(storeType);
        
        Query query = null;
        final BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
        
        Occur occur = MUST;
        
        // The lookbehind split keeps each delimiter at the end of its segment. For example,
        // "a=x&b=y|c=z" becomes ["a=x&", "b=y|", "c=z"].
        final String[] lines = trimmedDefinition.substring(1).split("(?<=&)|(?<=\\|)");
        
        final int lineCnt = lines.length;
        for (int i = 0; i < lineCnt; ++i) {
            String line = lines[i];
            
            Occur nextOccur = MUST;
            
            // The last segment has no trailing delimiter to strip, so it keeps nextOccur at its
            // default of MUST.
            if (i != lineCnt - 1) {
                nextOccur = line.endsWith("&") ? MUST : SHOULD;
                line = line.substring(0, line.length() - 1);
            }
        
            final Matcher lineMatcher = pattern.matcher(line);
            if (lineMatcher.matches()) {
                final TargetSpec.Builder targetBuilder = TargetSpec.builder();
                final String recordTypeGroup = groupAt(lineMatcher, Group.RECTYPE);
                // A record-type group is two characters, '^' or 'R' followed by a type code;
                // without it the store type is used.
                final RecordType queryType = (recordTypeGroup.length() > 0) 
                        ? RecordType.getByCode(recordTypeGroup.charAt(1))
                        : storeType;
                
                if ((recordTypeGroup.length() > 0) && (recordTypeGroup.charAt(0) == 'R')) {
                    targetBuilder.matchingRelatedRecords(queryType, RecordSpec.RelationType.REQUEST);
                } else {
                    targetBuilder.matchingRecordsOfType(queryType);
                }
                
                final String fix = groupAt(lineMatcher, Group.FIX);
                final String var = groupAt(lineMatcher, Group.VAR);
                final String marc = groupAt(lineMatcher, Group.MARC);
                final String special = groupAt(lineMatcher, Group.SPECIAL);
                
                // The target kinds are checked in this order: special, fix id, var, then MARC. If
                // none is present, no discriminator is set and TargetSpec.build throws
                // IllegalStateException.
                if (special.length() > 1) {
                    targetBuilder.matchingFieldsWithTag(special.charAt(1));
                } else if (fix.length() > 0) {
                    try {
                        // FIX matched only digits, so this fails only when the value overflows an
                        // int.
                        targetBuilder.matchingId(Integer.parseInt(fix));
                    } catch (final NumberFormatException e) {
                        throw new RuntimeException("Unparsable query " + line, e);
                    }
                } else if (var.length() > 0) {
                    targetBuilder.matchingFieldsWithTag(var.charAt(0));
                } else if (marc.length() > 1) {
                    // For "!245;ab;", substring(1).split gives ["245","ab"], because split drops
                    // the trailing empty string.
                    final String[] elements = marc.substring(1).split(";");
                    targetBuilder.matchingField(FieldSpec.builder().forMarcTag(elements[0])
                            .withSubfields(elements.length > 1 ? elements[1] : null).build());
                }
                
                final Operator operator = Operator.byCode(groupAt(lineMatcher, Group.OPERATOR));
                // "_AMP_" is restored to '&' only after splitting, because a raw '&' would have
                // split the segment. Only the first two targets are used: "a,b,c" gives operands
                // "a","b", and "a" alone gives "a","".
                final String[] targets = groupAt(lineMatcher, Group.TARGETS).replaceAll("_AMP_", "&").split(",");
                
                query = new TargetQuery(targetBuilder.build(),
                        Term.builder()
                                .usingOperator(operator)
                                .withOperands(targets[0], targets.length > 1 ? targets[1] : "")
                                .build());
                
                // occur was set by the previous segment's delimiter, and it is MUST for the first
                // segment.
                switch (occur) {
                    case MUST:
                        queryBuilder.mustInclude(query);
                        break;
                    case SHOULD:
                        queryBuilder.shouldInclude(query);
                        break;
                    default:
                        break;
                }
                
                occur = nextOccur;
                
                final String sortGroup = groupAt(lineMatcher, Group.SORT);
                if (sortGroup.length() > 0) {
                    // substring(1) drops the leading ':'.
                    builder.sortedBy(sortGroup.substring(1));
                }
            } else {
                throw new RuntimeException("Unparsable query " + line);
            }
        }
        
        final BooleanQuery booleanQuery = queryBuilder.build();
        // When there is exactly one clause, query is that clause's TargetQuery and is returned
        // unwrapped.
        return builder.matching(Iterables.size(booleanQuery.clauses()) == 1 ? query : booleanQuery).build();
    }
    
    private static final String groupAt(final Matcher m, final Group g) {
        // Optional groups that did not take part return null, and mapping them to "" lets callers
        // test length instead.
        return Strings.nullToEmpty(m.group(g.ordinal() + 1));
    }
}
