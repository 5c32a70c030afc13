/*
 * Indexes ResourceRate objects by id once, at construction, for later lookups; building fails if
 * two unequal rates share an id.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.core.ResourceRate;

import java.util.Hashtable;
import java.util.List;

public class ResourceRateCollection {
	private Hashtable<Long, ResourceRate> idToRateMap = new Hashtable<Long, ResourceRate>();

	public ResourceRateCollection(List<ResourceRate> rates) {
		fillIdRateMap(rates);
	}

	/**
	 * Returns null for an unknown id; a null id throws NullPointerException, because Hashtable
	 * rejects null keys.
	 */
	public ResourceRate getRateForId(Long contactID) {
		return idToRateMap.get(contactID);
	}

	private void fillIdRateMap(List<ResourceRate> rates) {
		for (ResourceRate rate : rates) {
			Long id = rate.getId();
			ResourceRate existingRate = idToRateMap.get(id);
			// An equal rate repeated under the same id is accepted and simply replaces the earlier
			// entry.
			if (existingRate != null && !existingRate.equals(rate))
				throw new RuntimeException("Duplicate rate id: " + id);
			idToRateMap.put(id, rate);
		}
	}
}
