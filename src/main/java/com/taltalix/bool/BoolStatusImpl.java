/*
 * Represents batch job status values that can be created only through the static members, because
 * the constructor is private. COMPLETE is one shared instance. getError attaches a message, and
 * getProgress records the last processed key and the batch size.
 */
package com.taltalix.bool;

import com.taltalix.record2.RecordKey;

public class BoolStatusImpl implements BoolStatus
{
    private Long id;
    private char         m_cStatusCode;
    private RecordKey    m_lastKey;
    private String       m_sMessage;
    private int          m_nBatchSize;
    
    /**
     * This single instance is shared by every caller. Its message, key and id are null and its
     * batch size is 0.
     */
    public static BoolStatus COMPLETE = new BoolStatusImpl(CODE_COMPLETE);
    
    public static BoolStatus getError(String sMessage)
    {
        // An error status carries only a code and a message. Its key stays null and its batch size
        // stays 0.
        BoolStatusImpl errorStatus = new BoolStatusImpl(CODE_ERROR);
        errorStatus.setMessage(sMessage);
        return errorStatus;
    }
    
    public static BoolStatus getProgress(RecordKey lastKey, int batchSize)
    {
        BoolStatusImpl progressStatus = new BoolStatusImpl(CODE_PROGRESS);
        // Progress records where processing stopped and the size of the batch that was used.
        progressStatus.setLastKey(lastKey);
        progressStatus.setBatchSize(batchSize);
        return progressStatus;
    }
    
    public Long getId()
	{
		return id;
	}

	public void setId(Long id) 
	{
		this.id = id;
	}

    private BoolStatusImpl(char statusCode)
    {
        m_cStatusCode = statusCode;
    }
    
    public void setStatus(char statusCode)
    {
        m_cStatusCode = statusCode;
    }
   
    public void setMessage(String sMessage)
    {
        m_sMessage = sMessage;
    }
    
    public void setLastKey(RecordKey rk)
    {
        m_lastKey = rk;
    }
    
    public void setBatchSize(int nBatchSize)
    {
        m_nBatchSize = nBatchSize;
    }
    
    @Override
    public char getStatusCode() 
    {
        return m_cStatusCode;
    }
    
    @Override
    public RecordKey getLastKey() 
    {
        return m_lastKey;
    }
    
    @Override
    public String getMessage() 
    {
        return m_sMessage;
    }
    
    @Override
    public int getBatchSize() 
    {
        return m_nBatchSize;
    }
    
    @Override
    public String toString()
    {
        // The output joins the code, message and key with colons. For example, a progress status
        // with no message prints as "p:null:" followed by the key.
        return getStatusCode() + ":" + getMessage() + ":" + getLastKey();
    }
}
