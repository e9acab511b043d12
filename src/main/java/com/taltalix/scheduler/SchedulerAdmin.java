/*
 * Holds one scheduler administrator's database, ID, name and email. Name and email can be changed
 * only from within the package.
 */
package com.taltalix.scheduler;

public class SchedulerAdmin
{
   private SchedulerDatabase m_database;
   private int m_nID;
   private String m_sName;
   private String m_sEmail;

   SchedulerAdmin(SchedulerDatabase database, int id, String name,
      String email)
   {
      m_database = database;
      m_nID = id;
      m_sName = name;
      m_sEmail = email;
   }

   public SchedulerDatabase getDatabase()
   {
      return m_database;
   }

   public int getID()
   {
      return m_nID;
   }

   public String getName()
   {
      return m_sName;
   }

   void setName(String s)
   {
      m_sName = s;
   }

   public String getEmail()
   {
      return m_sEmail;
   }

   void setEmail(String s)
   {
      m_sEmail = s;
   }

   public NameProxy createNameProxy()
   {
      return new NameProxy(this);
   }

   /**
    * Wraps an admin so that toString yields just the admin's current name, while getAdmin still
    * gives access to the full record.
    */
   public static class NameProxy
   {
      private SchedulerAdmin im_admin;

      private NameProxy(SchedulerAdmin admin)
      {
         im_admin = admin;
      }

      public SchedulerAdmin getAdmin()
      {
         return im_admin;
      }

      public String toString()
      {
         return im_admin.getName();
      }
   }
}
