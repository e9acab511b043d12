/*
 * Coded property that adds four boolean settings: tagging, force-right-result-exact, comment
 * auto-approval and review auto-approval.
 */
package com.taltalix.recordproperty;

public interface PtypeProperty
    extends CodedProperty
{
    boolean isTaggingAllowed();
    boolean isForceRightResultExactAllowed();
    boolean isCommentAutoApproved();
    boolean isReviewAutoApproved();
}
