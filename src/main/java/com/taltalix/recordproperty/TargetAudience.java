package com.taltalix.recordproperty;

/**
 * A category of codes for target audiences.
 */
public interface TargetAudience extends CodedPropertyCategory {}
