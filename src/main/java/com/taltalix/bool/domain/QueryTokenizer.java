/*
 * Flattens a query, full or partial, into an immutable list where QueryToken markers are
 * interleaved with their payloads: TARGET_START then record, type and discriminator, and each term
 * as TERM_START, operator, operands, TERM_END. Both visitor interfaces share one builder field.
 * Each visit replaces the builder, lets the visitable drive the callbacks, then builds the list.
 * So callbacks only work once a visit has begun, and one instance should not run two visits at
 * once.
 */
package com.taltalix.bool.domain;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.Operator;

public class QueryTokenizer implements QueryVisitor<Iterable<Object>>, PartialQueryVisitor<Iterable<Object>>
{
  /**
   * Null until the first visit, so a callback made before any visit fails on it.
   */
  private ImmutableList.Builder<Object> tokensBuilder;
  
  private void reset()
  {
    tokensBuilder = ImmutableList.builder();
  }
  
  private Iterable<Object> result()
  {
    return tokensBuilder.build();
  }

  // Implement QueryVisitor
  
  @Override
  public Iterable<Object> visit(QueryVisitable visitable)
  {
    reset();
    visitable.accept(this);
    return result();
  }
  
  @Override
  public void targetVisited(TargetSpec target)
  {
    tokensBuilder.add(QueryToken.TARGET_START);
    // All three parts are added here, while the partial path adds only the present ones;
    // ImmutableList.Builder rejects null elements, so each of these getters must return a non-null
    // value.
    tokensBuilder.add(target.record());
    tokensBuilder.add(target.type());
    tokensBuilder.add(target.discriminatorAs(Object.class));
  }

  // Implement PartialQueryVisitor
  
  @Override
  public Iterable<Object> visit(PartialQueryVisitable visitable)
  {
    reset();
    visitable.accept(this);
    return result();
  }
  
  @Override
  public void targetVisited(
      Optional<RecordSpec> ifRecord,
      Optional<TargetSpec.Type> ifType,
      Optional<Object> ifDiscriminator)
  {
    tokensBuilder.add(QueryToken.TARGET_START);
    if (ifRecord.isPresent()) { tokensBuilder.add(ifRecord.get()); }
    if (ifType.isPresent()) { tokensBuilder.add(ifType.get()); }
    if (ifDiscriminator.isPresent()) { tokensBuilder.add(ifDiscriminator.get()); }
  }
  
  //
  // Implement common visitor API
  //
  
  @Override
  public void targetEnded()
  {
    tokensBuilder.add(QueryToken.TARGET_END);
  }

  @Override
  public void termVisited(Term term)
  {
    tokensBuilder.add(QueryToken.TERM_START);
    tokensBuilder.add(term.operator());
    // The operands go in as one element, not spread out, so a consumer finds a single Iterable
    // between the operator and TERM_END.
    tokensBuilder.add(term.operands());
    tokensBuilder.add(QueryToken.TERM_END);
  }
  
  @Override
  public void termVisited(
      Optional<Operator> ifOperator,
      Optional<Iterable<String>> ifOperands)
  {
    tokensBuilder.add(QueryToken.TERM_START);
    if (ifOperator.isPresent()) { tokensBuilder.add(ifOperator.get()); }
    if (ifOperands.isPresent()) { tokensBuilder.add(ifOperands.get()); }
    tokensBuilder.add(QueryToken.TERM_END);
  }
  
  @Override
  public void andVisited()
  {
    tokensBuilder.add(QueryToken.AND);
  }
  
  @Override
  public void orVisited()
  {
    tokensBuilder.add(QueryToken.OR);
  }

  @Override
  public void groupStarted()
  {
    tokensBuilder.add(QueryToken.GROUP_START);
  }

  @Override
  public void groupEnded()
  {
    tokensBuilder.add(QueryToken.GROUP_END);
  }
}
