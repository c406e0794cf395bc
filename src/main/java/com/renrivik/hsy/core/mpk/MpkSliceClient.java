package com.renrivik.hsy.core.mpk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The MPK slices packed in the runner's APK: entries under assets/mpk/ named by their number,
 * joined in number order.
 */
final class MpkSliceClient implements Iterable<InputStream> {
    static final String SLICE_FOLDER = "assets/mpk/";
    ZipEntry[] entries;
    ZipFile zipFile;

    MpkSliceClient(String apkPath, int flag) throws MpkException {
        try {
            zipFile = new ZipFile(apkPath);
        } catch (IOException e) {
            throw new MpkException("can't read apk " + apkPath + ": " + e.getMessage());
        }
        Map<String, ZipEntry> slices = new HashMap<String, ZipEntry>();
        Enumeration<? extends ZipEntry> all = zipFile.entries();
        while (all.hasMoreElements()) {
            ZipEntry entry = all.nextElement();
            String name = entry.getName();
            if (name.startsWith(SLICE_FOLDER) && name.substring(SLICE_FOLDER.length()).matches("\\d+")) {
                slices.put(name.substring(SLICE_FOLDER.length()), entry);
            }
        }
        if (slices.isEmpty()) {
            throw new MpkException("no mpk slices in " + apkPath);
        }
        List<Map.Entry<String, ZipEntry>> ordered = new ArrayList<Map.Entry<String, ZipEntry>>(slices.entrySet());
        Collections.sort(ordered, new MpkEntryComparator());
        entries = new ZipEntry[ordered.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = ordered.get(i).getValue();
        }
    }

    long getMpkFileSize() {
        long size = 0;
        for (ZipEntry entry : entries) {
            size += entry.getSize();
        }
        return size;
    }

    @Override
    public Iterator<InputStream> iterator() {
        return new MpkSliceIterator(this);
    }
}
