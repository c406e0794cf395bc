/*
 * Sorts zip-entry map entries by their keys read as decimal integers, so "10" follows "9"; a key
 * that is not a number makes parseInt throw NumberFormatException.
 */
package com.renrivik.hsy.core.mpk;

import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;

final class MpkEntryComparator implements Comparator<Map.Entry<String, ZipEntry>> {

	@Override
	public final int compare(Entry<String, ZipEntry> lhs,
			Entry<String, ZipEntry> rhs) {
		int i1 = Integer.parseInt(lhs.getKey());
		int i2 = Integer.parseInt(rhs.getKey());
		return i1 - i2;
	}
}
