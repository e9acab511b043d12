package com.taltalix.bool.domain;

import static com.taltalix.bool.domain.BooleanClause.Occur.MUST;
import static com.taltalix.bool.domain.BooleanClause.Occur.SHOULD;

import com.google.common.collect.ImmutableList;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.BooleanClause.Occur;
import com.taltalix.bool.domain.TargetSpec.Type;

/**
 * Evaluates and reconstructs a {@link Query} from a {@link TokenizedQuery}.
 *
 */
public class TokenizedQueryReader {
    
    /**
     * Flat token and data list. One cursor is shared by every nested reader and only moves
     * forward.
     */
    private final ImmutableList<Object> elements;
    private int cursor;
    
    /**
     * Returns a new {@code TokenizedQueryReader}, using {@code elements} as input.
     * 
     * @param elements the query elements
     *        
     * @return a new {@code TokenizedQueryReader}
     */
    public static TokenizedQueryReader from(final Object... elements) {
        // ImmutableList.copyOf throws NullPointerException on a null element.
        return new TokenizedQueryReader(ImmutableList.copyOf(elements));
    }
    
    /**
     * Instantiates a new {@code TokenizedQueryReader}, using {@code elements} as input.
     * 
     * @param elements the query elements
     */
    public TokenizedQueryReader(Iterable<Object> elements) {
        this.elements = ImmutableList.copyOf(elements);
    }
    
    /**
     * Reads a query starting at the current cursor.
     * 
     * @return the read query, or an empty query if there are no query elements
     */
    public Query readQuery() {
        // Only empty input gives Query.EMPTY. Nested groups reuse this method at the current
        // cursor.
        if (elements.isEmpty()) {
            return Query.EMPTY;
        }
        return new QueryReader().read();
    }
    
    /**
     * One reader per group level, so each group keeps its own builder and connector state.
     */
    private class QueryReader {
        private final BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
        /**
         * AND or OR sets how every following clause is added, until the next connector in the same
         * group.
         */
        private Occur occur = MUST;
        
        private QueryReader() {
            
        }
        
        private Query read() {
            Object element = currentElement();
            if (element == QueryToken.GROUP_START) {
                advance();
                // Needs a matching GROUP_END. Running off the end throws IndexOutOfBoundsException
                // from currentElement.
                while ((element = currentElement()) != QueryToken.GROUP_END) {
                    if (element == QueryToken.AND) {
                        occur = MUST;
                    } else if (element == QueryToken.OR) {
                        occur = SHOULD;
                    } else if (element == QueryToken.GROUP_START) {
                        addQuery(readQuery());
                    } else {
                        addQuery(readTargetQuery());
                    }
                    // Steps past the connector, or past the token that ended the clause just read,
                    // such as a nested GROUP_END.
                    advance();
                }
                // The cursor is left on this group's GROUP_END for the caller to step past.
                return queryBuilder.build();
            } else {
                return readTargetQuery();
            }
        }

        private void addQuery(final Query query) {
            // Incomplete clauses, returned as null, are dropped without an error.
            if (query != null) {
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
            }
        }
    }
    
    /**
     * Reads a {@link TargetQuery} starting at the current cursor.
     * 
     * @return the {@link TargetQuery} or {@code null} if a target and expression could not be read
     */
    TargetQuery readTargetQuery() {
        final TargetSpec target = readTarget();
        if (target != null) {
            final Expression expr = readExpression();
            if (expr != null) {
                return new TargetQuery(target, expr);
            }
        }
        return null;
    }
    
    /**
     * Reads a {@link TargetSpec} starting at the current cursor.
     * 
     * @return the {@link TargetSpec} or {@code null} if a complete target could not be read
     */
    TargetSpec readTarget() {
        // The start token is optional. Data is read the same way with or without it.
        if (currentElement() == QueryToken.TARGET_START) {
            advance();
        }
        
        RecordSpec record = null;
        Type type = null;
        Object discriminator = null;
        
        // The last element of each kind wins. Anything that is neither a RecordSpec nor a Type
        // counts as the discriminator.
        for (final Object element : readUpToNextToken()) {
            if (element instanceof RecordSpec) {
                record = (RecordSpec)element;
            } else if (element instanceof Type) {
                type = (Type)element;
            } else {
                discriminator = element;
            }
        }
        
        TargetSpec target = null;
        // A missing part gives null, but a discriminator of the wrong class still throws from
        // build.
        if (record != null && type != null && discriminator != null) {
            target = TargetSpec.builder()
                    .forRecord(record)
                    .matching(type, discriminator)
                    .build();
        }
        
        return target;
    }
    
    /**
     * Reads an {@link Expression} starting at the current cursor.
     * 
     * @return the {@link Expression}  or {@code null} if an expression could not be read
     */
    Expression readExpression() {
        return new ExpressionReader().read();
    }
    
    private class ExpressionReader {
        private final BooleanExpression.Builder exprBuilder = BooleanExpression.builder();
        private Occur occur = MUST;
        
        private ExpressionReader() {
            
        }
        
        private Expression read() {
            Object element = currentElement();
            if (element == QueryToken.GROUP_START) {
                advance();
                while ((element = currentElement()) != QueryToken.GROUP_END) {
                    if (element == QueryToken.AND) {
                        occur = MUST;
                    } else if (element == QueryToken.OR) {
                        occur = SHOULD;
                    } else if (element == QueryToken.GROUP_START) {
                        addExpression(readExpression());
                    } else {
                        addExpression(readTerm());
                    }
                    advance();
                }
                return exprBuilder.build();
            } else {
                return readTerm();
            }
        }

        private void addExpression(final Expression expr) {
            if (expr != null) {
                switch (occur) {
                    case MUST:
                        exprBuilder.mustInclude(expr);
                        break;
                    case SHOULD:
                        exprBuilder.shouldInclude(expr);
                        break;
                    default:
                        break;
                }
            }
        }
        
        /**
         * Reads a {@link Term} starting at the current cursor.
         * 
         * @return the {@link Term} or {@code null} if a complete term could not be read
         */
        private Term readTerm() {
            if (currentElement() == QueryToken.TERM_START) {
                advance();
            }
            
            Operator operator = null;
            Iterable<String> operands = null;
            
            // Elements that are neither an Operator nor an Iterable are ignored.
            for (final Object element : readUpToNextToken()) {
                if (element instanceof Operator) {
                    operator = (Operator)element;
                } else if (element instanceof Iterable) {
                    @SuppressWarnings("unchecked")
                    final Iterable<String> potentiallyOperands = (Iterable<String>)element;
                    operands = potentiallyOperands;
                }
            }
            
            Term term = null;
            if (operator != null && operands != null) {
                term = Term.builder()
                        .usingOperator(operator)
                        .withOperands(operands)
                        .build();
            }
            
            return term;
        }
    }
    
    private Iterable<Object> readUpToNextToken() {
        final ImmutableList.Builder<Object> dataBuilder = ImmutableList.builder();
        // Stops at the first QueryToken and leaves the cursor on it. Data with no token after it
        // throws IndexOutOfBoundsException.
        for (Object e = currentElement(); !(e instanceof QueryToken); e = currentElement()) {
            dataBuilder.add(e);
            advance();
        }
        return dataBuilder.build();
    }
    
    private Object currentElement() {
        return elements.get(cursor);
    }
    
    private void advance() {
        ++cursor;
    }
}
