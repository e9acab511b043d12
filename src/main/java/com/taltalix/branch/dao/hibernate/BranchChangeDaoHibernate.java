/*
 * Keeps a branch's audit trail as BranchChangeImpl rows and reads it back. Each row pairs a text
 * description with the branch code number. logEntryChange compares an old and a new Branch. It
 * persists a single creation row, or one row per differing name, then address, email source and
 * email reply-to. logEntryDeletion persists one deletion row. The two-argument overloads pass an
 * empty user name, and both finders page through one code number's rows, newest changeTime first.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.Branch;
import com.taltalix.branch.BranchChange;
import com.taltalix.branch.dao.BranchChangeDao;
import com.taltalix.branch.dao.BranchChangeImpl;
import com.taltalix.dataservice.dao.hibernate.TableChangeDaoHibernate;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate-specific implementation for branch changes.
 */
public class BranchChangeDaoHibernate 
extends TableChangeDaoHibernate<BranchChange, Branch, Long> 
implements BranchChangeDao
{
   /**
    * Description prefixes. Those ending in ": " are followed by a quoted value, and CHANGED joins
    * a quoted old value to a quoted new one.
    */
   private static final String BRANCH_CREATED = "Branch created"; 
   private static final String BRANCH_UPDATED = "Branch updated "; 
   private static final String BRANCH_DELETED = "Branch deleted ";
   private static final String BRANCH_NAME_ADDED = "Branch name added: "; 
   private static final String BRANCH_NAME_UPDATED = "Branch name updated: "; 
   private static final String BRANCH_NAME_DELETED = "Branch name deleted: ";
   private static final String ADDRESS_ADDED = "Address added: "; 
   private static final String ADDRESS_UPDATED = "Address updated: "; 
   private static final String ADDRESS_DELETED = "Address deleted: ";
   private static final String EMAILSOURCE_ADDED = "Email source added: "; 
   private static final String EMAILSOURCE_UPDATED = "Email source updated: "; 
   private static final String EMAILSOURCE_DELETED = "Email source deleted: "; 
   private static final String EMAILREPLYTO_ADDED = "Email reply-to added: "; 
   private static final String EMAILREPLYTO_UPDATED = "Email reply-to updated: "; 
   private static final String EMAILREPLYTO_DELETED = "Email reply-to deleted: "; 
   private static final String CHANGED = " changed to ";
   
   /**
    * {@inheritDoc}
    */
   public Class getPersistentClass() 
   {
      return BranchChangeImpl.class;
   }
   
   /**
    * With the empty user name, every description ends in " by " with nothing after it.
    */
   public void logEntryChange( Branch oldBranch, Branch newBranch) {
       logEntryChange(oldBranch, newBranch, ""); 
   }

   /*
    *   Logs one change row per difference, in the order: names, address, email source, email reply-to.
    */
   public void logEntryChange( Branch oldBranch, Branch newBranch, String userName) {
       // A null new branch logs nothing, even when an old branch was given.
       if (newBranch == null) {
           return;
       }
       
       String changeDescription = null;
       // Normalising null here keeps the literal text "null" out of the descriptions built below.
       if (userName == null) {
           userName = "";
       }
       
       // A brand-new branch gets only the creation row. Its names, address and emails are not
       // logged field by field.
       if ( oldBranch == null && newBranch != null) {
           // add a record, no check necessary
           changeDescription = BRANCH_CREATED + " by " + userName;
           BranchChangeImpl branchChange = new BranchChangeImpl(changeDescription, newBranch.getCodeNum());
           super.persist(branchChange);
       
       /*
        * Branch names:
        *     If there is a name in the new but not old, then the name is added.
        *     If the name is in the old but not the new then the name is deleted.
        *     If the names are in both and differ, then the name has been changed.
        */
       } else if ( oldBranch != null && newBranch != null) {
           Map<String, String> oldNames = oldBranch.getNames();
           Map<String, String> newNames = newBranch.getNames();

           // Equal maps skip the name comparison entirely. Both getNames results must be non-null,
           // or equals and keySet throw.
           if ( ! newNames.equals(oldNames) ) {
               for (String langName : newNames.keySet() ) {
                   String branchName = newNames.get(langName);
                   // Removing each matched language leaves oldNames holding only languages missing
                   // from the new branch. This mutates whatever map getNames returned. Example:
                   // old {en:"Main", fr:"Centrale"}, new {en:"Main St"}. That logs "Branch name
                   // updated: en / "Main" changed to "Main St" by bob", and fr is left over for
                   // the deletion loop.
                   String oldBranchName = oldNames.remove(langName);
                   if ( oldBranchName == null ) {
                       changeDescription = BRANCH_NAME_ADDED + langName + " / \"" + branchName + "\"" + " by " + userName; 
                       if (changeDescription != null) { 
                           BranchChangeImpl branchChange = new BranchChangeImpl(changeDescription, newBranch.getCodeNum());
                           super.persist(branchChange);
                       }
                   } else if ( ! branchName.equals(oldBranchName) ) {
                       changeDescription = BRANCH_NAME_UPDATED + langName + " / \"" + oldBranchName + "\"" + CHANGED + "\"" + branchName + "\"" + " by " + userName; 
                       if (changeDescription != null) { 
                           BranchChangeImpl branchChange = new BranchChangeImpl(changeDescription, newBranch.getCodeNum());
                           super.persist(branchChange);
                       }
                   }
               }
               // Runs after the loop over new names, so deletions are logged after additions and
               // updates.
               if ( ! oldNames.isEmpty() ) {       // Any left over names have been deleted
                   for (String langName : oldNames.keySet() ) {
                       String oldBranchName = oldNames.get(langName);

                       changeDescription = BRANCH_NAME_DELETED + langName + " / \"" + oldBranchName + "\"" + " by " + userName; 
                       BranchChangeImpl branchChange = new BranchChangeImpl(changeDescription, newBranch.getCodeNum());
                       super.persist(branchChange);
                   }
               }
           }

           // Each field is compared null-aware. Null to value logs an addition, value to null logs
           // a deletion, and two different values log an update. Equal values, or both null, log
           // nothing.
           String oldAddress = oldBranch.getAddress();
           String newAddress = newBranch.getAddress();
           BranchChangeImpl branchChange = null;
           
           if ( oldAddress == null && newAddress != null) {
               // add a record, no check necessary
               branchChange = new BranchChangeImpl( ADDRESS_ADDED + "\"" + newAddress + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldAddress != null && newAddress == null) {
               // delete a record, no check necessary
               branchChange = new BranchChangeImpl( ADDRESS_DELETED + "\"" + oldAddress + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldAddress != null && newAddress != null && ! newAddress.equals(oldAddress)) {
               // both exist and diff
               branchChange = new BranchChangeImpl( ADDRESS_UPDATED  + "\"" + oldAddress + "\"" + CHANGED + "\"" + newAddress + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           }
           
           // Same three-way rule as the address. Old "a@x" and new null gives "Email source
           // deleted: "a@x" by bob".
           String oldEmailSource = oldBranch.getEmailSource();
           String newEmailSource = newBranch.getEmailSource();
           if ( oldEmailSource == null && newEmailSource != null) {       // add a record, no check necessary
               branchChange = new BranchChangeImpl( EMAILSOURCE_ADDED + "\"" + newEmailSource + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldEmailSource != null && newEmailSource == null) { 
               branchChange = new BranchChangeImpl( EMAILSOURCE_DELETED + "\"" + oldEmailSource + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldEmailSource != null && newEmailSource != null && ! newEmailSource.equals(oldEmailSource)) { 
               branchChange = new BranchChangeImpl( EMAILSOURCE_UPDATED + "\"" + oldEmailSource + "\"" + CHANGED + "\"" + newEmailSource + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           }
           
           // Same three-way rule again, checked last, so reply-to rows follow the email source
           // rows.
           String oldEmailReplyTo = oldBranch.getEmailReplyTo(); 
           String newEmailReplyTo = newBranch.getEmailReplyTo();
           if ( oldEmailReplyTo == null && newEmailReplyTo != null) {       // add a record, no check necessary
               branchChange = new BranchChangeImpl( EMAILREPLYTO_ADDED + "\"" + newEmailReplyTo + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldEmailReplyTo != null && newEmailReplyTo == null) { 
               branchChange = new BranchChangeImpl( EMAILREPLYTO_DELETED + "\"" + oldEmailReplyTo + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           } else if ( oldEmailReplyTo != null && newEmailReplyTo != null && ! newEmailReplyTo.equals(oldEmailReplyTo)) { 
               branchChange = new BranchChangeImpl( EMAILREPLYTO_UPDATED + "\"" + oldEmailReplyTo + "\"" + CHANGED + "\"" + newEmailReplyTo + "\"" + " by " + userName, newBranch.getCodeNum());
               super.persist(branchChange);
           }
           
       }
   }
   
   /**
    * Delegates with an empty user name, giving a description ending in " by ".
    */
   public void logEntryDeletion(Branch branch) {
       logEntryDeletion(branch, "");
       
   }
   
   /**
    * A null branch logs nothing. userName is not normalised here, so a null one is appended as the
    * text "null".
    */
   public void logEntryDeletion(Branch branch, String userName) {
       if (branch == null) {
           return;
       }
       // BRANCH_DELETED already ends in a space, so the text reads "Branch deleted  by alice" with
       // two spaces.
       BranchChangeImpl branchChange = new BranchChangeImpl( BRANCH_DELETED + " by " + userName, branch.getCodeNum());
       super.persist(branchChange);
   }
   
   /**
    * Ignores both arguments and persists no row.
    */
   public void logEntryChange(String branchCodeNum, String changeDescription) {
   // Do nothing
   }
 
   /**
    * Returns null, not an empty list, for a null branch.
    */
   public List<BranchChange> findChangesOnEntry( Branch branch, int limit, int offset) {
       if (branch == null) {
           return null;
       }
       int codeNum = branch.getCodeNum();
       // getPersistentClass makes this query BranchChangeImpl rows.
       Criteria crit = getSession().createCriteria( getPersistentClass() );
       
       crit.add( Restrictions.eq("branchCodeNum", codeNum) );
       // The ordering is set before paging, so pages are cut from the newest-first sequence.
       crit.addOrder( Order.desc("changeTime") );   // most recent changes first
       // A limit or offset of zero or less leaves that bound unset. Example: limit 20 and offset
       // 40 return the 41st to 60th most recent changes.
       if ( limit>0 ) crit.setMaxResults(limit);
       if ( offset>0 ) crit.setFirstResult(offset);
       
       return crit.list();
   }
 
   /**
    * Same query keyed directly by code number, with no null case. With no matching rows it returns
    * whatever list Criteria yields.
    */
   public List<BranchChange> findChangesOnEntryGivenCodeNum(int codeNum, int limit, int offset) {
       List<BranchChange> result = null;
       Criteria crit = getSession().createCriteria( getPersistentClass() );
       
       crit.add( Restrictions.eq("branchCodeNum", codeNum) );
       crit.addOrder( Order.desc("changeTime") );   // most recent changes first
       if ( limit>0 ) crit.setMaxResults(limit);
       if ( offset>0 ) crit.setFirstResult(offset);
       
       result = crit.list();
       
       return result;
   }
}
