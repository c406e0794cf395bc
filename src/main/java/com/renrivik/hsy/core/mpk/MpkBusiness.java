package com.renrivik.hsy.core.mpk;

import android.content.Context;

/**
 * DECLARATION: filled by issue 4.
 */
final class MpkBusiness {
    void command(Context context, int what) {
    }
}
