/*
 * Holds a job type's numeric ID and name, plus a command-editor string set after construction.
 * SYSTEM and TASK are ID values.
 */
package com.taltalix.scheduler;

class JobType
{
   static final int SYSTEM = 1;
   static final int TASK = 2;

   private int m_nID;
   private String m_sName;
   private String m_sCommandEditor;

   JobType(int id, String name)
   {
      m_nID = id;
      m_sName = name;
   }

   public int getID()
   {
      return m_nID;
   }

   public String getName()
   {
      return m_sName;
   }

   public String getCommandEditor()
   {
      return m_sCommandEditor;
   }

   void setCommandEditor(String s)
   {
      m_sCommandEditor = s;
   }
}
