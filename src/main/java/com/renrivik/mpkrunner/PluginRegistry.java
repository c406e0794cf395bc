/*
 * Keeps added objects in a list in insertion order; the constructor also creates a Warmup and
 * discards it.
 */
package com.renrivik.mpkrunner;

import java.util.ArrayList;

final class PluginRegistry {

	private ArrayList items;

	PluginRegistry() {
		this.items = new ArrayList();
		new Warmup();
	}
	
	final void add(Object obj) {
		items.add(obj);
	}
}
