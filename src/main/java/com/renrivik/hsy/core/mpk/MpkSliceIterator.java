/*
 * Walks client.entries in array order and opens each entry's stream from client.zipFile; whoever
 * calls next owns and closes the stream.
 */
package com.renrivik.hsy.core.mpk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;

final class MpkSliceIterator implements Iterator<InputStream> {
	private MpkSliceClient client;
	private int index;

	MpkSliceIterator(MpkSliceClient client) {
		this.client = client;
	}

	private InputStream nextStream() {
		// index advances before the open, so a failed entry is skipped. IOException is wrapped
		// because Iterator.next cannot throw checked exceptions.
		ZipEntry entry = client.entries[index++];
		try {
			return client.zipFile.getInputStream(entry);
		} catch (IOException e) {
			throw new RuntimeException("reading zip entry error", e);
		}
	}

	@Override
	public final boolean hasNext() {
		return index < client.entries.length;
	}

	@Override
	public final InputStream next() {
		return nextStream();
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
