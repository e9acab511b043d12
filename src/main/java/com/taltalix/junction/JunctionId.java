/*
 * Names the target of a junction command: one junction, one JContainer (optionally with its
 * junction), or every junction via newAllId.
 */
package com.taltalix.junction;

public class JunctionId  {
    
    private boolean isAllJunction;
    private String junctionId;
    private String jcontainerId;
        
    
    public JunctionId(String junId, String jcontainerId) {
        this.junctionId = junId;
        this.jcontainerId = jcontainerId;
    }
    
    public JunctionId(String junId) {
        this.junctionId = junId;
    }
    
    public static JunctionId newAllId() {
       JunctionId id = new JunctionId(null);
       id.isAllJunction = true; 
       return id;
    }
    public String getId() {
        return junctionId;
    }
    
    public String getJContainerId() {
        return jcontainerId;
    }
    public boolean hasJcontainerId() {
        // An empty string counts as absent, the same as null.
        return jcontainerId != null && !jcontainerId.isEmpty();
    }
    
    public boolean hasJunctionId() {
        return junctionId != null && !junctionId.isEmpty();
    }
    public boolean isAllJunction() {
        return isAllJunction;
    }

    @Override
    public String toString() {
        // Example: ('junction-1', 'jcontainer-2') gives 'junction-1::jcontainer-2'; this tests
        // only for null, so an empty JContainer id gives 'junction-1::'.
        if (jcontainerId!=null) {
            return junctionId + "::" + jcontainerId;
        }
        return junctionId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JunctionId)) {
            return false;
        }
        JunctionId other = (JunctionId) o;
        
        // Compares both ids but not the all flag, so newAllId() equals new JunctionId(null).
        return nullSafeEquals(other.junctionId, this.junctionId) &&
               nullSafeEquals(other.jcontainerId, this.jcontainerId);
    }
    
    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals for every pair.
        return 0;
    }
    
    private boolean nullSafeEquals(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
    
}
