package com.taltalix.record2;

public interface RecordPostProcessor {

    /**
     * Set the strategy the post processor will use.
     * @param s the strategy
     */
    public void setStrategy(Strategy s);

    /**
     * Sets a command to run at the conclusion of each record.
     * @param commandline the command line to start
     */
    public void setPostUpdateCommand(String commandline);

    /**
     * Runs once per updated record with that record's key, and is installed through setStrategy.
     */
    public interface Strategy {

        /**
         * PostUpdate method; this gets run after the record is updated.
         * @param rk the RecordKey for the record that is updated
         */
        public void postUpdate(RecordKey rk);
    }
}
