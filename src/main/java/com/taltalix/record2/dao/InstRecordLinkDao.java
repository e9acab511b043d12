/*
 * Data access contract for key-based links around inst records: bulk lookup of links for a set of
 * keys, lookup of inst-to-local-bib key links by inst token (all of them or one pair), and a
 * checker for token existence.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.dao.link.InstLocalBibKeyLink;

import java.util.Collection;
import java.util.List;

public interface InstRecordLinkDao {

  List<RecordKeyLink> findAllLinksForKeys(Collection<RecordKey> keys);

  List<InstLocalBibKeyLink> findInstLocalBibKeyLinks(RecordToken instToken);

  InstLocalBibKeyLink findInstLocalBibKeyLink(RecordToken instToken,
                                              RecordToken localBibToken);

  /**
   * The checker is built for a fixed collection of tokens, and exists is then asked about one
   * token at a time.
   */
  RecordExistsChecker newRecordExistsCheckerFor(Collection<RecordToken> tokens);

  public interface RecordExistsChecker {

    public boolean exists(RecordToken token);

  }

}
