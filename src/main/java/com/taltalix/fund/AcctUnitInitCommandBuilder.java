package com.taltalix.fund;

import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the setup command strings for accounting unit initialization. It always produces two
 * commands, one for ORDER and one for HOLDING.
 */
public class AcctUnitInitCommandBuilder {
    
    /**
     * Bitwise OR to these built command bitxed value to turn these bits on:
     * 
     *      On if subdirectory for the specified accounting unit already exists
     *           (flag is really SETUP_SKIP_IF_EXISTS!) ~= "can return on EDIR"
     */
    private static final int SETUP_RETURN_ON_EDIR   = 2;
    
    private static final int SETUP_COPYFROM         = 4;
    private static final int SETUP_COPYCLAIM        = 8;
    private static final int SETUP_PADCLAIM         = 9;
    private static final int SETUP_INIT_FILES       = 16;
    
    /**
     * Format is (spaces removed for clarity):
     * 
     *  -I  setup-flags,type,begin_unit,end_unit,oldunit.        
     *  
     *  -I == setup_cmd
     * 
     * @param options
     * @param recType
     * @param startUnit
     * @param endUnit
     * @param acctUnitSrc
     * @return 
     */
    private static String buildCommand(int options, RecordType recType, int startUnit, int endUnit, int acctUnitSrc) {
        // Example: options 6 (skip-on-exists plus copy-from), units 5 through 7, copying from unit
        // 3, gives "-I6,<type code>,5,7,3".
        StringBuilder sb = new StringBuilder("-I");
        sb.append(options).append(",");
        sb.append(recType.getCode()).append(",");
        sb.append(startUnit).append(",");
        sb.append(endUnit).append(",");
        sb.append(acctUnitSrc);
        return sb.toString();        
    }
    
    /**
     * Build the commands for ACCTUNITs in the range {startUnit, ..., endUnit}
     * (inclusive, of course). The same initialization parameters will be used
     * for every acct_unit in range.
     * 
     * @param param
     * @return 
     */
    public static List<String> buildCommands(AcctUnitInitParam param) {
        int options = 0;
        // Stays 0 when no source unit is given, so the fifth field is always present.
        int acctUnitSrc = 0;
        
        int start = param.getStartUnit();
        int end = param.getEndUnit();
        
        options = bitwiseOr(options, param.isSkipOnDirExists(), SETUP_RETURN_ON_EDIR);
        options = bitwiseOr(options, (param.getCopyFromAcctUnit() != null), SETUP_COPYFROM);
        options = bitwiseOr(options, param.isCopyClaim(), SETUP_COPYCLAIM);
        options = bitwiseOr(options, param.isPadClaim(), SETUP_PADCLAIM);
        // Copy-claim and pad-claim are mutually exclusive. Requesting both throws before any
        // command is built.
        if (param.isCopyClaim() || param.isPadClaim()) {
            boolean assertion = (param.isCopyClaim() != param.isPadClaim());
            if (!assertion)
                throw new RuntimeException();
        }
        if (param.getCopyFromAcctUnit() != null) {
            acctUnitSrc = param.getCopyFromAcctUnit();
        }
        
        Set<RecordType> initFilesRecTypes = param.getInitFilesRecTypes();
        // A null set means neither record type gets the init-files bit.
        initFilesRecTypes = (initFilesRecTypes == null) ? EnumSet.noneOf(RecordType.class) : initFilesRecTypes;
        
        List<String> commands = new ArrayList<String>();
        // EnumSet iterates in the declaration order of RecordType, so the command order follows
        // that enum and not this call.
        Set<RecordType> bothTypes = EnumSet.of(RecordType.ORDER, RecordType.HOLDING);
        for (RecordType recType : bothTypes) {
            // Start from the shared flags on each pass so the init-files bit set for one type does
            // not carry over to the next.
            int currentOptions = options;
            if (initFilesRecTypes.contains(recType)) { 
                currentOptions = bitwiseOr(options, true, SETUP_INIT_FILES);
            }
            String command = buildCommand(currentOptions, recType, start, end, acctUnitSrc);
            commands.add(command);
        }
        
        return commands;
    }
    
    /**
     * Returns input with mask ORed in when b is true, and input unchanged otherwise.
     */
    private static int bitwiseOr (int input, boolean b, int mask) {
        return b ? input | mask : input;
    }
}
