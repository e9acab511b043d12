/*
 * Concrete RatingBase subclass whose constructor forwards asset, rater and rating to the base
 * unchanged.
 */
package com.taltalix.community.stub;

import com.taltalix.community.Asset;
import com.taltalix.community.RatingBase;
import com.taltalix.community.User;

public class RatingStub extends RatingBase {
	public RatingStub (Asset asset, User rater, int rating) {
		super (asset, rater, rating);
	}

}
