package com.taltalix.collectionagency;

/**
 * One key/value pair used to customize a patron's report content.
 */
public interface ColagencyPatronField
{

    /**
     * @return the field key
     */
    String getKey();

    /**
     * @return the field value
     */
    String getValue();

}
