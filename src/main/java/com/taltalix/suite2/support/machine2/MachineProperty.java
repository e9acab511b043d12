package com.taltalix.suite2.support.machine2;

import java.io.Serializable;

/**
 * One named property of a machine (e.g. its tape name), kept with the machine.
 */
public class MachineProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public MachineProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
