/*
 * Holds a user group's id, code, semaphore number, concurrent-connection maximum and the
 * independent and unlimited flags behind the UserGroup getters. The fields are protected and have
 * no setters here, so values come from subclasses or same-package code. toString lists every field
 * except id.
 */
package com.taltalix.iiiuser;

public class UserGroupBase implements UserGroup {

    protected Long id;
    protected String code;
    protected Integer semaphoreNum;
    protected Integer concurrentMax;
    protected Boolean independent;
    protected Boolean unlimited;

    /**
     * Group identifier.
     */
    public Long getId() {
        return id;
    }

    /*
     * User group code
     */
    public String getCode() {
        return code;
    }

    /**
     * Group semaphore number.
     */
    public Integer getSemaphoreNum() {
        return semaphoreNum;
    }

    /**
     * Maximum concurrent connections.
     */
    public Integer getConcurrentMax() {
        return concurrentMax;
    }

    /**
     * Hold operator parameters in their own, independent worksheet.
     */
    public Boolean isIndependent() {
        return independent;
    }

    public Boolean isUnlimited() {
        return unlimited;
    }


    /**
     * Each boxed field is null-checked before toString(), so a partly filled group prints "null"
     * instead of throwing; the ternary's type is String, so append(String) writes the text null.
     * Example: semaphoreNum null and concurrentMax 5 give the lines " semaphoreNum = null" and "
     * concurrentMax = 5".
     */
    public String toString() {

        StringBuilder buffer = new StringBuilder(1000);
        buffer.append(this.getClass().getName());
        buffer.append(" {\n");

        buffer.append(" code = ");
        buffer.append(code);
        buffer.append("\n");

        buffer.append(" semaphoreNum = ");
        buffer.append(semaphoreNum == null ? null : semaphoreNum.toString());
        buffer.append("\n");

        buffer.append(" concurrentMax = ");
        buffer.append(concurrentMax == null ? null : concurrentMax.toString());
        buffer.append("\n");

        buffer.append(" independent = ");
        buffer.append(independent == null ? null : independent.toString());
        buffer.append("\n");

        buffer.append(" unlimited = ");
        // The last field runs straight into the closing brace with no newline between them.
        buffer.append(unlimited == null ? null : unlimited.toString());

        buffer.append("}");
        return buffer.toString();
    }

}
