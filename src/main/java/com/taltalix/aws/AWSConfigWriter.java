package com.taltalix.aws;

/**
 * Stores a changed keyword-index configuration back where it came from.
 */
public interface AWSConfigWriter {

    /**
     * Writes the configuration's document.
     * @return true when it was written
     */
    public boolean updateData(AWSConfig awsconfig);
}
