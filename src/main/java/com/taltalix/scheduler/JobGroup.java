/*
 * Holds one scheduler job group: an id, type and name fixed at construction, plus sender name and
 * email and concurrent and total counts set through package-level setters. NameProxy wraps a group
 * so that its string form is just the group name, while getGroup hands back the wrapped group.
 */
package com.taltalix.scheduler;

/** class JobGroup represents a scheduler job group.
 */
class JobGroup
	{	private int m_nID;
		private JobType m_type;
		private String m_sName;
		private String m_sFromName;
		private String m_sFromEmail;
		private int m_nConcurrent;
		private int m_nTotal;

		JobGroup( int id, JobType type, String name )
			{	m_nID = id;
				m_type = type;
				m_sName = name;
			}

		public int getID()
			{	return m_nID;
			}

		public JobType getType()
			{	return m_type;
			}

		public String getName()
			{	return m_sName;
			}

		public String getFromName()
			{	return m_sFromName;	
			}

		void setFromName( String fromName )
			{	m_sFromName = fromName;
			}

		public String getFromEmail()
			{	return m_sFromEmail;	
			}

		void setFromEmail( String fromEmail )
			{	m_sFromEmail = fromEmail;
			}

		public int getConcurrent()
			{	return m_nConcurrent;	
			}

		void setConcurrent( int concurrent )
			{	m_nConcurrent = concurrent;
			}

		public int getTotal()
			{	return m_nTotal;	
			}

		void setTotal( int total )
			{	m_nTotal = total;
			}

		/**
		 * Only a negative total counts as unlimited; a total of zero does not.
		 */
		public boolean isUnlimited()
			{	return ( getTotal() < 0 );
			}

		public NameProxy createNameProxy()
			{	return new NameProxy( this );
			}

		public static class NameProxy
			{	private JobGroup im_group;

				private NameProxy( JobGroup group )
					{	im_group = group;
					}

				public JobGroup getGroup()
					{	return im_group;	
					}

				public String toString()
					{	return im_group.getName();
					}

			}	//End of JobGroup.NameProxy class

	}	//End of JobGroup

//:ts=4:
