/*
 * Result of IntentFilterRegistry.resolve: the matching filter and its component's name.
 */
package com.renrivik.mpkrunner;

import android.content.IntentFilter;

public final class ResolvedComponent {
	
	public IntentFilter filter;

	public String componentName;
	
}
