package com.taltalix.iiiuser;

/**
 * Accessor interface for UserGroup entities.
 */
public interface UserGroup {

    /**
     * Group identifier.
     */
    Long getId();

    /*
     * User group code
     */
    String getCode();

    /**
     * Group semaphore number.
     */
    Integer getSemaphoreNum();

    /**
     * Maximum concurrent connections.
     */
    Integer getConcurrentMax();

    /**
     * Hold operator parameters in their own, independent worksheet.
     */
    Boolean isIndependent();

    /**
     * Allow multiple logins.
     */
    Boolean isUnlimited();

}
