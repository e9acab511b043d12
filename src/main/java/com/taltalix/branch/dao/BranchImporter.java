/*
 * Adapts a BranchDao to the EntityImporter interface. Each import source goes straight to the
 * DAO's importEntities, which returns its result and passes on any ParseException.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Branch;
import com.taltalix.dataservice.dao.EntityImporter;
import com.taltalix.dataservice.dao.ImportSource;

import java.text.ParseException;

public class BranchImporter implements EntityImporter<Branch> {

  private BranchDao m_dao;

  public BranchImporter(BranchDao dao) {
    m_dao = dao;
  }

  public int importEntities(ImportSource<Branch> source) throws ParseException {
    return m_dao.importEntities(source);
  }

}
