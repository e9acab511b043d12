package com.taltalix.holdutil;

/**
 * UNKNOWN means the requested results are not recognised, as distinct from ERROR for a failed run.
 */
public enum HoldResultsStatus {
   RUNNING,  // The hold results are still in the process of being generated.
   COMPLETED,  // The hold results have already been generated.
   ERROR,  // There was some problem generating the hold results.
   UNKNOWN;  // We do not recognize the hold results being requested.
}
