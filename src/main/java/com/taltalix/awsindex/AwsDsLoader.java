/*
 * Supplies the AWS config XML by asking an AwsIndexManager for it, so loading goes through the
 * index manager instead of a file.
 */
package com.taltalix.awsindex;

import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AWSConfigLoader;

import org.apache.log4j.Logger;

public class AwsDsLoader implements AWSConfigLoader {

    private static Logger logger = Logger.getLogger(AwsDsLoader.class);
    
    private AwsIndexManager m_manager;
    
    public AwsDsLoader(AwsIndexManager manager) {
        m_manager = manager;
    }

    @Override
    public String getData() throws AWSConfig.AWSConfigException {
        try {
            return m_manager.getAwsConfigAsXml();
        }
        catch(Exception e) {
            logger.error("Unable to load AWSConfig.xml", e);
            throw new AWSConfig.AWSConfigException(e.getMessage());
        }
    }
}
