/*
 * Storage behind the AWS index: per-record doc info, keyword synonyms, and the AWS config
 * exchanged as one whole XML string.
 */
package com.taltalix.awsindex;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface AwsIndexManager {

    public AwsDocInfo getAwsDocInfo(RecordKey recordKey);

    public Collection<KeywordSynonym> getAllKeywordSynonyms();

    public void uploadAllSynonyms(Collection<KeywordSynonym> synonyms);

    public String getAwsConfigAsXml();

    public void uploadAwsConfigAsXml(String awsConfigAsXml);

    public static final String SCOPED_AVAILABILITY_ID_PREFIX = "true_s";

}
