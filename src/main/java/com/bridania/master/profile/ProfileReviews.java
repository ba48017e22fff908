/*
 * Holds a list of reviews for a profile as a cacheable data object.
 */
package com.bridania.master.profile;

import com.bridania.master.model.Review;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.List;

public final class ProfileReviews implements Cacheable {
	
	public List<Review> reviews;
}
