/*
 * Starts a reindex action for bib records after Hibernate inserts or updates them. Each event
 * handler first checks whether autoindexing is suppressed. It then finds the position of the
 * "indexChangeCount" property in the persister's property names and reads that slot of the event's
 * state arrays to decide whether to act. A qualifying change builds a RecordKey from the record id
 * and passes it to the configured strategy. CommandStrategy is one such strategy: it runs an
 * external command line with the key substituted in.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.record2.ApplicationInfo;
import com.taltalix.record2.BibPostProcessor;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPostProcessor;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;

import org.apache.log4j.Logger;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostUpdateEvent;

public class BibDaoPostProcessor  implements BibPostProcessor
{
	/**
	 * Stays null until setStrategy or setPostUpdateCommand is called, and while null, postUpdate
	 * does nothing.
	 */
	private RecordPostProcessor.Strategy m_strategy;
	
	static final Logger logger = Logger.getLogger(BibDaoPostProcessor.class);
	
	private ApplicationInfo applicationInfo;
	
	public BibDaoPostProcessor(ApplicationInfo applicationInfo){
		this.applicationInfo = applicationInfo;
	}
	
    public void setStrategy(RecordPostProcessor.Strategy strategy)
    {
        m_strategy = strategy;
    }

    /**
     * A null command keeps whatever strategy is already set. An empty command installs a strategy
     * that returns before running anything.
     */
    public void setPostUpdateCommand(String sCommand)
    {
        if (sCommand != null)
            setStrategy(new CommandStrategy(sCommand));
    }
    public static class CommandStrategy implements RecordPostProcessor.Strategy
    {
        public CommandStrategy(String sCommand)
        {
            im_sCommand = sCommand;
        }
        
        public void postUpdate(RecordKey recordKey)
        {
            // Keys of any other record type are ignored.
            if (recordKey == null || recordKey.getRecordType() != RecordType.BIB)
                return;
            
            if (im_sCommand.length() == 0) 
                return;
            
            String sId = recordKey.toString();
            // Every "%0" in the command is replaced by the key's text, so "index %0 %0" gets the
            // key in both places.
            String sCmd = im_sCommand.replaceAll("%0", sId);

            logger.info("PostUpdate " + sCmd);
            
            // The process is never waited on and its exit status is never read. Any Throwable,
            // including an Error, is logged and swallowed so the Hibernate event does not fail.
            try // to ignore command status
            {
                // execute the command
                Process p = Runtime.getRuntime().exec(sCmd);
                
                // close the standard streams of the command
                p.getInputStream().close();
                p.getErrorStream().close();
                p.getOutputStream().close();
            }
            catch (Throwable t)
            {
                logger.error("BibDaoPostProcessor.postUpdate:  Failed to run post-update command: " + sCmd,
                             t);
            }
        }
        
        private String im_sCommand;
    }
	
    
	/**
	 * Fires only when the entity has an indexChangeCount property and the inserted value is a
	 * non-zero Integer; a null or 0 value does nothing.
	 */
	public void onPostInsert(PostInsertEvent event) {
		Object entity = event.getEntity();
		
		if(isAutoindexSuppressed()) return;
		
		int indexChangeCountIndex = -1;
		// The loop index is reused against event.getState(), which relies on the state array
		// following the same property order as these names.
		String[] propNmaes = event.getPersister().getPropertyNames();
		for(int x=0; x<propNmaes.length; x++){
			if(propNmaes[x].equals("indexChangeCount")){
				indexChangeCountIndex = x; 
				break;
			}
		}
		
		if(indexChangeCountIndex > -1){
			BibRecord bibRec = BibRecord.class.cast(entity);
			Object[] state = event.getState();
			if(state != null && state.length  > indexChangeCountIndex && state[indexChangeCountIndex] instanceof Integer
					&& (Integer) state[indexChangeCountIndex] != 0){
				logger.info("Index changecount " + state[indexChangeCountIndex]);
				postUpdate((BibRecord) entity);
			}
		}
	}
	/**
	 * Fires only when indexChangeCount differs between the old and new state, compared
	 * null-safely: 3→4 and null→1 trigger, null→null and 4→4 do not.
	 */
	public void onPostUpdate(PostUpdateEvent event) {
		Object entity = event.getEntity();
		
		if(isAutoindexSuppressed()) return;
		
		int indexChangeCountIndex = -1;
		boolean commit = false;
		String[] propNmaes = event.getPersister().getPropertyNames();
		for(int x=0; x<propNmaes.length; x++){
			if(propNmaes[x].equals("indexChangeCount")){
				indexChangeCountIndex = x; 
				break;
			}
		}
		Object[] originalState = event.getOldState();
		Object[] state = event.getState();
		if(!commit && indexChangeCountIndex > -1
				&& originalState != null && originalState.length  > indexChangeCountIndex 
				&& state != null && state.length  > indexChangeCountIndex){
			//Check if index changed
			if (originalState[indexChangeCountIndex] == null ? state[indexChangeCountIndex] != null
					: !originalState[indexChangeCountIndex].equals(state[indexChangeCountIndex])){
				commit = true;
			}
		}
		if(commit){
				// The entity must be a BibRecord, or the cast throws ClassCastException.
				postUpdate((BibRecord) entity);
		}
	}
	/**
	 * Deletes never trigger the strategy.
	 */
	public void onPostDelete(PostDeleteEvent event) {
		
	}
	
	private void postUpdate(BibRecord record){
		if (m_strategy != null) 
            m_strategy.postUpdate(new RecordKey(record.getRecordId()));
	}
	
	private boolean isAutoindexSuppressed(){
		// The InnReach flavor always suppresses; otherwise applicationInfo decides, and a null
		// applicationInfo means not suppressed.
		if(SystemFlavor.isInnReach()) return true;
		if(applicationInfo != null) {
			return applicationInfo.isAutoindexBibSuppressed();
		} else {
			return false;
		}
	}
}
