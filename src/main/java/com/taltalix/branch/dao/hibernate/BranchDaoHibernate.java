package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location2;
import com.taltalix.branch.dao.BranchChangeDao;
import com.taltalix.branch.dao.BranchDao;
import com.taltalix.branch.dao.BranchImpl;
import com.taltalix.branch.dao.Location2Impl;
import com.taltalix.dataservice.dao.hibernate.OrderedEntityDaoHibernate;

import java.util.Collection;
import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.DistinctRootEntityResultTransformer;

/**
 * Hibernate-specific implementation for branch.
 */
public class BranchDaoHibernate 
extends OrderedEntityDaoHibernate<Branch, Long> 
implements BranchDao {

    /**
     * Dependency injection for our change dao table
     */
    private BranchChangeDao m_branchChangeDao;

    /**
     * Highest code number handed out by this dao, including numbers not yet committed.
     */
    private int m_lastAssignedCodeNum = 0;
    public void setBranchChangeDao(BranchChangeDao branchChangeDao) {
        m_branchChangeDao = branchChangeDao;
    }
	
   /**
    * {@inheritDoc}
    */
   public Class getPersistentClass() {
      return BranchImpl.class;
   }
   
   /**
    * Deprecated, use findByCodeNum(int) instead.
    */
   @Deprecated
   public Branch findById(Long id) {
       // A null id throws a NullPointerException. Ids outside the int range wrap when narrowed by
       // intValue().
       return findByCodeNum(id.intValue()); 
   }

   
   /**
    * Deprecated, use findLastModifiedByCodeNum(int) instead.
    */
   @Deprecated
   public Date findLastModifiedById(Long id) {
       return findLastModifiedByCodeNum(id.intValue());
   }
 
   
   /**
    * Returns the last modification date of the branch, or its creation date
    * if there is no later modification. Uses HQL.
    */
   public Date findLastModifiedByCodeNum(int codeNum) {
       // Builds "select lastModified from <entity class name> where codeNum=N". codeNum is an int,
       // so only digits are appended.
       StringBuffer queryBuf = new StringBuffer();
       queryBuf.append("select ");
       queryBuf.append("lastModified");
       queryBuf.append(" from ");
       queryBuf.append(this.getPersistentClass().getName());
       
       queryBuf.append(" where codeNum=" +codeNum );
       
       // uniqueResult() returns null when no branch has this code number, and throws if more than
       // one does.
       Date lastModified = (Date)getSession().createQuery( queryBuf.toString()).uniqueResult();
       
       
       // Now get the creation date. If it is after the last modification then return it.
       queryBuf = new StringBuffer();
       queryBuf.append("select ");
       queryBuf.append("creationDate");
       queryBuf.append(" from ");
       queryBuf.append(this.getPersistentClass().getName());
       
       queryBuf.append(" where codeNum=" +codeNum );
       
       Date createDate = (Date)getSession().createQuery( queryBuf.toString()).uniqueResult();

       
       // The later date wins, and a tie returns lastModified. Example: created on day 5 and
       // modified on day 1 returns the creation date. A null lastModified returns createDate.
       if ( lastModified == null || ( createDate.compareTo(lastModified) > 0)) {
           return createDate;
       } else {
           return lastModified;
       }
   }
   
   /**
    * Find a unique branch given its code number.
    * @param codeNum
    * @return the branch, or null if none
    */
   public Branch findByCodeNum(int codeNum) {
      
       // uniqueResult() throws if two branches share a code number.
       Criteria crit = getSession().createCriteria(BranchImpl.class)
       .add(Restrictions.eq("codeNum", codeNum));
       
       return (BranchImpl) crit.uniqueResult();
   }
   
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   public Collection<Location2> getLocationsForBranch(int codeNum) {
       Criteria crit = getSession().createCriteria(Location2Impl.class);
       crit.add( Restrictions.eq( "branchCodeNum", codeNum) );
       // Drops duplicate root Location2 entities, which joined associations can repeat in the
       // result.
       crit.setResultTransformer( DistinctRootEntityResultTransformer.INSTANCE );
       
       return (Collection<Location2>) crit.list();
       
   }
   
   /**
    * Persists the branch. A new branch (codeNum 0) is first given the next free code number.
    */
    public void persist(Branch obj) {
       System.out.println("BranchDaoHibernate - persist");
        // A code number of 0 marks a branch that has not been saved yet.
        if(obj.getCodeNum()==0) { // new record, assign it a codeNum
          synchronized (this) {
            StringBuffer queryBuf = new StringBuffer();
            queryBuf.append("select max(codeNum) from ");
            queryBuf.append(this.getPersistentClass().getName());
            
            // max() is taken over all branches. Example: a max of 41 gives the new branch 42, and
            // an empty table gives 1.
            Integer maxCodeNum = (Integer)getSession().createQuery( queryBuf.toString()).uniqueResult();
            
            // max() is null when the table is still empty
            int newCodeNum = Math.max(maxCodeNum == null ? 0 : maxCodeNum, m_lastAssignedCodeNum) +1;
            m_lastAssignedCodeNum = newCodeNum;
            ((BranchImpl)obj).setCodeNum(newCodeNum);
            System.out.println("creating new branch - assigning codeNum to " + newCodeNum );
          }
        }
        // Runs after the code number is set, so the insert carries the assigned number.
        super.persist(obj);
    }
}
