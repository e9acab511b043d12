/*
 * Keeps a Boolean search as a tree whose leaves hold boolterm values and whose inner parentnodes
 * stand for bracketed groups, while callers address terms by a flat leaf index. Bracket strings
 * are derived from where a leaf sits in the tree. addBracket and removeBracket regroup or ungroup
 * the children of a shared parent after a walk that canAddBracket and canRemoveBracket repeat
 * without a command. asQuery turns the tree into a domain Query. buildQuery and
 * convertBoolTermToServer read and write a line format in which each line holds an operator
 * character, optional brackets and term fields separated by DELIMITER.
 */
package com.taltalix.bool;

import com.taltalix.bool.domain.BooleanClause;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.ReviewFileDefinitionWriter;
import com.taltalix.leafnode;
import com.taltalix.parentnode;
import com.taltalix.treenode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class boolquery
{
    /**
     * Field separator of the line format, the 0x02 character; buildQuery(Query) puts it in place
     * of each unescaped ':'.
     */
    private static final char DELIMITER = 0x02;
    /**
     * Every line is split into exactly this many fields: operator-and-brackets first, then the six
     * values passed to boolterm.createTerm.
     */
    private static final int ELEMENTS_PER_LINE = 7;
    /**
     * Operator characters at the start of a line; the one on a line is the operator of the
     * following term, and LAST_TERM marks the final line, which has no follower.
     */
    private static final char OR_OPERATOR = 'v';
    private static final char AND_OPERATOR = '^';
    private static final char LAST_TERM = 'q';
    private static final char LEFTBRACKET = '(';
    private static final char RIGHTBRACKET = ')';

    
    /**
     * Root of the term tree; it is never bracketed itself, so the bracket walks stop below it and
     * only its descendants produce '(' or ')'.
     */
    private parentnode m_QueryRoot = new parentnode();

    public boolquery() {
    }
    

    // Removes the boolterm at the specified index.
    public boolean deleteBoolTermAt(int index)
    {
        return m_QueryRoot.removeLeafAt(index);
    }
    
    public void addBoolTerm(boolterm term)
    {
        m_QueryRoot.addLeafNode(new leafnode(term));    
    }
    
    public void addBoolTermAt(int index, boolterm term)
    {
        m_QueryRoot.addLeafNodeAt(index, new leafnode(term));    
    }
    
    public boolterm getBoolTermAt(int index)
    {
        // The index counts leaves across the whole tree in order, however deeply they are nested.
        return (boolterm)(m_QueryRoot.getLeafNodeAt(index).getValue()); 
    }

    public String getBooleanOperatorAt(int index)
    {
        leafnode leaf = m_QueryRoot.getLeafNodeAt(index);
        // The leaf's operator joins this term to the one before it; buildQuery(List) gives the
        // first leaf "O".
        return leaf.getBooleanOperator(); 
    }

    public void setBooleanOperatorAt(int index, String op)
    {
        leafnode leaf = m_QueryRoot.getLeafNodeAt(index);
        leaf.setBooleanOperator(op);
    }
    
    public int size()
    {
        return m_QueryRoot.getLeafCount();
    }

    public Object clone()
    {
        boolquery clonequery = new boolquery();
        clonequery.m_QueryRoot = (parentnode)m_QueryRoot.clone();       
        return clonequery; 
    }
    
    public boolean isEmpty()
    {
        return m_QueryRoot.hasNoLeafs();
    }
    /**
     * Unlike isEmpty, which only checks for leaves, this is true when leaves exist but every term
     * is null or empty, as after buildQuery(Query) adds its placeholder term.
     */
    public boolean queryIsEmpty()
    {
        int cnt = size();
        for (int i = 0; i < cnt; i++)
        {
            boolterm term = getBoolTermAt(i);
            if (term != null && !term.isEmpty() )    // term is not empty? then
            {                                       // query is then not empty
                return false;
            }
        }
        return true;
    }

    
    public String toString()
    {
        return m_QueryRoot.toString();
    }
    
    public int indexOfLeafNode(leafnode n)
    {
        return m_QueryRoot.indexOfLeafNode(n);
    }
    
    /**
     * Returns one '(' per group level that this leaf opens: the walk climbs while the current node
     * is its parent's leftmost child and that parent is not the root. For root[((a b) c) d], leaf
     * a yields "((" and leaf b yields "".
     */
    public String getLeftBrackets(int index)
    {
        com.taltalix.leafnode node = m_QueryRoot.getLeafNodeAt(index);
        StringBuffer buf = new StringBuffer();
        if (node.isLeftMostChild())
        {
            // walk up while the node opens its parent, stopping below the root
            for (treenode curnode = node; curnode.isLeftMostChild()
            						      && (!curnode.getParentNode().isRoot()) ; 
            				  curnode = curnode.getParentNode())
            {
               buf.append(LEFTBRACKET);
            }            
        }
        return buf.toString();
    }

    /**
     * Mirror of getLeftBrackets for closing groups; in root[((a b) c) d], leaf b gives ")" and so
     * does leaf c, while d gives "" because the root is never closed.
     */
    public String getRightBrackets(int index)
    {
        com.taltalix.leafnode node = m_QueryRoot.getLeafNodeAt(index);
        StringBuffer buf = new StringBuffer();
        if (node.isRightMostChild())
        {
            // walk up while the node closes its parent, stopping below the root
            for (treenode curnode = node; curnode.isRightMostChild()
							              && (!curnode.getParentNode().isRoot()) ; 
					      curnode = curnode.getParentNode())
            {
               buf.append(RIGHTBRACKET);
            }            
        }
        return buf.toString();
    }
    
    /**
     * Add brackets around the terms from the start to the end term.  This action can be separated into two steps.
     * step 1, find the lowest subtrees containing the start and the end terms that share
     *         the same parentnode
     * 
     * step 2, add brackets by grouping those children of the parentnode under a new parentnode
     */
    public boolean addBracket(int sti, int eni)
    {      
        // Returns true only when the grouping was applied; on false the tree is left as it was.
        return addBracketTemplate(sti, eni, new AddBracketCommand());
    }

    public boolean removeBracket(int sti, int eni)
    {      
        return removeBracketTemplate(sti, eni, new RemoveBracketCommand());
    }
    
    /**
     * Runs the same walk as addBracket with no command, so it answers whether grouping is possible
     * without touching the tree.
     */
    public boolean canAddBracket(int sti, int eni)
    {      
        return addBracketTemplate(sti, eni, null);
    }
    
    public boolean canRemoveBracket(int sti, int eni)
    {
        return removeBracketTemplate(sti, eni, null);
    }
    
    /**
     * Climbs from both leaves toward a shared parent: the end side rises while it is the rightmost
     * child, and when it cannot, the start side rises one level (only if leftmost) and the end
     * side restarts from its leaf. For root[(a b) c d] and 0..2, a rises to (a b), then children
     * 0..1 of the root are grouped into root[((a b) c) d]; 1..2 fails because b is not leftmost.
     */
    private boolean addBracketTemplate(int sti, int eni, AddBracketCommand cmd)
    {
        if ((m_QueryRoot == null) || (this.isEmpty()))
        {
            return false;
        }
        leafnode n1 = m_QueryRoot.getLeafNodeAt(sti);
        leafnode n2 = m_QueryRoot.getLeafNodeAt(eni);
        treenode n11 = n1; 
        treenode n22 = n2;
        
        // Both climbers reaching the same node, as when sti equals eni, ends with false: a single
        // node gets no new bracket.
        while (n11 != n22)
        {
            com.taltalix.parentnode p1 = n11.getParentNode();
            com.taltalix.parentnode p2 = n22.getParentNode();
            
            if (n11.isLeftMostChild() && n22.isRightMostChild() && (p1 == p2))
            {
                // the range already spans the whole parent group
                return false;
            }

            // Children from n11 through n22 of the shared parent go under a new group; for root[a
            // b c] and 0..1 that gives root[(a b) c], while 0..2 was rejected just above as
            // already whole.
            if (p1 == p2)
            {
                if (cmd != null)
                {
                    cmd.addBracket(p1, p1.indexOfChild(n11), p1.indexOfChild(n22));
                }
                return true;
            }
                        
            // The end side can only rise when it closes its parent; otherwise the range must widen
            // on the start side, which works only if the start node opens its parent, or the new
            // bracket would cut through a group.
            if (!n22.isRightMostChild())
            {
                if (n11.isLeftMostChild())
                {
                    n11 = n11.getParentNode();
                    n22 = n2;
                    continue;
                }
                else
                {
                    return false;
                }
            }
            
            n22 = n22.getParentNode();
        }
        return false;
    }
    
    /**
     * Looks for a group whose first and last leaves are exactly the start and end leaves, climbing
     * as addBracketTemplate does, and dissolves that group into its parent. For root[(a b) c],
     * range 0..1 ungroups to root[a b c], while 0..0 fails because climbing from a would need to
     * lift (a b) to the root.
     */
    private boolean removeBracketTemplate(int sti, int eni, RemoveBracketCommand cmd)
    {
        if ((m_QueryRoot == null) || (this.isEmpty()))
        {
            return false;
        }
        leafnode n1 = m_QueryRoot.getLeafNodeAt(sti);
        leafnode n2 = m_QueryRoot.getLeafNodeAt(eni);
        com.taltalix.treenode n11 = n1; 
        com.taltalix.treenode n22 = n2;
        
        while (true)
        {
            com.taltalix.parentnode p1 = n11.getParentNode();
            com.taltalix.parentnode p2 = n22.getParentNode();

            // Both ends sit directly under the root, so no bracket surrounds them; root[a b c]
            // stops here for any range.
            if (p1.isRoot() && p2.isRoot())
            {
                return false;
            }
            
            if (n11.isLeftMostChild() && n22.isRightMostChild() && (p1 == p2))
            {
                if (cmd != null)
                {
                    cmd.removeBracket(p1);
                }
                return true;
            }
                        
            if (n22.isRightMostChild() == false)
            {
                // The start side may not climb into the root, since the root is not a removable
                // group.
                if (n11.isLeftMostChild() && (!n11.getParentNode().isRoot()) )
                {
                    n11 = n11.getParentNode();
                    n22 = n2;
                    continue;
                }
                else
                {
                    return false;
                }
            }
            n22 = n22.getParentNode();
        }
    }
    
    /**
     * Applies the grouping the walk found; passing null in its place makes addBracketTemplate a
     * dry run.
     */
    private static class AddBracketCommand {
        public void addBracket(parentnode node, int i, int k) {
            node.groupChildren(i, k);
        }
    }
    
    private static class RemoveBracketCommand {
        public void removeBracket(parentnode node) {
            // The group here is never the root, because a range whose ends both lie directly under
            // the root is rejected before the command runs.
            node.getParentNode().unGroupChildren(node);
        }
    }

    
    public Query asQuery()
    {
        return asQuery(m_QueryRoot);
    }
    
    /**
     * Builds one BooleanQuery per tree level: each child becomes a clause, nested groups recurse,
     * and leaves delegate to their boolterm. A child whose own operator is "O" becomes SHOULD, and
     * any other operator, including "A" or null, becomes MUST.
     */
    private static Query asQuery(final parentnode parent)
    {
        BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
        for(int i =0 ; i < parent.numberOfChild(); i++) {
            treenode child = parent.getChildAt(i);
            BooleanClause.Occur occur = "O".equals(child.getBooleanOperator()) ? BooleanClause.Occur.SHOULD : BooleanClause.Occur.MUST;
            Query query = null;
            if(child instanceof parentnode) {
                query = asQuery((parentnode)child);
            } else if(child instanceof leafnode) {
                leafnode leaf = (leafnode) child;
                query= ((boolterm)leaf.getValue()).asQuery();
            }
            // A child that yields no query adds no clause.
            if(query != null) {
                switch (occur) {
                    case MUST:
                        queryBuilder.mustInclude(query);
                        break;
                    case SHOULD:
                        queryBuilder.shouldInclude(query);
                        break;
                    default:
                        break;
                }
            }
        }
        
        return queryBuilder.build();
    }
    
    /**
     * Returns the index of the first null or invalid term, or -1 when all are valid; a null query
     * returns 0, the same value as an invalid first term.
     */
    public static int validateQuery(final boolquery query)
    {
        if ( query == null ) {
            return 0;
        }
        int size = query.size();
        for (int i = 0; i < size; i++)
        {
            boolterm term = query.getBoolTermAt(i);
            if ((term == null) || (term.isValid() == false) )
            {
                return i;
            }
        }
        return -1;
    }

   public static boolquery buildQuery(Query query) {

        if (query == null) return null;

        // The domain query is written as multi-line text and parsed back with buildQuery(List), so
        // both directions share one line format.
        String queryAsString = ReviewFileDefinitionWriter.Producing
               .multipleLines()
               .write(ReviewFileDefinition.builder().matching(query).build());

        System.out.println("sQuery = " + queryAsString);
        if (queryAsString == null) return null;
        
        // A ':' not preceded by a backslash becomes DELIMITER, and only afterwards is each "\:"
        // turned into ':'; in the reverse order the unescaped colons would also be split as
        // fields.
        queryAsString = queryAsString.replaceAll("(?<!\\\\):", new Character(
                DELIMITER).toString());
        queryAsString = queryAsString.replaceAll("\\\\:", ":");
        // now every unescaped ':' is replaced by DELIMITER and escaped ones are unescaped
        
        List<String> lQuery = Arrays.asList(queryAsString.split("\n"));
        
        boolquery boolQuery = buildQuery(lQuery);
        
        // always keep at least one (empty) term
        if(boolQuery.size() == 0) {
            boolQuery.addBoolTerm(new boolterm());
        }
        
        return boolQuery;
    }
    
    /**
     * Each line's first field is an operator character followed by repeated '(' or ')'. Because
     * the operator on a line belongs to the next term, each leaf receives preOperator, which
     * starts as "O". Example: "^(" a, "v)" b, "q" c builds root[(a b) c], with the group and a
     * tagged "O", b tagged "A" and c tagged "O", that is (a AND b) OR c.
     */
    public static boolquery buildQuery(List lines)
    {
        boolquery query = new boolquery();
        // create a root node
        query.m_QueryRoot = new parentnode();
        parentnode curNode = query.m_QueryRoot;
        String preOperator = "O";
        for ( Iterator i = lines.iterator(); i.hasNext(); ) 
        {
            String sNext = (String)i.next();
            System.out.println("line = " + sNext);
            // Lines starting with '@' carry no term and are skipped.
            if (sNext.startsWith("@"))
            {
                continue;
            }
            String[] elements = split(sNext, DELIMITER, ELEMENTS_PER_LINE);
            String opParens = elements[0];
            if (opParens.length() == 0)
            {
                continue;
            }
            // Throws for any first character other than 'v', '^' or 'q'; 'q' yields null, which
            // becomes the next term's operator.
            String operator = getLogicOperator(opParens.charAt(0));
            boolterm term = com.taltalix.bool.boolterm.createTerm(elements[1], 
                                                             elements[2], 
                                                             elements[3], 
                                                             elements[4],
                                                             elements[5],
                                                             elements[6]);
            // Skipping here also leaves preOperator unchanged, so the next term takes the operator
            // from the line before the skipped one.
            if (term == null)
            {
               continue;
            }
            // Only the second character decides the bracket kind; the number of brackets is the
            // prefix length minus the operator character.
            char paren = (opParens.length() > 1)?(opParens.charAt(1)):('\0');
            if ( paren == LEFTBRACKET )
            {
                // construct a parentnode for each left bracket; its operator comes from preOperator

                int len = opParens.length() - 1;
                // Each '(' opens a nested group tagged with preOperator, and the leaf goes into
                // the innermost one.
                for (int j = 0; j < len; j++)
                {
                    parentnode newNode = new parentnode(preOperator);
                    curNode.addChild(newNode);
                    curNode = newNode;               
                }
                curNode.addChild(new leafnode(term, preOperator));
            }
            else  
            if (  paren == RIGHTBRACKET)
            {
                // add leafnode with the current term and previous operator 

                curNode.addChild(new leafnode(term, preOperator));
                int len = opParens.length() - 1;
                // The leaf was added before climbing, so it stays inside the group that ')'
                // closes; each ')' moves one level up.
                for (int j = 0; j < len; j++)
                {
                    curNode = curNode.getParentNode();
                }
            }
            else
            {
                curNode.addChild(new leafnode(term, preOperator));
            }
            preOperator = operator;
        }
        return query;
    }
    
    /**
     * Splits s at c into exactly size fields: after size-1 separators the rest, including any
     * further c, is the last field, and missing fields are "". For "v", c, "x", c, "y" with size 7
     * the result is "v", "x", "y" and four empty strings.
     */
    private static String[] split(String s, char c, int size) 
    {
        int lastIndex = -1;
        int indices[] = new int[size];
        int i = 0;
        int index; 
        for (; ( index = s.indexOf(c, lastIndex + 1) ) > -1; )
        {
           indices[i++] = index;
           lastIndex = index;
           if ( i == (size -1) )
           {
               break;
           }
        }
        int strLen = s.length();
        for ( ; i < size; i++)
        {
            indices[i] = strLen;
        }
        String strs[] = new String[size];
        strs[0] = s.substring(0, indices[0]);
        for (i = 1; i < size; i++)
        {
            // An index equal to the length means no separator was found there, so the field is
            // empty; the substring would otherwise start past the end.
            if (indices[i - 1] == strLen)
            {
                strs[i] = "";
            }
            else
            strs[i] = s.substring(indices[i -1] + 1, indices[i]);
        }
        return strs;
    }
    
    private static String getLogicOperator(char logic)
    {
        if (logic == OR_OPERATOR)
        {
            return "O";
        }
        if (logic == AND_OPERATOR)
        {
            return "A";
        }
        if (logic == LAST_TERM)
        {
            return null;
        }
        throw new RuntimeException("Should Not Occur, boolean operator has to be 'and' or 'or'");
    }
    
    /**
     * Reverses getLogicOperator for "O" and "A"; any other value, including null, throws.
     */
    private static char getLogicOperatorServerID(String sLogicOp)
    {
        if ("O".equals(sLogicOp))
        {
            return OR_OPERATOR;
        }
        if ("A".equals(sLogicOp))
        {
            return AND_OPERATOR;
        }
        throw new RuntimeException("Should Not Occur, boolean operator has to be 'and' or 'or'");
    }
    
    /*
     * Converts a boolquery into a List of strings (to send to the server)
     */
    public static List convertBoolTermToServer(boolquery query)
    {
        if (query == null)
        {
            System.err.println("converting query: query is null");
            return null;
        }
        // Writes one line per leaf in tree order; each line starts with the operator of the
        // following leaf, matching what buildQuery(List) expects, and the last line gets
        // LAST_TERM. Returns null for a null query, no leaves or a term without a server form.
        Iterator i = query.m_QueryRoot.leafNodesIterator();
        if (!i.hasNext())
        {
            System.err.println("converting query: no next :" + query);
            return null;
        }
        StringBuffer buf = new StringBuffer();
        List lines = new ArrayList();
        leafnode preLeafNode = (leafnode)i.next();
        boolterm preTerm = (boolterm)preLeafNode.getValue();
        // The loop ends once the last leaf is written, or earlier if a leaf's value is null.
        while (preTerm != null)
        {
            int index = query.indexOfLeafNode(preLeafNode);
            String leftBrackets = query.getLeftBrackets(index);
            String rightBrackets = query.getRightBrackets(index);
            // could be null
            String termElements[] = boolterm.getServerRepresentation(preTerm);
            if (termElements == null)
            {
                System.err.println("convert query: invalid term:" + query);
                return null;
            }
            
            String sLogicOp;
            char termOperator;
            if (i.hasNext())
            {
                // current leafNode
                leafnode curLeafNode = (leafnode)i.next();
                int leafIndex = query.indexOfLeafNode(curLeafNode);
                // current term (next one)
                boolterm curTerm = (boolterm)curLeafNode.getValue();
                // what is the operator for the current (next) term
                sLogicOp = query.getBooleanOperatorAt(leafIndex);
                // convert logic Operator to server id
                termOperator = getLogicOperatorServerID(sLogicOp);
                preTerm = curTerm;
                preLeafNode = curLeafNode;
            }
            else
            {
                termOperator = LAST_TERM;
                preTerm = null;
            }
            buf.setLength(0);
            buf.append(termOperator);
            // Brackets are written only when a leaf opens groups or closes them but not both; a
            // leaf that does both is written with no brackets.
            if (leftBrackets.length() > 0 && rightBrackets.length() == 0 )
            {
                buf.append(leftBrackets);
            }
            if (rightBrackets.length() > 0 && leftBrackets.length() == 0)
            {   
                buf.append(rightBrackets);
            }
            
            int len = termElements.length;
            // Each element is preceded by DELIMITER, giving the field layout that split reads
            // back.
            for (int j = 0; j < len; j++)
            {
                buf.append(DELIMITER);
                buf.append(termElements[j]);
            }
            lines.add(buf.toString());
        }
        return lines;
    }
    
    
    
}
