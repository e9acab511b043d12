/*
 * Hands out one cached request operation object per integer type code, building each object the
 * first time its code is asked for. getInstance keeps a single factory for the whole process, so
 * every caller shares these objects and any state they carry. Codes 0 and 4 share one acquire
 * operation, and the code used last, through createOperation or updateOperation, sets its
 * rerequest flag. Any code without a case gets null.
 */
package com.taltalix;

public class reqoperationfactory
{	
	private reqoperation m_AcquireOp;
	private reqoperation m_EnterAcquireOp;

	private reqoperation m_CancelOp;
	private reqoperation m_ReceiveOp;
	private reqoperation m_UpdateOp;
	private reqoperation m_ChangeSupplierOp;

	private reqoperation m_NotifySupplierOp;
	
	private reqoperation m_ChaserOp;
	
	private reqoperation m_DetailPrintOp;
	
	private reqoperation m_UpdatePatronInfoOp;

	private static reqoperationfactory m_Instance = null;
	
	private reqoperationfactory()
	{	
	}
	
	/**
	 * Get the reqoperation factory instance
	 * @return	The request operation factory
	 */
	public static reqoperationfactory getInstance()
	{
		// The outer check skips the lock once the instance exists. The inner check, made under the
		// class lock, stops two threads that both saw null from each building a factory.
		if(m_Instance == null)
		{
			synchronized(reqoperationfactory.class)
			{
				if(m_Instance == null)
				{
					m_Instance = new reqoperationfactory();
				}
			}
		}

		return m_Instance;
	}

	/**
	 * Update operation
	 * @parm type	the operation type
	 * 
	 * Acquire 	0
	 * Receive 	1
	 * Update 	2
	 * Cancel 	3
	 * Re-Acquire	4
	 * New Supplier	5
	 * Email Supplier	6
	 * Enter Received	7
	 * ChaserLetter		8
	 * DetailsExport	9
	 * UpdatePatronInfo	10
	 * 
	 * 
	 */
	public void updateOperation(int nType)
	{
		// Changes only an acquire operation that already exists. Before createOperation has built
		// it, codes 0 and 4 do nothing here, and every other code is ignored.
		switch(nType)
		{
			case 0:
				if(m_AcquireOp != null)
				{
					((reqacquire)m_AcquireOp).setRerequest(false);
				}				
			break;
	
			case 4:
				if(m_AcquireOp != null)
				{
					((reqacquire)m_AcquireOp).setRerequest(true);
				}				
			break;

			default:	
		}
	}
	/**
	 * Get the request operation class
	 * @parm type	the operation type
	 * 
	 * Acquire 	0
	 * Receive 	1
	 * Update 	2
	 * Cancel 	3
	 * Re-Acquire	4
	 * New Supplier	5
	 * Email Supplier	6
	 * Enter Received	7
	 * ChaserLetter		8
	 * DetailsExport	9
	 * UpdatePatronInfo	10
	 * 
	 * 
	 */
	public reqoperation createOperation(int nType)
	{
		switch(nType)
		{
			case 0:
				if(m_AcquireOp == null)
				{
					m_AcquireOp = new reqacquire();
				}
				else
				{
					((reqacquire)m_AcquireOp).setRerequest(false);
				}
				return m_AcquireOp;
			
			case 1:
				if(m_ReceiveOp == null)
				{
					m_ReceiveOp = new reqreceive();
				}
				return m_ReceiveOp;
				
			case 2:
				if(m_UpdateOp == null)
				{
					m_UpdateOp = new reqstatus();
				}
				return m_UpdateOp;
			
			case 3:
				if(m_CancelOp == null)
				{
					m_CancelOp = new reqcancel();
				}
				return m_CancelOp;
			
			case 4:
				if(m_AcquireOp == null)
				{
					// Built with the rerequest flag on, or the flag is turned on for the cached
					// object; a later code 0 call turns it off again.
					m_AcquireOp = new reqacquire(true);
				}
				else
				{
					((reqacquire)m_AcquireOp).setRerequest(true);
				}
				return m_AcquireOp;

			case 5:
				if(m_ChangeSupplierOp == null)
				{
					m_ChangeSupplierOp = new reqsupplier();
				}
				return m_ChangeSupplierOp;

			case 6:
				if(m_NotifySupplierOp == null)
				{
					m_NotifySupplierOp = new reqemailsupplier();
				}
				return m_NotifySupplierOp;

			case 7:
				if(m_EnterAcquireOp == null)
				{
					m_EnterAcquireOp = new enterreqacquire();
				}
				return m_EnterAcquireOp;

			case 8:
				if(m_ChaserOp == null)
				{
					m_ChaserOp = new ReqChaser();
				}
				return m_ChaserOp;
				
			case 9:
				if(m_DetailPrintOp == null)
				{
					m_DetailPrintOp = new ReqDetailPrint();
				}
				return m_DetailPrintOp;
				
			case 10:
				if(m_UpdatePatronInfoOp == null)
				{
					m_UpdatePatronInfoOp = new ReqUpdatePatronInfo();
				}
				return m_UpdatePatronInfoOp;
				
			default:
		}

		// Reached for any code outside 0 to 10, so callers must handle a null operation.
		return null;
	}
}
