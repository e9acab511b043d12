/*
 * Wraps another BranchDao, remembers the results of code-number lookups, and forwards every other
 * call unchanged. Branches that are found go into a map, and code numbers that find nothing go
 * into a set, so repeated misses also skip the delegate. Nothing here evicts or refreshes either
 * cache. Persist, delete, clear and importEntities pass through without touching them, so
 * findByCodeNum keeps answering with whatever it first saw for a code number.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.branch.Location2;
import com.taltalix.dataservice.dao.ImportSource;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachingBranchDao implements BranchDao {

  /**
   * Lookup hits, keyed by code number.
   */
  private Map<Integer, Branch> cache = new HashMap<Integer, Branch>();
  /**
   * Code numbers for which the delegate returned null; a separate set is needed because a null map
   * value would look the same as a missing key.
   */
  private Set<Integer> nullCache = new HashSet<Integer>();
  private BranchDao m_branchDao;

  public CachingBranchDao(BranchDao branchDao) {
    m_branchDao = branchDao;
  }

  /**
   * Not cached: every call reaches the delegate.
   */
  public Branch findById(Long id, boolean lockForWrite) {
    return m_branchDao.findById(id,lockForWrite);
  }

  public Branch findByCodeNum(int codeNum) {
    // Example: the first call for 7 misses both caches, asks the delegate once and records the
    // outcome; every later call for 7 is answered from the map or the set.
    Branch branch = cache.get(codeNum);
    if (branch == null) {
      if (nullCache.contains(codeNum))
        return null;
      branch = m_branchDao.findByCodeNum(codeNum);
      if (branch != null)
        cache.put(codeNum, branch);
      else
        nullCache.add(codeNum);
    }
    return branch;
  }

  public List<Branch> findAll() {
    return m_branchDao.findAll();
  }

  public List<Branch> findByExample(Branch searchBranch, String... excludeProperty) {
    return m_branchDao.findByExample(searchBranch, excludeProperty);
  }

  public void persist(Branch entity) {
    m_branchDao.persist(entity);
  }

  public void delete(Branch entity) {
    m_branchDao.delete(entity);    
  }

  public void flush() {
    m_branchDao.flush();    
  }

  public void clear() {
    m_branchDao.clear();
  }

  public int findCount() {
    return m_branchDao.findCount();
  }

  public Date findLastModified() {
    return m_branchDao.findLastModified();
  }

  public int importEntities(ImportSource<Branch> source) throws ParseException {
    return m_branchDao.importEntities(source);
  }

  public Date findLastModifiedById(Long id) {
    return m_branchDao.findLastModifiedById(id);
  }

  public Date findLastModifiedByCodeNum(int codeNum) {
    return m_branchDao.findLastModifiedByCodeNum(codeNum);
  }

  public Collection<Location2> getLocationsForBranch(int branchCodeNum) {
    return m_branchDao.getLocationsForBranch(branchCodeNum);
  }

}
