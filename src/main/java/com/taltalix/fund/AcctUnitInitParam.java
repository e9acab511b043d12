package com.taltalix.fund;

import com.taltalix.record2.RecordType;

import java.net.URI;
import java.util.List;
import java.util.Set;

/**
 * Contains the data for the initialization of the accounting units.
 *
 * Different versions of System7 "X" use different mechanics for this
 * same goal (ACCTUNIT initialization). To abstract away the mechanics
 * these differences, encapsulate the data required to build specifically
 * formatted commands into this class. 
 */
public interface AcctUnitInitParam {
    
    /**
     * 0-900.
     * 
     * @return 
     */
    int getStartUnit();
    
    /**
     * 0-900.
     * @return 
     */
    int getEndUnit();
    
    /**
     * @return On if subdirectory for specified accounting unit already exists.
     */
    boolean isSkipOnDirExists();    // "return on edir"
    
    /**
     * @return Acct. Unit to copy from. Returns {@code null} if accounting
     *         unit is not given.
     */
    Integer getCopyFromAcctUnit();
    
    /**
     * True to request claim copying. AcctUnitInitCommandBuilder treats this and isPadClaim as
     * exclusive: if both are true, buildCommands throws a RuntimeException. Either one alone sets
     * its bit in the options field of both the ORDER and the HOLDING command built from this
     * param.
     */
    boolean isCopyClaim();
    
    /**
     * Claims are padded up to 7-9 digits.
     * @return 
     */
    boolean isPadClaim();
    
    /**
     * Requests that initialization include the ORDER/HOLDING files for the specified acctunit directories.
     * Returns null to mean none of the specified 
     * 
     * <p>For older versions of System7 "X", the is is usually implied because
     *    they performed the initialization only when creating the T7ACCTDEF file.
     * 
     * <p>Newer versions allow initialization of a single file, so the intended
     *    can be explicitly provided.
     * 
     * @return Record Types whose files will be initialized.
     */
    Set<RecordType> getInitFilesRecTypes();
    
    /**
     * The machines is the System7 "X" installation to which initialization of this param will be sent.
     * 
     * @return 
     */
    List<URI> getTargetMachines();
    
}
