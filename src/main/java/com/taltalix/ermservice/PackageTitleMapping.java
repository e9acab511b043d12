/*
 * Links one package id to one title id under its own id; Title exposes a set of these.
 */
package com.taltalix.ermservice;

public interface PackageTitleMapping {
    public Long getId();

    public void setId(Long id);

    public Long getPackageId();

    public void setPackageId(Long packageId);

    public Long getTitleId();

    public void setTitleId(Long titleId);

}
