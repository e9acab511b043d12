/*
 * Value holder for one resource title's cost, usage count and cost per use; it stores the values
 * as given and calculates nothing.
 */
package com.taltalix.erm;

/**
 * This class holds the cost, usage count and cost per use of a resource title.
 *
 */
public class ERMCostStat {
    private double m_cost;
    private int m_resourceTitleId;
    private double m_costPerUse;
    /**
     * Stored as double even though the constructor takes an int; the setter accepts fractional
     * counts.
     */
    private double m_usageCount;

    /**
     * The argument order here differs from the field order printed by toString.
     */
    public ERMCostStat(double cost, int usageCount,double costPerUse,int resourceTitleId) {
        m_cost = cost;
        m_usageCount=usageCount;
        m_costPerUse=costPerUse;
        m_resourceTitleId=resourceTitleId;
    }
    
    public double getCost() {
      return (m_cost);
    }

    public void setCost(double cost) {
      m_cost=cost;
    }

    public int getResourceTitleId() {
        return (m_resourceTitleId);
    }

    public void setResourceTitleId(int resourceTitleId){
    	m_resourceTitleId=resourceTitleId;
    }
    
    public double getCostPerUse() {
        return(m_costPerUse);
    }

    public void setCostPerUse(double perUse){
    	m_costPerUse=perUse;
    }

    public double getUsageCount() {
        return(m_usageCount);
    }

    public void setUsageCount(double count){
    	m_usageCount=count;
    }
    
    @Override
    public String toString() {
      // Prints cost, title id, cost per use and usage count, separated by single spaces.
      return(m_cost + " " + m_resourceTitleId+" "+m_costPerUse+" "+m_usageCount);
    }
}
