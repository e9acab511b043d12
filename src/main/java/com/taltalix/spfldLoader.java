package com.taltalix;

/**
 * Background thread that loads the spfld data once.
 */
class spfldLoader extends iiithread
	{
	private final spfld owner;

	spfldLoader( spfld spfld, String s )
		{
		super(s);
		owner = spfld;
		}

	public void run()
		{
		synchronized( owner.m_Lock )
			{
			// Checked under the lock so loadSpfld runs at most once.
			if( !owner.m_Lock.initted )
				{
				owner.loadSpfld();
				owner.m_Lock.initted = true;
				owner.m_Lock.notifyAll();
				}
			}
		}
	}
