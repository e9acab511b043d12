/*
 * Record view of authority data, with a MARC type, two codes and a suppress code as single
 * characters, plus leader and control fields, each with a getter and setter.
 */
package com.taltalix.record2;

import java.util.List;

public interface AuthorityRecord extends Record {
    public char getMarcType();

    public void setMarcType(char marcType);

    public char getCode1();

    public void setCode1(char code1);

    public char getCode2();

    public void setCode2(char code2);

    public char getSuppressCode();

    public void setSuppressCode(char suppressCode);
    
    public LeaderField getLeaderField();
    
    public void setLeaderField(LeaderField leaderField);
    
    public List<ControlField> getControlFields();
    
    public void setControlFields(List<ControlField> controlFields);

}
