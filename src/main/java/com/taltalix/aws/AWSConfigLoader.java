package com.taltalix.aws;

/**
 * Source of the keyword-index configuration XML (awsconfig.xml): a local file, the library
 * server, or the index store.
 */
public interface AWSConfigLoader {

    /**
     * @return the configuration XML
     * @throws AWSConfig.AWSConfigException when the configuration cannot be read
     */
    public String getData() throws AWSConfig.AWSConfigException;
}
