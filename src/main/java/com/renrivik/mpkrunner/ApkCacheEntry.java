/*
 * Groups a name, a timestamp, a PluginInfo2 and a byte of flags, starting at zero.
 */
package com.renrivik.mpkrunner;

final class ApkCacheEntry {
	String name;

	long timestamp;
	
	PluginInfo2 info;
	
	byte flags = 0;
}
