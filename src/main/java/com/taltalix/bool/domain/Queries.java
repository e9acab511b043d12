package com.taltalix.bool.domain;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.bool.Operator;

public class Queries
{
  public static boolean isEnhanced(Query query)
  {
    // A null query becomes a null partial query, which reports false.
    return isEnhanced(asPartial(query));
  }
  
  public static boolean isEnhanced(PartialQuery query)
  {
    // The && ensures a null query is never visited.
    return query != null && new IsEnhancedQuery().visit(query);
  }
  
  public static PartialQuery asPartial(Query query)
  {
    // Flattens the whole query into the token list that PartialQuery wraps.
    return query != null ? new PartialQuery(new QueryTokenizer().visit(query)) : null;
  }
  
  public static PartialQuery readPartialQueryFrom(final Iterable<String> lines)
  {
    return new PartialQueryMultiLineReader().read(lines);
  }

  /**
   * Returns whether or not the given query is an enhanced query.
   */
  private static class IsEnhancedQuery extends PartialQueryVisitor.Adapter<Boolean>
  {
    /* Initial result is normal search, switches to positive on enhanced conditions. */
    private boolean result = false;
    /**
     * Counts the terms seen since the last target start or end. A second term under one target
     * marks the query enhanced.
     */
    private int termCountForTarget = 0;

    private void positive()
    {
      // Once set, the result stays true for the rest of the visit; later callbacks never clear it.
      result = true;
    }
    
    @Override
    protected void reset()
    {
      result = false;
    }

    @Override
    protected Boolean result()
    {
      return result;
    }

    // Determine if query needs enhanced processing or not.

    @Override
    public void targetVisited(
        Optional<RecordSpec> ifRecord,
        Optional<TargetSpec.Type> ifType,
        Optional<Object> ifDiscriminator)
    {
      // orNull makes an absent type compare unequal to LINK.
      if (ifType.orNull() == TargetSpec.Type.LINK)
      {
        positive();
      }
      termCountForTarget = 0;
    }
    
    @Override
    public void targetEnded()
    {
      termCountForTarget = 0;
    }
    
    @Override
    public void termVisited(
        Optional<Operator> ifOperator,
        Optional<Iterable<String>> ifOperands)
    {
      /* More than one term per target, an IN operator, or more than two operands call for enhanced processing. */
      if (++termCountForTarget > 1)
      {
        positive();
      }
      if (ifOperator.orNull() == Operator.IN)
      {
        positive();
      }
      // An absent operand list counts as zero operands. For example, three operands make the query
      // enhanced and two do not.
      if (Iterables.size(ifOperands.or(ImmutableList.<String>of())) > 2)
      {
        positive();
      }
    }
  }
}
