package com.taltalix.record2;

/**
 * Configures a bib post-processor with a strategy and a post-update command.
 */
public interface BibPostProcessor
{
    /**
     * Sets strategy
     * 
     * @param strategy to be employed during run of this BibPostProcessor. 
     */
    public void setStrategy(RecordPostProcessor.Strategy strategy);
    
    /**
     * Sets a post-update command to be invoked.
     */
    public void setPostUpdateCommand(String postUpdatedCommand);
}
