package com.taltalix.bool.domain;

/**
 * Writes a {@link String} representation of a {@link ReviewFileDefinition}.
 * 
 * @see ReviewFileDefinitionReader
 */
public interface ReviewFileDefinitionWriter {
    /**
     * Factory holder, so callers get the interface type rather than the implementing class.
     */
    public class Producing {
        public static ReviewFileDefinitionWriter multipleLines() {
            return new ReviewFileDefinitionLineWriter();
        }
    }
    
    /**
     * Returns the output of the writer as a {@link String}.
     * 
     * @param definition the {@link ReviewFileDefinition} to write
     * @return the output of the writer, as a {@link String}
     */
    String write(ReviewFileDefinition definition);
    
    /**
     * Determines if this writer can write {@code definition}.
     * 
     * @return {@code true} if this writer can write {@code definition}.
     */
    boolean canWrite(ReviewFileDefinition definition);
}
