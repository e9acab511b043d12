package com.taltalix.tree;

/**
 * Only selection modes 0 and 4 are defined here for setSelectionMode.
 */
public interface CheckableTreeNode {

   public static final int SINGLE_SELECTION = 0;
   /**
    * Tree operate in mode where all children get
    * selected when parent is selected.
    */
   public static final int DIG_IN_SELECTION = 4;

   /**
    * Set the selection mode for the tree.
    * @param mode int
    */
   void setSelectionMode(int mode);

   /**
    * Get the selection mode of the tree.
    * @return int
    */
   int getSelectionMode();

 
   void setSelected(boolean selected);
   
   boolean isSelected();

  }
