/*
 * Receives a request's outcome on the request thread: either a body, or a status code with a
 * message.
 */
package com.renrivik.hsy.core.sdk.action;

public interface ResponseListener {
  void onResponse(Object object);

  void onFailure(int errorCode, String errorMessage);
}
