/*
 * Serializable bean implementing CategoryRule, where each getter returns its field and each setter
 * stores what it is given, with no validation or copying. Until set, id is 0, matchAll is false,
 * and name and description are null.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.CategoryRule;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Plain holder for a category rule: the categories a resource must have, or must not have.
 */
public class CategoryRuleStub implements CategoryRule, Serializable
{
    protected int id;
    protected String name;
    protected String description;
    protected boolean matchAll;
    /**
     * Both id collections start as empty ArrayLists rather than null, so a new stub can be
     * iterated or added to before any setter runs.
     */
    protected Collection<Integer> catExcludedIds = new ArrayList<Integer>();
    protected Collection<Integer> catExistedIds = new ArrayList<Integer>();

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isMatchAll() {
        return matchAll;
    }

    @Override
    public void setMatchAll(boolean matchAll) {
        this.matchAll = matchAll;
    }

    @Override
    public Collection<Integer> getCatExcludedIds() {
        // Returns the field itself, so adding ids to the result changes this rule directly.
        return catExcludedIds;
    }

    @Override
    public void setCatExcludedIds(Collection<Integer> catExcludedIds) {
        // Keeps the caller's collection rather than a copy, so later changes to it show here;
        // passing null replaces the empty default with null.
        this.catExcludedIds = catExcludedIds;
    }

    @Override
    public Collection<Integer> getCatExistedIds() {
        return catExistedIds;
    }

    @Override
    public void setCatExistedIds(Collection<Integer> catExistedIds) {
        this.catExistedIds = catExistedIds;
    }
}
