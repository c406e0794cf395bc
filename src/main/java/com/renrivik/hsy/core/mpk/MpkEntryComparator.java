package com.renrivik.hsy.core.mpk;

import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;

final class MpkEntryComparator implements Comparator<Map.Entry<String, ZipEntry>> {

	private MpkEntryComparator(MpkSliceClient client) {
	}

	// package-level constructor used from MpkSliceClient
	MpkEntryComparator(MpkSliceClient client, byte flag) {
		this(client);
	}

	@Override
	public final int compare(Entry<String, ZipEntry> lhs,
			Entry<String, ZipEntry> rhs) {
		int i1 = Integer.valueOf(lhs.getKey());
		int i2 = Integer.valueOf(rhs.getKey());
		return i1 - i2;
	}
}
