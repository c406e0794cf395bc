package com.renrivik.hsy.core.mpk;

import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * DECLARATION: filled by issue 4.
 */
final class MpkSliceClient implements Iterable<InputStream> {
    ZipEntry[] entries = new ZipEntry[0];
    ZipFile zipFile;

    MpkSliceClient(String apkPath, int flag) throws MpkException {
    }

    long getMpkFileSize() {
        return 0;
    }

    @Override
    public Iterator<InputStream> iterator() {
        return new MpkSliceIterator(this, (byte) 0);
    }
}
