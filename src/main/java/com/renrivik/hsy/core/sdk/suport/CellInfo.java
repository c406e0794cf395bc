package com.renrivik.hsy.core.sdk.suport;

import android.content.Context;

/**
 * DECLARATION: filled by issue 6.
 */
public final class CellInfo {
    public CellInfo(Context context) {
    }

    public boolean a() {
        return false;
    }

    public boolean b() {
        return false;
    }
}
