/*
 * Models one node of a community tree. Each node holds a community number, its parent's number, a
 * title, and two growable lists: child communities and collections. The lists start empty and are
 * only ever appended to. Nothing here ties parentCommunityNum to the node whose list this one is
 * added to, so callers must keep the two consistent themselves.
 */
package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.List;

public class CommunityNode
{
   private Integer communityNum;
   /**
    * Stored as given; it is never checked against the subcommunities list of any node.
    */
   private Integer parentCommunityNum;
   private String communityTitle;
   private List<CommunityNode> subcommunities;
   private List<CommunityCollectionNode> collections;

   public CommunityNode(Integer communityNum, Integer parentCommunityNum, String communityTitle)
   {
      this.communityNum = communityNum;
      this.parentCommunityNum = parentCommunityNum;
      this.communityTitle = communityTitle;
      // Both lists are created here so that the add and get methods never meet a null list.
      this.subcommunities = new ArrayList<CommunityNode>();
      this.collections = new ArrayList<CommunityCollectionNode>();
   }

   public Integer getCommunityNumber()
   {
      return this.communityNum;
   }

   public Integer getParentCommunityNumber()
   {
      return this.parentCommunityNum;
   }

   public String getCommunityTitle()
   {
      return this.communityTitle;
   }

   /**
    * Returns the live list, not a copy, so changes made through it alter this node.
    */
   public List<CommunityNode> getSubcommunities()
   {
      return this.subcommunities;
   }

   public void addSubcommunity(CommunityNode community)
   {
      this.subcommunities.add(community);
   }

   public List<CommunityCollectionNode> getCollections()
   {
      return this.collections;
   }

   public void addCollection(CommunityCollectionNode collection)
   {
      this.collections.add(collection);
   }

   @Override
   public String toString() {
      // Prints only the number, parent and title; children and collections are left out.
      return new StringBuffer().
         append(getClass().getName()).
         append('[').
         append("community=").
         append(getCommunityNumber()).
         append(",").
         append("parent=").
         append(getParentCommunityNumber()).
         append(",").
         append("communityTitle=").
         append(getCommunityTitle()).
         append(']').toString();
   }
}
