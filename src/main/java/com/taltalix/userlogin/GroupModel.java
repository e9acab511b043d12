/*
 * Models a user group held by the milstdprotocol service. getGroups reads every group record into
 * instances. A default-constructed instance stands for a new group, so commit adds it, while a
 * retrieved instance is edited in place; delete removes a group by name. Static fields shared
 * across all instances cache the totals from the last retrieval and the lock state of "uoptions".
 */
package com.taltalix.userlogin;

import com.taltalix.milstdprotocol;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class GroupModel
{
   private GroupModel(String i_sGroupName, int i_iIndex, int i_iMaxUser,
                      int i_iMinAllowUser, int i_iMaxAllowUser)
   {
      m_sGroupName = i_sGroupName;
      m_iIndex = i_iIndex;
      m_iMaxUser = i_iMaxUser;
      m_iMaxAllowUser = i_iMaxAllowUser;
      m_iMinAllowUser = i_iMinAllowUser;
   }

   /**
    * An index of -1 makes commit add rather than edit. m_iMaxAllowUser copies the static total at
    * construction, so it stays 0 unless getGroups ran first.
    */
   public GroupModel()
   {
      m_iIndex = -1;
      m_iMaxUser = 1;
      m_iMinAllowUser = 1;
      m_iMaxAllowUser = m_iTotalUsers;
   }

   public String delete()
   {
      Map dataMap = milstdprotocol.deleteGroup(m_sGroupName);
      // Returns the service's error message, or null when the map holds none.
      String sMessage = (String)(dataMap.get("errorMessage"));

      return sMessage;
   }

   public String commit()
   {
      Map dataMap;

      // Only instances built by the default constructor keep -1; retrieved ones carry the
      // service's index.
      if (m_iIndex == -1) {
         dataMap = milstdprotocol.addGroup(m_sGroupName, m_iMaxUser);
      }
      else {
         dataMap = milstdprotocol.editGroup(m_sGroupName, m_iIndex, m_iMaxUser);
      }

      // A null message means success, so commit returns null exactly when no error was reported.
      String sMessage = (String)(dataMap.get("errorMessage"));

      if (sMessage != null) {
         return sMessage;
      }
      else {
         return null;
      }
   }

   public void setGroupName(String i_sGroupName)
   {
      m_sGroupName = i_sGroupName;
   }

   public String getGroupName()
   {
      return m_sGroupName;
   }

   public void setMaxUser(int i_iMaxUser)
   {
      m_iMaxUser = i_iMaxUser;
   }

   public int getMaxUser()
   {
      return m_iMaxUser;
   }

   public int getIndex()
   {
      return m_iIndex;
   }

   public int getMaxAllowUser()
   {
      return m_iMaxAllowUser;
   }

   public int getMinAllowUser()
   {
      return m_iMinAllowUser;
   }

   public static ArrayList getAllGroups()
   {
      return getGroups(true);
   }

   public static ArrayList getGroups(boolean i_bIndependent)
   {
      Map dataMap = milstdprotocol.retrieveGroupInfo();
      Vector group = (Vector)(dataMap.get("groups"));
      // Totals are overwritten on every retrieval; a missing or non-numeric value makes parseInt
      // throw.
      m_iTotalUsers = Integer.parseInt((String)(dataMap.get("totalUsers")));
      m_iTotalHardPorts = Integer.parseInt((String)(dataMap.get("totalHardPorts")));
      m_iTotalNetPorts = Integer.parseInt((String)(dataMap.get("totalNetPorts")));

      ArrayList alGroups = new ArrayList();

      // Records lie flat, six fields each; a trailing partial record is skipped, e.g. size 13
      // yields groups at 0 and 6, then 12+5 fails the test.
      for (int i=0; i+5<group.size(); i=i+6) {
         String sName = (String)(group.elementAt(i));
         int iIndex = Integer.parseInt((String)(group.elementAt(i+1)));
         int iMaxUser = Integer.parseInt((String)(group.elementAt(i+2)));
         int iMinAllowUser = Integer.parseInt((String)(group.elementAt(i+3)));
         int iMaxAllowUser = Integer.parseInt((String)(group.elementAt(i+4)));
         int iIndep = Integer.parseInt((String)(group.elementAt(i+5)));

         // With i_bIndependent false, only records whose flag is 0 are kept; getAllGroups passes
         // true to keep all.
         if (iIndep == 0 || i_bIndependent)
            alGroups.add(new GroupModel(sName, iIndex, iMaxUser,
                                        iMinAllowUser, iMaxAllowUser));
      }

      return alGroups;
   }

   public static int getTotalUsers()
   {
      return m_iTotalUsers;
   }

   public static int getTotalHardPorts()
   {
      return m_iTotalHardPorts;
   }

   public static int getTotalNetPorts()
   {
      return m_iTotalNetPorts;
   }

   public static String getLockMessage()
   {
      return m_sLockMessage;
   }

   public static boolean isLocked()
   {
      return m_bLocked;
   }

   public static boolean lock()
   {
      // An existing lock returns true without a service call, leaving the stored message as it
      // was.
      if (m_bLocked) return true;

      StringBuffer sbMessage = new StringBuffer();
      // The message is stored whether or not locking succeeds.
      m_bLocked = milstdprotocol.lockFile("uoptions", sbMessage);
      m_sLockMessage = sbMessage.toString();

      return m_bLocked;
   }

   public static boolean unlock()
   {
      if (!m_bLocked) return true;

      boolean bUnlockSuccess = milstdprotocol.unlockFile("uoptions");

      // On failure the state stays locked and the message is kept, so a later unlock retries.
      if (bUnlockSuccess) {
         m_bLocked = false;
         m_sLockMessage = null;
      }

      return bUnlockSuccess;
   }

   private String m_sGroupName;
   private int m_iMaxUser;
   private int m_iIndex;
   private int m_iMaxAllowUser;
   private int m_iMinAllowUser;
   private static int m_iTotalUsers;
   private static int m_iTotalHardPorts;
   private static int m_iTotalNetPorts;
   private static boolean m_bLocked;
   private static String m_sLockMessage;
}
