/*
 * Maps component names to lists of IntentFilter objects in three separate tables for activities,
 * receivers and services, chosen by the strings "activity", "receiver" and "service". addComponent
 * fills the tables and merges filters for a name it has seen before. resolve returns a component
 * whose filter matches an intent's action and categories. getReceivers lists every receiver that
 * accepts an action.
 */
package com.renrivik.mpkrunner;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the intent filters of components, grouped by component type.
 */
public final class IntentFilterRegistry {

	private HashMap serviceFilters;
	private HashMap receiverFilters;
	private HashMap activityFilters;

	public IntentFilterRegistry() {
		this.activityFilters = new HashMap();
		this.receiverFilters = new HashMap();
		this.serviceFilters = new HashMap();
	}

	/**
	 * Any other type string yields null, so resolve and addComponent then throw
	 * NullPointerException.
	 */
	private HashMap selectMap(String componentType) {
		if ("activity".equals(componentType))
			return activityFilters;
		else if ("receiver".equals(componentType))
			return receiverFilters;
		else if ("service".equals(componentType))
			return serviceFilters;
		else
			return null;
	}

	/**
	 * Finds the first component of the given type with a filter matching
	 * both the categories and the action of the intent.
	 */
	public final ResolvedComponent resolve(String componentType,
			Intent intent) {
		Map compToFilters = selectMap(componentType);
		// HashMap iteration order is unspecified, so when several components match, the one
		// returned does not follow insertion order.
		Iterator iterator = compToFilters.entrySet().iterator();
		Map.Entry entry;
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			List filters = (List) entry.getValue();
			if (filters == null || filters.size() == 0)
				continue;
			Iterator it = filters.iterator();
			while (it.hasNext()) {
				IntentFilter filter = (IntentFilter)it.next();
				// matchCategories returns null when every intent category is in the filter, and an
				// intent with no categories passes. Example: intent categories {C} pass a filter
				// listing C and D, but fail one that lists none. An intent without an action never
				// matches.
				boolean categoriesMatch = (intent.getCategories() == null) ? true : filter
						.matchCategories(intent.getCategories()) == null;
				boolean actionMatches = (intent.getAction() == null) ? false
						: filter.matchAction(intent.getAction());
				if (categoriesMatch && actionMatches) {
					ResolvedComponent resolved = new ResolvedComponent();
					resolved.filter = filter;
					resolved.componentName = (String) entry.getKey();
					return resolved;
				}
			}
		}
		return null;
	}

	/**
	 * The names of the receivers with a filter that takes the action; null when there is none.
	 */
	public final List getReceivers(String action) {
		HashMap receivers = selectMap("receiver");
		List names = null;
		Iterator iterator = receivers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Iterator it = ((List) entry.getValue()).iterator();
			while (it.hasNext()) {
				if (((IntentFilter) it.next()).matchAction(action)) {
					if (names == null)
						names = new ArrayList();
					names.add(entry.getKey());
					// Stops at the first matching filter, so each receiver name appears at most
					// once.
					break;
				}
			}
		}
		return names;
	}

	public final void addComponent(String type, String componentName, List filters) {
		HashMap map = selectMap(type);
		List old = (List) map.get(componentName);
		AppLog.logger.info("addCmp " + type + ", " + componentName
				+ ", filters=" + filters.size());
		if (old != null) {
			Iterator iterator = filters.iterator();
			while (iterator.hasNext()) {
				old.add(iterator.next());
			}
			AppLog.logger.warning("add to cache " + componentName + ", "
					+ old.size());
		} else {
			// Stores the caller's list itself, so later filters for this name are appended into
			// that list. Example: adding A with two filters, then with one more, leaves three, and
			// the warning logs 3.
			map.put(componentName, filters);
		}
	}
}
