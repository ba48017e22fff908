/*
 * Holds the partner list that PartnersFragment builds in copy() and receives back in attach() as
 * its Cacheable.
 */
package com.bridania.master.lineup.partner;

import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.List;

public final class PartnerList implements Cacheable {

	public List<Partner> partners;

}
