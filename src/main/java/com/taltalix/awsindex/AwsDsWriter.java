/*
 * Serializes an AWSConfig document into a string and hands it to an AwsIndexManager to store.
 */
package com.taltalix.awsindex;

import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AbstractAWSConfigWriter;

import java.io.StringWriter;

import org.apache.log4j.Logger;

public class AwsDsWriter extends AbstractAWSConfigWriter {

    private static Logger logger = Logger.getLogger(AwsDsWriter.class);
    
    
    private AwsIndexManager m_manager;
    
    public AwsDsWriter(AwsIndexManager manager) {
        m_manager = manager;
    }

    @Override
    public boolean updateData(AWSConfig config) {
        try {
            StringWriter writer = new StringWriter();
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            writer.write("\n");
            writer.write("\n");
            // Same layout as the file writer: XML header, two blank lines, then the root element
            // at indent level 1.
            write(config.getDocument().getDocumentElement(), 1, writer);
            writer.write("\n");

            writer.flush();
            writer.close();
            logger.info("writing config");
            m_manager.uploadAwsConfigAsXml(writer.toString());
        }
        catch(Exception e) {
            logger.error("Unable to save awsconfig.xml");
            throw new RuntimeException(e.getMessage(), e);
        }
        logger.info("done writing config");
        return true;
    }

}
