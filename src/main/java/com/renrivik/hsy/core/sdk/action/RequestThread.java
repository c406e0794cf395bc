/*
 * Runs one request off the caller's thread. It calls executeRequest, then passes readResponse's
 * result to onResponse, or the requester's status and message to onFailure. The callback therefore
 * runs on this thread.
 */
package com.renrivik.hsy.core.sdk.action;

import org.apache.http.client.methods.HttpUriRequest;

final class RequestThread extends Thread {
    private HttpRequester requester;
    private final HttpUriRequest request;
    private final ResponseListener callback;

    RequestThread(HttpRequester requester, HttpUriRequest request,
                  ResponseListener callback) {
        this.requester = requester;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        if (!this.requester.executeRequest(this.request))
            this.callback.onFailure(this.requester.httpStatus,
                    this.requester.errorMessage);
        else
            this.callback.onResponse(this.requester.readResponse());
    }
}
