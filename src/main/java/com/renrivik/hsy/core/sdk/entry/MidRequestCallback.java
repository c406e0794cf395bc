/*
 * Callback for a mid request: the mid received, or an error code with detail.
 */
package com.renrivik.hsy.core.sdk.entry;

public interface MidRequestCallback {
    void onReceived(int mid);

    void onFailure(int errorCode, String detail);
}
