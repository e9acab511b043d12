package com.taltalix.awssearch;

/**
 * Search options. Defaults are a cap of 32000 and every flag off.
 */
public class AwsOptions {
    private int m_nMax = 32000;
    private boolean m_bIgnoreOperands = false;
    private boolean m_bForcePhrase = false;
    private boolean m_bRightResultExactMatchLevel = false;

    public boolean isIgnoreOperands() {
        return m_bIgnoreOperands;
    }
    
    public void setIgnoreOperands(boolean ignoreOperands) {
        this.m_bIgnoreOperands = ignoreOperands;
    }
    
    public boolean isForcePhrase() {
        return m_bForcePhrase;
    }
    /**
     * @param forcePhrase The forcePhrase to set.
     */
    public void setForcePhrase(boolean forcePhrase) {
        this.m_bForcePhrase = forcePhrase;
    }

    /**
     * @return Returns the max.
     */
    public int getMax() {
        return m_nMax;
    }
    
    /**
     * @param max The max to set.
     */
    public void setMax(int max) {
    
        // No range check is made, so zero or negative values are stored unchanged.
        this.m_nMax = max;
    }

    /**
     * Are the RIGHT contents exactly matched?
     */
    public boolean isRightResultExactMatchLevel() {
        // Only a stored flag; its value is read and acted on elsewhere.
        return m_bRightResultExactMatchLevel;
    }

    /**
     *
     * @param rightResultExactMatchLevel the rightResultExactMatchLevel to set
     */
    public void setRightResultExactMatchLevel(boolean rightResultExactMatchLevel) {
        this.m_bRightResultExactMatchLevel = rightResultExactMatchLevel;
    }
}
